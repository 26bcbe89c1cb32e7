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
class TO extends Tags {

    /**
     * Starting empty means a lookup before any insert returns a zero-length array.
     */
    private String homoTO = "";
    private String prodTO = "";
    private String chaveConHomoTO = "";
    private String chaveConProdTO = "";

    /**
     * Tag names match exactly and are case-sensitive. Any other name throws TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) throws TelleviaException {
        String valor = "";
        // A null tag throws NullPointerException here, before any branch runs.
        if (tag.equals("Homologacao")) {
            valor = getHomoTO();
        } else if (tag.equals("Producao")) {
            valor = getProdTO();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            valor = getChaveConHomoTO();
        } else if (tag.equals("ChaveConsultaProducao")) {
            valor = getChaveConProdTO();
        } else {
            throw new TelleviaException("Tag não encontrada em <TO>");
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
            setHomoTO(valor);
        } else if (tag.equals("Producao")) {
            setProdTO(valor);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoTO(valor);
        } else if (tag.equals("ChaveConsultaProducao")) {
            setChaveConProdTO(valor);
        } else {
            // An unknown name throws before any field changes, so earlier values stay intact.
            throw new TelleviaException("Tag não encontrada em <TO>");
        }
    }

    public String getHomoTO() {
        return homoTO;
    }

    public void setHomoTO(String homoTO) {
        this.homoTO = homoTO;
    }

    public String getProdTO() {
        return prodTO;
    }

    public void setProdTO(String prodTO) {
        this.prodTO = prodTO;
    }

    public String getChaveConHomoTO() {
        return chaveConHomoTO;
    }

    public void setChaveConHomoTO(String chaveConHomoTO) {
        this.chaveConHomoTO = chaveConHomoTO;
    }

    public String getChaveConProdTO() {
        return chaveConProdTO;
    }

    public void setChaveConProdTO(String chaveConProdTO) {
        this.chaveConProdTO = chaveConProdTO;
    }
}
