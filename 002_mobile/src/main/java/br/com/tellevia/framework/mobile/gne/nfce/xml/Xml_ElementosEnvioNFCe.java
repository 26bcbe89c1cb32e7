package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Builds the NFC-e XML fragments: identification, issuer, recipient, product,
 * fuel and tax.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

    /**
     * In this class only infNFe carries this namespace. The other elements are created without
     * one.
     */
    Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	
    public Element NFe = new Element("NFe");
		public Element infNFe = new Element("infNFe",XSI_NAMESPACE);
	    	Element ide = new Element("ide");
				Element cUF = new Element("cUF");
				Element cNF = new Element("cNF");
				Element natOp = new Element("natOp");
				Element indPag = new Element("indPag");
				Element mod = new Element("mod");
				public Element serie = new Element("serie");
				public Element nNF = new Element("nNF");
				Element dhEmi = new Element("dhEmi");
				Element tpNF = new Element("tpNF");
				Element idDest = new Element("idDest");
				Element cMunFG = new Element("cMunFG");
				Element tpImp = new Element("tpImp");
				Element tpEmis = new Element("tpEmis");
				Element cDV = new Element("cDV");
				Element tpAmb = new Element("tpAmb");
				Element finNFe = new Element("finNFe");
				Element indFinal = new Element("indFinal");
				Element indPres = new Element("indPres");
				Element procEmi = new Element("procEmi");
				Element verProc = new Element("verProc");
				Element dhCont = new Element("dhCont");
				Element xJust = new Element("xJust");
			
	    	Element emit = new Element("emit");
				Element CNPJ = new Element("CNPJ");
				Element xNome = new Element("xNome");
	
				Element IE = new Element("IE");
				Element CRT = new Element("CRT");
		    	
				Element enderEmit = new Element("enderEmit");
					Element xLgr = new Element("xLgr");	
					Element nro = new Element("nro");	
					Element xBairro = new Element("xBairro");
					Element cMun = new Element("cMun");
					Element xMun = new Element("xMun");
					Element UF = new Element("UF");	
					Element CEP = new Element("CEP");	
				
	    	Element transp = new Element("transp");	
				Element modFrete = new Element("modFrete");

			Element infNFeSupl = new Element("infNFeSupl");
				Element qrCode = new Element("qrCode");
	    
	    //Impostos//
	    
	    double vBCTotalIcmsPisCofins = 0;
	    double vICMSTotalIcmsPisCofins = 0;
	    double vICMSDesonTotalIcmsPisCofins = 0;
	    double vBCSTTotalIcmsPisCofins = 0;
	    double vSTTotalIcmsPisCofins = 0;
	    double vProdTotal = 0;
	    double vDescTotal = 0;
	    double vPISTotalIcmsPisCofins = 0;
	    double vCOFINSTotalIcmsPisCofins = 0;
	    double vOutroTotalIcmsPisCofins = 0;
	    double vNFTotal = 0;
	    double vTotTribTotal = 0;
	    
	    double vServTotal = 0;
	    double vBCTotalIss = 0;
	    double vISSTotal = 0;
	    double vPISTotalIss = 0;
	    double vCOFINSTotalIss = 0;
	    double vdCompetTotal = 0;
	    double vDeducaoTotal = 0;
	    double vOutroTotalIss = 0;
	    double vDescIncondTotal = 0;
	    double vDescCondTotal = 0;
	    double vISSRetTotal = 0;
	    double cRegTribTotal = 0;
	    double vICMSSTTotal= 0;
	    
	    String [][] tabela;
	    String posi_array [];
			
		String habilitar = null;

    public String fnGerarIde() {
    	
		String pszRetorno = "";	
		StringBuffer strIde = new StringBuffer();
	
		String pszcUF = pesquisarValor("IDE\\cUF", 1);
		String pszcNF = pesquisarValor("IDE\\cNF", 1);
		String psznatOP = pesquisarValor("IDE\\natOP", 1);
		String pszindPag = pesquisarValor("IDE\\indPag", 1);
		String pszMod = pesquisarValor("IDE\\Mod", 1);
		String pszSerie = pesquisarValor("IDE\\Serie", 1);
		String psznNF = pesquisarValor("IDE\\nNF", 1);
		
		String psztpNF = pesquisarValor("IDE\\tpNF", 1);
		String pszidDest = pesquisarValor("IDE\\idDest", 1);
		String pszcMunFG = pesquisarValor("IDE\\cMunFG", 1);		
		String psztpImp = pesquisarValor("IDE\\tpImp", 1);		
		String psztpEmis = pesquisarValor("IDE\\tpEmis", 1);
		// tpAmb is read from the CONFIGURACAO section, not from IDE like the other fields.
		String psztpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);		
		String pszfinNfe = pesquisarValor("IDE\\finNfe", 1);	
		String pszindFinal = pesquisarValor("IDE\\indFinal", 1);
		String pszindPres = pesquisarValor("IDE\\indPres", 1);
		String pszverProc = pesquisarValor("IDE\\verProc", 1);		
	
		// Values from pesquisarValor are appended without escaping, so they must already be valid
		// XML text, and a null value would be written as "null". dhEmi and cDV go out empty and
		// procEmi is always 0.
		strIde.append("<ide>")	
		.append("<cUF>").append(pszcUF).append("</cUF>")
		.append("<cNF>").append(pszcNF).append("</cNF>")
		.append("<natOp>").append(psznatOP).append("</natOp>")
		.append("<indPag>").append(pszindPag).append("</indPag>")		
		.append("<mod>").append(pszMod).append("</mod>")
		.append("<serie>").append(pszSerie).append("</serie>")
		.append("<nNF>").append(psznNF).append("</nNF>")
		.append("<dhEmi>").append("").append("</dhEmi>")
		.append("<tpNF>").append(psztpNF).append("</tpNF>")
		.append("<idDest>").append(pszidDest).append("</idDest>")
		.append("<cMunFG>").append(pszcMunFG).append("</cMunFG>")
		.append("<tpImp>").append(psztpImp).append("</tpImp>")
		.append("<tpEmis>").append(psztpEmis).append("</tpEmis>")
		.append("<cDV>").append("").append("</cDV>")
		.append("<tpAmb>").append(psztpAmb).append("</tpAmb>")
		.append("<finNFe>").append(pszfinNfe).append("</finNFe>")		
		.append("<indFinal>").append(pszindFinal).append("</indFinal>")
		.append("<indPres>").append(pszindPres).append("</indPres>")		
		.append("<procEmi>").append("0").append("</procEmi>")
		.append("<verProc>").append(pszverProc).append("</verProc>")
		.append("</ide>");
	
		pszRetorno = strIde.toString();	
		return pszRetorno;
		
	}
	
	public String fnGerarEmit() {
	
		String pszRetorno = "";
		StringBuffer strEmit = new StringBuffer();	
		
		String pszCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
		String pszxNome = pesquisarValor("EMIT\\xNome", 1);
		
		String pszxLgr = pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1);
		String pszNro = pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1);
		String pszxBairro = pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1);
		String pszcMun = pesquisarValor("EMIT\\ENDEREMIT\\cMun", 1);
		String pszxMun = pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1);
		String pszUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
		String pszCEP = pesquisarValor("EMIT\\ENDEREMIT\\CEP", 1);	
		
		String pszIE = pesquisarValor("EMIT\\IE", 1);	
		String pszCRT = pesquisarValor("EMIT\\CRT", 1);			
	
		// Output order is set by this chain, not by the order of the reads above: enderEmit comes
		// before IE and CRT.
		strEmit.append("<emit>")
		.append("<CNPJ>").append(pszCNPJ).append("</CNPJ>")
		.append("<xNome>").append(pszxNome).append("</xNome>")
		.append("<enderEmit>")
			.append("<xLgr>").append(pszxLgr).append("</xLgr>")
			.append("<nro>").append(pszNro).append("</nro>")
			.append("<xBairro>").append(pszxBairro).append("</xBairro>")
			.append("<cMun>").append(pszcMun).append("</cMun>")
			.append("<xMun>").append(pszxMun).append("</xMun>")
			.append("<UF>").append(pszUF).append("</UF>")
			.append("<CEP>").append(pszCEP).append("</CEP>")
		.append("</enderEmit>")
		.append("<IE>").append(pszIE).append("</IE>")
		.append("<CRT>").append(pszCRT).append("</CRT>")
		.append("</emit>");
	
		pszRetorno = strEmit.toString();	
		return pszRetorno;
		
	}
	
	/**
	 * Returns an empty string, with no dest element at all, when pszCPF is empty. Otherwise it
	 * throws TelleviaException for an ID of the wrong length or with characters outside the allowed
	 * set.
	 */
	public String fnGerarDest(String[] pszDadosPersistencia) {
	
		String pszRetorno = "";
		StringBuffer strDest = new StringBuffer();	
		
		String pszCPF = procurarTagPersistencia("pszCPF", pszDadosPersistencia);
		
		if (fnTaVazio(pszCPF) == false) {
		
			strDest.append("<dest>");
				
				// Only upper-case letters, digits and these symbols are accepted. Lower case
				// passes because the ID is upper-cased first, but a space, '-' or accented letter
				// fails.
				char[] alfabetoValidador = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','X','W','Y','Z','0','1','2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};
				
				// Length alone picks the tag: 14 characters is written as CNPJ and 11 as CPF, with
				// no check on the characters themselves. Lengths under 11, 12 and 13 throw, and
				// anything over 14 goes on to the foreign-ID check.
				if (pszCPF.length() == 14) {
					//Se tem 14 digitos, e CNPJ.
					strDest.append("<CNPJ>").append(escaparXml(pszCPF)).append("</CNPJ>");
				}else if (pszCPF.length() == 11) {
					//Se tem 11 digitos, e CPF.
					strDest.append("<CPF>").append(escaparXml(pszCPF)).append("</CPF>");
				}else if (pszCPF.length() > 14) {
					//Se tem mais de 14 digitos, e um ID Estrangeiro.
					int tamanhoID = 0;
					String cpfUpper = pszCPF.toUpperCase();
					tamanhoID = cpfUpper.length();
					
					// Every character in the set is distinct, so each character of the ID takes
					// off at most one. tamanhoID ends as the count of characters outside the set.
					// Example: a 15-character ID with one '-' ends at 1 and throws.
					for(int i=0;i<alfabetoValidador.length;i++){
						
						for(int j=0;j<cpfUpper.length();j++){
							
							char itemCPF = cpfUpper.charAt(j);
							if(itemCPF == alfabetoValidador[i]){
								tamanhoID--;
							}
						}
					}
					
					if(tamanhoID <= 0){
						// The upper-cased form is what gets written, not the value as typed.
						strDest.append("<idEstrangeiro>").append(escaparXml(cpfUpper)).append("</idEstrangeiro>");
					}else{
						throw new TelleviaException(-99, "Conteudo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
					}
				}else{
					//Qualquer outro tamanho de ate 14 digitos e erro.
					throw new TelleviaException(-99, "Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
				}
				
				// Escaping happens before the emptiness tests below. A value made only of
				// escapable characters therefore still counts as present.
				String pszNome = escaparXml(procurarTagPersistencia("pszNome", pszDadosPersistencia));
				String pszxLgr = escaparXml(procurarTagPersistencia("pszLgr", pszDadosPersistencia));
				String pszNro = escaparXml(procurarTagPersistencia("pszNro", pszDadosPersistencia));
				String pszxBairro = escaparXml(procurarTagPersistencia("pszBairro", pszDadosPersistencia));
				String pszcMun = escaparXml(procurarTagPersistencia("pszcMun", pszDadosPersistencia));
				String pszxMun = escaparXml(procurarTagPersistencia("pszMunicipio", pszDadosPersistencia));
				String pszUF = escaparXml(procurarTagPersistencia("pszUF", pszDadosPersistencia));
				String pszCEP = escaparXml(procurarTagPersistencia("pszCEP", pszDadosPersistencia));
				String pszEmail = escaparXml(procurarTagPersistencia("pszEmail", pszDadosPersistencia));
						
				if (fnTaVazio(pszNome) == false)
					strDest.append("<xNome>").append(pszNome).append("</xNome>");
				
				// The address block is written only when xLgr is present. nro, xBairro, cMun, xMun
				// and UF are then written even if empty, and only CEP is optional.
				if (fnTaVazio(pszxLgr) == false)
				{
					strDest.append("<enderDest>")
						.append("<xLgr>").append(pszxLgr).append("</xLgr>")
						.append("<nro>").append(pszNro).append("</nro>")
						.append("<xBairro>").append(pszxBairro).append("</xBairro>")
						.append("<cMun>").append(pszcMun).append("</cMun>")
						.append("<xMun>").append(pszxMun).append("</xMun>")
						.append("<UF>").append(pszUF).append("</UF>");
					
					if (fnTaVazio(pszCEP) == false)
						strDest.append("<CEP>").append(pszCEP).append("</CEP>");
					
					strDest.append("</enderDest>");
				}
				
				// indIEDest is always 9 for every recipient.
				strDest.append("<indIEDest>").append("9").append("</indIEDest>");;
				
				if (fnTaVazio(pszEmail) == false)
					strDest.append("<email>").append(pszEmail).append("</email>");
			
			strDest.append("</dest>");
	
			pszRetorno = strDest.toString();
			
		}
		
		return pszRetorno;
		
	}
	
	//Montar XML do produto e impostos
	public String fnGerarDet(String[] pszDadosPersistencia) {
	
		String pszRetorno = "";	
		pszRetorno += fnGerarProd(pszDadosPersistencia);
		pszRetorno += fnGerarImpostos(pszDadosPersistencia);
		
		return pszRetorno;
		
	}
	
	//Montar XML do produto
	public String fnGerarProd(String[] pszDadosPersistencia) {
	
		String pszRetorno = "";	
		StringBuffer strProd = new StringBuffer();	
		
		String pszcProd = escaparXml(procurarTagPersistencia("pszCodigoItem", pszDadosPersistencia));
		String pszxProd = escaparXml(procurarTagPersistencia("pszDescricaoItem", pszDadosPersistencia));
		String pszNCM = escaparXml(procurarTagPersistencia("pszNCM", pszDadosPersistencia));
		String pszCEST = escaparXml(procurarTagPersistencia("pszCEST", pszDadosPersistencia));
		String pszCFOP = escaparXml(procurarTagPersistencia("pszCFOP", pszDadosPersistencia));;
		
		String pszuCom = escaparXml(procurarTagPersistencia("pszUnidadeMedida", pszDadosPersistencia));
		String pszqCom = escaparXml(procurarTagPersistencia("pszQuantidade", pszDadosPersistencia));
		String pszvUnCom = escaparXml(procurarTagPersistencia("pszPrecoUnitario", pszDadosPersistencia));
		String pszvProd = escaparXml(procurarTagPersistencia("pszvProd", pszDadosPersistencia));
	
		// The taxable unit, quantity and unit price always mirror the commercial ones.
		String pszuTrib = pszuCom;
		String pszqTrib = pszqCom;
		String pszvUnTrib = pszvUnCom;
		
		String pszvDesc = escaparXml(procurarTagPersistencia("pszvDesc", pszDadosPersistencia));
		String pszvOutr = escaparXml(procurarTagPersistencia("pszvOutr", pszDadosPersistencia));
		// indTot comes from configuration and is not escaped.
		String pszindTot = pesquisarValor("PROD\\indTot", 1);
		// Left unescaped because it is only tested for emptiness, never written.
		String pszCombustivel = procurarTagPersistencia("pszImpostoCombustivel", pszDadosPersistencia);
		
		strProd.append("<prod>")
			.append("<cProd>").append(pszcProd).append("</cProd>")
			.append("<cEAN>").append("").append("</cEAN>")
			.append("<xProd>").append(pszxProd).append("</xProd>")
			.append("<NCM>").append(pszNCM).append("</NCM>");
			
			//CEST
			if (fnTaVazio(pszCEST) == false)
				strProd.append("<CEST>").append(pszCEST).append("</CEST>");
				
			strProd.append("<CFOP>").append(pszCFOP).append("</CFOP>")		
			.append("<uCom>").append(pszuCom).append("</uCom>")
			.append("<qCom>").append(pszqCom).append("</qCom>")
			.append("<vUnCom>").append(pszvUnCom).append("</vUnCom>")
			.append("<vProd>").append(pszvProd).append("</vProd>")
			.append("<cEANTrib>").append("").append("</cEANTrib>")
			.append("<uTrib>").append(pszuTrib).append("</uTrib>")
			.append("<qTrib>").append(pszqTrib).append("</qTrib>")
			.append("<vUnTrib>").append(pszvUnTrib).append("</vUnTrib>")
			.append("<vDesc>").append(pszvDesc).append("</vDesc>")		
			.append("<vOutro>").append(pszvOutr).append("</vOutro>")
			.append("<indTot>").append(pszindTot).append("</indTot>");
	
			// The comb group goes inside prod, after indTot and before the closing tag. pszRetorno
			// is only scratch here and is overwritten below.
			if (fnTaVazio(pszCombustivel) == false){
				
				pszRetorno = fnGerarCombustivel(pszDadosPersistencia);
				strProd.append(pszRetorno);
			}
			
		strProd.append("</prod>");
		
		pszRetorno = strProd.toString();	
		return pszRetorno;
		
	}
	
	/* Gerar XML Combustivel */
	public String fnGerarCombustivel(String[] pszDadosPersistencia) {
		
		String pszRetorno = "";	
		StringBuffer strComb = new StringBuffer();	
		
		String pszcProdANP = escaparXml(Utils.procurarTagPersistencia("COMBcProdANP",pszDadosPersistencia));
		String pszpMixGN = escaparXml(Utils.procurarTagPersistencia("COMBpMixGN",pszDadosPersistencia));
		String pszCODIF = escaparXml(Utils.procurarTagPersistencia("COMBCODIF",pszDadosPersistencia));
		String pszqTemp = escaparXml(Utils.procurarTagPersistencia("COMBqTemp",pszDadosPersistencia));		
		String pszUFCons = escaparXml(Utils.procurarTagPersistencia("COMBUFCons",pszDadosPersistencia));		
		String pszqBCProd = escaparXml(Utils.procurarTagPersistencia("COMBqBCProd",pszDadosPersistencia));
		String pszvAliqProd = escaparXml(Utils.procurarTagPersistencia("COMBvAliqProd",pszDadosPersistencia));
		String pszvCIDE = escaparXml(Utils.procurarTagPersistencia("COMBvCIDE",pszDadosPersistencia));
		String psznBico = escaparXml(Utils.procurarTagPersistencia("COMBnBico",pszDadosPersistencia));
		String psznBomba = escaparXml(Utils.procurarTagPersistencia("COMBnBomba",pszDadosPersistencia));
		String psznTanque = escaparXml(Utils.procurarTagPersistencia("COMBnTanque",pszDadosPersistencia));
		String pszvEncInicial = escaparXml(Utils.procurarTagPersistencia("COMBvEncInicial",pszDadosPersistencia));		
		String pszvEncFinal = escaparXml(Utils.procurarTagPersistencia("COMBvEncFinal",pszDadosPersistencia));
		
		// cProdANP, UFCons, nBico, nTanque, vEncIni and vEncFin are always written, even when
		// empty. Only pMixGN, CODIF, qTemp, nBomba and the CIDE group are optional.
		strComb.append("<comb>")
				.append("<cProdANP>").append(pszcProdANP).append("</cProdANP>");
				if(fnTaVazio(pszpMixGN) == false){
					strComb.append("<pMixGN>").append(pszpMixGN).append("</pMixGN>");
				}
				if(fnTaVazio(pszCODIF) == false){
					strComb.append("<CODIF>").append(pszCODIF).append("</CODIF>");
				}
				if(fnTaVazio(pszqTemp) == false){
					strComb.append("<qTemp>").append(pszqTemp).append("</qTemp>");
				}
				strComb.append("<UFCons>").append(pszUFCons).append("</UFCons>");
				// CIDE is all or nothing: if any of the three values is missing, the whole group
				// is left out.
				if(fnTaVazio(pszvCIDE) == false && fnTaVazio(pszqBCProd) == false && fnTaVazio(pszvAliqProd) == false){
					strComb.append("<CIDE>")
							.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
							.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>")
							.append("<vCIDE>").append(pszvCIDE).append("</vCIDE>")
							.append("</CIDE>");
				}
				strComb.append("<nBico>").append(psznBico).append("</nBico>");
				if(fnTaVazio(psznBomba) == false){
					strComb.append("<nBomba>").append(psznBomba).append("</nBomba>");
				}
				strComb.append("<nTanque>").append(psznTanque).append("</nTanque>")
				.append("<vEncIni>").append(pszvEncInicial).append("</vEncIni>")
				.append("<vEncFin>").append(pszvEncFinal).append("</vEncFin>")				
		.append("</comb>");	
	
		pszRetorno = strComb.toString();	
		return pszRetorno;
		
	}
	
	/*Montar Impostos*/
	private String fnGerarImpostos(String[] pszDadosPersistencia) {
		
		String pszRetorno = "";	
		StringBuffer strImposto = new StringBuffer();
		
		strImposto.append("<imposto>");
		
		String pszvTotTrib = escaparXml(procurarTagPersistencia("LeiImpostovTotTrib", pszDadosPersistencia));
			
		if (fnTaVazio(pszvTotTrib) == false)
			strImposto.append("<vTotTrib>").append(pszvTotTrib).append("</vTotTrib>");
	
		//ICMS
		String pszImpostoICMS = procurarTagPersistencia("pszImpostoICMS", pszDadosPersistencia);		
		
		// A non-empty pszImpostoICMS selects ICMS, wrapped here. Otherwise the ISSQN result is
		// appended exactly as returned, with no wrapper added here.
		if (fnTaVazio(pszImpostoICMS) == false) {
			pszRetorno = fnTratarICMS(pszDadosPersistencia);			
			strImposto.append("<ICMS>").append(pszRetorno).append("</ICMS>");
		} else {	
			pszRetorno = fnTratarISSQN(pszDadosPersistencia);			
			strImposto.append(pszRetorno);			
		}
		
		//PIS
		pszRetorno = fnTratarPIS(pszDadosPersistencia);
		// PIS and COFINS are wrapped only when their builders return something non-empty.
		if (fnTaVazio(pszRetorno) == false)
			strImposto.append("<PIS>").append(pszRetorno).append("</PIS>");
		
		//COFINS
		pszRetorno = fnTratarCOFINS(pszDadosPersistencia);
		if (fnTaVazio(pszRetorno) == false)
			strImposto.append("<COFINS>").append(pszRetorno).append("</COFINS>");
		
		//PISST
		String pszPISST = procurarTagPersistencia("pszImpostoPISST", pszDadosPersistencia);
		
		// PISST and COFINSST results are appended as returned, with no wrapper added here.
		if (fnTaVazio(pszPISST) == false) {
			pszRetorno = fnGerarPISST(pszDadosPersistencia);			
			strImposto.append(pszRetorno);
		}
		
		//COFINSST
		String pszCOFINSST = procurarTagPersistencia("pszImpostoCOFINSST", pszDadosPersistencia);
		
		if (fnTaVazio(pszCOFINSST) == false) {
			pszRetorno = fnGerarCOFINSST(pszDadosPersistencia);			
			strImposto.append(pszRetorno);
		}
		
		// imposto is closed before infAdProd, so infAdProd follows imposto as a sibling rather
		// than sitting inside it.
		strImposto.append("</imposto>");
		
		//infAdProd
		String pszinfAdProd = escaparXml(procurarTagPersistencia("LeiImpostoinfAdProd", pszDadosPersistencia));
		
		if (fnTaVazio(pszinfAdProd) == false)
			strImposto.append("<infAdProd>").append(pszinfAdProd).append("</infAdProd>");
		
		pszRetorno = strImposto.toString();	
		return pszRetorno;
		
	}
	
	/**
	 * Replaces the five predefined XML entities, for example "A&B <1>" becomes "A&amp;B
	 * &lt;1&gt;". Other characters, control characters included, pass through unchanged. Null
	 * comes back as null, and StringBuffer.append writes that as the text "null".
	 */
	private static String escaparXml(String valor) {
		if (valor == null)
			return null;
		// Sized to the input, and grows when an entity replaces a character.
		StringBuilder sb = new StringBuilder(valor.length());
		for (int i = 0; i < valor.length(); i++) {
			char c = valor.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
