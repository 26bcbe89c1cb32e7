/*
 * Builds the printable SAT receipt text for a sale or a cancellation by appending formatted lines
 * to a caller-supplied StringBuffer. inicializaProcesso must run first: it creates the Tellevia
 * formatter held in format and loads the sale or cancellation XML into the inherited maps and
 * lists (retEmit, retIde, retDest, retTotal, listaDetArray and others). xmlVenda and
 * xmlCancelamento then read only those maps and lists. Every styling step, such as bold, centring,
 * condensed text and divider lines, goes through format. Without initialisation, format is null
 * and either method fails on its first call.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

public class Layout extends Op_XmlRetorno {
	
	/**
	 * Null until inicializaProcesso assigns a Tellevia instance; both receipt builders call it for
	 * every styled piece of text.
	 */
	public Formatacao format = null;
	
	int impressora;
	
	TelleviaMobile tellevia;

	/**
	 * Formatting is always Tellevia. A tipoExtrato of 0 reads a sale XML, 1 reads a cancellation,
	 * and any other value reads no XML.
	 */
	public void inicializaProcesso(String nomeImpressora, String strPathXML, int tipoExtrato) {
		
		// Tellevia
		format = new Tellevia();
		impressora = 0;
		
		if(tipoExtrato == 0){
			// Venda
			lerXMLVendaTellevia(strPathXML);

		} else if(tipoExtrato == 1){
			// Cancelamento
			lerXMLCancelamentoTellevia(strPathXML);
		}
		
	}
	
	/**
	 * Lays out, in order, the issuer header, the receipt number, an optional consumer ID, the item
	 * lines with their adjustments, the totals, payments and change, the delivery and notes
	 * blocks, and the SAT serial. It ends with the date and time, the access key, a barcode and a
	 * QR code. Any required field that is missing or too short throws from the substring calls
	 * further down.
	 */
	void xmlVenda(StringBuffer strBufferImpressao){
		
		format.negrito(strBufferImpressao,"",false);
		format.centralizar(strBufferImpressao,true);
		if(retEmit.get("xFant") != null && !retEmit.get("xFant").equals(""))
			strBufferImpressao.append(retEmit.get("xFant")+"\n");
		strBufferImpressao.append(retEmit.get("xNome")+"\n");
		strBufferImpressao.append(retEmit.get("xLgr")+" "+retEmit.get("nro")+" "+retEmit.get("xBairro")+" "+retEmit.get("xMun")+" "+retEmit.get("CEP")+"\n");
		format.centralizar(strBufferImpressao,false);
		strBufferImpressao.append("\nCNPJ:"+retEmit.get("CNPJ")+" IE:"+retEmit.get("IE")+" IM:"+retEmit.get("IM")+"\n");
		format.linhaDivisoria(strBufferImpressao);
		// When tpAmb is "2", the header prints the fixed number 000000, a "= TESTE =" banner and
		// three rows of '>' instead of the real receipt number.
		if(retIde.get("tpAmb").equals("2")){
			format.centralizar(strBufferImpressao,true);
			format.negrito(strBufferImpressao,"Extrato No. 000000"+"\nCUPOM FICAL ELETRÔNICO-SAT"+"\n\n= TESTE =\n\n",true);
			format.negrito(strBufferImpressao,"",false);
			
			strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+"\n");
			strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+"\n");
			strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+"\n");

			format.centralizar(strBufferImpressao,false);
		} else {
			format.centralizar(strBufferImpressao,true);
			format.negrito(strBufferImpressao,"Extrato No. "+retEmit.get("nCFe")+"\nCUPOM FICAL ELETRÔNICO-SAT"+"\n",true);
			format.negrito(strBufferImpressao,"",false);
			format.centralizar(strBufferImpressao,false);
		}
		
		format.linhaDivisoria(strBufferImpressao);
		// The consumer line and its divider appear only when CPF is present and non-empty.
		if(retDest.get("CPF") != null && !retDest.get("CPF").equals("")){
			strBufferImpressao.append("CPF/CNPJ do Consumidor: "+retDest.get("CPF"));
			strBufferImpressao.append("\n");
			format.linhaDivisoria(strBufferImpressao);
		}
		// Column headings are separated by '*', the same separator used in the item lines built
		// below.
		format.escreverPadrao("# *|COD *|DESC *|QTD *|UN *|VL UNIT R$ *|VL ITEM R$"+"\n",strBufferImpressao);
		format.linhaDivisoria(strBufferImpressao);

		// Printed zero-padded to three digits, so the first item shows as 001 and the twelfth as
		// 012.
		int iNumItem = 1;

		// Running net of item adjustments: each discount is subtracted and each surcharge is
		// added.
		double somaDescAcs = 0;

		for(int i = 0; i < listaDetArray.size();i++){
			
			HashMap<String,String> listaVenda = listaDetArray.get(i);

			// Joins the item number, code, description, quantity, unit, a literal "X", unit price
			// and item total with '*'.
			String textoFinalBuffer = String.format("%03d", iNumItem)+
					"*"+listaVenda.get("cProd")+"*"+listaVenda.get("xProd")+
						"*"+listaVenda.get("qCom")+
						"*"+listaVenda.get("uCom")+"*"+"X"+"*"+listaVenda.get("vUnCom")+"*"+listaVenda.get("vProd");
			format.escreverVenda(textoFinalBuffer, strBufferImpressao);
			
			// A discount is checked first, so an item that has both vDesc and vOutro counts only
			// the discount.
			if(listaVenda.get("vDesc") != null && !listaVenda.get("vDesc").equals("")){
				String vDesc_str = listaVenda.get("vDesc");

				// Double.valueOf throws NumberFormatException if vDesc is not numeric.
				somaDescAcs -= Double.valueOf(vDesc_str);

				format.escreverPadrao("Desconto sobre item*"+listaVenda.get("vDesc"),strBufferImpressao);
				if(listaVenda.get("vRatDesc") != null  && !listaVenda.get("vRatDesc").equals(""))
					format.escreverPadrao("Rateio de desconto sobre subtotal*"+listaVenda.get("vRatDesc"),strBufferImpressao);
				
			} else if(listaVenda.get("vOutro") != null  && !listaVenda.get("vOutro").equals("")){
				String vAcr_str = listaVenda.get("vOutro");

				somaDescAcs += Double.valueOf(vAcr_str);

				format.escreverPadrao("Acrescimo sobre item*"+vAcr_str,strBufferImpressao);
				if(listaVenda.get("vRatDesc") != null  && !listaVenda.get("vRatDesc").equals(""))
					format.escreverPadrao("Rateio de desconto sobre subtotal*"+listaVenda.get("vRatDesc"),strBufferImpressao);
				
			}
			
			iNumItem++;
			listaVenda = new HashMap<String,String>();
		}
		
		format.linhaDivisoria(strBufferImpressao);
		format.escreverPadrao("\nTotal bruto de itens*"+retTotal.get("vProd"),strBufferImpressao);
		// Only a positive net is printed. For example, a 2.00 discount and a 0.50 surcharge give
		// -1.50, and no line is shown.
		if(somaDescAcs > 0){
			format.escreverPadrao("\nTotal de desc/acresc sobre itens*"+somaDescAcs,strBufferImpressao);
		}
		if(retTotal.get("vDescSubtot") != null && !retTotal.get("vDescSubtot").equals("")){
			format.escreverPadrao("\nDesconto sobre subtotal*"+retTotal.get("vDescSubtot"),strBufferImpressao);
		}
		
		format.negrito(strBufferImpressao,"\nTOTAL R$*"+retTotal.get("vCFe"),true);
		format.negrito(strBufferImpressao,"",false);
		
		for(int i = 0; i < listaPagArray.size();i++){
			
			HashMap<String,String> listaPag = listaPagArray.get(i);
			
			// cMP must be numeric, or Integer.valueOf throws. Utils.indicesPagamento turns the
			// code into the payment label.
			int codPag = Integer.valueOf(listaPag.get("cMP"));
			
			format.escreverPadrao("\n"+Utils.indicesPagamento(codPag)+"*"+listaPag.get("vMP"),strBufferImpressao);
		}
		
		// Change is skipped when it is null, empty or exactly "0.00". A value written differently,
		// such as "0.0", is still printed.
		if(vTroco != null && !vTroco.equals("") && !vTroco.equals("0.00"))
			format.escreverPadrao("\nTroco R$*"+vTroco, strBufferImpressao);
		
		// The recipient name is printed here only when there is no delivery street. With a
		// delivery address it appears in the delivery block instead.
		if((retEntrega.get("xLgr") == null || retEntrega.get("xLgr").equals("")) && (retDest.get("xNome") != null && !retDest.get("xNome").equals(""))){
			strBufferImpressao.append("\nDestinatario: "+retDest.get("xNome"));
		}
		
		strBufferImpressao.append("\n");
		
		format.linhaDivisoria(strBufferImpressao);

		if(retEntrega.get("xLgr") != null && !retEntrega.get("xLgr").equals("")){
			
			strBufferImpressao.append("DADOS PARA ENTREGA\n"+"Endereço: "+retEntrega.get("xLgr")+" "+retEntrega.get("nro")+" "+retEntrega.get("xBairro")+" "+retEntrega.get("xMun")+" "+retEntrega.get("UF")+"\n");
			strBufferImpressao.append("Destinatario: "+retDest.get("xNome")+"\n");
			
			format.linhaDivisoria(strBufferImpressao);
		}
		
		strBufferImpressao.append("\nOBSERVAÇÕES DO CONTRIBUINTE:\n");
		strBufferImpressao.append(retMsg.get("infCpl"));
		strBufferImpressao.append("\nValor aproximado dos tributos deste cupom R$"+retTotal.get("vCFeLei12741")+"(conforme Lei Fed. 12.741/2012)\n");
		format.linhaDivisoria(strBufferImpressao);

		format.centralizar(strBufferImpressao,true);
		
		String numSATFinal = null;
		String numSAT = retIde.get("nserieSAT");
		// Expects at least 9 characters and groups them in threes: 123456789 becomes 123.456.789.
		numSATFinal = numSAT.substring(0,3) + "." + numSAT.substring(3,6) + "." + numSAT.substring(6,9);
		
		format.negrito(strBufferImpressao,"\nSAT No. "+numSATFinal+"\n",true);
		format.negrito(strBufferImpressao,"",false);
		

		String dataFinal = null;
		String data = retIde.get("dEmi");
		// Reorders an eight-digit year-month-day string into day/month/year.
		dataFinal = data.substring(6, 8) + "/" + data.substring(4,6) + "/" + data.substring(0,4);
		String horaFinal = null;
		String hora = retIde.get("hEmi");
		// Splits a six-digit time, for example 143005 into 14:30:05.
		horaFinal = hora.substring(0,2) + ":" + hora.substring(2,4) + ":" + hora.substring(4,6);

		strBufferImpressao.append(dataFinal+" - "+horaFinal+"\n\n");
		
		String chaveFinal = null;
		String chaveAcesso = retIde.get("chave");
		// Splits the 44-character access key into eleven space-separated groups of four. A shorter
		// key throws StringIndexOutOfBoundsException.
		chaveFinal = chaveAcesso.substring(0, 4) + " " + chaveAcesso.substring(4, 8) + " " + chaveAcesso.substring(8, 12) + " "
				+ chaveAcesso.substring(12, 16) + " " + chaveAcesso.substring(16, 20) + " "
				+ chaveAcesso.substring(20, 24) + " " + chaveAcesso.substring(24, 28) + " "
				+ chaveAcesso.substring(28, 32) + " " + chaveAcesso.substring(32, 36) + " "
				+ chaveAcesso.substring(36, 40) + " " + chaveAcesso.substring(40, 44);
		
		// Condensed mode is switched on here and off again after the QR code, so it covers the
		// key, the barcode and the QR code.
		format.condensado(strBufferImpressao,true,true);
		format.negrito(strBufferImpressao,chaveFinal,true);
		format.negrito(strBufferImpressao,"",false);

		// The barcode encodes the raw key, without the spaces added for display.
		String codBarra = ImprimeCodBarras("CODE128", chaveAcesso, "", "H|0|0|N");
		format.escreverPadrao(codBarra, strBufferImpressao);

		String qrCodeFinal = null;
		// The QR payload uses the raw date and time digits joined together, not the formatted
		// versions: CFe plus key|datetime|total|CPF|signature.
		String qrCode = "CFe"+chaveAcesso+"|"+data+hora+"|"+retTotal.get("vCFe")+"|";
		
		if(retDest.get("CPF") != null && !retDest.get("CPF").equals("")){
			qrCode = qrCode+retDest.get("CPF")+"|"+retIde.get("assinaturaQRCODE");
		} else {
			// With no CPF, the CPF field is left empty, which produces two adjacent '|' characters
			// before the signature.
			qrCode = qrCode+"|"+retIde.get("assinaturaQRCODE");
		}
		
		qrCodeFinal = Utils.montaQrCode(qrCode, "M", "2");

		format.escreverPadrao(qrCodeFinal, strBufferImpressao);
		format.centralizar(strBufferImpressao,false);
		format.condensado(strBufferImpressao,false,true);
		// Four trailing blank lines follow the QR code.
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
	}
	
	/**
	 * Uses the same header, serial, date, key, barcode and QR code layout as xmlVenda, but prints
	 * no items, payments or notes. It adds a CANCELAMENTO title and a block describing the
	 * cancelled receipt, and takes the receipt number from retIde.
	 */
	public void xmlCancelamento(StringBuffer strBufferImpressao){

		format.negrito(strBufferImpressao,"",false);
		format.centralizar(strBufferImpressao,true);
		if(retEmit.get("xFant") != null && !retEmit.get("xFant").equals(""))
			strBufferImpressao.append(retEmit.get("xFant")+"\n");		
		strBufferImpressao.append(retEmit.get("xNome")+"\n");
		strBufferImpressao.append(retEmit.get("xLgr")+" "+retEmit.get("nro")+" "+retEmit.get("xBairro")+" "+retEmit.get("xMun")+" "+retEmit.get("CEP")+"\n");
		format.centralizar(strBufferImpressao,false);
		strBufferImpressao.append("\nCNPJ:"+retEmit.get("CNPJ")+" IE:"+retEmit.get("IE")+" IM:"+retEmit.get("IM")+"\n");
		format.linhaDivisoria(strBufferImpressao);
		format.centralizar(strBufferImpressao,true);
		format.negrito(strBufferImpressao,"Extrato No. "+retIde.get("nCFe")+"\nCUPOM FICAL ELETRÔNICO-SAT"+"\nCANCELAMENTO\n",true);
		format.negrito(strBufferImpressao,"",false);
		format.centralizar(strBufferImpressao,false);
		format.linhaDivisoria(strBufferImpressao);
		format.negrito(strBufferImpressao,"DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO"+"\n\n",true);
		format.negrito(strBufferImpressao,"",false);
		
		// Unlike the sale layout, no divider follows the consumer line.
		if(retDest.get("CPF") != null && !retDest.get("CPF").equals("")){
			strBufferImpressao.append("CPF/CNPJ do Consumidor: "+retDest.get("CPF")+"\n");
		}
		
		format.negrito(strBufferImpressao,"TOTAL R$ "+retTotal.get("vCFe")+"\n",true);
		format.negrito(strBufferImpressao,"",false);

		String numSATFinal = null;
		String numSAT = retIde.get("nserieSAT");
		// Same 9-character grouping as in xmlVenda, but the serial is printed without bold here.
		numSATFinal = numSAT.substring(0,3) + "." + numSAT.substring(3,6) + "." + numSAT.substring(6,9);
		format.centralizar(strBufferImpressao,true);
		strBufferImpressao.append("\nSAT No. "+numSATFinal+"\n");

		String dataFinal = null;
		String data = retIde.get("dEmi");
		dataFinal = data.substring(6, 8) + "/" + data.substring(4,6) + "/" + data.substring(0,4);
		String horaFinal = null;
		String hora = retIde.get("hEmi");
		horaFinal = hora.substring(0,2) + ":" + hora.substring(2,4) + ":" + hora.substring(4,6);

		strBufferImpressao.append(dataFinal+" - "+horaFinal+"\n\n");
		
		String chaveFinal = null;
		String chaveAcesso = retIde.get("chave");
		chaveFinal = chaveAcesso.substring(0, 4) + " " + chaveAcesso.substring(4, 8) + " " + chaveAcesso.substring(8, 12) + " "
				+ chaveAcesso.substring(12, 16) + " " + chaveAcesso.substring(16, 20) + " "
				+ chaveAcesso.substring(20, 24) + " " + chaveAcesso.substring(24, 28) + " "
				+ chaveAcesso.substring(28, 32) + " " + chaveAcesso.substring(32, 36) + " "
				+ chaveAcesso.substring(36, 40) + " " + chaveAcesso.substring(40, 44);
		
		format.condensado(strBufferImpressao,true,true);
		format.negrito(strBufferImpressao,chaveFinal,true);
		format.negrito(strBufferImpressao,"",false);

		String codBarra = ImprimeCodBarras("CODE128", chaveAcesso, "", "H|0|0|N");
		format.escreverPadrao(codBarra, strBufferImpressao);

		String qrCodeFinal = null;
		// Built exactly as in xmlVenda, so the empty-CPF case again leaves an empty field between
		// two '|' characters.
		String qrCode = "CFe"+chaveAcesso+"|"+data+hora+"|"+retTotal.get("vCFe")+"|";
		
		if(retDest.get("CPF") != null && !retDest.get("CPF").equals("")){
			qrCode = qrCode+retDest.get("CPF")+"|"+retIde.get("assinaturaQRCODE");
		} else {
			qrCode = qrCode+"|"+retIde.get("assinaturaQRCODE");
		}

		qrCodeFinal = Utils.montaQrCode(qrCode, "M", "2");

		format.escreverPadrao(qrCodeFinal, strBufferImpressao);
		format.centralizar(strBufferImpressao,false);
		format.condensado(strBufferImpressao,false,true);
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		
	}	
}
