/*
 * Writes receipt formatting into a caller-supplied StringBuffer for a 48-column layout, as one
 * subclass of Formatacao. Each method only appends to or trims the buffer it is given and keeps no
 * state, so output follows the order the caller uses. Plain and sale text go through Utils at
 * width 48, and the QR code method puts a two-byte length header before the data.
 */
package br.com.tellevia.framework.mobile.gne;

class Datec extends Formatacao{

    @Override
	void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras) {
		// Nothing is appended unless todasImpressoras is true, whatever ativar is.
		if (todasImpressoras) {
			if (ativar) {
				strBufferImpressao.append("");
			}else {
				strBufferImpressao.append("");
			}
		}
	}
	@Override
	void centralizar(StringBuffer strBufferImpressao, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append("");
		}else {
			strBufferImpressao.append("");
		}
	}
	@Override
	void justificar(StringBuffer strBufferImpressao, boolean ativar) {
		strBufferImpressao.append(""); 
	}
	@Override
	void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		if (ativar) {
			// The two deletions below assume this call left a newline and a space in the buffer;
			// if either is missing, lastIndexOf returns -1 and deleteCharAt throws
			// StringIndexOutOfBoundsException.
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
			strBufferImpressao.deleteCharAt(strBufferImpressao.lastIndexOf("\n"));
			strBufferImpressao.deleteCharAt(strBufferImpressao.lastIndexOf(" "));//deleta o espaco 
			strBufferImpressao.append("");
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
			strBufferImpressao.deleteCharAt(strBufferImpressao.lastIndexOf(" "));//deleta o espaco
		} 
	}
	@Override
	void sublinhado(StringBuffer strBufferImpressao , boolean ativar) {
		if (ativar) {
			strBufferImpressao.append("");
		}else {
			strBufferImpressao.append("");
		}
	}
	@Override
	void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
	
		byte[] bLSB = new byte[1];
		byte[] bMSB = new byte[1];
		
		String retQRCode; 
					
		// The header is low byte then high byte of the char count; for 300 chars, 300 >> 8 = 1 and
		// 300 & 0xFF = 44, giving chars 44 then 1. Above 65535 the byte cast drops the upper bits.
		if ( (texto.length() >> 8) == 0){	
			bMSB[0] = 0;
		}else{
			bMSB[0] = (byte) (texto.length() >> 8);
		}
										
		if ((texto.length() & 0xFF)== 0){															
			bLSB[0] = 0;
		}else{										
			bLSB[0] = (byte) (texto.length() & 0xFF);													
		}
		
		retQRCode = "";
		retQRCode = retQRCode + (char)(bLSB[0] & 0xFF) + (char)(bMSB[0] & 0xFF) + texto;
		strBufferImpressao.append(retQRCode);
	}
	@Override
	void linhaDivisoria(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("________________________________________________");	
	}
	@Override
	void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("");
		strBufferImpressao.append("");
	}
	@Override
	void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}
	@Override
	void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		Utils.escreverIdentificaVenda(texto, strBufferImpressao, 48); 
		
	}
    
}
