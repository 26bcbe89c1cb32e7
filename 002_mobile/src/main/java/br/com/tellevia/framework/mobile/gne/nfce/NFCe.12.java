package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each method turns one item's tax tags into a fixed-position array of "tag" + D_CERQUILHA + value
 * strings. Monetary results are rounded to two places and formatted with "%.2f".
 */
public class NFCe extends Utils {

	//ICMS 90 - PROPRIO
	//PSZICMS[0] = pszCmd
	//PSZICMS[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//PSZICMS[2] = "ICMSCST" + D_CERQUILHA + CST
	//PSZICMS[3] = "ICMSModBC" + D_CERQUILHA + Modalidade de determinação da BC do ICMS
	//PSZICMS[4] = "ICMSvBC" + D_CERQUILHA + Valor da BC do ICMS
	//PSZICMS[5] = "ICMSpRedBC" + D_CERQUILHA + Percentual da Redução de BC
	//PSZICMS[6] = "ICMSpICMS" + D_CERQUILHA + Aliquota do imposto
	//PSZICMS[7] = "ICMSvICMS" + D_CERQUILHA + Valor do ICMS
	//PSZICMS[8] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//PSZICMS[9] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//PSZICMS[10] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//PSZICMS[11] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//PSZICMS[12] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//PSZICMS[13] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//PSZICMS[14] = "ICMSvICMSDeson" + D_CERQUILHA + Valor do ICMS desonerado
	//PSZICMS[15] = "ICMSmotDesICMS" + D_CERQUILHA + Motivo da desoneração
	//4 00
	//PSZICMS[16] = "ICMSvBCFCP" + D_CERQUILHA + Valor da BC do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[17] = "ICMSpFCP" + D_CERQUILHA + Percentual do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[18] = "ICMSvFCP" + D_CERQUILHA + Valor do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[19] = "ICMSvBCFCPST" + D_CERQUILHA + Valor da BC do FCP retido por Substituição Tributária
	//PSZICMS[20] = "ICMSpFCPST" + D_CERQUILHA + Percentual do FCP retido por Substituição Tributária
	//PSZICMS[21] = "ICMSvFCPST" + D_CERQUILHA + Valor do FCP retido por Substituição Tributária
	private String[] fnTratarICMS90(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbAuxBC = 0, dbpICMS = 0, dbvICMS = 0, dbAuxBCST = 0, dbpICMSST = 0, dbvICMSST = 0;
		double dbpFCP = 0, dbvFCP = 0, dbpFCPST = 0, dbvFCPST = 0;
		String pszpRedBC = "", pszModBC = "", pszpMVAST = "", pszpRedBCST = "";
		String pszModBCST = "", pszpFCP = "", pszpFCPST = "";
		String strVersaoNT = "";

		// Positions are fixed by the layout listed above. Slots 16 to 21 are only filled when the
		// NT version is 4.00, and are otherwise left null.
		String[] pszICMS90 = new String[22];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		//Tratando campos de Base de Calculo
		pszModBC =  procurarTagPersistencia("pszModBC",pszImpostoItem);

		// Every slot from 3 to 7 is always assigned, with the tag and an empty value when ModBC is
		// absent, so consumers always find the tag.
		if (!fnTaVazio(pszModBC)){

			//Principal
			pszpRedBC = procurarTagPersistencia("pszpRedBC",pszImpostoItem);

			if (!fnTaVazio(pszpRedBC)){
				// Reduction applied as a percentage of the base. For example, 31.00 with pRedBC 10
				// gives 27.90, and 27.90 at 18% gives a vICMS of 5.02.
				dbAuxBC = arredondarTruncar( dbvBC - (dbvBC * (Double.valueOf(pszpRedBC) / 100)) ,2);
			}
			else{
				//Copia total
				dbAuxBC = dbvBC;
			}

			// pszpICMS is mandatory once ModBC is filled, because an empty value throws here.
			dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS",pszImpostoItem));
			dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100),2);

