package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Private helpers that check the ICMS tax parameters (ICMS00, ICMS20, ICMS40 and ICMS60)
 * and store them as configuration entries.
 */
public class NFCe
        extends Utils {

    /**
     * Validates the ICMS00 fields and stores them as "key" + D_CERQUILHA + "value" entries.
     * Returns 1 on success. Any invalid field raises TelleviaException with code -99.
     */
    private int fnConfImpostoICMS00(String strOrig, String strCST, String strModBC, String strvBC, String strpICMS, String strvICMS, String strpFCP, String strvFCP) {
        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Format checks run on the normalized text, so the patterns below apply to what
            // fnNormalizarDecimais returns, not to the caller's raw string.
            strvBC = fnNormalizarDecimais(strvBC);
            strpICMS = fnNormalizarDecimais(strpICMS);
            strvICMS = fnNormalizarDecimais(strvICMS);
            strpFCP = fnNormalizarDecimais(strpFCP);
            strvFCP = fnNormalizarDecimais(strvFCP);

            // Each field has a fixed slot: 0 and 1 are headers, 2 to 9 are fields. Optional fields
            // that are not given leave their slot null in the array passed to setImpostoICMS.
            strConfiguracaoICMS = new String[10];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS00";


            // Only these four are mandatory. vBC, vICMS and the FCP fields may be empty and are
            // then left out.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST) || fnTaVazio(strModBC) || fnTaVazio(strpICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
            }

            // orig is a single digit, for example "0".
            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            // CST must be exactly two digits, for example "00". Both "0" and "000" are rejected.
            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!strModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            strConfiguracaoICMS[4] = "modBC" + D_CERQUILHA + strModBC;
            
            // The base is handed to setvBCICMS before its format is checked, and also when it is
            // empty. The stored base therefore always takes this call's vBC, even if a later check
            // throws.
            this.setvBCICMS(strvBC);
            
            if (!fnTaVazio(strvBC))
            {
                // Amounts need 1 to 13 integer digits and exactly two decimals. "1234.50" passes;
                // "1234.5" and "1234" fail.
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                strConfiguracaoICMS[5] = "vBC" + D_CERQUILHA + strvBC;
            }

            // Rates need 1 to 3 integer digits and 2 to 4 decimals. "18.00" and "4.6500" pass;
            // "18" and "18.0" fail.
            if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            strConfiguracaoICMS[6] = "pICMS" + D_CERQUILHA + strpICMS;

            if (!fnTaVazio(strvICMS))
            {
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                strConfiguracaoICMS[7] = "vICMS" + D_CERQUILHA + strvICMS;
            }

            // FCP fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {
                // matches() tests the whole string, so only a version of exactly "4.00" or "400"
                // enables these fields. Any other version skips pFCP and vFCP without an error,
                // and slots 8 and 9 stay null.
                if (!fnTaVazio(strpFCP))
                {
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    strConfiguracaoICMS[8] = "pFCP" + D_CERQUILHA + strpFCP;
                }

                if (!fnTaVazio(strvFCP))
                {
                    if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    strConfiguracaoICMS[9] = "vFCP" + D_CERQUILHA + strvFCP;
                }
            }
            
            this.setImpostoICMS(strConfiguracaoICMS);

            // The catch only rethrows, so -1 is never returned. Failures always reach the caller
            // as TelleviaException.
            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Same as ICMS00, with a mandatory pRedBC, FCP fields that need NT 4.00, and an optional
     * exemption pair. Uses 14 slots.
     */
    private int fnConfImpostoICMS20(String strOrig, String strCST, String strModBC, String strpRedBC, String strvBC, String strpICMS, String strvICMS, String strvBCFCP, String strpFCP, String strvFCP, String strvICMSDeson, String strmotDesICMS) {
        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            strpRedBC = fnNormalizarDecimais(strpRedBC);
            strvBC = fnNormalizarDecimais(strvBC);
            strpICMS = fnNormalizarDecimais(strpICMS);
            strvICMS = fnNormalizarDecimais(strvICMS);
            strvBCFCP = fnNormalizarDecimais(strvBCFCP);
            strpFCP = fnNormalizarDecimais(strpFCP);
            strvFCP = fnNormalizarDecimais(strvFCP);
            strvICMSDeson = fnNormalizarDecimais(strvICMSDeson);

            strConfiguracaoICMS = new String[14];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS20";


            // pRedBC is mandatory here, in addition to the four fields ICMS00 requires.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST) || fnTaVazio(strModBC) || fnTaVazio(strpRedBC) || fnTaVazio(strpICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!strModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            strConfiguracaoICMS[4] = "modBC" + D_CERQUILHA + strModBC;

            // pRedBC uses the rate format: 1 to 3 integer digits and 2 to 4 decimals.
            if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
            }
            strConfiguracaoICMS[5] = "pRedBC" + D_CERQUILHA + strpRedBC;
            
            this.setvBCICMS(strvBC);
            
            if (!fnTaVazio(strvBC))
            {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                strConfiguracaoICMS[6] = "vBC" + D_CERQUILHA + strvBC;
            }


            if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            strConfiguracaoICMS[7] = "pICMS" + D_CERQUILHA + strpICMS;

            if (!fnTaVazio(strvICMS))
            {
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                strConfiguracaoICMS[8] = "vICMS" + D_CERQUILHA + strvICMS;
            }


            // FCP fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {
                // vBCFCP, pFCP and vFCP are each optional on NT 4.00, unlike the grouped FCP
                // fields of ICMS60.
                if (!fnTaVazio(strvBCFCP))
                {
                    if (!strvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                    }
                    strConfiguracaoICMS[9] = "vBCFCP" + D_CERQUILHA + strvBCFCP;
                }

                if (!fnTaVazio(strpFCP))
                {
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    strConfiguracaoICMS[10] = "pFCP" + D_CERQUILHA + strpFCP;
                }

                if (!fnTaVazio(strvFCP))
                {
                    if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    strConfiguracaoICMS[11] = "vFCP" + D_CERQUILHA + strvFCP;
                }
            }

            // The exemption value and its reason are stored only as a pair. If either is empty,
            // both are dropped without an error.
            if (!fnTaVazio(strvICMSDeson) && !fnTaVazio(strmotDesICMS))
            {
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }
                strConfiguracaoICMS[12] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson;

                // The reason must be one or two digits, for example "9" or "12". On failure slot
                // 12 is already filled, but the array is never stored because the exception ends
                // the method.
                if (!strmotDesICMS.matches("^[0-9]{1,2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }
                strConfiguracaoICMS[13] = "motDesICMS" + D_CERQUILHA + strmotDesICMS;
            }
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Reads no NT version, because none of its fields depend on it. Only orig and CST are
     * required.
     */
    private int fnConfImpostoICMS40(String strOrig, String strCST, String strvICMSDeson, String strmotDesICMS) {
        int iRetorno = -1;
        String[] strConfiguracaoICMS = null;
        try
        {
            strvICMSDeson = fnNormalizarDecimais(strvICMSDeson);

            strConfiguracaoICMS = new String[6];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS40";

            if (fnTaVazio(strOrig) || fnTaVazio(strCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!fnTaVazio(strvICMSDeson) && !fnTaVazio(strmotDesICMS))
            {
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }
                strConfiguracaoICMS[4] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson;

                if (!strmotDesICMS.matches("^[0-9]{1,2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }
                strConfiguracaoICMS[5] = "motDesICMS" + D_CERQUILHA + strmotDesICMS;
            }
            
            // ICMS40 carries no calculation base, so the stored base is cleared rather than left
            // over from an earlier item.
            this.setvBCICMS("");
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Validates retained ST, FCP ST and effective ICMS fields in groups, where any non-empty
     * member makes the whole group required. Uses 15 slots.
     */
    private int fnConfImpostoICMS60(String strOrig, String strCST, String strvBCSTRet, String strpST, String strvICMSSTRet, String strvBCFCPSTRet, String strpFCPSTRet,
                                    String strvFCPSTRet, String strpRedBCEfet, String strvBCEfet, String strpICMSEfet, String strvICMSEfet, String strvICMSSubstituto) {

        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            strvBCSTRet = fnNormalizarDecimais(strvBCSTRet);
            strpST = fnNormalizarDecimais(strpST);
            strvICMSSubstituto = fnNormalizarDecimais(strvICMSSubstituto);
            strvICMSSTRet = fnNormalizarDecimais(strvICMSSTRet);
            strvBCFCPSTRet = fnNormalizarDecimais(strvBCFCPSTRet);
            strpFCPSTRet = fnNormalizarDecimais(strpFCPSTRet);
            strvFCPSTRet = fnNormalizarDecimais(strvFCPSTRet);
            strpRedBCEfet = fnNormalizarDecimais(strpRedBCEfet);
            strvBCEfet = fnNormalizarDecimais(strvBCEfet);
            strpICMSEfet = fnNormalizarDecimais(strpICMSEfet);
            strvICMSEfet = fnNormalizarDecimais(strvICMSEfet);

            strConfiguracaoICMS = new String[15];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS60";

            // Only orig and CST are always required. Every other field belongs to a group that is
            // checked only when one of its members is given.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;


            // Passing any one of these four fields makes vBCSTRet and vICMSSTRet required. If one
            // is given and another is empty, a format check fails and TelleviaException is thrown.
            // When all four are empty, slots 4 to 7 stay null.
            if (!fnTaVazio(strvBCSTRet) || !fnTaVazio(strpST) || !fnTaVazio(strvICMSSubstituto) || !fnTaVazio(strvICMSSTRet))
            {
                if (!strvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                }
                strConfiguracaoICMS[4] = "vBCSTRet" + D_CERQUILHA + strvBCSTRet;

                // pST is read and checked only for NT 4.00. On other versions it is ignored, even
                // when it is malformed.
                if (strVersaoNT.matches("4\\.?00"))
                {
                    if (!strpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                    }
                    strConfiguracaoICMS[5] = "pST" + D_CERQUILHA + strpST;
                }

                // vICMSSubstituto is optional: added only when well-formed
                if (strvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    strConfiguracaoICMS[6] = "vICMSSubstituto" + D_CERQUILHA + strvICMSSubstituto;
                }

                if (!strvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                }
                strConfiguracaoICMS[7] = "vICMSSTRet" + D_CERQUILHA + strvICMSSTRet;
            }

            // FCP and effective ICMS fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {

                // These three FCP ST fields go together. Once one is given, all three must match
                // their formats.
                if (!fnTaVazio(strvBCFCPSTRet) || !fnTaVazio(strpFCPSTRet) || !fnTaVazio(strvFCPSTRet))
                {

                    if (!strvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + strvBCFCPSTRet;

                    if (!strpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[9] = "pFCPSTRet" + D_CERQUILHA + strpFCPSTRet;

                    if (!strvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[10] = "vFCPSTRet" + D_CERQUILHA + strvFCPSTRet;
                }
                // The four effective fields are also all or nothing. Giving any one of them
                // requires all four.
                if (!fnTaVazio(strpRedBCEfet) || !fnTaVazio(strvBCEfet) || !fnTaVazio(strpICMSEfet) || !fnTaVazio(strvICMSEfet))
                {

                    if (!strpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                    }
                    strConfiguracaoICMS[11] = "pRedBCEfet" + D_CERQUILHA + strpRedBCEfet;

                    if (!strvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                    }
                    strConfiguracaoICMS[12] = "vBCEfet" + D_CERQUILHA + strvBCEfet;

                    if (!strpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                    }
                    strConfiguracaoICMS[13] = "pICMSEfet" + D_CERQUILHA + strpICMSEfet;

                    if (!strvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                    }
                    strConfiguracaoICMS[14] = "vICMSEfet" + D_CERQUILHA + strvICMSEfet;
                }
            }
            
            // ICMS60 likewise clears the stored base, because it keeps only the retained ST bases.
            this.setvBCICMS("");
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }
}
