/*
 * Stand-in for the JBInterface class of a printer vendor's demo SDK (58 mm printers): the text
 * and the QR image path go to the printer emulator attached with
 * stubs.EmuladorImpressora.setSerial(...). Only the members SerialTellevia calls.
 */
package com.example.printer_demo_58mm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import stubs.EmuladorImpressora;

public class JBInterface {

    private static OutputStream saida;

    public static void initPrinter() throws IOException {
        EmuladorImpressora emulador = EmuladorImpressora.getSerial();
        if (emulador == null) {
            throw new IOException("Impressora nao encontrada");
        }
        saida = emulador.saida();
    }

    public static OutputStream getOutput() {
        return saida;
    }

    public static void printLatinText(String texto) throws IOException {
        saida.write(texto.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static void printQRCodeWithPath(String caminho) throws IOException {
        printLatinText("[QRCODE " + caminho + "]\n");
    }
}
