package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.HashMap;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Builds the det elements of one NFC-e under infNFe, one call per sale item. The double fields are
 * running totals across all vincularDet calls on the same instance, and nothing in this class
 * resets them.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

	/**
	 * Every element is created in this namespace. In JDOM, a child without it under a namespaced
	 * parent would be written with xmlns="", so new elements must keep passing XSI_NAMESPACE.
	 */
	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	
	/**
	 * Root that collects every det; the items appear in the order vincularDet is called.
	 */
	public Element infNFe = new Element("infNFe", XSI_NAMESPACE);	
	
	/**
	 * ICMS/PIS/COFINS side totals. Each one is increased per item in vincularDet.
	 */
	double vBCTotalIcmsPisCofins = 0;
	double vICMSTotalIcmsPisCofins = 0;
	double vICMSDesonTotalIcmsPisCofins = 0;
	double vBCSTTotalIcmsPisCofins = 0;
	double vProdTotal = 0;
	double vDescTotal = 0;
	double vPISTotalIcmsPisCofins = 0;
	double vCOFINSTotalIcmsPisCofins = 0;
	double vOutroTotalIcmsPisCofins = 0;
	double vTotTribTotal = 0;
	
	/**
	 * ISS side totals. Only items with no ICMS choice add to them.
	 */
	double vBCTotalIss = 0;
	double vISSTotal = 0;
	double vDeducaoTotal = 0;

	/**
	 * Sum of vICMSST over all items that have an ST branch. Each value is added as its 2-decimal
	 * formatted figure.
	 */
	double vICMSSTTotal = 0;
	
	/**
	 * Tax reference table and its column positions. They are loaded on the first item without its
	 * own law configuration and reused for every later item on this instance.
	 */
	String[][] tabela;
	String[] posi_array;
	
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
	
		double vBCAux_valor = 0;
	
		String valorDescFormat = "";
		String valorVbcFormat = "";
		String valorVicmsFormat = "";
		String valorVicmsstFormat = "";
		String aliquota_str = ""; 
		String orig_str = ""; 
	
		ProdAuxiliar o_prod = (ProdAuxiliar) Objetos.getInstance(7);
		IssQnAuxiliar iss = (IssQnAuxiliar) Objetos.getInstance(11);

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
		// JDOM writes children in insertion order, so this sequence is the element order in the
		// XML. vDesc, vOutro, indTot and comb are appended later, so they follow vUnTrib.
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
		// These tags must hold dot-decimal numbers; an empty or non-numeric value makes
		// Double.valueOf throw NumberFormatException.
		vUnCom_valor = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", venda));
		vDescAcres_valor = Double.valueOf(procurarTagPersistencia("pszValorDescAcresc", venda));
		qProd_valor = Double.valueOf(procurarTagPersistencia("pszQuantidade", venda));
		
		String ncm = procurarTagPersistencia("strNCM", venda);
		// A non-empty strNCM marks the item as carrying its own tax-law data. retInfoNcm(venda) is
		// then used instead of the reference table. Otherwise the NCM comes from pszNCM, and later
		// from o_prod when that is also empty.
		boolean configLei = !ncm.equals("") ? true : false;
		ncm = !configLei ? procurarTagPersistencia("pszNCM", venda) : ncm; 
		
		aliquota_str = procurarTagPersistencia("pszCargaTributaria", venda).toUpperCase();
		if(aliquota_str.startsWith("F") || aliquota_str.startsWith("N") || aliquota_str.startsWith("I"))
			vAliquota_valor = 0;
		else
			vAliquota_valor = Double.valueOf(aliquota_str);
		// The product value is rounded or truncated to 2 places before any tax is derived from it.
		// Example: 3 * 2.50 = 7.50.
		vProd_valor = vUnCom_valor * qProd_valor;
			double auxiliar = arredondarTruncar(vProd_valor, 2);
			vProd_valor = auxiliar;
			// For a service item the value moves to vServ_valor and vProd is written as 0.00. The
			// base fallback below then also starts from 0.
			if(!escolha_iss.trim().isEmpty()) {
				vServ_valor = vProd_valor;
				vProd_valor = 0;
			}
		
		String valorProdFormat = formatarValor("%.2f", vProd_valor);
		// The unit price keeps 10 decimals and is reused unchanged for vUnTrib.
		String valorUnidadeFormat = formatarValor("%.10f", vUnCom_valor);
		String valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
		
		// Surcharge: the amount is added to the base and written as vOutro. Example: vProd 10.00 +
		// 1.50 gives base 11.50 and vOutro 1.50. A zero or negative amount removes vOutro again.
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
			// The discount must be strictly below vProd: 10.00 off 10.00 throws. A zero discount
			// writes no vDesc, and the base then falls back to vProd below.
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
			 
		// A base still at 0 here means neither branch set it, so vProd is used. With "D$" and
		// discount 2.00 on 10.00, the base stays 8.00.
		vBCIcmsPisCofins_valor = vBCIcmsPisCofins_valor == 0 ? vProd_valor : vBCIcmsPisCofins_valor;
		// Appended after the optional vDesc or vOutro so that indTot follows them in the output.
		prod.addContent(indTot);
	
	//COMBUSTIVEL
		int iIndice = nItem - 1;
		// valoresConfCombustivel needs an entry for every item, with an empty string for non-fuel
		// items; a short list throws IndexOutOfBoundsException.
		if (!valoresConfCombustivel.get(iIndice).isEmpty()) {
			
			// The backslash makes split match a single separator character literally instead of as
			// regex syntax.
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
			// The whole comb tree is built first, and optional children are removed afterwards;
			// removal keeps the order of the remaining children.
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
			if( pszpMixGN.equals("") || pszpMixGN.equals(" ") || pszpMixGN.equals(null) ){
				comb.removeContent(pMixGN);
			} else {
				double pszpMixGNDouble = Double.valueOf(pszpMixGN);
				// String.format follows the default locale, which may give "0,5000"; the comma is
				// replaced so 0.5 becomes "0.5000".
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
			
			// By this point the three values were overwritten only when they were non-blank, so
			// this test still means all three inputs were blank. CIDE is then dropped entirely
			// rather than left empty.
			if( (pszvCIDE.equals("") || pszvCIDE.equals(" ") || pszvCIDE.equals(null)) &&
				(pszqBCProd.equals("") || pszqBCProd.equals(" ") || pszqBCProd.equals(null)) &&
				(pszvAliqProd.equals("") || pszvAliqProd.equals(" ") || pszvAliqProd.equals(null)) ){
				comb.removeContent(CIDE);
			}
			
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
		// Rate 18 gives 0.18; base 11.50 * 0.18 = 2.07 after rounding or truncating to 2 places.
		vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
		double auxiliarICMS = arredondarTruncar(vICMS_valor, 2);
		vICMS_valor = auxiliarICMS;
		valorVbcFormat = formatarValor("%.2f", vBCIcmsPisCofins_valor);
		valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
	
		String qComFormat = formatarValor("%.4f", qProd_valor);
		// The same unit, quantity and unit price are used for both the commercial
		// (uCom/qCom/vUnCom) and taxable (uTrib/qTrib/vUnTrib) fields.
		String qComuTrib = procurarTagPersistencia("pszUnidadeMedida", venda);
		cProd.setText(procurarTagPersistencia("pszCodigoItem", venda));
		xProd.setText(procurarTagPersistencia("pszDescricaoItem", venda));
		// NCM priority: strNCM, then pszNCM, then the product default from o_prod.
		if (!ncm.equals("")) {
			NCM.setText(ncm);
		}
		else {
			ncm = o_prod.getNCM();
			NCM.setText(ncm);
		} 
		// CEST priority: item tag, then the PROD\CEST configuration value, else the element is
		// removed.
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
		uTrib.setText(qComuTrib);
		qTrib.setText(qComFormat);
		indTot.setText(o_prod.getIndTot());
		vUnTrib.setText(valorUnidadeFormat);
	
		// Copy the base before the ICMS branches change it. ICMS20 reduces vBCIcmsPisCofins_valor,
		// and ICMS40, ICMS60 and the SN branches set it to 0. The approximate federal, state and
		// municipal figures below use this copy, so they are always based on the pre-ICMS value.
		vBCAux_valor = vBCIcmsPisCofins_valor;
	
		String infoAdic_str = "";
		
		// vTotTrib is appended before the ICMS, PIS, COFINS and ISSQN groups, so it comes first
		// inside imposto.
		if(habilitar.equals("1") || habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")) {
			imposto.addContent(vTotTrib);
		}
			
		if (escolha_icms != "") {
				
			Element ICMS = new Element("ICMS", XSI_NAMESPACE);
			imposto.addContent(ICMS);
				
				// Each branch builds its group in output order; optional children are added only
				// when their value is non-empty, which keeps their position between the fixed
				// siblings.
				if (escolha_icms.equals("ICMS00")) {
					Icms00Auxiliar imp00 = (Icms00Auxiliar) icms;
						
					Element ICMS00	 = new Element("ICMS00", XSI_NAMESPACE);
					Element orig00 	 = new Element("orig", XSI_NAMESPACE);
					Element CST00 	 = new Element("CST", XSI_NAMESPACE);
					Element modBC00  = new Element("modBC", XSI_NAMESPACE);
					Element vBC00	 = new Element("vBC", XSI_NAMESPACE);
					Element pICMS00  = new Element("pICMS", XSI_NAMESPACE);
					Element vICMS00  = new Element("vICMS", XSI_NAMESPACE);
						
					// Without impConfig the ICMS text stays the value computed above from
					// pszCargaTributaria.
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
					
					if(impConfig){
						
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp10.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMS_valor = vAliquota_valor/100;
						
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp10.getpICMSST()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						pICMSST_valor = vAliquota_valor/100;
						
						vICMS_valor = vBCIcmsPisCofins_valor * pICMS_valor;
					
						valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
						// vBCST is taken as supplied, not derived. Example: vBCST 100.00 at 18%
						// gives vICMSST 18.00.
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
					
					// The ST total adds the printed 2-decimal value, so it matches the sum of the
					// item elements.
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
						// The reduced base replaces vBCIcmsPisCofins_valor, so PIS, COFINS and the
						// item totals below also see it. Example: base 100.00 with pRedBC 20 gives
						// 100 - 100 * 0.20 = 80.00.
						vBCIcmsPisCofins_valor = vBCIcmsPisCofins_valor-(vBCIcmsPisCofins_valor * (Double.parseDouble(imp20.getpRedBC20()) / 100));
						valorVbcFormat = formatarValor("%.2f", vBCIcmsPisCofins_valor);
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(imp20.getpICMS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", Double.valueOf(aliquota_str));
						// The rate is scaled up by the same reduction factor and truncated or
						// rounded to 2 places. Example: 12 / (1 - 0.20) = 15.00, and 80.00 * 15% =
						// 12.00. That is the same ICMS as 12% on the unreduced 100.00.
						pICMS_valor =  Utils.arredondarTruncar((vAliquota_valor / (1 - (Double.parseDouble(imp20.getpRedBC20()) / 100))),2);
						// Writes the adjusted rate back into imp20, so the pICMS element below
						// shows 15.0 rather than the configured 12. The change stays in that
						// shared object after this call.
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
						
					// vICMSDeson and motDesICMS are written together, and only when vICMSDeson is
					// set; the value also goes into vICMSDesonTotalIcmsPisCofins.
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
					Element vICMS40 	 = new Element("vICMSDeson", XSI_NAMESPACE);
					Element motDesICMS40 = new Element("motDesICMS", XSI_NAMESPACE);
						
					ICMS.addContent(ICMS40);
					ICMS40.addContent(orig40);
					ICMS40.addContent(CST40);
					orig_str = imp40.getorig();
					orig40.setText(orig_str);
					CST40.setText(imp40.getCST());
						
					// From here PIS, COFINS and the item totals see a zero base and zero ICMS,
					// while vBCAux_valor keeps the earlier base.
					vICMS_valor = 0;
					vBCIcmsPisCofins_valor = 0;
						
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
									
					// Retained ST values are reformatted to 2 decimals and must parse as numbers.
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
					
					// ST was retained earlier, so this item contributes no ICMS base or value to
					// the totals.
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
					pRedBC70.setText(imp70.getpRedBC());
					vBC70.setText(valorVbcFormat);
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
					
					// modBC and modBCST each decide on their own whether the normal and the ST
					// part are computed here and emitted below.
					if(impConfig) {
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
					
					// An empty modBC omits modBC, vBC, pRedBC, pICMS and vICMS together.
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
					modBCSTPART.setText(imppart.getModBC());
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
					
					// Simples Nacional items carry no ICMS base or value into the totals.
					vBCIcmsPisCofins_valor = 0;
					vICMS_valor = 0;
					
					orig_str = imp101.getorig();
					origSN101.setText(orig_str);
					CSOSNSN101.setText(imp101.getCSOSN());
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
						
					orig_str = imp500.getorig();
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
							// "%.02f" gives two decimals; the comma is replaced for locales that
							// use it, so 5 becomes "5.00".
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
					
					
					vAliquota_valor= valorAliqFormat.equals("") ? Double.valueOf(paliq.getpPIS()) : vAliquota_valor;
					valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
					vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);

					// The CST is zero-padded to two digits ("1" becomes "01"); a non-numeric CST
					// throws NumberFormatException.
					CSTALIQ.setText( formatarValor("%02d", Integer.valueOf(paliq.getCST())) );
					vBCALIQ.setText(valorVbcFormat);
					pPISALIQ.setText(valorAliqFormat);
					vPISALIQ.setText(String.valueOf(formatarValor("%.2f", vPis_valor)));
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
						vAliquota_valor= valorAliqFormat.equals("") ? Double.valueOf(pqtde.getvAliqProd()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);
						vPis_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
					
					CSTQTDE.setText(formatarValor("%02d", Integer.valueOf(pqtde.getCST())));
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
						
					// A non-empty pPIS selects the percentage form (vBC and pPIS); otherwise the
					// quantity form (qBCProd and vAliqProd) is written.
					if(!poutr.getpPIS().equals("")) {
						vAliquota_valor = valorAliqFormat.equals("") ?  Double.valueOf(poutr.getpPIS()) : vAliquota_valor;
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
						vAliquota_valor= valorAliqFormat.equals("") ? Double.valueOf(poutr.getvAliqProd()) : vAliquota_valor;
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
					PISST.addContent(vBCPISST);
					PISST.addContent(pPISPISST);
					PISST.addContent(qBCProdPISST);
					PISST.addContent(vAliqProdPISST);
					PISST.addContent(vPISPISST);
							
					vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(pst.getpPIS()) : vAliquota_valor;	

					
					// A zero rate switches to the per-unit form.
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
					vPISPISST.setText(String.valueOf(formatarValor("%.2f", vPis_valor)));	
				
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
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(caliq.getpCOFINS()) : vAliquota_valor;
						valorAliqFormat = formatarValor("%.2f", vAliquota_valor);	
						vCOFINS_valor = vBCIcmsPisCofins_valor * (vAliquota_valor/100);
					}
					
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
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(cqtde.getvAliqProd()) : vAliquota_valor;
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
					// A non-empty pCOFINS selects the percentage form; otherwise the quantity form
					// with a 4-decimal vAliqProd is written.
					if(!coutr.getpCOFINS().equals("")) {
						vAliquota_valor= valorAliqFormat.equals("") ? Double.valueOf(coutr.getpCOFINS()) : vAliquota_valor;
						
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
						vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(coutr.getvAliqProd()) : vAliquota_valor;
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
					COFINSST.addContent(vBCCOFINSST);
					COFINSST.addContent(pCOFINSCOFINSST);
					COFINSST.addContent(qBCProdCOFINSST);
					COFINSST.addContent(vAliqProdCOFINSST);
					COFINSST.addContent(vCOFINSCOFINSST);
					
					vAliquota_valor = valorAliqFormat.equals("") ? Double.valueOf(csst.getpCOFINS()) : vAliquota_valor;	

					// A zero rate switches to the per-unit form.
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
					
					vCOFINSCOFINSST.setText(String.valueOf(formatarValor("%.2f", vCOFINS_valor)));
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
			
			// The ICMS group has already been attached to imposto when this throws, but det is
			// only added to infNFe further down, so infNFe is left without this item. ST totals
			// added in the ICMS branches above are kept.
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
			
			// ISS reuses the ICMS/PIS/COFINS base. Example: 100.00 at vAliq 5 gives vISSQN 5.00.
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
			
			// Optional ISSQN children are added only when the value is non-blank after trim;
			// numeric ones must parse as doubles.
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
			
		// infAdProd is attached only for habilitar "2".."4", so for "1" the text set below is
		// computed but not written.
		if(habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")){
			det.addContent(infAdProd);
		}

		if(habilitar.equals("1") || habilitar.equals("2") || habilitar.equals("3") || habilitar.equals("4")) {
			Double mun = null;
			
			//Leitura da tabela
			if(tabela == null && !configLei){
				
				// The table is loaded once and then reused. If it cannot be loaded, every item
				// lacking its own law configuration fails.
				tabela = NFCe.tratarTabela();
				
				// posi_array holds the column positions from configuration, separated by ';'.
				if(tabela == null)
					throw new TelleviaException("Nem todas as vendas estão configuradas de acordo com a lei do imposto e o seu dispositivo não possui a tabela referência.");	
				
				String posicoes_str = NFCe.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
				posi_array = posicoes_str.split(";");
			}			
				
			HashMap<String, String> retTabela = null; 
			
			// retInfoNcm may return null; every rate below then counts as 0.00.
			if (configLei) retTabela = NFCe.retInfoNcm(venda);
			else retTabela = NFCe.retInfoNcm(ncm, tabela, posi_array);
			
			Double percent;
			// Origin codes 0, 3, 4 and 5 take the national rate (ALIQNAC); every other origin
			// takes the imported rate (ALIQIMP).
			if (orig_str.equals("0") || orig_str.equals("3") || orig_str.equals("4") || orig_str.equals("5"))
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQNAC")); //Capturar nacional da Tabela;	
			else  
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQIMP")); //Capturar importado da Tabela;
			
			// Example: base 8.00 at ALIQNAC 13.45 gives 1.076, printed as 1.08.
			Double fed = vBCAux_valor * (percent / 100);
			vTotTrib_valor = fed;
			
			percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQEST")); //Capturar estadual Tabela;
			Double est = vBCAux_valor * (percent / 100);
			vTotTrib_valor += est;
			
			String valorIM = pesquisarValor("EMIT\\IM", 1);
			// The municipal part is computed and named in the text only when the issuer has an IM;
			// mun stays null otherwise and is not used.
			if(!valorIM.equals("")) {
				percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQMUN")); // Capturar municipal Tabela;	
				mun = vBCAux_valor * (percent / 100);			
				vTotTrib_valor += mun;
			}
			
			percent = retTabela == null ? 0.00 : Double.valueOf(retTabela.get("ALIQMUN")); // Capturar municipal Tabela;	
			vTotTrib_valor += vBCIcmsPisCofins_valor * (percent / 100);
			
			String pszUFEmitente = NFCe.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
			
			infoAdic_str = "Trib aprox R$:   "+formatarValor("%.2f", fed)+" Federal , "+formatarValor("%.2f", est)+" Estadual";
			// The text always ends with "Fonte: IBPT/" and the issuer UF read from configuration.
			infoAdic_str = !valorIM.equals("") ? infoAdic_str+ " e "+formatarValor("%.2f", mun)+" Municipal Fonte: IBPT/"+pszUFEmitente : infoAdic_str+" Fonte: IBPT/"+pszUFEmitente;
		}
			
		// The item is attached only after every step above succeeded, so an exception thrown
		// earlier leaves infNFe unchanged.
		infNFe.addContent(det);
		det.setAttribute("nItem", String.valueOf(nItem));
		// Empty when habilitar is not "1".."4"; in that case infAdProd is not attached, so nothing
		// is written.
		infAdProd.setText(infoAdic_str);
		vTotTrib.setText(formatarValor("%.2f", vTotTrib_valor));

		//VALORES TOTAIS
		if(Utils.escolha_icms.trim().isEmpty()) {
			// Items with no ICMS choice, which are ISS items, feed only the ISS totals.
			// vBCTotalIcmsPisCofins, vICMSTotalIcmsPisCofins and vProdTotal are left unchanged for
			// them.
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
		// Each amount is rounded to two decimals before it is summed, so a total equals the sum of
		// the printed item values. Example: 0.333 + 0.333 gives 0.33 + 0.33 = 0.66, not 0.67.
		// Double.valueOf rejects a comma decimal, so formatarValor must produce a dot here.
		vPISTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vPis_valor));
		vCOFINSTotalIcmsPisCofins += Double.valueOf(formatarValor("%.2f", vCOFINS_valor));
		// A surcharge ("A$") set vDescAcres_valor to 0 earlier, so only discounts reach
		// vDescTotal. Surcharges are summed into vOutroTotalIcmsPisCofins instead.
		vDescTotal += vDescAcres_valor;
		vOutroTotalIcmsPisCofins += vOutro_valor;
		vTotTribTotal += Double.valueOf(formatarValor("%.2f", vTotTrib_valor));

		// Each item appends "base;icms;pis;cofins|" to slot 8. If the slot started as null, string
		// concatenation puts a literal "null" in front, which replaceAll removes. Zero amounts
		// after a ';' are then blanked: "8.00;0.00;0.13;0.61|" becomes "8.00;;0.13;0.61|". The
		// first field has no leading ';', so a zero base stays "0.00". Matches do not overlap, so
		// "8.00;0.00;0.00;0.61|" becomes "8.00;;0.00;0.61|".
		indicesInfoEst[8] += formatarValor("%.2f", vBCIcmsPisCofins_valor) + ";" +
						formatarValor("%.2f", vICMS_valor) + ";" + formatarValor("%.2f", vPis_valor) + ";" +
						formatarValor("%.2f", vCOFINS_valor) + "|";
		
		//Remove o valor 0 das informações complementares de imposto
		indicesInfoEst[8] = indicesInfoEst[8].replaceAll("null", "").replace(";0.00;", ";;").replace(";0.00|", ";|");
	}

}
