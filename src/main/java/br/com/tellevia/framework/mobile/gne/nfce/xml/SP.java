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
class SP extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoSP = "";
    private String prodSP = "";
    private String chaveConHomoSP = "";
    private String chaveConProdSP = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoSP();
        } else if (tag.equals("Producao")) {
            valor = getProdSP();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoSP();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdSP();
        } else {
            throw new TelleviaException("Tag não encontrada em <SP>");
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
            setHomoSP(valor);
        } else if (tag.equals("Producao")) {
            setProdSP(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSP(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdSP(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <SP>");
        }
    }

    public String getHomoSP() {
        return homoSP;
    }

    public void setHomoSP(String homoSP) {
        this.homoSP = homoSP;
    }

    public String getProdSP() {
        return prodSP;
    }

    public void setProdSP(String prodSP) {
        this.prodSP = prodSP;
    }

    public String getChaveConHomoSP() {
        return chaveConHomoSP;
    }

    public void setChaveConHomoSP(String chaveConHomoSP) {
        this.chaveConHomoSP = chaveConHomoSP;
    }

    public String getChaveConProdSP() {
        return chaveConProdSP;
    }

    public void setChaveConProdSP(String chaveConProdSP) {
        this.chaveConProdSP = chaveConProdSP;
    }
}
