/*
 * Stand-in for iText 5 (com.itextpdf.text), which is served only under the AGPL: the members
 * gne.Utils calls, handing on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text.pdf;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.Image;

/** A QR code drawn by zxing. */
public class BarcodeQRCode {

    private final BitMatrix matriz;

    public BarcodeQRCode(String content, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            matriz = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gives an 8-bit greyscale raster, black modules 0 and light 255, where iText gives a CCITT G4
     * bitonal image.
     */
    public Image getImage() {
        int largura = matriz.getWidth();
        int altura = matriz.getHeight();
        byte[] pixels = new byte[largura * altura];
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                pixels[y * largura + x] = (byte) (matriz.get(x, y) ? 0 : 255);
            }
        }
        return new Image(largura, altura, pixels);
    }
}
