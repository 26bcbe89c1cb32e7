/*
 * Assembles NFC-e XML in two separate ways. The fnGerar methods read values from the registry
 * through pesquisarValor, or from tagged String arrays through procurarTagPersistencia, and return
 * XML fragments as text for the caller to join. The vincular methods instead hang JDOM elements
 * under the shared NFe and infNFe fields, in the order they are called. vincularDet adds each
 * item's amounts to the double fields that vincularTotal sums into vNFTotal, and vincularPagamento
 * caps payments against that total. Those fields are never reset in this class and a JDOM element
 * takes only one parent, so an instance builds one document.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.Namespace;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.jdom2.output.XMLOutputter;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.HashMap;

/**
 * Builds the NFC-e XML fragments: identification, issuer, recipient, product,
 * fuel and tax.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

    /**
     * Namespace given to the NFe root by the vincularIdeEmit variants and to each element the
     * vincular methods create with new Element; the ide and emit field elements declared below are
     * built without it.
     */
    Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	
    /**
     * Root of the JDOM tree. It is created without a namespace and receives XSI_NAMESPACE and its
     * infNFe child in vincularIdeEmit or vincularIdeEmitContingencia.
     */
    public Element NFe = new Element("NFe");
		/**
		 * Container that the vincular methods append to. Its children come out in call order, so
		 * ide and emit lead the document only when a vincularIdeEmit variant runs before
		 * vincularDest, vincularDet and the others.
		 */
		public Element infNFe = new Element("infNFe",XSI_NAMESPACE);
	    	/**
	    	 * Fixed ide elements, attached in layout order by the vincularIdeEmit variants and
	    	 * given text there. A JDOM element accepts a single parent, so attaching them a second
	    	 * time on the same instance throws IllegalAddException.
	    	 */
	    	Element ide = new Element("ide");
				Element cUF = new Element("cUF");
				Element cNF = new Element("cNF");
				Element natOp = new Element("natOp");
				Element indPag = new Element("indPag");
				Element mod = new Element("mod");
				/**
				 * serie and nNF are public, so other classes can read or overwrite the text that
				 * vincularIdeEmit sets on them.
				 */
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
				/**
				 * dhCont and xJust are attached only by vincularIdeEmitContingencia, right after
				 * verProc, and get no text anywhere in this class.
				 */
				Element dhCont = new Element("dhCont");
				Element xJust = new Element("xJust");
			
	    	/**
	    	 * Issuer elements. vincularIdeEmit nests the enderEmit group between xNome and IE and
	    	 * fills all of them from the issuer and address helper objects.
	    	 */
	    	Element emit = new Element("emit");
				Element CNPJ = new Element("CNPJ");
				Element xNome = new Element("xNome");
	
				Element IE = new Element("IE");
				Element CRT = new Element("CRT");
		    	
				/**
				 * Address children are appended to enderEmit in this declaration order, ending
				 * with CEP.
				 */
				Element enderEmit = new Element("enderEmit");
					Element xLgr = new Element("xLgr");	
					Element nro = new Element("nro");	
					Element xBairro = new Element("xBairro");
					Element cMun = new Element("cMun");
					Element xMun = new Element("xMun");
					Element UF = new Element("UF");	
					Element CEP = new Element("CEP");	
				
	    	/**
	    	 * vincularTotal attaches transp to infNFe with modFrete set to 9. vincularTransp later
	    	 * adds its transporta child to this same element.
	    	 */
	    	Element transp = new Element("transp");	
				Element modFrete = new Element("modFrete");

			Element infNFeSupl = new Element("infNFeSupl");
				Element qrCode = new Element("qrCode");
	    
	    //Impostos//
	    
	    double vBCTotalIcmsPisCofins = 0;
	    /**
	     * Running totals, beginning with vBCTotalIcmsPisCofins just above. vincularDet adds each
	     * item's rounded amounts to them and vincularTotal writes them into the total group.
	     * Nothing in this class resets them, so a second document on the same instance would start
	     * from the first one's sums.
	     */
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
	    
	    /**
	     * Service-tax totals. vincularDet adds to vBCTotalIss, vISSTotal and vDeducaoTotal, and
	     * vincularTotal writes most of this block into ISSQNtot when a value is above zero.
	     */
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
	    /**
	     * Sum of the ST amounts added by the ST-bearing ICMS branches of vincularDet.
	     * vincularTotal writes it as vST and adds it to vNF when CONFIGURACAO\\HabilitarSAT is 0.
	     */
	    double vICMSSTTotal= 0;
	    
	    /**
	     * Table returned by NFCe.fnTratarTabelaNCM, and the column positions split from
	     * NFCE\\LEIDOIMPOSTO\\ColunasArquivo. vincularDet loads both the first time an item lacks
	     * its own tax-law data, then reuses them for later items.
	     */
	    String [][] tabela;
	    String posi_array [];
			
		/**
		 * Filled from NFCE\\LEIDOIMPOSTO\\Habilitar by vincularTotal the first time it is still
		 * null. Inside vincularDet this field is hidden by the method's own habilitar parameter.
		 */
		String habilitar = null;

    /**
     * Builds the ide group as text from registry values read at index 1. dhEmi and cDV are written
     * empty and procEmi as 0, and every value is appended as read, without escaping.
     */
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
		// tpAmb is the one ide value taken from the CONFIGURACAO section instead of IDE.
		String psztpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);		
		String pszfinNfe = pesquisarValor("IDE\\finNfe", 1);	
		String pszindFinal = pesquisarValor("IDE\\indFinal", 1);
		String pszindPres = pesquisarValor("IDE\\indPres", 1);
		String pszverProc = pesquisarValor("IDE\\verProc", 1);		
	
		// The element order here is the layout order: verProc closes the group and dhEmi sits
		// between nNF and tpNF, even though it has no content.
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
	
	/**
	 * Builds the emit group as text from the EMIT registry section, with enderEmit nested between
	 * xNome and IE. Like fnGerarIde, it appends values unescaped.
	 */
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
	
		// The address fields come from the EMIT\\ENDEREMIT subsection and are emitted in the same
		// order as the enderEmit children of the JDOM path.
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
		
		// The single pszCPF entry can hold a CPF, a CNPJ or a foreign ID. Its length decides which
		// element is written, and for long values its characters decide whether it is accepted.
		String pszCPF = procurarTagPersistencia("pszCPF", pszDadosPersistencia);
		
		if (fnTaVazio(pszCPF) == false) {
		
			strDest.append("<dest>");
				
				// Characters accepted in a foreign ID after upper-casing: the 26 letters, the ten
				// digits and the eight symbols [ : . + / ( ) ]. No entry is repeated, and the
				// counting loop below depends on that.
				char[] alfabetoValidador = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','X','W','Y','Z','0','1','2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};
				
				// A length of exactly 14 or 11 is written as given, with no check on its
				// characters. Only values longer than 14 go through the alphabet test.
				if (pszCPF.length() == 14) {
					//Se tem 14 digitos, e CNPJ.
					strDest.append("<CNPJ>").append(escaparXml(pszCPF)).append("</CNPJ>");
				}else if (pszCPF.length() == 11) {
					//Se tem 11 digitos, e CPF.
					strDest.append("<CPF>").append(escaparXml(pszCPF)).append("</CPF>");
				}else if (pszCPF.length() > 14) {
					//Se tem mais de 14 digitos, e um ID Estrangeiro.
					int tamanhoID = 0;
					// The value is upper-cased first so lower-case letters pass the check. The
					// upper-cased form, not the original, is what gets written.
					String cpfUpper = pszCPF.toUpperCase();
					tamanhoID = cpfUpper.length();
					
					// tamanhoID starts at the length and drops by one for each character found in
					// the alphabet. Since the alphabet has no duplicates, it ends equal to the
					// number of rejected characters. For "ab/1234567890123" (16 characters) it
					// reaches 0 and the ID is written. With a space in place of the slash it stays
					// at 1 and the method throws.
					for(int i=0;i<alfabetoValidador.length;i++){
						
						for(int j=0;j<cpfUpper.length();j++){
							
							char itemCPF = cpfUpper.charAt(j);
							if(itemCPF == alfabetoValidador[i]){
								tamanhoID--;
							}
						}
					}
					
					if(tamanhoID <= 0){
						strDest.append("<idEstrangeiro>").append(escaparXml(cpfUpper)).append("</idEstrangeiro>");
					}else{
						throw new TelleviaException(-99, "Conteudo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
					}
				}else{
					//Qualquer outro tamanho de ate 14 digitos e erro.
					throw new TelleviaException(-99, "Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
				}
				
				// The remaining fields go through escaparXml before use. escaparXml keeps a null
				// as null, and StringBuffer.append would then write the text null.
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
				
				// The address group depends on the street alone. Once pszLgr is filled, nro,
				// xBairro, cMun, xMun and UF are written even when empty, and CEP is the only
				// optional child inside enderDest.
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
				
				// indIEDest is fixed at 9 and comes after enderDest whether or not an address was
				// written. email, when present, is the last child of dest.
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
		String pszcEAN = escaparXml(procurarTagPersistencia("pszcEAN", pszDadosPersistencia));
		String pszxProd = escaparXml(procurarTagPersistencia("pszDescricaoItem", pszDadosPersistencia));
		String pszNCM = escaparXml(procurarTagPersistencia("pszNCM", pszDadosPersistencia));
		String pszCEST = escaparXml(procurarTagPersistencia("pszCEST", pszDadosPersistencia));
		String pszCFOP = escaparXml(procurarTagPersistencia("pszCFOP", pszDadosPersistencia));;
		
		String pszuCom = escaparXml(procurarTagPersistencia("pszUnidadeMedida", pszDadosPersistencia));
		String pszqCom = escaparXml(procurarTagPersistencia("pszQuantidade", pszDadosPersistencia));
		String pszvUnCom = escaparXml(procurarTagPersistencia("pszPrecoUnitario", pszDadosPersistencia));
		String pszvProd = escaparXml(procurarTagPersistencia("pszvProd", pszDadosPersistencia));
	
		// The taxable unit, quantity and unit price are copies of the commercial ones, so in this
		// output uTrib, qTrib and vUnTrib match uCom, qCom and vUnCom.
		String pszuTrib = pszuCom;
		String pszqTrib = pszqCom;
		String pszvUnTrib = pszvUnCom;
		
		String pszvDesc = escaparXml(procurarTagPersistencia("pszvDesc", pszDadosPersistencia));
		String pszvOutr = escaparXml(procurarTagPersistencia("pszvOutr", pszDadosPersistencia));
		String pszindTot = pesquisarValor("PROD\\indTot", 1);
		// This value is only tested for emptiness. The fuel values themselves come from the
		// COMB-prefixed keys that fnGerarCombustivel reads.
		String pszCombustivel = procurarTagPersistencia("pszImpostoCombustivel", pszDadosPersistencia);
		
		strProd.append("<prod>")
			.append("<cProd>").append(pszcProd).append("</cProd>")
			.append("<cEAN>").append(pszcEAN).append("</cEAN>")
			.append("<xProd>").append(pszxProd).append("</xProd>")
			.append("<NCM>").append(pszNCM).append("</NCM>");
			
			//CEST
			if (fnTaVazio(pszCEST) == false)
				strProd.append("<CEST>").append(pszCEST).append("</CEST>");
				
			// After the optional CEST the chain resumes with CFOP. cEANTrib is written empty, and
			// vDesc and vOutro are written even when their values are empty.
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
	
			// rastro follows indTot when aCFConfRastro_NFCe configured one.
			if (fnTaVazio(procurarTagPersistencia("ConfRastro", pszDadosPersistencia)) == false) {
				// Inside rastro, each of the five lot fields is written only when filled, in the
				// order nLote, qLote, dFab, dVal, cAgreg. When all five are empty the rastro
				// element is still emitted, empty.
				strProd.append("<rastro>");
				for (String pszTag : new String[] {"nLote", "qLote", "dFab", "dVal", "cAgreg"}) {
					String pszValor = escaparXml(procurarTagPersistencia(pszTag, pszDadosPersistencia));
					if (fnTaVazio(pszValor) == false)
						strProd.append("<" + pszTag + ">").append(pszValor).append("</" + pszTag + ">");
				}
				strProd.append("</rastro>");
			}

			// The fuel group is nested inside prod after rastro. pszRetorno serves here only as a
			// temporary and is replaced by the full buffer text below.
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
		String pszdescANP = escaparXml(Utils.procurarTagPersistencia("COMBdescANP",pszDadosPersistencia));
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
		// empty. Only descANP, pMixGN, CODIF, qTemp, nBomba and the CIDE group are optional.
		strComb.append("<comb>")
				.append("<cProdANP>").append(pszcProdANP).append("</cProdANP>");
				if(fnTaVazio(pszdescANP) == false){
					strComb.append("<descANP>").append(pszdescANP).append("</descANP>");
				}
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
				// CIDE is all or nothing. It appears only when qBCProd, vAliqProd and vCIDE are
				// all filled, so a vCIDE of 0.10 with an empty qBCProd writes none of the three.
				if(fnTaVazio(pszvCIDE) == false && fnTaVazio(pszqBCProd) == false && fnTaVazio(pszvAliqProd) == false){
					strComb.append("<CIDE>")
							.append("<qBCProd>").append(pszqBCProd).append("</qBCProd>")
							.append("<vAliqProd>").append(pszvAliqProd).append("</vAliqProd>")
							.append("<vCIDE>").append(pszvCIDE).append("</vCIDE>")
							.append("</CIDE>");
				}
				// The nozzle, pump, tank and meter readings are written directly inside comb, in
				// the order nBico, nBomba, nTanque, vEncIni, vEncFin.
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
		
		// vTotTrib is escaped and written first inside imposto, ahead of the rate elements and the
		// tax groups.
		String pszvTotTrib = escaparXml(procurarTagPersistencia("LeiImpostovTotTrib", pszDadosPersistencia));
			
		if (fnTaVazio(pszvTotTrib) == false)
			strImposto.append("<vTotTrib>").append(pszvTotTrib).append("</vTotTrib>");

		// The rates stay with the item so that a discount can recompute vTotTrib; NFCe takes them
		// out before the XML is sent.
		for (String pszEsfera : new String[] {"Federal", "Estadual", "Municipal"}) {
			// The keys LeiImpostoFederal, LeiImpostoEstadual and LeiImpostoMunicipal become
			// elements whose names start with a lower-case l. Their values are appended unescaped.
			String pszAliquota = procurarTagPersistencia("LeiImposto" + pszEsfera, pszDadosPersistencia);
			if (fnTaVazio(pszAliquota) == false)
				strImposto.append("<leiImposto" + pszEsfera + ">").append(pszAliquota).append("</leiImposto" + pszEsfera + ">");
		}
	
		//ICMS
		String pszImpostoICMS = procurarTagPersistencia("pszImpostoICMS", pszDadosPersistencia);		
		
		// The choice is exclusive. A filled pszImpostoICMS selects the ICMS path even when ISSQN
		// keys are also present. A name that fnTratarICMS does not recognise yields an empty
		// string, which still produces an empty ICMS element.
		if (fnTaVazio(pszImpostoICMS) == false) {
			pszRetorno = fnTratarICMS(pszDadosPersistencia);			
			strImposto.append("<ICMS>").append(pszRetorno).append("</ICMS>");
		} else {	
			// fnTratarISSQN returns its own ISSQN wrapper, so nothing is added around its output
			// here.
			pszRetorno = fnTratarISSQN(pszDadosPersistencia);			
			strImposto.append(pszRetorno);			
		}
		
		//PIS
		pszRetorno = fnTratarPIS(pszDadosPersistencia);
		// fnTratarPIS returns an empty string for a type it does not recognise, and then no PIS
		// element is written. COFINS below follows the same rule.
		if (fnTaVazio(pszRetorno) == false)
			strImposto.append("<PIS>").append(pszRetorno).append("</PIS>");
		
		//COFINS
		pszRetorno = fnTratarCOFINS(pszDadosPersistencia);
		if (fnTaVazio(pszRetorno) == false)
			strImposto.append("<COFINS>").append(pszRetorno).append("</COFINS>");
		
		//PISST
		String pszPISST = procurarTagPersistencia("pszImpostoPISST", pszDadosPersistencia);
		
		// fnGerarPISST and fnGerarCOFINSST return their own outer element, unlike the PIS and
		// COFINS builders above, so their output is appended as it is.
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
		// The capacity starts at the input length and grows as entities lengthen the text. An
		// input of n characters can reach 6n, since &quot; and &apos; each replace one character
		// with six.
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




    /**
     * Maps pszImpostoICMS to one of seventeen group builders by exact, case-sensitive comparison,
     * and returns an empty string for an unrecognised name. Each builder reads its ICMS-prefixed
     * keys from the same array and returns a complete group element, which fnGerarImpostos wraps
     * in ICMS.
     */
    public String fnTratarICMS(String[] pszDadosPersistencia) {
        String pszRetorno = "";

        String pszImposto = procurarTagPersistencia("pszImpostoICMS", pszDadosPersistencia);
        if (pszImposto.equals("ICMS00")) {
            pszRetorno = fnGerarICMS00(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS10")) {
            pszRetorno = fnGerarICMS10(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS20")) {
            pszRetorno = fnGerarICMS20(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS30")) {
            pszRetorno = fnGerarICMS30(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS40")) {
            pszRetorno = fnGerarICMS40(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS51")) {
            pszRetorno = fnGerarICMS51(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS60")) {
            pszRetorno = fnGerarICMS60(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS70")) {
            pszRetorno = fnGerarICMS70(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMS90")) {
            pszRetorno = fnGerarICMS90(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSPart")) {
            pszRetorno = fnGerarICMSPart(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSST")) {
            pszRetorno = fnGerarICMSST(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN101")) {
            pszRetorno = fnGerarICMSSN101(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN102")) {
            pszRetorno = fnGerarICMSSN102(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN201")) {
            pszRetorno = fnGerarICMSSN201(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN202")) {
            pszRetorno = fnGerarICMSSN202(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN500")) {
            pszRetorno = fnGerarICMSSN500(pszDadosPersistencia);
        } else if (pszImposto.equals("ICMSSN900")) {
            pszRetorno = fnGerarICMSSN900(pszDadosPersistencia);
        }

        return pszRetorno;
    }

    /**
     * Writes the six ICMS00 children unconditionally and unescaped, joining tag and value with
     * string concatenation inside append. An empty value gives an empty element.
     */
    public String fnGerarICMS00(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS00 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        strICMS00.append("<ICMS00>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("</ICMS00>");

        pszRetorno = strICMS00.toString();

        return pszRetorno;
    }

    /**
     * Same as ICMS00 plus the ST block. Within that block, pMVAST and pRedBCST are the only
     * optional children, and they sit between modBCST and vBCST.
     */
    public String fnGerarICMS10(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS10 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);

        strICMS10.append("<ICMS10>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        if (!fnTaVazio(pszpMVAST)) {
            strICMS10.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS10.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS10.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>")
                .append("</ICMS10>");

        pszRetorno = strICMS10.toString();

        return pszRetorno;
    }

    /**
     * pRedBC comes before vBC here. vICMSDeson and motDesICMS form a pair: if either is empty,
     * neither is written.
     */
    public String fnGerarICMS20(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS20 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS20.append("<ICMS20>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<pRedBC>" + pszpRedBC + "</pRedBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS20.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS20.append("</ICMS20>");

        pszRetorno = strICMS20.toString();

        return pszRetorno;
    }

    /**
     * There are no own-operation fields. The ST block follows orig and CST directly, then the
     * optional desoneration pair under the same both-or-neither rule as ICMS20.
     */
    public String fnGerarICMS30(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS30 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS30.append("<ICMS30>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        if (!fnTaVazio(pszpMVAST)) {
            strICMS30.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS30.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS30.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS30.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS30.append("</ICMS30>");

        pszRetorno = strICMS30.toString();

        return pszRetorno;
    }

    /**
     * Only orig and CST are required. The desoneration pair is added when both of its values are
     * filled.
     */
    public String fnGerarICMS40(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS40 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS40.append("<ICMS40>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS40.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS40.append("</ICMS40>");

        pszRetorno = strICMS40.toString();

        return pszRetorno;
    }

    /**
     * Every child after CST is optional. vBC and vICMS are written only when pICMS is also filled,
     * so a filled vBC with an empty pICMS drops vBC, pICMS and vICMS together. modBC, pRedBC and
     * the deferral fields still follow their own values.
     */
    public String fnGerarICMS51(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS51 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMSOp = procurarTagPersistencia("ICMSvICMSOp", pszDadosPersistencia);
        String pszpDif = procurarTagPersistencia("ICMSpDif", pszDadosPersistencia);
        String pszvICMSDif = procurarTagPersistencia("ICMSvICMSDif", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        strICMS51.append("<ICMS51>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszmodBC)) {
            strICMS51.append("<modBC>" + pszmodBC + "</modBC>");
        }
        if (!fnTaVazio(pszpRedBC)) {
            strICMS51.append("<pRedBC>" + pszpRedBC + "</pRedBC>");
        }
        if (!fnTaVazio(pszvBC) && !fnTaVazio(pszpICMS)) {
            strICMS51.append("<vBC>" + pszvBC + "</vBC>");
        }
        if (!fnTaVazio(pszpICMS)) {
            strICMS51.append("<pICMS>" + pszpICMS + "</pICMS>");
        }
        if (!fnTaVazio(pszvICMSOp)) {
            strICMS51.append("<vICMSOp>" + pszvICMSOp + "</vICMSOp>");
        }
        if (!fnTaVazio(pszpDif)) {
            strICMS51.append("<pDif>" + pszpDif + "</pDif>");
        }
        if (!fnTaVazio(pszvICMSDif)) {
            strICMS51.append("<vICMSDif>" + pszvICMSDif + "</vICMSDif>");
        }
        if (!fnTaVazio(pszpICMS) && !fnTaVazio(pszvICMS)) {
            strICMS51.append("<vICMS>" + pszvICMS + "</vICMS>");
        }
        strICMS51.append("</ICMS51>");

        pszRetorno = strICMS51.toString();

        return pszRetorno;
    }

    /**
     * The retained base and the retained ST amount are written together or not at all.
     */
    public String fnGerarICMS60(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS60 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet", pszDadosPersistencia);
        String pszvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet", pszDadosPersistencia);

        strICMS60.append("<ICMS60>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSTRet)) {
            strICMS60.append("<vBCSTRet>" + pszvBCSTRet + "</vBCSTRet>")
                    .append("<vICMSSTRet>" + pszvICMSSTRet + "</vICMSSTRet>");
        }
        strICMS60.append("</ICMS60>");

        pszRetorno = strICMS60.toString();

        return pszRetorno;
    }

    /**
     * Combines the ICMS20 own-operation layout, with pRedBC before vBC, and the ICMS10 ST block,
     * then the optional desoneration pair.
     */
    public String fnGerarICMS70(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS70 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS70.append("<ICMS70>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>")
                .append("<modBC>" + pszmodBC + "</modBC>")
                .append("<pRedBC>" + pszpRedBC + "</pRedBC>")
                .append("<vBC>" + pszvBC + "</vBC>")
                .append("<pICMS>" + pszpICMS + "</pICMS>")
                .append("<vICMS>" + pszvICMS + "</vICMS>")
                .append("<modBCST>" + pszmodBCST + "</modBCST>");
        if (!fnTaVazio(pszpMVAST)) {
            strICMS70.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
        }
        if (!fnTaVazio(pszpRedBCST)) {
            strICMS70.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
        }
        strICMS70.append("<vBCST>" + pszvBCST + "</vBCST>")
                .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS70.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS70.append("</ICMS70>");

        pszRetorno = strICMS70.toString();

        return pszRetorno;
    }

    /**
     * Both blocks are optional and depend on their modality. An empty ICMSModBC skips vBC, pRedBC,
     * pICMS and vICMS, and an empty ICMSModBCST skips the whole ST block. Here pRedBC follows vBC,
     * the reverse of ICMS20 and ICMS70.
     */
    public String fnGerarICMS90(String[] pszDadosPersistencia) {
        String pszRetorno = "";
        StringBuffer strICMS90 = new StringBuffer();

        // Dados ICMS
        String pszorig = procurarTagPersistencia("ICMSorig", pszDadosPersistencia);
        String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
        String pszmodBC = procurarTagPersistencia("ICMSModBC", pszDadosPersistencia);
        String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", pszDadosPersistencia);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", pszDadosPersistencia);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", pszDadosPersistencia);

        // Dados ICMS ST
        String pszmodBCST = procurarTagPersistencia("ICMSModBCST", pszDadosPersistencia);
        String pszpMVAST = procurarTagPersistencia("ICMSpMVAST", pszDadosPersistencia);
        String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST", pszDadosPersistencia);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", pszDadosPersistencia);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", pszDadosPersistencia);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", pszDadosPersistencia);
        String pszvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", pszDadosPersistencia);
        String pszmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", pszDadosPersistencia);

        strICMS90.append("<ICMS90>")
                .append("<orig>" + pszorig + "</orig>")
                .append("<CST>" + pszCST + "</CST>");
        if (!fnTaVazio(pszmodBC)) {
            strICMS90.append("<modBC>" + pszmodBC + "</modBC>")
                    .append("<vBC>" + pszvBC + "</vBC>");
            if (!fnTaVazio(pszpRedBC)) {
                strICMS90.append("<pRedBC>" + pszpRedBC + "</pRedBC>");
            }
            strICMS90.append("<pICMS>" + pszpICMS + "</pICMS>")
                    .append("<vICMS>" + pszvICMS + "</vICMS>");
        }
        if (!fnTaVazio(pszmodBCST)) {
            strICMS90.append("<modBCST>" + pszmodBCST + "</modBCST>");
            if (!fnTaVazio(pszpMVAST)) {
                strICMS90.append("<pMVAST>" + pszpMVAST + "</pMVAST>");
            }
            if (!fnTaVazio(pszpRedBCST)) {
                strICMS90.append("<pRedBCST>" + pszpRedBCST + "</pRedBCST>");
            }
            strICMS90.append("<vBCST>" + pszvBCST + "</vBCST>")
                    .append("<pICMSST>" + pszpICMSST + "</pICMSST>")
                    .append("<vICMSST>" + pszvICMSST + "</vICMSST>");
        }
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
            strICMS90.append("<vICMSDeson>" + pszvICMSDeson + "</vICMSDeson>")
                    .append("<motDesICMS>" + pszmotDesICMS + "</motDesICMS>");
        }
        strICMS90.append("</ICMS90>");

        pszRetorno = strICMS90.toString();

        return pszRetorno;
    }




	/**
	 * Both the own-operation and the ST blocks are written, with pRedBC, pMVAST and pRedBCST
	 * optional. The group ends with pBCOp and UFST.
	 */
	public String fnGerarICMSPart(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSPart = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
		String pszmodBC = procurarTagPersistencia("ICMSModBC",
				pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
		String pszpRedBC = procurarTagPersistencia("ICMSpRedBC",
				pszDadosPersistencia);
		String pszpICMS = procurarTagPersistencia("ICMSpICMS",
				pszDadosPersistencia);
		String pszvICMS = procurarTagPersistencia("ICMSvICMS",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpBCOp = procurarTagPersistencia("ICMSpBCOp",
				pszDadosPersistencia);
		String pszUFST = procurarTagPersistencia("ICMSUFST", pszDadosPersistencia);

		strICMSPart.append("<ICMSPart>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CST>").append(pszCST).append("</CST>")
				.append("<modBC>").append(pszmodBC).append("</modBC>")
				.append("<vBC>").append(pszvBC).append("</vBC>");

		if (!fnTaVazio(pszpRedBC))
			strICMSPart.append("<pRedBC>").append(pszpRedBC).append("</pRedBC>");

		strICMSPart.append("<pICMS>").append(pszpICMS).append("</pICMS>")
				.append("<vICMS>").append(pszvICMS).append("</vICMS>")
				.append("<modBCST>").append(pszmodBCST).append("</modBCST>");

		if (!fnTaVazio(pszpMVAST))
			strICMSPart.append("<pMVAST>").append(pszpMVAST).append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSPart.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSPart.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("<pBCOp>").append(pszpBCOp).append("</pBCOp>")
				.append("<UFST>").append(pszUFST).append("</UFST>")
				.append("</ICMSPart>");

		pszRetorno = strICMSPart.toString();
		return pszRetorno;
	}

	/**
	 * Writes all six children unconditionally, empty values included.
	 */
	public String fnGerarICMSST(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSST = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCST = procurarTagPersistencia("ICMSCST", pszDadosPersistencia);
		String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet",
				pszDadosPersistencia);
		String pszvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet",
				pszDadosPersistencia);
		String pszvBCSTDest = procurarTagPersistencia("ICMSvBCSTDest",
				pszDadosPersistencia);
		String pszvICMSSTDest = procurarTagPersistencia("ICMSvICMSSTDest",
				pszDadosPersistencia);

		strICMSST.append("<ICMSST>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CST>").append(pszCST).append("</CST>")
				.append("<vBCSTRet>").append(pszvBCSTRet).append("</vBCSTRet>")
				.append("<vICMSSTRet>").append(pszvICMSSTRet)
				.append("</vICMSSTRet>").append("<vBCSTDest>")
				.append(pszvBCSTDest).append("</vBCSTDest>")
				.append("<vICMSSTDest>").append(pszvICMSSTDest)
				.append("</vICMSSTDest>").append("</ICMSST>");

		pszRetorno = strICMSST.toString();
		return pszRetorno;
	}

	/**
	 * Four children (orig, CSOSN, pCredSN, vCredICMSSN), each written as read.
	 */
	public String fnGerarICMSSN101(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN101 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN101.append("<ICMSSN101>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<pCredSN>").append(pszpCredSN)
				.append("</pCredSN>").append("<vCredICMSSN>")
				.append(pszvCredICMSSN).append("</vCredICMSSN>")
				.append("</ICMSSN101>");

		pszRetorno = strICMSSN101.toString();
		return pszRetorno;
	}

	/**
	 * Only orig and CSOSN.
	 */
	public String fnGerarICMSSN102(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN102 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);

		strICMSSN102.append("<ICMSSN102>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("</ICMSSN102>");

		pszRetorno = strICMSSN102.toString();
		return pszRetorno;
	}

	/**
	 * ST block as in ICMS10, followed by the credit pair, which is required here.
	 */
	public String fnGerarICMSSN201(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN201 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN201.append("<ICMSSN201>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<modBCST>").append(pszmodBCST)
				.append("</modBCST>");

		if (!fnTaVazio(pszpMVAST))
			strICMSSN201.append("<pMVAST>").append(pszpMVAST)
					.append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSSN201.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSSN201.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("<pCredSN>").append(pszpCredSN).append("</pCredSN>")
				.append("<vCredICMSSN>").append(pszvCredICMSSN)
				.append("</vCredICMSSN>").append("</ICMSSN201>");

		pszRetorno = strICMSSN201.toString();
		return pszRetorno;
	}

	/**
	 * Same as ICMSSN201 without the credit pair.
	 */
	public String fnGerarICMSSN202(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN202 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);

		strICMSSN202.append("<ICMSSN202>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>").append("<modBCST>").append(pszmodBCST)
				.append("</modBCST>");

		if (!fnTaVazio(pszpMVAST))
			strICMSSN202.append("<pMVAST>").append(pszpMVAST)
					.append("</pMVAST>");

		if (!fnTaVazio(pszpRedBCST))
			strICMSSN202.append("<pRedBCST>").append(pszpRedBCST)
					.append("</pRedBCST>");

		strICMSSN202.append("<vBCST>").append(pszvBCST).append("</vBCST>")
				.append("<pICMSST>").append(pszpICMSST).append("</pICMSST>")
				.append("<vICMSST>").append(pszvICMSST).append("</vICMSST>")
				.append("</ICMSSN202>");

		pszRetorno = strICMSSN202.toString();
		return pszRetorno;
	}

	/**
	 * The retained pair is written both-or-neither, as in ICMS60.
	 */
	public String fnGerarICMSSN500(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN500 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet",
				pszDadosPersistencia);
		String pszvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet",
				pszDadosPersistencia);

		strICMSSN500.append("<ICMSSN500>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>");

		if (!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSTRet))
			strICMSSN500.append("<vBCSTRet>").append(pszvBCSTRet)
					.append("</vBCSTRet>").append("<vICMSSTRet>")
					.append(pszvICMSSTRet).append("</vICMSSTRet>");

		strICMSSN500.append("</ICMSSN500>");

		pszRetorno = strICMSSN500.toString();
		return pszRetorno;
	}

	/**
	 * Mirrors ICMS90: the own-operation and ST blocks each depend on their modality. The closing
	 * credit pair is written only when both of its values are filled.
	 */
	public String fnGerarICMSSN900(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strICMSSN900 = new StringBuffer();

		String pszorig = procurarTagPersistencia("ICMSorig",
				pszDadosPersistencia);
		String pszCSOSN = procurarTagPersistencia("ICMSCSOSN",
				pszDadosPersistencia);
		String pszmodBC = procurarTagPersistencia("ICMSModBC",
				pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("ICMSvBC", pszDadosPersistencia);
		String pszpRedBC = procurarTagPersistencia("ICMSpRedBC",
				pszDadosPersistencia);
		String pszpICMS = procurarTagPersistencia("ICMSpICMS",
				pszDadosPersistencia);
		String pszvICMS = procurarTagPersistencia("ICMSvICMS",
				pszDadosPersistencia);
		String pszmodBCST = procurarTagPersistencia("ICMSModBCST",
				pszDadosPersistencia);
		String pszpMVAST = procurarTagPersistencia("ICMSpMVAST",
				pszDadosPersistencia);
		String pszpRedBCST = procurarTagPersistencia("ICMSpRedBCST",
				pszDadosPersistencia);
		String pszvBCST = procurarTagPersistencia("ICMSvBCST",
				pszDadosPersistencia);
		String pszpICMSST = procurarTagPersistencia("ICMSpICMSST",
				pszDadosPersistencia);
		String pszvICMSST = procurarTagPersistencia("ICMSvICMSST",
				pszDadosPersistencia);
		String pszpCredSN = procurarTagPersistencia("ICMSpCredSN",
				pszDadosPersistencia);
		String pszvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN",
				pszDadosPersistencia);

		strICMSSN900.append("<ICMSSN900>").append("<orig>").append(pszorig)
				.append("</orig>").append("<CSOSN>").append(pszCSOSN)
				.append("</CSOSN>");

		if (!fnTaVazio(pszmodBC)) {
			strICMSSN900.append("<modBC>").append(pszmodBC).append("</modBC>")
					.append("<vBC>").append(pszvBC).append("</vBC>");

			if (!fnTaVazio(pszpRedBC))
				strICMSSN900.append("<pRedBC>").append(pszpRedBC)
						.append("</pRedBC>");

			strICMSSN900.append("<pICMS>").append(pszpICMS).append("</pICMS>")
					.append("<vICMS>").append(pszvICMS).append("</vICMS>");
		}

		if (!fnTaVazio(pszmodBCST)) {
			strICMSSN900.append("<modBCST>").append(pszmodBCST)
					.append("</modBCST>");
			if (!fnTaVazio(pszpMVAST))
				strICMSSN900.append("<pMVAST>").append(pszpMVAST)
						.append("</pMVAST>");

			if (!fnTaVazio(pszpRedBCST))
				strICMSSN900.append("<pRedBCST>").append(pszpRedBCST)
						.append("</pRedBCST>");

			strICMSSN900.append("<vBCST>").append(pszvBCST).append("</vBCST>")
					.append("<pICMSST>").append(pszpICMSST)
					.append("</pICMSST>").append("<vICMSST>")
					.append(pszvICMSST).append("</vICMSST>");
		}

		if (!fnTaVazio(pszpCredSN) && !fnTaVazio(pszvCredICMSSN))
			strICMSSN900.append("<pCredSN>").append(pszpCredSN)
					.append("</pCredSN>").append("<vCredICMSSN>")
					.append(pszvCredICMSSN).append("</vCredICMSSN>");

		strICMSSN900.append("</ICMSSN900>");

		pszRetorno = strICMSSN900.toString();
		return pszRetorno;
	}

	/**
	 * Builds a complete ISSQN element. vBC, vAliq, vISSQN, cMunFG, cListServ, indISS and
	 * indIncentivo are always present. The other nine fields are added only when filled.
	 */
	private String fnTratarISSQN(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strISSQN = new StringBuffer();

		String pszvBC = procurarTagPersistencia("ISSQNvBC", pszDadosPersistencia);
		String pszvAliq = procurarTagPersistencia("ISSQNvAliq",
				pszDadosPersistencia);
		String pszvISSQN = procurarTagPersistencia("ISSQNvISSQN",
				pszDadosPersistencia);
		String pszcMunFG = procurarTagPersistencia("ISSQNcMunFG",
				pszDadosPersistencia);
		String pszcListServ = procurarTagPersistencia("ISSQNcListServ",
				pszDadosPersistencia);
		String pszvDeducao = procurarTagPersistencia("ISSQNvDeducao",
				pszDadosPersistencia);
		String pszvOutro = procurarTagPersistencia("ISSQNvOutro",
				pszDadosPersistencia);
		String pszvDescIncond = procurarTagPersistencia("ISSQNvDescIncond",
				pszDadosPersistencia);
		String pszvDescCond = procurarTagPersistencia("ISSQNvDescCond",
				pszDadosPersistencia);
		String pszvISSRet = procurarTagPersistencia("ISSQNvISSRet",
				pszDadosPersistencia);
		String pszindISS = procurarTagPersistencia("ISSQNindISS",
				pszDadosPersistencia);
		String pszcServico = procurarTagPersistencia("ISSQNcServico",
				pszDadosPersistencia);
		String pszcMun = procurarTagPersistencia("ISSQNcMun",
				pszDadosPersistencia);
		String pszcPais = procurarTagPersistencia("ISSQNcPais",
				pszDadosPersistencia);
		String psznProcesso = procurarTagPersistencia("ISSQNnProcesso",
				pszDadosPersistencia);
		String pszindIncentivo = procurarTagPersistencia("ISSQNindIncentivo",
				pszDadosPersistencia);

		// The five required fields open the group. The optional amounts, then indISS, then the
		// optional codes keep a fixed relative order.
		strISSQN.append("<ISSQN>").append("<vBC>").append(pszvBC)
				.append("</vBC>").append("<vAliq>").append(pszvAliq)
				.append("</vAliq>").append("<vISSQN>").append(pszvISSQN)
				.append("</vISSQN>").append("<cMunFG>").append(pszcMunFG)
				.append("</cMunFG>").append("<cListServ>").append(pszcListServ)
				.append("</cListServ>");

		if (!fnTaVazio(pszvDeducao))
			strISSQN.append("<vDeducao>").append(pszvDeducao)
					.append("</vDeducao>");

		if (!fnTaVazio(pszvOutro))
			strISSQN.append("<vOutro>").append(pszvOutro).append("</vOutro>");

		if (!fnTaVazio(pszvDescIncond))
			strISSQN.append("<vDescIncond>").append(pszvDescIncond)
					.append("</vDescIncond>");

		if (!fnTaVazio(pszvDescCond))
			strISSQN.append("<vDescCond>").append(pszvDescCond)
					.append("</vDescCond>");

		if (!fnTaVazio(pszvISSRet))
			strISSQN.append("<vISSRet>").append(pszvISSRet).append("</vISSRet>");

		strISSQN.append("<indISS>").append(pszindISS).append("</indISS>");

		if (!fnTaVazio(pszcServico))
			strISSQN.append("<cServico>").append(pszcServico)
					.append("</cServico>");

		if (!fnTaVazio(pszcMun))
			strISSQN.append("<cMun>").append(pszcMun).append("</cMun>");

		if (!fnTaVazio(pszcPais))
			strISSQN.append("<cPais>").append(pszcPais).append("</cPais>");

		if (!fnTaVazio(psznProcesso))
			strISSQN.append("<nProcesso>").append(psznProcesso)
					.append("</nProcesso>");

		strISSQN.append("<indIncentivo>").append(pszindIncentivo)
				.append("</indIncentivo>").append("</ISSQN>");

		pszRetorno = strISSQN.toString();
		return pszRetorno;
	}

	/**
	 * Dispatches on pszImpostoPIS using the mixed-case names PISAliq, PISQtde, PISNT, PISOutr and
	 * PISSN. Any other value returns an empty string, which makes fnGerarImpostos omit the PIS
	 * element. PISST is not handled here but through pszImpostoPISST.
	 */
	private String fnTratarPIS(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		String pszImposto = procurarTagPersistencia("pszImpostoPIS",
				pszDadosPersistencia);

		if (pszImposto.equals("PISAliq")) {
			pszRetorno = fnGerarPISAliq(pszDadosPersistencia);

		} else if (pszImposto.equals("PISQtde")) {
			pszRetorno = fnGerarPISQtde(pszDadosPersistencia);

		} else if (pszImposto.equals("PISNT")) {
			pszRetorno = fnGerarPISNT(pszDadosPersistencia);

		} else if (pszImposto.equals("PISOutr")) {
			pszRetorno = fnGerarPISOutr(pszDadosPersistencia);

		} else if (pszImposto.equals("PISSN")) {
			pszRetorno = fnGerarPISSN(pszDadosPersistencia);
		}

		return pszRetorno;
	}

	/**
	 * All four children (CST, vBC, pPIS, vPIS) are required and appended as read.
	 */
	private String fnGerarPISAliq(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strPISAliq = new StringBuffer();

		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		String pszvBC = procurarTagPersistencia("PISvBC", pszDadosPersistencia);
		String pszpPIS = procurarTagPersistencia("PISpPIS", pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISvPIS", pszDadosPersistencia);

		strPISAliq.append("<PISAliq>").append("<CST>").append(pszCST)
				.append("</CST>").append("<vBC>").append(pszvBC)
				.append("</vBC>").append("<pPIS>").append(pszpPIS)
				.append("</pPIS>").append("<vPIS>").append(pszvPIS)
				.append("</vPIS>").append("</PISAliq>");

		pszRetorno = strPISAliq.toString();
		return pszRetorno;
	}

	/**
	 * Quantity form: qBCProd and vAliqProd take the place of vBC and pPIS.
	 */
	private String fnGerarPISQtde(String[] pszDadosPersistencia) {
		String pszRetorno = "";
		StringBuffer strPISQtde = new StringBuffer();

		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("PISqBCProd",
				pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("PISvAliqProd",
				pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISvPIS", pszDadosPersistencia);

		strPISQtde.append("<PISQtde>").append("<CST>").append(pszCST)
				.append("</CST>").append("<qBCProd>").append(pszqBCProd)
				.append("</qBCProd>").append("<vAliqProd>").append(pszvAliqProd)
				.append("</vAliqProd>").append("<vPIS>").append(pszvPIS)
				.append("</vPIS>").append("</PISQtde>");

		pszRetorno = strPISQtde.toString();
		return pszRetorno;
	}


	/**
	 * Escapes the five XML special characters so free text cannot break the markup; for example
	 * "A&B" becomes "A&amp;B". A null input returns null rather than an empty string.
	 */
	private String fnEscaparTextoXml(String pszTexto){
		if (pszTexto == null){
			return null;
		}
		// Same mapping as escaparXml, but an instance method built on StringBuffer. fnGerarTransp
		// and fnGerarPag use this one.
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
	 * Only the CST.
	 */
	private String fnGerarPISNT(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISNT = new StringBuffer();
		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		
		strPISNT.append("<PISNT>").append("<CST>").append(pszCST).append("</CST>").append("</PISNT>");
		
		pszRetorno = strPISNT.toString();
		
		return pszRetorno;
	}
	
	/**
	 * A filled PISpPIS selects the rate form, vBC and pPIS. An empty one selects the quantity
	 * form, qBCProd and vAliqProd. vPIS closes the group in both cases.
	 */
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
	
	/**
	 * Same choice as PISOutr, made on PISSTpPIS, with PISST-prefixed keys and no CST element.
	 */
	private String fnGerarPISST(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISST = new StringBuffer();
		String pszvBC = procurarTagPersistencia("PISSTvBC", pszDadosPersistencia);
		String pszpPIS = procurarTagPersistencia("PISSTpPIS", pszDadosPersistencia);
		String pszqBCProd = procurarTagPersistencia("PISSTqBCProd", pszDadosPersistencia);
		String pszvAliqProd = procurarTagPersistencia("PISSTvAliqProd", pszDadosPersistencia);
		String pszvPIS = procurarTagPersistencia("PISSTvPIS", pszDadosPersistencia);
		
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
	
	/**
	 * Only the CST.
	 */
	private String fnGerarPISSN(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strPISSN = new StringBuffer();
		String pszCST = procurarTagPersistencia("PISCST", pszDadosPersistencia);
		
		strPISSN.append("<PISSN>").append("<CST>").append(pszCST).append("</CST>").append("</PISSN>");
		
		pszRetorno = strPISSN.toString();		
		
		return pszRetorno;
	}
	
	/**
	 * Same dispatch as fnTratarPIS, on pszImpostoCOFINS, with the names COFINSAliq, COFINSQtde,
	 * COFINSNT, COFINSOutr and COFINSSN.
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
	
	/**
	 * All four children are required and appended as read.
	 */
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
	
	/**
	 * Quantity form, with qBCProd and vAliqProd in place of vBC and pCOFINS.
	 */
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
	
	/**
	 * Only the CST.
	 */
	private String fnGerarCOFINSNT(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSNT = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		
		strCOFINSNT.append("<COFINSNT>").append("<CST>").append(pszCST).append("</CST>").append("</COFINSNT>");
		
		pszRetorno = strCOFINSNT.toString();
		
		return pszRetorno;
	}
	
	/**
	 * A filled COFINSpCOFINS selects vBC and pCOFINS, otherwise qBCProd and vAliqProd. vCOFINS is
	 * written in both cases.
	 */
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
	
	/**
	 * Same choice on COFINSSTpCOFINS, with COFINSST-prefixed keys and no CST element.
	 */
	private String fnGerarCOFINSST(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSST = new StringBuffer();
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
	
	/**
	 * Only the CST.
	 */
	private String fnGerarCOFINSSN(String [] pszDadosPersistencia){
		String pszRetorno = "";
		StringBuffer strCOFINSSN = new StringBuffer();
		String pszCST = procurarTagPersistencia("COFINSCST", pszDadosPersistencia);
		
		strCOFINSSN.append("<COFINSSN>").append("<CST>").append(pszCST).append("</CST>").append("</COFINSSN>");
		
		pszRetorno = strCOFINSSN.toString();		
		
		return pszRetorno;
	}
		
	/**
	 * Builds total as text from ICMSTot- and ISSQNTot-prefixed values the caller has already
	 * summed. ICMSTot children other than vTotTrib are written as read. vTotTrib and the optional
	 * ISSQNTot children are parsed with Double.valueOf and written only when above zero, so 0.00
	 * drops them while an empty or non-numeric value throws NumberFormatException.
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
		
		// For example, 3.25 writes vTotTrib with 3.25, while 0 or 0.00 leaves it out.
		if (Double.valueOf(pszvTotTribICMSTot) > 0){			
			strTotal.append("<vTotTrib>").append(pszvTotTribICMSTot).append("</vTotTrib>");
		}
		
		strTotal.append("</ICMSTot>");
		
		// ISSQNTot is emitted only when dCompet is filled. Inside it, vServ, vBC, vISS and dCompet
		// are always written, and the other eight values only when they parse above zero.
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
			// cRegTrib is compared as a number as well, so a code of 0 is left out.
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
	 * Builds transp as text with modFrete fixed at 9. transporta is added when at least one of the
	 * six carrier values is filled. Free-text values go through fnEscaparTextoXml.
	 */
	public String fnGerarTransp(String [] pszDadosPersistencia){
		String pszRetorno = "";		
		String pszCPF_CNPJ = procurarTagPersistencia("pszCPF_CNPJ", pszDadosPersistencia); 
		String pszNome = procurarTagPersistencia("pszNome", pszDadosPersistencia);
		String pszIE = procurarTagPersistencia("pszIE", pszDadosPersistencia);
		String pszEndereco = procurarTagPersistencia("pszEndereco", pszDadosPersistencia);
		String pszMunicipio = procurarTagPersistencia("pszMunicipio", pszDadosPersistencia);
		String pszUF = procurarTagPersistencia("pszUF", pszDadosPersistencia);
		
		// Only hyphens are stripped; dots and slashes stay. So 123.456.789-01 becomes
		// 123.456.78901, thirteen characters long, and the length check below rejects it.
		if (pszCPF_CNPJ.contains("-")){
			pszCPF_CNPJ = pszCPF_CNPJ.replace("-", "");
		}		
		
		StringBuffer strTransp = new StringBuffer();
		if (fnTaVazio(pszCPF_CNPJ) && fnTaVazio(pszNome) && fnTaVazio(pszIE) && fnTaVazio(pszEndereco) && fnTaVazio(pszMunicipio)
				&& fnTaVazio(pszUF)){
			// With nothing filled, the group holds modFrete alone.
			strTransp.append("<transp>").append("<modFrete>").append("9").append("</modFrete>").append("</transp>");
		} else {
			strTransp.append("<transp>").append("<modFrete>").append("9").append("</modFrete>")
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
			
			// Once transporta exists, xNome, IE, xEnder, xMun and UF are written even when empty.
			strTransp.append("<xNome>").append(fnEscaparTextoXml(pszNome)).append("</xNome>")
			.append("<IE>").append(fnEscaparTextoXml(pszIE)).append("</IE>")
			.append("<xEnder>").append(fnEscaparTextoXml(pszEndereco)).append("</xEnder>")
			.append("<xMun>").append(fnEscaparTextoXml(pszMunicipio)).append("</xMun>")
			.append("<UF>").append(fnEscaparTextoXml(pszUF)).append("</UF>")
			.append("</transporta>").append("</transp>");
		}
		
		pszRetorno = strTransp.toString();
		
		return pszRetorno;
	}
	
	public String fnGerarPag(String [] pszDadosPersistencia){
		String pszRetorno = "";		
		StringBuffer strPag = new StringBuffer();		
		// An array of exactly three entries selects the plain form (payment type, amount and
		// change). Any other length is read as a card payment, using the card keys and adding the
		// card subgroup.
		if (pszDadosPersistencia.length == 3){
			// Only the payment type and amount are written in this form, and both are escaped.
			String psztPag = procurarTagPersistencia("pszFormaPgto", pszDadosPersistencia);
			String pszvPag = procurarTagPersistencia("pszValor", pszDadosPersistencia);			
			
			strPag.append("<pag>").append("<tPag>").append(fnEscaparTextoXml(psztPag)).append("</tPag>")
			.append("<vPag>").append(fnEscaparTextoXml(pszvPag)).append("</vPag>")
			.append("</pag>");				
		}else{
			// The card form writes all four card children, even empty ones, each escaped. The type
			// value goes into tPag with no conversion to a code.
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





	/**
	 * Builds infAdic as text. pszRetorno starts as a single space but is replaced by the buffer
	 * text, so the method returns an empty string when nothing is written.
	 */
	public String fnGerarEncerramento(String[] pszDadosPersistencia) {

		String pszRetorno = " ";
		StringBuffer strEncerramento = new StringBuffer();

		// A one-entry array carries only the additional information. When non-empty, it becomes
		// infCpl inside infAdic, escaped by textoXml.
		if( pszDadosPersistencia.length == 1) {
			String pszInfoAdic = procurarTagPersistencia("pszInfoAdic",pszDadosPersistencia);

			if(!fnTaVazio(pszInfoAdic)){ //SE NAO FOR VAZIA
				strEncerramento.append("<infAdic>").append("<infCpl>").append(textoXml(pszInfoAdic)) //INFCPL E INFADIC
						.append("</infCpl>").append("</infAdic>");
			}
		}
		else {

			//MONTANDO A ESTRUTURA DE CADA TAG DE ACORDO COM A NECESSIDADE DO LEIAUTE
			String pszInfoAdic = procurarTagPersistencia("pszInfoAdic",pszDadosPersistencia);
			String pszInfoFisco = procurarTagPersistencia("pszInfoFisco",pszDadosPersistencia);


			if(!fnTaVazio(pszInfoAdic)){ //SE INFORMACOES ADICIONAIS NAO FOR VAZIA
				strEncerramento.append("<infAdic>").append("<infAdFisco>").append(textoXml(pszInfoFisco)).append("</infAdFisco>");

				if(!fnTaVazio(pszInfoFisco)) { //SE INFORMACOES DO FISCO NAO FOR VAZIA
					strEncerramento.append("<infCpl>").append(textoXml(pszInfoAdic)) //INFCPL E INFADIC
							.append("</infCpl>");
				}

				strEncerramento.append("</infAdic>");

			}

		}

		pszRetorno = strEncerramento.toString();

		return  pszRetorno;
	}

	/**
	 * The infRespTec group (technical responsible) from the registry's infRespTec values, or ""
	 * when no CNPJ is set there.
	 */
	public String fnGerarInfRespTec() {
		// The CNPJ alone decides whether the group appears. The contact and email pass through
		// textoXml, while CNPJ and fone are inserted unescaped.
		String pszCNPJ = pesquisarValor("infRespTec\\CNPJ", 1);
		if (fnTaVazio(pszCNPJ))
			return "";
		return "<infRespTec><CNPJ>" + pszCNPJ + "</CNPJ>"
				+ "<xContato>" + textoXml(pesquisarValor("infRespTec\\xContato", 1)) + "</xContato>"
				+ "<email>" + textoXml(pesquisarValor("infRespTec\\email", 1)) + "</email>"
				+ "<fone>" + pesquisarValor("infRespTec\\Fone", 1) + "</fone></infRespTec>";
	}

	/**
	 * Escapes text with JDOM's XMLOutputter in its default format, which turns &, < and > into
	 * entities. Unlike escaparXml, it leaves quotes as they are. A null stays null.
	 */
	private static String textoXml(String valor) {
		if (valor == null) {
			return null;
		}
		return new XMLOutputter().escapeElementEntities(valor);
	}


	/**
	 * Attaches ide and emit under infNFe, fills them from helper objects, and returns the nNF it
	 * wrote. chaveAcesso supplies both the Id attribute, prefixed with NFe, and cDV. Call it once
	 * per instance and before the other vincular methods so that ide and emit lead infNFe.
	 */
	public int vincularIdeEmit(String chaveAcesso) 
	  {
 		// cDV is the last character of the key. An empty key makes substring(-1, 0) throw
 		// StringIndexOutOfBoundsException before anything is attached.
 		String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1,chaveAcesso.length());
		//CRIANDO ESTRUTURA DE ELEMENTOS					
		// ROOT

		NFe.setNamespace(XSI_NAMESPACE);
		// ROOT - 1º NÍVEL (infNFe)
		infNFe.setAttribute("Id","NFe"+chaveAcesso);
		// The versao attribute is fixed here rather than read from configuration.
		infNFe.setAttribute("versao","3.10");
		// JDOM lets an element have only one parent, so calling this a second time on the same
		// instance throws IllegalAddException here.
		NFe.addContent(infNFe);

		// ROOT - 2º NÍVEL (ide)
		infNFe.addContent(ide);
			// ROOT - 3º NÍVEL 
			ide.addContent(cUF); ide.addContent(cNF); ide.addContent(natOp);
			ide.addContent(indPag); ide.addContent(mod); ide.addContent(serie);
			ide.addContent(nNF); ide.addContent(dhEmi); ide.addContent(tpNF);
			ide.addContent(idDest); ide.addContent(cMunFG);  ide.addContent(tpImp); ide.addContent(tpEmis); ide.addContent(cDV);
			ide.addContent(tpAmb); ide.addContent(finNFe); ide.addContent(indFinal);
			ide.addContent(indPres); ide.addContent(procEmi); ide.addContent(verProc);
			
			// ROOT - 2º NÍVEL (emit)
		infNFe.addContent(emit);

			emit.addContent(CNPJ);// ROOT - 3º NÍVEL
			emit.addContent(xNome);
			emit.addContent(enderEmit);// ROOT - 3º NÍVEL (enderEmit)
				// ROOT - 4° NÍVEL (enderEmit)
				enderEmit.addContent(xLgr);
				enderEmit.addContent(nro);
				enderEmit.addContent(xBairro);
				enderEmit.addContent(cMun);
				enderEmit.addContent(xMun);
				enderEmit.addContent(UF);
				enderEmit.addContent(CEP);
			// ROOT - 3º NÍVEL
			emit.addContent(IE);
			emit.addContent(CRT);

		// Calculando timezone.
		Calendar cal = new GregorianCalendar();
		TimeZone tz = cal.getTimeZone();
		// The current offset of the default zone in whole hours, daylight saving included. Integer
		// division drops any minutes. For a zone three hours behind UTC, -10800000 / 3600000 gives
		// -3, which %03d prints as -03, so dhEmi ends in -03:00.
		int time = tz.getOffset(System.currentTimeMillis()) / 3600000;
		// The formatter uses the same default zone, so the local time and the appended offset
		// agree.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Calculando data com fuso horário.
		String data_semformato = sdf.format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":00");

		//DADOS DO AUXILIAR
		Aux_XmlIde o_i = (Aux_XmlIde)Objetos.getInstance(4);
		// Every ide and emit value except cNF comes from the getters of these helper objects.
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar)Objetos.getInstance(1);
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar)Objetos.getInstance(6);
		EmitAuxiliar o_em = (EmitAuxiliar)Objetos.getInstance(5);

		// Integer.valueOf throws NumberFormatException when the helper's nNF is not an integer.
		int nnfAuxiliar = Integer.valueOf(o_i.getnNF());

		// When CONFIGURACAO\\NumeracaoAutomatica is 1, the stored number is advanced, so 41
		// becomes 42. Any other setting writes it unchanged.
		if(pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1).equals("1")) {
			nnfAuxiliar += 1;
		}

		// cNF comes from the registry, not from the helper like the other ide values.
		String pszcNF = pesquisarValor("IDE\\cNF",1);

		//Atribuindo os dados aos elementos.			
		cUF.setText(o_i.getcUF());  cNF.setText(pszcNF);  natOp.setText(o_i.getNatOP());  indPag.setText(o_i.getIndPag());
		mod.setText(o_i.getMod()); serie.setText(o_i.getSerie()); nNF.setText(String.valueOf(nnfAuxiliar));
		dhEmi.setText(data_formatada); tpNF.setText(o_i.getTpNF()); idDest.setText(o_i.getIdDest());
		cMunFG.setText(o_i.getcMunFG()); tpImp.setText(o_i.getTpImp()); tpEmis.setText(o_i.getTpEmis()); cDV.setText(cDV_str);
		// Environment type 3 is written as 2; other values are copied as they are.
		if(!o_c.getTipoAmbiente().equals("3")) {
			tpAmb.setText(o_c.getTipoAmbiente());
		}
		else {
			tpAmb.setText("2");
		}
		finNFe.setText(o_i.getFinNfe()); indFinal.setText(o_i.getIndFinal()); indPres.setText(o_i.getIndPres());
		procEmi.setText("0"); verProc.setText(o_i.getVerProc());

		CNPJ.setText(o_em.getCNPJ()); xNome.setText(o_em.getxNome());

		xLgr.setText(o_endem.getxLgr()); nro.setText(o_endem.getNro()); xBairro.setText(o_endem.getxBairro());
		cMun.setText(o_endem.getcMun()); xMun.setText(o_endem.getxMun()); UF.setText(o_endem.getUF());
		CEP.setText(o_endem.getCEP());

		IE.setText(o_em.getIE()); CRT.setText(o_em.getCRT());


		// Returns the nNF actually written, after any increment.
		return nnfAuxiliar;
	}

	/**
	 * Contingency form of vincularIdeEmit. It builds the same structure with the same values, adds
	 * an empty dhCont and xJust after verProc, and advances nNF unconditionally.
	 */
	public int vincularIdeEmitContingencia(String chaveAcesso){

		Aux_XmlIde o_i = (Aux_XmlIde)Objetos.getInstance(4);
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar)Objetos.getInstance(1);
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar)Objetos.getInstance(6);
		EmitAuxiliar o_em = (EmitAuxiliar)Objetos.getInstance(5);


		String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1,chaveAcesso.length());

		NFe.setNamespace(XSI_NAMESPACE);
		// ROOT - 1º NÍVEL (infNFe)
		infNFe.setAttribute("Id","NFe"+chaveAcesso);
		infNFe.setAttribute("versao","3.10");
		NFe.addContent(infNFe);

		// ROOT - 2º NÍVEL (ide)
		infNFe.addContent(ide);
		// ROOT - 3º NÍVEL
		ide.addContent(cUF); ide.addContent(cNF); ide.addContent(natOp);
		ide.addContent(indPag); ide.addContent(mod); ide.addContent(serie);
		ide.addContent(nNF); ide.addContent(dhEmi); ide.addContent(tpNF);
		ide.addContent(idDest); ide.addContent(cMunFG);  ide.addContent(tpImp); ide.addContent(tpEmis); ide.addContent(cDV);
		ide.addContent(tpAmb); ide.addContent(finNFe); ide.addContent(indFinal);
		ide.addContent(indPres); ide.addContent(procEmi); ide.addContent(verProc);

		// dhCont and xJust are attached without text.
		ide.addContent(dhCont);
		ide.addContent(xJust);

		// ROOT - 2º NÍVEL (emit)
		infNFe.addContent(emit);

		emit.addContent(CNPJ);// ROOT - 3º NÍVEL
		emit.addContent(xNome);
		emit.addContent(enderEmit);// ROOT - 3º NÍVEL (enderEmit)
		// ROOT - 4° NÍVEL (enderEmit)
		enderEmit.addContent(xLgr);
		enderEmit.addContent(nro);
		enderEmit.addContent(xBairro);
		enderEmit.addContent(cMun);
		enderEmit.addContent(xMun);
		enderEmit.addContent(UF);
		enderEmit.addContent(CEP);
		// ROOT - 3º NÍVEL
		emit.addContent(IE);
		emit.addContent(CRT);

		// Calculando timezone.
		Calendar cal = new GregorianCalendar();
		TimeZone tz = cal.getTimeZone();
		int time = tz.getOffset(System.currentTimeMillis()) / 3600000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		//Calculando data com fuso horário.
		String data_semformato = sdf.format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":00");

		//Proximo nNF a partir do auxiliar
		int nnfAuxiliar = Integer.valueOf(o_i.getnNF());
		
		// Unlike vincularIdeEmit, the number advances whatever NumeracaoAutomatica says, so 41 is
		// written as 42.
		nnfAuxiliar++;
		
		String pszcNF = pesquisarValor("IDE\\cNF",1);

		//Atribuindo os dados aos elementos.			
		cUF.setText(o_i.getcUF());  cNF.setText(pszcNF);  natOp.setText(o_i.getNatOP());  indPag.setText(o_i.getIndPag());
		mod.setText(o_i.getMod()); serie.setText(o_i.getSerie()); nNF.setText(String.valueOf(nnfAuxiliar));
		dhEmi.setText(data_formatada); tpNF.setText(o_i.getTpNF()); idDest.setText(o_i.getIdDest());
		cMunFG.setText(o_i.getcMunFG()); tpImp.setText(o_i.getTpImp()); tpEmis.setText(o_i.getTpEmis()); cDV.setText(cDV_str);

		// Same mapping as the normal variant, written with the condition inverted: 3 becomes 2 and
		// anything else is copied.
		if (o_c.getTipoAmbiente().equals("3")) {
			tpAmb.setText("2");
		}
		else {
			tpAmb.setText(o_c.getTipoAmbiente());
		}
		finNFe.setText(o_i.getFinNfe()); indFinal.setText(o_i.getIndFinal()); indPres.setText(o_i.getIndPres());
		procEmi.setText("0"); verProc.setText(o_i.getVerProc());

		CNPJ.setText(o_em.getCNPJ()); xNome.setText(o_em.getxNome());

		xLgr.setText(o_endem.getxLgr()); nro.setText(o_endem.getNro()); xBairro.setText(o_endem.getxBairro());
		cMun.setText(o_endem.getcMun()); xMun.setText(o_endem.getxMun()); UF.setText(o_endem.getUF());
		CEP.setText(o_endem.getCEP());

		IE.setText(o_em.getIE()); CRT.setText(o_em.getCRT());


		return nnfAuxiliar;

	}


	/**
	 * Builds dest with JDOM from the tagged opening array. It follows the same length and alphabet
	 * rules as fnGerarDest, but leaves escaping to JDOM's output. indIEDest comes after enderDest.
	 */
	public void vincularDest(String[] abertura) {

		String CPF = procurarTagPersistencia("pszCPF",abertura);

		if(CPF != "") {
			// dest is attached before the ID is validated. A TelleviaException thrown below
			// therefore leaves dest, possibly holding an idEstrangeiro with no text, already
			// inside infNFe.
			Element dest= new Element("dest",XSI_NAMESPACE);
			infNFe.addContent(dest);

			char[] alfabetoValidador =  {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
					'P','Q','R','S','T','U','V','X','W','Y','Z','0','1',
					'2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};

			// Same length rules as fnGerarDest: 14 is CNPJ, 11 is CPF, other lengths up to 14
			// throw, and longer values are checked against the alphabet as foreign IDs.
			if(CPF.length()==14){
				Element CNPJ_dest = new Element("CNPJ",XSI_NAMESPACE);
				dest.addContent(CNPJ_dest);
				CNPJ_dest.setText(CPF);
			}
			else if (CPF.length()==11) {
				Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
				dest.addContent(CPF_dest);	
				CPF_dest.setText(CPF);
			}
			else if(CPF.length()<=14) {
				throw new TelleviaException("Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");				
			}
			else{
				Element ID_dest = new Element("idEstrangeiro",XSI_NAMESPACE);
				dest.addContent(ID_dest);			

				CPF = CPF.toUpperCase();

				int tamanhoID = CPF.length();

				int i = 0,j = 0;

				// cada caractere aceito desconta um do tamanho; sobra indica caractere invalido
				for(i=0;i<alfabetoValidador.length;i++) {

					for(j=0;j<CPF.length();j++) {
						char itemCPF = CPF.charAt(j);

						if(itemCPF == alfabetoValidador[i]) {
							tamanhoID--;
						}
					}				
				}

				// The alphabet has no repeats, so a leftover count equals the number of rejected
				// characters. AB-1234567890123 leaves 1 because of the hyphen.
				if(tamanhoID>0){
					throw new TelleviaException("Conteúdo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");
				}
				else {
					ID_dest.setText(CPF);
				}
			}

			//ELEMENTOS
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest = new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);

			//VERIFICA SE O NOME ESTA VAZIO
			String nome_dest = procurarTagPersistencia("pszNome",abertura);
			// xNome is added only for a non-empty name, and before enderDest, which keeps the
			// layout order.
			if(!nome_dest.equals("")) {
				dest.addContent(xNome_dest); xNome_dest.setText(nome_dest);
			}

			//VERIFICA SE O lOGRADOURO ESTA VAZIO
			String valor_tag = procurarTagPersistencia("pszLgr",abertura);

			if(valor_tag != "") {				
				// With a street, enderDest gets xLgr, nro, xBairro, cMun, xMun and UF, and
				// indIEDest 9 follows it in dest. CEP is appended last inside enderDest, and only
				// when filled.
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);//NIVEL 3
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
				//PREENCHER
				xLgr_dest.setText(procurarTagPersistencia("pszLgr",abertura));
				nro_dest.setText(procurarTagPersistencia("psznro",abertura));
				xBairro_dest.setText(procurarTagPersistencia("pszBairro",abertura));
				cMun_dest.setText(procurarTagPersistencia("pszcMun",abertura));
				xMun_dest.setText(procurarTagPersistencia("pszMunicipio",abertura));
				UF_dest.setText(procurarTagPersistencia("pszUF",abertura));							
				//PREENCHE O CEP CASO HAJA UM.
				valor_tag = procurarTagPersistencia("pszCEP",abertura);
				if(valor_tag != "") {
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(valor_tag);
				}//FIM DA VERIFICAO DO CEP PREENCHE E ADICIONA CEP
			}//FIM DA INSERCAO DE LOGRADOURO NA TAG
			else {
				// Without a street, indIEDest is still written with 9.
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
			}

			//PREENCHE O email CASO HAJA UM.
			String email = procurarTagPersistencia("pszEmail",abertura);
			// email closes dest when it is non-empty.
			if(!email.equals("")) {
				dest.addContent(email_dest);
				email_dest.setText(email);
			}

		}


	}

	/**
	 * Contingency form of vincularDest that takes positional lists instead of tagged values.
	 * retDest holds the ID at 0, the name at 3 and the email at 5. retEnderDest holds xLgr, nro,
	 * xBairro, cMun, xMun, UF and CEP at 0 to 6. A list shorter than the index read throws
	 * IndexOutOfBoundsException.
	 */
	public void vincularDestContingencia(ArrayList<String> retDest, ArrayList<String> retEnderDest) {

		String CPF = retDest.get(0);

		if(CPF != "") {
			// As in vincularDest, dest is attached before validation, so a rejected ID leaves it
			// inside infNFe.
			Element dest= new Element("dest",XSI_NAMESPACE);
			infNFe.addContent(dest);

			char[] alfabetoValidador =  {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
					'P','Q','R','S','T','U','V','X','W','Y','Z','0','1',
					'2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};

			if(CPF.length()==14){
				Element CNPJ_dest = new Element("CNPJ",XSI_NAMESPACE);
				dest.addContent(CNPJ_dest);
				CNPJ_dest.setText(CPF);
			}
			else if (CPF.length()==11) {
				Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
				dest.addContent(CPF_dest);	
				CPF_dest.setText(CPF);
			}
			else if(CPF.length()<=14) {
				throw new TelleviaException("Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");				
			}
			else{
				Element ID_dest = new Element("idEstrangeiro",XSI_NAMESPACE);
				dest.addContent(ID_dest);			

				CPF = CPF.toUpperCase();

				int tamanhoID = CPF.length();

				int i = 0,j = 0;

				// cada caractere aceito desconta um do tamanho; sobra indica caractere invalido
				for(i=0;i<alfabetoValidador.length;i++) {

					for(j=0;j<CPF.length();j++) {
						char itemCPF = CPF.charAt(j);

						if(itemCPF == alfabetoValidador[i]) {
							tamanhoID--;
						}
					}				
				}

				if(tamanhoID>0){
					throw new TelleviaException("Conteúdo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificação.");
				}
				else {
					ID_dest.setText(CPF);
				}
			}

			//ELEMENTOS
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest = new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);

			//VERIFICA SE O NOME ESTA VAZIO
			String nome_dest = retDest.get(3);
			if(!nome_dest.equals("")) {
				dest.addContent(xNome_dest); xNome_dest.setText(nome_dest);
			}

			//VERIFICA SE O lOGRADOURO ESTA VAZIO
			String logradouro_dest = retEnderDest.get(0);
			if(logradouro_dest != "") {				
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
				//PREENCHER
				xLgr_dest.setText(logradouro_dest);
				nro_dest.setText(retEnderDest.get(1));
				xBairro_dest.setText(retEnderDest.get(2));
				cMun_dest.setText(retEnderDest.get(3));
				xMun_dest.setText(retEnderDest.get(4));
				UF_dest.setText(retEnderDest.get(5));

				//PREENCHE O CEP CASO HAJA UM.
				String cep_dest = retEnderDest.get(6);
				if(cep_dest != "") {
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(cep_dest);
				}
			}//FIM DA INSERCAO DE LOGRADOURO NA TAG
			else {
				dest.addContent(indIEDest_dest);//indIEDest vem depois de enderDest segundo o layout
				indIEDest_dest.setText("9");
			}

			//PREENCHE O email.

			dest.addContent(email_dest);
			// Unlike vincularDest, email is attached whenever a dest exists, even when index 5
			// holds an empty string.
			email_dest.setText(retDest.get(5));

		}




	}



	
	/**
	 * Appends one det with nItem as its attribute. nItem is 1-based and also indexes
	 * valoresConfCombustivel. venda holds the item's tagged persistence values. icms, pis and
	 * cofins are cast to the class matching escolha_icms, escolha_pis and escolha_cofins, so a
	 * mismatch throws ClassCastException. When impConfig is true, ICMS and ST amounts are
	 * recomputed from the rates. habilitar "1".."4" adds vTotTrib; only "2".."4" also add
	 * infAdProd. Throws TelleviaException when a discount is not below the product value, or when
	 * ISS is combined with ICMS.
	 */
	public void vincularDet(String[] abertura, final String[] venda, final Object icms, final Object pis, final Object cofins, int nItem, final boolean impConfig, final String habilitar) {
	//ELEMENTOS	
		double vProd_valor = 0;
		double vServ_valor = 0;
		double vDescAcres_valor = 0;
		double qProd_valor = 0;
		double vUnCom_valor = 0;
		double vAliquota_valor = 0;
		double pICMS_valor = 0;
		double pICMSST_valor = 0;
		double vICMS_valor = 0;
		double vICMSST_valor = 0;
		double vICMSDeson_valor = 0;
		double vOutro_valor = 0;
		double vTotTrib_valor = 0;	
	
		double vBCIcmsPisCofins_valor = 0;
		double vBCIss_valor = 0;
		double vPis_valor = 0;
		double vCOFINS_valor = 0;
		double vISS_valor = 0;
	
		// vBCAux_valor keeps the base from before the ICMS branches reduce or zero
		// vBCIcmsPisCofins_valor. The approximate-tax step reads it.
		double vBCAux_valor = 0;
	
		String valorDescFormat = "";
		String valorVbcFormat = "";
		String valorVicmsFormat = "";
		String valorVicmsstFormat = "";
		String aliquota_str = ""; 
		String orig_str = ""; 
	
		// o_prod supplies fallbacks for NCM, CFOP and indTot. iss supplies the ISSQN values when
		// escolha_iss is set.
		ProdAuxiliar o_prod = (ProdAuxiliar) Objetos.getInstance(7);
		IssQnAuxiliar iss = (IssQnAuxiliar) Objetos.getInstance(11);

		// Everything hangs off this local det, which is attached to infNFe only at the very end.
		// An exception anywhere in this method therefore adds nothing of this item to infNFe.
		Element det = new Element("det", XSI_NAMESPACE); 
		Element prod = new Element("prod", XSI_NAMESPACE);
		Element cProd = new Element("cProd", XSI_NAMESPACE);
		Element cEAN = new Element("cEAN", XSI_NAMESPACE);
		Element xProd = new Element("xProd", XSI_NAMESPACE);
		Element NCM = new Element("NCM", XSI_NAMESPACE);
		Element CEST = new Element("CEST", XSI_NAMESPACE);
		Element CFOP = new Element("CFOP", XSI_NAMESPACE);
		Element uCom = new Element("uCom", XSI_NAMESPACE);
		Element qCom = new Element("qCom", XSI_NAMESPACE);
		Element vUnCom = new Element("vUnCom", XSI_NAMESPACE);
		Element vProd = new Element("vProd", XSI_NAMESPACE);
		Element cEANTrib = new Element("cEANTrib", XSI_NAMESPACE);
		Element uTrib = new Element("uTrib", XSI_NAMESPACE);
		Element qTrib = new Element("qTrib", XSI_NAMESPACE);
		Element vUnTrib = new Element("vUnTrib", XSI_NAMESPACE);
		Element vDesc = new Element("vDesc", XSI_NAMESPACE);
		Element vOutro = new Element("vOutro", XSI_NAMESPACE);
		Element indTot = new Element("indTot", XSI_NAMESPACE);

		Element imposto = new Element("imposto", XSI_NAMESPACE);
		Element vTotTrib = new Element("vTotTrib", XSI_NAMESPACE);
		Element infAdProd = new Element("infAdProd", XSI_NAMESPACE);
		
	//ESTRUTURA
		det.addContent(prod);
		// prod children up to vUnTrib are attached in layout order now. vOutro or vDesc, indTot
		// and comb are appended after the discount logic, and CEST is removed later if no code is
		// found.
		prod.addContent(cProd);
		prod.addContent(cEAN);
		prod.addContent(xProd);
		prod.addContent(NCM);
		prod.addContent(CEST);
		prod.addContent(CFOP);
		prod.addContent(uCom);
		prod.addContent(qCom);
		prod.addContent(vUnCom);
		prod.addContent(vProd);
		prod.addContent(cEANTrib);
		prod.addContent(uTrib);
		prod.addContent(qTrib);
		prod.addContent(vUnTrib);
		
	//CALCULOS
		String tipo_acrescdesc= procurarTagPersistencia("pszTipoDescAcresc", venda);
		// The price, the discount or surcharge amount and the quantity are parsed with
		// Double.valueOf, so an empty or non-numeric value throws NumberFormatException before
		// anything is attached.
		vUnCom_valor = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", venda));
		vDescAcres_valor = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", venda));
		qProd_valor = Double.valueOf(procurarTagPersistencia("pszQuantidade", venda));
		
		// A filled strNCM marks a sale that carries its own tax-law data (configLei). The
		// approximate-tax step then calls NFCe.retInfoNcm(venda) instead of looking the NCM up in
		// the table. Otherwise the NCM comes from pszNCM.
		String ncm = procurarTagPersistencia("strNCM", venda);
		boolean configLei = !ncm.equals("") ? true : false;
		ncm = !configLei ? procurarTagPersistencia("pszNCM", venda) : ncm; 
		
		aliquota_str = procurarTagPersistencia("pszCargaTributaria", venda).toUpperCase();
		if(aliquota_str.startsWith("F") || aliquota_str.startsWith("N") || aliquota_str.startsWith("I"))
			vAliquota_valor = 0;
		else
			vAliquota_valor = Double.valueOf(aliquota_str);
		// vProd is price times quantity, brought to two decimals by arredondarTruncar. For 1.999
		// at quantity 3 the raw product is 5.997 before that step.
		vProd_valor = vUnCom_valor * qProd_valor;
			double auxiliar = arredondarTruncar(vProd_valor, 2);
			vProd_valor = auxiliar;
			// For a service item the amount moves from vProd_valor to vServ_valor, so the vProd
			// element of that item shows 0.00.
			if(!escolha_iss.trim().isEmpty()) {
				vServ_valor = vProd_valor;
				vProd_valor = 0;
			}
		
		// Element text uses two decimals for amounts and rates and ten for the unit price.
		// formatarValor turns any comma from the default locale into a dot.
		String valorProdFormat = formatarValor("%.2f", vProd_valor);
		String valorUnidadeFormat = formatarValor("%.10f", vUnCom_valor);
		String valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
		
		// A$ is a surcharge. The base becomes vProd plus the amount and vOutro carries it.
		// vDescAcres_valor is zeroed, so the surcharge reaches vOutroTotalIcmsPisCofins but not
		// vDescTotal. For vProd 10.00 and 1.50 the base is 11.50. A zero or negative amount
		// removes vOutro again.
		if (tipo_acrescdesc.equals("A$")){
			prod.addContent(vOutro);
			vBCIcmsPisCofins_valor = vProd_valor + vDescAcres_valor;
			vOutro_valor = vDescAcres_valor;
			valorDescFormat = formatarValor("%.2f", vOutro_valor);
			vDescAcres_valor = 0;
			vOutro.setText(valorDescFormat);
			if(vOutro_valor <= 0) {
				prod.removeAttribute("vOutro");
				prod.removeContent(vOutro);
			}
		}
			
		else if (tipo_acrescdesc.equals("D$")){
			// D$ is a discount and must be strictly below vProd, otherwise TelleviaException is
			// thrown. A positive discount adds vDesc and lowers the base: 10.00 less 2.00 gives
			// 8.00. A discount of 0 adds nothing and leaves the base to the default below.
			if (vDescAcres_valor < vProd_valor) {
				if(vDescAcres_valor > 0) {
					prod.addContent(vDesc);
					vBCIcmsPisCofins_valor = vProd_valor - vDescAcres_valor;
					valorDescFormat = formatarValor("%.2f", vDescAcres_valor);
					vDesc.setText(valorDescFormat);
				}
			}
			else {
				throw new TelleviaException("Valor desc/acresc maior que o valor do produto:" + vDescAcres_valor +">"+vProd_valor);
			}
		}
			 
		// A base still at zero falls back to vProd. This covers an item with no adjustment, an
		// unknown adjustment type or a zero discount.
		vBCIcmsPisCofins_valor = vBCIcmsPisCofins_valor == 0 ? vProd_valor : vBCIcmsPisCofins_valor;
		// indTot is appended after vDesc or vOutro, so the optional element sits before it.
		prod.addContent(indTot);
	
	//COMBUSTIVEL
		int iIndice = nItem - 1;
		// valoresConfCombustivel is indexed by nItem - 1, so nItem must be at least 1 and within
		// the list. An empty entry means the item has no fuel data. The entry is split on D_PIPE,
		// prefixed with a backslash for split's regular expression.
		if (!valoresConfCombustivel.get(iIndice).isEmpty()) {
			
			String[] pszConfCombustivel = valoresConfCombustivel.get(iIndice).split("\\"+D_PIPE);
			
			Element comb = new Element("comb", XSI_NAMESPACE);
			Element cProdANP = new Element("cProdANP", XSI_NAMESPACE);
			Element pMixGN = new Element("pMixGN", XSI_NAMESPACE);
			Element CODIF = new Element("CODIF", XSI_NAMESPACE);
			Element qTemp = new Element("qTemp", XSI_NAMESPACE);
			Element UFCons = new Element("UFCons", XSI_NAMESPACE);
			Element CIDE = new Element("CIDE", XSI_NAMESPACE);
			Element qBCProd = new Element("qBCProd", XSI_NAMESPACE);
			Element vAliqProd = new Element("vAliqProd", XSI_NAMESPACE);
			Element vCIDE = new Element("vCIDE", XSI_NAMESPACE);
			Element encerrante = new Element("encerrante", XSI_NAMESPACE);
			Element nBico = new Element("nBico", XSI_NAMESPACE);
			Element nBomba = new Element("nBomba", XSI_NAMESPACE);
			Element nTanque = new Element("nTanque", XSI_NAMESPACE);
			Element vEncIni = new Element("vEncIni", XSI_NAMESPACE);
			Element vEncFin = new Element("vEncFin", XSI_NAMESPACE);
			
			//Cria a estrutura
			prod.addContent(comb);
			comb.addContent(cProdANP);
			comb.addContent(pMixGN);
			comb.addContent(CODIF);
			comb.addContent(qTemp);
			comb.addContent(UFCons);
			comb.addContent(CIDE);
				CIDE.addContent(qBCProd);
				CIDE.addContent(vAliqProd);
				CIDE.addContent(vCIDE);
			comb.addContent(encerrante);
				encerrante.addContent(nBico);
				encerrante.addContent(nBomba);
				encerrante.addContent(nTanque);
				encerrante.addContent(vEncIni);
				encerrante.addContent(vEncFin);
			
			//Pega as informações do persistenciadados
			String pszcProdANP = procurarTagPersistencia("pszcProdANP", pszConfCombustivel);
			cProdANP.setText(pszcProdANP);
			
			String pszpMixGN = procurarTagPersistencia("pszpMixGN", pszConfCombustivel);
			// A blank or single-space value removes pMixGN. Otherwise the value is reparsed and
			// written with four decimals, so 0.5 becomes 0.5000. qTemp, qBCProd, vAliqProd and
			// vCIDE follow the same pattern; CODIF and nBomba do too, but without reformatting.
			if( pszpMixGN.equals("") || pszpMixGN.equals(" ") || pszpMixGN.equals(null) ){
				comb.removeContent(pMixGN);
			} else {
				double pszpMixGNDouble = Double.valueOf(pszpMixGN);
				pszpMixGN = String.format("%.4f", pszpMixGNDouble).replace(",", ".");
				pMixGN.setText(pszpMixGN);
			}

			String pszCODIF = procurarTagPersistencia("pszCODIF", pszConfCombustivel);
			if( pszCODIF.equals("") || pszCODIF.equals(" ") || pszCODIF.equals(null) ){
				comb.removeContent(CODIF);
			} else {
				CODIF.setText(pszCODIF);
			}
			
			String pszqTemp = procurarTagPersistencia("pszqTemp", pszConfCombustivel);
			if( pszqTemp.equals("") || pszqTemp.equals(" ") || pszqTemp.equals(null) ){
				comb.removeContent(qTemp);
			} else {
				double pszqTempDouble = Double.valueOf(pszqTemp);
				pszqTemp = String.format("%.4f", pszqTempDouble).replace(",", ".");
				qTemp.setText(pszqTemp);
			}
			
			String pszUFCons = procurarTagPersistencia("pszUFCons", pszConfCombustivel);
			UFCons.setText(pszUFCons);
			
			String pszqBCProd = procurarTagPersistencia("pszqBCProd", pszConfCombustivel);
			if( pszqBCProd.equals("") || pszqBCProd.equals(" ") || pszqBCProd.equals(null) ){
				CIDE.removeContent(qBCProd);
			} else {
				double pszqBCProdDouble = Double.valueOf(pszqBCProd);
				pszqBCProd = String.format("%.4f", pszqBCProdDouble).replace(",", ".");
				qBCProd.setText(pszqBCProd);
			}
			
			String pszvAliqProd = procurarTagPersistencia("pszvAliqProd", pszConfCombustivel);
			if( pszvAliqProd.equals("") || pszvAliqProd.equals(" ") || pszvAliqProd.equals(null) ){
				CIDE.removeContent(vAliqProd);
			} else {
				double pszvAliqProdDouble = Double.valueOf(pszvAliqProd);
				pszvAliqProd = String.format("%.4f", pszvAliqProdDouble).replace(",", ".");
				vAliqProd.setText(pszvAliqProd);
			}
			
			String pszvCIDE = procurarTagPersistencia("pszvCIDE", pszConfCombustivel);
			if( pszvCIDE.equals("") || pszvCIDE.equals(" ") || pszvCIDE.equals(null) ){
				CIDE.removeContent(vCIDE);
			} else {
				double pszvCIDEDouble = Double.valueOf(pszvCIDE);
				pszvCIDE = String.format("%.4f", pszvCIDEDouble).replace(",", ".");
				vCIDE.setText(pszvCIDE);
			}
			
			// CIDE is removed only when all three of its values were blank. The test still works
			// after formatting, because a filled value never becomes blank.
			if( (pszvCIDE.equals("") || pszvCIDE.equals(" ") || pszvCIDE.equals(null)) &&
				(pszqBCProd.equals("") || pszqBCProd.equals(" ") || pszqBCProd.equals(null)) &&
				(pszvAliqProd.equals("") || pszvAliqProd.equals(" ") || pszvAliqProd.equals(null)) ){
				comb.removeContent(CIDE);
			}
			
			// nBico, nTanque and both meter readings are set as read and stay even when empty.
			// cProdANP and UFCons above behave the same way.
			String psznBico = procurarTagPersistencia("psznBico", pszConfCombustivel);
			nBico.setText(psznBico);
			
			String psznBomba = procurarTagPersistencia("psznBomba", pszConfCombustivel);
			if( psznBomba.equals("") || psznBomba.equals(" ") || psznBomba.equals(null) ){
				encerrante.removeContent(nBomba);
			} else {
				nBomba.setText(psznBomba);
			}
			
			String psznTanque = procurarTagPersistencia("psznTanque", pszConfCombustivel);
			nTanque.setText(psznTanque);
			
			String pszvEncInicial = procurarTagPersistencia("pszvEncInicial", pszConfCombustivel);
			vEncIni.setText(pszvEncInicial);
			
			String pszvEncFinal = procurarTagPersistencia("pszvEncFinal", pszConfCombustivel);
			vEncFin.setText(pszvEncFinal);
			
		}
		
	//IMPOSTOS
		det.addContent(imposto);
	
	//ICMS	
		pICMS_valor = vAliquota_valor / 100;
		// Default ICMS from the item's own rate: base times rate / 100, brought to two places.
		// With base 8.00 and rate 18 the raw value is 1.44. The branches below may overwrite or
		// zero these values.
		vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
		double auxiliarICMS = arredondarTruncar(vICMS_valor, 2);
		vICMS_valor = auxiliarICMS;
		valorVbcFormat = formatarValor("%.2f", vBCIcmsPisCofins_valor);
		valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
	
		// qCom and qTrib use four decimals, so a quantity of 3 becomes 3.0000.
		String qComFormat = formatarValor("%.4f", qProd_valor);
		String qComuTrib = procurarTagPersistencia("pszUnidadeMedida", venda);
		cProd.setText(procurarTagPersistencia("pszCodigoItem", venda));
		xProd.setText(procurarTagPersistencia("pszDescricaoItem", venda));
		// NCM falls back to o_prod when the sale has none. ncm itself is updated too, because the
		// table lookup later uses it.
		if (!ncm.equals("")) {
			NCM.setText(ncm);
		}
		else {
			ncm = o_prod.getNCM();
			NCM.setText(ncm);
		} 
		// CEST comes from the sale when not blank, otherwise from PROD\\CEST in the registry. With
		// neither, the element is removed from prod.
		String pszBuscaTagCestPersistencia = procurarTagPersistencia("pszCEST", venda);
		String pszTagCestGNE = pesquisarValor("PROD\\CEST", 1);
		if(!pszBuscaTagCestPersistencia.trim().isEmpty()) {
			CEST.setText(pszBuscaTagCestPersistencia);
		}
		else if(!pszTagCestGNE.isEmpty()) {
			CEST.setText(pszTagCestGNE);
		}
		else {
			prod.removeContent(CEST);
		}
		// CFOP likewise falls back to o_prod when the sale leaves it empty.
		String cfopPersistencia = procurarTagPersistencia("pszCFOP", venda);
		if(!cfopPersistencia.equals("")) {
			CFOP.setText(cfopPersistencia);
		}
		else {
			CFOP.setText(o_prod.getCFOP());	
		}
		uCom.setText(qComuTrib);
		qCom.setText(qComFormat);
		vUnCom.setText(valorUnidadeFormat);
		vProd.setText(valorProdFormat);
		// uTrib, qTrib and vUnTrib repeat the commercial unit, quantity and unit price.
		uTrib.setText(qComuTrib);
		qTrib.setText(qComFormat);
		indTot.setText(o_prod.getIndTot());
		vUnTrib.setText(valorUnidadeFormat);
	
		// Snapshot of the base taken before any ICMS branch changes it.
		vBCAux_valor = vBCIcmsPisCofins_valor;
	
		String infoAdic_str = "";
		
		// vTotTrib is attached first so it comes before the tax groups. Its text is set at the end
		// of the method.
		if(habilitar.equals("1") || habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")) {
			imposto.addContent(vTotTrib);
		}
			
		if (escolha_icms != "") {
				
			// One ICMS wrapper holds the group chosen by escolha_icms. icms is cast to that
			// group's helper class, so a mismatched object throws ClassCastException before the
			// group is built.
			Element ICMS = new Element("ICMS", XSI_NAMESPACE);
			imposto.addContent(ICMS);
				
				if (escolha_icms.equals("ICMS00")) {
					Icms00Auxiliar imp00 = (Icms00Auxiliar) icms;
						
					Element ICMS00	 = new Element("ICMS00", XSI_NAMESPACE);
					Element orig00 	 = new Element("orig", XSI_NAMESPACE);
					Element CST00 	 = new Element("CST", XSI_NAMESPACE);
					Element modBC00  = new Element("modBC", XSI_NAMESPACE);
					Element vBC00	 = new Element("vBC", XSI_NAMESPACE);
					Element pICMS00  = new Element("pICMS", XSI_NAMESPACE);
					Element vICMS00  = new Element("vICMS", XSI_NAMESPACE);
						
					// When impConfig is true, the amount is recomputed from vAliquota_valor and
					// the base, again to two places, while the pICMS text still comes from imp00.
					// Double.valueOf(aliquota_str) here throws NumberFormatException for a rate
					// code starting with F, N or I.
					if(impConfig){
						vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(imp00.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor = vAliquota_valor / 100;
						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
						double auxiliarICMSvalor = arredondarTruncar(vICMS_valor, 2);
						vICMS_valor = auxiliarICMSvalor;
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
					}
						
					ICMS.addContent(ICMS00);
					ICMS00.addContent(orig00);
					ICMS00.addContent(CST00);
					ICMS00.addContent(modBC00);
					ICMS00.addContent(vBC00);
					ICMS00.addContent(pICMS00);
					ICMS00.addContent(vICMS00);
						
					// orig_str is kept because the approximate-tax step picks the national or the
					// import rate from it.
					orig_str = imp00.getorig();
					orig00.setText(orig_str);
					CST00.setText(imp00.getCST());
					modBC00.setText(imp00.getModBC());
					vBC00.setText(valorVbcFormat);
					pICMS00.setText(imp00.getpICMS());
					vICMS00.setText(valorVicmsFormat);

				}
				
				else if (escolha_icms.equals("ICMS10")){
					Icms10Auxiliar imp10 = (Icms10Auxiliar) icms;
						
					Element ICMS10 		= new Element("ICMS10", XSI_NAMESPACE);
					Element orig10		= new Element("orig", XSI_NAMESPACE);
					Element CST10 		= new Element("CST", XSI_NAMESPACE);
					Element modBC10 	= new Element("modBC", XSI_NAMESPACE);
					Element vBC10 		= new Element("vBC", XSI_NAMESPACE);
					Element pICMS10 	= new Element("pICMS", XSI_NAMESPACE);
					Element vICMS10 	= new Element("vICMS", XSI_NAMESPACE);
					Element modBCST10	= new Element("modBCST", XSI_NAMESPACE);
					Element vBCST10 	= new Element("vBCST", XSI_NAMESPACE);
					Element pICMSST10	= new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSST10	= new Element("vICMSST", XSI_NAMESPACE);
					
					// When impConfig is true, ST is recomputed as vBCST times vAliquota_valor /
					// 100: vBCST 100.00 at 18 gives 18.00. vICMS here is formatted but not passed
					// through arredondarTruncar.
					if(impConfig){
						
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp10.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor = vAliquota_valor/100;
						
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp10.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMSST_valor = vAliquota_valor/100;
						
						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
					
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
						vICMSST_valor = Double.parseDouble(imp10.getvBCST()) * pICMSST_valor;
						valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
						
					}
					
					ICMS.addContent(ICMS10);
					ICMS10.addContent(orig10);
					ICMS10.addContent(CST10);
					ICMS10.addContent(modBC10);
					ICMS10.addContent(vBC10);
					ICMS10.addContent(pICMS10);
					ICMS10.addContent(vICMS10);
					ICMS10.addContent(modBCST10);
					if(!imp10.getpMVAST().isEmpty()) {
						Element pMVAST10	= new Element("pMVAST", XSI_NAMESPACE);
						ICMS10.addContent(pMVAST10);
						pMVAST10.setText(imp10.getpMVAST());
					}
					if(!imp10.getpRedBCST().isEmpty()) {
						Element pRedBCST10	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMS10.addContent(pRedBCST10);
						pRedBCST10.setText(imp10.getpRedBCST());
					}
					ICMS10.addContent(vBCST10);
					ICMS10.addContent(pICMSST10);
					ICMS10.addContent(vICMSST10);	
					
					orig_str = imp10.getorig();
					orig10.setText(orig_str);
					CST10.setText(imp10.getCST());
					modBC10.setText(imp10.getModBC());
					vBC10.setText(valorVbcFormat);
					pICMS10.setText(imp10.getpICMS());
					vICMS10.setText(valorVicmsFormat);
					modBCST10.setText(imp10.getModBCST());
					vBCST10.setText(imp10.getvBCST());
					pICMSST10.setText(imp10.getpICMSST());
					vICMSST10.setText(valorVicmsstFormat);
					
					// The ST base and the formatted ST amount feed vBCSTTotalIcmsPisCofins and
					// vICMSSTTotal, which vincularTotal writes as vBCST and vST.
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imp10.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
						
				}
					
				else if (escolha_icms.equals("ICMS20")){
					Icms20Auxiliar imp20 = (Icms20Auxiliar) icms;
						
					Element ICMS20 	  = new Element("ICMS20", XSI_NAMESPACE);
					Element orig20 	  = new Element("orig", XSI_NAMESPACE);
					Element CST20 	  = new Element("CST", XSI_NAMESPACE);
					Element modBC20	  = new Element("modBC", XSI_NAMESPACE);
					Element pRedBC20  = new Element("pRedBC", XSI_NAMESPACE);
					Element vBC20	  = new Element("vBC", XSI_NAMESPACE);
					Element pICMS20	  = new Element("pICMS", XSI_NAMESPACE);
					Element vICMS20	  = new Element("vICMS", XSI_NAMESPACE);
						
					if(impConfig){
						// pRedBC reduces the base and grosses up the rate. Base 100.00 with pRedBC
						// 20 becomes 80.00, rate 12 becomes 12 / 0.8 = 15.00, and vICMS is 80.00 x
						// 0.15 = 12.00. The reduced base also serves PIS, COFINS and the totals.
						vBCIcmsPisCofins_valor = vBCIcmsPisCofins_valor-(vBCIcmsPisCofins_valor * (Double.parseDouble(imp20.getpRedBC20()) / 100));
						valorVbcFormat = formatarValor("%.2f", vBCIcmsPisCofins_valor);
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp20.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor =  Utils.arredondarTruncar((vAliquota_valor / (1 - (Double.parseDouble(imp20.getpRedBC20()) / 100))),2);
						// The grossed-up rate is stored back into imp20, so pICMS below and any
						// later reader of that object see it.
						imp20.setpICMS(String.valueOf(pICMS_valor));
						vICMS_valor = vBCIcmsPisCofins_valor *(pICMS_valor / 100);
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
					}
						
					ICMS.addContent(ICMS20);
					ICMS20.addContent(orig20);
					ICMS20.addContent(CST20);
					ICMS20.addContent(modBC20);
					ICMS20.addContent(pRedBC20);
					ICMS20.addContent(vBC20);
					ICMS20.addContent(pICMS20);
					ICMS20.addContent(vICMS20);
						
					// vICMSDeson is reformatted to two places and kept for the desoneration total;
					// motDesICMS follows it.
					if(! imp20.getvICMSDeson().isEmpty()) {
							
						vICMSDeson_valor = Double.valueOf(imp20.getvICMSDeson());	
						
						Element vICMSDeson20	= new Element("vICMSDeson", XSI_NAMESPACE);
						ICMS20.addContent(vICMSDeson20);
						vICMSDeson20.setText(formatarValor("%.2f", vICMSDeson_valor));
							
						Element motDesICMS20	= new Element("motDesICMS", XSI_NAMESPACE);
						ICMS20.addContent(motDesICMS20);
						motDesICMS20.setText(imp20.getmotDesICMS());
					}
						
					orig_str = imp20.getorig();
					orig20.setText(orig_str);
					CST20.setText(imp20.getCST());
					modBC20.setText(imp20.getModBC());
					pRedBC20.setText(imp20.getpRedBC20());
					vBC20.setText(valorVbcFormat);
					pICMS20.setText(imp20.getpICMS());
					vICMS20.setText(valorVicmsFormat);
				}
					
				else if (escolha_icms.equals("ICMS30")){	
					Icms30Auxiliar imp30 = (Icms30Auxiliar) icms;
						
					Element ICMS30		= new Element("ICMS30", XSI_NAMESPACE);	
					Element orig30		= new Element("orig", XSI_NAMESPACE);
					Element CST30		= new Element("CST", XSI_NAMESPACE);
					Element modBCST30	= new Element("modBCST", XSI_NAMESPACE);
					Element vBCST30		= new Element("vBCST", XSI_NAMESPACE);
					Element pICMSST30	= new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSST30	= new Element("vICMSST", XSI_NAMESPACE);
						
					if(impConfig){
						// When impConfig is true, ST is recomputed as vBCST times vAliquota_valor
						// / 100, the same pattern as ICMS10.
						vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(imp30.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMSST_valor = vAliquota_valor / 100;
						vICMSST_valor = Double.parseDouble(imp30.getvBCST()) * pICMSST_valor;
						valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);			
					}
						
					ICMS.addContent(ICMS30);
					ICMS30.addContent(orig30);
					ICMS30.addContent(CST30);
					ICMS30.addContent(modBCST30);
					if(!imp30.getpMVAST().isEmpty()) {
						Element pMVAST30	= new Element("pMVAST", XSI_NAMESPACE);
						ICMS30.addContent(pMVAST30);
						pMVAST30.setText(imp30.getpMVAST());
					}
					if(!imp30.getpRedBCST().isEmpty()) {
						Element pRedBCST30	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMS30.addContent(pRedBCST30);
						pRedBCST30.setText(imp30.getpRedBCST());
					}
					ICMS30.addContent(vBCST30);
					ICMS30.addContent(pICMSST30);
					ICMS30.addContent(vICMSST30);
						
					if(! imp30.getvICMSDeson().isEmpty()) {
							
						vICMSDeson_valor = Double.valueOf(imp30.getvICMSDeson());	
						Element vICMSDeson30	= new Element("vICMSDeson", XSI_NAMESPACE);
						ICMS30.addContent(vICMSDeson30);
						vICMSDeson30.setText(formatarValor("%.2f", vICMSDeson_valor));
							
						Element motDesICMS30	= new Element("motDesICMS", XSI_NAMESPACE);
						ICMS30.addContent(motDesICMS30);
						motDesICMS30.setText(imp30.getmotDesICMS());
					}

					orig_str = imp30.getorig();
					orig30.setText(orig_str);
					CST30.setText(imp30.getCST());
					modBCST30.setText(imp30.getModBCST());
					vBCST30.setText(imp30.getvBCST());
					pICMSST30.setText(imp30.getpICMSST());
					vICMSST30.setText(valorVicmsstFormat);
						
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imp30.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
						
				}
					
				else if (escolha_icms.equals("ICMS40")) {
					Icms40Auxiliar imp40 = (Icms40Auxiliar) icms;
						
					Element ICMS40		 = new Element("ICMS40", XSI_NAMESPACE);	
					Element orig40		 = new Element("orig", XSI_NAMESPACE);
					Element CST40		 = new Element("CST", XSI_NAMESPACE);
					// Element for the desonerated amount. The variable is named vICMS40, but the
					// element name is vICMSDeson.
					Element vICMS40 	 = new Element("vICMSDeson", XSI_NAMESPACE);
					Element motDesICMS40 = new Element("motDesICMS", XSI_NAMESPACE);
						
					ICMS.addContent(ICMS40);
					ICMS40.addContent(orig40);
					ICMS40.addContent(CST40);
					orig_str = imp40.getorig();
					orig40.setText(orig_str);
					CST40.setText(imp40.getCST());
						
					// Base and ICMS are zeroed. This keeps the item out of the ICMS totals and
					// also zeroes the PIS and COFINS amounts computed from the base below.
					vICMS_valor = 0;
					vBCIcmsPisCofins_valor = 0;
						
					// The desoneration pair is added only when the value is non-blank after
					// trimming.
					if(! imp40.getvICMSDeson().trim().isEmpty()) {
						vICMSDeson_valor = Double.valueOf(imp40.getvICMSDeson());
						ICMS40.addContent(vICMS40);
						vICMS40.setText(formatarValor("%.2f", vICMSDeson_valor));
							
						ICMS40.addContent(motDesICMS40);
						motDesICMS40.setText(imp40.getMotDesICMS());
							
					}
				}
				
				else if (escolha_icms.equals("ICMS51")) { //ICMS Diferido
					Icms51Auxiliar imp51 = (Icms51Auxiliar) icms;
					
					Element ICMS51 = new Element("ICMS51", XSI_NAMESPACE);
					Element orig51 = new Element("orig", XSI_NAMESPACE);
					Element CST51 = new Element("CST", XSI_NAMESPACE);
					
					ICMS.addContent(ICMS51);
					ICMS51.addContent(orig51);
					ICMS51.addContent(CST51);
					orig_str = imp51.getorig();
					orig51.setText(orig_str);
					CST51.setText(imp51.getCST());
						
					if(impConfig){
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp51.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor = vAliquota_valor/100;
						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
							
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
					}
						
					//montando o elemento
					// tag ModBC
					if(! imp51.getModBC().isEmpty()) { // 51
						Element modBC51 = new Element("modBC", XSI_NAMESPACE);
						ICMS51.addContent(modBC51);
						modBC51.setText(imp51.getModBC());
					}
					// tag RedBase
					if(! imp51.getpRedBC().isEmpty()) {// 51
						Element pRedBC51 = new Element("pRedBC", XSI_NAMESPACE);
						ICMS51.addContent(pRedBC51);
						pRedBC51.setText(imp51.getpRedBC());
					}
					// tag BCICMS
					if(! valorVbcFormat.isEmpty()){// 51
						// valorVbcFormat is filled at the start of the method, so vBC is written
						// here for ICMS51 items.
						Element vBC51 = new Element("vBC", XSI_NAMESPACE);
						ICMS51.addContent(vBC51);
						vBC51.setText(valorVbcFormat);
					}
					// tag aliquota
					if(! imp51.getpICMS().isEmpty()){// 51
						Element pICMS51 = new Element("pICMS", XSI_NAMESPACE);
						ICMS51.addContent(pICMS51);
						pICMS51.setText(imp51.getpICMS());
					}	
					// tag valor da operação
					if(! imp51.getvICMSOp().isEmpty()){// 51	
						Element vICMSOp51 = new Element("vICMSOp", XSI_NAMESPACE);
						ICMS51.addContent(vICMSOp51);
						vICMSOp51.setText(imp51.getvICMSOp());
					}					
					// tag percentual diferido
					if(! imp51.getpDif().isEmpty()){// 51
						Element pDif51 = new Element("pDif", XSI_NAMESPACE);
						ICMS51.addContent(pDif51);
						pDif51.setText(imp51.getpDif());
					}
					// tag ICMS diferido
					if(! imp51.getvICMSDif().isEmpty()){// 51
						Element vICMSDif51 = new Element("vICMSDif", XSI_NAMESPACE);
						ICMS51.addContent(vICMSDif51);
						vICMSDif51.setText(imp51.getvICMSDif());
					}	
					//tag valor do ICMS
					if(! imp51.getvICMS().isEmpty()){// 51
						// vICMS is present when imp51 has a value, but its text is the computed
						// valorVicmsFormat rather than that value.
						Element vICMS51 = new Element("vICMS", XSI_NAMESPACE);
						ICMS51.addContent(vICMS51);
						vICMS51.setText(valorVicmsFormat);
					}	
				}
				
				else if (escolha_icms.equals("ICMS60")) { //ICMS ST
					Icms60Auxiliar imp60 = (Icms60Auxiliar) icms;
					
					Element ICMS60 = new Element("ICMS60", XSI_NAMESPACE);
					Element orig60 = new Element("orig", XSI_NAMESPACE);
					Element CST60 = new Element("CST", XSI_NAMESPACE);
					
					ICMS.addContent(ICMS60);
					ICMS60.addContent(orig60);
					ICMS60.addContent(CST60);
									
					// Each retained value is reparsed and written with two decimals, independently
					// of the other. The base and ICMS are then zeroed, as for ICMS40.
					if(! imp60.getvBCSTRet().isEmpty()) { //60
						Element vBCSTRet60 = new Element("vBCSTRet", XSI_NAMESPACE);
						ICMS60.addContent(vBCSTRet60);
						vBCSTRet60.setText(formatarValor("%.2f", Double.valueOf(imp60.getvBCSTRet())));				
					}
					if(! imp60.getvICMSSTRet().isEmpty()) { //60
						Element vICMSSTRet60 = new Element("vICMSSTRet", XSI_NAMESPACE);
						ICMS60.addContent(vICMSSTRet60);
						vICMSSTRet60.setText(formatarValor("%.2f", Double.valueOf(imp60.getvICMSSTRet())));
					}
					
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
					
					orig_str = imp60.getorig();
					orig60.setText(orig_str);
					CST60.setText(imp60.getCST());
					
				}
				
				else if (escolha_icms.equals("ICMS70")) {
					Icms70Auxiliar imp70 = (Icms70Auxiliar) icms;
						
					Element ICMS70 		= new Element("ICMS70", XSI_NAMESPACE);
					Element orig70 		= new Element("orig", XSI_NAMESPACE);
					Element CST70 		= new Element("CST", XSI_NAMESPACE);
					Element modBC70 	= new Element("modBC", XSI_NAMESPACE);
					Element pRedBC70 	= new Element("pRedBC", XSI_NAMESPACE);
					Element vBC70 		= new Element("vBC", XSI_NAMESPACE);
					Element pICMS70		= new Element("pICMS", XSI_NAMESPACE);
					Element vICMS70		= new Element("vICMS", XSI_NAMESPACE);
					Element modBCST70	= new Element("modBCST", XSI_NAMESPACE);
					Element vBCST70		= new Element("vBCST", XSI_NAMESPACE);
					Element pICMSST70	= new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSST70	= new Element("vICMSST", XSI_NAMESPACE);
						
					if(impConfig){
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp70.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor = vAliquota_valor / 100;
								
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp70.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMSST_valor = vAliquota_valor / 100;
							
						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
							
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
						vICMSST_valor = Double.parseDouble(imp70.getvBCST()) * pICMSST_valor;
						valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
					}
						
					ICMS.addContent(ICMS70);
					ICMS70.addContent(orig70);
					ICMS70.addContent(CST70);
					ICMS70.addContent(modBC70);
					ICMS70.addContent(pRedBC70);
					ICMS70.addContent(vBC70);
					ICMS70.addContent(pICMS70);
					ICMS70.addContent(vICMS70);
					ICMS70.addContent(modBCST70);
					if(!imp70.getpMVAST().isEmpty()) {
						Element pMVAST70	= new Element("pMVAST", XSI_NAMESPACE);
						ICMS70.addContent(pMVAST70);
						pMVAST70.setText(imp70.getpMVAST());
					}
					if(!imp70.getpRedBCST().isEmpty()) {
						Element pRedBCST70	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMS70.addContent(pRedBCST70);
						pRedBCST70.setText(imp70.getpRedBCST());
					}
					ICMS70.addContent(vBCST70);
					ICMS70.addContent(pICMSST70);
					ICMS70.addContent(vICMSST70);
						
						
					orig_str = imp70.getorig();
					orig70.setText(orig_str);
					CST70.setText(imp70.getCST());
					modBC70.setText(imp70.getModBC());
					// pRedBC is only written here; unlike ICMS20, the base is not reduced by it.
					pRedBC70.setText(imp70.getpRedBC());
					vBC70.setText(valorVbcFormat);
					// pICMS text is valorAliqFormat, the item's formatted rate, rather than the
					// helper's value that the other groups use.
					pICMS70.setText(valorAliqFormat);
					vICMS70.setText(valorVicmsFormat);
					modBCST70.setText(imp70.getModBCST());
					vBCST70.setText(imp70.getvBCST());
					pICMSST70.setText(imp70.getpICMSST());
					vICMSST70.setText(valorVicmsstFormat);
						
					if(! imp70.getvICMSDeson().isEmpty()) {
							
						vICMSDeson_valor = Double.valueOf(imp70.getvICMSDeson());
						Element vICMSDeson70 = new Element("vICMSDeson", XSI_NAMESPACE);
						ICMS70.addContent(vICMSDeson70);
						vICMSDeson70.setText(formatarValor("%.2f", vICMSDeson_valor));
							
						Element motDesICMS70 = new Element("motDesICMS", XSI_NAMESPACE);
						ICMS70.addContent(motDesICMS70);
						motDesICMS70.setText(imp70.getmotDesICMS());
					}
						
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imp70.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);	
				}
					
				else if (escolha_icms.equals("ICMS90")) {
					Icms90Auxiliar imp90 = (Icms90Auxiliar) icms; 
					
					Element ICMS90 = new Element("ICMS90", XSI_NAMESPACE);
					Element orig90 = new Element("orig", XSI_NAMESPACE);
					Element CST90 = new Element("CST", XSI_NAMESPACE);
					
					if(impConfig) {
						// Recomputation follows the modality. The own amount is recomputed only
						// with modBC, and the ST amount only with modBCST, whose rate comes
						// straight from imp90.
						if (!imp90.getModBC().isEmpty()) {
							vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(imp90.getpICMS()) : vAliquota_valor;
							valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
							pICMS_valor = vAliquota_valor / 100;
						
							vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
							valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
						}
					
						if (!imp90.getModBCST().isEmpty()) {
							pICMSST_valor = Double.parseDouble(imp90.getpICMSST()) / 100;
							vICMSST_valor = Double.parseDouble(imp90.getvBCST()) * pICMSST_valor;
							valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
						}
					}
					
					ICMS.addContent(ICMS90);
					ICMS90.addContent(orig90);
					ICMS90.addContent(CST90);
					
					orig_str = imp90.getorig();
					orig90.setText(orig_str);
					CST90.setText(imp90.getCST());
					
					if (!imp90.getModBC().isEmpty()) {
					
						Element modBC90 = new Element("modBC", XSI_NAMESPACE);
						ICMS90.addContent(modBC90);
						modBC90.setText(imp90.getModBC());
					
						Element vBC90 = new Element("vBC", XSI_NAMESPACE);
						ICMS90.addContent(vBC90);
						vBC90.setText(valorVbcFormat);
					
						if(!imp90.getpRedBC().isEmpty()) {
							Element pRedBC90 = new Element("pRedBC", XSI_NAMESPACE);
							ICMS90.addContent(pRedBC90);
							pRedBC90.setText(imp90.getpRedBC());
						}
					
						Element pICMS90	= new Element("pICMS", XSI_NAMESPACE);
						ICMS90.addContent(pICMS90);
						pICMS90.setText(imp90.getpICMS());
						
						Element vICMS90	= new Element("vICMS", XSI_NAMESPACE);
						ICMS90.addContent(vICMS90);
						vICMS90.setText(valorVicmsFormat);
						
					}
					
					if (!imp90.getModBCST().isEmpty()) {
						Element modBCST90 = new Element("modBCST", XSI_NAMESPACE);
						ICMS90.addContent(modBCST90);
						modBCST90.setText(imp90.getModBCST());
						
						if(!imp90.getpMVAST().isEmpty()) {
							Element pMVAST90 = new Element("pMVAST", XSI_NAMESPACE);
							ICMS90.addContent(pMVAST90);
							pMVAST90.setText(imp90.getpMVAST());
						}
						
						if(!imp90.getpRedBCST().isEmpty()) {
							Element pRedBCST90 = new Element("pRedBCST", XSI_NAMESPACE);
							ICMS90.addContent(pRedBCST90);
							pRedBCST90.setText(imp90.getpRedBCST());
						}
						
						Element vBCST90	= new Element("vBCST", XSI_NAMESPACE);
						ICMS90.addContent(vBCST90);
						vBCST90.setText(imp90.getvBCST());
						
						// The ST totals grow only when this ST block is written.
						vBCSTTotalIcmsPisCofins += Double.parseDouble(imp90.getvBCST());
						
						Element pICMSST90 = new Element("pICMSST", XSI_NAMESPACE);
						ICMS90.addContent(pICMSST90);
						pICMSST90.setText(imp90.getpICMSST());
						
						Element vICMSST90 = new Element("vICMSST", XSI_NAMESPACE);
						ICMS90.addContent(vICMSST90);
						vICMSST90.setText(valorVicmsstFormat);
						
						vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
					}
					
					if(! imp90.getvICMSDeson().isEmpty()) {
							
						vICMSDeson_valor = Double.valueOf(imp90.getvICMSDeson());

						Element vICMSDeson = new Element("vICMSDeson", XSI_NAMESPACE);
						ICMS90.addContent(vICMSDeson);
						vICMSDeson.setText(formatarValor("%.2f", vICMSDeson_valor));
							
						Element motDesICMS = new Element("motDesICMS", XSI_NAMESPACE);
						ICMS90.addContent(motDesICMS);
						motDesICMS.setText(imp90.getmotDesICMS());
					}
						
				}
				
				else if (escolha_icms.equals("ICMSPart")) { //ICMS - PARTILHA
					IcmsPartAuxiliar imppart = (IcmsPartAuxiliar) icms; 
					
					Element ICMSPART = new Element("ICMSPart", XSI_NAMESPACE);
					
					Element origPART = new Element("orig", XSI_NAMESPACE);
					Element CSTPART = new Element("CST", XSI_NAMESPACE);	
					Element modBCPART = new Element("modBC", XSI_NAMESPACE);	
					Element vBCPART = new Element("vBC", XSI_NAMESPACE);
					Element pICMSPART = new Element("pICMS", XSI_NAMESPACE);
					Element vICMSPART = new Element("vICMS", XSI_NAMESPACE);
					Element modBCSTPART =  new Element("modBCST", XSI_NAMESPACE);
					Element vBCSTPART = new Element("vBCST", XSI_NAMESPACE);
					Element pICMSSTPART = new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSSTPART = new Element("vICMSST", XSI_NAMESPACE);
					Element pBCOpPART = new Element("pBCOp", XSI_NAMESPACE);
					Element UFSTPART = new Element("UFST", XSI_NAMESPACE);
					
					if(impConfig) {
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imppart.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						
						pICMS_valor = vAliquota_valor/100;
							
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imppart.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
							
						pICMSST_valor = vAliquota_valor/100;

						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
							
						vICMSST_valor = Double.parseDouble(imppart.getvBCST()) * pICMSST_valor;
						valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
					}
					
					ICMS.addContent(ICMSPART);
					
					ICMSPART.addContent(origPART);
					ICMSPART.addContent(CSTPART);
					ICMSPART.addContent(modBCPART);
					ICMSPART.addContent(vBCPART);
					if(!imppart.getpRedBC().isEmpty()) {
						Element pRedBCPart = new Element("pRedBC", XSI_NAMESPACE);
						ICMSPART.addContent(pRedBCPart);
						pRedBCPart.setText(imppart.getpRedBC());
					}
					ICMSPART.addContent(pICMSPART);
					ICMSPART.addContent(vICMSPART);
					ICMSPART.addContent(modBCSTPART);
					if(!imppart.getpMVAST().isEmpty()) {
						Element pMVASTPART	= new Element("pMVAST", XSI_NAMESPACE);
						ICMSPART.addContent(pMVASTPART);
						pMVASTPART.setText(imppart.getpMVAST());
					}
					if(!imppart.getpRedBCST().isEmpty()) {
						Element pRedBCST90	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMSPART.addContent(pRedBCST90);
						pRedBCST90.setText(imppart.getpRedBCST());
					}
					ICMSPART.addContent(vBCSTPART);
					ICMSPART.addContent(pICMSSTPART);
					ICMSPART.addContent(vICMSSTPART);
					ICMSPART.addContent(pBCOpPART);
					ICMSPART.addContent(UFSTPART);
					
					orig_str = imppart.getorig();
					origPART.setText(orig_str);
					CSTPART.setText(imppart.getCST());
					modBCPART.setText(imppart.getModBC());
					vBCPART.setText(valorVbcFormat);
					pICMSPART.setText(imppart.getpICMS());
					vICMSPART.setText(valorVicmsFormat);
					modBCSTPART.setText(imppart.getModBCST());
					vBCSTPART.setText(imppart.getvBCST());
					pICMSSTPART.setText(imppart.getpICMSST());
					vICMSSTPART.setText(valorVicmsstFormat);
					pBCOpPART.setText(imppart.getpBCOp());
					UFSTPART.setText(imppart.getUFST());
					
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imppart.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
				}
					
				else if (escolha_icms.equals("ICMSST")) { // ICMS - SUBSTITUICAO TRIBUTARIA
					IcmsStAuxiliar impst = (IcmsStAuxiliar) icms;
					
					Element ICMSST = new Element("ICMSST", XSI_NAMESPACE);
					
					Element origST = new Element("orig", XSI_NAMESPACE);
					Element CSTST = new Element("CST", XSI_NAMESPACE);	
					Element vBCSTRetST = new Element("vBCSTRet", XSI_NAMESPACE);
					Element vICMSSTRetST = new Element("vICMSSTRet", XSI_NAMESPACE);
					Element vBCSTDestST = new Element("vBCSTDest", XSI_NAMESPACE);
					Element vICMSSTDestST = new Element("vICMSSTDest", XSI_NAMESPACE);
					
					ICMS.addContent(ICMSST);
					
					ICMSST.addContent(origST);
					ICMSST.addContent(CSTST);	
					ICMSST.addContent(vBCSTRetST);
					ICMSST.addContent(vICMSSTRetST);
					ICMSST.addContent(vBCSTDestST);
					ICMSST.addContent(vICMSSTDestST);
					
					orig_str = impst.getorig();
					origST.setText(orig_str);
					CSTST.setText(impst.getCST());
					vBCSTRetST.setText(impst.getvBCSTRet());
					vICMSSTRetST.setText(impst.getvICMSSTRet());
					vBCSTDestST.setText(impst.getvBCSTDest());
					vICMSSTDestST.setText(impst.getvICMSSTDest());
					
					vICMSSTTotal += vICMS_valor;
				}
				
				else if (escolha_icms.equals("ICMSSN101")) {
					IcmsSn101Auxiliar imp101 = (IcmsSn101Auxiliar) icms;
					
					Element ICMSSN101 = new Element("ICMSSN101", XSI_NAMESPACE);
					Element origSN101 = new Element("orig", XSI_NAMESPACE);
					Element CSOSNSN101 = new Element("CSOSN", XSI_NAMESPACE);
					Element pCredSNSN101 = new Element("pCredSN", XSI_NAMESPACE);
					Element vCredICMSSNSN101 = new Element("vCredICMSSN", XSI_NAMESPACE);
					
					ICMS.addContent(ICMSSN101);
					ICMSSN101.addContent(origSN101);
					ICMSSN101.addContent(CSOSNSN101);
					ICMSSN101.addContent(pCredSNSN101);
					ICMSSN101.addContent(vCredICMSSNSN101);
					
					vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(imp101.getvCredICMSSN()) : vAliquota_valor;
					
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
					
					orig_str = imp101.getorig();
					origSN101.setText(orig_str);
					CSOSNSN101.setText(imp101.getCSOSN());
					// pCredSN shows vAliquota_valor and vCredICMSSN shows the ICMS computed at the
					// start, both to two places: base 8.00 at 2.5 gives 0.20. Base and ICMS were
					// already zeroed for the totals.
					pCredSNSN101.setText(formatarValor("%.2f", vAliquota_valor));
					vCredICMSSNSN101.setText(valorVicmsFormat);
				}
					
				else if(escolha_icms.equals("ICMSSN102")) {
					IcmsSn102Auxiliar imp102 = (IcmsSn102Auxiliar) icms;
						
					Element ICMSSN102 = new Element("ICMSSN102", XSI_NAMESPACE);
					Element origSN102 = new Element("orig", XSI_NAMESPACE);
					Element CSOSN102 = new Element("CSOSN", XSI_NAMESPACE);
						
					ICMS.addContent(ICMSSN102);
					ICMSSN102.addContent(origSN102);
					ICMSSN102.addContent(CSOSN102);
						
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
						
					orig_str = imp102.getorig();
					origSN102.setText(orig_str);
					CSOSN102.setText(imp102.getCSOSN());
						
				}
				
				else if(escolha_icms.equals("ICMSSN201")) {
					IcmsSn201Auxiliar imp201 = (IcmsSn201Auxiliar) icms;
						
					Element ICMSSN201		= new Element("ICMSSN201", XSI_NAMESPACE);
					Element origSN201		= new Element("orig", XSI_NAMESPACE);
					Element CSOSNSN201		= new Element("CSOSN", XSI_NAMESPACE);
					Element modBCSTSN201	= new Element("modBCST", XSI_NAMESPACE);
					Element VBCSTSN201		= new Element("vBCST", XSI_NAMESPACE);
					Element pICMSSTSN201	= new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSSTSN201	= new Element("vICMSST", XSI_NAMESPACE);
					Element pCredSNSN201 	= new Element("pCredSN", XSI_NAMESPACE);
					Element vCredICMSSNSN201= new Element("vCredICMSSN", XSI_NAMESPACE);
						
					if(impConfig) {
							vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp201.getpICMSST()) : vAliquota_valor;
							valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
									
							pICMSST_valor = vAliquota_valor/100;
								
							vICMSST_valor = Double.parseDouble(imp201.getvBCST()) * pICMSST_valor;	
							valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
					}
						
					ICMS.addContent(ICMSSN201);
					ICMSSN201.addContent(origSN201);
					ICMSSN201.addContent(CSOSNSN201);
					ICMSSN201.addContent(modBCSTSN201);
					if(!imp201.getpMVAST().isEmpty()) {
						Element pMVAST201	= new Element("pMVAST", XSI_NAMESPACE);
						ICMSSN201.addContent(pMVAST201);
						pMVAST201.setText(imp201.getpMVAST());
					}
					if(!imp201.getpRedBCST().isEmpty()) {
						Element pRedBCPart	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMSSN201.addContent(pRedBCPart);
						pRedBCPart.setText(imp201.getpRedBCST());
					}
					ICMSSN201.addContent(VBCSTSN201);
					ICMSSN201.addContent(pICMSSTSN201);
					ICMSSN201.addContent(vICMSSTSN201);
					ICMSSN201.addContent(pCredSNSN201);
					ICMSSN201.addContent(vCredICMSSNSN201);
						
					// The SN groups zero base and ICMS like ICMS40, while their ST amounts still
					// reach the ST totals.
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
						
					orig_str = imp201.getorig();
					origSN201.setText(orig_str);
					CSOSNSN201.setText(imp201.getCSOSN());
					modBCSTSN201.setText(imp201.getModBCST());
					VBCSTSN201.setText(imp201.getvBCST());
					pICMSSTSN201.setText(imp201.getpICMSST());
					vICMSSTSN201.setText(valorVicmsstFormat);
					pCredSNSN201.setText(imp201.getpCredSN());
					vCredICMSSNSN201.setText(imp201.getvCredICMSSN());
						
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imp201.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
					
				}
					
				else if(escolha_icms.equals("ICMSSN202")) {
					IcmsSn202Auxiliar imp202 = (IcmsSn202Auxiliar) icms;
						
					Element ICMSSN202		= new Element("ICMSSN202", XSI_NAMESPACE);
					Element orig202 		= new Element("orig", XSI_NAMESPACE);
					Element CSOSNSN202		= new Element("CSOSN", XSI_NAMESPACE);
					Element modBCSTSN202	= new Element("modBCST", XSI_NAMESPACE);
					Element vBCSTSN202		= new Element("vBCST", XSI_NAMESPACE);
					Element pICMSSTSN202	= new Element("pICMSST", XSI_NAMESPACE);
					Element vICMSSTSN202	= new Element("vICMSST", XSI_NAMESPACE);

					if(impConfig) {
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp202.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMSST_valor = vAliquota_valor/100;
						vICMSST_valor = Double.parseDouble(imp202.getvBCST()) * pICMSST_valor;	
						valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
					}
						
					ICMS.addContent(ICMSSN202);
					ICMSSN202.addContent(orig202);
					ICMSSN202.addContent(CSOSNSN202);
					ICMSSN202.addContent(modBCSTSN202);
					if(!imp202.getpMVAST().isEmpty()) {
						Element pMVAST202	= new Element("pMVAST", XSI_NAMESPACE);
						ICMSSN202.addContent(pMVAST202);
						pMVAST202.setText(imp202.getpMVAST());
					}
					if(!imp202.getpRedBCST().isEmpty()) {
						Element pRedBCPart	= new Element("pRedBCST", XSI_NAMESPACE);
						ICMSSN202.addContent(pRedBCPart);
						pRedBCPart.setText(imp202.getpRedBCST());
					}
					ICMSSN202.addContent(vBCSTSN202);
					ICMSSN202.addContent(pICMSSTSN202);
					ICMSSN202.addContent(vICMSSTSN202);
						
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
						
					orig_str = imp202.getorig();
					orig202.setText(orig_str);
					CSOSNSN202.setText(imp202.getCSOSN());
					modBCSTSN202.setText(imp202.getModBCST());
					vBCSTSN202.setText(imp202.getvBCST());
					pICMSSTSN202.setText(imp202.getpICMSST());
					vICMSSTSN202.setText(valorVicmsstFormat);
						
					vBCSTTotalIcmsPisCofins += Double.parseDouble(imp202.getvBCST());
					vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
					
				}
					
				else if(escolha_icms.equals("ICMSSN500")) {
					IcmsSn500Auxiliar imp500 = (IcmsSn500Auxiliar) icms;
						
					Element ICMSSN500 		= new Element("ICMSSN500", XSI_NAMESPACE);
					Element origSN500 		= new Element("orig", XSI_NAMESPACE);
					Element CSOSNSN500		= new Element("CSOSN", XSI_NAMESPACE);
						
					ICMS.addContent(ICMSSN500);
					ICMSSN500.addContent(origSN500);
					ICMSSN500.addContent(CSOSNSN500);
						
					if(! imp500.getvBCSTRet().isEmpty()) {
						Element vBCSTRetSN500 = new Element("vBCSTRet", XSI_NAMESPACE);
						ICMSSN500.addContent(vBCSTRetSN500);
						vBCSTRetSN500.setText(imp500.getvBCSTRet());				
					}
					if(! imp500.getvICMSSTRet().isEmpty()) {
						Element vICMSSTRetSN500 = new Element("vICMSSTRet", XSI_NAMESPACE);
						ICMSSN500.addContent(vICMSSTRetSN500);
						vICMSSTRetSN500.setText(imp500.getvICMSSTRet());
					}
						
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
						
					orig_str = imp500.getOrig();
					origSN500.setText(orig_str);
					CSOSNSN500.setText(imp500.getCSOSN());

				}
					
				else if(escolha_icms.equals("ICMSSN900")) {
					IcmsSn900Auxiliar imp900 = (IcmsSn900Auxiliar) icms;
						
					Element ICMSSN900 = new Element("ICMSSN900", XSI_NAMESPACE);
					Element origSN900 = new Element("orig", XSI_NAMESPACE);
					Element CSOSNSN900 = new Element("CSOSN", XSI_NAMESPACE);
					
					if(impConfig) {
						if (!imp900.getModBC().isEmpty()) {
							vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(imp900.getpICMS()) : vAliquota_valor;
							valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));	
							pICMS_valor = vAliquota_valor / 100;	
							vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;	
							valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
						}
						
						if (!imp900.getModBCST().isEmpty()) {
							pICMSST_valor = Double.parseDouble(imp900.getpICMSST()) / 100;
							vICMSST_valor = Double.parseDouble(imp900.getvBCST()) * pICMSST_valor;
							valorVicmsstFormat = formatarValor("%.2f", vICMSST_valor);
						}
					
					}
					
					ICMS.addContent(ICMSSN900);
					ICMSSN900.addContent(origSN900);
					ICMSSN900.addContent(CSOSNSN900);
						
					orig_str = imp900.getorig();
					origSN900.setText(orig_str);
					CSOSNSN900.setText(imp900.getCSOSN());
					
					if (!imp900.getModBC().isEmpty()) {
						Element modBCSN900	= new Element("modBC", XSI_NAMESPACE);
						ICMSSN900.addContent(modBCSN900);
						modBCSN900.setText(imp900.getModBC());
						
						Element vBCSN900	= new Element("vBC", XSI_NAMESPACE);
						ICMSSN900.addContent(vBCSN900);
						vBCSN900.setText(valorVbcFormat);
						
						if(!imp900.getpRedBC().isEmpty()) {
							Element pRedBCSN900	= new Element("pRedBC", XSI_NAMESPACE);
							ICMSSN900.addContent(pRedBCSN900);
							// pRedBC is reparsed and printed with two decimals and any comma
							// turned into a dot, unlike the other groups, which copy it.
							pRedBCSN900.setText(String.format("%.02f", Double.valueOf(imp900.getpRedBC())).toString().replace(",", "."));
						}
						
						Element pICMSSN900	= new Element("pICMS", XSI_NAMESPACE);
						ICMSSN900.addContent(pICMSSN900);
						pICMSSN900.setText(imp900.getpICMS());
						
						Element vICMSSN900	= new Element("vICMS", XSI_NAMESPACE);
						ICMSSN900.addContent(vICMSSN900);
						vICMSSN900.setText(valorVicmsFormat);
						
					}
					
					if (!imp900.getModBCST().isEmpty()) {
						Element modBCSTSN900 = new Element("modBCST", XSI_NAMESPACE);
						ICMSSN900.addContent(modBCSTSN900);
						modBCSTSN900.setText(imp900.getModBCST());

						if(!imp900.getpMVAST().isEmpty()) {
							Element pMVAST900 = new Element("pMVAST", XSI_NAMESPACE);
							ICMSSN900.addContent(pMVAST900);
							pMVAST900.setText(imp900.getpMVAST());
						}
						
						if(!imp900.getpRedBCST().isEmpty()) {
							Element pRedBCSTSN900 = new Element("pRedBCST", XSI_NAMESPACE);
							ICMSSN900.addContent(pRedBCSTSN900);
							pRedBCSTSN900.setText(String.format("%.02f", Double.valueOf(imp900.getpRedBCST())).toString().replace(",", "."));
						}
						
						Element vBCSTSN900 = new Element("vBCST", XSI_NAMESPACE);
						ICMSSN900.addContent(vBCSTSN900);
						vBCSTSN900.setText(imp900.getvBCST());
						
						vBCSTTotalIcmsPisCofins += Double.parseDouble(imp900.getvBCST());
						
						Element pICMSSTSN900 = new Element("pICMSST", XSI_NAMESPACE);
						ICMSSN900.addContent(pICMSSTSN900);
						pICMSSTSN900.setText(imp900.getpICMSST());
						
						Element vICMSSTSN900 = new Element("vICMSST", XSI_NAMESPACE);
						ICMSSN900.addContent(vICMSSTSN900);
						vICMSSTSN900.setText(valorVicmsstFormat);
						
						vICMSSTTotal += Double.parseDouble(valorVicmsstFormat);
					}
					
					// The credit pair depends on pCredSN alone.
					if (!imp900.getpCredSN().isEmpty()) {
						Element pCredSN900 = new Element("pCredSN", XSI_NAMESPACE);
						ICMSSN900.addContent(pCredSN900);
						pCredSN900.setText(imp900.getpCredSN());
						
						Element vCredICMSSN900 = new Element("vCredICMSSN", XSI_NAMESPACE);
						ICMSSN900.addContent(vCredICMSSN900);
						vCredICMSSN900.setText(imp900.getvCredICMSSN());	
					}
					
				}
		}

		if(escolha_pis != "") {

			// One PIS wrapper holds the group chosen by escolha_pis, compared with upper-case
			// names such as PISALIQ, unlike the mixed-case names in fnTratarPIS.
			Element PIS = new Element("PIS", XSI_NAMESPACE);
			imposto.addContent(PIS);
				
			if (escolha_pis.equals("PISALIQ")) {
				PisAliqAuxiliar paliq = (PisAliqAuxiliar) pis;
					//estrutura
					Element PISALIQ				= new Element("PISAliq", XSI_NAMESPACE);
					Element CSTALIQ				= new Element("CST", XSI_NAMESPACE);
					Element vBCALIQ				= new Element("vBC", XSI_NAMESPACE);
					Element pPISALIQ			= new Element("pPIS", XSI_NAMESPACE);
					Element vPISALIQ			= new Element("vPIS", XSI_NAMESPACE);
						
					PIS.addContent(PISALIQ);
					PISALIQ.addContent(CSTALIQ);
					PISALIQ.addContent(vBCALIQ);
					PISALIQ.addContent(pPISALIQ);
					PISALIQ.addContent(vPISALIQ);
					
					
					// The amount is base times rate / 100, formatted but not rounded first: base
					// 8.00 at 1.65 gives 0.132, written 0.13. CST is reparsed and padded, so 1
					// becomes 01, and a non-numeric CST throws NumberFormatException.
					vAliquota_valor= Double.valueOf(paliq.getpPIS());
					valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
					vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);

					CSTALIQ.setText( formatarValor("%02d", Integer.valueOf(paliq.getCST())) );
					vBCALIQ.setText(valorVbcFormat);
					pPISALIQ.setText(valorAliqFormat);
					vPISALIQ.setText(formatarValor("%.2f", vPis_valor));
			}
				
			else if (escolha_pis.equals("PISQTDE")) {
				PisQtdeAuxiliar pqtde = (PisQtdeAuxiliar) pis;
					// estrutura
					Element PISQTDE = new Element("PISQtde", XSI_NAMESPACE); 
					Element CSTQTDE	= new Element("CST", XSI_NAMESPACE);
					Element qBCProdQTDE	= new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdQTDE = new Element("vAliqProd", XSI_NAMESPACE);		
					Element vPISQTDE = new Element("vPIS", XSI_NAMESPACE);
										
					// estrutura
					PIS.addContent(PISQTDE);
					PISQTDE.addContent(CSTQTDE);
					PISQTDE.addContent(qBCProdQTDE);
					PISQTDE.addContent(vAliqProdQTDE);
					PISQTDE.addContent(vPISQTDE);	
					
					if(impConfig) {
						vAliquota_valor= Double.valueOf(pqtde.getvAliqProd());
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
						vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
					
					CSTQTDE.setText(formatarValor("%02d", Integer.valueOf(pqtde.getCST())));
					// qBCProd is String.valueOf of the quantity, so 3 is written as 3.0 rather
					// than with fixed decimals.
					qBCProdQTDE.setText(String.valueOf(qProd_valor));
					vAliqProdQTDE.setText(valorAliqFormat);		
					vPISQTDE.setText(formatarValor("%.2f", vPis_valor));
			} 
				
			else if (escolha_pis.equals("PISNT")) {
				PisNtAuxiliar pnt = (PisNtAuxiliar) pis;
					// estrutura
					Element PISNT = new Element("PISNT", XSI_NAMESPACE); 
					Element CSTSNT	= new Element("CST", XSI_NAMESPACE);
									
					PIS.addContent(PISNT);
					PISNT.addContent(CSTSNT);
						
					CSTSNT.setText(formatarValor("%02d", Integer.valueOf(pnt.getCST())));
										
			} 
				
			else if (escolha_pis.equals("PISOUTR")) {
				PisOutrAuxiliar poutr = (PisOutrAuxiliar) pis;
					// estrutura
					Element PISOUTR = new Element("PISOutr", XSI_NAMESPACE); 
					Element CSTPISOUTR	= new Element("CST", XSI_NAMESPACE);
					Element vBCPISOUTR	= new Element("vBC", XSI_NAMESPACE);
					Element pPISPISOUTR	= new Element("pPIS", XSI_NAMESPACE);
					Element qBCProdPISOUTR = new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdPISOUTR = new Element("vAliqProd", XSI_NAMESPACE);
					Element vPISPISOUTR = new Element("vPIS", XSI_NAMESPACE);
					
					// estrutura
					PIS.addContent(PISOUTR);
					PISOUTR.addContent(CSTPISOUTR);
						
					// A filled pPIS selects the rate form with the method's formatted base.
					// Otherwise the quantity form is used, with vAliqProd written to four
					// decimals. CST is copied without padding here.
					if(!poutr.getpPIS().equals("")) {
						vAliquota_valor = Double.valueOf(poutr.getpPIS());
						PISOUTR.addContent(vBCPISOUTR);
						PISOUTR.addContent(pPISPISOUTR);
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);	
						vBCPISOUTR.setText(valorVbcFormat);
						pPISPISOUTR.setText(valorAliqFormat);
						
						vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}							
					
					else {
						PISOUTR.addContent(qBCProdPISOUTR);
						PISOUTR.addContent(vAliqProdPISOUTR);
						vAliquota_valor= Double.valueOf(poutr.getvAliqProd());
						vPis_valor = vBCIcmsPisCofins_valor + vAliquota_valor;
						
						qBCProdPISOUTR.setText(String.valueOf(qProd_valor));
						vAliqProdPISOUTR.setText(formatarValor("%.4f", vAliquota_valor));
					}
					
					PISOUTR.addContent(vPISPISOUTR);
					vPISPISOUTR.setText(formatarValor("%.2f", vPis_valor));
					CSTPISOUTR.setText(poutr.getCST());
										
			} 
				
			else if (escolha_pis.equals("PISST")) {
				PisStAuxiliar pst = (PisStAuxiliar) pis;
					// estrutura
					Element PISST = new Element("PISST", XSI_NAMESPACE); 
					Element vBCPISST	= new Element("vBC", XSI_NAMESPACE);
					Element pPISPISST	= new Element("pPIS", XSI_NAMESPACE);
					Element qBCProdPISST = new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdPISST = new Element("vAliqProd", XSI_NAMESPACE);
					Element vPISPISST = new Element("vPIS", XSI_NAMESPACE);
							
					// estrutura
					PIS.addContent(PISST);
					// All five PISST children are attached up front. The branch below gives text
					// only to those of one form, so the others stay as empty elements.
					PISST.addContent(vBCPISST);
					PISST.addContent(pPISPISST);
					PISST.addContent(qBCProdPISST);
					PISST.addContent(vAliqProdPISST);
					PISST.addContent(vPISPISST);
							
					vAliquota_valor = Double.valueOf(pst.getpPIS());	

					
					if(vAliquota_valor != 0) {
						vBCPISST.setText(String.valueOf(vICMSTotalIcmsPisCofins));
						pPISPISST.setText(valorAliqFormat);	
						vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
					else {
						vAliquota_valor = Double.valueOf(pst.getvAliqProd());
						vPis_valor = vBCIcmsPisCofins_valor + vAliquota_valor;

						qBCProdPISST.setText(String.valueOf(qProd_valor));
						vAliqProdPISST.setText(valorAliqFormat);
					}
					vPISPISST.setText(formatarValor("%.2f", vPis_valor));	
				
			} 
				
			else if (escolha_pis.equals("PISSN")) {
				PisSnAuxiliar psn = (PisSnAuxiliar) pis;
					// estrutura
					Element PISSN = new Element("PISSN", XSI_NAMESPACE); 
					Element CST	= new Element("CST", XSI_NAMESPACE);
								
					// estrutura
					PIS.addContent(PISSN);
					PISSN.addContent(CST);
						
					CST.setText(psn.getCST());
			}
		}
		
		if (escolha_cofins != "") {
				
			// Same pattern as PIS, driven by escolha_cofins and upper-case names such as
			// COFINSALIQ.
			Element COFINS = new Element("COFINS", XSI_NAMESPACE);
			imposto.addContent(COFINS);
							
			if (escolha_cofins.equals("COFINSALIQ")) {
				CofinsAliqAuxiliar caliq = (CofinsAliqAuxiliar) cofins;
					
					Element COFINSALIQ = new Element("COFINSAliq", XSI_NAMESPACE);
					Element CSTCOFINSALIQ = new Element("CST", XSI_NAMESPACE);
					Element vBCCOFINSALIQ = new Element("vBC", XSI_NAMESPACE);
					Element pCOFINSCOFINSALIQ = new Element("pCOFINS", XSI_NAMESPACE);
					Element vCOFINSCOFINSALIQ = new Element("vCOFINS", XSI_NAMESPACE);
						
					COFINS.addContent(COFINSALIQ);
					COFINSALIQ.addContent(CSTCOFINSALIQ);
					COFINSALIQ.addContent(vBCCOFINSALIQ);
					COFINSALIQ.addContent(pCOFINSCOFINSALIQ);
					COFINSALIQ.addContent(vCOFINSCOFINSALIQ);
						
					CSTCOFINSALIQ.setText(caliq.getCST());
					vBCCOFINSALIQ.setText(valorVbcFormat);
					pCOFINSCOFINSALIQ.setText(caliq.getpCOFINS());
					if(impConfig) {
						vAliquota_valor = Double.valueOf(caliq.getpCOFINS());
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);	
						vCOFINS_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
					
					// CST and pCOFINS are set twice. The padded CST and the formatted rate written
					// here are what remains.
					CSTCOFINSALIQ.setText(formatarValor("%02d", Integer.valueOf(caliq.getCST())));
					vBCCOFINSALIQ.setText(valorVbcFormat);
					pCOFINSCOFINSALIQ.setText(valorAliqFormat);		
					vCOFINSCOFINSALIQ.setText(formatarValor("%.2f", vCOFINS_valor));
					
				}
							
			else if (escolha_cofins.equals("COFINSQTDE")) {
				CofinsQtdeAuxiliar cqtde = (CofinsQtdeAuxiliar) cofins;
						
					Element COFINSQTDE = new Element("COFINSQtde", XSI_NAMESPACE); 
					Element CSTCOFINSQTDE	= new Element("CST", XSI_NAMESPACE);
					Element qBCProdCOFINSQTDE	= new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdCONFISQTDE = new Element("vAliqProd", XSI_NAMESPACE);
					Element vCOFINSCOFINSQTDE = new Element("vCOFINS", XSI_NAMESPACE);
							
					COFINS.addContent(COFINSQTDE);
					COFINSQTDE.addContent(CSTCOFINSQTDE);
					COFINSQTDE.addContent(qBCProdCOFINSQTDE);
					COFINSQTDE.addContent(vAliqProdCONFISQTDE);
					COFINSQTDE.addContent(vCOFINSCOFINSQTDE);
					
					if(impConfig) {
						vAliquota_valor = Double.valueOf(cqtde.getvAliqProd());
						// COFINSQTDE formats vAliqProd to four decimals, where PISQTDE uses two.
						valorAliqFormat = formatarValor("%.4f", vAliquota_valor);	
						vCOFINS_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
							
					CSTCOFINSQTDE.setText(formatarValor("%02d", Integer.valueOf(cqtde.getCST())));
					qBCProdCOFINSQTDE.setText(String.valueOf(qProd_valor));
					vAliqProdCONFISQTDE.setText(valorAliqFormat);		
					vCOFINSCOFINSQTDE.setText(formatarValor("%.2f", vCOFINS_valor));
			}	
				
			else if (escolha_cofins.equals("COFINSNT")) {
					
				CofinsNtAuxiliar cnt = (CofinsNtAuxiliar) cofins;
					
					Element COFINSNT			= new Element("COFINSNT", XSI_NAMESPACE);
					Element CSTCOFINSNT			= new Element("CST", XSI_NAMESPACE);
						
					COFINS.addContent(COFINSNT);
					COFINSNT.addContent(CSTCOFINSNT);
						
					CSTCOFINSNT.setText(formatarValor("%02d", Integer.valueOf(cnt.getCST())));
			}
				
			else if (escolha_cofins.equals("COFINSOUTR")) {
				CofinsOutrAuxiliar coutr = (CofinsOutrAuxiliar) cofins;
						
					Element COFINSOUTR			= new Element("COFINSOutr", XSI_NAMESPACE);
					Element CSTCOFINOUTR		= new Element("CST", XSI_NAMESPACE);
					Element vBCCOFINOUTR		= new Element("vBC", XSI_NAMESPACE);
					Element pCOFINSCOFINSOUTR	= new Element("pCOFINS", XSI_NAMESPACE);
					Element qBCProdCOFINSOUTR	= new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdCOFINSOUTR	= new Element("vAliqProd", XSI_NAMESPACE);
					Element vCONFISCONFISOUTR 	= new Element("vCOFINS", XSI_NAMESPACE);
							
					COFINS.addContent(COFINSOUTR);
					COFINSOUTR.addContent(CSTCOFINOUTR);	
					// The rate form is used when pCOFINS is filled, with the amount base x pCOFINS
					// / 100. Otherwise the quantity form is used, with the amount base x
					// vAliqProd.
					if(!coutr.getpCOFINS().equals("")) {
						vAliquota_valor= Double.valueOf(coutr.getpCOFINS());
						
						COFINSOUTR.addContent(vBCCOFINOUTR);
						COFINSOUTR.addContent(pCOFINSCOFINSOUTR);
							
						vCOFINS_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);	
						
						//Preencher Valores
						vBCCOFINOUTR.setText(valorVbcFormat);
						pCOFINSCOFINSOUTR.setText(valorAliqFormat);
					}
					
					else {	
						COFINSOUTR.addContent(qBCProdCOFINSOUTR);
						COFINSOUTR.addContent(vAliqProdCOFINSOUTR);
						vAliquota_valor = Double.valueOf(coutr.getvAliqProd());
						valorAliqFormat = formatarValor("%.4f", vAliquota_valor);
						vCOFINS_valor = vBCIcmsPisCofins_valor * vAliquota_valor;
						qBCProdCOFINSOUTR.setText(String.valueOf(qProd_valor));
						vAliqProdCOFINSOUTR.setText(valorAliqFormat);
						
					}	
					
					COFINSOUTR.addContent(vCONFISCONFISOUTR);
					vCONFISCONFISOUTR.setText(formatarValor("%.2f", vCOFINS_valor));
					CSTCOFINOUTR.setText(coutr.getCST());
			}
				
			else if (escolha_cofins.equals("COFINSST")) {
				CofinsStAuxiliar csst = (CofinsStAuxiliar) cofins;
						
					Element COFINSST			= new Element("COFINSST", XSI_NAMESPACE);
					Element vBCCOFINSST			= new Element("vBC", XSI_NAMESPACE);
					Element pCOFINSCOFINSST		= new Element("pCOFINS", XSI_NAMESPACE);
					Element qBCProdCOFINSST		= new Element("qBCProd", XSI_NAMESPACE);
					Element vAliqProdCOFINSST	= new Element("vAliqProd", XSI_NAMESPACE);
					Element vCOFINSCOFINSST 	= new Element("vCOFINS", XSI_NAMESPACE);
							
					COFINS.addContent(COFINSST);
					// As with PISST, all five children are attached before deciding which of them
					// receive text.
					COFINSST.addContent(vBCCOFINSST);
					COFINSST.addContent(pCOFINSCOFINSST);
					COFINSST.addContent(qBCProdCOFINSST);
					COFINSST.addContent(vAliqProdCOFINSST);
					COFINSST.addContent(vCOFINSCOFINSST);
					
					vAliquota_valor = Double.valueOf(csst.getpCOFINS());	

					if(vAliquota_valor != 0) {
						vCOFINS_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
						vBCCOFINSST.setText(valorVbcFormat);
						pCOFINSCOFINSST.setText(csst.getpCOFINS());
					}
					
					else {
						vAliquota_valor = Double.valueOf(csst.getvAliqProd());
						vCOFINS_valor = vBCIcmsPisCofins_valor + vAliquota_valor;
						qBCProdCOFINSST.setText(String.valueOf(qProd_valor));
						vAliqProdCOFINSST.setText(valorAliqFormat);
					}
					
					vCOFINSCOFINSST.setText(formatarValor("%.2f", vCOFINS_valor));
			}
				
			else if (escolha_cofins.equals("COFINSSN")) {
				CofinsSnAuxiliar csn = (CofinsSnAuxiliar) cofins;
				
					Element COFINSSN	= new Element("COFINSSN", XSI_NAMESPACE);
					Element CST			= new Element("CST", XSI_NAMESPACE);

					COFINS.addContent(COFINSSN);
					COFINSSN.addContent(CST);
						
					CST.setText(csn.getCST());
			}
		}
			
		if (escolha_iss != "") {
			
			// ISS and ICMS exclude each other. The check runs after the ICMS, PIS and COFINS
			// groups are built, but det is still detached, so the throw adds nothing to infNFe.
			if(!escolha_icms.equals("")) {
				throw new TelleviaException("Erro de parâmetro: ISS não pode ser utilizado em conjunto com ICMS.");
			}
			
			Element ISSQN			= new Element("ISSQN", XSI_NAMESPACE);
			Element vBCSQN			= new Element("vBC", XSI_NAMESPACE);
			Element vAliqSQN		= new Element("vAliq", XSI_NAMESPACE);
			Element vISSQNSQN		= new Element("vISSQN", XSI_NAMESPACE);
			Element cMunFgSQN		= new Element("cMunFG", XSI_NAMESPACE);
			Element cListServSQN 	= new Element("cListServ", XSI_NAMESPACE);
			Element vDeducaoSQN		= new Element("vDeducao", XSI_NAMESPACE);
			Element vOutroSQN		= new Element("vOutro", XSI_NAMESPACE);
			Element vDescIncondSQN	= new Element("vDescIncond", XSI_NAMESPACE);
			Element vDescCondSQN	= new Element("vDescCond", XSI_NAMESPACE);
			Element vISSRetSQN		= new Element("vISSRet", XSI_NAMESPACE);
			Element indISSSQN		= new Element("indISS", XSI_NAMESPACE);
			Element cServicoSQN		= new Element("cServico", XSI_NAMESPACE);
			Element cMunSQN			= new Element("cMun", XSI_NAMESPACE);
			Element cPaisSQN		= new Element("cPais", XSI_NAMESPACE);
			Element nProcessoSQN	= new Element("nProcesso", XSI_NAMESPACE);
			Element indIncentivoSQN	= new Element("indIncentivo", XSI_NAMESPACE);
			
			// vISS is the base times vAliq / 100, so 100.00 at 5 gives 5.00. The vBC element shows
			// iss.getvBC() reformatted rather than that base.
			vBCIss_valor = vBCIcmsPisCofins_valor;
			vAliquota_valor = Double.valueOf(iss.getvAliq());
			vISS_valor = vBCIss_valor * (vAliquota_valor / 100);
				
			imposto.addContent(ISSQN);
			ISSQN.addContent(vBCSQN);
			ISSQN.addContent(vAliqSQN);
			ISSQN.addContent(vISSQNSQN);
			ISSQN.addContent(cMunFgSQN);
			ISSQN.addContent(cListServSQN);
			
			vBCSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvBC())));
			vAliqSQN.setText(formatarValor("%.4f", Double.valueOf(iss.getvAliq())));
			vISSQNSQN.setText(formatarValor("%.2f", vISS_valor));
			cMunFgSQN.setText(iss.getcMunFG());
			cListServSQN.setText(iss.getcListServ());
			
			// Optional ISSQN fields are tested on the helper's public fields after trimming and
			// written through its getters. vDeducao is also summed into vDeducaoTotal.
			if(! iss.vDeducao.trim().isEmpty()) {
				ISSQN.addContent(vDeducaoSQN);
				vDeducaoSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvDeducao())));
				
				vDeducaoTotal += Double.valueOf(iss.getvDeducao());
			}
				
			if(! iss.vOutro.trim().isEmpty()) {
				ISSQN.addContent(vOutroSQN);
				vOutroSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvOutro())));
			}
			
			if(! iss.vDescIncond.trim().isEmpty()) {
				ISSQN.addContent(vDescIncondSQN);
				vDescIncondSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvDescIncond())));
			}
			
			if(! iss.vDescCond.trim().isEmpty()) {
				ISSQN.addContent(vDescCondSQN);
				vDescCondSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvDescCond())));
			}
			
			if(! iss.vISSRet.trim().isEmpty()) {
				ISSQN.addContent(vISSRetSQN);
				vISSRetSQN.setText(formatarValor("%.2f", Double.valueOf(iss.getvISSRet())));
			}
			
			// indISS is mandatory and sits after vISSRet and before the optional cServico, cMun,
			// cPais and nProcesso. indIncentivo closes the group.
			ISSQN.addContent(indISSSQN);
			indISSSQN.setText(iss.indISS);
			
			if(! iss.cServico.trim().isEmpty()) {
				ISSQN.addContent(cServicoSQN);
				cServicoSQN.setText(iss.getcServico());
			}
			
			if(! iss.cMun.trim().isEmpty()) {
				ISSQN.addContent(cMunSQN);
				cMunSQN.setText(iss.getcMun());
			}
			
			if(! iss.cPais.trim().isEmpty()) {
				ISSQN.addContent(cPaisSQN);
				cPaisSQN.setText(iss.getcPais());
			}
			
			if(! iss.nProcesso.trim().isEmpty()) {
				ISSQN.addContent(nProcessoSQN);
				nProcessoSQN.setText(iss.getnProcesso());
			}
			
			ISSQN.addContent(indIncentivoSQN);
			indIncentivoSQN.setText(iss.getIndIncentivo());

		}
			
		// infAdProd is attached after imposto for modes 2 to 4. Mode 1 computes the same text but
		// leaves the element out.
		if(habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")){
			det.addContent(infAdProd);
		}

		if(habilitar.equals("1") || habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")) {
			Double mun = null;
			
			//Leitura da tabela
			if(tabela == null && !configLei){
				
				// The table is read once per instance, only for sales without their own tax-law
				// data, and cached in tabela and posi_array. If it cannot be read,
				// TelleviaException is thrown.
				tabela = NFCe.fnTratarTabelaNCM();
				
				if(tabela == null)
					throw new TelleviaException("Nem todas as vendas estão configuradas de acordo com a lei do imposto e o seu dispositivo não possui a tabela referência.");	
				
				String posicoes_str = NFCe.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
				posi_array = posicoes_str.split(";");
			}			
				
			HashMap<String, String> retTabela = null; 
			
			// A null retTabela means no entry for this NCM, and each rate below then counts as 0.
			if (configLei) retTabela = NFCe.retInfoNcm(venda);
			else retTabela = NFCe.retInfoNcm(ncm, tabela, posi_array);
			
			Double percent;
			// Origins 0, 3, 4 and 5 take ALIQNAC for the federal part; other origins take ALIQIMP.
			// With base 8.00 and a rate of 13.45 the federal share is 1.076.
			if (orig_str.equals("0") || orig_str.equals("3") || orig_str.equals("4") || orig_str.equals("5"))
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQNAC")); //Capturar nacional da Tabela;	
			else  
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQIMP")); //Capturar importado da Tabela;
			
			// The shares use vBCAux_valor, the base from before any ICMS branch zeroed or reduced
			// it.
			Double fed = vBCAux_valor * (percent / 100);
			vTotTrib_valor = fed;
			
			percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQEST")); //Capturar estadual Tabela;
			Double est = vBCAux_valor * (percent / 100);
			vTotTrib_valor += est;
			
			// The municipal share is added and shown only when EMIT\\IM is filled.
			String valorIM = pesquisarValor("EMIT\\IM", 1);
			if(!valorIM.equals("")) {
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQMUN")); // Capturar municipal Tabela;	
				mun = vBCAux_valor * (percent / 100);			
				vTotTrib_valor += mun;
			}
			
			percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQMUN")); // Capturar municipal Tabela;	
			vTotTrib_valor += vBCIcmsPisCofins_valor * (percent / 100);
			
			String pszUFEmitente = NFCe.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
			
			// For a federal share of 1.08 and a state share of 0.96 with no EMIT\\IM, the text
			// reads "Trib aprox R$:   1.08 Federal , 0.96 Estadual Fonte: IBPT/" followed by the
			// value of EMIT\\ENDEREMIT\\UF.
			infoAdic_str = "Trib aprox R$:   "+formatarValor("%.2f", fed)+" Federal , "+formatarValor("%.2f", est)+" Estadual";
			infoAdic_str = !valorIM.equals("") ? infoAdic_str+ " e "+formatarValor("%.2f", mun)+" Municipal Fonte: IBPT/"+pszUFEmitente : infoAdic_str+" Fonte: IBPT/"+pszUFEmitente;
		}
			
		// det is attached only now, with nItem as its attribute, so items appear in call order.
		// infAdProd and vTotTrib get text even when they were not attached, which has no effect on
		// the output.
		infNFe.addContent(det);
		det.setAttribute("nItem", String.valueOf(nItem));
		infAdProd.setText(infoAdic_str);
		vTotTrib.setText(formatarValor("%.2f", vTotTrib_valor));

		//VALORES TOTAIS
		if(Utils.escolha_icms.trim().isEmpty()) {
			// A blank escolha_icms sends the item's amounts to the ISS totals, otherwise to the
			// ICMS ones. Each value is rounded through its two-decimal text before being added.
			vBCTotalIss += Double.valueOf(formatarValor("%.2f", vBCIss_valor));
			vISSTotal += Double.valueOf(formatarValor("%.2f", vISS_valor));
		}
		else {
			vBCTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vBCIcmsPisCofins_valor));
			vICMSTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vICMS_valor));
			vICMSDesonTotalIcmsPisCofins += vICMSDeson_valor;
			vBCTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vBCIcmsPisCofins_valor));
			vProdTotal += Double.valueOf(formatarValor("%.2f", vProd_valor));
		}
		// PIS, COFINS, discount, surcharge and approximate tax are summed for every item,
		// whichever branch was taken. For an A$ item vDescAcres_valor is already 0, so only D$
		// discounts reach vDescTotal.
		vPISTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vPis_valor));
		vCOFINSTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vCOFINS_valor));
		vDescTotal += vDescAcres_valor;
		vOutroTotalIcmsPisCofins += vOutro_valor;
		vTotTribTotal += Double.valueOf(formatarValor("%.2f", vTotTrib_valor));

		// indicesInfoEst[8] collects base;ICMS;PIS;COFINS for each item, closed by |, so values
		// 8.00, 1.44, 0.13 and 0.61 append 8.00;1.44;0.13;0.61|. If the entry started as null,
		// concatenation produces the text null, which the next line strips. That line also turns
		// 8.00;0.00;0.13;0.61| into 8.00;;0.13;0.61|.
		indicesInfoEst[8] += formatarValor("%.2f", vBCIcmsPisCofins_valor) + ";" +
						formatarValor("%.2f", vICMS_valor) + ";" + formatarValor("%.2f", vPis_valor) + ";" +
						formatarValor("%.2f", vCOFINS_valor) + "|";
		
		//Remove o valor 0 das informações complementares de imposto
		indicesInfoEst[8] = indicesInfoEst[8].replaceAll("null", "").replace(";0.00;", ";;").replace(";0.00|", ";|");
	}



	
	/**
	 * Attaches total, with ICMSTot built from the running totals and an ISSQNtot group when no
	 * ICMS type is chosen, then transp. It sets vNFTotal, which vincularPagamento reads, so it
	 * must run after the last vincularDet and before any payment.
	 */
	public void vincularTotal(){
		Element total 		= new Element("total",XSI_NAMESPACE);
		Element ICMSTot 	= new Element("ICMSTot",XSI_NAMESPACE);
		
		Element vBCTot 			= new Element("vBC",XSI_NAMESPACE);
		Element vICMSTot 		= new Element("vICMS",XSI_NAMESPACE);
		Element vICMSDesonTot 	= new Element("vICMSDeson",XSI_NAMESPACE);
		Element vBCSTTot 		= new Element("vBCST",XSI_NAMESPACE);
		Element vSTTot 			= new Element("vST",XSI_NAMESPACE);
		Element vProdTot 		= new Element("vProd",XSI_NAMESPACE);
		Element vFretTot 		= new Element("vFrete",XSI_NAMESPACE);
		Element vSegTot 		= new Element("vSeg",XSI_NAMESPACE);
		Element vDescTot 		= new Element("vDesc",XSI_NAMESPACE);
		Element vIITot 			= new Element("vII",XSI_NAMESPACE);
		Element vIPITot 		= new Element("vIPI",XSI_NAMESPACE);
		Element vPISTot 		= new Element("vPIS",XSI_NAMESPACE);
		Element vCOFINSTot 		= new Element("vCOFINS",XSI_NAMESPACE);
		Element vOutroTot 		= new Element("vOutro",XSI_NAMESPACE);
		Element vNFTot 			= new Element("vNF",XSI_NAMESPACE);
		Element vTotTrib 		= new Element("vTotTrib",XSI_NAMESPACE);
	
		infNFe.addContent(total);
		total.addContent(ICMSTot);
		
		ICMSTot.addContent(vBCTot);
		ICMSTot.addContent(vICMSTot);
		ICMSTot.addContent(vICMSDesonTot);
		ICMSTot.addContent(vBCSTTot);
		ICMSTot.addContent(vSTTot);
		ICMSTot.addContent(vProdTot);
		ICMSTot.addContent(vFretTot);
		ICMSTot.addContent(vSegTot);
		ICMSTot.addContent(vDescTot);
		ICMSTot.addContent(vIITot);
		ICMSTot.addContent(vIPITot);
		ICMSTot.addContent(vPISTot);
		ICMSTot.addContent(vCOFINSTot);
		ICMSTot.addContent(vOutroTot);
		ICMSTot.addContent(vNFTot);
		// The habilitar field is read from NFCE\\LEIDOIMPOSTO\\Habilitar on first use and kept.
		// vincularDet gets its own value as a parameter instead.
		habilitar = habilitar==null?NFCe.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar",1):habilitar;
		if( habilitar.equals("1")|| habilitar.equals("2")|| habilitar.equals("3") || habilitar.equals("4")){
			ICMSTot.addContent(vTotTrib);
			vTotTrib.setText(formatarValor("%.2f", vTotTribTotal));
			
		}
		// When CONFIGURACAO\\HabilitarSAT is 0, vNF = products - discounts - deson + ST + other,
		// so 20.00 - 2.00 - 0 + 0 + 1.50 = 19.50. Otherwise deson and ST are left out.
		if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("0")){
			vNFTotal = vProdTotal-vDescTotal-vICMSDesonTotalIcmsPisCofins+vICMSSTTotal+vOutroTotalIcmsPisCofins;
		}else{
			vNFTotal = vProdTotal-vDescTotal+vOutroTotalIcmsPisCofins;
		}
		vBCTot.setText(formatarValor("%.2f", vBCTotalIcmsPisCofins));
		vICMSTot.setText(formatarValor("%.2f", vICMSTotalIcmsPisCofins));
		vBCSTTot.setText(formatarValor("%.2f", vBCSTTotalIcmsPisCofins));
		vSTTot.setText(formatarValor("%.2f",vICMSSTTotal));
		vProdTot.setText(formatarValor("%.2f", vProdTotal));
		// vFrete, vSeg, vII and vIPI are fixed at 0.00.
		vFretTot.setText("0.00");
		vSegTot.setText("0.00");
		vDescTot.setText(formatarValor("%.2f", vDescTotal));
		vIITot.setText("0.00");
		vPISTot.setText(formatarValor("%.2f", vPISTotalIcmsPisCofins));
		vCOFINSTot.setText(formatarValor("%.2f", vCOFINSTotalIcmsPisCofins));
		vOutroTot.setText(formatarValor("%.2f", vOutroTotalIcmsPisCofins));
		vNFTot.setText(formatarValor("%.2f", vNFTotal));
		vIPITot.setText("0.00");
		vICMSDesonTot.setText(formatarValor("%.2f", vICMSDesonTotalIcmsPisCofins));
		
		// ISSQNtot appears when escolha_icms is blank. Each of its children except dCompet is
		// written only when its total is above zero.
		if(escolha_icms.trim().isEmpty()){
			Element ISSQNtot 	= new Element("ISSQNtot",XSI_NAMESPACE);
			
			Element vServ 		= new Element("vServ",XSI_NAMESPACE);
			Element vBC 		= new Element("vBC",XSI_NAMESPACE);
			Element vISS 		= new Element("vISS",XSI_NAMESPACE);
			Element vPIS 		= new Element("vPIS",XSI_NAMESPACE);
			Element vCOFINS 	= new Element("vCOFINS",XSI_NAMESPACE);
			Element dCompet 	= new Element("dCompet",XSI_NAMESPACE);
			Element vDeducao 	= new Element("vDeducao",XSI_NAMESPACE);
			Element vOutro 		= new Element("vOutro",XSI_NAMESPACE);
			Element vDescIncond = new Element("vDescIncond",XSI_NAMESPACE);
			Element vDescCond 	= new Element("vDescCond",XSI_NAMESPACE);
			Element vISSRet 	= new Element("vISSRet",XSI_NAMESPACE);
			Element cRegTrib 	= new Element("cRegTrib",XSI_NAMESPACE);

			total.addContent(ISSQNtot);
			if(vProdTotal>0){
				ISSQNtot.addContent(vServ);
				vServ.setText(formatarValor("%.2f", vProdTotal));
			}
			if(vBCTotalIss>0){
				ISSQNtot.addContent(vBC);
				vBC.setText(formatarValor("%.2f", vBCTotalIss));
			}
			if(vISSTotal>0){
				ISSQNtot.addContent(vISS);
				vISS.setText(formatarValor("%.2f", vISSTotal));
			}
			if(vPISTotalIss>0){
				ISSQNtot.addContent(vPIS);
				vPIS.setText(formatarValor("%.2f",vPISTotalIss));
			}
			if(vCOFINSTotalIss>0){
				ISSQNtot.addContent(vCOFINS);
				vCOFINS.setText(formatarValor("%.2f", vCOFINSTotalIss));
			}
			
			// dCompet is the current date in the default time zone.
			String data_semformato = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
			ISSQNtot.addContent(dCompet);
			dCompet.setText(data_semformato);
			
			if(vDeducaoTotal>0){
				ISSQNtot.addContent(vDeducao);
				vDeducao.setText(formatarValor("%.2f",vDeducaoTotal));
			}
			if(vOutroTotalIss>0){
				ISSQNtot.addContent(vOutro);
				vOutro.setText(formatarValor("%.2f",vOutroTotalIss));
			}
			if(vDescIncondTotal>0){
				ISSQNtot.addContent(vDescIncond);
				vDescIncond.setText(formatarValor("%.2f",vDescIncondTotal));
			}
			if(vDescCondTotal>0){
				ISSQNtot.addContent(vDescCond);
				vDescCond.setText(formatarValor("%.2f",vDescCondTotal));
			}
			if(vISSRetTotal>0){
				ISSQNtot.addContent(vISSRet);
				vISSRet.setText(formatarValor("%.2f",vISSRetTotal));
			}
			if(cRegTribTotal>0){
				ISSQNtot.addContent(cRegTrib);
				cRegTrib.setText(formatarValor("%.2f",cRegTribTotal));
			}
		}
		
		
		// transp goes after total, with modFrete 9. vincularTransp adds transporta into this same
		// element, so calling it afterwards keeps modFrete first inside transp.
		infNFe.addContent(transp);
		
		transp.addContent(modFrete);
		modFrete.setText("9");
	}
	
	
	/**
	 * Adds transporta under the transp field. It is attached before the emptiness check, so an
	 * all-empty call still leaves an empty transporta. A document of 11 characters becomes CPF and
	 * one of 14 becomes CNPJ; other lengths are skipped without error, unlike in fnGerarTransp.
	 */
	public void vincularTransp(String[] parametro){
		Element transporta 	= new Element("transporta",XSI_NAMESPACE);
		
		Element cnpj_Transp 	= new Element("CNPJ",XSI_NAMESPACE);
		Element cpf_Transp 		= new Element("CPF",XSI_NAMESPACE);
		Element xNome_Transp 	= new Element("xNome",XSI_NAMESPACE);
		Element IE_Transp 		= new Element("IE",XSI_NAMESPACE);
		Element xEnder_Transp 	= new Element("xEnder",XSI_NAMESPACE);
		Element xMun_Transp 	= new Element("xMun",XSI_NAMESPACE);
		Element UF_Transp 		= new Element("UF",XSI_NAMESPACE);
				
		transp.addContent(transporta);
		
		String xNome = procurarTagPersistencia("pszNome",parametro);
		String IE = procurarTagPersistencia("pszIE",parametro);
		String xMun = procurarTagPersistencia("pszMunicipio",parametro);
		String xEnd = procurarTagPersistencia("pszEndereco",parametro);
		String UF = procurarTagPersistencia("pszUF",parametro);
		String cnpj_cpf = procurarTagPersistencia("pszCPF_CNPJ",parametro);
		// The concatenation equals the empty string only when all six values are empty.
		String completo = xNome + IE + xMun + xEnd + UF + cnpj_cpf;
		if(completo.equals("")){
			return;
		}
		if(cnpj_cpf.length() == 11){
			transporta.addContent(cpf_Transp);
			cpf_Transp.setText(cnpj_cpf);
		}else if(cnpj_cpf.length() == 14){
			transporta.addContent(cnpj_Transp);
			cnpj_Transp.setText(cnpj_cpf);
		}
		transporta.addContent(xNome_Transp);
		transporta.addContent(IE_Transp);
		transporta.addContent(xEnder_Transp);
		transporta.addContent(xMun_Transp);
		transporta.addContent(UF_Transp);
		
		xNome_Transp.setText(xNome);
		IE_Transp.setText(IE);
		xEnder_Transp.setText(xEnd);
		xMun_Transp.setText(xMun);
		UF_Transp.setText(UF);
	
	}
	
	/**
	 * Adds one pag and returns the running amount paid. A six- or seven-entry array is a card
	 * payment, and a two- or three-entry array a plain one; other sizes throw TelleviaException.
	 * Amounts are capped so the running total never passes vNFTotal, which vincularTotal must
	 * already have set.
	 */
	public double vincularPagamento(double valorPago, String[] pagamento){
		if(pagamento.length == 6 || (pagamento.length-1) == 6){
			Element pag 				= new Element("pag",XSI_NAMESPACE);
			Element tPag 				= new Element("tPag",XSI_NAMESPACE);
			Element vPag 				= new Element("vPag",XSI_NAMESPACE);
			Element card 				= new Element("card",XSI_NAMESPACE);
			Element tpIntegra 			= new Element("tpIntegra",XSI_NAMESPACE);
			Element cnpj 				= new Element("CNPJ",XSI_NAMESPACE);
			Element tBand 				= new Element("tBand",XSI_NAMESPACE);
			Element cAut 				= new Element("cAut",XSI_NAMESPACE);

			infNFe.addContent(pag);
			pag.addContent(tPag);
			pag.addContent(vPag);
			pag.addContent(card);

			card.addContent(tpIntegra);
			card.addContent(cnpj);
			card.addContent(tBand);
			card.addContent(cAut);
			String formaPagamento= Utils.procurarTagPersistencia("pszTipoCartao",pagamento);
			if(!formaPagamento.matches("[0-9]*")){
				// A non-numeric type goes through Utils.indicesPagamento. Both paths pad to two
				// digits, so 3 becomes 03. An empty value passes the [0-9]* test, and then
				// Integer.valueOf throws NumberFormatException.
				formaPagamento = String.format("%02d",Utils.indicesPagamento(formaPagamento));
			}else{
				formaPagamento = String.format("%02d",Integer.valueOf(formaPagamento));
			}
			tPag.setText(formaPagamento);
			
			String vlrPagoString = Utils.procurarTagPersistencia("pszValorPgto", pagamento);
			double vlrPagoDouble = Double.valueOf(vlrPagoString);
			// Cap: with vNF 50.00 and 30.00 already paid, 40.00 is cut to 20.00 and 50.00 is
			// returned.
			if(valorPago + vlrPagoDouble > vNFTotal){
				vlrPagoDouble = vNFTotal - valorPago;
			}
			valorPago += vlrPagoDouble;
			vlrPagoString = String.format("%.2f", vlrPagoDouble);
			// String.format follows the default locale, so a comma decimal separator is swapped
			// for a dot.
			if(vlrPagoString.contains(",")){
				vlrPagoString = vlrPagoString.replace(",", ".");
			}

			vPag.setText(vlrPagoString);

			String tpIntegraString = Utils.procurarTagPersistencia("pszTipoIntegracao", pagamento);
			tpIntegra.setText(tpIntegraString);

			String cnpjString = Utils.procurarTagPersistencia("pszCNPJCred", pagamento);
			// CNPJ, tBand and cAut are dropped when empty, while tpIntegra is kept even then.
			// tBand is padded to two digits, so 1 becomes 01.
			if(cnpjString.isEmpty()){
				card.removeContent(cnpj);
			}else{
				cnpj.setText(cnpjString);
			}

			String tBandString = Utils.procurarTagPersistencia("pszCodBandeira",pagamento);
			if(tBandString.isEmpty()){
				card.removeContent(tBand);
			}else{
				tBandString = String.format("%02d",Integer.valueOf(tBandString));
				tBand.setText(tBandString);
			}
			
			String cAutString = Utils.procurarTagPersistencia("pszAutorizacao",pagamento);
			if(cAutString.isEmpty()){
				card.removeContent(cAut);
			}else{
				cAut.setText(cAutString);
			}


		}else if(pagamento.length == 2 || (pagamento.length-1) == 2){
			Element pag 				= new Element("pag",XSI_NAMESPACE);
			Element tPag 				= new Element("tPag",XSI_NAMESPACE);
			Element vPag 				= new Element("vPag",XSI_NAMESPACE);

			infNFe.addContent(pag);
			pag.addContent(tPag);
			pag.addContent(vPag);
	
			String valorA=Utils.procurarTagPersistencia("pszValor",pagamento);
			double valorPagAtual = Double.valueOf(valorA);
			// Same cap as the card form, applied to pszValor.
			if(valorPago + valorPagAtual > vNFTotal){
				valorPagAtual = vNFTotal - valorPago;
			}
			valorPago += valorPagAtual;
			String pagDesc = Utils.procurarTagPersistencia("pszFormaPgto",pagamento);
			// As in the card form, names go through indicesPagamento and the code is padded to two
			// digits.
			if(!pagDesc.matches("[0-9]*")){
				pagDesc = String.valueOf(Utils.indicesPagamento(pagDesc));
			}
			int pagInt=Integer.valueOf(pagDesc);
			pagDesc = String.format("%02d", pagInt).replace(",",".");
			tPag.setText(pagDesc);
	
			vPag.setText(formatarValor("%.2f", valorPagAtual));
			}else{
			throw new TelleviaException("Quantidade de parâmetros passado para o pagamento está incorreto.");
		}
		
		return valorPago;
	}
	
	/**
	 * Adds infAdic when there is fisco text or additional text. A MSGCONT entry in parametro
	 * replaces pszInfoAdic, and the tagged value is used when it is absent. infAdFisco comes
	 * before infCpl, and both are trimmed.
	 */
	public void vincularEncerramento(String[] encerramento,HashMap<String, String> parametro){
		Element infAdic 	= new Element("infAdic",XSI_NAMESPACE);
		Element infCpl 		= new Element("infCpl",XSI_NAMESPACE);
		Element infAdFisco	= new Element("infAdFisco",XSI_NAMESPACE);
		
		String info_adic = parametro.get("MSGCONT");
		info_adic=info_adic==null?procurarTagPersistencia("pszInfoAdic",encerramento):info_adic;
		String info_fisc = procurarTagPersistencia("pszInfoFisco",encerramento);
		
		if(!info_adic.equals("") || !info_fisc.equals("")){
			infNFe.addContent(infAdic);
			if(!info_fisc.equals("")){
				infAdic.addContent(infAdFisco);
				infAdFisco.setText(info_fisc.trim());
			}
			if(!info_adic.equals("")){
				infAdic.addContent(infCpl);
				infCpl.setText(info_adic.trim());
			}
		}
		
	}
	
	/**
	 * Formats with the default locale, then turns every comma into a dot. So %.2f of 1234.5 gives
	 * 1234.50 whether the locale writes 1234,50 or 1234.50. No pattern used in this class asks for
	 * grouping, so any comma comes from the decimal separator.
	 */
	String formatarValor(String parametro,Double valorChave){
		String retorno = String.format(parametro,valorChave).replace(",",".");
		return retorno;
	}
	
	/**
	 * Integer overload used for %02d padding, so 1 becomes 01.
	 */
	String formatarValor(String parametro,Integer valorChave){
		String retorno = String.format(parametro,valorChave).replace(",",".");
		return retorno;
	}
}
