/*
 * Keeps the four string values of the <MS> group and lets a caller read or write each one by a tag
 * name that differs from its field name, through pesquisarTag and inserirTag. Both methods go
 * through the getters and setters, so the tag path and the direct accessors share one set of
 * fields.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class MS extends Tags {

	/**
	 * Each value starts empty, so a lookup before any insert yields a zero-length array.
	 */
	private String homoMS = "", prodMS = "", chaveConHomoMS = "", chaveConProdMS = "";

	/**
	 * Exact, case-sensitive match.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch can be
		// reached.
		if (tag.equals("Homologacao"))
			valor = getHomoMS();
		else if (tag.equals("Producao"))
			valor = getProdMS();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoMS();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdMS();
		else
			throw new TelleviaException("Tag não encontrada em <MS>");

		// A new array comes back on each call, so edits to it leave the field intact; a null
		// stored through inserirTag would throw NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * valor is stored unchecked, and a later insert for the same tag replaces the earlier one.
	 * Unknown tags throw TelleviaException.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals("Homologacao"))
			setHomoMS(valor);
		else if (tag.equals("Producao"))
			setProdMS(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMS(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdMS(valor);
		else
			throw new TelleviaException("Tag não encontrada em <MS>");

	}

	public String getHomoMS() {
		return homoMS;
	}

	public void setHomoMS(String homoMS) {
		this.homoMS = homoMS;
	}

	public String getProdMS() {
		return prodMS;
	}

	public void setProdMS(String prodMS) {
		this.prodMS = prodMS;
	}

	public String getChaveConHomoMS() {
		return chaveConHomoMS;
	}

	public void setChaveConHomoMS(String chaveConHomoMS) {
		this.chaveConHomoMS = chaveConHomoMS;
	}

	public String getChaveConProdMS() {
		return chaveConProdMS;
	}

	public void setChaveConProdMS(String chaveConProdMS) {
		this.chaveConProdMS = chaveConProdMS;
	}

}
