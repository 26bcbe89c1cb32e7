/*
 * Keeps the eleven values of an <ICMS202> group as strings in package-visible fields and maps each
 * exact tag name to one of them. inserirTag writes a field by name and pesquisarTag reads it back
 * as characters. Both go through the plain getters and setters, so a value set either way is seen
 * by the other. Every field starts as an empty string.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ICMS202> values, including the ST fields, as strings with no format or range check.
 */
class IcmsSn202Auxiliar extends Tags {
	/**
	 * These three start empty, so looking one up before inserting it gives a zero-length array
	 * rather than an error.
	 */
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";

	/**
	 * Each field here and above matches one tag name in pesquisarTag and inserirTag. A new field
	 * needs a branch in both methods before it can be reached by name.
	 */
	String orig = "", CSOSN = "", modBCST = "", pMVAST = "", pRedBCST = "", vBCST = "", pICMSST = "", vICMSST = "";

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

	public String getModBCST() {
		return modBCST;
	}

	public void setModBCST(String modBCST) {
		this.modBCST = modBCST;
	}

	public String getpMVAST() {
		return pMVAST;
	}

	public void setpMVAST(String pMVAST) {
		this.pMVAST = pMVAST;
	}

	public String getpRedBCST() {
		return pRedBCST;
	}

	public void setpRedBCST(String pRedBCST) {
		this.pRedBCST = pRedBCST;
	}

	public String getvBCST() {
		return vBCST;
	}

	public void setvBCST(String vBCST) {
		this.vBCST = vBCST;
	}

	public String getpICMSST() {
		return pICMSST;
	}

	public void setpICMSST(String pICMSST) {
		this.pICMSST = pICMSST;
	}

	public String getvICMSST() {
		return vICMSST;
	}

	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

	public String getvBCFCPST() {
		return vBCFCPST;
	}
	public void setvBCFCPST(String vBCFCPST) {
		this.vBCFCPST = vBCFCPST;
	}
	public String getpFCPST() {
		return pFCPST;
	}
	public void setpFCPST(String pFCPST) {
		this.pFCPST = pFCPST;
	}
	public String getvFCPST() {
		return vFCPST;
	}
	public void setvFCPST(String vFCPST) {
		this.vFCPST = vFCPST;
	}

	/**
	 * Branch order does not matter because every tag name is distinct; testing CSOSN last only costs
	 * extra comparisons. An unknown tag throws TelleviaException.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {

		String valor = "";

		// tag is dereferenced first, so a null tag throws NullPointerException rather than
		// TelleviaException. Names such as "Orig" or " orig" fall through to the exception.
		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("modBCST"))
			valor = getModBCST();
		else if (tag.equals("pMVAST"))
			valor = getpMVAST();
		else if (tag.equals("pRedBCST"))
			valor = getpRedBCST();
		else if (tag.equals("vBCST"))
			valor = getvBCST();
		else if (tag.equals("pICMSST"))
			valor = getpICMSST();
		else if (tag.equals("vICMSST"))
			valor = getvICMSST();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("vBCFCPST"))
			valor = getvBCFCPST();
		else if (tag.equals("pFCPST"))
			valor = getpFCPST();
		else if (tag.equals("vFCPST"))
			valor = getvFCPST();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS202>");

		// If a null was stored under the matched tag, this throws NullPointerException. For
		// example, inserirTag("vFCPST", null) followed by pesquisarTag("vFCPST") fails here, while
		// a field that was never set returns an empty array.
		return valor.toCharArray();

	}

	/**
	 * Accepts the same eight tag names as pesquisarTag. Keep both lists in step, or a value could
	 * be stored but not read back, or read but never stored.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		// Tests the same eleven names in the same order as pesquisarTag, so a value stored under
		// any of them reads back unchanged.
		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("modBCST"))
			setModBCST(valor);
		else if (tag.equals("pMVAST"))
			setpMVAST(valor);
		else if (tag.equals("pRedBCST"))
			setpRedBCST(valor);
		else if (tag.equals("vBCST"))
			setvBCST(valor);
		else if (tag.equals("pICMSST"))
			setpICMSST(valor);
		else if (tag.equals("vICMSST"))
			setvICMSST(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("vBCFCPST"))
			setvBCFCPST(valor);
		else if (tag.equals("pFCPST"))
			setpFCPST(valor);
		else if (tag.equals("vFCPST"))
			setvFCPST(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS202>");

	}

}
