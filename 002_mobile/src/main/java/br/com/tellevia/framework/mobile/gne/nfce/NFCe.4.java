package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the PIS, COFINS and ISSQN tax settings for an NFC-e item as arrays of name/value entries
 * joined by D_CERQUILHA. Every rejected input throws TelleviaException with code -99.
 */
public class NFCe extends Utils {

    ////PIS//////////////////////////////////////////////////////////////////////////////////////////
    private int fnConfImpostoPISAliq(String strCST, String strvBC, String strpPIS, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            // The checks below run on the normalized values, so the patterns must match what
            // fnNormalizarDecimais returns, not the raw caller input.
            strvBC = fnNormalizarDecimais(strvBC);
            strpPIS = fnNormalizarDecimais(strpPIS);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Slots are fixed by position: 0 type, 1 CST, 2 vBC, 3 pPIS, 4 vPIS. Optional fields
            // left empty stay null in the array passed to setImpostoPIS.
            pszConfiguracaoPIS = new String[5];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

            // CST and pPIS are mandatory. The emptiness test comes first, so the pattern checks
            // never see an empty value.
            if (fnTaVazio(strCST) || fnTaVazio(strpPIS)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * vBC, pode ser uma string vazia ou nula
             */
            setvBCPIS(strvBC);
            // An empty vBC leaves slot 2 null. A given vBC needs 1 to 13 integer digits and
            // exactly two decimals: "1500.00" passes, "1500.0" fails.
            if (!fnTaVazio(strvBC)) {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                } else {
                    pszConfiguracaoPIS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                }
            }

            // pPIS allows 1 to 3 integer digits and 2 to 4 decimals: "1.65" and "7.6000" pass,
            // "1.6" fails.
            if (!strpPIS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");

            } else {
                pszConfiguracaoPIS[3] = "pszpPIS" + D_CERQUILHA + strpPIS;
            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */

            if (!fnTaVazio(strvPIS)) {
                // A given vPIS uses the same shape as vBC, with exactly two decimals.
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

                } else {
                    pszConfiguracaoPIS[4] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            // Reached only when every check passed. Any rejection throws before the configuration
            // is stored.
            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISQtde(String strCST, String strqBCProd, String strvAliqProd, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Same slot layout as the percentage form, with qBCProd in slot 2 and vAliqProd in
            // slot 3.
            pszConfiguracaoPIS = new String[5];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

            if (fnTaVazio(strCST) || fnTaVazio(strvAliqProd)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * qBCProd, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strqBCProd)) {
                // qBCProd takes 1 to 12 integer digits and 0 to 4 decimals but always needs a dot:
                // "10.5" and "10." pass, "10" fails.
                if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                } else {
                    pszConfiguracaoPIS[2] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                }
            }

            // vAliqProd follows the same shape with at most 11 integer digits.
            if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            } else {
                pszConfiguracaoPIS[3] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvPIS)) {
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

                } else {
                    pszConfiguracaoPIS[4] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            // The quantity form has no vBC, so the stored PIS base is cleared rather than keeping
            // a value from an earlier call.
            setvBCPIS("");
            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISNT(String strCST) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            // Only two slots are used: type and CST.
            pszConfiguracaoPIS = new String[2];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            // Same reset as in the quantity form, since PISNT carries only the CST.
            setvBCPIS("");

            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISOutr(String strCST, String strvBC, String strpPIS, String strqBCProd, String strvAliqProd, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpPIS = fnNormalizarDecimais(strpPIS);
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Seven slots: 0 type, 1 CST, 2 vBC, 3 pPIS, 4 qBCProd, 5 vAliqProd, 6 vPIS. Each
            // group may leave its slots null.
            pszConfiguracaoPIS = new String[7];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            // Only CST is required here. The percentage group (vBC and pPIS in slots 2 and 3) is
            // read only when pPIS is given. A vBC sent without pPIS is neither checked nor stored,
            // and setvBCPIS is not called.
            if (!fnTaVazio(strpPIS)) {
                //vBC, pode ser uma string vazia ou nula
                setvBCPIS(strvBC);
                if (!fnTaVazio(strvBC)) {
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    } else {
                        pszConfiguracaoPIS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                    }
                }

                if (!strpPIS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
                } else {
                    pszConfiguracaoPIS[3] = "pszpPIS" + D_CERQUILHA + strpPIS;
                }
            }

            // The quantity group (slots 4 and 5) depends on vAliqProd in the same way. Without
            // vAliqProd, qBCProd is ignored even if it is malformed. Both groups may be filled at
            // once, or neither.
            if (!fnTaVazio(strvAliqProd)) {

                /**
                 * qBCProd, pode ser uma string vazia ou nula
                 */
                if (!fnTaVazio(strqBCProd)) {
                    if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    } else {
                        pszConfiguracaoPIS[4] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                    }
                }

                if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                } else {
                    pszConfiguracaoPIS[5] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
                }

            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvPIS)) {
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
                } else {
                    pszConfiguracaoPIS[6] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * Sends a semicolon-separated value list to the COFINS form named by strTipoCOFINS. Field
     * order follows that form's parameters, e.g. COFINSALIQ takes "CST;vBC;pCOFINS;vCOFINS".
     */
    private int fnConfImpostoCOFINS(String strTipoCOFINS, String strValores) {
        int iRetorno = -1;

        String[] pszParametros = null;

        try {
            // With a positive limit, split keeps trailing empty fields and returns at most 7
            // parts, e.g. "01;;7.60;" gives ["01", "", "7.60", ""]. If there are too few fields,
            // the indexing below raises ArrayIndexOutOfBoundsException, not TelleviaException. A
            // null strValores or strTipoCOFINS raises NullPointerException.
            pszParametros = strValores.split(";", 7);

            if (pszParametros == null) {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            } else if (strTipoCOFINS.equals("COFINSALIQ")) {
                iRetorno = fnConfImpostoCOFINSAliq(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3]);
            } else if (strTipoCOFINS.equals("COFINSQTDE")) {
                iRetorno = fnConfImpostoCOFINSQtde(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3]);
            } else if (strTipoCOFINS.equals("COFINSNT")) {
                iRetorno = fnConfImpostoCOFINSNT(pszParametros[0]);
            } else if (strTipoCOFINS.equals("COFINSOUTR")) {
                // COFINSOUTR reads six fields. With limit 7, a seventh part would hold the rest of
                // the text unsplit, and that part is not used.
                iRetorno = fnConfImpostoCOFINSOutr(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3], pszParametros[4], pszParametros[5]);
            } else {
                throw new TelleviaException(-99, "Erro encontrado: " + strTipoCOFINS + " invalido para configuracao");
            }

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISAliq, with the same slots, patterns and optional
     * fields.
     */
    private int fnConfImpostoCOFINSAliq(String strCST, String strvBC, String strpCOFINS, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpCOFINS = fnNormalizarDecimais(strpCOFINS);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[5];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";

            if (fnTaVazio(strCST) || fnTaVazio(strpCOFINS)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * vBC, pode ser uma string vazia ou nula
             */
            setvBCCOFINS(strvBC);
            if (!fnTaVazio(strvBC)) {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                } else {
                    pszConfiguracaoCOFINS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                }
            }

            if (!strpCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");

            } else {
                pszConfiguracaoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + strpCOFINS;
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");

                } else {
                    pszConfiguracaoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISQtde. It also resets the stored COFINS base.
     */
    private int fnConfImpostoCOFINSQtde(String strCST, String strqBCProd, String strvAliqProd, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[5];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";

            if (fnTaVazio(strCST) || fnTaVazio(strvAliqProd)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * qBCProd, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strqBCProd)) {
                if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                } else {
                    pszConfiguracaoCOFINS[2] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                }
            }

            if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            } else {
                pszConfiguracaoCOFINS[3] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");

                } else {
                    pszConfiguracaoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            // Clears the stored COFINS base because this form carries no vBC.
            setvBCCOFINS("");
            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISNT, storing only type and CST.
     */
    private int fnConfImpostoCOFINSNT(String strCST) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            pszConfiguracaoCOFINS = new String[2];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            setvBCCOFINS("");
            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISOutr, with the same seven slots and the same group
     * rules.
     */
    private int fnConfImpostoCOFINSOutr(String strCST, String strvBC, String strpCOFINS, String strqBCProd, String strvAliqProd, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpCOFINS = fnNormalizarDecimais(strpCOFINS);
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[7];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }


            // vBC and pCOFINS are handled only when pCOFINS is given. Otherwise setvBCCOFINS is
            // not called and slots 2 and 3 stay null.
            if (!fnTaVazio(strpCOFINS)) {
                //vBC, pode ser uma string vazia ou nula
                setvBCCOFINS(strvBC);
                if (!fnTaVazio(strvBC)) {
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    } else {
                        pszConfiguracaoCOFINS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                    }
                }


                if (!strpCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
                } else {
                    pszConfiguracaoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + strpCOFINS;
                }
            }

            // qBCProd is checked only together with a given vAliqProd.
            if (!fnTaVazio(strvAliqProd)) {

                if (!fnTaVazio(strqBCProd)) {
                    if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    } else {
                        pszConfiguracaoCOFINS[4] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                    }
                }

                if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                } else {
                    pszConfiguracaoCOFINS[5] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
                }
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                } else {
                    pszConfiguracaoCOFINS[6] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * Splits strValores into the sixteen arguments of the ISSQN overload, in the order that
     * overload takes them.
     */
    private int fnConfImpostoISSQN(String strValores) {
        int iRetorno = -1;

        String[] pszParametros = null;

        try {
            // Sixteen fields are read, so strValores needs at least 15 semicolons. A 17th part
            // keeps any remaining text unsplit and is ignored.
            pszParametros = strValores.split(";", 17);

            iRetorno = fnConfImpostoISSQN(pszParametros[0], pszParametros[1], pszParametros[2],
                    pszParametros[3], pszParametros[4], pszParametros[5],
                    pszParametros[6], pszParametros[7], pszParametros[8],
                    pszParametros[9], pszParametros[10], pszParametros[11],
                    pszParametros[12], pszParametros[13], pszParametros[14],
                    pszParametros[15]);

            // Reached only when the overload returned without throwing. A failure leaves the
            // stored ICMS base unchanged.
            setvBCICMS("");

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

}
