/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public final class FontFactory {

    private FontFactory() {
    }

    public static Font getFont(String fontname, float size) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size));
    }

    public static Font getFont(String fontname, float size, BaseColor color) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size, color));
    }
}
