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
class AP extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoAP = "";
	private String prodAP = "";
	private String chaveConHomoAP = "";
	private String chaveConProdAP = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoAP();

		else if(tag.equals("Producao"))
			valor = getProdAP();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoAP();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdAP();

		else throw new TelleviaException("Tag não encontrada em <AP>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoAP(valor);

		else if(tag.equals("Producao"))
			setProdAP(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoAP(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdAP(valor);

		else throw new TelleviaException("Tag não encontrada em <AP>");
	}

	public String getHomoAP() {
		return homoAP;
	}

	public void setHomoAP(String homoAP) {
		this.homoAP = homoAP;
	}

	public String getProdAP() {
		return prodAP;
	}

	public void setProdAP(String prodAP) {
		this.prodAP = prodAP;
	}

	public String getChaveConHomoAP() {
		return chaveConHomoAP;
	}

	public void setChaveConHomoAP(String chaveConHomoAP) {
		this.chaveConHomoAP = chaveConHomoAP;
	}

	public String getChaveConProdAP() {
		return chaveConProdAP;
	}

	public void setChaveConProdAP(String chaveConProdAP) {
		this.chaveConProdAP = chaveConProdAP;
	}
}
