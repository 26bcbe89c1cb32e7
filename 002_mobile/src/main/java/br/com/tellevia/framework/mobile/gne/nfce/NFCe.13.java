package br.com.tellevia.framework.mobile.gne.nfce;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
	
	//ICMSSN202: orig, CSOSN, dados de ST e, na NT 4.00, dados de FCP ST
	private String[] fnTratarICMSSN202(
		String[] pszImpostoItem,
		String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-8 hold ICMS and ST, and 9-11 hold FCP ST, which is only
		// filled under NT 4.00.
		String[] pszICMSSN202  = new String[12];
		
		//Pré-Requisitos
		double dbAliquota = 0.00,
			   dbPrecoUnitario = 0.00,
			   dbQuantidade = 0.00,
			   dbvDesc = 0.00, dbvOutr = 0.00;
		// These five item tags and pszpICMSST must all parse as numbers, because Double.valueOf
		// throws on empty or non-numeric text. Only pMVAST and pFCPST may be empty.
		dbAliquota = Double.valueOf(procurarTagPersistencia("pszCargaTributaria", pszItemVenda));
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		//vBCICMS
		double dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
						- dbvDesc), 2);

		//Valores de saída
		double dbvICMS   = 0.00,
			   dbvBCST   = 0.00,
			   dbpMVAST  = 0.00,
			   dbpICMSST = 0.00,
			   dbvICMSST = 0.00;
		
		//vICMS (Valor (informativo) do ICMS próprio do Estado)
		dbvICMS = arredondarTruncar((dbvBC * (dbAliquota / 100.0)), 2);

		//vBCST
		String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		if (!fnTaVazio(pszpMVAST))
			dbpMVAST = Double.valueOf(pszpMVAST);
		// An empty pMVAST leaves dbpMVAST at 0, so vBCST then equals vBC.
		dbvBCST = arredondarTruncar((dbvBC + (dbvBC * (dbpMVAST / 100.0))), 2);
		
		
		//vICMSST
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
		// The ST value is net of the state's own ICMS. For example, price 10.00 × qty 10 gives vBC
		// 100.00; at 18% vICMS is 18.00; MVA 40% gives vBCST 140.00; pICMSST 18% gives 25.20 −
		// 18.00 = 7.20. This value can go negative when vBCST × pICMSST is below vICMS.
		dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100.0) - dbvICMS), 2);

		//Cabeçalho do imposto
		pszICMSSN202[0] = pszImpostoItem[0];
		//O orig do ICMS
		pszICMSSN202[1] = "ICMSorig" + D_CERQUILHA
				 + procurarTagPersistencia("pszOrig", pszImpostoItem);
		//O cso
		pszICMSSN202[2] = "ICMSCSOSN" + D_CERQUILHA
						+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		//O mbcst do ICMS
		pszICMSSN202[3] = "ICMSModBCST" + D_CERQUILHA
						+ procurarTagPersistencia("pszModBCST", pszImpostoItem);
		//O pmvast do ICMS
		pszICMSSN202[4] = "ICMSpMVAST" + D_CERQUILHA
						+ procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		//O predbcst do ICMS
		pszICMSSN202[5] = "ICMSpRedBCST"  + D_CERQUILHA
						+ procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
		//O vbcst do ICMS
		pszICMSSN202[6] = "ICMSvBCST" + D_CERQUILHA
						+ procurarTagPersistencia("pszvBCST", pszImpostoItem);
		//O picmsst do ICMS
		pszICMSSN202[7] = "ICMSpICMSST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpICMSST);
		//O vicmsst do ICMS
		pszICMSSN202[8] = "ICMSvICMSST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvICMSST);
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		// The pattern matches exactly "4.00" or "400". Any other NT version leaves indexes 9-11
		// null, not empty-tagged.
		if (strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCPST = 0, dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if (!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// FCP ST uses the ST base, so for vBCST 140.00 at 2% the value is 2.80.
				dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100.0)), 2);
				//vBCFCPST
				pszICMSSN202[9] = "ICMSvBCFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBCST);
				//pFCPST
				pszICMSSN202[10] = "ICMSpFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPST);
				//vFCPST
				pszICMSSN202[11] = "ICMSvFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				// An empty FCP ST keeps all three tags, with nothing after the separator.
				pszICMSSN202[9] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMSSN202[10] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMSSN202[11] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN202;
	}
	//ICMSSN500: orig, CSOSN, ST retido e, na NT 4.00, FCP ST retido e valores efetivos
	private String[] fnTratarICMSSN500(
			String[] pszImpostoItem,
			String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-6 hold ICMS and ST retido, and 7-13 are only filled under NT
		// 4.00, otherwise null.
		String[] pszICMSSN500  = new String[14];
		
		double dbvBCSTRet = 0.00;
		
		//Cabeçalho do imposto
		pszICMSSN500[0] = pszImpostoItem[0];
		//O orig do ICMS
		pszICMSSN500[1] = "ICMSorig" + D_CERQUILHA
						+ procurarTagPersistencia("pszOrig", pszImpostoItem);
		//O cso
		pszICMSSN500[2] = "ICMSCSOSN" + D_CERQUILHA
				+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		
		// Only vBCSTRet decides whether pST, vICMSSTRet and vICMSSubstituto are copied. Those
		// three are passed through as text and are never computed or checked.
		String pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", pszImpostoItem);
		if (!fnTaVazio(pszvBCSTRet))
		{
			dbvBCSTRet = Double.valueOf(pszvBCSTRet);
			//vBCSTRet
			pszICMSSN500[3] = "ICMSvBCSTRet" + D_CERQUILHA + pszvBCSTRet;
			//pST
			pszICMSSN500[4] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pszpST", pszImpostoItem);
			//vICMSSTRet
			pszICMSSN500[5] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet", pszImpostoItem);
			//vICMSSubstituto
			pszICMSSN500[6] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSubstituto", pszImpostoItem);
		}
		else
		{
			//vBCSTRet
			pszICMSSN500[3] = "ICMSvBCSTRet" + D_CERQUILHA + "";
			//pST
			pszICMSSN500[4] = "ICMSpST" + D_CERQUILHA + "";
			//vICMSSTRet
			pszICMSSN500[5] = "ICMSvICMSSTRet" + D_CERQUILHA + "";
			//vICMSSubstituto
			pszICMSSN500[6] = "ICMSvICMSSubstituto" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		if (strVersaoNT.matches("4\\.?00"))
		{
			String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pszImpostoItem);
			if (!fnTaVazio(pszpFCPSTRet))
			{
				// dbvBCSTRet is still 0 when vBCSTRet was empty. In that case a filled pFCPSTRet
				// yields vBCFCPSTRet and vFCPSTRet of 0.00.
				double dbpFCPSTRet = Double.valueOf(pszpFCPSTRet),
				dbvFCPSTRet = arredondarTruncar((dbvBCSTRet * (dbpFCPSTRet / 100.0)), 2);
				//vBCFCPSTRet
				pszICMSSN500[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBCSTRet);
				//pFCPSTRet
				pszICMSSN500[8] = "ICMSpFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPSTRet);
				//vFCPSTRet
				pszICMSSN500[9] = "ICMSvFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPSTRet);
				
			}
			else
			{
				//vBCFCPSTRet
				pszICMSSN500[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + "";
				//pFCPSTRet
				pszICMSSN500[8] = "ICMSpFCPSTRet" + D_CERQUILHA + "";
				//vFCPSTRet
				pszICMSSN500[9] = "ICMSvFCPSTRet" + D_CERQUILHA + "";
			}
			
			// All four effective values depend on pRedBCEfet alone and are copied verbatim, so
			// vBCEfet and vICMSEfet are not recomputed here.
			String strpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pszImpostoItem);
			if (!fnTaVazio(strpRedBCEfet))
			{
				//pRedBCEfet
				pszICMSSN500[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strpRedBCEfet;
				//vBCEfet
				pszICMSSN500[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("pszvBCEfet", pszImpostoItem);
				//pICMSEfet
				pszICMSSN500[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszpICMSEfet", pszImpostoItem);
				//vICMSEfet
				pszICMSSN500[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSEfet", pszImpostoItem);
			}
			else
			{
				//pRedBCEfet
				pszICMSSN500[10] = "ICMSpRedBCEfet" + D_CERQUILHA + "";
				//vBCEfet
				pszICMSSN500[11] = "ICMSvBCEfet" + D_CERQUILHA + "";
				//pICMSEfet
				pszICMSSN500[12] = "ICMSpICMSEfet" + D_CERQUILHA + "";
				//vICMSEfet
				pszICMSSN500[13] = "ICMSvICMSEfet" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN500;
	}
	//ICMSSN900: orig, CSOSN, ICMS próprio, ST, crédito SN e, na NT 4.00, FCP ST
	private String[] fnTratarICMSSN900(
			String[] pszImpostoItem,
			String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-2 hold orig and CSOSN, 3-7 hold ICMS próprio, 8-13 hold ST,
		// 14-15 hold the SN credit, and 16-18 hold FCP ST under NT 4.00 only. Slots are filled out
		// of index order, so the index is what places each tag, not the assignment order.
		String[] pszICMSSN900  = new String[19];
		
		//Pré-Requisitos
		double dbPrecoUnitario = 0.00,
			   dbQuantidade = 0.00,
			   dbvDesc = 0.00, dbvOutr = 0.00;
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		//vBCICMS
		double dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
						- dbvDesc), 2);
		
		double dbpICMS = 0.00, dbvICMS = 0.00,
			   dbpICMSST = 0.00, dbvICMSST = 0.00;
		
		String pszModBC = procurarTagPersistencia("pszModBC", pszImpostoItem);
		// When ModBC is filled, pszpICMS must be numeric. pRedBC is echoed as text and does not
		// reduce vBC.
		if (!fnTaVazio(pszModBC))
		{
			//pICMS
			dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
			//vICMS (Valor (informativo) do ICMS próprio do Estado)
			dbvICMS = arredondarTruncar((dbvBC * (dbpICMS / 100.0)), 2);
			//Nao vazio
			//ModBC
			pszICMSSN900[3]  = "ICMSModBC" + D_CERQUILHA + pszModBC;
			//pRedBC
			pszICMSSN900[5]  = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
			//vBC
			pszICMSSN900[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			//pICMS
			pszICMSSN900[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
			//vICMS
			pszICMSSN900[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		}
		else
		{
			//ModBC
			pszICMSSN900[3]  = "ICMSModBC" + D_CERQUILHA + "";
			//pRedBC
			pszICMSSN900[5]  = "ICMSpRedBC" + D_CERQUILHA + "";
			//vBC
			pszICMSSN900[4] = "ICMSvBC" + D_CERQUILHA + "";
			//pICMS
			pszICMSSN900[6] = "ICMSpICMS" + D_CERQUILHA + "";
			//vICMS
			pszICMSSN900[7] = "ICMSvICMS" + D_CERQUILHA + "";
		}
		
		String pszModBCST = procurarTagPersistencia("pszModBCST", pszImpostoItem);
		// When ModBCST is filled, pszpICMSST must be numeric. Here vBCST is written as vBC and
		// vICMSST is taken from vBC, so pMVAST and pRedBCST are only echoed and change no computed
		// value.
		if (!fnTaVazio(pszModBCST))
		{
			//pICMSST
			dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
			//vICMSST
			dbvICMSST = arredondarTruncar((dbvBC * (dbpICMSST / 100.0)), 2);
			
			//ModBCST
			pszICMSSN900[8] = "ICMSModBCST" + D_CERQUILHA + pszModBCST;
			//pMVAST
			pszICMSSN900[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
			//pRedBCST
			pszICMSSN900[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
			//vBCST
			pszICMSSN900[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			//pICMSST
			pszICMSSN900[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMSST);
			//vICMSST
			pszICMSSN900[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSST);
		}
		else
		{
			//ModBCST
			pszICMSSN900[8] = "ICMSModBCST" + D_CERQUILHA + "";
			//pMVAST
			pszICMSSN900[9] = "ICMSpMVAST" + D_CERQUILHA + "";
			//pRedBCST
			pszICMSSN900[10] = "ICMSpRedBCST" + D_CERQUILHA + "";
			//vBCST
			pszICMSSN900[11] = "ICMSvBCST" + D_CERQUILHA + "";
			//pICMSST
			pszICMSSN900[12] = "ICMSpICMSST" + D_CERQUILHA + "";
			//vICMSST
			pszICMSSN900[13] = "ICMSvICMSST" + D_CERQUILHA + "";
		}
		
		//Cabeçalho do imposto
		pszICMSSN900[0] = pszImpostoItem[0];
		
		//O orig do ICMS
		pszICMSSN900[1] = "ICMSorig" + D_CERQUILHA
							+ procurarTagPersistencia("pszOrig", pszImpostoItem);

		//O cso
		pszICMSSN900[2] = "ICMSCSOSN" + D_CERQUILHA
					+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		
		String pszpCredSN = procurarTagPersistencia("pszpCredSN", pszImpostoItem),
		pszvCredICMSSN = procurarTagPersistencia("pszvCredICMSSN", pszImpostoItem);
		// Both credit fields must be filled. If either one is empty, both are written with empty
		// values.
		if ((!fnTaVazio(pszpCredSN)) && (!fnTaVazio(pszvCredICMSSN)))
		{
			//pCredSN
			pszICMSSN900[14] = "ICMSpCredSN" + D_CERQUILHA + pszpCredSN;
			//vCredICMSSN
			pszICMSSN900[15] = "ICMSvCredICMSSN" + D_CERQUILHA + pszvCredICMSSN;
		}
		else
		{
			//pCredSN
			pszICMSSN900[14] = "ICMSpCredSN" + D_CERQUILHA + "";
			//vCredICMSSN
			pszICMSSN900[15] = "ICMSvCredICMSSN" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		if (strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCPST = 0, dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if (!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// FCP ST here is based on vBC, not on an ST base.
				dbvFCPST = arredondarTruncar((dbvBC * (dbpFCPST / 100.0)), 2);
				//vBCFCPST
				pszICMSSN900[16] = "ICMSvBCFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBC);
				//pFCPST
				pszICMSSN900[17] = "ICMSpFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPST);
				//vFCPST
				pszICMSSN900[18] = "ICMSvFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				pszICMSSN900[16] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMSSN900[17] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMSSN900[18] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN900;
	}
		
	private String[] fnTratarImpostoPIS(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszDadosTratados = null;
		String pszImposto = procurarTagPersistencia("pszImpostoPIS", pszImpostoItem);
		// An unrecognised or different PIS group returns null to the caller.
		if (pszImposto.equals("PISAliq"))
			pszDadosTratados = fnTratarPISAliq(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISQtde"))
			pszDadosTratados = fnTratarPISQtde(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISNT"))
			pszDadosTratados = fnTratarPISNT(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISOutr"))
			pszDadosTratados = fnTratarPISOutr(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISSN"))
			pszDadosTratados = fnTratarPISSN(pszImpostoItem, pszItemVenda);
		return pszDadosTratados;
	}
	
	private String[] fnTratarPISAliq(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String
		strAux = null;
		
		// Index 0 holds the header, then CST, vBC, pPIS and vPIS.
		String[] pszPISAliq  = new String[5];
		
		//Pré-Requisitos
		double dbPrecoUnitario = 0,
			   dbQuantidade = 0,
			   dbvDesc = 0, dbvOutr = 0;
		
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		// A vBC given in the item's tax data is used as parsed, without rounding, and otherwise it
		// is computed from the sale item.
		double dbvBC = 0.00;
		strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
		if (!fnTaVazio(strAux))
			dbvBC = Double.valueOf(strAux);
		else
		{
			dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
					- dbvDesc), 2);
		}
		
		//Valores de saída
		double dbvPIS   = 0.00,
			   dbpPIS   = 0.00;
		
		//vPIS preciso PpIS
		dbpPIS = Double.valueOf(procurarTagPersistencia("pszpPIS", pszImpostoItem));
		
		//Alíquota a partir de 1 é tratada como percentual; abaixo disso, como fração
		if (dbpPIS >= 1.00)
			dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
		else
			dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);

		//Cabeçalho do imposto
		pszPISAliq[0] = pszImpostoItem[0];
		//CST
		pszPISAliq[1] = "PISCST" + D_CERQUILHA
				+ procurarTagPersistencia("pszCST", pszImpostoItem);
		
		//vBC
		pszPISAliq[2] = "PISvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		
		// PISpPIS 
		pszPISAliq[3] = "PISpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
		
		//PISvPIS
		pszPISAliq[4] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);
		
	    // With vBC 100.00, a pPIS of 1.65 and a pPIS of 0.0165 both give vPIS 1.65, but the second
	    // is written as PISpPIS 0.02 because of the two-place format.
	    return pszPISAliq;
	}
	
	private String[] fnTratarPISQtde(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String
		strvAliqProd = null,
		strQuantidade = null;
		
		String[] pszPISQtde  = new String[5];

		strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);

		strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
		
		// Both tags must be numeric. qBCProd and vAliqProd are written back as the original text,
		// while only vPIS is formatted, for example 3 × 0.50 giving 1.50.
		double dbvAliqProd = Double.valueOf(strvAliqProd), dbQuantidade = Double.valueOf(strQuantidade);
		
		//Valores de saída
		double dbvPIS   = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);
		
		//Cabeçalho do imposto
		pszPISQtde[0] = pszImpostoItem[0];
		
		//CST
		pszPISQtde[1] = "PISCST" + D_CERQUILHA 
				+ procurarTagPersistencia("pszCST", pszImpostoItem);
		
		//qBCProd
		pszPISQtde[2] = "PISqBCProd" + D_CERQUILHA + strQuantidade;
		
		//vAliqProd
		pszPISQtde[3] = "PISvAliqProd" + D_CERQUILHA + strvAliqProd;
		
		//vPIS
		pszPISQtde[4] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);
		
	    return pszPISQtde;
	}	
	
	private String[] fnTratarPISNT(String[] pszImpostoItem, String[] pszItemVenda)
	{
		// The non-taxed group carries only the header and CST. No values are read from the sale
		// item.
		String[] pszPISNT  = new String[2];
		
		//Cabeçalho do imposto
		pszPISNT[0] = pszImpostoItem[0];
		
		//CST
		pszPISNT[1] = "PISCST" + D_CERQUILHA
		       + procurarTagPersistencia("pszCST", pszImpostoItem);
		
	    return pszPISNT;
	}

}
