package br.com.tellevia.framework.mobile.gne.nfce;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
	private String[] pszPISST;
	private String[] pszCOFINSST;
	
	private String[] fnTratarPISOutr(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario = 0.0, dbQuantidade = 0.0, dbvDesc = 0.0, dbvOutr = 0.0, dbpPIS = 0.0, dbvAliqProd = 0.0, dbvBC = 0.0, dbvPIS = 0.0;
		String strAux = null, strpPIS = null, strvAliqProd = null, strQuantidade = null;
		String[] pszPISOutr = new String[7];

		// Entry 0 is passed through unchanged from the tax item. The entries after it are "name" +
		// D_CERQUILHA + "value" pairs in a fixed order.
		pszPISOutr[0] = pszImpostoItem[0];
		pszPISOutr[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		strpPIS = procurarTagPersistencia("pszpPIS", pszImpostoItem);
		// The presence of pszpPIS picks the mode. With it, the tax is computed from a base and a
		// rate. Without it, the tax is quantity times pszvAliqProd, and the fields of the other
		// mode are still written with empty values so the array always has seven entries.
		if (!fnTaVazio(strpPIS)) {
			// A pszvBC supplied with the tax data overrides the base computed from the sale item.
			strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
			if (!fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				// Each of these tags must hold a number, because Double.valueOf throws on empty or
				// non-numeric text.
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
				// The base is unit price times quantity, plus other charges, minus discount, to 2
				// places. For example, 10.00 * 3 + 2.00 - 1.00 gives 31.00.
				dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			}

			dbpPIS = Double.valueOf(strpPIS);
			// A rate of 1 or more is read as a percentage and anything below 1 as a fraction
			// already divided by 100, so with vBC 200.00 both 1.65 and 0.0165 give 3.30. A rate of
			// 0.65 falls in the fraction branch and gives 130.00 on the same base.
			if (dbpPIS >= 1) {
				dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
			} else {
				dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);
			}

			pszPISOutr[2] = "PISvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszPISOutr[3] = "PISpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
			pszPISOutr[4] = "PISqBCProd" + D_CERQUILHA + "";
			pszPISOutr[5] = "PISvAliqProd" + D_CERQUILHA + "";
		} else {
			strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
			strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);
			dbQuantidade = Double.valueOf(strQuantidade);
			dbvAliqProd = Double.valueOf(strvAliqProd);
			dbvPIS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszPISOutr[2] = "PISvBC" + D_CERQUILHA + "";
			pszPISOutr[3] = "PISpPIS" + D_CERQUILHA + "";
			// The quantity and the per-unit value are copied as the raw text received. The ST
			// variants format them to 4 places instead.
			pszPISOutr[4] = "PISqBCProd" + D_CERQUILHA + strQuantidade;
			pszPISOutr[5] = "PISvAliqProd" + D_CERQUILHA + strvAliqProd;
		}

		pszPISOutr[6] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);

		return pszPISOutr;
	}

	private String[] fnTratarPISST(String[] pszImpostoItem, String[] pszItemVenda) {
		// Quantity is parsed before the branch because both modes use it, so it must be numeric
		// even when the percentage mode is taken.
		double dbPrecoUnitario, dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda)), dbvDesc, dbvOutr, dbpPIS, dbvAliqProd, dbvBC, dbvPIS = 0.0;
		String[] pszPISST = new String[6];

		pszPISST[0] = pszImpostoItem[0];

		// Unlike fnTratarPISOutr, the ST base is always computed from the sale item, and pszvBC is
		// never consulted. The output also carries no CST entry.
		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", pszImpostoItem))){
			dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
			dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
			dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			dbpPIS = Double.valueOf(procurarTagPersistencia("pszpPIS", pszImpostoItem));
			if (dbpPIS >= 1) {
				dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
			} else {
				dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);
			}

			pszPISST[1] = "PISSTvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszPISST[2] = "PISSTpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
			pszPISST[3] = "PISSTqBCProd" + D_CERQUILHA + "";
			pszPISST[4] = "PISSTvAliqProd" + D_CERQUILHA + "";
		} else {
			dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));

			dbvPIS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszPISST[1] = "PISSTvBC" + D_CERQUILHA + "";
			pszPISST[2] = "PISSTpPIS" + D_CERQUILHA + "";
			pszPISST[3] = "PISSTqBCProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbQuantidade);
			pszPISST[4] = "PISSTvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);
		}

		pszPISST[5] = "PISSTvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);

		return pszPISST;
	}

	/**
	 * The simplified regime carries only the CST, with no base, rate or value.
	 */
	private String[] fnTratarPISSN(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszPISSN = new String[2];

		pszPISSN[0] = pszImpostoItem[0];
		pszPISSN[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszPISSN;
	}

	/**
	 * The value of pszImpostoCOFINS selects the handler by exact, case-sensitive match. Any other
	 * value returns null, which the caller must handle.
	 */
	private String[] fnTratarImpostoCOFINS(String[] pszImpostoItem, String[] pszItemVenda) {
		String pszImposto = null;
		String[] pszDadosTratados = null;

		pszImposto = procurarTagPersistencia("pszImpostoCOFINS", pszImpostoItem);

		if (pszImposto.equals("COFINSAliq")) {
			pszDadosTratados = fnTratarCOFINSAliq(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSQtde")) {
			pszDadosTratados = fnTratarCOFINSQtde(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSNT")) {
			pszDadosTratados = fnTratarCOFINSNT(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSOutr")) {
			pszDadosTratados = fnTratarCOFINSOutr(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSSN")) {
			pszDadosTratados = fnTratarCOFINSSN(pszImpostoItem, pszItemVenda);
		}

		return pszDadosTratados;
	}

	/**
	 * Every sale-item value is parsed before checking pszvBC, so price, quantity, discount and
	 * other charges must be numeric even when a base is supplied.
	 */
	private String[] fnTratarCOFINSAliq(String[] pszImpostoItem, String[] pszItemVenda) {
		String strAux = null;
		String[] pszCOFINSAliq = new String[5];

		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

		double dbvBC = 0.0;
		strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
		if (!fnTaVazio(strAux)) {
			dbvBC = Double.valueOf(strAux);
		} else {
			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
		}

		double dbvCOFINS = 0.0;
		double dbpCOFINS = Double.valueOf(procurarTagPersistencia("pszpCOFINS", pszImpostoItem));
		// The same percentage-or-fraction rule as PIS applies here: values of 1 or more are
		// divided by 100.
		if (dbpCOFINS >= 1) {
			dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
		} else {
			dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
		}

		pszCOFINSAliq[0] = pszImpostoItem[0];
		pszCOFINSAliq[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszCOFINSAliq[2] = "COFINSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		pszCOFINSAliq[3] = "COFINSpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
		pszCOFINSAliq[4] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSAliq;
	}

	private String[] fnTratarCOFINSQtde(String[] pszImpostoItem, String[] pszItemVenda) {
		String strvAliqProd = null, strQuantidade = null;
		String[] pszCOFINSQtde = new String[5];

		strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);
		strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);

		double dbvAliqProd = Double.valueOf(strvAliqProd);
		double dbQuantidade = Double.valueOf(strQuantidade);
		// The tax is quantity times the per-unit value, to 2 places. For example, 2.5 * 0.3000
		// gives 0.75.
		double dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

		pszCOFINSQtde[0] = pszImpostoItem[0];
		pszCOFINSQtde[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszCOFINSQtde[2] = "COFINSqBCProd" + D_CERQUILHA + strQuantidade;
		pszCOFINSQtde[3] = "COFINSvAliqProd" + D_CERQUILHA + strvAliqProd;
		pszCOFINSQtde[4] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSQtde;
	}

	private String[] fnTratarCOFINSNT(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszCOFINSNT = new String[2];

		pszCOFINSNT[0] = pszImpostoItem[0];
		pszCOFINSNT[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszCOFINSNT;
	}

	private String[] fnTratarCOFINSOutr(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario = 0.0, dbQuantidade = 0.0, dbvDesc = 0.0, dbvOutr = 0.0, dbpCOFINS = 0.0, dbvAliqProd = 0.0, dbvBC = 0.0, dbvCOFINS = 0.0;
		String strAux = null, strpCOFINS = null, strvAliqProd = null, strQuantidade = null;
		String[] pszCOFINSOutr = new String[7];

		pszCOFINSOutr[0] = pszImpostoItem[0];
		pszCOFINSOutr[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		strpCOFINS = procurarTagPersistencia("pszpCOFINS", pszImpostoItem);
		// This works the same way as fnTratarPISOutr. pszpCOFINS chooses between the rate-on-base
		// mode and the per-unit mode, and the array keeps all seven entries in either case.
		if (!fnTaVazio(strpCOFINS)) {
			strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
			if (!fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
				dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			}

			dbpCOFINS = Double.valueOf(strpCOFINS);
			if (dbpCOFINS >= 1) {
				dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
			} else {
				dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
			}

			pszCOFINSOutr[2] = "COFINSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszCOFINSOutr[3] = "COFINSpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
			pszCOFINSOutr[4] = "COFINSqBCProd" + D_CERQUILHA + "";
			pszCOFINSOutr[5] = "COFINSvAliqProd" + D_CERQUILHA + "";
		} else {
			strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
			strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);

			dbQuantidade = Double.valueOf(strQuantidade);
			dbvAliqProd = Double.valueOf(strvAliqProd);
			dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszCOFINSOutr[2] = "COFINSvBC" + D_CERQUILHA + "";
			pszCOFINSOutr[3] = "COFINSpCOFINS" + D_CERQUILHA + "";
			pszCOFINSOutr[4] = "COFINSqBCProd" + D_CERQUILHA + strQuantidade;
			pszCOFINSOutr[5] = "COFINSvAliqProd" + D_CERQUILHA + strvAliqProd;
		}

		pszCOFINSOutr[6] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSOutr;
	}

	private String[] fnTratarCOFINSST(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario, dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda)), dbvDesc, dbvOutr, dbpCOFINS, dbvAliqProd, dbvBC, dbvCOFINS = 0.0;
		String[] pszCOFINSST = new String[6];

		pszCOFINSST[0] = pszImpostoItem[0];

		// The base here is always computed and never taken from pszvBC.
		if (!fnTaVazio(procurarTagPersistencia("pszpCOFINS", pszImpostoItem))){
			dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
			dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
			dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

			dbpCOFINS = Double.valueOf(procurarTagPersistencia("pszpCOFINS", pszImpostoItem));
			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			if (dbpCOFINS >= 1) {
				dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
			} else {
				dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
			}

			pszCOFINSST[1] = "COFINSSTvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszCOFINSST[2] = "COFINSSTpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
			pszCOFINSST[3] = "COFINSSTqBCProd" + D_CERQUILHA + "";
			pszCOFINSST[4] = "COFINSSTvAliqProd" + D_CERQUILHA + "";
		} else {
			dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));

			dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszCOFINSST[1] = "COFINSSTvBC" + D_CERQUILHA + "";
			pszCOFINSST[2] = "COFINSSTpCOFINS" + D_CERQUILHA + "";
			pszCOFINSST[3] = "COFINSSTqBCProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbQuantidade);
			pszCOFINSST[4] = "COFINSSTvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);
		}

		pszCOFINSST[5] = "COFINSSTvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSST;
	}

	private String[] fnTratarCOFINSSN(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszCOFINSSN = new String[2];

		pszCOFINSSN[0] = pszImpostoItem[0];
		pszCOFINSSN[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszCOFINSSN;
	}

	/**
	 * Only "ISSQN" is handled. Any other value yields null.
	 */
	private String[] fnTratarImpostoISS(String[] pszImpostoItem, String[] pszItemVenda) {
		String pszImposto = null;
		String[] pszDadosTratados = null;

		pszImposto = procurarTagPersistencia("pszImpostoISS", pszImpostoItem);
		if (pszImposto.equals("ISSQN")) {
			pszDadosTratados = fnTratarISSQN(pszImpostoItem, pszItemVenda);
		}

		return pszDadosTratados;
	}

}
