package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

/**
 * Classe referente a emissão de Nota Fiscal Eletrônica de Consumidor para o formato imprimir.
 */
public class NFCe extends Utils {

    /**
     * Método responsável por Tratar a Tag do ISSQN
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     * @return Array com o texto totalmente tratado
     */
    private String[] fnTratarISSQN(String[] pszImpostoItem, String[] pszItemVenda) {

        // Index 0 repeats the tax header, and every other slot is "tag" + separator + value. All
        // 17 slots are always filled.
        String[] pszISSQN = new String[17];

        // Double.valueOf throws NumberFormatException on an empty or non-numeric value, so price,
        // quantity, discount and other charges are required on the item.
        double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        // Base = price × quantity + other charges − discount; for example 10.00 × 3 + 1.00 − 2.00
        // = 29.00.
        double dbvBC = (dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc;
        dbvBC = arredondarTruncar(dbvBC, 2);
        double dbvAliq = Double.valueOf(procurarTagPersistencia("pszvAliq", pszImpostoItem));
        // The rate is cut to two decimals after dividing by 100, so only whole-percent rates pass
        // through intact; 2.5 becomes 0.025, and its third decimal is lost before the ISSQN value
        // is computed.
        double dbvAliqValor = dbvAliq / 100.0;
        dbvAliqValor = arredondarTruncar(dbvAliqValor, 2);
        double dbvISSQN = dbvAliqValor * dbvBC;
        dbvISSQN = arredondarTruncar(dbvISSQN, 2);
        pszISSQN[0] = pszImpostoItem[0];  //pszImposto
        pszISSQN[1] = "ISSQNvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);  //ISSQNvBC
        // The rate is printed from the original percentage with four decimals, not from the
        // reduced fraction used in the calculation above.
        pszISSQN[2] = "ISSQNvAliq" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliq);  //ISSQNvAliq
        pszISSQN[3] = "ISSQNvISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSQN);  //ISSQNvISSQN
        pszISSQN[4] = "ISSQNcMunFG" + D_CERQUILHA + procurarTagPersistencia("pszcMunFG", pszImpostoItem);  //ISSQNcMunFG
        pszISSQN[5] = "ISSQNcListServ" + D_CERQUILHA + procurarTagPersistencia("pszcListServ", pszImpostoItem);  //ISSQNcListServ
        //Iniciando as variáveis não obrigatórias
        if (!fnTaVazio(procurarTagPersistencia("pszvDeducao", pszImpostoItem))) {
            double dbvDeducao = Double.valueOf(procurarTagPersistencia("pszvDeducao", pszImpostoItem));
            pszISSQN[6] = "ISSQNvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDeducao);  //ISSQNvDeducao
        } else pszISSQN[6] = "ISSQNvDeducao" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvOutro", pszImpostoItem))) {
            double dbvOutro = Double.valueOf(procurarTagPersistencia("pszvOutro", pszImpostoItem));
            pszISSQN[7] = "ISSQNvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro);  //ISSQNvOutro
        } else pszISSQN[7] = "ISSQNvOutro" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvDescIncond", pszImpostoItem))) {
            double dbvDescIncond = Double.valueOf(procurarTagPersistencia("pszvDescIncond", pszImpostoItem));
            pszISSQN[8] = "ISSQNvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescIncond);  //ISSQNvDescIncond
        } else pszISSQN[8] = "ISSQNvDescIncond" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvDescCond", pszImpostoItem))) {
            double dbvDescCond = Double.valueOf(procurarTagPersistencia("pszvDescCond", pszImpostoItem));
            pszISSQN[9] = "ISSQNvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescCond);  //ISSQNvDescCond
        } else pszISSQN[9] = "ISSQNvDescCond" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvISSRet", pszImpostoItem))) {
            double dbvISSRet = Double.valueOf(procurarTagPersistencia("pszvISSRet", pszImpostoItem));
            pszISSQN[10] = "ISSQNvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSRet);  //ISSQNvISSRet
        } else pszISSQN[10] = "ISSQNvISSRet" + D_CERQUILHA + "";
        pszISSQN[11] = "ISSQNindISS" + D_CERQUILHA + procurarTagPersistencia("pszindISS", pszImpostoItem);  //ISSQNindISS
        pszISSQN[12] = "ISSQNcServico" + D_CERQUILHA + procurarTagPersistencia("pszcServico", pszImpostoItem);  //ISSQNcServico
        pszISSQN[13] = "ISSQNcMun" + D_CERQUILHA + procurarTagPersistencia("pszcMun", pszImpostoItem);  //ISSQNcMun
        pszISSQN[14] = "ISSQNcPais" + D_CERQUILHA + procurarTagPersistencia("pszcPais", pszImpostoItem);  //ISSQNcPais
        pszISSQN[15] = "ISSQNnProcesso" + D_CERQUILHA + procurarTagPersistencia("psznProcesso", pszImpostoItem);  //ISSQNnProcesso
        pszISSQN[16] = "ISSQNindIncentivo" + D_CERQUILHA + procurarTagPersistencia("pszindIncentivo", pszImpostoItem);  //ISSQNindIncentivo

        return pszISSQN;
    }

    /**
     * Método responsável por Tratar o Imposto do Combustível
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     * @return Array com o texto totalmente tratado
     */
    private String[] fnTratarImpostoCombustivel(String[] pszImpostoItem, String[] pszItemVenda) {
        // All 19 slots are filled on every path. Index 0 is the tax header.
        String[] pszDadosTratados = new String[19];
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        pszDadosTratados[0] = pszImpostoItem[0];  //pszImposto
        pszDadosTratados[1] = "COMBcProdANP" + D_CERQUILHA + procurarTagPersistencia("pszcProdANP", pszImpostoItem);  //COMBcProdANP
        if (!fnTaVazio(procurarTagPersistencia("pszpMixGN", pszImpostoItem))) {
            double dbpMixGN = Double.valueOf(procurarTagPersistencia("pszpMixGN", pszImpostoItem));
            pszDadosTratados[2] = "COMBpMixGN" + D_CERQUILHA + fnFormatarValor("%.4f", dbpMixGN);  //COMBpMixGN
        } else pszDadosTratados[2] = "COMBpMixGN" + D_CERQUILHA + "";
        pszDadosTratados[3] = "COMBCODIF" + D_CERQUILHA + procurarTagPersistencia("pszCODIF", pszImpostoItem);
        if (!fnTaVazio(procurarTagPersistencia("pszqTemp", pszImpostoItem))) {
            double dbqTemp = Double.valueOf(procurarTagPersistencia("pszqTemp", pszImpostoItem));
            pszDadosTratados[4] = "COMBqTemp" + D_CERQUILHA + fnFormatarValor("%.4f", dbqTemp);  //COMBqTemp
        } else pszDadosTratados[4] = "COMBqTemp" + D_CERQUILHA + "";
        pszDadosTratados[5] = "COMBUFCons" + D_CERQUILHA + procurarTagPersistencia("pszUFCons", pszImpostoItem);  //COMBUFCons
        // The fuel tax base quantity is the item quantity, printed with two decimals.
        pszDadosTratados[6] = "COMBqBCProd" + D_CERQUILHA + fnFormatarValor("%.2f", dbQuantidade);  //COMBqBCProd
        if (!fnTaVazio(procurarTagPersistencia("pszvAliqProd", pszImpostoItem))) {
            double dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));
            pszDadosTratados[7] = "COMBvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);  //COMBvAliqProd
        } else pszDadosTratados[7] = "COMBvAliqProd" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvCIDE", pszImpostoItem))) {
            double dbvCIDE = Double.valueOf(procurarTagPersistencia("pszvCIDE", pszImpostoItem));
            pszDadosTratados[8] = "COMBvCIDE" + D_CERQUILHA + fnFormatarValor("%.4f", dbvCIDE);  //COMBvCIDE
        } else pszDadosTratados[8] = "COMBvCIDE" + D_CERQUILHA + "";
        pszDadosTratados[9] = "COMBnBico" + D_CERQUILHA + procurarTagPersistencia("psznBico", pszImpostoItem);  //COMBnBico
        pszDadosTratados[10] = "COMBnBomba" + D_CERQUILHA + procurarTagPersistencia("psznBomba", pszImpostoItem);  //COMBnBomba
        pszDadosTratados[11] = "COMBnTanque" + D_CERQUILHA + procurarTagPersistencia("psznTanque", pszImpostoItem);  //COMBnTanque
        pszDadosTratados[12] = "COMBvEncInicial" + D_CERQUILHA + procurarTagPersistencia("pszvEncInicial", pszImpostoItem);  //COMBvEncInicial
        pszDadosTratados[13] = "COMBvEncFinal" + D_CERQUILHA + procurarTagPersistencia("pszvEncFinal", pszImpostoItem);  //COMBvEncFinal
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Only "400" or "4.00" match. Any other version leaves the five fields below present but
        // empty.
        if (strVersaoNT.matches("4\\.?00")) {
            String strUsoFuturo = procurarTagPersistencia("pszUsoFuturo", pszImpostoItem);
            // When the item carries UsoFuturo, all five values come from its metaparameters.
            // Otherwise all five come from the configuration, and the two sources are never mixed.
            if (!fnTaVazio(strUsoFuturo)) {
                pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "descANP"); //descANP
                pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGLP"); //pGLP
                pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGNn"); //pGNn
                pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGNi"); //pGNi
                pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "vPart"); //vPart
            } else {
                pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\descANP", 1); //descANP
                pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGLP", 1); //pGLP
                pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNn", 1); //pGNn
                pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNi", 1); //pGNi
                pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\vPart", 1); //vPart
            }
        } else {
            pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + ""; //descANP
            pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + ""; //pGLP
            pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + ""; //pGNn
            pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + ""; //pGNi
            pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + ""; //vPart
        }

        return pszDadosTratados;
    }

    /**
     * Método responsável por montar os dados da Lei do Imposto a partir da Tabela IBPT
     * para o NCM informado, usando as colunas configuradas em NFCE\LEIDOIMPOSTO\ColunasArquivo.
     *
     * @param pszNCM NCM do item
     * @return Array com as alíquotas nacional, importada, estadual e municipal
     */
    private String[] fnTratarTagLeiImposto(String pszNCM) {

        // Ex is always empty and Tipo is always "0". Only the NCM and the four rates vary.
        String[] pszDadosTratados = new String[7];
        String pszAliqNac, pszAliqImp, pszAliqEst, pszAliqMun;
        String[][] pszTabelaIBPT = fnTratarTabelaNCM();  //Tabela IBPT

        String posicoes_str = pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
        // Column positions come from configuration as a ";"-separated list and are passed
        // unchanged to the IBPT lookup.
        String[] posi_array = posicoes_str.split(";");
        HashMap<String, String> retTabela = retInfoNcm(pszNCM, pszTabelaIBPT, posi_array);

        // A rate the lookup leaves empty is normalised to "", so later fnTaVazio checks and string
        // concatenation see a blank value.
        pszAliqNac = retTabela.get("ALIQNAC");
        if (fnTaVazio(pszAliqNac)) pszAliqNac = "";
        pszAliqImp = retTabela.get("ALIQIMP");
        if (fnTaVazio(pszAliqImp)) pszAliqImp = "";
        pszAliqEst = retTabela.get("ALIQEST");
        if (fnTaVazio(pszAliqEst)) pszAliqEst = "";
        pszAliqMun = retTabela.get("ALIQMUN");
        if (fnTaVazio(pszAliqMun)) pszAliqMun = "";
        pszDadosTratados[0] = "pszNCM" + D_CERQUILHA + pszNCM;
        pszDadosTratados[1] = "pszEx" + D_CERQUILHA + "";
        pszDadosTratados[2] = "pszTipo" + D_CERQUILHA + "0";
        pszDadosTratados[3] = "pszNacionalFed" + D_CERQUILHA + pszAliqNac;
        pszDadosTratados[4] = "pszImportadoFed" + D_CERQUILHA + pszAliqImp;
        pszDadosTratados[5] = "pszEstadual" + D_CERQUILHA + pszAliqEst;
        pszDadosTratados[6] = "pszMun" + D_CERQUILHA + pszAliqMun;
        return pszDadosTratados;
    }

    /**
     * Método responsável por Tratar a Tag da Lei do Imposto.
     * <p>
     * Sem imposto ICMS carregado, ou sem alíquota federal nacional e importada,
     * retorna o array sem dados preenchidos.
     * O tributo municipal só é calculado quando há inscrição municipal do emitente.
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     */
    private String[] fnTratarImpostoLei(String[] pszImpostoItem, String[] pszItemVenda) {
        // Six slots. Slots 4 and 5 stay null when the state or municipal rate is empty.
        String[] pszDadosTratados = new String[6];
        String pszIM, pszUFEmitente;
        double dbEstadual, dbFederal, dbMuniciapal, dbAliquota, dbvTotTrib;
        String pszOrig, pszNacionalFed, pszImportadoFed, pszEstadual, pszMun;
        if (getImpostoICMS() == null) {
            return pszDadosTratados;
        }

        //Carregando a origem do ICMS
        pszOrig = procurarTagPersistencia("pszOrig", getImpostoICMS());

        //Carregando as Aliquotas
        pszNacionalFed = procurarTagPersistencia("pszNacionalFed", pszImpostoItem);
        pszImportadoFed = procurarTagPersistencia("pszImportadoFed", pszImpostoItem);
        pszEstadual = procurarTagPersistencia("pszEstadual", pszImpostoItem);
        pszMun = procurarTagPersistencia("pszMun", pszImpostoItem);
        // Returns all six slots as null, so the caller gets no tag data.
        if (fnTaVazio(pszNacionalFed) && fnTaVazio(pszImportadoFed)) return pszDadosTratados;  //Caso Null ambos, não enviar a tag

        //Calculando a Base de Cálcluo
        double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        double dbvBC = (dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc;
        dbvBC = arredondarTruncar(dbvBC, 2);

        //Calculando a Federal
        dbEstadual = 0;
        dbFederal = 0;
        dbMuniciapal = 0;
        dbAliquota = 0;
        dbvTotTrib = 0;
        // Origins 0, 3, 4 and 5 use the national federal rate; every other origin uses the
        // imported rate.
        if (pszOrig.trim().equals("0") || pszOrig.trim().equals("3") ||
                pszOrig.trim().equals("4") || pszOrig.trim().equals("5")) {
            // The chosen rate must be numeric, or Double.valueOf throws NumberFormatException; the
            // check above only requires one of the two rates to be filled.
            dbAliquota = Double.valueOf(pszNacionalFed);
        } else {
            dbAliquota = Double.valueOf(pszImportadoFed);
        }
        // For example, a base of 100.00 with a rate of 13.45 gives 13.45 federal.
        dbFederal = dbvBC * (dbAliquota / 100.0);
        dbFederal = arredondarTruncar(dbFederal, 2);
        dbvTotTrib = dbFederal;

        //Calculando a Estadual
        dbAliquota = Double.valueOf(pszEstadual);
        dbEstadual = dbvBC * (dbAliquota / 100.0);
        dbEstadual = arredondarTruncar(dbEstadual, 2);
        dbvTotTrib += dbEstadual;

        //Calculando a Muniipal
        pszIM = pesquisarValor("EMIT\\IM", 1);  //Inscrição municipal
        // The municipal tax is computed and shown only when the emitter has a municipal
        // registration, and pszMun must then be numeric.
        if (!fnTaVazio(pszIM)) {
            dbAliquota = Double.valueOf(pszMun);
            dbMuniciapal = dbvBC * (dbAliquota / 100.0);
            dbMuniciapal = arredondarTruncar(dbMuniciapal, 2);
            dbvTotTrib += dbMuniciapal;
        }
        String pszInfoAdic = null;
        pszUFEmitente = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // The text lists federal, then state, then municipal (only with a registration), then the
        // IBPT source with the emitter UF.
        pszInfoAdic = "Trib aprox R$: " + fnFormatarValor("%.2f", dbFederal) + " Federal, " +
                fnFormatarValor("%.2f", dbEstadual) + " Estadual";
        if (!fnTaVazio(pszIM)) {
            pszInfoAdic = pszInfoAdic + " e " + fnFormatarValor("%.2f", dbMuniciapal) + " Municipal " + "Fonte: IBPT/" + pszUFEmitente;
        } else {
            pszInfoAdic = pszInfoAdic + " Fonte: IBPT/" + pszUFEmitente;
        }
        pszDadosTratados[0] = pszImpostoItem[0];  //pszImposto
        pszDadosTratados[1] = "LeiImpostovTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbvTotTrib);  //LeiImpostovTotTrib
        String pszHabilitarLeiImposto = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);  //Variavel usada para Habilitar, Desabilitar ou não enviar a TAG
        // Only modes 2, 3 and 4 fill the additional product text. Otherwise the tag is sent with
        // an empty value, while vTotTrib is always sent.
        if (pszHabilitarLeiImposto.equals("2") || pszHabilitarLeiImposto.equals("3") || pszHabilitarLeiImposto.equals("4")) {
            pszDadosTratados[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + pszInfoAdic;  //LeiImpostoinfAdProd
        } else {
            pszDadosTratados[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + "";  //LeiImpostoinfAdProd
        }

        //Retornando o Valor correto para o Federal
        if (pszOrig.equals("1") || pszOrig.equals("2")) {
            pszDadosTratados[3] = "LeiImpostoFederal" + D_CERQUILHA + pszImportadoFed;
        } else {
            pszDadosTratados[3] = "LeiImpostoFederal" + D_CERQUILHA + pszNacionalFed;
        }
        if (!fnTaVazio(pszEstadual)) {
            pszDadosTratados[4] = "LeiImpostoEstadual" + D_CERQUILHA + pszEstadual;
        }
        if (!fnTaVazio(pszMun)) {
            pszDadosTratados[5] = "LeiImpostoMunicipal" + D_CERQUILHA + pszMun;
        }
        return pszDadosTratados;
    }

    /**
     * Método responsável por Carregar a Variável estática de impostos, dependendo do tipo de cada tributário
     *
     * @param pszCargaTributaria Tipo de Tributário informado pelo usuário
     */
    private int fnCarregarImpostos(String pszCargaTributaria) {

        String strAux1 = null, strAux2 = null;
        try {

            String strAliquota = fnTratarSeparadorDecimais(pszCargaTributaria);
            // "S" is tested before "T", so a value containing both letters is loaded as ISS.
            if (strAliquota.contains("S")) {
                // The dots are removed and the result is divided by 100, so the digits must carry
                // exactly two decimals: "S5.00" becomes "500" and then 5.00.
                strAux1 = strAliquota.replace("S", "").replace(".", "");
                strAux2 = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux1)) / 100.0);
                // Each loader runs only while its holder is null, so the first rate loaded is kept
                // and later calls with another rate do not replace it.
                if (getImpostoISS() == null) {
                    fnCarregarISS(strAux2);
                }
            }
            //Se meu tributário for T
            else if (strAliquota.contains("T")) {
                strAux1 = strAliquota.replace("T", "").replace(".", "");
                strAux2 = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux1)) / 100.0);
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(strAux2);
                }
            } else if (strAliquota.contains("I") || strAliquota.contains("F")) {
                // Items marked "I" or "F" load ICMS with a zero rate.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS("0.00");
                }
            } else {
                // Any other value is passed to ICMS as given after separator handling, with no
                // division by 100.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(strAliquota);
                }
            }
            // PIS, PIS ST, COFINS, COFINS ST and fuel data are loaded on every call, whatever the
            // tax letter, but each only once.
            if (getImpostoPIS() == null) {
                fnCarregarPIS();
            }
            if (getImpostoPISST() == null) {
                fnCarregarPISST();
            }
            if (getImpostoCOFINS() == null) {
                fnCarregarCOFINS();
            }
            if (getImpostoCOFINSST() == null) {
                fnCarregarCOFISST();
            }
            if (getCombustivel() == null) {
                fnCarregarCombustivel();
            }
        } catch (TelleviaException e) {
            throw e;
        }

        return 1;
    }

}
