/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    private static final long serialVersionUID = 1L;

    public Paragraph() {
        super();
    }

    public Paragraph(String text) {
        super(text);
    }

    public Paragraph(String text, Font font) {
        super(text, font);
    }
}
