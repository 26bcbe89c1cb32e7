package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.ArrayList;

public class NFCe extends Utils {
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    /**
     * Registra um item com todos os parametros obrigatorios para a venda
     *
     * @param pszCargaTributaria - Carga tributária ou código situação tributária
     *                           (ICMS): <br>ICMS - T17(alíquota efetiva) ou S17 (alíquota SN) / substituição tributária (ST) - F (substituição tributária) ou I (isento): <br>ISSQN - S17 (alíquota efetiva), T17 (alíquota SN)
     * @param pszQuantidade      - Valor formatado com quatro casas decimais.
     * @param pszPrecoUnitario   - Valor formatado com duas casas decimais.
     * @param pszTipoDescAcresc  - Valores possíveis:<br> D$ para desconto em valor absoluto; <br> A$ para acréscimo em valor absoluto; <br> D% ou A% para valor percentual;
     * @param pszValorDescAcresc - Valor formatado com duas casas decimais.
     * @param pszCodigoItem      - Valor texto livre. Sem caracteres especiais.
     * @param pszNCM             - Valor texto livre de 8 dígitos numéricos.
     * @param pszCFOP            - Valor texto livre de 4 dígitos numéricos.
     * @param pszUnidadeMedida   - Valor texto livre. Sem caracteres especiais.
     * @param pszDescricaoItem   - Valor texto livre. Sem caracteres especiais.
     * @param pszCEST            - Metaparametros em tags xml:
     *                           <br><strong>CEST</strong>: <br>&lt;CEST&gt;XXXXXXX&lt;/CEST&gt;
     *                           <br><br><strong>CodBarras</strong>: <br>&lt;cEAN&gt;XXXXX&lt;/cEAN&gt;
     *                           <br><br><strong>CodBarras Tributário</strong>: <br>&lt;cEANTrib&gt;XXXXX&lt;/cEANTrib&gt;
     *                           <br><br><strong>Número do Pedido</strong>: <br>&lt;xPed&gt;XXXXX&lt;/xPed&gt;
     *                           <br><br><strong>Nitem Pedido</strong>: <br>&lt;nItemPed&gt;XXXXXX&lt;/nItemPed&gt;
     *                           <br><br><strong>Valor do Frete</strong>: <br>&lt;vFrete&gt;XXXXX&lt;/vFrete&gt;
     *                           <br><br><strong>Tipo de Escala</strong>: <br>&lt;indEscala&gt;XXXXX&lt;/indEscala&gt;
     *                           <br><br><strong>CNPJ do Fabricante</strong>: <br>&lt;CNPJFab&gt;XXXXX&lt;/CNPJFab&gt;
     *                           <br><br><strong>Código de Benefício</strong>: <br>&lt;cBenef&gt;XXXXX&lt;/cBenef&gt;
     *                           <br><br><strong>Unidade Tributável</strong>: <br>&lt;uTrib&gt;XXXXX&lt;/uTrib&gt;
     *                           <br><br><strong>Quantidade Tributável</strong>: <br>&lt;qTrib&gt;XXXXX&lt;/qTrib&gt;
     *                           <br><br><strong>Valor Unitário</strong>: <br>&lt;vUnTrib&gt;XXXXX&lt;/vUnTrib&gt;
     * @return Retorno da geracao da persistencia do item; erros sao lancados como TelleviaException.
     * Limitação: ICMS ou ISSQN devem estar configurados para a venda.
     */
    public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String pszCEST) {
        int iRetorno = -1;
        // Selling requires fnVerificarEstadoNota(2) to return 1, and any other return becomes the
        // exception code.
        if (fnVerificarEstadoNota(2) != 1) {
            iRetorno = fnVerificarEstadoNota(2);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para vender");
        }
        try {
            String strAux = null;
            // The tax configuration is checked with the raw code, such as "T17", before the code
            // is turned into a numeric rate.
            iRetorno = fnCarregarImpostos(pszCargaTributaria);
            if (iRetorno != 1) {
                throw new TelleviaException(iRetorno, "Erro encontrado: Erro ao verificar impostos configurados");
            }
            if ((pszCargaTributaria.contains("S")) || (pszCargaTributaria.contains("T"))) {
                strAux = pszCargaTributaria.replace("S", "").replace("T", "").replace(".", "");
                // Dots are stripped before dividing by 100, so the number of digits decides the
                // rate. "T17" gives "17" and 0.17, formatted as "0.17". "T17.00" gives "1700" and
                // 17.00, formatted as "17.00". The letter itself is discarded here.
                pszCargaTributaria = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux) / 100.00));
            }
            // Exempt (I) and tax substitution (F) codes persist a rate of 0.00. This runs after
            // the S/T rewrite, so it also overrides any code that contains both kinds of letter.
            if (pszCargaTributaria.contains("I") || pszCargaTributaria.contains("F")) {
                pszCargaTributaria = "0.00";
            }
            // Metaparameters are read from XML-like tags in pszCEST. cEAN, cEANTrib, CEST, CFOP,
            // NCM, indEscala, CNPJFab and cBenef fall back to the PROD registry keys when empty.
            // xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no fallback.
            String strcEAN = fnRetornarMetaparametro(pszCEST, "cEAN");
            if (fnTaVazio(strcEAN)) {
                strcEAN = pesquisarValor("PROD\\cEAN", 1);
            }
            String strcEANTrib = fnRetornarMetaparametro(pszCEST, "cEANTrib");
            if (fnTaVazio(strcEANTrib)) {
                strcEANTrib = pesquisarValor("PROD\\cEANTrib", 1);
            }
            String strxPed = fnRetornarMetaparametro(pszCEST, "xPed");
            String strnItemPed = fnRetornarMetaparametro(pszCEST, "nItemPed");
            String strCEST = fnRetornarMetaparametro(pszCEST, "CEST");
            if (fnTaVazio(strCEST)) {
                strCEST = pesquisarValor("PROD\\CEST", 1);
            }
            if (fnTaVazio(pszCFOP)) {
                pszCFOP = pesquisarValor("PROD\\CFOP", 1);
            }
            if (fnTaVazio(pszNCM)) {
                pszNCM = pesquisarValor("PROD\\NCM", 1);
            }
            String strvFrete = fnRetornarMetaparametro(pszCEST, "vFrete");
            String strindEscala = fnRetornarMetaparametro(pszCEST, "indEscala");
            if (fnTaVazio(strindEscala)) {
                strindEscala = pesquisarValor("PROD\\indEscala", 1);
            }
            String strCNPJFab = fnRetornarMetaparametro(pszCEST, "CNPJFab");
            if (fnTaVazio(strCNPJFab)) {
                strCNPJFab = pesquisarValor("PROD\\CNPJFab", 1);
            }
            String strcBenef = fnRetornarMetaparametro(pszCEST, "cBenef");
            if (fnTaVazio(strcBenef)) {
                strcBenef = pesquisarValor("PROD\\cBenef", 1);
            }
            String struTrib = fnRetornarMetaparametro(pszCEST, "uTrib");
            String strqTrib = fnRetornarMetaparametro(pszCEST, "qTrib");
            String strvUnTrib = fnRetornarMetaparametro(pszCEST, "vUnTrib");
            // Tag names and values are parallel arrays of 12 slots, and the limit arrays below
            // follow the same order. Slot 10 holds only the resolved CEST, not the whole
            // metaparameter string. Slot 11 is a placeholder that is later filled with vProd.
            String[] tag = new String[]{"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""};
            String[] valoresCompleto = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem, strCEST, ""};
			/* Normalizar o separador decimal dos valores */
            for (int i = 0; i < valoresCompleto.length; i++) {
                valoresCompleto[i] = fnTratarSeparadorDecimais(valoresCompleto[i]);
            }
            // These are per-slot length limits. CFOP must have exactly 4 characters and the type
            // exactly 2. NCM accepts 2 to 8 characters. Slot 11 is 0/0 because it is still empty
            // at validation.
            int[] maximo_array = {5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500/* param CEST */, 0};
            int[] minimo_array = {1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0};
            // Only slots 0 to 9 are mandatory, so CEST may be empty.
            if (fnTaVazio(valoresCompleto[0]) || fnTaVazio(valoresCompleto[1]) || fnTaVazio(valoresCompleto[2]) || fnTaVazio(valoresCompleto[3]) || fnTaVazio(valoresCompleto[4]) || fnTaVazio(valoresCompleto[5]) || fnTaVazio(valoresCompleto[6]) || fnTaVazio(valoresCompleto[7]) || fnTaVazio(valoresCompleto[8]) || fnTaVazio(valoresCompleto[9])) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            // The discount type in slot 3 is not numeric and is skipped. A non-numeric value in
            // the other slots raises NumberFormatException, which the TelleviaException catch below
            // does not handle.
            if (Double.valueOf(valoresCompleto[0]) < 0 || Double.valueOf(valoresCompleto[1]) < 0 || Double.valueOf(valoresCompleto[2]) < 0 || Double.valueOf(valoresCompleto[4]) < 0) {
                throw new TelleviaException(-99, "Parametro com valor negativo");
            }
            // The description is sanitized before length validation, so the 120 limit applies to
            // the sanitized text.
            String pszDescricao = fnTratarCaracteresEspeciais(valoresCompleto[9], 1);
            valoresCompleto[9] = pszDescricao;
            if (fnValidarParametro(tag, valoresCompleto, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valoresCompleto, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros da venda");
            }
            double dbvDesc = 0;
            double dbvOutr = 0;
            double dbDescAcresCalculado = 0;
            double dbPrecoUnitario = Double.valueOf(valoresCompleto[2]);
            double dbQuantidade = Double.valueOf(valoresCompleto[1]);
            // Product value is price times quantity, reduced to 2 places. For example, 2.50 ×
            // 3.3330 = 8.3325 becomes 8.33.
            double dbvProd = arredondarTruncar(dbPrecoUnitario * dbQuantidade, 2);
            // "$" takes the value as an absolute amount, and "%" takes it as a percentage of
            // vProd. For example, 10% of 8.33 = 0.833, which becomes 0.83 at the next step. A type
            // with neither symbol leaves the amount at 0.
            if (valoresCompleto[3].contains("$")) {
                dbDescAcresCalculado = Double.valueOf(valoresCompleto[4]);
            } else if (valoresCompleto[3].contains("%")) {
				/* Calcular o valor absoluto do desconto/acrescimo */
                dbDescAcresCalculado = (dbvProd * (Double.valueOf(valoresCompleto[4]) / 100));
            }
            // "D" fills only vDesc and "A" fills only vOutr, so the other one always stays 0.00.
            if (valoresCompleto[3].contains("D")) {
				/* Formatar os parametros de desconto para persistencia */
                dbvDesc = arredondarTruncar(dbDescAcresCalculado, 2);
            } else if (valoresCompleto[3].contains("A")) {
				/* Formatar os parametros de acrescimo para persistencia */
                dbvOutr = arredondarTruncar(dbDescAcresCalculado, 2);
            }
            // Slots 3 and 4 change meaning here, from discount type and value to vDesc and vOutr,
            // and their tags are renamed to match. The base computation at the end reads these
            // slots by index, so the order must stay.
            valoresCompleto[3] = fnFormatarValor("%.2f", dbvDesc);
            tag[3] = "pszvDesc";
            valoresCompleto[4] = fnFormatarValor("%.2f", dbvOutr);
            tag[4] = "pszvOutr";
            valoresCompleto[11] = fnFormatarValor("%.2f", dbvProd);
            tag[11] = "pszvProd";
            ArrayList<String> pszDadosPersistenciaTemp = new ArrayList<String>();
            // Each persisted record is a "tag" D_CERQUILHA "value" pair.
            for (int i = 0; i < tag.length; i++) {
                pszDadosPersistenciaTemp.add(tag[i] + D_CERQUILHA + valoresCompleto[i]);
            }
            // This snapshot holds only the 12 base entries. The tax handlers below receive it, so
            // the tax, fuel and trace records appended later are never visible to them.
            String[] pszItemVenda = new String[pszDadosPersistenciaTemp.size()];
            pszItemVenda = pszDadosPersistenciaTemp.toArray(pszItemVenda);
            String[] pszLeiImpostoTemp = getLeiImposto();
            String[] pszComb = getCombustivel();
            String[] pszICMSTemp = getImpostoICMS();
            String[] pszISSTemp = getImpostoISS();
            String[] pszPISTemp = getImpostoPIS();
            String[] pszPISSTTemp = getImpostoPISST();
            String[] pszCOFINSTemp = getImpostoCOFINS();
            String[] pszCOFINSSTTemp = getImpostoCOFINSST();
            String[] pszRastroTEMP = getRastro();
            // An explicit tax-law configuration wins. Otherwise, Habilitar values 1 to 4 build the
            // configuration from the NCM, which may already come from the registry fallback.
            String pszHabilitarLeiImposto = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);
            if (pszLeiImpostoTemp != null) {
                String[] pszRetornoLeiImposto = fnTratarImpostoLei(pszLeiImpostoTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoLeiImposto.length; i++) {
                    if (!fnTaVazio(pszRetornoLeiImposto[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoLeiImposto[i]);
                    }
                }
            } else if (pszHabilitarLeiImposto.equals("1") || pszHabilitarLeiImposto.equals("2") || pszHabilitarLeiImposto.equals("3") || pszHabilitarLeiImposto.equals("4")) {
                pszLeiImpostoTemp = fnTratarTagLeiImposto(pszNCM);
                String[] pszRetornoLeiImposto = fnTratarImpostoLei(pszLeiImpostoTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoLeiImposto.length; i++) {
                    if (!fnTaVazio(pszRetornoLeiImposto[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoLeiImposto[i]);
                    }
                }
            }
            if (pszComb != null) {
                String[] pszRetornoComb = fnTratarImpostoCombustivel(pszComb, pszItemVenda);
                for (int i = 0; i < pszRetornoComb.length; i++) {
                    if (!fnTaVazio(pszRetornoComb[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoComb[i]);
                    }
                }
            }
            if (pszRastroTEMP != null) {
                for (int i = 0; i < pszRastroTEMP.length; i++) {
                    if (!fnTaVazio(pszRastroTEMP[i])) {
                        pszDadosPersistenciaTemp.add(pszRastroTEMP[i]);
                    }
                }
            }
            /* Obter valores e adicionar apenas registros existentes */
            String[] pszRetornoICMS = null;
            String[] pszRetornoISS = null;
            // ICMS takes priority over ISSQN, and only one of them is persisted. A ConfImposto of
            // "1" calculates the tax, and any other value persists the configured detail. Having
            // neither one aborts the sale with -99.
            if (pszICMSTemp != null) {
                strAux = procurarTagPersistencia("ConfImposto", pszICMSTemp);
                if (strAux.equals("1")) {/* Calcular */
                    pszRetornoICMS = fnCalcularImpostoICMS(pszItemVenda, pszICMSTemp);
                } else {/* Detalhar */
                    pszRetornoICMS = fnTratarImpostoICMS(pszICMSTemp, pszItemVenda);
                }
                for (int i = 0; i < pszRetornoICMS.length; i++) {
                    if (!fnTaVazio(pszRetornoICMS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoICMS[i]);
                    }
                }
            } else if (pszISSTemp != null) {
                strAux = strAux = procurarTagPersistencia("ConfImposto", pszISSTemp);
                if (strAux.equals("1")) {/* Calcular */
                    pszRetornoISS = fnCalcularImpostoISSQN(pszItemVenda, pszISSTemp);
                } else {/* Detalhar */
                    pszRetornoISS = fnTratarImpostoISS(pszISSTemp, pszItemVenda);
                }
                for (int i = 0; i < pszRetornoISS.length; i++) {
                    if (!fnTaVazio(pszRetornoISS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoISS[i]);
                    }
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
            }
            if (pszPISTemp != null) {
                String[] pszRetornoPIS = fnTratarImpostoPIS(pszPISTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoPIS.length; i++) {
                    if (!fnTaVazio(pszRetornoPIS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoPIS[i]);
                    }
                }
            }
            if (pszPISSTTemp != null) {
                String[] pszRetornoPISST = fnTratarPISST(pszPISSTTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoPISST.length; i++) {
                    if (!fnTaVazio(pszRetornoPISST[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoPISST[i]);
                    }
                }
            }
            if (pszCOFINSTemp != null) {
                String[] pszRetornoCOFINS = fnTratarImpostoCOFINS(pszCOFINSTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoCOFINS.length; i++) {
                    if (!fnTaVazio(pszRetornoCOFINS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoCOFINS[i]);
                    }
                }
            }
            if (pszCOFINSSTTemp != null) {
                String[] pszRetornoCOFINSST = fnTratarCOFINSST(pszCOFINSSTTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoCOFINSST.length; i++) {
                    if (!fnTaVazio(pszRetornoCOFINSST[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoCOFINSST[i]);
                    }
                }
            }
            for (int i = 0; i < (valoresCompleto.length - 1); i++) {
                valoresCompleto[i] = fnTratarCaracteresEspeciais(valoresCompleto[i], 1);
            }
			/* Incluir os valores informados em metaparametros */
            if (!(fnTaVazio(strcEAN))) {
                pszDadosPersistenciaTemp.add("pszcEAN" + D_CERQUILHA + strcEAN);
            }
            if (!(fnTaVazio(strcEANTrib))) {
                pszDadosPersistenciaTemp.add("pszcEANTrib" + D_CERQUILHA + strcEANTrib);
            }
            if (!(fnTaVazio(strxPed))) {
                pszDadosPersistenciaTemp.add("pszxPed" + D_CERQUILHA + strxPed);
            }
            if (!(fnTaVazio(strnItemPed))) {
                pszDadosPersistenciaTemp.add("psznItemPed" + D_CERQUILHA + strnItemPed);
            }
            if (!(fnTaVazio(strvFrete))) {
                pszDadosPersistenciaTemp.add("pszvFrete" + D_CERQUILHA + strvFrete);
            }
            if (!(fnTaVazio(strindEscala))) {
                pszDadosPersistenciaTemp.add("pszindEscala" + D_CERQUILHA + strindEscala);
            }
            if (!(fnTaVazio(strCNPJFab))) {
                pszDadosPersistenciaTemp.add("pszCNPJFab" + D_CERQUILHA + strCNPJFab);
            }
            if (!(fnTaVazio(strcBenef))) {
                pszDadosPersistenciaTemp.add("pszcBenef" + D_CERQUILHA + strcBenef);
            }
            if (!(fnTaVazio(struTrib))) {
                pszDadosPersistenciaTemp.add("pszuTrib" + D_CERQUILHA + struTrib);
            }
            if (!(fnTaVazio(strqTrib))) {
                pszDadosPersistenciaTemp.add("pszqTrib" + D_CERQUILHA + strqTrib);
            }
            if (!(fnTaVazio(strvUnTrib))) {
                pszDadosPersistenciaTemp.add("pszvUnTrib" + D_CERQUILHA + strvUnTrib);
            }
            String[] pszDadosPersistencia = new String[pszDadosPersistenciaTemp.size()];
            pszDadosPersistencia = pszDadosPersistenciaTemp.toArray(pszDadosPersistencia);
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 2);
            fnLimparPropriedadesVenda();
            // Base = vProd + vOutr - vDesc. For example, 8.33 + 0.00 - 0.83 = 7.50.
            double dbvBC = Double.valueOf(valoresCompleto[11]) + Double.valueOf(valoresCompleto[4]) - Double.valueOf(valoresCompleto[3]);
            setInfoEstendida(1, getContadorItens2String());
            // Stores the discount or surcharge type as the caller passed it, not the rewritten
            // slot 3.
            setInfoEstendida(2, pszTipoDescAcresc);
            setInfoEstendida(3, fnFormatarValor("%.2f", dbvBC));
        } catch (TelleviaException e) {
            throw e;
        }
        // The state is set to "2" only when the method finishes without an exception, so a failed
        // item leaves it unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1);
        return iRetorno;
    }
}
