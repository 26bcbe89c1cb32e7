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
class BA extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoBA = "";
	private String prodBA = "";
	private String chaveConHomoBA = "";
	private String chaveConProdBA = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoBA();

		else if(tag.equals("Producao"))
			valor = getProdBA();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoBA();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdBA();

		else throw new TelleviaException("Tag não encontrada em <BA>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoBA(valor);

		else if(tag.equals("Producao"))
			setProdBA(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoBA(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdBA(valor);

		else throw new TelleviaException("Tag não encontrada em <BA>");
	}

	public String getHomoBA() {
		return homoBA;
	}

	public void setHomoBA(String homoBA) {
		this.homoBA = homoBA;
	}

	public String getProdBA() {
		return prodBA;
	}

	public void setProdBA(String prodBA) {
		this.prodBA = prodBA;
	}

	  public String getChaveConHomoBA() {
		return chaveConHomoBA;
	}


	public void setChaveConHomoBA(String chaveConHomoBA) {
		this.chaveConHomoBA = chaveConHomoBA;
	}

	public String getChaveConProdBA() {
		return chaveConProdBA;
	}

	public void setChaveConProdBA(String chaveConProdBA) {
		this.chaveConProdBA = chaveConProdBA;
	}
}
