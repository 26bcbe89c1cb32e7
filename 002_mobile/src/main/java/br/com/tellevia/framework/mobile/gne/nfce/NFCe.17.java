package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private String[] pszPIS = null;
	private String[] pszPISST = null;
	private String[] pszCOFINS = null;
	private String[] pszCOFINSST = null;
	private String[] pszISS = null;
	private String[] pszCombustivel = null;

	private int fnCarregarISS(String pszCargaTributaria) {
		int iRetorno = 0;

		// Positions are fixed. Slot 1 comes from the caller, and every other slot is read under
		// IMPOSTO\ISSQN. Amounts pass through fnNormalizarDecimais, while codes and indicators are
		// passed as read.
		String [] pszISS = new String [16];

		try {

			/** vBC **/
			pszISS[0] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1));
			/** cSitTrib **/
			pszISS[1] = pszCargaTributaria;
			/** vISSQN **/
			pszISS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1));
			/** cMunFG **/
			pszISS[3] = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1);
			/** cListServ **/
			pszISS[4] = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1);
			/** vDeducao **/
			pszISS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1));
			/** vOutro **/
			pszISS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1));
			/** vDescIncond **/
			pszISS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1));
			/** vDescCond **/
			pszISS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1));
			/** vISSRet **/
			pszISS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1));
			/** indISS **/
			pszISS[10] = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1);
			/** cServico **/
			pszISS[11] = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1);
			/** cMun **/
			pszISS[12] = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1);
			/** cPais **/
			pszISS[13] = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1);
			/** nProcesso **/
			pszISS[14] = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1);
			/** indIncentivo **/
			pszISS[15] = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1);

			setvBCISSQN("");
			iRetorno = fnConfigIssqn(pszISS);

		} catch (TelleviaException e){
            // A TelleviaException from a lookup or a config call propagates unchanged, so no partial
            // result is returned.
            throw e;
        }

		return iRetorno;
	}

	private int fnCarregarPIS() {
		int iRetorno = 0;
		String pszCST = null;
		String[] pszPIS = null;

        try {
			// Groups are tried in a fixed order: ALIQ, QTDE, NT, then OUTR. Only the first group
			// with a non-empty CST is configured, and later groups are not read once one matches.
			// The array has 2, 2, 1 or 3 slots depending on the group.
			pszCST = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1);

			if (!fnTaVazio(pszCST)) {
				pszPIS = new String[2];

				pszPIS[0] = pszCST;
				pszPIS[1] = fnNormalizarDecimais(pesquisarValor(
						"IMPOSTO\\PIS\\PISALIQ\\pPIS", 1));

				setvBCPIS("");
				iRetorno = fnConfigPisAliq(pszPIS);
			} else {

				pszCST = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1);

				if (!fnTaVazio(pszCST)) {
					pszPIS = new String[2];

					pszPIS[0] = pszCST;
					pszPIS[1] = pesquisarValor(
							"IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1);

					setvBCPIS("");
					iRetorno = fnConfigPisQtde(pszPIS);
				} else {

					pszCST = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1);

					if (!fnTaVazio(pszCST)) {
						pszPIS = new String[1];

						pszPIS[0] = pszCST;

						setvBCPIS("");
						iRetorno = fnConfigPisNT(pszPIS);
					} else {

						pszCST = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1);

						if (!fnTaVazio(pszCST)) {
							pszPIS = new String[3];

							pszPIS[0] = pszCST;
							// pPIS is normalized, but vAliqProd in slot 2 is passed as read, as in
							// the QTDE group.
							pszPIS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1));
							pszPIS[2] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1);

							setvBCPIS("");
							iRetorno = fnConfigPisOutr(pszPIS);
						} else {
							// Reached only when none of the four PIS groups has a CST; nothing is
							// configured and 1 is returned instead of a config result.
							return 1;
						}
					}
				}
			}
        }catch (TelleviaException e){
            throw e;
        }

		return iRetorno;
	}

	private int fnCarregarPISST() {
		int iRetorno = 0;

        String pszpPIS = null;
		String pszvAliqProd = null;

        String[] pszPISST = new String[2];

        try {
			// pPIS takes precedence over vAliqProd. Only one slot is filled, and the other is left
			// null when the array reaches fnConfigPisst.
			pszpPIS = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1);
			if (!fnTaVazio(pszpPIS)) {
				pszPISST[0] = fnNormalizarDecimais(pszpPIS);
				iRetorno = fnConfigPisst(pszPISST);
				return iRetorno;
			}

			pszvAliqProd = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1);
			if (!fnTaVazio(pszvAliqProd)) {
				pszPISST[1] = pszvAliqProd;
				iRetorno = fnConfigPisst(pszPISST);
				return iRetorno;
			}

        } catch (TelleviaException e){
            throw e;
        }

		// Reached only when both pPIS and vAliqProd are empty.
		return 1;
	}

	private int fnCarregarCOFINS() {

		int iRetorno = 0;
		String pszCST = null;
		String[] pszCOFINS = null;

        try {
			// Same precedence as the PIS loader: ALIQ, QTDE, NT, then OUTR. Only the first
			// non-empty CST is used.
			pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\CST", 1);

			if (!fnTaVazio(pszCST)) {
				pszCOFINS = new String[2];

				pszCOFINS[0] = pszCST;
				pszCOFINS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", 1));
				setvBCCOFINS("");
				iRetorno = fnConfigCofinsAliq(pszCOFINS);
			} else {

				pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\CST", 1);

				if (!fnTaVazio(pszCST)) {
					pszCOFINS = new String[2];

					pszCOFINS[0] = pszCST;
					pszCOFINS[1] = pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", 1);

					setvBCCOFINS("");
					iRetorno = fnConfigCofinsQtde(pszCOFINS);
				} else {

					pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSNT\\CST", 1);

					if (!fnTaVazio(pszCST)) {
						pszCOFINS = new String[1];

						pszCOFINS[0] = pszCST;

						setvBCCOFINS("");
						iRetorno = fnConfigCofinsNT(pszCOFINS);
					} else {

						pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\CST", 1);

						if (!fnTaVazio(pszCST)) {
							pszCOFINS = new String[3];

							pszCOFINS[0] = pszCST;
							pszCOFINS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", 1));
							pszCOFINS[2] = pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", 1);

							setvBCCOFINS("");
							iRetorno = fnConfigCofinsOutr(pszCOFINS);
						}
					}
				}
			}

        } catch (TelleviaException e){
            throw e;
        }

		// When none of the four COFINS groups has a CST, no config call runs and 0 is returned,
		// unlike the PIS loader, which returns 1 in that case.
		return iRetorno;
	}

	private int fnCarregarCOFISST() {
		int iRetorno = 0;

		String pszpCOFINS = null;
		String pszvAliqProd = null;

		String[] pszCOFINSST = new String[2];

        try {
			// pCOFINS takes precedence over vAliqProd, and the unused slot stays null.
			pszpCOFINS = pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", 1);
			if (!fnTaVazio(pszpCOFINS)) {
				pszCOFINSST[0] = fnNormalizarDecimais(pszpCOFINS);
				iRetorno = fnConfigCofinsst(pszCOFINSST);
				return iRetorno;
			}

			pszvAliqProd = pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", 1);
			if (!fnTaVazio(pszvAliqProd)) {
				pszCOFINSST[1] = pszvAliqProd;
				iRetorno = fnConfigCofinsst(pszCOFINSST);
				return iRetorno;
			}

		} catch (TelleviaException e){
            throw e;
        }

		return 1;
	}

	private int fnCarregarCombustivel() {
		int iRetorno = 0;

		String strUsoFuturo = "";

        String[] pszCombustivel = new String[14];

        try {
            /** cProdANP **/
            String strcProdANP = pesquisarValor("PROD\\COMB\\cProdANP", 1);
            // Without cProdANP, no other fuel field is read and 1 is returned.
            if (fnTaVazio(strcProdANP)) {
                return 1;
            }
            pszCombustivel[0] = strcProdANP;
            pszCombustivel[1] = "";
            /** CODIF **/
            pszCombustivel[2] = pesquisarValor("PROD\\COMB\\CODIF", 1);
            /** qTemp **/
            pszCombustivel[3] = pesquisarValor("PROD\\COMB\\qTemp", 1);
            /** UFCons **/
            pszCombustivel[4] = pesquisarValor("PROD\\COMB\\UFCons", 1);
            /** qBCProd **/
            pszCombustivel[5] = pesquisarValor("PROD\\CIDE\\qBCProd", 1);
            /** vAliqProd **/
            pszCombustivel[6] = pesquisarValor("PROD\\CIDE\\vAliqProd", 1);
            /** vCide **/
            pszCombustivel[7] = pesquisarValor("PROD\\CIDE\\vCIDE", 1);

            // Slots 1 and 8 through 12 are always sent as empty strings, which keeps the fixed
            // 14-slot positions.
            pszCombustivel[8] = "";
            pszCombustivel[9] = "";
            pszCombustivel[10] = "";
            pszCombustivel[11] = "";
            pszCombustivel[12] = "";

            /** optional fields, passed as "name=value;" pairs in the last position **/
            String strdescANP = pesquisarValor("PROD\\COMB\\descANP", 1);
            if (!fnTaVazio(strdescANP)) {
                strUsoFuturo += "descANP=" + strdescANP + ";";
            }

            String strpGLP = pesquisarValor("PROD\\COMB\\pGLP", 1);
            if (!fnTaVazio(strpGLP)) {
                strUsoFuturo += "pGLP=" + strpGLP + ";";
            }

            String strpGNn = pesquisarValor("PROD\\COMB\\pGNn", 1);
            if (!fnTaVazio(strpGNn)) {
                strUsoFuturo += "pGNn=" + strpGNn + ";";
            }

            String strpGNi = pesquisarValor("PROD\\COMB\\pGNi", 1);
            if (!fnTaVazio(strpGNi)) {
                strUsoFuturo += "pGNi=" + strpGNi + ";";
            }

            String strvPart = pesquisarValor("PROD\\COMB\\vPart", 1);
            if (!fnTaVazio(strvPart)) {
                strUsoFuturo += "vPart=" + strvPart + ";";
            }

            // Holds the optional fields in the order descANP, pGLP, pGNn, pGNi, vPart, each as
            // name=value followed by a semicolon. For example, descANP "X" and vPart "2.50" give
            // "descANP=X;vPart=2.50;". It stays empty when none of them is set.
            pszCombustivel[13] = strUsoFuturo;

            iRetorno = fnConfCombustivel(pszCombustivel);

        } catch (TelleviaException e) {
            throw e;
        }

		return iRetorno;
	}



}
