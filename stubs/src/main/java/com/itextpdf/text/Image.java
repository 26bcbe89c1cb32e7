/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

/** A greyscale raster image, one byte a pixel. */
public class Image extends com.lowagie.text.ImgRaw {

    /**
     * Unlike iText's abstract Image, built directly.
     */
    public Image(int width, int height, byte[] pixels) {
        super(width, height, 1, 8, pixels);
    }
}
