/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

/**
 * Extends java.awt.Color, unlike iText's, for OpenPDF's calls.
 */
public class BaseColor extends java.awt.Color {

    private static final long serialVersionUID = 1L;

    public static final BaseColor BLUE = new BaseColor(0, 0, 255);
    public static final BaseColor RED = new BaseColor(255, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
