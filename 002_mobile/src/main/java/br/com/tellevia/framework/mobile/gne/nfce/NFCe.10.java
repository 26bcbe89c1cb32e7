package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the per-item ICMS groups as string arrays. Slot 0 copies the first entry of
 * pszImpostoItem unchanged, and every other slot is a field name and its value joined by
 * D_CERQUILHA.
 */
public class NFCe extends Utils {

    /**
     * Group for CST 00. Price, quantity, vDesc and vOutr must all parse as numbers, so a missing
     * discount must be "0" rather than empty, or Double.valueOf throws. Example: 10.00 x 3 + 1.00
     * - 2.00 gives vBC 29.00. At 18 percent, pICMS becomes 0.18 and vICMS is 5.22.
     */
    private String[] fnTratarICMS00(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS00 = new String[9];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC, dbAliquota, dbpICMS, dbvICMS;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        // The base is rounded to 2 places before any tax is taken from it, so every later value
        // uses the rounded base.
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbAliquota = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
        dbpICMS = arredondarTruncar(dbAliquota / 100.0d, 2);
        dbvICMS = arredondarTruncar(dbvBC * dbpICMS, 2);

        pszICMS00[0] = pszImpostoItem[0];
        pszICMS00[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS00[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS00[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        pszICMS00[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        // The percentage is written as given (18.00), not the fraction dbpICMS used for the
        // calculation.
        pszICMS00[5] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbAliquota);
        pszICMS00[6] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // matches() needs the whole string to fit, so only "400" or "4.00" enable the FCP fields.
        // For any other version, slots 7 and 8 stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            // An empty pFCP still writes both FCP names with empty values, so the array has the
            // same shape either way.
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS00[7] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS00[8] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS00[7] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS00[8] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
        }

        return pszICMS00;
    }

    /**
     * Group for CST 10: own ICMS plus ST. Example: vBC 100.00 at 18 percent gives vICMS 18.00. MVA
     * 40 gives vBCST 140.00. ST at 18 percent is 25.20, minus 18.00, so vICMSST is 7.20.
     */
    private String[] fnTratarICMS10(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS10 = new String[19];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC, dbpICMS, dbvICMS;
        double dbpMVAST, dbvBCST, dbpICMSST, dbvICMSST;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem)); 
        dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100.0d), 2);

        dbpMVAST = 0.0;
        dbvBCST = 0.0;
        dbpICMSST = 0.0;
        dbvICMSST = 0.0;

        String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        // An empty MVA counts as 0, which makes vBCST equal to vBC. pICMSST has no such default
        // and must be numeric.
        if (!fnTaVazio(pszpMVAST)) {
            dbpMVAST = Double.valueOf(pszpMVAST);
        }

        dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100.0d)), 2);
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
        // ST value is the ST tax on the ST base minus the item's own ICMS
        dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100.0d))
                - dbvICMS, 2);

        pszICMS10[0] = pszImpostoItem[0];
        pszICMS10[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS10[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS10[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        pszICMS10[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS10[5] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbpICMS);
        pszICMS10[6] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);

        pszICMS10[7] = "ICMSModBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszModBCST", pszImpostoItem);
        // MVA and pRedBCST are copied as the raw tag text, not the values used above.
        pszICMS10[8] = "ICMSpMVAST" + D_CERQUILHA
                + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        pszICMS10[9] = "ICMSpRedBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
        pszICMS10[10] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBCST);
        pszICMS10[11] = "ICMSpICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMSST);
        pszICMS10[12] = "ICMSvICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbvICMSST);

        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Slots 13 to 18 are filled only for version 400 or 4.00. Otherwise they stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                // FCP is taken on the own-ICMS base, and FCP-ST (below) on the ST base.
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS10[13] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS10[14] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS10[15] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS10[13] = "ICMSvBCFCP" + D_CERQUILHA
                        + "";
                pszICMS10[14] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS10[15] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
            final double dbpFCPST;
            final double dbvFCPST;
            if (!fnTaVazio(pszpFCPST)) {
                dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100.0d), 2);
                pszICMS10[16] = "ICMSvBCFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbvBCST);
                pszICMS10[17] = "ICMSpFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbpFCPST);
                pszICMS10[18] = "ICMSvFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbvFCPST);
            } else {
                pszICMS10[16] = "ICMSvBCFCPST" + D_CERQUILHA
                        + "";
                pszICMS10[17] = "ICMSpFCPST" + D_CERQUILHA
                        + "";
                pszICMS10[18] = "ICMSvFCPST" + D_CERQUILHA
                        + "";
            }
        }

        return pszICMS10;
    }

    /**
     * Group for CST 20, with a reduced base. Example: vBC 100.00 with pRedBC 20 becomes 80.00. An
     * aliquot of 18 becomes 18 / 0.80 = 22.50, so vICMS is 80.00 x 0.225 = 18.00, the same as 18
     * percent on the full base. pRedBC of 100 makes the divisor zero, and double division then
     * yields Infinity.
     */
    private String[] fnTratarICMS20(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS20 = new String[13];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr;
        double dbvBC, dbpRedBC, dbAliquota, dbpICMS, dbvICMS;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbpRedBC = 0.0d;
        dbAliquota = 0.0d;
        dbpICMS = 0.0d;
        dbvICMS = 0.0d;

        dbpRedBC = Double.valueOf(procurarTagPersistencia("pszpRedBC", pszImpostoItem));
        // The reduction is subtracted from vBC itself, so vBC, the FCP base and vICMS all use the
        // reduced base.
        dbvBC -= arredondarTruncar(dbvBC * (dbpRedBC / 100.0d), 2);
        dbAliquota = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
        dbpICMS = arredondarTruncar(dbAliquota
                / (1.0d - (dbpRedBC / 100.0d)), 2);
        dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100.0d), 2);

        pszICMS20[0] = pszImpostoItem[0];
        pszICMS20[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS20[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS20[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        // The reduction percentage is written as the raw tag text.
        pszICMS20[4] = "ICMSpRedBC" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
        pszICMS20[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS20[6] = "ICMSpICMS" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMS);
        pszICMS20[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);
        
        // The relief value and its reason are written together only when vICMSDeson is present.
        // Otherwise both are written with empty values.
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszvICMSDeson)) {
            pszICMS20[8] = "ICMSvICMSDeson" + D_CERQUILHA
                    + pszvICMSDeson;
            pszICMS20[9] = "ICMSmotDesICMS" + D_CERQUILHA
                    + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        } else {
            pszICMS20[8] = "ICMSvICMSDeson" + D_CERQUILHA
                    + "";
            pszICMS20[9] = "ICMSmotDesICMS" + D_CERQUILHA
                    + "";
        }
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS20[10] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS20[11] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS20[12] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS20[10] = "ICMSvBCFCP" + D_CERQUILHA
                        + "";
                pszICMS20[11] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS20[12] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
        }
        return pszICMS20;
    }

    /**
     * Group for CST 30: ST only, with no own-ICMS fields. vBCST is written as the item base
     * itself, with no MVA applied. Example: vBC 50.00 at pICMSST 12 gives vICMSST 6.00.
     */
    private String[] fnTratarICMS30(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS30 = new String[14];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC;
        double dbpICMSST, dbvICMSST;


        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);

        dbpICMSST = 0.0;
        dbvICMSST = 0.0;

        // pICMSST must be numeric, or Double.valueOf throws.
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
        dbvICMSST = arredondarTruncar((dbvBC * (dbpICMSST / 100.0d)), 2);

        pszICMS30[0] = pszImpostoItem[0];
        pszICMS30[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS30[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        
        pszICMS30[3] = "ICMSModBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszModBCST", pszImpostoItem);
        pszICMS30[4] = "ICMSpMVAST" + D_CERQUILHA
                + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        pszICMS30[5] = "ICMSpRedBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
        pszICMS30[6] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS30[7] = "ICMSpICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMSST);
        pszICMS30[8] = "ICMSvICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbvICMSST);
        
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        // The relief value is copied as text, unlike CST 40, which parses and reformats it.
        if (!fnTaVazio(pszvICMSDeson)) {
            pszICMS30[9] = "ICMSvICMSDeson" + D_CERQUILHA
                    + pszvICMSDeson;
            pszICMS30[10] = "ICMSmotDesICMS" + D_CERQUILHA
                    + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        } else {
            pszICMS30[9] = "ICMSvICMSDeson" + D_CERQUILHA
                    + "";
            pszICMS30[10] = "ICMSmotDesICMS" + D_CERQUILHA
                    + "";
        }
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Slots 11 to 13 are filled only for version 400 or 4.00. Otherwise they stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
            final double dbpFCPST;
            final double dbvFCPST;
            if (!fnTaVazio(pszpFCPST)) {
                dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBC * (dbpFCPST / 100.0d), 2);
                pszICMS30[11] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS30[12] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCPST);
                pszICMS30[13] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCPST);
            } else {
                pszICMS30[11] = "ICMSvBCFCPST" + D_CERQUILHA
                        + "";
                pszICMS30[12] = "ICMSpFCPST" + D_CERQUILHA
                        + "";
                pszICMS30[13] = "ICMSvFCPST" + D_CERQUILHA
                        + "";
            }

        }
        return pszICMS30;
    }

    /**
     * Group for CST 40. There is no base or tax calculation and no version-dependent fields, so
     * the array is always fully filled.
     */
    private String[] fnTratarICMS40(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS40 = new String[5];
        pszICMS40[0] = pszImpostoItem[0];
        pszICMS40[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS40[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        // A present relief value must be numeric. It is reformatted to 2 places, so "5" is written
        // as 5.00.
        if(!fnTaVazio(pszvICMSDeson)) {
            double dbvICMSDeson = Double.valueOf(pszvICMSDeson);
            pszICMS40[3] = "ICMSvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSDeson);
        } else {
            pszICMS40[3] = "ICMSvICMSDeson" + D_CERQUILHA + "";
        }
        // The reason is written whether or not a relief value exists.
        pszICMS40[4] =  "ICMSmotDesICMS" + D_CERQUILHA
                + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        
        return pszICMS40;
    }

}
