/*
 * Keeps four strings that callers read and write by tag name through pesquisarTag and inserirTag,
 * or directly through the getters and setters. Both routes use the same private fields, so a value
 * written one way is seen the other way.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four strings addressed by tag name: Homologacao, Producao and their ChaveConsulta counterparts.
 */
class CE extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoCE = "";
	private String prodCE = "";
	private String chaveConHomoCE = "";
	private String chaveConProdCE = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoCE();

		else if(tag.equals("Producao"))
			valor = getProdCE();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoCE();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdCE();

		else throw new TelleviaException("Tag não encontrada em <CE>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoCE(valor);

		else if(tag.equals("Producao"))
			setProdCE(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoCE(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdCE(valor);

		else throw new TelleviaException("Tag não encontrada em <CE>");
	}

	public String getHomoCE() {
		return homoCE;
	}

	public void setHomoCE(String homoCE) {
		this.homoCE = homoCE;
	}

	public String getProdCE() {
		return prodCE;
	}

	public void setProdCE(String prodCE) {
		this.prodCE = prodCE;
	}

	public String getChaveConHomoCE() {
		return chaveConHomoCE;
	}

	public void setChaveConHomoCE(String chaveConHomoCE) {
		this.chaveConHomoCE = chaveConHomoCE;
	}

	public String getChaveConProdCE() {
		return chaveConProdCE;
	}

	public void setChaveConProdCE(String chaveConProdCE) {
		this.chaveConProdCE = chaveConProdCE;
	}
}
