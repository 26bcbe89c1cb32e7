package br.com.tellevia.framework.mobile;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
 * Facade over one NFCe instance. Each public method builds the NFCe on first use, forwards its
 * arguments, and handles any TelleviaException according to the TRATAEXCECAO setting.
 */
public class TelleviaMobile {

    private NFCe nf;
    /**
     * Framework settings. Every catch block reads TRATAEXCECAO from here.
     */
    private Map<String, String> mpConstFramework;
    /**
     * Checked at the start of every public method. While it is false, construtorNFCe runs before
     * anything touches nf.
     */
    private boolean iniciadoNFCe = false;

/**
 * Configures PIS for the "Outr" case from three positional values. On success it also marks PIS as
 * configured by a specific method.
 */
public int aCFConfPisOutr_NFCe(String pszCST, String pszpPIS, String pszvAliqProd) {
        log(1, "aCFConfPisOutr_NFCe(" + pszCST + ", " + pszpPIS + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            // Lazy construction, so nf is never used before construtorNFCe has run at least once.
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The array is positional: CST, then pPIS, then vAliqProd. Reordering the parameters
            // here changes what fnConfigPisOutr reads.
            String[] valor = new String[] {pszCST, pszpPIS, pszvAliqProd};

            iRetorno = nf.fnConfigPisOutr(valor);
            // Static flag shared across all instances. It is set only when fnConfigPisOutr returns
            // without throwing, whatever value it returns.
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisOutr_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            // Only the exact string "FALSE" turns the exception into a return code. Any other
            // value, including "false", logs the message and rethrows.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisOutr_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfPisOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * SAT variant: only construtorNFCe runs before the call. It sets no Utils flag, unlike the
     * NFCe PIS and COFINS methods.
     */
    public int aCFConfPisSn_SAT(String pszCST) {
        log(1, "aCFConfPisSn_SAT(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigPissn(valor);

            // The exit log uses the name aCFConfPISSN_SAT, which differs in case from the method
            // name.
            log(16, "aCFConfPISSN_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPISSN_SAT(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfPISSN_SAT(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsAliq_NFCe(String pszCST, String pszpCOFINS) {
        log(1, "aCFConfCofinsAliq_NFCe(" + pszCST + ", " + pszpCOFINS + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszpCOFINS};

            iRetorno = nf.fnConfigCofinsAliq(valor);
            // Every NFCe COFINS variant (Aliq, Qtde, NT, Outr) sets this same static flag, so the
            // last successful one leaves it true.
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsAliq_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsQtde_NFCe(String pszCST, String pszvAliqProd) {
        log(1, "aCFConfCofinsQtde_NFCe(" + pszCST + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszvAliqProd};

            iRetorno = nf.fnConfigCofinsQtde(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            // The exit log is spelled aCFConfCofinQtde_NFCe, without the "s".
            log(16, "aCFConfCofinQtde_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsNT_NFCe(String pszCST) {
        log(1, "aCFConfCofinsNT_NFCe(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigCofinsNT(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsNT_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsOutr_NFCe(String pszCST, String pszpCOFINS, String pszvAliqProd) {
        log(1, "aCFConfCofinsOutr_NFCe(" + pszCST + ", " + pszpCOFINS + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszpCOFINS, pszvAliqProd};

            iRetorno = nf.fnConfigCofinsOutr(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsOutr_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * SAT variant: it skips GerarXmlAuxiliar and leaves the COFINS flag untouched.
     */
    public int aCFConfCofinsSn_SAT(String pszCST) {
        log(1, "aCFConfCofinsSn_SAT(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigCofinssn(valor);

            log(16, "aCFConfCofinsSn_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsSn_SAT(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsSn_SAT(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfLeiImposto_NFCe(String pszNCM, String pszEx, String pszTipo, String pszNacionalFed, String pszImportadoFed, String pszEstadual, String pszMun) {
        log(1, "aCFConfLeiImposto_NFCe(" + pszNCM + ", " + pszEx + ", " + pszTipo + ", " + pszNacionalFed + ", " + pszImportadoFed + ", " + pszEstadual + ", " + pszMun + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Positional order: NCM, Ex, Tipo, NacionalFed, ImportadoFed, Estadual, Mun.
            String[] valor = new String[] {pszNCM, pszEx, pszTipo, pszNacionalFed, pszImportadoFed, pszEstadual, pszMun};

            iRetorno = this.nf.fnConfLeiImposto(valor);

            log(16, "aCFConfLeiImposto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Stores a tax value for later use instead of sending it anywhere. The value is not validated
     * here.
     */
    public int aCFValorLeiImposto_NFCe(String pszValorImposto) throws TelleviaException {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImposto + ")");
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Static field, so the stored value is shared by every instance and replaced on each
            // call.
            Utils.pszValorImpostoMemoria = pszValorImposto;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        // A fixed 1 is the only success result. The only other outcomes are a TelleviaException code
        // or a rethrow.
        log(16, "aCFValorLeiImposto_NFCe(1)");
        return 1;
    }

    /**
     * Configures fuel data from fourteen string arguments, all passed in one array.
     */
    public int aCFConfCombustivel_NFCe(String pszcProdANP, String pszpMixGN, String pszCODIF, String pszqTemp,
                                       String pszUFCons, String pszqBCProd, String pszvAliqProd, String pszvCIDE,
                                       String psznBico, String psznBomba, String psznTanque,
                                       String pszvEncInicial, String pszvEncFinal, String pszUsoFuturo) throws TelleviaException {
        log(1, "aCFConfCombustivel_NFCe(" + pszcProdANP + ", " + pszpMixGN + ", " + pszCODIF + ", " + pszqTemp + ", " +
            pszUFCons + ", " + pszqBCProd + ", " + pszvAliqProd + ", " + pszvCIDE + ", " + psznBico + ", " +
            psznBomba + ", " + psznTanque + ", " + pszvEncInicial + ", " + pszvEncFinal + ", " + pszUsoFuturo + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The fourteen values are positional and must keep this exact order. Adding a
            // parameter means placing it where fnConfCombustivel expects it.
            String[] valor = new String[] {pszcProdANP, pszpMixGN, pszCODIF, pszqTemp, pszUFCons, pszqBCProd,
                pszvAliqProd, pszvCIDE, psznBico, psznBomba, psznTanque, pszvEncInicial, pszvEncFinal, pszUsoFuturo};

            iRetorno = this.nf.fnConfCombustivel(valor);

            log(16, "aCFConfCombustivel_NFCe(" + iRetorno + ")");
           	return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCombustivel_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCombustivel_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Short form of aCFVenderCompleto_NFCe. It uses the same persistence call, but NCM, CFOP and
     * CEST are left empty.
     */
    public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                              String pszTipoDescAcresc, String pszValorDescAcresc,
                              String pszCodigoItem, String pszUnidadeMedida, String pszDescricaoItem) throws TelleviaException {
        log(1, "aCFVender_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " +
            pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " +
            pszUnidadeMedida + ", " + pszDescricaoItem + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The three "" arguments fill the NCM, CFOP and CEST positions.
            iRetorno = this.nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem,"", "", pszUnidadeMedida, pszDescricaoItem, "");

            log(16, "aCFVender_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFVenderCompleto_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                                      String pszTipoDescAcresc, String pszValorDescAcresc,
                                      String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida,
                                      String pszDescricaoItem, String pszCEST) throws TelleviaException {
        log(1, "aCFVenderCompleto_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " +
            pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszNCM + ", " + pszCFOP + ", " +
            pszUnidadeMedida + ", " + pszDescricaoItem + ", " + pszCEST + ")");

        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = this.nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem, pszCEST);

            log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Sells an item described by an XML fragment. The fragment is escaped before parsing.
     */
    public int aCFVenderXml_NFCe(String pszTagEstrutura) throws TelleviaException {
        log(1, "aCFVenderXml_NFCe(" + pszTagEstrutura + ")");
        int iRetorno = -1;

        try {
            if(!this.iniciadoNFCe){
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Every "&" is escaped, including ones that already start an entity. For example,
            // "A&B" becomes "A&amp;B", and "&amp;" becomes "&amp;amp;".
            if (pszTagEstrutura.contains("&")) {
                pszTagEstrutura = pszTagEstrutura.replace("&","&amp;");
            }

            iRetorno = nf.fnLerXmlVenda(pszTagEstrutura);

            log(16,"aCFVenderXml_NFCe(" + iRetorno + ")");
            return iRetorno;
        }catch(TelleviaException e){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"aCFVenderXml_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"aCFVenderXml_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Cancels a whole item by its number, passed as text.
     */
    public int aCFCancelarItem_NFCe(String pszNumItem) throws TelleviaException {
        log(1, "aCFCancelarItem_NFCe(" + pszNumItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarItemNFCePersistencia(pszNumItem);
            // The result log uses the name aCFCancelarItem without the _NFCe suffix.
            log(16, "aCFCancelarItem(" + iRetorno + ", Item cancelado: " + pszNumItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarItem(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarItem(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Cancels only part of an item's quantity. Both the item number and the quantity are passed as
     * text.
     */
    public int aCFCancelarItemParcial_NFCe(String pszNumItem, String pszQuant) {
        log(1, "aCFCancelarItemParcial_NFCe(" + pszNumItem + ", " + pszQuant + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarItemParcialNFCePersistencia(pszNumItem, pszQuant);
            log(16, "aCFCancelarItemParcial_NFCe(" + iRetorno + ", Item cancelado parcialmente: " + pszNumItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarItemParcial_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarItemParcial_NFCe( " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Shares its persistence call with aCFCancelarAcrescimo_NFCe. The literal "DESCONTO" selects
     * which adjustment is removed.
     */
    public int aCFCancelarDescontoItem_NFCe(String pszNumeroItem) throws TelleviaException {
        log(1, "aCFCancelarDescontoItem_NFCe(" + pszNumeroItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszNumeroItem, "DESCONTO");
            log(16, "aCFCancelarDescontoItem_NFCe(" + iRetorno + ", Desconto cancelado no item " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarDescontoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFCancelarAcrescimo_NFCe(String pszNumeroItem) throws TelleviaException {
        log(1, "aCFCancelarAcrescimo_NFCe(" + pszNumeroItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The literal "ACRESCIMO" selects the surcharge side of the shared cancel call.
            iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszNumeroItem, "ACRESCIMO");
            log(16, "aCFCancelarAcrescimo_NFCe(" + iRetorno + ", Acrescimo cancelado no item " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarAcrescimo_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarAcrescimo_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Discount and surcharge share fnLancarDescAcresItemNFCePersistencia. The type string is the
     * only thing that tells them apart, so this method rejects surcharge types.
     */
    public int aCFLancarDescontoItem_NFCe(String pszNumeroItem, String pszTipoDesc, String pszValorDesconto) throws TelleviaException {
        log(1, "aCFLancarDescontoItem_NFCe(" + pszNumeroItem + ", " + pszTipoDesc + ", " + pszValorDesconto + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Any type containing an uppercase "A" anywhere is rejected. The check is
            // case-sensitive, so "a" passes through. GerarXmlAuxiliar has already run by this
            // point.
            if (pszTipoDesc.contains("A")) {
                // Thrown inside the try, so the catch below handles it. When TRATAEXCECAO is
                // "FALSE" the caller receives -99.
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            }
            iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszNumeroItem, pszTipoDesc, pszValorDesconto);
            log(16, "aCFLancarDescontoItem_NFCe(" + iRetorno + ", Desconto no item: " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Mirror of aCFLancarDescontoItem_NFCe that rejects discount types instead of surcharge types.
     */
    public int aCFLancarAcrescimoItem_NFCe(String pszNumeroItem, String pszTipoAcrescimo, String pszValorAcrescimo) throws TelleviaException {
        log(1, "aCFLancarAcrescimoItem_NFCe(" + pszNumeroItem + ", " + pszTipoAcrescimo + ", " + pszValorAcrescimo + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }

            // Any type containing an uppercase "D" is rejected with -99, handled by the catch like
            // any other TelleviaException.
            if (pszTipoAcrescimo.contains("D")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            }
            iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszNumeroItem, pszTipoAcrescimo, pszValorAcrescimo);
            log(16, "aCFLancarAcrescimoItem_NFCe(" + iRetorno + ", Acrescimo no item: " + pszNumeroItem+ ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }
}
