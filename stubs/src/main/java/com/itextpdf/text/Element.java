/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
