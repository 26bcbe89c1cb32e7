package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Same tag-name access as the other ICMS holders, limited to orig and CSOSN.
 */
class IcmsSn102Auxiliar extends Tags {

	String orig = "", CSOSN = "";

	/**
	 * @return the orig
	 */
	public String getorig() {
		return orig;
	}

	/**
	 * @param orig
	 *            the orig to set
	 */
	public void setorig(String orig) {
		this.orig = orig;
	}

	/**
	 * @return the CSOSN
	 */
	public String getCSOSN() {
		return CSOSN;
	}

	/**
	 * @param cSOSN
	 *            the CSOSN to set
	 */
	public void setCSOSN(String cSOSN) {
		CSOSN = cSOSN;
	}

	/**
	 * The empty initial value is never returned, because each branch replaces it or throws.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS102>");

		return valor.toCharArray();
	}

	/**
	 * An unknown tag throws TelleviaException and leaves both fields unchanged.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS102>");

	}

}
