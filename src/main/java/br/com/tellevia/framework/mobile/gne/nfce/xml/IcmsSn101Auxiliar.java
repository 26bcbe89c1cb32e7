/*
 * Holds the four string values of the <ICMS101> group and lets callers read or write each one by
 * tag name through pesquisarTag and inserirTag, or through the typed getters and setters. Both tag
 * methods route through those same accessors, so either path sees the same state.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class IcmsSn101Auxiliar extends Tags {

	/**
	 * Every field starts empty, so a lookup before any insert returns a zero-length array rather
	 * than failing.
	 */
	String orig = "", CSOSN = "", pCredSN = "", vCredICMSSN = "";

	public String getorig() {
		return orig;
	}

	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCSOSN() {
		return CSOSN;
	}

	public void setCSOSN(String cSOSN) {
		CSOSN = cSOSN;
	}

	public String getpCredSN() {
		return pCredSN;
	}

	public void setpCredSN(String pCredSN) {
		this.pCredSN = pCredSN;
	}

	public String getvCredICMSSN() {
		return vCredICMSSN;
	}

	public void setvCredICMSSN(String vCredICMSSN) {
		this.vCredICMSSN = vCredICMSSN;
	}

	/**
	 * Tag names must match exactly, including case. An unknown tag throws TelleviaException.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {

		String valor = "";

		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("pCredSN"))
			valor = getpCredSN();
		else if (tag.equals("vCredICMSSN"))
			valor = getvCredICMSSN();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS101>");

		// toCharArray hands back a fresh array, so editing it leaves the stored field unchanged; a
		// null stored through inserirTag would throw NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * A known tag overwrites its field with valor as given, with no length or format check; any
	 * other name throws and changes nothing.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("pCredSN"))
			setpCredSN(valor);
		else if (tag.equals("vCredICMSSN"))
			setvCredICMSSN(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS101>");
	}
}
