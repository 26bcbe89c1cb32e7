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
class RS extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoRS = "";
    private String prodRS = "";
    private String chaveConHomoRS = "";
    private String chaveConProdRS = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoRS();
        } else if (tag.equals("Producao")) {
            valor = getProdRS();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoRS();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdRS();
        } else {
            throw new TelleviaException("Tag não encontrada em <RS>");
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
            setHomoRS(valor);
        } else if (tag.equals("Producao")) {
            setProdRS(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRS(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdRS(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <RS>");
        }
    }

    public String getHomoRS() {
        return homoRS;
    }

    public void setHomoRS(String homoRS) {
        this.homoRS = homoRS;
    }

    public String getProdRS() {
        return prodRS;
    }

    public void setProdRS(String prodRS) {
        this.prodRS = prodRS;
    }

    public String getChaveConHomoRS() {
        return chaveConHomoRS;
    }

    public void setChaveConHomoRS(String chaveConHomoRS) {
        this.chaveConHomoRS = chaveConHomoRS;
    }

    public String getChaveConProdRS() {
        return chaveConProdRS;
    }

    public void setChaveConProdRS(String chaveConProdRS) {
        this.chaveConProdRS = chaveConProdRS;
    }
}
