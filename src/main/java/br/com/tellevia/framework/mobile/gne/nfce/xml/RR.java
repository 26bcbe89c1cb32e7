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
class RR extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoRR = "";
    private String prodRR = "";
    private String chaveConHomoRR = "";
    private String chaveConProdRR = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoRR();
        } else if (tag.equals("Producao")) {
            valor = getProdRR();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoRR();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdRR();
        } else {
            throw new TelleviaException("Tag não encontrada em <RR>");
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
            setHomoRR(valor);
        } else if (tag.equals("Producao")) {
            setProdRR(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRR(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdRR(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <RR>");
        }
    }

    public String getHomoRR() {
        return homoRR;
    }

    public void setHomoRR(String homoRR) {
        this.homoRR = homoRR;
    }

    public String getProdRR() {
        return prodRR;
    }

    public void setProdRR(String prodRR) {
        this.prodRR = prodRR;
    }

    public String getChaveConHomoRR() {
        return chaveConHomoRR;
    }

    public void setChaveConHomoRR(String chaveConHomoRR) {
        this.chaveConHomoRR = chaveConHomoRR;
    }

    public String getChaveConProdRR() {
        return chaveConProdRR;
    }

    public void setChaveConProdRR(String chaveConProdRR) {
        this.chaveConProdRR = chaveConProdRR;
    }
}
