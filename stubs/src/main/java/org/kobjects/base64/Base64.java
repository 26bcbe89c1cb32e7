/*
 * Stand-in for kobjects' Base64 (shipped with ksoap2-android, not on Maven Central), over
 * java.util.Base64; decoding tolerates line breaks. Only the members the library calls.
 */
package org.kobjects.base64;

public class Base64 {

    public static byte[] decode(String texto) {
        return java.util.Base64.getMimeDecoder().decode(texto);
    }

    public static String encode(byte[] dados) {
        return java.util.Base64.getEncoder().encodeToString(dados);
    }
}
