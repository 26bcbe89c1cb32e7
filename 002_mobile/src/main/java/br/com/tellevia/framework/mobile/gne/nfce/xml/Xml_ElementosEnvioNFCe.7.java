package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Builds the infNFe element of an NFC-e. Each vincular method appends its group to infNFe when
 * called, so the call order sets the element order in the XML.
 */
public class Xml_ElementosEnvioNFCe extends Utils {
	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	
	public Element infNFe = new Element("infNFe",XSI_NAMESPACE);
	
	Element transp 		= new Element("transp");
	Element modFrete 	= new Element("modFrete");
	double vBCTotalIcmsPisCofins=0;
	double vICMSTotalIcmsPisCofins=0;
	double vICMSDesonTotalIcmsPisCofins=0;	
	double vBCSTTotalIcmsPisCofins=0;
	double vProdTotal=0;
	double vDescTotal=0;
	double vPISTotalIcmsPisCofins=0;
	double vCOFINSTotalIcmsPisCofins=0;
	double vOutroTotalIcmsPisCofins=0;
	double vNFTotal=0;
	double vTotTribTotal=0;
	double vBCTotalIss=0;
	double vISSTotal=0;
	double vPISTotalIss=0;
	double vCOFINSTotalIss=0;
	double vDeducaoTotal=0;
	double vOutroTotalIss=0;
	double vDescIncondTotal=0;
	double vDescCondTotal=0;
	double vISSRetTotal=0;
	double cRegTribTotal=0;
	double vICMSSTTotal=0;
	
