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
class AM extends Tags {
	/**
	 * Starting each field at an empty string lets a lookup made before any insert return an empty
	 * array instead of failing.
	 */
	private String homoAM = "";
	private String prodAM = "";
	private String chaveConHomoAM = "";
	private String chaveConProdAM = "";

	/**
	 * Names match exactly and case-sensitively, and any other name throws TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("Homologacao"))
			valor = getHomoAM();

		else if(tag.equals("Producao"))
			valor = getProdAM();

		else if(tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoAM();

		else if(tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdAM();

		else throw new TelleviaException("Tag não encontrada em <AM>");

		// A new array is built on each call, so callers may alter it freely; a null stored earlier
		// through inserirTag or a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Stores the value unchecked, null included; an unknown name throws and changes nothing.
		if(tag.equals("Homologacao"))
			setHomoAM(valor);

		else if(tag.equals("Producao"))
			setProdAM(valor);

		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoAM(valor);

		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdAM(valor);

		else throw new TelleviaException("Tag não encontrada em <AM>");
	}

	public String getHomoAM() {
		return homoAM;
	}

	public void setHomoAM(String homoAM) {
		this.homoAM = homoAM;
	}

	public String getProdAM() {
		return prodAM;
	}

	public void setProdAM(String prodAM) {
		this.prodAM = prodAM;
	}

	public String getChaveConHomoAM() {
		return chaveConHomoAM;
	}

	public void setChaveConHomoAM(String chaveConHomoAM) {
		this.chaveConHomoAM = chaveConHomoAM;
	}

	public String getChaveConProdAM() {
		return chaveConProdAM;
	}

	public void setChaveConProdAM(String chaveConProdAM) {
		this.chaveConProdAM = chaveConProdAM;
	}
}
