package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NFCe extends Utils
{
    /**
     * Each NFCe instance has its own persistence helper, and every item read and write in this
     * class goes through it.
     */
    PersistenciaAuxiliar       objPersistenciaAuxiliar    = new PersistenciaAuxiliar();
            private String[] pszICMS;

    /*
     * Totalizing step of the fiscal note: validates the discount/surcharge
     * parameters, spreads them over the items, and stores the ICMS, ISSQN and
     * total figures in persistence.
     */
    public int fnTotalizarNFCePersistencia(String[] valor) throws TelleviaException {
        int iRetorno = -1;
        // Totalizing is allowed only in note state 3. Any other result of the check is passed on
        // as the error code.
        if (fnVerificarEstadoNota(3) != 1) {
            iRetorno = fnVerificarEstadoNota(3);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para totalizar");
        }
        if (getTotalItens() < 1) {
            iRetorno = -133;
            throw new TelleviaException(iRetorno, "Nao ha itens a serem totalizados");
        }
        try {
            // Every parameter must be non-empty. Entries 0 (type) and 1 (value) must both exist,
            // since both are read below.
            for (String valor_tag : valor) {
                if (fnTaVazio(valor_tag)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }
            // The caller's array is changed in place. The checks and sums below read the
            // normalized strings.
            for (int i = 0; i < valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }
            // Double.valueOf throws NumberFormatException for text that isn't a number. That
            // exception is not a TelleviaException, so the catch below does not handle it.
            if (Double.valueOf(valor[1]) < 0) {
                throw new TelleviaException(-99, "Parametro com valor negativo");
            }
            String[] tag = {"pszTipoDescAcresc", "pszValorDescAcresc"};
            // Limits pair with the tags by index: the first entry is for pszTipoDescAcresc, the
            // second for pszValorDescAcresc.
            int[] maximo_array = {2, 15};
            int[] minimo_array = {2, 1};
            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros da totalizacao");
            }
            // With SAT enabled, the SAT path does all the work and returns. Nothing below runs,
            // including the state write at the end.
            String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            if (pszHabilitarSAT.equals("1"))
            {
                iRetorno = fnTotalizarSATPersistencia(valor);
                return iRetorno;
            }
            // Item records live in persistence section "02", keyed by item number from 1 up to
            // this count.
            int iQuantidadeItensVendidos = getContadorItens();
            double dbvBCTotal = 0;
            double dbvBC = 0;
            double dbvProd = 0, dbvDesc = 0, dbvOutro = 0;
            String pszProd, pszvDesc, pszvOutro;
            double dbDescAcrescTotal = 0;
            // The first pass sums each item's base, vProd + vOutro - vDesc, to get the note base
            // the rate is applied to.
            for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                dbvProd = 0;
                dbvDesc = 0;
                dbvOutro = 0;
                pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                if (!fnTaVazio(pszProd))
                {
                    dbvProd = Double.valueOf(pszProd);
                }
                pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                if (!fnTaVazio(pszvDesc))
                {
                    dbvDesc = Double.valueOf(pszvDesc);
                }
                pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                if (!fnTaVazio(pszvOutro))
                {
                    dbvOutro = Double.valueOf(pszvOutro);
                }
                dbvBCTotal = dbvBCTotal + (dbvProd + dbvOutro - dbvDesc);
            } // Fim do for i

            double dbValorDescAcresc = Double.valueOf(valor[1]);
            // A value of 0 skips the split. The tax-law entries are then removed from every item
            // further down.
            if (dbValorDescAcresc > 0) {
                // A "%" in the type means the value is already a percentage.
                if (valor[0].trim().contains("%")) {
                    dbDescAcrescTotal = dbValorDescAcresc;
                } else {
                    // An absolute value is turned into a percentage of the whole base. For
                    // example, 5.00 on a base of 200.00 gives 2.5. With a base of 0 the result is
                    // Infinity, so the check below throws -35.
                    dbDescAcrescTotal = (dbValorDescAcresc * 100.0) / dbvBCTotal;
                }
                // Exactly 100 passes this check; only a rate above 100 is rejected.
                if (dbDescAcrescTotal > 100) {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
                }
                // This pool is the total to spread, at two decimals. For example, 2.5% of 200.00
                // gives 5.00.
                double dbValorRateio = arredondarTruncar((dbvBCTotal * (dbDescAcrescTotal / 100.0)), 2);
                double dbValorMaiorRateio = 0;
                double dbDescAcrescItem;
                int iItemMaiorRateio = 0;
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    dbvProd = 0;
                    dbvDesc = 0;
                    dbvOutro = 0;
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    // The item base includes any discount or surcharge it already had before this
                    // totalization.
                    dbvBC = dbvProd + dbvOutro - dbvDesc;
                    
                    dbDescAcrescItem = arredondarTruncar((dbvBC * (dbDescAcrescTotal / 100.0)), 2);
                    // Once less than one cent is left in the pool, the remaining items keep their
                    // values unchanged.
                    if (dbValorRateio < 0.01) {
                        break;
                    }
                    // No item may take more than what is still in the pool. This keeps the sum of
                    // the shares from passing the rounded total.
                    if (dbDescAcrescItem > dbValorRateio) {
                        dbDescAcrescItem = arredondarTruncar(dbValorRateio, 2);
                    }
                    String pszDescAcrescItem = "";
                    // A type containing "A" is a surcharge and goes to vOutro; one containing "D"
                    // is a discount and goes to vDesc. "A" is tested first here. A type with
                    // neither letter writes nothing and leaves the pool untouched.
                    if (valor[0].trim().contains("A")) {
                        dbValorRateio -= dbDescAcrescItem;
                        dbvOutro += dbDescAcrescItem;
                        pszDescAcrescItem = fnFormatarValor("%.2f", dbvOutro);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", i + "", "vOutro", pszDescAcrescItem);
                    } else if (valor[0].trim().contains("D")) {
                        dbValorRateio -= dbDescAcrescItem;
                        dbvDesc += dbDescAcrescItem;
                        pszDescAcrescItem = fnFormatarValor("%.2f", dbvDesc);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", i + "", "vDesc", pszDescAcrescItem);
                    }
                    // The strict comparison keeps the first item with the largest share. Example:
                    // three items of 10.00 with an absolute 1.00 give 3.333...%. Each share is
                    // 0.33, so 0.01 is left over, and that goes to item 1.
                    if (dbDescAcrescItem > dbValorMaiorRateio) {
                        dbValorMaiorRateio = dbDescAcrescItem;
                        iItemMaiorRateio = i;
                    }
                }
                // Remainder of the truncated split goes to the item that got the largest share
                if (dbValorRateio > 0) {
                    // The three amounts are not reset before these reads. An empty field keeps the
                    // value from the last item read in the loop.
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    
                    String pszvDescAcresc = "";
                    // Here "D" is tested first, the reverse of the loop above. This only matters
                    // for a type that contains both letters.
                    if (valor[0].trim().contains("D")) {
                        dbvDesc += dbValorRateio;
                        pszvDescAcresc = fnFormatarValor("%.2f", dbvDesc);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", iItemMaiorRateio + "", "vDesc", pszvDescAcresc);
                    } else if (valor[0].trim().contains("A")) {
                        dbvOutro += dbValorRateio;
                        pszvDescAcresc = fnFormatarValor("%.2f", dbvOutro);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", iItemMaiorRateio + "", "vOutro", pszvDescAcresc);
                    }                    
                }                
            }
            
            // Zero discount and surcharge entries are removed from every item, whether or not a
            // value was spread.
            for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                dbvDesc = 0;
                dbvOutro = 0;
                pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                if (!fnTaVazio(pszvDesc))
                {
                    dbvDesc = Double.valueOf(pszvDesc);
                }
                pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                if (!fnTaVazio(pszvOutro))
                {
                    dbvOutro = Double.valueOf(pszvOutro);
                }
                if (dbvDesc == 0) {
                    iRetorno = objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "vDesc");
                }
                if (dbvOutro == 0) {
                    iRetorno = objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "vOutro");
                }
            }
            
            // Item taxes are recomputed on the new base only when something was spread. Any
            // failure aborts with -133.
            if (dbValorDescAcresc > 0) {
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    dbvProd = 0;
                    dbvDesc = 0;
                    dbvOutro = 0;
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    dbvBC = dbvProd + dbvOutro - dbvDesc;
                    iRetorno = fnAtualizarImpostos(i + "", dbvBC);
                    if (iRetorno != 1) {
                        throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
                    }
                }
            } else {
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoFederal");
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoEstadual");
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoMunicipal");
                }
            }
            // The item edits above are written out before the totals pass reads whole item lines
            // back.
            iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
            
            // Slots 28 to 31 are filled only for NT version 4.00. Otherwise they stay null when
            // the array is handed to persistence.
            String[] pszDadosICMSISSQNTot = new String[32];
			double dbvBC_ICMS = 0;
                        double dbvICMS_ICMS = 0;
                        double dbvICMSDeson_ICMS = 0;
                        double dbvBCST_ICMS = 0;
                        double dbvST_ICMS = 0;
                        double dbvProd_ICMS = 0;
                        double dbvFrete_ICMS = 0;
                        double dbvSeg_ICMS = 0;
                        double dbvDesc_ICMS = 0;
                        double dbvII_ICMS = 0;
                        double dbvIPI_ICMS = 0;
                        double dbvPIS_ICMS = 0;
                        double dbvCOFINS_ICMS = 0;
                        double dbvOutro_ICMS = 0;
                        double dbvNF_ICMS = 0;
                        double dbvTotTrib_ICMS = 0;
                        double dbvFCP_ICMS = 0;
                        double dbvFCPST_ICMS = 0;
                        double dbvFCPSTRet_ICMS = 0;
                        double dbvIPIDevol_ICMS = 0;
                        double dbvServ_ISSQN = 0;
                        double dbvBC_ISSQN = 0;
                        double dbvISS_ISSQN = 0;
                        double dbvPIS_ISSQN = 0;
                        double dbvCOFINS_ISSQN = 0;
                        String pszdCompet_ISSQN = "";
                        double dbvDeducao_ISSQN = 0;
                        double dbvOutro_ISSQN = 0;
                        double dbvDescIncond_ISSQN = 0;
                        double dbvDescCond_ISSQN = 0;
                        double dbvISSRet_ISSQN = 0;
						double dbcRegTrib_ISSQN = 0;
			double dbvOutrISSQN2ICMSTot = 0;
			double dbvDescISSQN2ICMSTot = 0;
			String pszItemPersistencia = "", pszICMS = "";
                        String pszvBC, pszvICMSTemp, pszvICMSDesonTemp, pszvBCSTTemp, pszdbvST, pszvProdTemp;
                        String pszvFreteTemp, pszvDescTemp, pszvTotTribTemp;
                        String pszvFCPTemp, pszvFCPSTTemp, pszvFCPSTRetTemp, pszvIPIDevol_ICMS;
                        String pszProdISSQN = "", pszvServTemp, pszvISSTemp, pszvPISTemp, pszvCOFINSTemp, pszvDeducaoTemp, pszvOutroTemp, pszvDescIncondTemp, pszvDescCondTemp, pszvISSRetTemp;
                        String strvBCISSQN;
                        double dbvProdISSQN, dbvDescISSQN, dbvOutroISSQN;
                        
			String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				pszItemPersistencia = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", i + "");
				// An item line containing "ICMS" is summed as ICMS even if it also contains
				// "ISSQN". ISSQN totals only come from lines without "ICMS".
				if (pszItemPersistencia.contains("ICMS"))
				{
					pszICMS = fnRetornarValorTagXML(pszItemPersistencia, "ICMS");
					// Items under these groups add nothing to the ICMS base total. Other items use
					// their vBC tag, or vProd + vOutro - vDesc when the tag is empty.
					if (!(pszICMS.contains("ICMS30") || pszICMS.contains("ICMS40") || pszICMS.contains("ICMS60") ||
                                              pszICMS.contains("ICMSSN102") || pszICMS.contains("ICMSSN500"))) {
                                        pszvBC = fnRetornarValorTagXML(pszICMS, "vBC");
                                        if (!fnTaVazio(pszvBC)) {
                                                dbvBC_ICMS += Double.valueOf(pszvBC);
                                        } else {
                                            dbvProd = 0;
                                            dbvDesc = 0;
                                            dbvOutro = 0;
                                            pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                                            if (!fnTaVazio(pszProd))
                                            {
                                                   dbvProd = Double.valueOf(pszProd);
                                            }
                                            pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                                            if (!fnTaVazio(pszvDesc))
                                            {
                                                   dbvDesc = Double.valueOf(pszvDesc);
                                            }
                                            pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                                            if (!fnTaVazio(pszvOutro))
                                            {
                                                   dbvOutro = Double.valueOf(pszvOutro);
                                            }
                                            dbvBC_ICMS += (dbvProd + dbvOutro - dbvDesc);
                                        }
					}
					
					pszvICMSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMS");
					if (!fnTaVazio(pszvICMSTemp))
					{
						dbvICMS_ICMS += Double.valueOf(pszvICMSTemp);
					}
					pszvICMSDesonTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMSDeson");
					if (!fnTaVazio(pszvICMSDesonTemp))
					{
						dbvICMSDeson_ICMS += Double.valueOf(pszvICMSDesonTemp);
					}
					pszvBCSTTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vBCST");
					if (!fnTaVazio(pszvBCSTTemp))
					{
					   dbvBCST_ICMS += Double.valueOf(pszvBCSTTemp);
					}
					pszdbvST = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMSST");
					if (!fnTaVazio(pszdbvST))
					{
					   dbvST_ICMS += Double.valueOf(pszdbvST);
					}
					pszvProdTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
					if (!fnTaVazio(pszvProdTemp))
					{
					   dbvProd_ICMS += Double.valueOf(pszvProdTemp);
					}
					pszvFreteTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFrete");
					if (!fnTaVazio(pszvFreteTemp))
					{
					   dbvFrete_ICMS += Double.valueOf(pszvFreteTemp);
					}
					pszvDescTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
					if (!fnTaVazio(pszvDescTemp))
					{
					   dbvDesc_ICMS += Double.valueOf(pszvDescTemp);
					}
					pszvPISTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vPIS");
					if (!fnTaVazio(pszvPISTemp)) {
						dbvPIS_ICMS += Double.valueOf(pszvPISTemp);
					}
					pszvCOFINSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vCOFINS");
					if (!fnTaVazio(pszvCOFINSTemp)) {
						dbvCOFINS_ICMS += Double.valueOf(pszvCOFINSTemp);
					}
					pszvOutroTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
					if (!fnTaVazio(pszvOutroTemp))
				   {
					  dbvOutro_ICMS += Double.valueOf(pszvOutroTemp);
				   }
				   pszvTotTribTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vTotTrib");
					if (!fnTaVazio(pszvTotTribTemp))
				   {
					  dbvTotTrib_ICMS += Double.valueOf(pszvTotTribTemp); 
				   }
					// matches() needs the whole string to match, so only "4.00" or "400" turns on
					// the FCP and IPIDevol totals.
					if (strVersaoNT.matches("4\\.?00"))
					{
						pszvFCPTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCP");
						if (!fnTaVazio(pszvFCPTemp))
						{
							dbvFCP_ICMS += Double.valueOf(pszvFCPTemp);
						}
						pszvFCPSTTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCPST");
						if (!fnTaVazio(pszvFCPSTTemp))
						{
							dbvFCPST_ICMS += Double.valueOf(pszvFCPSTTemp);
						}
						pszvFCPSTRetTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCPSTRet");
						if (!fnTaVazio(pszvFCPSTRetTemp))
						{
							dbvFCPSTRet_ICMS += Double.valueOf(pszvFCPSTRetTemp);
						}
						pszvIPIDevol_ICMS = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vIPIDevol");
						if (!fnTaVazio(pszvIPIDevol_ICMS))
						{
							dbvIPIDevol_ICMS += Double.valueOf(pszvIPIDevol_ICMS);
						}
					}
				}
				else if (pszItemPersistencia.contains("ISSQN"))
				{
					// For ISSQN items the service value is their vProd.
					pszvServTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
					if (!fnTaVazio(pszvServTemp))
						{
							dbvServ_ISSQN += Double.valueOf(pszvServTemp);
						}
                                            dbvProdISSQN = 0;
                                            dbvDescISSQN = 0;
                                            dbvOutroISSQN = 0;
                                            pszProdISSQN = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                                            if (!fnTaVazio(pszProdISSQN))
                                            {
                                                   dbvProdISSQN = Double.valueOf(pszProdISSQN);
                                            }
                                            pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                                            if (!fnTaVazio(pszvDesc))
                                            {
                                                   dbvDescISSQN = Double.valueOf(pszvDesc);
                                            }
                                            pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                                            if (!fnTaVazio(pszvOutro))
                                            {
                                                   dbvOutroISSQN = Double.valueOf(pszvOutro);
                                            }
                                            
                                            // Stored ISSQN bases are indexed from 0, while items
                                            // are numbered from 1.
                                            strvBCISSQN = getvBCISSQN(i - 1);
                                            if (!fnTaVazio(strvBCISSQN)) {
                                                dbvBC_ISSQN += Double.valueOf(strvBCISSQN);
                                            } else {
                                                dbvBC_ISSQN += (dbvProdISSQN + dbvOutroISSQN - dbvDescISSQN);
                                            }
                                            
					pszvISSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vISSQN");
					if (!fnTaVazio(pszvISSTemp))
					{
						dbvISS_ISSQN += Double.valueOf(pszvISSTemp);
					}
					pszvPISTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vPIS");
					if (!fnTaVazio(pszvPISTemp))
					{
						dbvPIS_ISSQN += Double.valueOf(pszvPISTemp);
					}
					pszvCOFINSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vCOFINS");
					if (!fnTaVazio(pszvCOFINSTemp))
					{
						dbvCOFINS_ISSQN += Double.valueOf(pszvCOFINSTemp);
					}
					// The competence date is today's date, rewritten for each ISSQN item. It stays
					// "" when there is no ISSQN item.
					pszdCompet_ISSQN = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
					pszvDeducaoTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDeducao");
					if (!fnTaVazio(pszvDeducaoTemp))
					{
						dbvDeducao_ISSQN += Double.valueOf(pszvDeducaoTemp);
					}
					pszvOutroTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
					if (!fnTaVazio(pszvOutroTemp))
					{
						dbvOutro_ISSQN += Double.valueOf(pszvOutroTemp);
					}
					pszvDescIncondTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDescIncond");
					if (!fnTaVazio(pszvDescIncondTemp))
					{
						dbvDescIncond_ISSQN += Double.valueOf(pszvDescIncondTemp);
					}
					pszvDescCondTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDescCond");
					if (!fnTaVazio(pszvDescCondTemp))
					{
						dbvDescCond_ISSQN += Double.valueOf(pszvDescCondTemp);
					}
					pszvISSRetTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vISSRet");
					if (!fnTaVazio(pszvISSRetTemp))
					{
						dbvISSRet_ISSQN += Double.valueOf(pszvISSRetTemp);
					}
					
					// ISSQN discounts and surcharges are also added to ICMSTotvDesc, ICMSTotvOutro
					// and vNF.
					dbvDescISSQN2ICMSTot += dbvDescISSQN;
					dbvOutrISSQN2ICMSTot += dbvOutroISSQN;
				}
			}
			// For example, vProd 100.00 and vDesc 10.00 on ICMS items, plus a 50.00 service with
			// 5.00 discount, give 100 - 10 + 50 - 5 = 135.00. ISSQN service value and its discount
			// and surcharge count toward the note total.
			dbvNF_ICMS = dbvProd_ICMS - dbvDesc_ICMS - dbvICMSDeson_ICMS + dbvST_ICMS + dbvFCPST_ICMS + dbvFrete_ICMS + dbvSeg_ICMS + dbvOutro_ICMS + dbvII_ICMS + dbvIPI_ICMS + dbvServ_ISSQN - dbvDescISSQN2ICMSTot + dbvOutrISSQN2ICMSTot;
                        
                        pszDadosICMSISSQNTot[0] = "ICMSTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC_ICMS);
			pszDadosICMSISSQNTot[1] = "ICMSTotvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS_ICMS);
			pszDadosICMSISSQNTot[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSDeson_ICMS);
			pszDadosICMSISSQNTot[3] = "ICMSTotvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST_ICMS);
			pszDadosICMSISSQNTot[4] = "ICMSTotvST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvST_ICMS);
			pszDadosICMSISSQNTot[5] = "ICMSTotvProd" + D_CERQUILHA + fnFormatarValor("%.2f", dbvProd_ICMS);
			pszDadosICMSISSQNTot[6] = "ICMSTotvFrete" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFrete_ICMS);
			pszDadosICMSISSQNTot[7] = "ICMSTotvSeg" + D_CERQUILHA + fnFormatarValor("%.2f", dbvSeg_ICMS);
			pszDadosICMSISSQNTot[8] = "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDesc_ICMS + dbvDescISSQN2ICMSTot);
			pszDadosICMSISSQNTot[9] = "ICMSTotvII" + D_CERQUILHA + fnFormatarValor("%.2f", dbvII_ICMS);
			pszDadosICMSISSQNTot[10] = "ICMSTotvIPI" + D_CERQUILHA + fnFormatarValor("%.2f", dbvIPI_ICMS);
			pszDadosICMSISSQNTot[11] = "ICMSTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS_ICMS);
			pszDadosICMSISSQNTot[12] = "ICMSTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS_ICMS);
			pszDadosICMSISSQNTot[13] = "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro_ICMS + dbvOutrISSQN2ICMSTot);
			pszDadosICMSISSQNTot[14] = "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f", dbvNF_ICMS);
			pszDadosICMSISSQNTot[15] = "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbvTotTrib_ICMS);
			pszDadosICMSISSQNTot[16] = "ISSQNTotvServ" + D_CERQUILHA + fnFormatarValor("%.2f", dbvServ_ISSQN);
			pszDadosICMSISSQNTot[17] = "ISSQNTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC_ISSQN);
			pszDadosICMSISSQNTot[18] = "ISSQNTotvISS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISS_ISSQN);
			pszDadosICMSISSQNTot[19] = "ISSQNTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS_ISSQN);
			pszDadosICMSISSQNTot[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS_ISSQN);
			pszDadosICMSISSQNTot[21] = "ISSQNTotdCompet" + D_CERQUILHA + pszdCompet_ISSQN;
			pszDadosICMSISSQNTot[22] = "ISSQNTotvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDeducao_ISSQN);
			// The assignment inside the call makes this field always 0.00. The ISSQN vOutro
			// collected above reaches the totals only through ICMSTotvOutro and vNF.
			pszDadosICMSISSQNTot[23] = "ISSQNTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro_ISSQN = 0);
			pszDadosICMSISSQNTot[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescIncond_ISSQN);
			pszDadosICMSISSQNTot[25] = "ISSQNTotvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescCond_ISSQN);
			pszDadosICMSISSQNTot[26] = "ISSQNTotvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSRet_ISSQN);
			pszDadosICMSISSQNTot[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbcRegTrib_ISSQN);
			if (strVersaoNT.matches("4\\.?00"))
			{
				pszDadosICMSISSQNTot[28] = "ICMSTotvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP_ICMS);
				pszDadosICMSISSQNTot[29] = "ICMSTotvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPST_ICMS);
				pszDadosICMSISSQNTot[30] = "ICMSTotvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPSTRet_ICMS);
				pszDadosICMSISSQNTot[31] = "ICMSTotvIPIDevol" + D_CERQUILHA + fnFormatarValor("%.2f", dbvIPIDevol_ICMS);
			}
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosICMSISSQNTot, 3);
            
                        // Extended info 8 holds the ICMS-item totals vBC;vICMS;vPIS;vCOFINS in
                        // that order, separated by semicolons.
                        String pszImpostos = fnFormatarValor("%.2f", dbvBC_ICMS) + ";" + fnFormatarValor("%.2f", dbvICMS_ICMS) + ";" + fnFormatarValor("%.2f", dbvPIS_ICMS) + ";" + fnFormatarValor("%.2f", dbvCOFINS_ICMS);
            setInfoEstendida(8, pszImpostos);
            setInfoEstendida(1, fnFormatarValor("%.2f", dbvNF_ICMS));
            setInfoEstendida(9, fnFormatarValor("%.2f", dbvTotTrib_ICMS));

            // The stored ISSQN bases are cleared only after the ISSQN pass has read them.
            fnLimparvBC();            
        } // Fim do try
        catch (TelleviaException e) {
            throw e;
        } // Fim do catch
        // This state is written only after a full non-SAT totalization. Any exception above leaves
        // it unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1);
       
        return iRetorno;
    } // Fim do fnTotalizarNFCePersistencia()

}