			pszICMS90[3] = "ICMSModBC" + D_CERQUILHA + pszModBC;
			// The base written out is the reduced one, not the gross dbvBC.
			pszICMS90[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBC));
			// The reduction percentage is passed through as typed, without two-decimal formatting.
			pszICMS90[5] = "ICMSpRedBC" + D_CERQUILHA + pszpRedBC;
			pszICMS90[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpICMS));
			pszICMS90[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvICMS));
		}
		else{
			//Vazio
			pszICMS90[3] = "ICMSModBC" + D_CERQUILHA + "";
			pszICMS90[4] = "ICMSvBC" + D_CERQUILHA + "";
			pszICMS90[5] = "ICMSpRedBC" + D_CERQUILHA + "";
			pszICMS90[6] = "ICMSpICMS" + D_CERQUILHA + "";
			pszICMS90[7] = "ICMSvICMS" + D_CERQUILHA + "";
		}

		//Tratando campos de ICMS Substituicao Tributaria
		pszModBCST =  procurarTagPersistencia("pszModBCST",pszImpostoItem);

		// Every slot from 8 to 13 is always assigned, with empty values when ModBCST is absent.
		if (!fnTaVazio(pszModBCST)){

			//Principal
			pszpMVAST = procurarTagPersistencia("pszpMVAST",pszImpostoItem);
			pszpRedBCST = procurarTagPersistencia("pszpRedBCST",pszImpostoItem);

			if (!fnTaVazio(pszpMVAST)){
				// MVA takes priority. When pszpMVAST is present the base is raised and pszpRedBCST
				// is not used in the calculation, even if it is also filled.
				dbAuxBCST = arredondarTruncar(dbvBC  + (dbvBC * (Double.valueOf(pszpMVAST) / 100)) ,2);
			}
			else if(!fnTaVazio(pszpRedBCST)){
				dbAuxBCST = arredondarTruncar(dbvBC  - (dbvBC * (Double.valueOf(pszpRedBCST) / 100)) ,2);
			}
			else{
				//Possui somente o obrigatorio copia total
				dbAuxBCST = dbvBC;
			}

			// pszpICMSST is mandatory once ModBCST is filled, because an empty value throws here.
			dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));
			// The ST value is net of the item's own ICMS, so dbvICMS must be computed first and is
			// 0 when ModBC is empty. For example, vBC 100.00, MVA 40 gives BCST 140.00; at 18%
			// that is 25.20, minus own ICMS 18.00 (100.00 at 18%), giving 7.20.
			dbvICMSST = arredondarTruncar((dbAuxBCST * (dbpICMSST / 100)) - dbvICMS,2);

			pszICMS90[8] = "ICMSModBCST" + D_CERQUILHA + pszModBCST;
			pszICMS90[9] = "ICMSpMVAST" + D_CERQUILHA + pszpMVAST;
			pszICMS90[10] = "ICMSpRedBCST" + D_CERQUILHA + pszpRedBCST;
			pszICMS90[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBCST));
			pszICMS90[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpICMSST));
			pszICMS90[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvICMSST));
		}
		else{
			//Vazio
			pszICMS90[8] = "ICMSModBCST" + D_CERQUILHA + "";
			pszICMS90[9] = "ICMSpMVAST" + D_CERQUILHA + "";
			pszICMS90[10] = "ICMSpRedBCST" + D_CERQUILHA + "";
			pszICMS90[11] = "ICMSvBCST" + D_CERQUILHA + "";
			pszICMS90[12] = "ICMSpICMSST" + D_CERQUILHA + "";
			pszICMS90[13] = "ICMSvICMSST" + D_CERQUILHA + "";
		}

		// Slot 0 carries the command copied from the input, so pszImpostoItem must have at least
		// one element.
		pszICMS90[0] = pszImpostoItem[0];//Comando
		pszICMS90[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMS90[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST

		//ICMS Desonerado
		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson",pszImpostoItem);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS",pszImpostoItem);

		// Both desoneration fields are needed together. If only one is present, both are written
		// empty.
		if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)){
			pszICMS90[14] = "ICMSvICMSDeson" + D_CERQUILHA + pszvICMSDeson;
			pszICMS90[15] = "ICMSmotDesICMS" + D_CERQUILHA + pszmotDesICMS;
		}
		else{
			pszICMS90[14] = "ICMSvICMSDeson" + D_CERQUILHA + "";
			pszICMS90[15] = "ICMSmotDesICMS" + D_CERQUILHA + "";
		}

        //4 00
        //Pesquisado para identificar versao NT
        strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
		// Accepts both "4.00" and "400". For any other value, the FCP slots stay null.
		if (strVersaoNT.matches("4\\.?00")){

			pszpFCP = procurarTagPersistencia("pszpFCP",pszImpostoItem);//Percentual do Fundo de Combate à Pobreza (FCP)

			if (!fnTaVazio(pszpFCP)){
				dbpFCP = Double.valueOf(pszpFCP);
				// The FCP base is dbAuxBC, the already reduced ICMS base, which stays 0 when ModBC
				// was empty. In that case vFCP is 0.00, even with a percentage present.
				dbvFCP = arredondarTruncar((dbAuxBC * (dbpFCP / 100)),2);

				// vBCFCP repeats the ICMS base used for vFCP, so both stay consistent.
				pszICMS90[16] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBC));
				pszICMS90[17] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCP));
				pszICMS90[18] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCP));
			}
			else{
				pszICMS90[16] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS90[17] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS90[18] = "ICMSvFCP" + D_CERQUILHA + "";
			}

			pszpFCPST = procurarTagPersistencia("pszpFCPST",pszImpostoItem);//Percentual do FCP retido por Substituição Tributária

			if (!fnTaVazio(pszpFCPST)){
				dbpFCPST = Double.valueOf(pszpFCPST);
				// The FCP ST base is dbAuxBCST, which stays 0 when ModBCST was empty. The result
				// is then 0.00 whatever pFCPST says.
				dbvFCPST = arredondarTruncar((dbAuxBCST * (dbpFCPST / 100)),2);

				// vBCFCPST repeats the ST base used for vFCPST.
				pszICMS90[19] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBCST));
				pszICMS90[20] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCPST));
				pszICMS90[21] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCPST));
			}
			else{
				pszICMS90[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMS90[20] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMS90[21] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		return pszICMS90;
	}

	//ICMSPart - PROPRIO
	//pszICMSPart[0] = pszCmd
	//pszICMSPart[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSPart[2] = "ICMSCST" + D_CERQUILHA + CST
	//pszICMSPart[3] = "ICMSModBC" + D_CERQUILHA + Modalidade de determinação da BC do ICMS
	//pszICMSPart[4] = "ICMSvBC" + D_CERQUILHA + Valor da BC do ICMS
	//pszICMSPart[5] = "ICMSpRedBC" + D_CERQUILHA + Percentual da Redução de BC
	//pszICMSPart[6] = "ICMSpICMS" + D_CERQUILHA + Aliquota do imposto
	//pszICMSPart[7] = "ICMSvICMS" + D_CERQUILHA + Valor do ICMS
	//pszICMSPart[8] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//pszICMSPart[9] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//pszICMSPart[10] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//pszICMSPart[11] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//pszICMSPart[12] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//pszICMSPart[13] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//pszICMSPart[14] = "ICMSpBCOp" + D_CERQUILHA + Percentual da BC operação própria
	//pszICMSPart[15] = "ICMSUFST" + D_CERQUILHA + UF para qual é devido o ICMS ST
	private String[] fnTratarICMSPart(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbpICMS = 0, dbpICMSST = 0, dbpICMSvalor = 0, dbvICMS = 0, dbpICMSSTvalor = 0, dbvICMSST = 0;
		String[] pszICMSPart = new String[16];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		// Both rates are mandatory here, with no empty check. An empty pszpICMS or pszpICMSST
		// throws.
		dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS",pszImpostoItem));
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));

		// Here the rate is cut to two decimals before multiplying, so a rate like 17.5 becomes
		// 0.175 and then two places. ICMS90 keeps the full rate precision instead.
		dbpICMSvalor = arredondarTruncar(dbpICMS / 100,2);
		// Own ICMS and ST values are both taken over the same base dbvBC, with no MVA or reduction
		// applied.
		dbvICMS = arredondarTruncar(dbvBC * dbpICMSvalor,2);

		dbpICMSSTvalor = arredondarTruncar(dbpICMSST / 100,2);
		dbvICMSST = arredondarTruncar(dbvBC * dbpICMSSTvalor,2);

		pszICMSPart[0] = pszImpostoItem[0];//Comando
		pszICMSPart[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSPart[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST
		pszICMSPart[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC",pszImpostoItem);//Modalidade de determinação da BC do ICMS
		// The base is written from the computed dbvBC, while the remaining ST base fields are
		// passed through from the input.
		pszICMSPart[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));//Valor da BC do ICMS
		pszICMSPart[5] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC",pszImpostoItem);//Percentual da Redução de BC
		pszICMSPart[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));//Aliquota do imposto
		pszICMSPart[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));//Valor do ICMS
		pszICMSPart[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST",pszImpostoItem);//Modalidade de determinação da BC do ICMS ST
		pszICMSPart[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST",pszImpostoItem);//Percentual margem de valor adicionado do ICMS ST
		pszICMSPart[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST",pszImpostoItem);//Percentual da redução de BC do ICMS ST
		pszICMSPart[11] = "ICMSvBCST" + D_CERQUILHA + procurarTagPersistencia("pszvBCST",pszImpostoItem);//Valor da BC do ICMS ST
		pszICMSPart[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMSST));//Alíquota do imposto do ICMS ST
		pszICMSPart[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMSST));//Valor do ICMS ST
		pszICMSPart[14] = "ICMSpBCOp" + D_CERQUILHA + procurarTagPersistencia("pszpBCOp",pszImpostoItem);//Percentual da BC operação própria
		pszICMSPart[15] = "ICMSUFST" + D_CERQUILHA + procurarTagPersistencia("pszmotDesICMS",pszImpostoItem);//UF para qual é devido o ICMS ST

		return pszICMSPart;
	}

	//ICMSST - PROPRIO
	//pszICMSST[0] = pszCmd
	//pszICMSST[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSST[2] = "ICMSCST" + D_CERQUILHA + CST
	//pszICMSST[3] = "ICMSvBCSTRet" + D_CERQUILHA + Valor da BC do ICMS ST retido
	//pszICMSST[4] = "ICMSvICMSSTRet" + D_CERQUILHA + Valor do ICMS ST retido
	//pszICMSST[5] = "ICMSvBCSTDest" + D_CERQUILHA + Valor da BC do ICMS ST da UF destino
	//pszICMSST[6] = "ICMSvICMSSTDest" + D_CERQUILHA + Valor do ICMS ST da UF destino
	private String[] fnTratarICMSST(String[] pszImpostoItem, String[] pszItemVenda){

		// No calculation is done for this group. Every value is copied as given in pszImpostoItem.
		String[] pszICMSST = new String[7];

		pszICMSST[0] = pszImpostoItem[0];//Comando
		pszICMSST[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSST[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST
		pszICMSST[3] = "ICMSvBCSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTRet",pszImpostoItem);//Valor da BC do ICMS ST retido
		pszICMSST[4] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet",pszImpostoItem);//Valor do ICMS ST retido
		pszICMSST[5] = "ICMSvBCSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTDest",pszImpostoItem);//Valor da BC do ICMS ST da UF destino
		pszICMSST[6] = "ICMSvICMSSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTDest",pszImpostoItem);//Valor do ICMS ST da UF destino

		return pszICMSST;
	}

	//ICMSSN101 - PROPRIO
	//pszICMSSN101[0] = pszCmd
	//pszICMSSN101[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN101[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	//pszICMSSN101[3] = "ICMSpCredSN" + D_CERQUILHA + Alíquota aplicável de cálculo do crédito
	//pszICMSSN101[4] = "ICMSvCredICMSSN" + D_CERQUILHA + Valor crédito do ICMS que pode ser aproveitado
	private String[] fnTratarICMSSN101(String[] pszImpostoItem, String[] pszItemVenda){

		double dbpCredSN = 0;
		String[] pszICMSSN101 = new String[5];

		// pszpCredSN is mandatory and must be numeric. It is reformatted to two decimals, while
		// vCredICMSSN is written exactly as received.
		dbpCredSN = Double.valueOf(procurarTagPersistencia("pszpCredSN",pszImpostoItem));

		pszICMSSN101[0] = pszImpostoItem[0];//Comando
		pszICMSSN101[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSSN101[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN
		pszICMSSN101[3] = "ICMSpCredSN" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpCredSN));//Alíquota aplicável de cálculo do crédito
		pszICMSSN101[4] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("pszvCredICMSSN",pszImpostoItem);//Valor crédito do ICMS que pode ser aproveitado

		return pszICMSSN101;
	}

	//ICMSSN102 - PROPRIO
	//pszICMSSN102[0] = pszCmd
	//pszICMSSN102[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN102[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	private String[] fnTratarICMSSN102(String[] pszImpostoItem, String[] pszItemVenda){

		// Only origin and CSOSN are carried for this group, with no values.
		String[] pszICMSSN102 = new String[3];

		pszICMSSN102[0] = pszImpostoItem[0];//Comando
		pszICMSSN102[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSSN102[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN

		return pszICMSSN102;
	}

	//ICMSSN201 - PROPRIO
	//pszICMSSN201[0] = pszCmd
	//pszICMSSN201[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN201[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	//pszICMSSN201[3] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//pszICMSSN201[4] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//pszICMSSN201[5] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//pszICMSSN201[6] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//pszICMSSN201[7] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//pszICMSSN201[8] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//pszICMSSN201[9] = "ICMSpCredSN" + D_CERQUILHA + Alíquota aplicável de cálculo do crédito
	//pszICMSSN201[10] = "ICMSvCredICMSSN" + D_CERQUILHA + Valor crédito do ICMS que pode ser aproveitado
	//4 00
	//pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + Valor da BC do FCP retido por Substituição Tributária
	//pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + Percentual do FCP retido por Substituição Tributária
	//pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + Valor do FCP retido por Substituição Tributária
	private String[] fnTratarICMSSN201(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbvBCST = 0, dbvICMSST = 0;
		double dbpMVAST = 0, dbpICMSST = 0, dbpFCPST = 0, dbvFCPST = 0;
		String strVersaoNT = "";
		String[] pszICMSSN201 = new String[14];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		//Tratamento campo Margem de Valor Adicionado
		String pszpMVAST = procurarTagPersistencia("pszpMVAST",pszImpostoItem);

		// An empty MVA is allowed here and counts as 0 percent.
		if (!fnTaVazio(pszpMVAST)){
			dbpMVAST = Double.valueOf(pszpMVAST);
        }

		// With no MVA, dbpMVAST stays 0 and the ST base equals vBC. A reduction percentage is
		// never applied to the base here. For example, vBC 50.00 with MVA 30 gives 65.00.
		dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100)),2);

        // pszpICMSST is mandatory, because an empty value throws.
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));
        // Unlike ICMS90, the ST value is not reduced by any own ICMS.
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100),2);

        pszICMSSN201[0] = pszImpostoItem[0];//Comando
        pszICMSSN201[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
        pszICMSSN201[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN
        pszICMSSN201[3] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST",pszImpostoItem);//Modalidade de determinação da BC do ICMS ST
        pszICMSSN201[4] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST",pszImpostoItem);//Percentual margem de valor adicionado do ICMS ST
        pszICMSSN201[5] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST",pszImpostoItem);//Percentual da redução de BC do ICMS ST
        pszICMSSN201[6] = "ICMSvBCST" + D_CERQUILHA + procurarTagPersistencia("pszvBCST",pszImpostoItem);//Valor da BC do ICMS ST
        pszICMSSN201[7] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMSST));//Alíquota do imposto do ICMS ST
        pszICMSSN201[8] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMSST));//Valor do ICMS ST
        //4 00
        //Pesquisado para identificar versao NT
        strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
        // Slots 9 to 13 are only assigned for NT 4.00, and are otherwise left null in the 14-slot
        // array.
        if (strVersaoNT.matches("4\\.?00"))
        {
            String pszpFCPST = "";
            dbpFCPST = 0;
            dbvFCPST = 0;

            pszpFCPST = procurarTagPersistencia("pszpFCPST",pszImpostoItem);//Percentual do FCP retido por Substituição Tributária
            // When pFCPST is empty, all of slots 9 to 13 are written as tags with empty values.
            if (!fnTaVazio(pszpFCPST))
            {
                dbpFCPST = Double.valueOf(pszpFCPST);
                // The FCP ST uses the same MVA-raised base as the ICMS ST. For example, 65.00 at
                // 2% gives 1.30.
                dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)),2);

                pszICMSSN201[9] = "ICMSpCredSN" + D_CERQUILHA + procurarTagPersistencia("pszpCredSN",pszImpostoItem);//Alíquota aplicável de cálculo do crédito
                pszICMSSN201[10] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("pszvCredICMSSN",pszImpostoItem);//Valor crédito do ICMS que pode ser aproveitado
                pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvBCST));//Valor da BC do FCP retido por Substituição Tributária
                pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCPST));//Percentual do FCP retido por Substituição Tributária
                pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCPST));//Valor do FCP retido por Substituição Tributária
            }
            else{
                pszICMSSN201[9] = "ICMSpCredSN" + D_CERQUILHA + "";
                pszICMSSN201[10] = "ICMSvCredICMSSN" + D_CERQUILHA + "";
                pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + "";
                pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + "";
                pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + "";
            }
        }

		return pszICMSSN201;
	}

}
