/*
 * Turns the comma-separated SCAN_FORMATS extra of an Intent into a list of ZXing formats, where
 * null stands for every format.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Lê os formatos de código pedidos no extra SCAN_FORMATS de um Intent.
 */
public final class DecodeFormatManager {

	private DecodeFormatManager() {
	}

	/**
	 * @param intent Intent com SCAN_FORMATS: nomes de {@link BarcodeFormat} separados por vírgula.
	 * @return os formatos pedidos, ou null (todos os formatos) quando não há nenhum ou algum nome é
	 *         desconhecido.
	 */
	public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formatos = intent.getStringExtra("SCAN_FORMATS");
		if (formatos == null || formatos.trim().isEmpty()) {
			return null;
		}
		Vector<BarcodeFormat> resultado = new Vector<BarcodeFormat>();
		try {
			// Names are trimmed but matched case-sensitively. " QR_CODE, EAN_13 " gives [QR_CODE,
			// EAN_13], while "QR_CODE,,EAN_13" contains an empty name, so valueOf throws and the
			// whole result is null.
			for (String nome : formatos.split(",")) {
				resultado.add(BarcodeFormat.valueOf(nome.trim()));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return resultado;
	}
}
