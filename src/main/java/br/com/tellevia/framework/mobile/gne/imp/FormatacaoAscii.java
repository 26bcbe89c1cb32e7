/*
 * Appends commands and text for a printer driven with literal escape bytes instead of the
 * inherited command fields, as a package-private Formatacao subclass. sublinhado and negrito pick
 * between two final bytes according to the condensado flag, which no method in this class changes.
 * Text is laid out at 42 columns, and escreverPadrao wraps long input into asterisk-framed lines.
 * identificaStatus turns a reply string into IMP and PAPEL entries.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

class FormatacaoAscii extends Formatacao {

	/**
	 * Package-visible and read by sublinhado and negrito to choose the last byte of each command
	 * they send.
	 */
	boolean condensado = false;
	
	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativa) {

		//imprimindo logotipo salvo em memoria
		if(ativa){
			bufferImpressao.append("" + (char)0x16 + "" + (char)0x38);
		}else{
			bufferImpressao.append("" + (char)0x16 + "" + (char)0x39);
		}
	}

	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar,boolean todasImpressoras) {
		// Nothing is appended when todasImpressoras is false.
		if (todasImpressoras) {
			if (ativar) {
				strBufferImpressao.append("" + (char)0x1B + "" + (char)0x21 + "" + (char)0x01);
			} else {
				strBufferImpressao.append("" + (char)0x1B + "" + (char)0x21 + "" + (char)0x11);
			}
		}
	}
	
	@Override
	public void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			// '1' and '0' are appended as characters, not as byte values 1 and 0.
			strBufferImpressao.append("" + (char)0x1B  + (char)0x61 + "" + '1');
		} else {
			strBufferImpressao.append("" + (char)0x1B  + (char)0x61 + "" + '0');
		}
	}
	
	@Override
	public void justificar(StringBuffer strBufferImpressao, boolean ativar) {
		// Ignores ativar and sends the same sequence that centralizar(…, false) sends.
		strBufferImpressao.append("" + (char)0x1B  + (char)0x61 + "" + '0');
	}
	
	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
		if(ativar){
			if(condensado){
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x81);
			}else{
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x91);
			}
		}else{
			if(condensado){
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x01);
			}else{
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x11);
			}
		}
	}
	
	@Override
	public void negrito(StringBuffer strBufferImpressao, String texto,boolean ativar) {
		if(ativar){
			if(condensado){
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x09);
			}else{
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x19);
			}
			// Bold is switched on and then the text goes through escreverPadrao, so long text is
			// wrapped. The off branch writes no text.
			escreverPadrao(texto, strBufferImpressao);
		}else{
			if(condensado){
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x01);
			}else{
				strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x11);
			}
			
		}
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
	}	


	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao){
		byte[] bLSB =  new byte[1];
		byte[] bMSB =  new byte[1];
		String retQRCode = "";
		
		if(texto.length() >> 8 == 0)
		{
			bMSB[0] = 0;
		}else{
			bMSB[0] = (byte)(texto.length() >> 8);
		}
		
		if((texto.length()&255) == 0)
		{
			bLSB[0] = 0;
		}else{
			bLSB[0] = (byte)(texto.length()&255);
		}
		// The byte cast makes lengths 128–255 negative, and & 0xFF restores them. For example, a
		// low part of 200 becomes (byte) -56 and is written back as 200.
		retQRCode = "" + (char)0x1D + "Q" + "" + (char)0x6 + (char)0xE + (char)0x2 + (char)(bLSB[0] & 0xFF) + "" + (char)(bMSB[0] & 0xFF) + texto;
		strBufferImpressao.append(retQRCode);
	}

	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		// The mode command comes before the 42 underscores, so the divider prints in that mode
		// whatever was set before.
		strBufferImpressao.append("" + (char)0x1B  + (char)0x21  + (char)0x11);
		strBufferImpressao.append("__________________________________________");
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("" + (char)0x1B  + (char)0x61 + "" + '0');
		strBufferImpressao.append("" + (char)0x1B  + (char)0x21 + "" + (char)0x11);
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		// Texts up to 42 characters pass through unchanged. Longer text has its asterisks removed
		// and its spaces turned into '*', then it is split into words, so consecutive spaces yield
		// empty words.
		if(texto.length() > 42){
			String textoNovo="";
			String palavras [] = texto.replace("*", "").replace(" ", "*").split("\\*");
			
			for(int i=0;i<palavras.length;i++){
				// A line is flushed before adding a word when line + word + space would reach 38
				// characters. A 37-character first word already reaches 38, so an empty "**" line
				// is written before it.
				if((textoNovo+palavras[i]+" ").length() >= 38){
					Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 42);
					textoNovo = "";
				}
				textoNovo = textoNovo + palavras[i] +" ";
			}
			// Writes the last partial line, so wrapped output always ends with a framed line.
			Utils.escreverPadrao("*" + textoNovo.trim() + "*", strBufferImpressao, 42);
		}else{
			Utils.escreverPadrao(texto, strBufferImpressao, 42);
		}
	}

	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		Utils.escrever(texto, strBufferImpressao, 42);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		HashMap<String, String> mapResp = new HashMap<String, String>();
		char arrayRet[] = retornoImp.toCharArray();

		// The reply needs at least six characters. IMP is set only when characters 1 and 4 are
		// both '0'; otherwise the key is absent.
		if(arrayRet[1] == '0' && arrayRet[4] == '0'){//Identificando o status da impressora.
			mapResp.put("IMP", "OPERACIONAL");
		}

		// Any value other than '1' at index 5 is reported as PAPEL "OK".
		if(arrayRet[5] == '1'){//analisando se a impressora esta com pouco papel.
			mapResp.put("PAPEL", "POUCO");
		}else{
			mapResp.put("PAPEL", "OK");
		}

		return mapResp;
	}
}
