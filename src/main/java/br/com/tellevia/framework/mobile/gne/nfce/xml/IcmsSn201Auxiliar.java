/*
 * Stores the ICMSSN201 group as thirteen string fields: origin and CSOSN, the substitution-tax
 * fields, the FCPST fields and the two credit fields, with none of the modBC, vBC, pRedBC, pICMS
 * or vICMS fields that ICMSPart and ICMSSN900 carry. Typed accessors and the Tags name dispatch
 * share the same fields, so a value inserted by tag name is what the getter returns, and the
 * reverse also holds. Both dispatch methods throw TelleviaException naming <ICMSSN201> for any
 * other name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the ICMSSN201 values as plain strings, each starting empty.
 */
class IcmsSn201Auxiliar extends Tags {

	/**
	 * All fields start empty, so a tag read before being inserted yields a zero-length array.
	 */
	String orig = "";
	String CSOSN = "";
	String modBCST = "";
	String pMVAST = "";
	String pRedBCST = "";
	String vBCST = "";
	String pICMSST = "";
	String vICMSST = "";
	/**
	 * vBCFCPST, pFCPST and vFCPST are fields that ICMSPart lacks, and they are dispatched under
	 * these same names.
	 */
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";
	String pCredSN = "";
	String vCredICMSSN = "";

	public String getorig() {
		return orig;
	}
	public void setorig(String orig) {
		this.orig = orig;
	}
	public String getCSOSN() {
		return CSOSN;
	}
	public void setCSOSN(String CSOSN) {
		this.CSOSN = CSOSN;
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
	 * Looks tag up by exact, case-sensitive name. modBCST is read through getModBCST, the only
	 * accessor here whose capitalisation differs from its tag.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Never returned as is, because each branch assigns it or throws.
		String valor = "";
		if ( tag.equals( "orig" ) )
			valor = getorig();
		else if ( tag.equals( "CSOSN" ) )
			valor = getCSOSN();
		else if ( tag.equals( "modBCST" ) )
			valor = getModBCST();
		else if ( tag.equals( "pMVAST" ) )
			valor = getpMVAST();
		else if ( tag.equals( "pRedBCST" ) )
			valor = getpRedBCST();
		else if ( tag.equals( "vBCST" ) )
			valor = getvBCST();
		else if ( tag.equals( "pICMSST" ) )
			valor = getpICMSST();
		else if ( tag.equals( "vICMSST" ) )
			valor = getvICMSST();
		else if ( tag.equals( "vBCFCPST" ) )
			valor = getvBCFCPST();
		else if ( tag.equals( "pFCPST" ) )
			valor = getpFCPST();
		else if ( tag.equals( "vFCPST" ) )
			valor = getvFCPST();
		else if ( tag.equals( "pCredSN" ) )
			valor = getpCredSN();
		else if ( tag.equals( "vCredICMSSN" ) )
			valor = getvCredICMSSN();
		else
			throw new TelleviaException("Tag não encontrada em <ICMSSN201>");
		// Returns a new array holding the stored characters, so a pCredSN stored as 1.25 gives
		// four characters.
		return valor.toCharArray();
	}

	/**
	 * Stores valor unchecked and replaces any earlier value for the same tag. The tag set matches
	 * pesquisarTag one for one.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// A null tag fails on tag.equals before any branch runs.
		if ( tag.equals( "orig" ) )
			setorig( valor );
		else if ( tag.equals( "CSOSN" ) )
			setCSOSN( valor );
		else if ( tag.equals( "modBCST" ) )
			setModBCST( valor );
		else if ( tag.equals( "pMVAST" ) )
			setpMVAST( valor );
		else if ( tag.equals( "pRedBCST" ) )
			setpRedBCST( valor );
		else if ( tag.equals( "vBCST" ) )
			setvBCST( valor );
		else if ( tag.equals( "pICMSST" ) )
			setpICMSST( valor );
		else if ( tag.equals( "vICMSST" ) )
			setvICMSST( valor );
		else if ( tag.equals( "vBCFCPST" ) )
			setvBCFCPST( valor );
		else if ( tag.equals( "pFCPST" ) )
			setpFCPST( valor );
		else if ( tag.equals( "vFCPST" ) )
			setvFCPST( valor );
		else if ( tag.equals( "pCredSN" ) )
			setpCredSN( valor );
		else if ( tag.equals( "vCredICMSSN" ) )
			setvCredICMSSN( valor );
		else
			throw new TelleviaException("Tag não encontrada em <ICMSSN201>");
	}
}
