/*
 * Declares the printer formatting operations a concrete class implements, each writing into a
 * StringBuffer the caller supplies and owns; Datec is one such subclass. The public string fields
 * are not assigned in this class.
 */
package br.com.tellevia.framework.mobile.gne;

public abstract class Formatacao {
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
	
	abstract void condensado(StringBuffer strBufferImpressao, boolean status, boolean todasImpressoras);
	abstract void centralizar(StringBuffer strBufferImpressao, boolean ativar);
	abstract void justificar(StringBuffer strBufferImpressao, boolean ativar);
	abstract void negrito(StringBuffer strBufferImpressao, String texto, boolean ativar);
	abstract void sublinhado(StringBuffer strBufferImpressao, boolean ativar);
	/**
	 * Text comes before the buffer here, while negrito takes the buffer first.
	 */
	abstract void gerarQrCode(String texto, StringBuffer strBufferImpressao);
	abstract void linhaDivisoria(StringBuffer strBufferImpressao);
	abstract void reiniciarParam(StringBuffer strBufferImpressao);
	abstract void escreverPadrao(String texto, StringBuffer strBufferImpressao);
	abstract void escreverVenda(String texto, StringBuffer strBufferImpressao);
    
}
