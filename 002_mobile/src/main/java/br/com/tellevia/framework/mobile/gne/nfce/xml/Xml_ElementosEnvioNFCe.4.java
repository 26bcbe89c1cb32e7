package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class Xml_ElementosEnvioNFCe extends Utils{

	/**
	 * Escapes the five XML special characters so free text cannot break the markup; for example
	 * "A&B" becomes "A&amp;B". A null input returns null rather than an empty string.
	 */
	private String fnEscaparTextoXml(String pszTexto){
		if (pszTexto == null){
			return null;
		}
		// The input length is only the starting capacity; each escape adds characters and the
		// buffer grows as needed.
		StringBuffer strTexto = new StringBuffer(pszTexto.length());
		for (int i = 0; i < pszTexto.length(); i++){
			char c = pszTexto.charAt(i);
			switch (c){
				case '&': strTexto.append("&amp;"); break;
				case '<': strTexto.append("&lt;"); break;
				case '>': strTexto.append("&gt;"); break;
				case '"': strTexto.append("&quot;"); break;
				case '\'': strTexto.append("&apos;"); break;
				default: strTexto.append(c);
			}
		}
		return strTexto.toString();
	}

	/**
	 * Writes only the CST; no value fields are emitted for this group.
	 */
	private String fnGerarPISNT(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISNT = new StringBuffer();
		// None of the PIS and COFINS values are escaped, so they must already be plain numeric or
		// code text. A null String passed to append is written as the text "null".
		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		
		strPISNT.append("<PISNT>").append("<CST>").append(pszCST).append("</CST>").append("</PISNT>");
		
		pszRetorno = strPISNT.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarPISOutr(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISOutr = new StringBuffer();
		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("PISvBC", pszDadosPersistencia);
		String pszpPIS = procurarTagPersistencia("PISpPIS", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("PISqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("PISvAliqProd", pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISvPIS", pszDadosPersistencia);
		
		strPISOutr.append("<PISOutr>").append("<CST>").append(pszCST).append("</CST>");
		
		// A non-empty rate selects the rate-based pair (vBC and pPIS); otherwise the
		// quantity-based pair (qBCProd and vAliqProd) is written. Only one pair is ever emitted,
		// and vPIS always follows it.
		if (!fnTaVazio(pszpPIS)){
			strPISOutr.append("<vBC>").append(pszvBC).append("</vBC>")
			.append("<pPIS>").append(pszpPIS).append("</pPIS>");
		}else{
			strPISOutr.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
			.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>");
		}
		
		strPISOutr.append("<vPIS>").append(pszvPIS).append("</vPIS>")
		.append("</PISOutr>");
		
		pszRetorno = strPISOutr.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarPISST(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISST = new StringBuffer();
		// The ST variant reads its own "PISST" keys and writes no CST element.
		String pszvBC = procurarTagPersistencia("PISSTvBC", pszDadosPersistencia);
		String pszpPIS = procurarTagPersistencia("PISSTpPIS", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("PISSTqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("PISSTvAliqProd", pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISSTvPIS", pszDadosPersistencia);
		
		// The same rule applies as in PISOutr: a non-empty pPIS selects the rate pair, and
		// otherwise the quantity pair is used.
		strPISST.append("<PISST>");
		
		if (!fnTaVazio(pszpPIS)){
			strPISST.append("<vBC>").append(pszvBC).append("</vBC>")
			.append("<pPIS>").append(pszpPIS).append("</pPIS>");
		}else{
			strPISST.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
			.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>");
		}
		
		strPISST.append("<vPIS>").append(pszvPIS).append("</vPIS>")
		.append("</PISST>");
		
		pszRetorno = strPISST.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarPISSN(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISSN = new StringBuffer();
		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		
		strPISSN.append("<PISSN>").append("<CST>").append(pszCST).append("</CST>").append("</PISSN>");
		
		pszRetorno = strPISSN.toString();		
		
		return pszRetorno;
	}
	
	/**
	 * The COFINS group is chosen by the exact, case-sensitive value of "pszImpostoCOFINS". A value
	 * that matches none of the branches returns an empty string, so no COFINS markup is produced.
	 */
	private String fnTratarCOFINS(String [] pszDadosPersistencia){
		String pszRetorno = "";
		
		String pszImposto = procurarTagPersistencia("pszImpostoCOFINS", pszDadosPersistencia);
		
		if (pszImposto.equals("COFINSAliq")){
			pszRetorno = fnGerarCOFINSAliq(pszDadosPersistencia);
		}else if (pszImposto.equals("COFINSQtde")){
			pszRetorno = fnGerarCOFINSQtde(pszDadosPersistencia);
		}else if(pszImposto.equals("COFINSNT")){
			pszRetorno = fnGerarCOFINSNT(pszDadosPersistencia);
		}else if(pszImposto.equals("COFINSOutr")){
			pszRetorno = fnGerarCOFINSOutr(pszDadosPersistencia);
		}else if(pszImposto.equals("COFINSSN")){
			pszRetorno = fnGerarCOFINSSN(pszDadosPersistencia);
		}
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSAliq(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSAliq = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("COFINSvBC", pszDadosPersistencia);
		String pszpCOFINS = procurarTagPersistencia("COFINSpCOFINS", pszDadosPersistencia);
		String pszvCOFINS = procurarTagPersistencia("COFINSvCOFINS", pszDadosPersistencia);
		
		strCOFINSAliq.append("<COFINSAliq>").append("<CST>").append(pszCST).append("</CST>")
		.append("<vBC>").append(pszvBC).append("</vBC>")
		.append("<pCOFINS>").append(pszpCOFINS).append("</pCOFINS>")
		.append("<vCOFINS>").append(pszvCOFINS).append("</vCOFINS>")
		.append("</COFINSAliq>");
		
		pszRetorno = strCOFINSAliq.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSQtde(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSQtde = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("COFINSqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("COFINSvAliqProd", pszDadosPersistencia);
		String pszvCOFINS = procurarTagPersistencia("COFINSvCOFINS", pszDadosPersistencia);
		
		strCOFINSQtde.append("<COFINSQtde>").append("<CST>").append(pszCST).append("</CST>")
		.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
		.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>")
		.append("<vCOFINS>").append(pszvCOFINS).append("</vCOFINS>")
		.append("</COFINSQtde>");
		
		pszRetorno = strCOFINSQtde.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSNT(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSNT = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		
		strCOFINSNT.append("<COFINSNT>").append("<CST>").append(pszCST).append("</CST>").append("</COFINSNT>");
		
		pszRetorno = strCOFINSNT.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSOutr(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSOutr = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("COFINSvBC", pszDadosPersistencia);
		String pszpCOFINS = procurarTagPersistencia("COFINSpCOFINS", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("COFINSqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("COFINSvAliqProd", pszDadosPersistencia);
		String pszvCOFINS = procurarTagPersistencia("COFINSvCOFINS", pszDadosPersistencia);
		
		strCOFINSOutr.append("<COFINSOutr>").append("<CST>").append(pszCST).append("</CST>");
		
		// A non-empty pCOFINS selects vBC and pCOFINS. Otherwise qBCProd and vAliqProd are
		// written, followed by vCOFINS in both cases.
		if (!fnTaVazio(pszpCOFINS)){
			strCOFINSOutr.append("<vBC>").append(pszvBC).append("</vBC>")
			.append("<pCOFINS>").append(pszpCOFINS).append("</pCOFINS>");
		}else{
			strCOFINSOutr.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
			.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>");
		}
		
		strCOFINSOutr.append("<vCOFINS>").append(pszvCOFINS).append("</vCOFINS>")
		.append("</COFINSOutr>");
		
		pszRetorno = strCOFINSOutr.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSST(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSST = new StringBuffer();
		// The ST variant reads the "COFINSST" keys and has no CST element.
		String pszvBC = procurarTagPersistencia("COFINSSTvBC", pszDadosPersistencia);
		String pszpCOFINS = procurarTagPersistencia("COFINSSTpCOFINS", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("COFINSSTqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("COFINSSTvAliqProd", pszDadosPersistencia);
		String pszvCOFINS = procurarTagPersistencia("COFINSSTvCOFINS", pszDadosPersistencia);
		
		strCOFINSST.append("<COFINSST>");
		
		if (!fnTaVazio(pszpCOFINS)){
			strCOFINSST.append("<vBC>").append(pszvBC).append("</vBC>")
			.append("<pCOFINS>").append(pszpCOFINS).append("</pCOFINS>");
		}else{
			strCOFINSST.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
			.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>");
		}
		
		strCOFINSST.append("<vCOFINS>").append(pszvCOFINS).append("</vCOFINS>")
		.append("</COFINSST>");
		
		pszRetorno = strCOFINSST.toString();
		
		return pszRetorno;
	}
	
	private String fnGerarCOFINSSN(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSSN = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		
		strCOFINSSN.append("<COFINSSN>").append("<CST>").append(pszCST).append("</CST>").append("</COFINSSN>");
		
		pszRetorno = strCOFINSSN.toString();		
		
		return pszRetorno;
	}
		
	/**
	 * Builds the totals block. ICMSTot is always written with its elements in a fixed sequence,
	 * and ISSQNTot is added only when a competence date is present.
	 */
	public String fnGerarTotal(String [] pszDadosPersistencia){
		String pszRetorno = "";
		
		String pszvBCICMSTot = procurarTagPersistencia("ICMSTotvBC", pszDadosPersistencia); 
		String pszvICMSICMSTot = procurarTagPersistencia("ICMSTotvICMS", pszDadosPersistencia);
		String pszvICMSDesonICMSTot = procurarTagPersistencia("ICMSTotvICMSDeson", pszDadosPersistencia);
		String pszvBCSTICMSTot = procurarTagPersistencia("ICMSTotvBCST", pszDadosPersistencia);
		String pszvSTICMSTot = procurarTagPersistencia("ICMSTotvST", pszDadosPersistencia);
		String pszvProdICMSTot = procurarTagPersistencia("ICMSTotvProd", pszDadosPersistencia);
		String pszvFreteICMSTot = procurarTagPersistencia("ICMSTotvFrete", pszDadosPersistencia);
		String pszvSegICMSTot = procurarTagPersistencia("ICMSTotvSeg", pszDadosPersistencia);
		String pszvDescICMSTot = procurarTagPersistencia("ICMSTotvDesc", pszDadosPersistencia);
		String pszvIIICMSTot = procurarTagPersistencia("ICMSTotvII", pszDadosPersistencia);
		String pszvIPIICMSTot = procurarTagPersistencia("ICMSTotvIPI", pszDadosPersistencia);
		String pszvPISICMSTot = procurarTagPersistencia("ICMSTotvPIS", pszDadosPersistencia);
		String pszvCOFINSICMSTot = procurarTagPersistencia("ICMSTotvCOFINS", pszDadosPersistencia);
		String pszvOutroICMSTot = procurarTagPersistencia("ICMSTotvOutro", pszDadosPersistencia);
		String pszvNFICMSTot = procurarTagPersistencia("ICMSTotvNF", pszDadosPersistencia);
		String pszvTotTribICMSTot = procurarTagPersistencia("ICMSTotvTotTrib", pszDadosPersistencia);
		
		String pszvServISSQNTot = procurarTagPersistencia("ISSQNTotvServ", pszDadosPersistencia); 
		String pszvBCISSQNTot = procurarTagPersistencia("ISSQNTotvBC", pszDadosPersistencia); 
		String pszvISSISSQNTot = procurarTagPersistencia("ISSQNTotvISS", pszDadosPersistencia); 
		String pszvPISISSQNTot = procurarTagPersistencia("ISSQNTotvPIS", pszDadosPersistencia); 
		String pszvCOFINSISSQNTot = procurarTagPersistencia("ISSQNTotvCOFINS", pszDadosPersistencia);
		String pszdCompetISSQNTot = procurarTagPersistencia("ISSQNTotdCompet", pszDadosPersistencia);
		String pszvDeducaoISSQNTot = procurarTagPersistencia("ISSQNTotvDeducao", pszDadosPersistencia);
		String pszvOutroISSQNTot = procurarTagPersistencia("ISSQNTotvOutro", pszDadosPersistencia);
		String pszvDescIncondISSQNTot = procurarTagPersistencia("ISSQNTotvDescIncond", pszDadosPersistencia);
		String pszvDescCondISSQNTot = procurarTagPersistencia("ISSQNTotvDescCond", pszDadosPersistencia);
		String pszvISSRetISSQNTot = procurarTagPersistencia("ISSQNTotvISSRet", pszDadosPersistencia);
		String pszcRegTribISSQNTot = procurarTagPersistencia("ISSQNTotcRegTrib", pszDadosPersistencia);
		
		StringBuffer strTotal = new StringBuffer();
		strTotal.append("<total>").append("<ICMSTot>").append("<vBC>").append(pszvBCICMSTot).append("</vBC>")
		.append("<vICMS>").append(pszvICMSICMSTot).append("</vICMS>")
		.append("<vICMSDeson>").append(pszvICMSDesonICMSTot).append("</vICMSDeson>")
		.append("<vBCST>").append(pszvBCSTICMSTot).append("</vBCST>")
		.append("<vST>").append(pszvSTICMSTot).append("</vST>")
		.append("<vProd>").append(pszvProdICMSTot).append("</vProd>")
		.append("<vFrete>").append(pszvFreteICMSTot).append("</vFrete>")
		.append("<vSeg>").append(pszvSegICMSTot).append("</vSeg>")
		.append("<vDesc>").append(pszvDescICMSTot).append("</vDesc>")
		.append("<vII>").append(pszvIIICMSTot).append("</vII>")
		.append("<vIPI>").append(pszvIPIICMSTot).append("</vIPI>")
		.append("<vPIS>").append(pszvPISICMSTot).append("</vPIS>")
		.append("<vCOFINS>").append(pszvCOFINSICMSTot).append("</vCOFINS>")
		.append("<vOutro>").append(pszvOutroICMSTot).append("</vOutro>")
		.append("<vNF>").append(pszvNFICMSTot).append("</vNF>");
		
		// Double.valueOf throws NumberFormatException on an empty or non-numeric string, so every
		// value parsed here must hold a number even when it will be omitted. Zero or negative
		// values leave the element out, for example "0.00".
		if (Double.valueOf(pszvTotTribICMSTot) > 0){			
			strTotal.append("<vTotTrib>").append(pszvTotTribICMSTot).append("</vTotTrib>");
		}
		
		strTotal.append("</ICMSTot>");
		
		// The ISSQNTot group depends only on dCompet being non-empty. Its numeric fields are not
		// checked here.
		if (!fnTaVazio(pszdCompetISSQNTot)){		
			strTotal.append("<ISSQNTot>")
			.append("<vServ>").append(pszvServISSQNTot).append("</vServ>")
			.append("<vBC>").append(pszvBCISSQNTot).append("</vBC>")
			.append("<vISS>").append(pszvISSISSQNTot).append("</vISS>");
			
			if (Double.valueOf(pszvPISISSQNTot) > 0){
				strTotal.append("<vPIS>").append(pszvPISISSQNTot).append("</vPIS>");
			}
			if (Double.valueOf(pszvCOFINSISSQNTot) > 0){
				strTotal.append("<vCOFINS>").append(pszvCOFINSISSQNTot).append("</vCOFINS>");
			}			
			// dCompet sits between the optional vCOFINS and vDeducao elements. Moving it changes
			// the element order of the generated document.
			strTotal.append("<dCompet>").append(pszdCompetISSQNTot).append("</dCompet>");
			
			if (Double.valueOf(pszvDeducaoISSQNTot) > 0){
				strTotal.append("<vDeducao>").append(pszvDeducaoISSQNTot).append("</vDeducao>");
			}
			if (Double.valueOf(pszvOutroISSQNTot) > 0){
				strTotal.append("<vOutro>").append(pszvOutroISSQNTot).append("</vOutro>");
			}
			if (Double.valueOf(pszvDescIncondISSQNTot) > 0){
				strTotal.append("<vDescIncond>").append(pszvDescIncondISSQNTot).append("</vDescIncond>");
			}
			if (Double.valueOf(pszvDescCondISSQNTot) > 0){
				strTotal.append("<vDescCond>").append(pszvDescCondISSQNTot).append("</vDescCond>");
			}
			if (Double.valueOf(pszvISSRetISSQNTot) > 0){
				strTotal.append("<vISSRet>").append(pszvISSRetISSQNTot).append("</vISSRet>");
			}
			// cRegTrib is a code, but it is parsed as a number here: any value above zero is
			// written, and "0" is omitted.
			if (Double.valueOf(pszcRegTribISSQNTot) > 0){
				strTotal.append("<cRegTrib>").append(pszcRegTribISSQNTot).append("</cRegTrib>");
			}
			
			strTotal.append("</ISSQNTot>");
		}
		
		strTotal.append("</total>");
		
		pszRetorno = strTotal.toString();
		
		return pszRetorno;
	}
	
	/**
	 * Builds the transport block. modFrete is always "9", whether or not carrier data is supplied.
	 */
	public String fnGerarTransp(String [] pszDadosPersistencia){
		String pszRetorno = "";		
		String pszCPF_CNPJ = procurarTagPersistencia("pszCPF_CNPJ", pszDadosPersistencia); 
		String pszNome = procurarTagPersistencia("pszNome", pszDadosPersistencia);
		String pszIE = procurarTagPersistencia("pszIE", pszDadosPersistencia);
		String pszEndereco = procurarTagPersistencia("pszEndereco", pszDadosPersistencia);
		String pszMunicipio = procurarTagPersistencia("pszMunicipio", pszDadosPersistencia);
		String pszUF = procurarTagPersistencia("pszUF", pszDadosPersistencia);
		
		// Only hyphens are removed before the length check. For example, "123456789-01" becomes
		// "12345678901", which has 11 characters and is written as CPF. Dots or slashes stay in
		// the value and change its length.
		if (pszCPF_CNPJ.contains("-")){
			pszCPF_CNPJ = pszCPF_CNPJ.replace("-", "");
		}		
		
		StringBuffer strTransp = new StringBuffer();
		// When all six carrier fields are empty, only modFrete is written and no document-length
		// check takes place.
		if (fnTaVazio(pszCPF_CNPJ) && fnTaVazio(pszNome) && fnTaVazio(pszIE) && fnTaVazio(pszEndereco) && fnTaVazio(pszMunicipio)
				&& fnTaVazio(pszUF)){
			strTransp.append("<transp>").append("<modFrete>").append("9").append("</modFrete>").append("</transp>");
		} else {
			strTransp.append("<transp>").append("<modFrete>").append("9").append("</modFrete>").append("</transp>")
			.append("<transporta>");
		
			// Once any carrier field is filled, the document must be exactly 11 characters (CPF)
			// or 14 characters (CNPJ). Any other length, including an empty document, throws
			// TelleviaException.
			if (pszCPF_CNPJ.length() == 11){
				strTransp.append("<CPF>").append(fnEscaparTextoXml(pszCPF_CNPJ)).append("</CPF>");
			}else if (pszCPF_CNPJ.length() == 14){
				strTransp.append("<CNPJ>").append(fnEscaparTextoXml(pszCPF_CNPJ)).append("</CNPJ>");
			}else{
				throw new TelleviaException("Valor de CPF/CNPJ do transportador fora da especificacao");
			}
			
			strTransp.append("<xNome>").append(fnEscaparTextoXml(pszNome)).append("</xNome>")
			.append("<IE>").append(fnEscaparTextoXml(pszIE)).append("</IE>")
			.append("<xEnder>").append(fnEscaparTextoXml(pszEndereco)).append("</xEnder>")
			.append("<xMun>").append(fnEscaparTextoXml(pszMunicipio)).append("</xMun>")
			.append("<UF>").append(fnEscaparTextoXml(pszUF)).append("</UF>")
			.append("</transporta>");
		}
		
		pszRetorno = strTransp.toString();
		
		return pszRetorno;
	}
	
	/**
	 * Builds one payment entry. Unlike the tax groups, every value in it is XML-escaped.
	 */
	public String fnGerarPag(String [] pszDadosPersistencia){
		String pszRetorno = "";		
		StringBuffer strPag = new StringBuffer();		
		// An array of exactly two entries selects the plain form (payment type and amount). Any
		// other length is read as a card payment, using the card keys and adding the card
		// subgroup.
		if (pszDadosPersistencia.length == 2){
			String psztPag = procurarTagPersistencia("pszFormaPgto", pszDadosPersistencia);
			String pszvPag = procurarTagPersistencia("pszValor", pszDadosPersistencia);			
			
			strPag.append("<pag>").append("<tPag>").append(fnEscaparTextoXml(psztPag)).append("</tPag>")
			.append("<vPag>").append(fnEscaparTextoXml(pszvPag)).append("</vPag>")
			.append("</pag>");				
		}else{
			String psztPag = procurarTagPersistencia("pszTipoCartao", pszDadosPersistencia);
			String pszvPag = procurarTagPersistencia("pszValorPgto", pszDadosPersistencia);
			String psztpIntegra = procurarTagPersistencia("pszTipoIntegracao", pszDadosPersistencia);
			String pszCNPJ = procurarTagPersistencia("pszCNPJCred", pszDadosPersistencia);
			String psztBand = procurarTagPersistencia("pszCodBandeira", pszDadosPersistencia);
			String pszcAut = procurarTagPersistencia("pszAutorizacao", pszDadosPersistencia);
			
			strPag.append("<pag>").append("<tPag>").append(fnEscaparTextoXml(psztPag)).append("</tPag>")
			.append("<vPag>").append(fnEscaparTextoXml(pszvPag)).append("</vPag>")
			.append("<card>").append("<tpIntegra>").append(fnEscaparTextoXml(psztpIntegra)).append("</tpIntegra>")
			.append("<CNPJ>").append(fnEscaparTextoXml(pszCNPJ)).append("</CNPJ>")
			.append("<tBand>").append(fnEscaparTextoXml(psztBand)).append("</tBand>")
			.append("<cAut>").append(fnEscaparTextoXml(pszcAut)).append("</cAut>")
			.append("</card>")
			.append("</pag>");
		}
		
		pszRetorno = strPag.toString();
		
		return pszRetorno;
	}
}
