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
class SC extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoSC = "";
    private String prodSC = "";
    private String chaveConHomoSC = "";
    private String chaveConProdSC = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoSC();
        } else if (tag.equals("Producao")) {
            valor = getProdSC();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoSC();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdSC();
        } else {
            throw new TelleviaException("Tag não encontrada em <SC>");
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
            setHomoSC(valor);
        } else if (tag.equals("Producao")) {
            setProdSC(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSC(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdSC(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <SC>");
        }
    }

    public String getHomoSC() {
        return homoSC;
    }

    public void setHomoSC(String homoSC) {
        this.homoSC = homoSC;
    }

    public String getProdSC() {
        return prodSC;
    }

    public void setProdSC(String prodSC) {
        this.prodSC = prodSC;
    }

    public String getChaveConHomoSC() {
        return chaveConHomoSC;
    }

    public void setChaveConHomoSC(String chaveConHomoSC) {
        this.chaveConHomoSC = chaveConHomoSC;
    }

    public String getChaveConProdSC() {
        return chaveConProdSC;
    }

    public void setChaveConProdSC(String chaveConProdSC) {
        this.chaveConProdSC = chaveConProdSC;
    }
}
