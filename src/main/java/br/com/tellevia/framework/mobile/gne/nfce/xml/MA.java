/*
 * Keeps the four string values of the <MA> group, reachable by tag name through pesquisarTag and
 * inserirTag or directly through the getters and setters. The tag names differ from the field
 * names, so callers must pass the names tested in the two methods, not the field names.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class MA extends Tags {

	/**
	 * All four start empty, so reading one before it is inserted returns a zero-length array.
	 */
	private String homoMA = "", prodMA = "", chaveConHomoMA = "", chaveConProdMA = "";

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		// The match is exact and case-sensitive, and a null tag throws NullPointerException from
		// equals instead of TelleviaException.
		if (tag.equals("Homologacao"))
			valor = getHomoMA();
		else if (tag.equals("Producao"))
			valor = getProdMA();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoMA();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdMA();
		else
			throw new TelleviaException("Tag não encontrada em <MA>");

		return valor.toCharArray();
	}

	public void inserirTag(String tag, String valor) throws TelleviaException {

		// valor is stored unchecked and replaces any earlier value; an unknown tag throws and
		// leaves every field as it was.
		if (tag.equals("Homologacao"))
			setHomoMA(valor);
		else if (tag.equals("Producao"))
			setProdMA(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMA(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdMA(valor);
		else
			throw new TelleviaException("Tag não encontrada em <MA>");

	}

	public String getHomoMA() {
		return homoMA;
	}

	public void setHomoMA(String homoMA) {
		this.homoMA = homoMA;
	}

	public String getProdMA() {
		return prodMA;
	}

	public void setProdMA(String prodMA) {
		this.prodMA = prodMA;
	}

	public String getChaveConHomoMA() {
		return chaveConHomoMA;
	}

	public void setChaveConHomoMA(String chaveConHomoMA) {
		this.chaveConHomoMA = chaveConHomoMA;
	}

	public String getChaveConProdMA() {
		return chaveConProdMA;
	}

	public void setChaveConProdMA(String chaveConProdMA) {
		this.chaveConProdMA = chaveConProdMA;
	}

}
