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
class RO extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoRO = "";
    private String prodRO = "";
    private String chaveConHomoRO = "";
    private String chaveConProdRO = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoRO();
        } else if (tag.equals("Producao")) {
            valor = getProdRO();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoRO();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdRO();
        } else {
            throw new TelleviaException("Tag não encontrada em <RO>");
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
            setHomoRO(valor);
        } else if (tag.equals("Producao")) {
            setProdRO(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRO(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdRO(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <RO>");
        }
    }

    public String getHomoRO() {
        return homoRO;
    }

    public void setHomoRO(String homoRO) {
        this.homoRO = homoRO;
    }

    public String getProdRO() {
        return prodRO;
    }

    public void setProdRO(String prodRO) {
        this.prodRO = prodRO;
    }

    public String getChaveConHomoRO() {
        return chaveConHomoRO;
    }

    public void setChaveConHomoRO(String chaveConHomoRO) {
        this.chaveConHomoRO = chaveConHomoRO;
    }

    public String getChaveConProdRO() {
        return chaveConProdRO;
    }

    public void setChaveConProdRO(String chaveConProdRO) {
        this.chaveConProdRO = chaveConProdRO;
    }
}
