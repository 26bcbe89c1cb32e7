/*
 * Builds printer output for this model by appending escape sequences and text to a caller-supplied
 * StringBuffer, as a Formatacao subclass. The constructor fills the inherited command strings, and
 * the other methods append them. Two instance flags carry state between calls on one instance.
 * condensado selects 42 or 32 columns for the write methods and for the divider. centralizado
 * makes most output paths re-append centLiga before writing. reiniciarParam appends reset
 * sequences and clears both flags, and identificaStatus does no parsing and returns null.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_250 extends Formatacao {

	/**
	 * Set only by condensado() when todasImpressoras is true, and cleared by reiniciarParam.
	 */
	private boolean condensado = false;
	/**
	 * While true, escreverPadrao, escreverVenda, negrito, condensado and gerarQrCode prepend
	 * centLiga to their output.
	 */
	private boolean centralizado = false;

	public Datec_250() {

		status = "\u001Bv";
		negritoLiga = "\u001BE"+"1";
		negritoDesliga = "\u001BE"+"0";
		centLiga = "\u001Ba"+"1";
		centDesliga = "\u001Ba"+"0";
		condLiga = "\u001B!" + (char)0x01;
		condDesl = "\u001B!" + (char)0x00;
		expandidoLiga = "\u001B!" + (char)0x16;
		expandidoDesl = "\u001B!" + (char)0x00;
		sublinhadoLiga = "\u001b-" + (char)0x80;
		sublinhadoDesl = "\u001b-" + (char)0;
	}

	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativar) {
	}

	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar,boolean todasImpressoras) {
		// The centering command is appended even when todasImpressoras is false and nothing else
		// follows it.
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		// With todasImpressoras false, no mode command is written and the condensado flag keeps
		// its value.
		if (todasImpressoras) {
			if (ativar) {
				strBufferImpressao.append(condLiga);
				condensado = true;
			} else {
				strBufferImpressao.append(condDesl);
				condensado = false;
			}
		}
	}

	@Override
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		// Ao desativar, apenas o estado muda; nenhum comando é enviado.
		if (ativar) {
			strBufferImpressao.append(centLiga);
			centralizado = true;
		} else {
			centralizado = false;
		}
	}

	@Override
	public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
	}

	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto,boolean ativar) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}

		// Only the enable branch prints texto. escreverPadrao re-appends centLiga, so a centered
		// call emits it twice before the text.
		if (ativar) {
			strBufferImpressao.append(negritoLiga);
			escreverPadrao(texto, strBufferImpressao);
		} else {
			strBufferImpressao.append(negritoDesliga);
		}
		
	}

	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append(sublinhadoLiga);
		} else {
			strBufferImpressao.append(sublinhadoDesl);
		}
	}

	@Override
	public void gerarQrCode(String pszTexto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
			
		char szMinMax[] = new char[2];
		String pszQRCODE = "";
		
		// The length is split into a low and a high byte, written low first. For example, 300
		// characters gives low 44 (300 & 255) and high 1 (300 >> 8); the zero checks give the same
		// values as the plain expressions.
		if(pszTexto.length() >> 8 == 0)
		{
			szMinMax[0] = 0;
		}else{
			szMinMax[0] = (char)(pszTexto.length() >> 8);
		}
		
		if((pszTexto.length()&255) == 0)
		{
			szMinMax[1] = 0;
		}else{
			szMinMax[1] = (char)(pszTexto.length()&255);
		}
		
		pszQRCODE = "\u001DQ" +
		 		   (char)(0x06) +
		 		   (char)(0x0c) +
		 		   (char)(0x01) +
		 		   szMinMax[1] +
		 		   szMinMax[0] +
		 		   pszTexto;
		strBufferImpressao.append(pszQRCODE);
		
	}

	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		// The underscore counts match the column widths used for text: 32 normal and 42 condensed.
		if (!condensado) {
			strBufferImpressao.append("________________________________");
		} else {
			strBufferImpressao.append("__________________________________________");
		}
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		// These are the same sequences as centDesliga and condDesl; the flags are cleared so later
		// writes stop prepending centLiga and go back to 32 columns.
		strBufferImpressao.append("\u001Ba"+"0");
		strBufferImpressao.append("\u001B!" + (char)0x00);
		centralizado = false;
		condensado = false;
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		if (condensado){
			Utils.escreverPadrao(texto, strBufferImpressao, 42);
		}
		else {
			Utils.escreverPadrao(texto, strBufferImpressao, 32);
		}
	}

	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		if (condensado)
			Utils.escrever(texto, strBufferImpressao, 42);
		else
			Utils.escrever(texto, strBufferImpressao, 32);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		// Callers receive null, not an empty map.
		return null;
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {		

		if (ativar) {

			strBufferImpressao.append(expandidoLiga);
			// The width is 16 * 2 = 32 columns. The text goes straight to Utils, so centralizado
			// adds no centLiga here.
			Utils.escreverPadrao(texto, strBufferImpressao, 16 * 2);

		} else {

			strBufferImpressao.append(expandidoDesl);
		}
	}
}
