/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    public Font(com.lowagie.text.Font font) {
        super(font);
    }
}
