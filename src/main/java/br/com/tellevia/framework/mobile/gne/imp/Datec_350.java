/*
 * Appends escape sequences and text for this printer model to a caller-supplied StringBuffer, as a
 * Formatacao subclass whose command strings are set in the constructor. The condensado flag
 * selects 64 or 48 columns for escreverPadrao, escreverVenda and linhaDivisoria. The centralizado
 * flag makes most output paths re-append centLiga before writing. reiniciarParam appends reset
 * sequences and clears both flags, and identificaStatus reads one character of the printer's reply
 * into PAPEL and IMP entries.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_350 extends Formatacao {

	private boolean condensado = false;
	private boolean centralizado = false;
	
	public Datec_350() {
		
		status = "\u001Bv";
		negritoLiga = "\u001BE"+"1";
		negritoDesliga = "\u001BE"+"0";
		// Concatenating the int 1 yields the character "1", the same string the quoted form would
		// give.
		centLiga = "\u001Ba"+1;
		centDesliga = "\u001Ba"+0;
		
		condLiga = "\u001B!" + (char)0x01;
		condDesl = "\u001B!" + (char)0x00;
		
		expandidoLiga =  "\u001B!" + (char)0x16;
		expandidoDesl = "\u001B!" + (char)0x00;
		
		sublinhadoLiga = "\u001b-" + (char)0x80;
		sublinhadoDesl = "\u001b-" + (char)0;
		
	}

	@Override
	public void logotipo(StringBuffer bufferImpressao, boolean ativar) {
	}
	
	@Override
	public void condensado(StringBuffer strBufferImpressao, boolean ativar,boolean todasImpressoras) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		// With todasImpressoras false, only the centering command above may be written, and
		// condensado keeps its value.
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
	public void negrito(StringBuffer strBufferImpressao, String texto,boolean ativar) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}

		// Only the enable branch prints the text, through escreverPadrao, which prepends centLiga
		// again when centered.
		if (ativar) {
			strBufferImpressao.append(negritoLiga);
			escreverPadrao(texto, strBufferImpressao);
		} else {
			strBufferImpressao.append(negritoDesliga);
		}
		
	}
	
	@Override
	public void sublinhado(StringBuffer strBufferImpressao, boolean ativar) {
		if(ativar){
			strBufferImpressao.append(sublinhadoLiga);
		}else{
			strBufferImpressao.append(sublinhadoDesl);
		}
	}
	
	@Override
	public void linhaDivisoria(StringBuffer strBufferImpressao) {
		if (!condensado) {
			// There are 48 underscores in normal mode and 64 when condensed, matching the widths
			// passed to Utils.
			strBufferImpressao.append("________________________________________________");
		} else {
			strBufferImpressao.append("________________________________________________________________");
		}
	}
	
	@Override
	public void reiniciarParam(StringBuffer strBufferImpressao) {
		strBufferImpressao.append("\u001Ba"+"0");
		strBufferImpressao.append("\u001B!" + (char)0x00);
		// Clearing both flags returns later writes to 48 columns with no centLiga prefix.
		condensado = false;
		centralizado = false;
	}
	
	@Override
	public void escreverPadrao(String texto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		if (condensado)
			Utils.escreverPadrao(texto, strBufferImpressao, 64);
		else
			Utils.escreverPadrao(texto, strBufferImpressao, 48);
	}
		
	@Override
	public void escreverVenda(String texto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		if (condensado)
			Utils.escrever(texto, strBufferImpressao, 64);
		else
			Utils.escrever(texto, strBufferImpressao, 48);
	}

	@Override
	public HashMap<String, String> identificaStatus(String retornoImp) {
		HashMap<String, String> mapResp = new HashMap<String, String>();
		// The reply needs at least six characters. A shorter one throws
		// ArrayIndexOutOfBoundsException, and null throws NullPointerException at toCharArray.
		char arrayRet[] = retornoImp.toCharArray();

		// Character 5 equal to '1' gives PAPEL "SEM", and '0' gives PAPEL "OK", both with IMP
		// "OPERACIONAL". Any other value returns an empty map.
		if(arrayRet[5] == '1'){
			mapResp.put("PAPEL", "SEM");
			mapResp.put("IMP", "OPERACIONAL");
		}else if(arrayRet[5] == '0'){
			mapResp.put("PAPEL", "OK");
			mapResp.put("IMP", "OPERACIONAL");
		}
		return mapResp;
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
		// Appends centDesliga whatever ativar is, and leaves centralizado unchanged, so later
		// writes still prepend centLiga while it is true.
		strBufferImpressao.append(centDesliga);	
	}
	
	@Override
	public void gerarQrCode(String pszTexto, StringBuffer strBufferImpressao) {
		if(centralizado){
			strBufferImpressao.append(centLiga);
		}
		char szMinMax[] = new char[2];
		String pszQRCODE = "";
		
		// The length is written as a low byte then a high byte. For example, a 20-character text
		// gives low 20 and high 0.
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
	public void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar) {		

		if (ativar) {

			strBufferImpressao.append(expandidoLiga);
			// The width is 24 * 2 = 48 columns. Utils is called directly, so centralizado adds no
			// prefix.
			Utils.escreverPadrao(texto, strBufferImpressao, 24*2);

		} else {

			strBufferImpressao.append(expandidoDesl);
		}
	}
}
