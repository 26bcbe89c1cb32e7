package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/*
 * Private helpers that build the ICMS tax field lists (ICMS51, ICMS60 and ICMS70)
 * for an invoice item.
 */
public class NFCe extends Utils {

	/**
	 * Builds the 14 ICMS51 fields for one item. The base and ICMS value are derived from the sale
	 * item, not read from the tax item.
	 */
	private String[] fnTratarICMS51(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS51 = new String[14];
		
		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		double dbvBC = 0;
		double dbpICMS = 0;
		double dbvICMS = 0;
		
		// Base = price × quantity + other charges − discount, kept at 2 decimals. Example: 10.00 ×
		// 3 + 1.00 − 2.00 = 29.00. All four item fields must be numeric.
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);

		String pszpICMS = procurarTagPersistencia("pszpICMS", pszImpostoItem);
		if(!fnTaVazio(pszpICMS))
		{
			dbpICMS = Double.valueOf(pszpICMS);
			// Example: vBC 29.00 at 18% gives 5.22.
			dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			
			pszICMS51[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszICMS51[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
			pszICMS51[10] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		}
		else
		{
			pszICMS51[5] = "ICMSvBC" + D_CERQUILHA + "";
			pszICMS51[6] = "ICMSpICMS" + D_CERQUILHA + "";
			pszICMS51[10] = "ICMSvICMS" + D_CERQUILHA + "";
		}
		
		// Slot 0 is copied unchanged from the tax item. Every other slot is "name" + D_CERQUILHA +
		// value.
		pszICMS51[0] = pszImpostoItem[0];
		pszICMS51[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS51[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszICMS51[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszImpostoItem);
		pszICMS51[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);		
		pszICMS51[7] = "ICMSvICMSOp" + D_CERQUILHA + procurarTagPersistencia("pszvICMSOp", pszImpostoItem);
		pszICMS51[8] = "ICMSpDif" + D_CERQUILHA + procurarTagPersistencia("pszpDif", pszImpostoItem);
		pszICMS51[9] = "ICMSvICMSDif" + D_CERQUILHA + procurarTagPersistencia("pszvICMSDif", pszImpostoItem);
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Matches the whole string, so only "4.00" or "400" enable the FCP fields. For any other
		// version, slots 11 to 13 stay null rather than holding an empty tag.
		if(strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCP = 0;
			double dbvFCP = 0;
			String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
			if(!fnTaVazio(pszpFCP))
			{
				dbpFCP = Double.valueOf(pszpFCP);
				dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);

				pszICMS51[11] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
				pszICMS51[12] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
				pszICMS51[13] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
			}
			else {
				pszICMS51[11] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS51[12] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS51[13] = "ICMSvFCP" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS51;
	}
		
	/**
	 * Builds the ICMS60 fields from values already stored on the tax item. Nothing is derived from
	 * the sale item.
	 */
	private String[] fnTratarICMS60(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS60 = new String[14];
		
		pszICMS60[0] = pszImpostoItem[0];
		pszICMS60[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS60[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		
		double dbvBCSTRet = 0;
		double dbvICMSSTRet = 0;
		
		String pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", pszImpostoItem);
		String pszvICMSSubstituto = procurarTagPersistencia("pszvICMSSubstituto", pszImpostoItem);
		if(!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSubstituto))
		{
			dbvBCSTRet = Double.valueOf(pszvBCSTRet);
			
			pszICMS60[3] = "ICMSvBCSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCSTRet);
			// Copied as stored, without 2-decimal formatting.
			pszICMS60[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + pszvICMSSubstituto;
		}
		else
		{
			pszICMS60[3] = "ICMSvBCSTRet" + D_CERQUILHA + "";
			pszICMS60[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + "";
		}
		
		String pszvICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", pszImpostoItem);
		if(!fnTaVazio(pszvICMSSTRet))
		{
			dbvICMSSTRet = Double.valueOf(pszvICMSSTRet);

			pszICMS60[5] = "ICMSvICMSSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSSTRet);
		}
		else {
			pszICMS60[5] = "ICMSvICMSSTRet" + D_CERQUILHA + "";
		}

		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Only "4.00" or "400" fill slots 6 to 13. For any other version those slots stay null.
		if(strVersaoNT.matches("4\\.?00"))
		{
			String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pszImpostoItem);
			if(!fnTaVazio(pszpFCPSTRet)) {
				// dbvBCSTRet is still 0 unless both vBCSTRet and vICMSSubstituto were given. In
				// that case vBCFCPSTRet and vFCPSTRet come out as 0.00 even with a rate.
				double dbpFCPSTRet = Double.valueOf(pszpFCPSTRet);
				double dbvFCPSTRet = arredondarTruncar(dbvBCSTRet * (dbpFCPSTRet / 100), 2);

			    pszICMS60[6] = "ICMSvBCFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCSTRet);
			    pszICMS60[7] = "ICMSpFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCPSTRet);
			    pszICMS60[8] = "ICMSvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPSTRet);
			}
			else
			{
			    pszICMS60[6] = "ICMSvBCFCPSTRet" + D_CERQUILHA + "";
			    pszICMS60[7] = "ICMSpFCPSTRet" + D_CERQUILHA + "";
			    pszICMS60[8] = "ICMSvFCPSTRet" + D_CERQUILHA + "";
			}

			pszICMS60[9] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pszpST", pszImpostoItem);

			String strpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pszImpostoItem);
			if(!fnTaVazio(strpRedBCEfet)) {
				pszICMS60[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strpRedBCEfet;
			    pszICMS60[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("pszvBCEfet", pszImpostoItem);
			    pszICMS60[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszpICMSEfet", pszImpostoItem);
			    pszICMS60[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSEfet", pszImpostoItem);
			}
			else
			{
				pszICMS60[10] = "ICMSpRedBCEfet" + D_CERQUILHA + "";
				pszICMS60[11] = "ICMSvBCEfet" + D_CERQUILHA + "";
				pszICMS60[12] = "ICMSpICMSEfet" + D_CERQUILHA + "";
				pszICMS60[13] = "ICMSvICMSEfet" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS60;
	}
	
	/**
	 * Builds the 22 ICMS70 fields, deriving the own ICMS, the ST base and the ST amount from the
	 * sale item.
	 */
	private String[] fnTratarICMS70(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS70 = new String[22];
		
		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		double dbvBC = 0;
		double dbpICMS = 0;
		double dbvICMS = 0;
		double dbpICMSST = 0;
		double dbvICMSST = 0;
		double dbpMVAST = 0;
		double dbvBCST = 0;
		
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
		
		// Unlike ICMS51, pICMS is not checked for emptiness here, so it and pICMSST must hold
		// numbers. Double.valueOf throws NumberFormatException on anything else.
		dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
		dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
		
		String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		if(!fnTaVazio(pszpMVAST))
			dbpMVAST = Double.valueOf(pszpMVAST);
		dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100)), 2);
		
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
		// The ST tax is net of the own ICMS. Example: vBC 100.00 at pICMS 12 gives vICMS 12.00;
		// MVA 40 gives vBCST 140.00; at pICMSST 18 that is 25.20 - 12.00 = 13.20.
		dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100)) - dbvICMS, 2);
		
		pszICMS70[0] = pszImpostoItem[0];
		pszICMS70[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS70[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszICMS70[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszImpostoItem);
		pszICMS70[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
		pszICMS70[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		pszICMS70[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
		pszICMS70[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		pszICMS70[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", pszImpostoItem);
		pszICMS70[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		pszICMS70[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
		pszICMS70[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST);
		pszICMS70[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMSST);
		pszICMS70[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSST);

		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
		// Both values are needed. If only one is present, both tags are written empty.
		if(!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
			pszICMS70[14] = "ICMSvICMSDeson" + D_CERQUILHA + pszvICMSDeson;
			pszICMS70[15] = "ICMSmotDesICMS" + D_CERQUILHA + pszmotDesICMS;
		}
		else {
			pszICMS70[14] = "ICMSvICMSDeson" + D_CERQUILHA + "";
			pszICMS70[15] = "ICMSmotDesICMS" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Only "4.00" or "400" fill slots 16 to 21. For any other version those slots stay null.
		if(strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCP = 0;
			double dbvFCP = 0;
			String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
			if(!fnTaVazio(pszpFCP))
			{
				dbpFCP = Double.valueOf(pszpFCP);
				dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);
				
				pszICMS70[16] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
				pszICMS70[17] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
				pszICMS70[18] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
			}
			else
			{
				pszICMS70[16] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS70[17] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS70[18] = "ICMSvFCP" + D_CERQUILHA + "";
			}
			
			double dbpFCPST = 0;
			double dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if(!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// The FCP amount is subtracted only when pFCP was given under this version.
				// Otherwise dbvFCP is 0. Example: vBCST 140.00 at 2% gives 2.80; minus vFCP 2.00
				// gives 0.80.
				dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)) - dbvFCP, 2);
				
				pszICMS70[19] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST);
				pszICMS70[20] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCPST);
				pszICMS70[21] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				pszICMS70[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMS70[20] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMS70[21] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS70;
	}
}
