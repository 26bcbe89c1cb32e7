/*
 * Formats receipt text for a 32-column printer. The writing methods pass every line through the
 * Utils helpers at width 32. Most style hooks only append fixed literals or do nothing, and no
 * style state is kept between calls. The only layout logic is in escreverPadrao: text over 32
 * characters is split into words, and the words are regrouped into lines framed by asterisks.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe para comandos de impressora DASCOM
 * 
 */
public class Dascom extends Formatacao {

	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativar) {
	}

	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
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
	}

	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		// Turning bold on also writes the text through this class's escreverPadrao, so long bold
		// text is wrapped the same way. Turning it off writes no text.
		if (ativar) {
			strBufferImpressao.append("");
			escreverPadrao(texto, strBufferImpressao);
		} else {
			strBufferImpressao.append("");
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
		// 31 underscores plus a newline, so the divider fits inside the 32-column line.
		strBufferImpressao.append("_______________________________");
		strBufferImpressao.append("\n");
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("");
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		if (texto.length() > 32) {
			String textoNovo = "";
			// Existing asterisks are removed first and spaces become asterisks, so splitting on
			// asterisks yields the words. Consecutive spaces produce empty tokens.
			String[] palavras = texto.replace("*", "").replace(" ", "*")
					.split("\\*"); // identifica palavras
			for (int i = 0; i < palavras.length; i++) {
				// A line is flushed when adding the next word would reach 28 characters. A line
				// built from several words is therefore at most 26 characters, or 28 with its
				// asterisks. Example: three 10-letter words give 11, then 22; the third would give
				// 33, so the first two are printed and the third starts a new line.
				if ((textoNovo + palavras[i] + " ").length() >= 28) { //** linha atingiu o limite
					Utils.escreverPadrao( "*" + textoNovo.trim() + "*", strBufferImpressao, 32); //** Imprime linha com asteriscos
					textoNovo = "";
				}
				textoNovo += palavras[i] + " ";
			}
			// Prints the words still left after the loop.
			Utils.escreverPadrao(  "*" + textoNovo.trim() + "*", strBufferImpressao, 32);
		} else {
			Utils.escreverPadrao(texto, strBufferImpressao, 32);
		}
	}
	

	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		Utils.escrever(texto, strBufferImpressao, 32);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		
		// Returns null, so callers must check before reading status keys.
		return null;
	}

	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
		// The text argument is not used; only three asterisks go into the buffer.
		strBufferImpressao.append("***");		
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		
	}

}
