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
class AL extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoAL = "";
	private String prodAL = "";
	private String chaveConHomoAL = "";
	private String chaveConProdAL = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoAL();

		else if(tag.equals("Producao"))
			valor = getProdAL();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoAL();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdAL();

		else throw new TelleviaException("Tag não encontrada em <AL>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoAL(valor);

		else if(tag.equals("Producao"))
			setProdAL(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoAL(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdAL(valor);

		else throw new TelleviaException("Tag não encontrada em <AL>");
	}

	public String getHomoAL() {
		return homoAL;
	}

	public void setHomoAL(String homoAL) {
		this.homoAL = homoAL;
	}

	public String getProdAL() {
		return prodAL;
	}

	public void setProdAL(String prodAL) {
		this.prodAL = prodAL;
	}

	public String getChaveConHomoAL() {
		return chaveConHomoAL;
	}

	public void setChaveConHomoAL(String chaveConHomoAL) {
		this.chaveConHomoAL = chaveConHomoAL;
	}

	public String getChaveConProdAL() {
		return chaveConProdAL;
	}

	public void setChaveConProdAL(String chaveConProdAL) {
		this.chaveConProdAL = chaveConProdAL;
	}
}
