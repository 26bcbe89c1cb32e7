/*
 * Keeps the four string values of the <MG> group and lets a caller read or write each one by a tag
 * name that differs from its field name, through pesquisarTag and inserirTag. Both methods route
 * through the getters and setters, so either path sees the same state.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class MG extends Tags {

	/**
	 * Each value starts empty, so a lookup before any insert yields a zero-length array.
	 */
	private String homoMG = "", prodMG = "", chaveConHomoMG = "", chaveConProdMG = "";

	/**
	 * Exact, case-sensitive match.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch can be
		// reached.
		if (tag.equals("Homologacao"))
			valor = getHomoMG();
		else if (tag.equals("Producao"))
			valor = getProdMG();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoMG();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdMG();
		else
			throw new TelleviaException("Tag não encontrada em <MG>");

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
			setHomoMG(valor);
		else if (tag.equals("Producao"))
			setProdMG(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMG(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdMG(valor);
		else
			throw new TelleviaException("Tag não encontrada em <MG>");

	}

	public String getHomoMG() {
		return homoMG;
	}

	public void setHomoMG(String homoMG) {
		this.homoMG = homoMG;
	}

	public String getProdMG() {
		return prodMG;
	}

	public void setProdMG(String prodMG) {
		this.prodMG = prodMG;
	}

	public String getChaveConHomoMG() {
		return chaveConHomoMG;
	}

	public void setChaveConHomoMG(String chaveConHomoMG) {
		this.chaveConHomoMG = chaveConHomoMG;
	}

	public String getChaveConProdMG() {
		return chaveConProdMG;
	}

	public void setChaveConProdMG(String chaveConProdMG) {
		this.chaveConProdMG = chaveConProdMG;
	}

}
