/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public Document(Rectangle pageSize) {
        super(pageSize);
    }
}
