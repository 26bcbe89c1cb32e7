/*
 * Declares the printer-formatting operations each printer model implements: most methods append
 * control sequences or width-padded text to a caller-owned StringBuffer, and identificaStatus
 * turns a printer's status reply into a map. The public string fields hold command sequences for
 * implementations that keep them as data.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import java.util.HashMap;

public abstract class Formatacao {

    /**
     * Java leaves these null until a subclass assigns them; Tellevia sets most of them in its
     * constructor, while Datec_350 sets only status.
     */
    public String condLiga;
    public String condDesl;
    public String negritoLiga;
    public String negritoDesliga;
    public String justificado;
    public String sublinhadoLiga;
    public String sublinhadoDesl;
    public String centLiga;
    public String centDesliga;
    public String reiniciar;
    public String status;
    public String logoLiga;
    public String logoDesliga;
    public String expandidoLiga;
    public String expandidoDesl;

    public abstract void logotipo(StringBuffer strBufferImpressao, boolean ativar);

    public abstract void expandido(StringBuffer strBufferImpressao, String texto, boolean ativar);

    /**
     * Several implementations emit nothing when todasImpressoras is false.
     */
    public abstract void condensado(StringBuffer strBufferImpressao, boolean ativar, boolean todasImpressoras);

    public abstract void centralizar(StringBuffer strBufferImpressao, boolean ativar);

    public abstract void justificar(StringBuffer strBufferImpressao, boolean ativar);

    /**
     * When ativar is true, implementations also print texto through escreverPadrao.
     */
    public abstract void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar);

    public abstract void sublinhado(StringBuffer strBufferImpressao, boolean ativar);

    public abstract void gerarQrCode(String texto, StringBuffer strBufferImpressao);

    public abstract void linhaDivisoria(StringBuffer strBufferImpressao);

    public abstract void reiniciarParam(StringBuffer strBufferImpressao);

    public abstract void escreverPadrao(String texto, StringBuffer strBufferImpressao);

    public abstract void escreverVenda(String texto, StringBuffer strBufferImpressao);

    /**
     * Keys used are "IMP" and "PAPEL"; some implementations return null, so callers must check.
     */
    public abstract HashMap<String, String> identificaStatus(String retornoImp);

}
