/*
 * Stores the six string values of the <ICMSST> group and lets callers read or write each one by
 * tag name through pesquisarTag and inserirTag, which delegate to the matching getter or setter.
 * Both methods test the same six names in the same order, so a name accepted by one is accepted by
 * the other.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ICMSST> values. This class is keyed on CST, not CSOSN, so passing "CSOSN" here throws
 * TelleviaException.
 */
class IcmsStAuxiliar extends Tags {

	/**
	 * All six start empty, so reading a tag that was never inserted yields a zero-length array.
	 */
	String orig = "", CST = "", vBCSTRet = "", vICMSSTRet = "", vBCSTDest = "", vICMSSTDest = "";

	public String getorig() {
		return orig;
	}

	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCST() {
		return CST;
	}

	public void setCST(String cST) {
		CST = cST;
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

	public String getvBCSTDest() {
		return vBCSTDest;
	}

	public void setvBCSTDest(String vBCSTDest) {
		this.vBCSTDest = vBCSTDest;
	}

	public String getvICMSSTDest() {
		return vICMSSTDest;
	}

	public void setvICMSSTDest(String vICMSSTDest) {
		this.vICMSSTDest = vICMSSTDest;
	}

	/**
	 * Lookup is exact and case-sensitive.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {

		String valor = "";

		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("CST"))
			valor = getCST();
		else if (tag.equals("vBCSTRet"))
			valor = getvBCSTRet();
		else if (tag.equals("vICMSSTRet"))
			valor = getvICMSSTRet();
		else if (tag.equals("vBCSTDest"))
			valor = getvBCSTDest();
		else if (tag.equals("vICMSSTDest"))
			valor = getvICMSSTDest();
		else
			throw new TelleviaException("Tag não encontrada em <ICMSST>");

		// A new char array comes back on each call; a null stored through inserirTag makes this
		// line throw NullPointerException.
		return valor.toCharArray();

	}

	public void inserirTag(String tag, String valor) throws TelleviaException {

		// Values are stored as given, with no check on length or content, and a later insert for
		// the same tag replaces the earlier one.
		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("CST"))
			setCST(valor);
		else if (tag.equals("vBCSTRet"))
			setvBCSTRet(valor);
		else if (tag.equals("vICMSSTRet"))
			setvICMSSTRet(valor);
		else if (tag.equals("vBCSTDest"))
			setvBCSTDest(valor);
		else if (tag.equals("vICMSSTDest"))
			setvICMSSTDest(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMSST>");

	}

}
