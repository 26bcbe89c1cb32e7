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
class AC extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoAC = "";
	private String prodAC = "";
	private String chaveConHomoAC = "";
	private String chaveConProdAC = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoAC();

		else if(tag.equals("Producao"))
			valor = getProdAC();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoAC();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdAC();

		else throw new TelleviaException("Tag não encontrada em <AC>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoAC(valor);

		else if(tag.equals("Producao"))
			setProdAC(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoAC(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdAC(valor);

		else throw new TelleviaException("Tag não encontrada em <AC>");
	}

	public String getHomoAC() {
		return homoAC;
	}

	public void setHomoAC(String homoAC) {
		this.homoAC = homoAC;
	}

	public String getProdAC() {
		return prodAC;
	}

	public void setProdAC(String prodAC) {
		this.prodAC = prodAC;
	}

	public String getChaveConHomoAC() {
		return chaveConHomoAC;
	}

	public void setChaveConHomoAC(String chaveConHomoAC) {
		this.chaveConHomoAC = chaveConHomoAC;
	}

	public String getChaveConProdAC() {
		return chaveConProdAC;
	}

	public void setChaveConProdAC(String chaveConProdAC) {
		this.chaveConProdAC = chaveConProdAC;
	}
}