	String habilitar = null;
	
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
		// The setting is looked up once per instance and cached. vTotTrib is emitted only for the
		// values "1" to "4". It is added after vNF so that it keeps its place at the end of
		// ICMSTot.
		habilitar = habilitar==null?NFCe.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar",1):habilitar;
		if( habilitar.equals("1")|| habilitar.equals("2")|| habilitar.equals("3") || habilitar.equals("4")){
			ICMSTot.addContent(vTotTrib);
			vTotTrib.setText(formatarValor("%.2f", vTotTribTotal));
			
		}
		if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("0")){
			// With SAT disabled, vNF = vProd - vDesc - vICMSDeson + vST + vOutro. For example, 100
			// - 10 - 5 + 2 + 3 = 90. With SAT enabled only vOutro is added: 100 - 10 + 3 = 93.
			// vincularPagamento caps payments against this vNFTotal, so this method must run
			// before it.
			vNFTotal = vProdTotal-vDescTotal-vICMSDesonTotalIcmsPisCofins+vICMSSTTotal+vOutroTotalIcmsPisCofins;
		}else{
			vNFTotal = vProdTotal-vDescTotal+vOutroTotalIcmsPisCofins;
		}
		vBCTot.setText(formatarValor("%.2f", vBCTotalIcmsPisCofins));
		vICMSTot.setText(formatarValor("%.2f", vICMSTotalIcmsPisCofins));
		vBCSTTot.setText(formatarValor("%.2f", vBCSTTotalIcmsPisCofins));
		vSTTot.setText(formatarValor("%.2f",vICMSSTTotal));
		vProdTot.setText(formatarValor("%.2f", vProdTotal));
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
		
		// The ISSQNtot group is written only when escolha_icms is blank. Each value is emitted
		// only when it is greater than zero, but dCompet is always written with the current date.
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
		
		
		// transp is a single field. It must be attached only once, because JDOM will not add an
		// element that already has a parent.
		infNFe.addContent(transp);
		
		transp.addContent(modFrete);
		modFrete.setText("9");
	}
	
	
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
		String completo = xNome + IE + xMun + xEnd + UF + cnpj_cpf;
		// transporta is already attached to transp above, so it stays there even when every field
		// is empty and this returns.
		if(completo.equals("")){
			return;
		}
		// An 11-character document is written as CPF and a 14-character one as CNPJ. Any other
		// length writes neither.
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
	 * Returns the running total paid. Pass the previous return value back in so the payments never
	 * add up to more than vNFTotal.
	 */
	public double vincularPagamento(double valorPago, String[] pagamento){
		// Card payments take 6 or 7 entries, and simple payments take 2 or 3.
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
			// Non-numeric payment types are mapped through indicesPagamento, and numeric ones are
			// zero-padded, so "3" becomes "03". An empty value matches [0-9]* and makes
			// Integer.valueOf throw NumberFormatException.
			if(!formaPagamento.matches("[0-9]*")){
				formaPagamento = String.format("%02d",Utils.indicesPagamento(formaPagamento));
			}else{
				formaPagamento = String.format("%02d",Integer.valueOf(formaPagamento));
			}
			tPag.setText(formaPagamento);
			
			String vlrPagoString = Utils.procurarTagPersistencia("pszValorPgto", pagamento);
			double vlrPagoDouble = Double.valueOf(vlrPagoString);
			// Caps this payment to what is still owed. With vNF 50, 30 already paid and 40
			// offered, 20 is recorded.
			if(valorPago + vlrPagoDouble > vNFTotal){
				vlrPagoDouble = vNFTotal - valorPago;
			}
			valorPago += vlrPagoDouble;
			vlrPagoString = String.format("%.2f", vlrPagoDouble);
			// String.format uses the default locale, which may write a comma as the decimal
			// separator.
			if(vlrPagoString.contains(",")){
				vlrPagoString = vlrPagoString.replace(",", ".");
			}

			vPag.setText(vlrPagoString);

			String tpIntegraString = Utils.procurarTagPersistencia("pszTipoIntegracao", pagamento);
			tpIntegra.setText(tpIntegraString);

			String cnpjString = Utils.procurarTagPersistencia("pszCNPJCred", pagamento);
			// Optional card children are attached first and removed when empty. This keeps the
			// order tpIntegra, CNPJ, tBand, cAut for the ones that remain.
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
			if(valorPago + valorPagAtual > vNFTotal){
				valorPagAtual = vNFTotal - valorPago;
			}
			valorPago += valorPagAtual;
			String pagDesc = Utils.procurarTagPersistencia("pszFormaPgto",pagamento);
			if(!pagDesc.matches("[0-9]*")){
				pagDesc = String.valueOf(Utils.indicesPagamento(pagDesc));
			}
			int pagInt=Integer.valueOf(pagDesc);
			pagDesc = String.format("%02d", pagInt).replace(",",".");
			tPag.setText(pagDesc);
	
			vPag.setText(formatarValor("%.2f", valorPagAtual));
			}else{
			// Any other entry count is rejected before anything is added to infNFe.
			throw new TelleviaException("Quantidade de parâmetros passado para o pagamento está incorreto.");
		}
		
		return valorPago;
	}
	
	public void vincularEncerramento(String[] encerramento,HashMap<String, String> parametro){
		Element infAdic 	= new Element("infAdic",XSI_NAMESPACE);
		Element infCpl 		= new Element("infCpl",XSI_NAMESPACE);
		Element infAdFisco	= new Element("infAdFisco",XSI_NAMESPACE);
		
		String info_adic = parametro.get("MSGCONT");
		// MSGCONT from the map takes precedence over pszInfoAdic.
		info_adic=info_adic==null?procurarTagPersistencia("pszInfoAdic",encerramento):info_adic;
		String info_fisc = procurarTagPersistencia("pszInfoFisco",encerramento);
		
		// infAdic is added only when there is some text. infAdFisco is always placed before
		// infCpl.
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
	 * %.2f has no grouping separator, so replacing "," only affects the decimal mark. For example,
	 * "12,50" becomes "12.50".
	 */
	String formatarValor(String parametro,Double valorChave){
		String retorno = String.format(parametro,valorChave).replace(",",".");
		return retorno;
	}
	
	String formatarValor(String parametro,Integer valorChave){
		String retorno = String.format(parametro,valorChave).replace(",",".");
		return retorno;
	}	
	
}
