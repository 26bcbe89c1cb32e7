package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ICMS500> values, orig, CSOSN and the two Ret amounts, as strings that are not
 * validated.
 */
class IcmsSn500Auxiliar extends Tags {

	String orig, CSOSN, vBCSTRet, vICMSSTRet;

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

	public String getvBCSTRet() {
		return vBCSTRet;
	}

	public void setvBCSTRet(String vBCSTRet) {
		this.vBCSTRet = vBCSTRet;
	}

	public String getvICMSSTRet() {
		return vICMSSTRet;
	}

	public void setvICMSSTRet(String vICMSSTRet) {
		this.vICMSSTRet = vICMSSTRet;
	}

	/**
	 * An unknown tag throws TelleviaException. A tag that was never inserted leaves its field null,
	 * and toCharArray then throws NullPointerException instead of returning an empty array.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {

		String valor = "";

		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("vBCSTRet"))
			valor = getvBCSTRet();
		else if (tag.equals("vICMSSTRet"))
			valor = getvICMSSTRet();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS500>");

		return valor.toCharArray();

	}

	/**
	 * A second insert for the same tag overwrites the first, so the last value wins.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("vBCSTRet"))
			setvBCSTRet(valor);
		else if (tag.equals("vICMSSTRet"))
			setvICMSSTRet(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS500>");

	}

}
