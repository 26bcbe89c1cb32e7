/*
 * Holds four string values, one for Homologacao, one for Producao and a consulta key for each,
 * readable and writable either by tag name through the Tags dispatch or through the typed
 * accessors.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Takes the same four tag names as MA and MG. Each instance keeps its own values, and the
 * exception text names <MT>.
 */
class MT extends Tags {

	/**
	 * All four start empty, so a tag never inserted reads back as a zero-length array.
	 */
	private String homoMT = "", prodMT = "", chaveConHomoMT = "", chaveConProdMT = "";

	/**
	 * Exact, case-sensitive match.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Never returned unchanged, because each branch either assigns it or throws.
		String valor = "";

		if (tag.equals("Homologacao"))
			valor = getHomoMT();
		else if (tag.equals("Producao"))
			valor = getProdMT();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoMT();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdMT();
		else
			throw new TelleviaException("Tag não encontrada em <MT>");

		// Hands back a new array of the stored characters, and an empty value gives length zero.
		return valor.toCharArray();
	}

	/**
	 * valor is stored unchecked, and a later insert for the same tag replaces the earlier one.
	 * Unknown tags throw TelleviaException.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		// tag must be non-null, as tag.equals runs before any branch.
		if (tag.equals("Homologacao"))
			setHomoMT(valor);
		else if (tag.equals("Producao"))
			setProdMT(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMT(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdMT(valor);
		else
			throw new TelleviaException("Tag não encontrada em <MT>");

	}

	/**
	 * The accessors bypass the tag names, so getHomoMT reads what inserirTag stored under
	 * Homologacao.
	 */
	public String getHomoMT() {
		return homoMT;
	}

	public void setHomoMT(String homoMT) {
		this.homoMT = homoMT;
	}

	public String getProdMT() {
		return prodMT;
	}

	public void setProdMT(String prodMT) {
		this.prodMT = prodMT;
	}

	public String getChaveConHomoMT() {
		return chaveConHomoMT;
	}

	public void setChaveConHomoMT(String chaveConHomoMT) {
		this.chaveConHomoMT = chaveConHomoMT;
	}

	public String getChaveConProdMT() {
		return chaveConProdMT;
	}

	public void setChaveConProdMT(String chaveConProdMT) {
		this.chaveConProdMT = chaveConProdMT;
	}

}
