/*
 * Keeps one item's ICMS30 values as strings: orig and CST, the eight substitution-tax tags from
 * modBCST to vICMSST, the FCP-ST base, rate and value, and vICMSDeson with motDesICMS. inserirTag
 * writes and pesquisarTag reads, each through an if-else chain over the same thirteen names, and
 * any name outside them throws TelleviaException naming ICMS30. Values are stored exactly as
 * passed, with no parsing or length check, and pesquisarTag hands back a fresh char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds only substitution-tax values, with the FCP-ST values, vICMSDeson and motDesICMS. Unlike Icms00Auxiliar there is no modBC, vBC, pICMS or vICMS
 * tag, so those names throw TelleviaException here.
 */
class Icms30Auxiliar extends  Tags{
	/**
	 * Fields default to empty strings, so a tag that was never inserted reads back as a
	 * zero-length array. Every tag here except orig, CST, vICMSDeson and motDesICMS ends in ST.
	 */
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";
	String vICMSDeson = "";
	String motDesICMS = "";
	
	String orig = "";
	String CST = "";
	/**
	 * The mode tag is modBCST, not modBC. Its getter is getModBCST with a capital M, while the tag
	 * keeps the lower-case m.
	 */
	String modBCST = "";
	String pMVAST = "";
	String pRedBCST = "";
	String vBCST = "";
	String pICMSST = "";
	String vICMSST = ""; 
		
	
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
	public String getvICMSDeson() {
		return vICMSDeson;
	}
	public void setvICMSDeson(String vICMSDeson) {
		this.vICMSDeson = vICMSDeson;
	}
	public String getmotDesICMS() {
		return motDesICMS;
	}
	public void setmotDesICMS(String motDesICMS) {
		this.motDesICMS = motDesICMS;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		// The last tag, motDesICMS, is found only after twelve failed equals tests. A null tag
		// throws NullPointerException on the first test.
		String valor = "";
		if ( tag.equals( "orig" ) )
			valor = getorig();			
		else if ( tag.equals( "CST" ) )
			valor = getCST();
		else if ( tag.equals( "modBCST" ) )
			valor = getModBCST();
		else if ( tag.equals( "pMVAST" ) )
			valor = getpMVAST();
		else if ( tag.equals( "pRedBCST" )) 
			valor = getpRedBCST();
		else if ( tag.equals( "vBCST" ) )
			valor = getvBCST();
		else if ( tag.equals( "pICMSST" ) )
			valor = getpICMSST();
		else if ( tag.equals( "vICMSST" ) )
			valor = getvICMSST();  
		else if (tag.equals("vBCFCPST"))
			valor = getvBCFCPST();
		else if (tag.equals("pFCPST"))
			valor = getpFCPST();
		else if (tag.equals("vFCPST"))
			valor = getvFCPST();
		else if (tag.equals("vICMSDeson"))
			valor = getvICMSDeson();
		else if (tag.equals("motDesICMS"))
			valor = getmotDesICMS();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS30>");
		// Reached only after a known tag.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// A tag inserted twice keeps its second value. An unknown tag throws before any field has
		// changed, so a failed call leaves the object as it was.
		if ( tag.equals( "orig" ))
			setorig( valor );			
		else if ( tag.equals( "CST" ) )
			setCST( valor );
		else if ( tag.equals( "modBCST" ) )
			setModBCST( valor );
		else if ( tag.equals( "pMVAST" ) )
			setpMVAST( valor );
		else if ( tag.equals( "pRedBCST" )) 
			setpRedBCST( valor);
		else if ( tag.equals( "vBCST" ) )
			setvBCST( valor );
		else if ( tag.equals( "pICMSST" ) )
			setpICMSST( valor );
		else if ( tag.equals( "vICMSST" ) )
			setvICMSST( valor );
		else if (tag.equals("vBCFCPST"))
			setvBCFCPST(valor);
		else if (tag.equals("pFCPST"))
			setpFCPST(valor);
		else if (tag.equals("vFCPST"))
			setvFCPST(valor);
		else if (tag.equals("vICMSDeson"))
			setvICMSDeson(valor);
		else if (tag.equals("motDesICMS"))
			setmotDesICMS(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS30>");
	}
	
}
