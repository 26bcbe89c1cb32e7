package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe para comandos de impressora TELLEVIA
 * 
 */
public class Tellevia extends Formatacao {
	boolean condensado = false;

	public Tellevia() {
		condLiga = "\u001B\u000F";
		condDesl = "\u0012";
		centLiga = "\u001Bj1";
		centDesliga = "\u001Bj0";
		justificado = "\u001Bj0";
		negritoLiga = "\u001BE\u0000";
		negritoDesliga = "\u001BF\u0000";
		sublinhadoLiga = "\u001B-\u0001";
		sublinhadoDesl = "\u001B-\u0000";
		reiniciar = "\u001B@";
		status = "\u001D\u0005";
		logoLiga = "";
		logoDesliga = "";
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
		if (ativar) {
			bufferImpressao.append(condLiga);
			condensado = true;
		} else {
			bufferImpressao.append(condDesl);
			condensado = false;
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
			Utils.escreverPadrao(texto, bufferImpressao, 57);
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
		strBufferImpressao.append(Utils.montaQrCode(texto, "M", "3"));	
	}
	

	@Override
	public void linhaDivisoria(StringBuffer bufferImpressao) {
		bufferImpressao.append(sublinhadoLiga);
		if (!condensado) {
			bufferImpressao.append("                                                ");
		} else {
			bufferImpressao.append("                                                         ");
		}
		bufferImpressao.append(sublinhadoDesl);
	}

	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append(reiniciar);
		this.condensado = false;
	}
	
	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		if (condensado) {
			Utils.escrever(texto, strBufferImpressao, 57);
		} else {
			Utils.escrever(texto, strBufferImpressao, 48);
		}		
	}
	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		HashMap<String, String> mapResp = new HashMap<String, String>();
		char[] arrayRet = retornoImp.toCharArray();
	  	if(retornoImp.equals("00000000") || retornoImp.equals("")) {
	 		mapResp.put("IMP", "FALHA");
	    }else {
	    	if (arrayRet[4] == '0') { //** validando bit 4
	    		mapResp.put("IMP", "OPERACIONAL");
	   		} else {
	  			mapResp.put("IMP", "FALHA");
	    	}
	  		if (arrayRet[7] == '1') { //** validando bit 7
	   			mapResp.put("PAPEL", "POUCO");
	  		} if (arrayRet[6] == '1') { //** validando bit 6
	   			mapResp.put("PAPEL", "SEM");
 			}
	  	}
		return mapResp;
	}

	@Override
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {
		if (ativar) {
			strBufferImpressao.append(expandidoLiga);
			Utils.escrever(texto, strBufferImpressao, 24);
		} else {
			strBufferImpressao.append(expandidoDesl);
		}
	}
	
}
