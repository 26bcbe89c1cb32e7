/*
 * Builds print commands for a printer with 48 columns, or 64 when condensed. The constructor fills
 * the inherited command strings, which the style methods append. The condensado flag is shared
 * state: condensado() sets it, reiniciarParam() clears it, and it decides the width used by
 * escreverPadrao, escreverVenda and linhaDivisoria. QR codes are built from four segments in a
 * fixed order. The status reply is read as a string of '0'/'1' characters.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe para comandos de impressora TELLEVIA DR2100
 * 
 */
public class Tellevia_2100 extends Formatacao {
	/**
	 * Starts false, so output uses 48 columns until condensed mode is switched on.
	 */
	boolean condensado = false;

	/**
	 * These inherited fields are the strings appended by logotipo, centralizar, negrito,
	 * sublinhado and the other style methods.
	 */
	public Tellevia_2100() {
		condLiga = "";
		condDesl = "";
		centLiga = "";
		centDesliga = "";
		justificado = "";
		negritoLiga = "";
		negritoDesliga = "";
		sublinhadoLiga = "";
		sublinhadoDesl = "";
		reiniciar = "";
		status = "";
		logoLiga = "<BMP>"; // DR2100 utiliza BMP
		logoDesliga = "</BMP>";
		expandidoLiga = "";
		expandidoDesl = "";
	}
	
	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativar) {
		if (ativar) {
			bufferImpressao.append(logoLiga);
		} else {
			bufferImpressao.append(logoDesliga);
		}
	}

	@Override
	public void condensado(StringBuffer bufferImpressao, boolean ativar, boolean todasImpressoras) {
		// The call only takes effect when todasImpressoras is true. Otherwise neither the buffer
		// nor the flag changes, and the width stays as it was.
		if (todasImpressoras) {
			if (ativar) {	
				bufferImpressao.append(condLiga);
				condensado = true;
			} else {
				bufferImpressao.append(condDesl);
				condensado = false;
			}
		}
	}

	@Override
	public void centralizar(StringBuffer bufferImpressao, boolean ativar) {
		if (ativar) {
			bufferImpressao.append(centLiga);
		} else {
			bufferImpressao.append(centDesliga);
		}

	}

	@Override
	public void justificar(StringBuffer bufferImpressao, boolean ativar) {
		bufferImpressao.append(justificado);
	}

	@Override
	public void negrito(StringBuffer bufferImpressao, String texto, boolean ativar) {
		if (ativar) {
			bufferImpressao.append(negritoLiga);
			escreverPadrao(texto, bufferImpressao);
		} else {
			bufferImpressao.append(negritoDesliga);
		}
	}
	
	@Override
	public void escreverPadrao(String texto, StringBuffer bufferImpressao) {
		if (condensado) {
			Utils.escreverPadrao(texto, bufferImpressao, 64);
		} else {
			Utils.escreverPadrao(texto, bufferImpressao, 48);
		}
	}
	

	@Override
	public void sublinhado(StringBuffer bufferImpressao, boolean ativar) {
		if (ativar) {
			bufferImpressao.append(sublinhadoLiga);
		} else {
			bufferImpressao.append(sublinhadoDesl);
		}
	}
	
	@Override
	public void gerarQrCode(String texto, StringBuffer strBufferImpressao) {
		String tamanhoModulo = ""; // Tamanho do modulo
		strBufferImpressao.append(tamanhoModulo);// Passo 1
		String nivelCorrecao = "";	//Tipo Correcao de Erro
		strBufferImpressao.append(nivelCorrecao); // Passo 2
		char[] retMenosMais = Utils.maiorMenorByteDR2100(texto);
		// The data segment starts with the two chars from Utils.maiorMenorByteDR2100, swapped so
		// index 1 comes before index 0. These are followed by 0x31, 'P', 0x30 and then the text
		// itself.
		String byteMenosMais = "" + (retMenosMais[1]) + "" + (retMenosMais[0]) + "" + ((char)0x31) + "" + ('P') + "" + ((char)0x30) + texto;
		strBufferImpressao.append(byteMenosMais); // Passo 3
		String imprimeQrCode = ""; // Comando para impressao do QRCode
		strBufferImpressao.append(imprimeQrCode);// Passo 4
	}
	

	@Override
	public void linhaDivisoria(StringBuffer bufferImpressao) {
		bufferImpressao.append(sublinhadoLiga);
		// The underlined run of spaces matches the current width: 48 spaces normally, 64 when
		// condensed.
		if (!condensado) {
			bufferImpressao.append("                                                ");
		} else {
			bufferImpressao.append("                                                                ");
		}
		bufferImpressao.append(sublinhadoDesl);
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append(reiniciar);
		strBufferImpressao.append("");
		strBufferImpressao.append("");
		strBufferImpressao.append("");
		// Clearing the flag means later writes go back to 48 columns.
		this.condensado = false;
	}
	
	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		if (condensado) {
			Utils.escrever(texto, strBufferImpressao, 64);
		} else {
			Utils.escrever(texto, strBufferImpressao, 48);
		}		
	}
	
	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		HashMap<String, String> mapResp = new HashMap<String, String>();
		char[] arrayRet = retornoImp.toCharArray();
	  	// An empty reply or all zeros means failure. Otherwise only index 4 is checked; for
	  	// example, "00001000" gives FALHA. A non-empty reply shorter than five characters throws
	  	// ArrayIndexOutOfBoundsException. Unlike the Tellevia class, no paper keys are set.
	  	if(retornoImp.equals("00000000") || retornoImp.equals("")) {
	 		mapResp.put("IMP", "FALHA");
	    } else {
	    	if (arrayRet[4] == '0') { //** validando bit 4
	    		mapResp.put("IMP", "OPERACIONAL");
	   		} else {
	  			mapResp.put("IMP", "FALHA");
	    	}
	  	}
		return mapResp;
	}

	public void gerarCodBarras(String texto, StringBuffer strBufferImpressao) {//Gera codigo de barras
		
		// The length byte counts the text plus 2. For example, "12345" gives 7. Lengths above 125
		// go past 127, and the byte cast wraps: 128 becomes -128, which becomes char 0xFF80.
		int iTamanhoCB = texto.length() + 2;
		
		String pszComandoCB = ""  + 
					(char) (byte) iTamanhoCB + 
					"" + (texto);
		strBufferImpressao.append(pszComandoCB);
		
	}
	
	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append(expandidoLiga);
			// Always uses 48 columns, whatever the condensed flag says. Turning it off writes no
			// text.
			Utils.escrever(texto, strBufferImpressao, 48);
		} else {
			strBufferImpressao.append(expandidoDesl);
		}
	}	
	
}
