/*
 * Keeps the thirteen values of an <ICMS500> group as strings keyed by exact tag name: orig and
 * CSOSN, the retained ST and FCP amounts, and the effective base and tax. inserirTag sends a tag
 * to its setter, and pesquisarTag sends it to the matching getter and returns the stored text as a
 * char array. The two methods share only the fields, so a value stored under one name can be read
 * back only under that same name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ICMS500> values, orig, CSOSN, the Ret amounts and the effective ICMS values, as strings that are not
 * validated.
 */
class IcmsSn500Auxiliar extends Tags {
	/**
	 * These nine fields start empty like the four below, so a tag that was never set reads as a
	 * zero-length array.
	 */
	String pST = "";
	String vICMSSubstituto = "";
	String vBCFCPSTRet = "";
	String pFCPSTRet = "";
	String vFCPSTRet = "";
	String pRedBCEfet = "";
	String vBCEfet = "";
	String pICMSEfet = "";
	String vICMSEfet = "";

	/**
	 * The tag for this field is the lower-case "orig", even though its accessors are getOrig and
	 * setOrig. Only the tag string matters to pesquisarTag and inserirTag.
	 */
	String orig = "", CSOSN = "", vBCSTRet = "", vICMSSTRet = "";

	public String getOrig() {
		return orig;
	}

	public void setOrig(String orig) {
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

	public String getpST() {
		return pST;
	}
	public void setpST(String pST) {
		this.pST = pST;
	}
	public String getvICMSSubstituto() {
		return vICMSSubstituto;
	}
	public void setvICMSSubstituto(String vICMSSubstituto) {
		this.vICMSSubstituto = vICMSSubstituto;
	}
	public String getvBCFCPSTRet() {
		return vBCFCPSTRet;
	}
	public void setvBCFCPSTRet(String vBCFCPSTRet) {
		this.vBCFCPSTRet = vBCFCPSTRet;
	}
	public String getpFCPSTRet() {
		return pFCPSTRet;
	}
	public void setpFCPSTRet(String pFCPSTRet) {
		this.pFCPSTRet = pFCPSTRet;
	}
	public String getvFCPSTRet() {
		return vFCPSTRet;
	}
	public void setvFCPSTRet(String vFCPSTRet) {
		this.vFCPSTRet = vFCPSTRet;
	}
	public String getpRedBCEfet() {
		return pRedBCEfet;
	}
	public void setpRedBCEfet(String pRedBCEfet) {
		this.pRedBCEfet = pRedBCEfet;
	}
	public String getvBCEfet() {
		return vBCEfet;
	}
	public void setvBCEfet(String vBCEfet) {
		this.vBCEfet = vBCEfet;
	}
	public String getpICMSEfet() {
		return pICMSEfet;
	}
	public void setpICMSEfet(String pICMSEfet) {
		this.pICMSEfet = pICMSEfet;
	}
	public String getvICMSEfet() {
		return vICMSEfet;
	}
	public void setvICMSEfet(String vICMSEfet) {
		this.vICMSEfet = vICMSEfet;
	}

	/**
	 * An unknown tag throws TelleviaException.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {

		String valor = "";

		// Matching is exact and case-sensitive, so "Orig" or "csosn" reach the exception. A null
		// tag throws NullPointerException at this first comparison.
		if (tag.equals("orig"))
			valor = getOrig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("vBCSTRet"))
			valor = getvBCSTRet();
		else if (tag.equals("vICMSSTRet"))
			valor = getvICMSSTRet();
		else if (tag.equals("pST"))
			valor = getpST();
		else if (tag.equals("vICMSSubstituto"))
			valor = getvICMSSubstituto();
		else if (tag.equals("vBCFCPSTRet"))
			valor = getvBCFCPSTRet();
		else if (tag.equals("pFCPSTRet"))
			valor = getpFCPSTRet();
		else if (tag.equals("vFCPSTRet"))
			valor = getvFCPSTRet();
		else if (tag.equals("pRedBCEfet"))
			valor = getpRedBCEfet();
		else if (tag.equals("vBCEfet"))
			valor = getvBCEfet();
		else if (tag.equals("pICMSEfet"))
			valor = getpICMSEfet();
		else if (tag.equals("vICMSEfet"))
			valor = getvICMSEfet();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS500>");

		// A field set to null through inserirTag or its setter makes this throw
		// NullPointerException instead of returning an array.
		return valor.toCharArray();

	}

	/**
	 * A second insert for the same tag overwrites the first, so the last value wins.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		// Covers the same thirteen names as pesquisarTag. For example, inserirTag("pST", "18.00")
		// followed by pesquisarTag("pST") returns the five characters '1', '8', '.', '0', '0'.
		if (tag.equals("orig"))
			setOrig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("vBCSTRet"))
			setvBCSTRet(valor);
		else if (tag.equals("vICMSSTRet"))
			setvICMSSTRet(valor);
		else if (tag.equals("pST"))
			setpST(valor);
		else if (tag.equals("vICMSSubstituto"))
			setvICMSSubstituto(valor);
		else if (tag.equals("vBCFCPSTRet"))
			setvBCFCPSTRet(valor);
		else if (tag.equals("pFCPSTRet"))
			setpFCPSTRet(valor);
		else if (tag.equals("vFCPSTRet"))
			setvFCPSTRet(valor);
		else if (tag.equals("pRedBCEfet"))
			setpRedBCEfet(valor);
		else if (tag.equals("vBCEfet"))
			setvBCEfet(valor);
		else if (tag.equals("pICMSEfet"))
			setpICMSEfet(valor);
		else if (tag.equals("vICMSEfet"))
			setvICMSEfet(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS500>");

	}

}
