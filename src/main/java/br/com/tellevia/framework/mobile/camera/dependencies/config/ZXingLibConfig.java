/*
 * Holds the switches that the scanner classes read. The fields are public and mutable, and only
 * playBeepOnDecoded starts as true.
 */
package br.com.tellevia.framework.mobile.camera.dependencies.config;

import java.io.Serializable;

/**
 * Configuração da leitura: som, vibração, área de transferência e câmera.
 */
public class ZXingLibConfig implements Serializable {

	/**
	 * Kept fixed so that serialized copies still deserialize after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/** Copia o texto lido para a área de transferência. */
	public boolean copyToClipboard = false;
	/** Vibra ao ler um código. */
	public boolean vibrateOnDecoded = false;
	/** Toca o som de leitura. */
	public boolean playBeepOnDecoded = true;
	/** Espelha a imagem horizontalmente antes de decodificar. */
	public boolean reverseImage = false;
	/** Acende a luz da câmera. */
	public boolean useFrontLight = false;
	/** Usa a câmera frontal. */
	public boolean useFrontCam = false;
}
