package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{

	private String[] fnCalcularImpostoICMS90(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbpRedBC = 0, 
			dbvBC = 0;

		double dbpICMS = 0, 
			dbvICMS = 0;
		double dbvBCFCP = 0, 
			dbpFCP = 0, 
			dbvFCP = 0;

		String strAux = null;
		String[] strRetorno = null;

		try
		{
			// Each output slot is fixed to one tag. Slots for absent optional groups stay null, so
			// the array always has 13 entries.
			strRetorno = new String[13];

			strAux = procurarTagPersistencia("vBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				// Only reached without a vBC tag. All four item tags must then parse as numbers,
				// or Double.valueOf throws NumberFormatException. That exception is not a
				// TelleviaException, so it passes straight through the catch below.
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpRedBC = Double.valueOf(strAux);
				// vBC = vBC - [pRedBC/100 * vBC]
				dbvBC = dbvBC - arredondarTruncar(dbvBC * (dbpRedBC / 100), 2);
			}

			strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpICMS = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvICMS = Double.valueOf(strAux);
				else
					// vICMS = vBC * (pICMS/100)
					dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			}

			strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpFCP = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vBCFCP", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvBCFCP = Double.valueOf(strAux);
				else
					dbvBCFCP = dbvBC;

				strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvFCP = Double.valueOf(strAux);
				else
					// vFCP = vBCFCP * (pFCP/100)
					dbvFCP = arredondarTruncar(dbvBCFCP * (dbpFCP / 100), 2);
			}

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

			strAux = procurarTagPersistencia("modBC", strDadosImpostos);
			// Without modBC, the vBC, pICMS and vICMS values computed above are not written out;
			// only orig, CST and the optional groups are.
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSModBC" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));

				// A pRedBC of "0" subtracts nothing and is also left out of the output, exactly as
				// if the tag were absent.
				if (dbpRedBC != 0)
					strRetorno[5] = "ICMSpRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpRedBC));

				strRetorno[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));
				strRetorno[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));
			}

			// The FCP group depends only on a nonzero pFCP, not on modBC. It can therefore appear
			// even when the ICMS base group is left out.
			if (dbpFCP != 0)
			{
				strRetorno[8] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBCFCP));
				strRetorno[9] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpFCP));
				strRetorno[10] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvFCP));
			}

			strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[11] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;
				strRetorno[12] = "ICMSmotDesICMS" + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
			}

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Only copies orig and CSOSN. The item data is not used.
	 */
	private String[] fnCalcularImpostoICMSSN102(String[] strDadosItem, String[] strDadosImpostos)
	{
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[3];

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Every value is passed through as text, with no number parsing or formatting. Slots for
	 * absent groups stay null.
	 */
	private String[] fnCalcularImpostoICMSSN500(String[] strDadosItem, String[] strDadosImpostos)
	{
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[14];

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			strAux = procurarTagPersistencia("vBCSTRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSvBCSTRet" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pST", strDadosImpostos);

				strRetorno[5] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("vICMSSubstituto", strDadosImpostos);
				strRetorno[6] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("vICMSSTRet", strDadosImpostos);
			}

			strAux = procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
				strRetorno[8] = "ICMSpFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("pFCPSTRet", strDadosImpostos);
				strRetorno[9] = "ICMSvFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("vFCPSTRet", strDadosImpostos);
			}

			strAux = procurarTagPersistencia("pRedBCEfet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strAux;
				strRetorno[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("vBCEfet", strDadosImpostos);
				strRetorno[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pICMSEfet", strDadosImpostos);

				strRetorno[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("vICMSEfet", strDadosImpostos);
			}
			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	private String[] fnCalcularImpostoICMSSN900(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbpRedBC = 0, 
			dbvBC = 0;
		
		double dbpICMS = 0, 
			dbvICMS = 0;
		
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[10];

			strAux = procurarTagPersistencia("vBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpRedBC = Double.valueOf(strAux);

				// vBC = vBC - [pRedBC/100 * vBC]
				dbvBC = dbvBC - arredondarTruncar(dbvBC * (dbpRedBC / 100), 2);
			}

			strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpICMS = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvICMS = Double.valueOf(strAux);
				else
					// vICMS = vBC * (pICMS/100)
					dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			}

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			strAux = procurarTagPersistencia("modBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSModBC" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));

				if (dbpRedBC != 0)
					strRetorno[5] = "ICMSpRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpRedBC));

				strRetorno[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));
				strRetorno[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));
			}

			// The credit values are copied as given. vCredICMSSN is not derived from pCredSN.
			strAux = procurarTagPersistencia("pCredSN", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[8] = "ICMSpCredSN" + D_CERQUILHA + strAux;
				strRetorno[9] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("vCredICMSSN", strDadosImpostos);
			}

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	private String[] fnCalcularImpostoISSQN(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbvBC = 0;
		
		double dbvAliq = 0, 
			dbvISSQN = 0;
		
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[17];

			// ISSQN reads psz-prefixed tag names from the tax data, unlike the ICMS methods.
			strAux = procurarTagPersistencia("pszvBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pszvAliq", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvAliq = Double.valueOf(strAux);

				// vISSQN = vBC * (vAliq/100)
				dbvISSQN = arredondarTruncar(dbvBC * (dbvAliq / 100), 2);
			}

			strRetorno[0] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";
			strRetorno[1] = "ISSQNvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));
			// The rate keeps four decimals; the money values keep two.
			strRetorno[2] = "ISSQNvAliq" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(dbvAliq));
			strRetorno[3] = "ISSQNvISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvISSQN));
			strRetorno[4] = "ISSQNcMunFG" + D_CERQUILHA + procurarTagPersistencia("pszcMunFG", strDadosImpostos);
			strRetorno[5] = "ISSQNcListServ" + D_CERQUILHA + procurarTagPersistencia("pszcListServ", strDadosImpostos);

			strAux = procurarTagPersistencia("pszvDeducao", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[6] = "ISSQNvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvOutro", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[7] = "ISSQNvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvDescIncond", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[8] = "ISSQNvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvDescCond", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[9] = "ISSQNvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvISSRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[10] = "ISSQNvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strRetorno[11] = "ISSQNindISS" + D_CERQUILHA + procurarTagPersistencia("pszindISS", strDadosImpostos);

			strAux = procurarTagPersistencia("pszcServico", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[12] = "ISSQNcServico" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("pszcMun", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[13] = "ISSQNcMun" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("pszcPais", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[14] = "ISSQNcPais" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("psznProcesso", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[15] = "ISSQNnProcesso" + D_CERQUILHA + strAux;

			strRetorno[16] = "ISSQNindIncentivo" + D_CERQUILHA + procurarTagPersistencia("pszindIncentivo", strDadosImpostos);

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	public int fnConfRastro(String strValores)
	{
		int iRetorno = -1;
		String strAux = null;
		String strVersaoNT = null;
		String[] strParametros = null;

		try
		{
			strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

			// Accepts "4.00" or "400". Any other VersaoNT skips all checks and reports success
			// without storing a rastro.
			if (!(strVersaoNT.matches("4\\.?00")))
			{
				// Fora da versao 4.00 o rastro e ignorado e retorna sucesso
				return 1;
			}

			// Configuring a rastro is only allowed while the note is in state 21. Any other state
			// fails with -100, while invalid parameters fail with -99.
			iRetorno = fnVerificarEstadoNota(21); // Rastro
			if (iRetorno != 1)
				throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");

			// Checked only after the version and state checks, so an empty input still succeeds
			// when the version is not 4.00.
			if (fnTaVazio(strValores))
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");

			// Troca virgulas por pontos
			strAux = strValores.replaceAll(",", ".");

			// String referente aos parametros do rastro
			// A string possui [nLote - qLote - dFab - dVal - cAgreg(Optional)]
			// dentro de uma unica variavel.
			strParametros = strAux.split(";", 6);

			// Index 4 is cAgreg; an empty fifth field is accepted because cAgreg is optional. The
			// split limit of 6 keeps anything after a fifth semicolon in a sixth element, which is
			// never read.
			iRetorno = fnConfRastro(strParametros[0], 
									strParametros[1], 
									strParametros[2], 
									strParametros[3],
									strParametros[4]);

			return iRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Validates each field in order and stops at the first bad one. setRastro is called only if
	 * every field passes, and the method returns 1.
	 */
	private int fnConfRastro(String strnLote, String strqLote, String strdFab, String strdVal, String strcAgreg)
	{
		int iRetorno = -1;
		String strAux = null;

		String[] strConfiguracaoRastro = null;

		try
		{
			strConfiguracaoRastro = new String[6];
			strConfiguracaoRastro[0] = "ConfRastro" + D_CERQUILHA + "1";
			// String

			if (!fnValidarParametro(strnLote, 1, 20))
				throw new TelleviaException(-99, "Erro encontrado: nLote invalido");

			strConfiguracaoRastro[1] = "nLote" + D_CERQUILHA + strnLote;

			// double, no maximo 3 (tres) casas decimais apos o separador decimal.
			if (!fnValidarParametro(strqLote, 1, 12))
				throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

			// Only the digits after the first dot are checked. "1.2345" is rejected, while "2.5"
			// passes and is stored as "2.500".
			if (strqLote.contains("."))
				strAux = strqLote.split("\\.")[1];

			if (strAux != null)
				if (strAux.length() > 3)
					throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

			strConfiguracaoRastro[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(strqLote));
			// String

			if (!fnValidarParametro(strdFab, 10, 10))
				throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

			if (!strdFab.contains("-"))
				throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

			strConfiguracaoRastro[3] = "dFab" + D_CERQUILHA + strdFab;
			// String

			if (!fnValidarParametro(strdVal, 10, 10))
				throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

			if (!strdVal.contains("-"))
				throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

			strConfiguracaoRastro[4] = "dVal" + D_CERQUILHA + strdVal;

			// Parametro cAgreg opcional
			if (!fnTaVazio(strcAgreg))
			{
				if (!fnValidarParametro(strcAgreg, 1, 20))
					throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");

				strConfiguracaoRastro[5] = "cAgreg" + D_CERQUILHA + strcAgreg;
			}

			setRastro(strConfiguracaoRastro);

			iRetorno = 1;

			return iRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

}
