/*
 * Keeps four string values, each starting empty, reachable in two ways: the Tags overrides pick a
 * field by tag name through one equals chain, and the typed getters and setters reach the same
 * fields directly. A value written one way reads back the other way, and no call order is
 * required.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four strings keyed by the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao"
 * and "ChaveConsultaProducao". pesquisarTag and inserirTag must accept the same set.
 */
class SE  extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoSE = "";
    private String prodSE = "";
    private String chaveConHomoSE = "";
    private String chaveConProdSE = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoSE();
        } else if (tag.equals("Producao")) {
            valor = getProdSE();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoSE();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdSE();
        } else {
            throw new TelleviaException("Tag não encontrada em <SE>");
        }

        // toCharArray returns a fresh copy, so editing the result leaves the field unchanged,
        // while a stored null throws NullPointerException here. For example, after
        // inserirTag("Producao", "abc") this returns {'a','b','c'}.
        return valor.toCharArray();
    }

    /**
     * Stores valor as given, null included, replacing any earlier value for that tag.
     */
    @Override
    public void inserirTag(String tag, String valor) throws TelleviaException {
        // A null tag throws NullPointerException here as well, and nothing is stored.
        if (tag.equals("Homologacao")) {
            setHomoSE(valor);
        } else if (tag.equals("Producao")) {
            setProdSE(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSE(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdSE(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <SE>");
        }
    }

    public String getHomoSE() {
        return homoSE;
    }

    public void setHomoSE(String homoSE) {
        this.homoSE = homoSE;
    }

    public String getProdSE() {
        return prodSE;
    }

    public void setProdSE(String prodSE) {
        this.prodSE = prodSE;
    }

    public String getChaveConHomoSE() {
        return chaveConHomoSE;
    }

    public void setChaveConHomoSE(String chaveConHomoSE) {
        this.chaveConHomoSE = chaveConHomoSE;
    }

    public String getChaveConProdSE() {
        return chaveConProdSE;
    }

    public void setChaveConProdSE(String chaveConProdSE) {
        this.chaveConProdSE = chaveConProdSE;
    }
}
