/*
 * Converts an NFC-e XML string into the SAT CF-e input XML, mostly by searching for tag text
 * rather than by parsing. parseNFCe2Sat has five builders append to one shared StringBuffer in a
 * fixed order: dest and entrega, one det per item, total, pgto and infAdic. adicionaTags then
 * parses that fragment with JDOM and inserts an infCFe element holding ide and emit, whose values
 * are read through Utils.pesquisarValor. It also moves every other top-level element under infCFe.
 * Field lookups go through getValorFromXML, which narrows the text along a slash-separated tag
 * path, and missing mandatory data or unsupported tax groups raise TelleviaSatException with
 * negative codes.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class ParseNFCe_2_SAT {

	/**
	 * Returns the finished CF-e string and also hands it to Utils.gerarArquivo under the name
	 * EnvioSAT.xml. The builders must run in this order because the output is positional:
	 * adicionaTags keeps the appended sequence when it moves the elements under infCFe. A
	 * TelleviaSatException from a builder stops the conversion before anything is written, while
	 * adicionaTags reports its own failures as TelleviaException.
	 */
	public static String parseNFCe2Sat(String strXMLDadosNFCe) throws TelleviaSatException{
		StringBuffer strXMLSat = new StringBuffer();
		
		fazCabecalho(strXMLDadosNFCe, strXMLSat);
		
		fazItens(strXMLDadosNFCe, strXMLSat);

		fazTotal(strXMLDadosNFCe, strXMLSat);
		
		fazPagamento(strXMLDadosNFCe, strXMLSat);
		
		fazEncerramento(strXMLDadosNFCe, strXMLSat);
		
		// Flattens the serialized document: it drops the XML declaration, newlines and carriage
		// returns, and turns double quotes into single quotes, so versaoDadosEnt="0.06" comes out
		// as versaoDadosEnt='0.06'.
		String xmlFinal = adicionaTags(strXMLSat.toString()).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "").replace("\n", "").replace("\r", "").replace("\"", "'");
		Utils.gerarArquivo(xmlFinal,"EnvioSAT.xml");
		return xmlFinal;
	}

	/**
	 * Builds the CFe/infCFe skeleton around the flat fragment produced by the builders and fills
	 * the identification and issuer fields from stored values. Any exception, from parsing or from
	 * a lookup, is rethrown as TelleviaException with only its message.
	 */
	private static String adicionaTags(String strXmlSat) {
		try {
            SAXBuilder builder = new SAXBuilder();
            // External general and parameter entities and external DTD loading are turned off, so
            // parsing the string never reads anything beyond the string itself.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The fragment has several top-level elements (dest, det, total, pgto, and so on), so
            // it only becomes a well-formed document once it is wrapped in a single CFe root.
            String xml = new StringBuilder().append("<CFe>").append(strXmlSat.toString()).append("</CFe>").toString();
            Document doc = builder.build(new StringReader(xml));
            Element CFe = doc.getRootElement();
            
            Element infCFe = new Element("infCFe");
            
            // infCFe goes in at index 0 so that it is the one child skipped by the move loop
            // below, and the version attribute is set on it.
            CFe.addContent(0, infCFe);
            infCFe.setAttribute("versaoDadosEnt", "0.06");
           
            Element ide = new Element("ide");

            Element cnpjIde = new Element("CNPJ");
            Element signAc = new Element("signAC");
            Element numCaixa = new Element("numeroCaixa");
            
            Element emit = new Element("emit");
            Element cnpjEmit = new Element("CNPJ");
            Element ieEmit = new Element("IE");
            Element imEmit = new Element("IM");
            Element cRegEmit = new Element("cRegTribISSQN");
            Element indRatIde = new Element("indRatISSQN");
            
            // IM is read before the tree is built because an empty value means the IM element is
            // left out of emit altogether.
            String im = Utils.pesquisarValor("EMIT\\IM", 2);
            

            infCFe.addContent(ide);
            	ide.addContent(cnpjIde);
            	ide.addContent(signAc);
            	ide.addContent(numCaixa);
            	
            	
            infCFe.addContent(emit);
            	emit.addContent(cnpjEmit);
            	emit.addContent(ieEmit);
            	if(!im.equals("")){
            		emit.addContent(imEmit);
            	}
            	emit.addContent(cRegEmit);
            	emit.addContent(indRatIde);
            	
            
          //FAZENDO SORT DAS TAGS DA NFCE
    		ArrayList<Element> listaInf = new ArrayList<Element>();
    		Element objE;
    		// getChildren gives JDOM's live child list, so the elements are copied into listaInf
    		// first and moved in a second loop. Removing them while indexing this list would shift
    		// the positions and skip elements.
    		List<Element> listaDet = CFe.getChildren();
    		for(int i = 0; i<listaDet.size(); i++){
    			if(listaDet.get(i).getName().equals("infCFe")){
    				continue;
    			}
    			listaInf.add(listaDet.get(i));
    		}
    		for(int i = 0; i<listaInf.size(); i++){
    			objE = listaInf.get(i);
    			// The element is detached from CFe before being added to infCFe, because JDOM
    			// rejects adding an element that still has a parent; the original relative order
    			// is kept.
    			CFe.removeContent(objE);
    			infCFe.addContent(objE);
    		}
            
            // The texts are set after the move, which is harmless because each variable still
            // refers to the same element object now placed under infCFe.
            cnpjIde.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2));
            signAc.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2));
            numCaixa.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2));
            
            cnpjEmit.setText(Utils.pesquisarValor("EMIT\\CNPJ", 2));
            ieEmit.setText(Utils.pesquisarValor("EMIT\\IE", 2));
            
            imEmit.setText(im);
        	
            cRegEmit.setText(Utils.pesquisarValor("EMIT\\cRegTribISSQN", 2));
            indRatIde.setText(Utils.pesquisarValor("EMIT\\indRatISSQN", 2));
           
            
            // The default outputter writes raw, unindented text with an XML declaration, which
            // parseNFCe2Sat then strips.
            XMLOutputter xout = new XMLOutputter();
            
            return xout.outputString(doc);
            
        } catch (Exception exc) {
            // Parse or lookup failures all surface as TelleviaException carrying only the message.
            throw new TelleviaException(exc.getMessage());
        }
		
	}

	/**
	 * Writes the customer block from the first <dest>…</dest> span and stores the customer
	 * document under CONFIGURACAO\CPF. CPF is preferred; CNPJ is used only when there is no CPF.
	 * When dest is absent, an empty dest is written and "NAO INFORMADO" is stored instead.
	 */
	private static void fazCabecalho(String strXmlDadosNFCe, StringBuffer strXMLSat) throws TelleviaSatException {
		int indexIni = strXmlDadosNFCe.indexOf("<dest>");
		int indexFin = strXmlDadosNFCe.indexOf("</dest>");
		
		if((indexIni == -1) || (indexFin == -1)){
			strXMLSat.append("<dest></dest>");
			Utils.RegAlterarValor("CONFIGURACAO\\CPF", "NAO INFORMADO", 2);
			return;
		}
		
		// Skips the six characters of "<dest>": with "<dest><CPF>1</CPF></dest>" at index 0, the
		// start becomes 6 and strDest is "<CPF>1</CPF>".
		indexIni = indexIni + 6;
		String strDest = strXmlDadosNFCe.substring(indexIni , indexFin);

		String strAux = "";

		strXMLSat.append("<dest>");
		
			strAux = getValorFromXML(strDest, "CPF");
			if(strAux != null){
				strXMLSat.append("<CPF>").append(strAux).append("</CPF>");
				Utils.RegAlterarValor("CONFIGURACAO\\CPF", strAux, 2);
			}else{
				strAux = getValorFromXML(strDest, "CNPJ");
				if(strAux != null){
					strXMLSat.append("<CNPJ>").append(strAux).append("</CNPJ>");
					Utils.RegAlterarValor("CONFIGURACAO\\CPF", strAux, 2);
				}
			}

			strAux = getValorFromXML(strDest, "xNome");
			if(strAux != null){
				strXMLSat.append("<xNome>").append(strAux).append("</xNome>");
			}
		
		strXMLSat.append("</dest>");
		
		// enderDest becomes a separate entrega element after </dest>. xLgr, nro, xBairro, xMun and
		// UF are mandatory and throw -120 when missing, while xCpl is written only when present.
		strAux = getValorFromXML(strDest, "enderDest");
		if(strAux != null){
			strXMLSat.append("<entrega>");
				String strEnder = "";
				strEnder = getValorFromXML(strAux, "xLgr", true);
				strXMLSat.append("<xLgr>").append(strEnder).append("</xLgr>");
			
				strEnder = getValorFromXML(strAux, "nro", true);
				strXMLSat.append("<nro>").append(strEnder).append("</nro>");
			
				strEnder = getValorFromXML(strAux, "xCpl", false);
				if(strEnder != null){
					strXMLSat.append("<xCpl>").append(strEnder).append("</xCpl>");
				}
			
				strEnder = getValorFromXML(strAux, "xBairro", true);
				strXMLSat.append("<xBairro>").append(strEnder).append("</xBairro>");
			
				strEnder = getValorFromXML(strAux, "xMun", true);
				strXMLSat.append("<xMun>").append(strEnder).append("</xMun>");
			
				strEnder = getValorFromXML(strAux, "UF", true);
				strXMLSat.append("<UF>").append(strEnder).append("</UF>");
			
			strXMLSat.append("</entrega>");
		}
	}
	
	/**
	 * Converts every item in turn, starting at the first "<det nItem". Offsets found in a
	 * substring are relative, so each one is added back to reach a position in strDetItem.
	 */
	private static void fazItens(String strXMLDadosNFCe, StringBuffer strXMLSat) throws TelleviaSatException{
		int indexIni = strXMLDadosNFCe.indexOf("<det nItem");
		int indexFin = 0;
		
		if(indexIni == -1){
			// At least one item is required; without any "<det nItem" the conversion fails with
			// -120.
			throw new TelleviaSatException(-120, "Tag 'det Item' obrigatoria n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o informada !");
		}
		
		String strDetItem = strXMLDadosNFCe.substring(indexIni);
		
		indexIni = 0;
		indexFin = 0;

		
		// indexFin ends each pass as the absolute position just after "</det>", and indexIni as
		// the next "<det nItem" relative to that position. Example with two 50-character items:
		// "</det>" at 44 gives indexFin 50; the next start at relative 0 becomes absolute 50; the
		// second end is 44+50+6=100. The loop stops when no further item start or close tag is
		// found.
		while(indexIni != -1){
			indexIni += indexFin;
			indexFin = strDetItem.substring(indexIni).indexOf("</det>");
			if(indexFin == -1){
				break;
			}
			indexFin += indexIni + "</det>".length();
			strXMLSat.append(retornaDetItemSat(strDetItem.substring(indexIni, indexFin)));
			indexIni = strDetItem.substring(indexFin).indexOf("<det nItem");
		}
	}
	
	/**
	 * Requires a <total> block and copies only vTotTrib into vCFeLei12741, writing "0.00" when
	 * vTotTrib is absent.
	 */
	private static void fazTotal(String strXMLDadosNFCe, StringBuffer strXMLSat) throws TelleviaSatException {
		int indexIni = strXMLDadosNFCe.indexOf("<total>");
		int indexFin = strXMLDadosNFCe.indexOf("</total>");
		
		if((indexIni == -1) || (indexFin == -1)){
			throw new TelleviaSatException(-120, "Tag 'total' obrigatoria n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o informada!");
		}
		indexIni += "<total>".length();
		
		String strTotal = strXMLDadosNFCe.substring(indexIni, indexFin);
		
		String strAux = "";

		double dbAuxDesc = 0.0;
		String strTagAcreDesc = "";

		strXMLSat.append("<total>");
		
		
			strAux = getValorFromXML(strTotal, "vTotTrib" ,false);
			
			strXMLSat.append("<vCFeLei12741>").append(((strAux == null) ? "0.00" : strAux)).append("</vCFeLei12741>");
			
		strXMLSat.append("</total>");
	}
	
	/**
	 * Emits one MP element per payment block, starting at the first "<pag" in the input. Each pass
	 * takes the text up to the next "</pag>", maps the mandatory tPag to cMP and vPag to vMP, cuts
	 * the consumed text off, and searches the rest for another "<pag>". Two consecutive pag blocks
	 * therefore yield two MP elements.
	 */
	private static void fazPagamento(String strXMLDadosNFCe, StringBuffer strXMLSat) throws TelleviaSatException {
		int indexIni = strXMLDadosNFCe.indexOf("<pag");
		int indexFin = 0;
		
		if(indexIni == -1){
			throw new TelleviaSatException(-120, "Tag 'pag' obrigatoria n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o informada!");
		}
		
		String strPgto = strXMLDadosNFCe.substring(indexIni);
		indexIni = 0;
		String strAux = "";

		strXMLSat.append("<pgto>");
		while(indexIni != -1){
			indexFin = strPgto.indexOf("</pag>") + "</pag>".length();
			strAux = strPgto.substring(indexIni, indexFin);

			strXMLSat.append("<MP>")
			 .append("<cMP>").append(getValorFromXML(strAux, "pag/tPag", true)).append("</cMP>")
			 .append("<vMP>").append(getValorFromXML(strAux, "pag/vPag", true)).append("</vMP>")
			 .append("</MP>");
			
			strPgto = strPgto.substring(indexFin);
			indexIni = strPgto.indexOf("<pag>");
		}
		strXMLSat.append("</pgto>");
	}
	
	/**
	 * Copies infCpl from the first infAdic block. Without an <infAdic> start tag, an empty infAdic
	 * element is written.
	 */
	private static void fazEncerramento(String strXMLDadosNFCe, StringBuffer strXMLSat) throws TelleviaSatException {
		int indexIni = strXMLDadosNFCe.indexOf("<infAdic>");
		int indexFin = strXMLDadosNFCe.indexOf("</infAdic>") + "</infAdic>".length();
		

		if((indexIni == -1) || (indexFin == -1)){
			strXMLSat.append("<infAdic></infAdic>");
			return;
		}
		
		String strEncerramento = strXMLDadosNFCe.substring(indexIni, indexFin);
		String strAux = getValorFromXML(strEncerramento, "infAdic/infCpl");
		
		strXMLSat.append("<infAdic>")
		 .append("<infCpl>").append(strAux).append("</infCpl>")
		 .append("</infAdic>");
	}
	
	/**
	 * Rebuilds one item as a SAT det. The item number comes from the opening tag text: the regex
	 * strips "det nItem", '=', both quote kinds and spaces, so det nItem="7" yields 7. The number
	 * is then rendered as <det nItem='007'>. Numbers above 500 fail with -250.
	 */
	private static String retornaDetItemSat(String strDetItem) throws TelleviaSatException {
		String strAux = "";
		String strRetorno = "";
		int indexIni = 0;
		int indexFin = 0;

		indexIni = strDetItem.indexOf("<") + 1;
		indexFin = strDetItem.indexOf(">");
		

		strAux = strDetItem.substring(indexIni, indexFin);
		strAux = strAux.replaceAll("(det[ ]*nItem)|=[']*|'|=[\"]*|\\\"|[ ]*","");
		
		int numItem = Integer.parseInt(strAux);
		
		if(numItem > 500){
			throw new TelleviaSatException(-250, "O Xml n"+ Character.toChars(195)[0] + Character.toChars(163)[0] + "o pode ter mais de 500 itens!");
		}
		
		strRetorno = String.format("<det nItem='%03d'>", numItem);
		
		// prod and imposto are located by their first occurrence inside this item's text, and each
		// is converted by its own method in that order.
		indexIni = strDetItem.indexOf("<prod>");
		indexFin = strDetItem.indexOf("</prod>") + "</prod>".length();
		strAux = strDetItem.substring(indexIni, indexFin);
		strRetorno += retornaTagProdSat(strAux);
		
		indexIni = strDetItem.indexOf("<imposto>");
		indexFin = strDetItem.indexOf("</imposto>") + "</imposto>".length();
		strAux = strDetItem.substring(indexIni, indexFin);
		strRetorno += retornaTagImpostoSat(strAux);
		
		strRetorno += "</det>";
		
		return strRetorno;
	}
	
	/**
	 * Copies the product fields, with cProd, xProd, NCM, CFOP, uCom, qCom and vUnCom mandatory.
	 * Any NumberFormatException raised while formatting the numbers is reported as -121.
	 */
	private static String retornaTagProdSat(String strTagProdNFCe) throws TelleviaSatException {
		StringBuffer strRetornoProd = new StringBuffer("<prod>");
		String strProd = "";

		try{
			strProd = getValorFromXML(strTagProdNFCe, "prod/cProd", true);
			strRetornoProd.append("<cProd>").append(strProd).append("</cProd>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/cEAN", false);
			if((strProd != null) && (!strProd.trim().equals(""))){
				// cEAN is zero-padded to eight digits, so "123" becomes "00000123". Values beyond
				// the long range throw and end up as -121.
				strProd = String.format("%08d", Long.parseLong(strProd));
				strRetornoProd.append("<cEAN>").append(strProd).append("</cEAN>");
			}
			
			strProd = getValorFromXML(strTagProdNFCe, "prod/xProd", true);
			strRetornoProd.append("<xProd>").append(strProd).append("</xProd>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/NCM", true);
			strRetornoProd.append("<NCM>").append(strProd).append("</NCM>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/CFOP", true);
			strRetornoProd.append("<CFOP>").append(strProd).append("</CFOP>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/uCom", true);
			strRetornoProd.append("<uCom>").append(strProd).append("</uCom>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/qCom", true);
			// String.format follows the default locale, so a decimal comma is replaced with a dot.
			// A qCom of "2" becomes "2.0000", and a vUnCom of "10.5" below becomes "10.500".
			strProd = String.format("%.4f", Double.parseDouble(strProd)).replace(",", ".");
			strRetornoProd.append("<qCom>").append(strProd).append("</qCom>");
		
			strProd = getValorFromXML(strTagProdNFCe, "prod/vUnCom", true);
			strProd = String.format("%.3f", Double.parseDouble(strProd)).replace(",", ".");
			strRetornoProd.append("<vUnCom>").append(strProd).append("</vUnCom>");
		
			// indRegra is always written as T, whatever the input says.
			strRetornoProd.append("<indRegra>T</indRegra>");
		
			// vDesc and vOutro are optional and copied exactly as they appear, without
			// reformatting.
			strProd = getValorFromXML(strTagProdNFCe, "prod/vDesc", false);
			if(strProd != null){
				strRetornoProd.append("<vDesc>").append(strProd).append("</vDesc>");
			}

			strProd = getValorFromXML(strTagProdNFCe, "prod/vOutro", false);
			if(strProd != null){
				strRetornoProd.append("<vOutro>").append(strProd).append("</vOutro>");
			}
			
		}catch(NumberFormatException nfe){
			throw new TelleviaSatException(-121, "Formata" + Character.toChars(195)[0] + Character.toChars(167)[0] + Character.toChars(195)[0] + Character.toChars(163)[0] +"o de tag NFCe inv" + Character.toChars(195)[0] + Character.toChars(161)[0] + "lida. Verifique os valores contido na tag <prod>. [CAUSA: '" + nfe.getCause() +"']");
		}
		
		strRetornoProd.append("</prod>");
		return strRetornoProd.toString();
	}
	
	/**
	 * Builds the item tax block. ICMS is optional, while PIS and COFINS are mandatory and fail
	 * with -251 when missing. For each group, the name of the first tag inside it decides which
	 * SAT variant is written, and an unrecognised name fails with -130.
	 */
	private static String retornaTagImpostoSat(String strTagImpostoNFCe) throws TelleviaSatException {
		StringBuffer strRetornoImposto = new StringBuffer("<imposto>");
		int indexIni = 0;
		int indexFin = 0;
		String strImp = "";
		String strAux = "";
		String strAux1 = "";
		String strAux2 = "";
		
		//Pegando tag <ICMS>
		
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/ICMS");
		if(strImp != null){
			strRetornoImposto.append("<ICMS>");
		
			// Reads the first tag name inside the group: for "<ICMS00><orig>0</orig>…" this gives
			// "ICMS00".
			indexIni = strImp.indexOf("<");
			indexFin = strImp.indexOf(">");
			strAux = strImp.substring(indexIni + 1, indexFin);
		
			// ICMS00, ICMS20 and ICMS90 are all written as ICMS00 with Orig, CST and pICMS at two
			// decimals. ICMS40 and ICMS60 are written as ICMS40 with Orig and CST only. ICMSSN102
			// keeps Orig and CSOSN, and ICMSSN900 also adds pICMS.
			if(strAux.equals("ICMS00")){
				strAux1 = getValorFromXML(strImp, "ICMS00/pICMS", true);
				strAux1 = String.format("%.2f", Double.parseDouble(strAux1)).replace(",", ".");
				strRetornoImposto
					.append("<ICMS00>")
					.append("<Orig>").append(getValorFromXML(strImp, "ICMS00/orig", true)).append("</Orig>")
					.append("<CST>").append(getValorFromXML(strImp, "ICMS00/CST", true)).append("</CST>")
					.append("<pICMS>").append(strAux1).append("</pICMS>")
					.append("</ICMS00>");
			}else if(strAux.equals("ICMS40")){
				strRetornoImposto
				.append("<ICMS40>")
				.append("<Orig>").append(getValorFromXML(strImp, "ICMS40/orig", true)).append("</Orig>")
				.append("<CST>").append(getValorFromXML(strImp, "ICMS40/CST", true)).append("</CST>")
				.append("</ICMS40>");
			}else if(strAux.equals("ICMS60")){
				strRetornoImposto
				.append("<ICMS40>")
				.append("<Orig>").append(getValorFromXML(strImp, "ICMS60/orig", true)).append("</Orig>")
				.append("<CST>").append(getValorFromXML(strImp, "ICMS60/CST", true)).append("</CST>")
				.append("</ICMS40>");
			}else if ((strAux.equals("ICMS20")) || (strAux.equals("ICMS90"))){
				strAux1 = getValorFromXML(strImp, strAux + "/pICMS", true);
				strAux1 = String.format("%.2f", Double.parseDouble(strAux1)).replace(",", ".");
				strRetornoImposto
					.append("<ICMS00>")
					.append("<Orig>").append(getValorFromXML(strImp, strAux + "/orig", true)).append("</Orig>")
					.append("<CST>").append(getValorFromXML(strImp, strAux + "/CST", true)).append("</CST>")
					.append("<pICMS>").append(strAux1).append("</pICMS>")
					.append("</ICMS00>");
			}else if (strAux.equals("ICMSSN102")){
				strRetornoImposto
				.append("<ICMSSN102>")
				.append("<Orig>").append(getValorFromXML(strImp, "ICMSSN102/orig", true)).append("</Orig>")
				.append("<CSOSN>").append(getValorFromXML(strImp, "ICMSSN102/CSOSN", true)).append("</CSOSN>")
				.append("</ICMSSN102>");
			}else if(strAux.equals("ICMSSN900")){
				strAux1 = getValorFromXML(strImp, "ICMSSN900/pICMS", true);
				strAux1 = String.format("%.2f", Double.parseDouble(strAux1)).replace(",", ".");
				strRetornoImposto
					.append("<ICMSSN900>")
					.append("<Orig>").append(getValorFromXML(strImp, "ICMSSN900/orig", true)).append("</Orig>")
					.append("<CSOSN>").append(getValorFromXML(strImp, "ICMSSN900/CSOSN", true)).append("</CSOSN>")
					.append("<pICMS>").append(strAux1).append("</pICMS>")
					.append("</ICMSSN900>");
			}else{
				throw new TelleviaSatException(-130, "Imposto ICMS da NFCe '" + strAux +"' n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o conhecido pelo SAT!");
			}
			strRetornoImposto.append("</ICMS>");
		}

		//Pegando tag PIS (<PIS>, <PISST>
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/PIS");
		if(strImp == null){
			throw new TelleviaSatException(-251, "Tag 'PIS' Obrigatoria nao informada!");
		}
		if(strImp != null){
			strRetornoImposto.append("<PIS>");
			
			indexIni = strImp.indexOf("<");
			indexFin = strImp.indexOf(">");
			strAux = strImp.substring(indexIni + 1, indexFin);
			
			// PIS percentages are divided by 100 and kept to four decimals, so a pPIS of 1.65
			// becomes "0.0165". CST and vBC are copied unformatted.
			if(strAux.equals("PISAliq")){
				strAux = getValorFromXML(strTagImpostoNFCe, "PISAliq/pPIS", true);
				strAux = String.format("%.4f", Double.parseDouble(strAux) / 100 ).replace(",", ".");
				strRetornoImposto
					.append("<PISAliq>")
					.append("<CST>").append(getValorFromXML(strImp, "PISAliq/CST", true)).append("</CST>")
					.append("<vBC>").append(getValorFromXML(strImp, "PISAliq/vBC", true)).append("</vBC>")
					.append("<pPIS>").append(strAux).append("</pPIS>")
					.append("</PISAliq>");
			}
			else if(strAux.equals("PISQtde")){
				strAux1 = getValorFromXML(strTagImpostoNFCe, "PISQtde/qBCProd", true);
				strAux1 = String.format("%.4f", Double.parseDouble(strAux1)).replace(",", ".");
				strAux2 = getValorFromXML(strTagImpostoNFCe, "PISQtde/vAliqProd", true);
				strAux2 = String.format("%.4f", Double.parseDouble(strAux2)).replace(",", ".");
				strRetornoImposto
					.append("<PISQtde>")
					.append("<CST>").append(getValorFromXML(strImp, "PISQtde/CST", true)).append("</CST>")
					.append("<qBCProd>").append(strAux1).append("</qBCProd>")
					.append("<vAliqProd>").append(strAux2).append("</vAliqProd>")
					.append("</PISQtde>");
			}
			else if(strAux.equals("PISNT")){
				strRetornoImposto
					.append("<PISNT>")
					.append("<CST>").append(getValorFromXML(strImp, "PISNT/CST", true)).append("</CST>")
					.append("</PISNT>");
			}else if(strAux.equals("PISSN")){
				strRetornoImposto
					.append("<PISSN>")
					.append("<CST>").append(getValorFromXML(strImp, "PISSN/CST", true)).append("</CST>")
					.append("</PISSN>");
			}else if(strAux.equals("PISOutr")){
				strRetornoImposto
					.append("<PISOutr>")
					.append("<CST>").append(getValorFromXML(strImp, "PISOutr/CST", true)).append("</CST>");
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "PISOutr/vBC", false);
				if(strAux != null){
					strAux = String.format("%.2f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<vBC>").append(strAux).append("</vBC>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "PISOutr/pPIS", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux) / 100).replace(",", ".");
					strRetornoImposto
					.append("<pPIS>").append(strAux).append("</pPIS>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "PISOutr/qBCProd", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<qBCProd>").append(strAux).append("</qBCProd>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "PISOutr/vAliqProd", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<vAliqProd>").append(strAux).append("</vAliqProd>");
				}
					
				strRetornoImposto
					.append("</PISOutr>");
				
			}else{
				throw new TelleviaSatException(-130, "Imposto PIS da NFCe '" + strAux +"' n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o conhecido pelo SAT!");
			}
			
			strRetornoImposto.append("</PIS>");
		}
		
		// When this path resolves, the four PISST children are copied unformatted and each one is
		// mandatory.
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/PIS/PISST");
		if(strImp != null){
			strRetornoImposto
				.append("<PISST>")
				.append("<vBC>").append(getValorFromXML(strImp, "vBC", true)).append("</vBC>")
				.append("<pPIS>").append(getValorFromXML(strImp, "pPIS", true)).append("</pPIS>")
				.append("<qBCProd>").append(getValorFromXML(strImp, "qBCProd", true)).append("</qBCProd>")
				.append("<vAliqProd>").append(getValorFromXML(strImp, "vAliqProd", true)).append("</vAliqProd>")
				.append("</PISST>");
		}
		
		//Pegando tag COFINS (<COFINS>, <COFINSST>
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/COFINS");
		if(strImp == null){
			throw new TelleviaSatException(-251, "Tag 'COFINS' Obrigatoria nao informada!");
		}
		if(strImp != null){
			strRetornoImposto.append("<COFINS>");
			
			indexIni = strImp.indexOf("<");
			indexFin = strImp.indexOf(">");
			strAux = strImp.substring(indexIni + 1, indexFin);
			
			// COFINS follows the same variant rules as PIS: pCOFINS is divided by 100 at four
			// decimals, quantity fields use four decimals, and NT and SN carry only CST.
			if(strAux.equals("COFINSAliq")){
				strAux = getValorFromXML(strTagImpostoNFCe, "COFINSAliq/pCOFINS", true);
				strAux = String.format("%.4f", Double.parseDouble(strAux) / 100).replace(",", ".");
				strRetornoImposto
					.append("<COFINSAliq>")
					.append("<CST>").append(getValorFromXML(strImp, "COFINSAliq/CST", true)).append("</CST>")
					.append("<vBC>").append(getValorFromXML(strImp, "COFINSAliq/vBC", true)).append("</vBC>")
					.append("<pCOFINS>").append(strAux).append("</pCOFINS>")
					.append("</COFINSAliq>");
			}else if(strAux.equals("COFINSQtde")){
				strAux1 = getValorFromXML(strTagImpostoNFCe, "COFINSQtde/qBCProd", true);
				strAux1 = String.format("%.4f", Double.parseDouble(strAux1)).replace(",", ".");
				strAux2 = getValorFromXML(strTagImpostoNFCe, "COFINSQtde/vAliqProd", true);
				strAux2 = String.format("%.4f", Double.parseDouble(strAux2)).replace(",", ".");
				strRetornoImposto
					.append("<COFINSQtde>")
					.append("<CST>").append(getValorFromXML(strImp, "COFINSQtde/CST", true)).append("</CST>")
					.append("<qBCProd>").append(strAux1).append("</qBCProd>")
					.append("<vAliqProd>").append(strAux2).append("</vAliqProd>")
					.append("</COFINSQtde>");
			}else if(strAux.equals("COFINSNT")){
				strRetornoImposto
					.append("<COFINSNT>")
					.append("<CST>").append(getValorFromXML(strImp, "COFINSNT/CST", true)).append("</CST>")
					.append("</COFINSNT>");
			}else if(strAux.equals("COFINSSN")){
				strRetornoImposto
					.append("<COFINSSN>")
					.append("<CST>").append(getValorFromXML(strImp, "COFINSSN/CST", true)).append("</CST>")
					.append("</COFINSSN>");
			}else if(strAux.equals("COFINSOutr")){
				strRetornoImposto
				.append("<COFINSOutr>")
				.append("<CST>").append(getValorFromXML(strImp, "COFINSOutr/CST", true)).append("</CST>");
				
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "COFINSOutr/vBC", false);
				if(strAux != null){
					strAux = String.format("%.2f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<vBC>").append(strAux).append("</vBC>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "COFINSOutr/pCOFINS", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux) / 100).replace(",", ".");
					strRetornoImposto
					.append("<pCOFINS>").append(strAux).append("</pCOFINS>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "COFINSOutr/qBCProd", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<qBCProd>").append(strAux).append("</qBCProd>");
				}
				//Preenchimento Condicional
				strAux = getValorFromXML(strImp, "COFINSOutr/vAliqProd", false);
				if(strAux != null){
					strAux = String.format("%.4f", Double.parseDouble(strAux)).replace(",", ".");
					strRetornoImposto
					.append("<vAliqProd>").append(strAux).append("</vAliqProd>");
				}
				
				strRetornoImposto
					.append("</COFINSOutr>");
			}else{
				throw new TelleviaSatException(-130, "Imposto COFINS da NFCe '" + strAux +"' n" + Character.toChars(195)[0] + Character.toChars(163)[0] +"o conhecido pelo SAT!");
			}
			strRetornoImposto.append("</COFINS>");
		}
			
		// When this path resolves, vBC, pCOFINS, qBCProd and vAliqProd are copied unformatted into
		// COFINSST, and each one is mandatory.
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/COFINSST/COFINS");
		if(strImp != null){
			strRetornoImposto
			.append("<COFINSST>")
			.append("<vBC>").append(getValorFromXML(strImp, "vBC", true)).append("</vBC>")
			.append("<pCOFINS>").append(getValorFromXML(strImp, "pCOFINS", true)).append("</pCOFINS>")
			.append("<qBCProd>").append(getValorFromXML(strImp, "qBCProd", true)).append("</qBCProd>")
			.append("<vAliqProd>").append(getValorFromXML(strImp, "vAliqProd", true)).append("</vAliqProd>")
			.append("</COFINSST>");
		}
		
		// ISSQN is optional, but once present both vAliq and cMunFG are required.
		strImp = getValorFromXML(strTagImpostoNFCe, "imposto/ISSQN");
		if(strImp != null){
			strRetornoImposto
				.append("<ISSQN>")
				.append("<vAliq>").append(getValorFromXML(strImp, "vAliq", true)).append("</vAliq>")
				.append("<cMunFG>").append(getValorFromXML(strImp, "cMunFG", true)).append("</cMunFG>")
				.append("</ISSQN>");
		}
		
		strRetornoImposto.append("</imposto>");
		return strRetornoImposto.toString();
	}

	/**
	 * Non-mandatory lookup: a missing tag yields null instead of an exception.
	 */
	private static String getValorFromXML(String strXml, String strPath) throws TelleviaSatException{
		return getValorFromXML(strXml, strPath, false);
	}
	
	/**
	 * Walks the path one segment at a time. Each step pairs the first "<seg>" with the first
	 * "</seg>" in the current text and narrows the text to what lies between them. For
	 * "prod/cProd" on "<prod><cProd>12</cProd></prod>", the text becomes "<cProd>12</cProd>" and
	 * then "12". Only bare tags match, so a tag written with attributes counts as missing. Empty
	 * or null input text returns null even when the tag is mandatory.
	 */
	private static String getValorFromXML(String strXml, String strPath, boolean isObrigatoria) throws TelleviaSatException{
		int indexIni = 0;  
		int indexFim = 0;
		
		if((strXml == null) || (strXml.length() == 0)){
			return null;
		}
		
		if((strPath == null) || (strPath.length() == 0)){
			if(isObrigatoria){
				throw new TelleviaSatException(-120, "Tag obrigatoria n"+ Character.toChars(195)[0] + Character.toChars(163)[0] + "o informada!");
			}
			return null;
		}
		
		// A path longer than the whole text cannot match, so it is treated as a missing tag.
		if(strPath.length() > strXml.length()){
			if(isObrigatoria){
				throw new TelleviaSatException(-120, "Tag obrigatoria n"+ Character.toChars(195)[0] + Character.toChars(163)[0] + "o informada!");
			}
			return null;
		}
		
		String[] strPaths = strPath.split("/");
		
		for(int i = 0; i < strPaths.length; i++){
			// An empty segment, such as the one left by a leading "/", ends the walk and returns
			// the text narrowed so far.
			if(strPaths[i].trim().equals(""))
				break;
			
			indexIni = strXml.indexOf("<" + strPaths[i] + ">");
			if(indexIni == -1){
				if(isObrigatoria){
					throw new TelleviaSatException(-120, "Tag '" + strPaths[i] + "' obrigatoria n"+ Character.toChars(195)[0] + Character.toChars(163)[0] + "o informada!");
				}
				return null;
			}
			else{
				// Skips the '<', the name and the '>': for "cProd" that is 5+2=7 characters past
				// the match.
				indexIni = indexIni + strPaths[i].length() + 2;
			}
			
			indexFim = strXml.indexOf("</" + strPaths[i] + ">");
			if(indexFim == -1){
				if(isObrigatoria){
					throw new TelleviaSatException(-120, "Tag '" + strPaths[i] + "' obrigatoria n"+ Character.toChars(195)[0] + Character.toChars(163)[0] + "o informada!");
				}
				return null;
			}
			
			strXml = strXml.substring(indexIni, indexFim);
		}
		return strXml;
	}
}
