/*
 * Keeps the nine COMB fields as strings and maps each tag name to a getter for pesquisarTag and to
 * a setter for inserirTag. The two chains test the same names in the same order. An unmatched name
 * throws TelleviaException without changing any field. Values pass through unchanged, and the only
 * conversion is the char array copy made on lookup.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <COMB> values as raw strings with no length or format checks.
 */
class CombAuxiliar extends Tags {
	String descANP = "";
	String pGLP = "";
	String pGNn = "";
	String pGNi = "";
	String vPart = "";
	String cProdANP = "";
	/**
	 * CODIF and UFCons keep upper-case field names. Their setters assign them without "this",
	 * which works because each parameter name differs from its field only in case.
	 */
	String CODIF = "";
	String qTemp = "";
	String UFCons = "";
	
	public CombAuxiliar() {
	}
	
	public String getcProdANP() {
		return cProdANP;
	}
	public void setcProdANP(String cProdANP) {
		this.cProdANP = cProdANP;
	}
	public String getCODIF() {
		return CODIF;
	}
	public void setCODIF(String cODIF) {
		CODIF = cODIF;
	}
	public String getqTemp() {
		return qTemp;
	}
	public void setqTemp(String qTemp) {
		this.qTemp = qTemp;
	}
	public String getUFCons() {
		return UFCons;
	}
	public void setUFCons(String uFCons) {
		UFCons = uFCons;
	}

	public String getDescANP() {
		return descANP;
	}
	public void setDescANP(String descANP) {
		this.descANP = descANP;
	}
	public String getpGLP() {
		return pGLP;
	}
	public void setpGLP(String pGLP) {
		this.pGLP = pGLP;
	}
	public String getpGNn() {
		return pGNn;
	}
	public void setpGNn(String pGNn) {
		this.pGNn = pGNn;
	}
	public String getpGNi() {
		return pGNi;
	}
	public void setpGNi(String pGNi) {
		this.pGNi = pGNi;
	}
	public String getvPart() {
		return vPart;
	}
	public void setvPart(String vPart) {
		this.vPart = vPart;
	}

	/**
	 * Reading a tag not yet inserted fails with NullPointerException, since its field is still
	 * null.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Placeholder only. Every matched branch replaces it before the return.
		String valor = "";
		
		// A null tag throws NullPointerException on this first comparison.
		if (tag.equals("cProdANP"))
			valor = getcProdANP();
		else if (tag.equals("CODIF"))
			valor = getCODIF();
		else if (tag.equals("qTemp"))
			valor = getqTemp();
		else if (tag.equals("UFCons"))
			valor = getUFCons();
		else if (tag.equals("descANP"))
			valor = getDescANP();
		else if (tag.equals("pGLP"))
			valor = getpGLP();
		else if (tag.equals("pGNn"))
			valor = getpGNn();
		else if (tag.equals("pGNi"))
			valor = getpGNi();
		else if (tag.equals("vPart"))
			valor = getvPart();
		else
			throw new TelleviaException("Tag não encontrada em <COMB>");
		
		// A null stored through inserirTag or a setter makes this throw NullPointerException
		// rather than TelleviaException.
		return valor.toCharArray();
	}

	/**
	 * Tag names must match exactly, including the upper-case CODIF and UFCons.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Adding a COMB tag needs a branch here and a matching branch in pesquisarTag. Without the
		// branch here, the tag can be read but never set by name. A null valor is stored without
		// complaint.
		if (tag.equals("cProdANP"))
			setcProdANP(valor);
		else if (tag.equals("CODIF"))
			setCODIF(valor);
		else if (tag.equals("qTemp"))
			setqTemp(valor);
		else if (tag.equals("UFCons"))
			setUFCons(valor);
		else if (tag.equals("descANP"))
			setDescANP(valor);
		else if (tag.equals("pGLP"))
			setpGLP(valor);
		else if (tag.equals("pGNn"))
			setpGNn(valor);
		else if (tag.equals("pGNi"))
			setpGNi(valor);
		else if (tag.equals("vPart"))
			setvPart(valor);
		else
			throw new TelleviaException("Tag não encontrada em <COMB>");
		
	}
}
