/*
 * Writes receipt lines at a fixed 48 columns through Utils. The style methods only append fixed
 * literals, and some hooks do nothing. No state is kept between calls. Condensed mode reacts only
 * when todasImpressoras is true.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe para comandos de impressora TELLEVIA DR350
 * 
 */
public class Tellevia_350 extends Formatacao {
	
	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativar) {
	}

	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
		// When todasImpressoras is false, the buffer is left untouched.
		if (todasImpressoras) {
			if (ativar) {
				strBufferImpressao.append("");
			} else {
				strBufferImpressao.append("");
			}
		}
	}

	@Override
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append("");
		} else {
			strBufferImpressao.append("");
		}
	}

	@Override
	public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
		strBufferImpressao.append("");
	}

	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		// Turning bold on appends its literal and writes the text at 48 columns. Turning it off
		// does nothing at all.
		if (ativar) {
			strBufferImpressao.append("");
			escreverPadrao(texto, strBufferImpressao);
		}
	}

	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append("");
		} else {
			strBufferImpressao.append("");
		}
	}

	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("________________________________________________");
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("");
		strBufferImpressao.append("");
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		// Width is always 48, because there is no condensed state here.
		Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}

	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		Utils.escrever(texto, strBufferImpressao, 48);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		// Returns null, so callers must check before reading status keys.
		return null;
	}

	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
	}
	
}
