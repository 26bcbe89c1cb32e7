/*
 * Stores the eighteen ICMS10 values as strings and exposes them by tag name: pesquisarTag returns
 * a value as a char array and inserirTag replaces it. Both walk an if-else chain that matches
 * names exactly and case-sensitively and throws TelleviaException naming ICMS10 for an unknown
 * tag. The two chains must list the same names so that every value written can be read back. The
 * fields are package-private, so code in this package can also set them directly.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the ICMS10 values as plain strings, each starting empty.
 */
class Icms10Auxiliar extends Tags {

	/**
	 * Every value starts empty, so reading a tag that was never set returns an empty array instead
	 * of failing.
	 */
	String orig = "";
	String CST = "";
	String modBC = "";
	String vBC = "";
	/**
	 * No value is derived from another; vICMS, the FCP values and the ST values are stored exactly
	 * as passed, with no arithmetic or format check.
	 */
	String pICMS = "";
	String vICMS = "";
	String vBCFCP = "";
	String pFCP = "";
	String vFCP = "";
	String modBCST = "";
	String pMVAST = "";
	String pRedBCST = "";
	String vBCST = "";
	String pICMSST = "";
	String vICMSST = "";
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";

	public String getorig() {
		return orig;
	}
	/**
	 * Setters accept any string, including null; a stored null makes a later pesquisarTag fail
	 * with NullPointerException at toCharArray.
	 */
	public void setorig(String orig) {
		this.orig = orig;
	}
	public String getCST() {
		return CST;
	}
	public void setCST(String CST) {
		this.CST = CST;
	}
	public String getModBC() {
		return modBC;
	}
	public void setModBC(String modBC) {
		this.modBC = modBC;
	}
	public String getvBC() {
		return vBC;
	}
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	public String getpICMS() {
		return pICMS;
	}
	public void setpICMS(String pICMS) {
		this.pICMS = pICMS;
	}
	public String getvICMS() {
		return vICMS;
	}
	public void setvICMS(String vICMS) {
		this.vICMS = vICMS;
	}
	public String getvBCFCP() {
		return vBCFCP;
	}
	public void setvBCFCP(String vBCFCP) {
		this.vBCFCP = vBCFCP;
	}
	public String getpFCP() {
		return pFCP;
	}
	public void setpFCP(String pFCP) {
		this.pFCP = pFCP;
	}
	public String getvFCP() {
		return vFCP;
	}
	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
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

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Every branch either assigns or throws, so this initial value is never returned.
		String valor = "";
		// A null tag throws NullPointerException here. Names are compared exactly, so "ORIG" or "
		// orig" fall through to the error.
		if ( tag.equals( "orig" ) )
			valor = getorig();
		else if ( tag.equals( "CST" ) )
			valor = getCST();
		else if ( tag.equals( "modBC" ) )
			valor = getModBC();
		else if ( tag.equals( "vBC" ) )
			valor = getvBC();
		else if ( tag.equals( "pICMS" ) )
			valor = getpICMS();
		else if ( tag.equals( "vICMS" ) )
			valor = getvICMS();
		else if ( tag.equals( "vBCFCP" ) )
			valor = getvBCFCP();
		else if ( tag.equals( "pFCP" ) )
			valor = getpFCP();
		else if ( tag.equals( "vFCP" ) )
			valor = getvFCP();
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
		else
			throw new TelleviaException("Tag não encontrada em <ICMS10>");
		// A fresh array on each call, so changing it does not touch the stored string.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Same names as pesquisarTag, so a value written under a name is read back under that
		// name. An unknown tag throws before anything is stored.
		if ( tag.equals( "orig" ) )
			setorig( valor );
		else if ( tag.equals( "CST" ) )
			setCST( valor );
		else if ( tag.equals( "modBC" ) )
			setModBC( valor );
		else if ( tag.equals( "vBC" ) )
			setvBC( valor );
		else if ( tag.equals( "pICMS" ) )
			setpICMS( valor );
		else if ( tag.equals( "vICMS" ) )
			setvICMS( valor );
		else if ( tag.equals( "vBCFCP" ) )
			setvBCFCP( valor );
		else if ( tag.equals( "pFCP" ) )
			setpFCP( valor );
		else if ( tag.equals( "vFCP" ) )
			setvFCP( valor );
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
		else
			throw new TelleviaException("Tag não encontrada em <ICMS10>");
	}
}
