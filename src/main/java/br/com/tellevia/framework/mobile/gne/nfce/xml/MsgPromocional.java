/*
 * Keeps the print flag, title and line count of a promotional message as strings, read and written
 * by tag name through pesquisarTag and inserirTag.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <MSGPROMOCIONAL> values "Imprimir", "Titulo" and "QtdLinhas". Any other tag name throws
 * TelleviaException.
 */
public class MsgPromocional extends Tags{	
	/**
	 * The empty defaults mean that pesquisarTag on a tag not yet inserted returns a zero-length
	 * array.
	 */
	private String imprimir = "";
	private String titulo = "";
	private String qtdLinhas = "";

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		if(tag.equals("Imprimir"))
		{
			valor = getImprimir();
		}
		else if(tag.equals("Titulo"))
		{
			valor = getTitulo();
		}
		else if(tag.equals("QtdLinhas"))
		{
			valor = getQtdLinhas();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <MSGPROMOCIONAL>");
		}

		return valor.toCharArray();
	}

	/**
	 * Names match case-sensitively, and inserting the same tag twice keeps only the last value.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if(tag.equals("Imprimir"))
		{
			setImprimir(valor);
		}
		else if(tag.equals("Titulo"))
		{
			setTitulo(valor);
		}
		else if(tag.equals("QtdLinhas"))
		{
			setQtdLinhas(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <MSGPROMOCIONAL>");
		}

	}

	/**
	 * The accessors are package-private, so outside this package the values are reachable only by
	 * tag name through pesquisarTag and inserirTag.
	 */
	String getImprimir() {
		return imprimir;
	}

	void setImprimir(String imprimir) {
		this.imprimir = imprimir;
	}

	String getTitulo() {
		return titulo;
	}

	void setTitulo(String titulo) {
		this.titulo = titulo;
	}	

	String getQtdLinhas() {
		return qtdLinhas;
	}

	void setQtdLinhas(String qtdLinhas) {
		this.qtdLinhas = qtdLinhas;
	}

}
