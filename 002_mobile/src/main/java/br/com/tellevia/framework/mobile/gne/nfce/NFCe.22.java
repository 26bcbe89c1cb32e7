package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	//region [ Atributos ]	

	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	// //endregion

	/**
	 * Atualiza e calcula totais diversos, de acordo com o desconto e acrescimo
	 * fornecido pelo usuario
	 * 
	 * @param valor
	 *            tipo do desconto/acrescimo e valor
	 * @return indicacao do resultado da operacao
	 * @throws TelleviaException
	 */
	public int fnTotalizarSATPersistencia(final String[] valor) throws TelleviaException {
		int iRetorno = -1;
		try {
			// Decimal separators are normalized in place, so the caller's array is changed.
			for (int i = 0; i < valor.length; i++) {
				valor[i] = fnTratarSeparadorDecimais(valor[i]);
			}
			int iQuantidadeItensVendidos = this.getContadorItens();
			double dbvBC = 0;
			double dbvNF = 0;
			double dbvProd = 0;
			double dbvDesc = 0;
			double dbvOutr = 0;
			double dbvBCTotal = 0;
			double dbvDescTotal = 0;
			double dbvOutrTotal = 0;
			double dbvTotTribTotal = 0;
			double dbValorDescAcresTotal = 0;

			// Calcular base de calculo total
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				dbvProd = 0;
				dbvDesc = 0;
				dbvOutr = 0;
				String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
				if (!this.fnTaVazio(pszProd)) {
					dbvProd = Double.valueOf(pszProd);
				}
				String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
				if (!this.fnTaVazio(pszvDesc)) {
					dbvDesc = Double.valueOf(pszvDesc);
				}
				String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
				if (!this.fnTaVazio(pszvOutro)) {
					dbvOutr = Double.valueOf(pszvOutro);
				}
				dbvBCTotal += arredondarTruncar(dbvProd + dbvOutr - dbvDesc, 2);
			}

			// Remove descontos e acrescimos zerados dos itens
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				dbvDesc = 0;
				dbvOutr = 0;
				String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
				if (!this.fnTaVazio(pszvDesc)) {
					dbvDesc = Double.valueOf(pszvDesc);
				}
				if (dbvDesc == 0) {
					iRetorno = this.objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vDesc");
				}
				String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
				if (!this.fnTaVazio(pszvOutro)) {
					dbvOutr = Double.valueOf(pszvOutro);
				}
				if (dbvOutr == 0) {
					iRetorno = this.objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vOutro");
				}
			}

			// Rateio se necessario
			double dbValorDescAcresc = Double.valueOf(valor[1]);
			// Only a positive amount spreads a discount or acréscimo; zero or negative just totals
			// the items as stored. valor must hold the type at index 0 and the amount at index 1.
			if (dbValorDescAcresc > 0) {
				// Calcular desconto percentual
				if (valor[0].contains("%")) {
					dbValorDescAcresTotal = dbValorDescAcresc;
				} else {
					// An absolute amount becomes a percentage of the summed base, e.g. 5.00 on a
					// base of 50.00 gives 10. A zero base gives an infinite percentage, which
					// fails the check below.
					dbValorDescAcresTotal = (100 * dbValorDescAcresc / dbvBCTotal);
				}
				if (dbValorDescAcresTotal > 100) {
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
				}

				// Any type containing "D" is a discount; every other type is treated as acréscimo
				// and goes to vOutro.
				if (valor[0].contains("D")) {
					dbvDescTotal = arredondarTruncar(dbvBCTotal * (dbValorDescAcresTotal / 100), 2);
				} else {
					dbvOutrTotal = arredondarTruncar(dbvBCTotal * (dbValorDescAcresTotal / 100), 2);
				}
				// For example, a base of 100.00 with a 10 percent discount gives vDesc 10.00 and
				// vNF 90.00.
				dbvNF = dbvBCTotal - dbvDescTotal + dbvOutrTotal;

				for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
					dbvBC = 0;
					dbvProd = 0;
					dbvDesc = 0;
					dbvOutr = 0;
					String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
					if (!this.fnTaVazio(pszProd)) {
						dbvProd = Double.valueOf(pszProd);
					}
					String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
					if (!this.fnTaVazio(pszvDesc)) {
						dbvDesc = Double.valueOf(pszvDesc);
					}
					String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
					if (!this.fnTaVazio(pszvOutro)) {
						dbvOutr = Double.valueOf(pszvOutro);
					}
					dbvBC = arredondarTruncar(dbvProd - dbvDesc + dbvOutr, 2);
					// The item's stored vDesc and vOutro are already inside dbvBC. These now hold
					// only the item's share of the rateio. That share is not written back to the
					// item; it only lowers or raises the base given to fnAtualizarImpostos.
					dbvDesc = 0;
					dbvOutr = 0;
					if (valor[0].contains("D")) {
						// Each item's share is rounded on its own to two places. The shares can
						// therefore add up to slightly more or less than dbvDescTotal or
						// dbvOutrTotal.
						dbvDesc = arredondarTruncar(dbvBC * (dbValorDescAcresTotal / 100), 2);
					} else {
						dbvOutr = arredondarTruncar(dbvBC * (dbValorDescAcresTotal / 100), 2);
					}
					// From here dbvBCTotal holds only this item's new base, not a sum. Code after
					// the loop that reads it sees the value of the last item.
					dbvBCTotal = dbvBC - dbvDesc + dbvOutr;
					iRetorno = this.fnAtualizarImpostos("" + i, dbvBCTotal);
					// Any result other than 1 aborts the whole totalization with -133.
					if (iRetorno != 1) {
						throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
					}

					// Read after fnAtualizarImpostos, so the sum uses the recalculated vTotTrib.
					String pszvTotTrib = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");
					if (!this.fnTaVazio(pszvTotTrib)) {
						dbvTotTribTotal += arredondarTruncar(Double.valueOf(pszvTotTrib), 2);
					}
				}
			} else { // Se so se deseja totalizar nota ou venda
				for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
					dbvBC = 0;
					dbvProd = 0;
					dbvDesc = 0;
					dbvOutr = 0;
					String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
					if (!this.fnTaVazio(pszProd)) {
						dbvProd = Double.valueOf(pszProd);
					}
					String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
					if (!this.fnTaVazio(pszvDesc)) {
						dbvDesc = Double.valueOf(pszvDesc);
					}
					String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
					if (!this.fnTaVazio(pszvOutro)) {
						dbvOutr = Double.valueOf(pszvOutro);
					}
					dbvBC = arredondarTruncar(dbvProd - dbvDesc + dbvOutr, 2);
					String pszvTotTrib = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");
					if (!this.fnTaVazio(pszvTotTrib)) {
						dbvTotTribTotal += arredondarTruncar(Double.valueOf(pszvTotTrib), 2);
					}
					dbvNF += dbvBC;
				}
			}
			// Grava novos dados na persistencia
			iRetorno = this.objPersistenciaAuxiliar.fnAtualizarPersistencia();

			// Fixed layout of 28 key/value pairs joined by D_CERQUILHA. Only vDesc, vOutro, vNF
			// and vTotTrib are computed; the rest are written as zero.
			String[] pszDadosICMSISSQNTot = new String[28];
			pszDadosICMSISSQNTot[0] = "ICMSTotvBC" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[1] = "ICMSTotvICMS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[3] = "ICMSTotvBCST" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[4] = "ICMSTotvST" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[5] = "ICMSTotvProd" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[6] = "ICMSTotvFrete" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[7] = "ICMSTotvSeg" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[8] = "ICMSTotvDesc" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvDescTotal);
			pszDadosICMSISSQNTot[9] = "ICMSTotvII" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[10] = "ICMSTotvIPI" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[11] = "ICMSTotvPIS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[12] = "ICMSTotvCOFINS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[13] = "ICMSTotvOutro" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvOutrTotal);
			pszDadosICMSISSQNTot[14] = "ICMSTotvNF" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvNF);
			pszDadosICMSISSQNTot[15] = "ICMSTotvTotTrib" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvTotTribTotal);
			pszDadosICMSISSQNTot[16] = "ISSQNTotvServ" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[17] = "ISSQNTotvBC" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[18] = "ISSQNTotvISS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[19] = "ISSQNTotvPIS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[21] = "ISSQNTotdCompet" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[22] = "ISSQNTotvDeducao" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[23] = "ISSQNTotvOutro" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[25] = "ISSQNTotvDescCond" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[26] = "ISSQNTotvISSRet" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + "0.00";

			iRetorno = this.objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosICMSISSQNTot, 3);

			String pszImpostos = this.fnFormatarValor("%.2f", dbvBCTotal) + ";0.00;0.00;0.00;";
			this.setInfoEstendida(8, pszImpostos);
			this.setInfoEstendida(1, this.fnFormatarValor("%.2f", dbvBCTotal));
			this.setInfoEstendida(9, this.fnFormatarValor("%.2f", dbvTotTribTotal));
		} catch (TelleviaException e) {
			throw e;
		}
		// Reached only when no exception was thrown, so a failed totalization leaves EstadoCFe
		// unchanged.
		this.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1);
		return iRetorno;
	}

	/**
	 * Recalcula os impostos do item a partir da nova base de calculo
	 * 
	 * @param iNumeroItem
	 *            numero do item
	 * @param dbvBCItem
	 *            base de calculo do item
	 * @return indicacao do resultado da operacao
	 */
	private int fnAtualizarImpostos(final String iNumeroItem,
			final double dbvBCItem) {
		// Returns the result of the last persistence write, or 1 set directly for types with
		// nothing to recalculate. ICMSSN102 and ICMSSN500 return at once and skip the lei, PIS,
		// COFINS, PISST and COFINSST updates.
		int iRetorno = -1;
		double dbvBC = 0;
		String strAux = null;
		String pszRetorno = "";
		String pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);

		// Atualiza tag ICMS ou ISSQN
		if (pszLinhaPersistencia.contains("ICMS")) {
			String pszLinhaICMS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "ICMS");

			// Only for these types does a stored base from getvBCICMS (zero-based, hence item
			// minus one) replace the recalculated base. The other ICMS types always use dbvBCItem.
			if (pszLinhaICMS.contains("ICMS00") || pszLinhaICMS.contains("ICMS20")
					|| pszLinhaICMS.contains("ICMS90") || pszLinhaICMS.contains("ICMSSN900")) {
				strAux = this.getvBCICMS(Integer.valueOf(iNumeroItem) - 1);
				if (!this.fnTaVazio(strAux)) {
					dbvBC = Double.valueOf(strAux);
				} else {
					dbvBC = dbvBCItem;
				}
			}
			if (pszLinhaICMS.contains("ICMS00")) {
				pszRetorno = this.fnAtualizarICMS00(dbvBC, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS10")) {
				pszRetorno = this.fnAtualizarICMS10(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS20")) {
				pszRetorno = this.fnAtualizarICMS20(dbvBC, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS30")) {
				pszRetorno = this.fnAtualizarICMS30(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS40")) {
				iRetorno = 1;
			} else if (pszLinhaICMS.contains("ICMS51")) {
				pszRetorno = fnAtualizarICMS51(dbvBCItem, pszLinhaICMS);
				if (fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			} else if (pszLinhaICMS.contains("ICMS60")) {
				iRetorno = 1;
			} else if (pszLinhaICMS.contains("ICMS70")) {
				pszRetorno = fnAtualizarICMS70(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS90")) {
				pszRetorno = this.fnAtualizarICMS90(dbvBC, pszLinhaICMS);
				if (this.fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			} else if (pszLinhaICMS.contains("ICMSPart")) {
				pszRetorno = this.fnAtualizarICMSPart(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN102")) {
				return 1;
			} else if (pszLinhaICMS.contains("ICMSSN201")) {
				pszRetorno = this.fnAtualizarICMSSN201(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN202")) {
				pszRetorno = this.fnAtualizarICMSSN202(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN500")) {
				return 1;
			} else if (pszLinhaICMS.contains("ICMSSN900")) {
				pszRetorno = fnAtualizarICMSSN900(dbvBC, pszLinhaICMS);
				if (this.fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			}

			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "ICMS", pszRetorno);
				pszRetorno = "";
			}
		} else if (pszLinhaPersistencia.contains("ISSQN")) {
			String pszLinhaISSQN = this.fnRetornarValorTagXML(pszLinhaPersistencia, "ISSQN");

			strAux = this.getvBCISSQN(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			pszRetorno = fnAtualizarISSQN(dbvBC, pszLinhaISSQN);

			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "ISSQN", pszRetorno);
				pszRetorno = "";
			}
		} else {
			throw new TelleviaException(-133, "Deve haver ICMS ou ISS na venda do item " + iNumeroItem);
		}

		// Atualiza lei do imposto
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("vTotTrib") || pszLinhaPersistencia.contains("infAdProd")) {
			pszRetorno = fnAtualizarLeiImposto(dbvBCItem, pszLinhaPersistencia);
			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarLinhaPersistencia("02", "" + iNumeroItem, pszRetorno);
				pszRetorno = "";
			}
		} else {
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoFederal");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoFederal>" + strAux + "</leiImpostoFederal>", "");
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoEstadual");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoEstadual>" + strAux + "</leiImpostoEstadual>", "");
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoMunicipal");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoMunicipal>" + strAux + "</leiImpostoMunicipal>", "");
		}

		// Atualiza PIS
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("PIS")) {
			String pszLinhaPIS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "PIS");

			strAux = this.getvBCPIS(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			// PIS types other than PISAliq and PISOutr are left unchanged.
			if (pszLinhaPIS.contains("PISAliq")) {
				pszRetorno = fnAtualizarPISAliq(dbvBC, pszLinhaPIS);
			} else if (pszLinhaPIS.contains("PISOutr")) {
				pszRetorno = fnAtualizarPISOutr(dbvBC, pszLinhaPIS);
			}
		}
		// Each step clears pszRetorno after writing. This check sits outside the PIS block, so
		// without the clearing it would write the previous step's tag as PIS.
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "PIS", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza COFINS
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("COFINS")) {
			String pszLinhaCOFINS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "COFINS");

			strAux = this.getvBCCOFINS(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			if (pszLinhaCOFINS.contains("COFINSAliq")) {
				pszRetorno = fnAtualizarCOFINSAliq(dbvBC, pszLinhaCOFINS);
			} else if (pszLinhaCOFINS.contains("COFINSOutr")) {
				pszRetorno = this.fnAtualizarCOFINSOutr(dbvBC, pszLinhaCOFINS);
			}
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "COFINS", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza PISST
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("PISST")) {
			String pszLinhaPISST = this.fnRetornarValorTagXML(pszLinhaPersistencia, "PISST");
			// The ST taxes always use dbvBCItem; no stored base overrides it.
			pszRetorno = fnAtualizarPISST(dbvBCItem, pszLinhaPISST);
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "PISST", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza COFINSST
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("COFINSST")) {
			String pszLinhaCOFINSST = this.fnRetornarValorTagXML(pszLinhaPersistencia, "COFINSST");
			pszRetorno = this.fnAtualizarCOFINSST(dbvBCItem, pszLinhaCOFINSST);
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "COFINSST", pszRetorno);
			pszRetorno = "";
		}
		return iRetorno;
	}
}
