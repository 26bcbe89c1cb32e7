/*
 * Stores one item's ICMS20 values as strings. They are the ICMS00 set (orig, CST, modBC, vBC,
 * pICMS and vICMS), a base-reduction rate, the FCP base, rate and value, and vICMSDeson with
 * motDesICMS. inserirTag and pesquisarTag both dispatch on the same twelve tag names, so whatever
 * is written can be read back, and any other name throws TelleviaException naming ICMS20. No value
 * is parsed, so the format and the agreement between base, rate and amount are left to whoever
 * fills the object.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Same layout as Icms00Auxiliar plus a base-reduction rate stored in pRedBC20, the FCP values,
 * vICMSDeson and motDesICMS.
 */
class Icms20Auxiliar  extends  Tags{
	String vBCFCP = "";
	String pFCP = "";
	String vFCP = "";
	String vICMSDeson = "";
	String motDesICMS = "";
	
	String orig = "";
	String CST = "";
	String modBC = "";
	/**
	 * The field and its accessors carry the suffix 20, but the tag name is pRedBC. Asking for
	 * pRedBC20 throws TelleviaException.
	 */
	String pRedBC20 = "";
	String vBC = "";
	String pICMS = "";
	String vICMS = "";
	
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
	public String getModBC() {
		return modBC;
	}
	public void setModBC(String modBC) {
		this.modBC = modBC;
	}
	public String getpRedBC20() {
		return pRedBC20;
	}
	public void setpRedBC20(String pRedBC20) {
		this.pRedBC20 = pRedBC20;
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
		// Tags are tested in order with case-sensitive equals. Since the twelve names are
		// distinct, the order only changes how many comparisons run: motDesICMS, for example, is
		// found after eleven failed tests.
		String valor = "";
		if ( tag.equals( "orig" ) )
			valor = getorig();			
		else if ( tag.equals( "CST" ) )
			valor = getCST();
		else if ( tag.equals( "modBC" ) )
			valor = getModBC();
		else if ( tag.equals( "vBC" ) )
			valor = getvBC();
		else if ( tag.equals( "pICMS" )) 
			valor = getpICMS();
		else if ( tag.equals( "vICMS" ) )
			valor = getvICMS();
		else if ( tag.equals( "pRedBC" ) )
			valor = getpRedBC20();
		else if (tag.equals("vBCFCP"))
			valor = getvBCFCP();
		else if (tag.equals("pFCP"))
			valor = getpFCP();
		else if (tag.equals("vFCP"))
			valor = getvFCP();
		else if (tag.equals("vICMSDeson"))
			valor = getvICMSDeson();
		else if (tag.equals("motDesICMS"))
			valor = getmotDesICMS();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS20>");
		
		// Each call returns a new copy, so editing it does not change the stored string. A null
		// stored through a setter throws NullPointerException here.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// A null tag throws NullPointerException at this first comparison, before any field
		// changes. An unknown tag also leaves every field unchanged.
		if ( tag.equals( "orig" ))
			setorig( valor );			
		else if ( tag.equals( "CST" ) )
			setCST( valor );
		else if ( tag.equals( "modBC" ) )
			setModBC( valor );
		else if ( tag.equals( "vBC" ) )
			setvBC( valor );
		else if ( tag.equals( "pICMS" ) )
			setpICMS(valor);
		else if ( tag.equals( "vICMS" ) )
			setvICMS( valor);
		else if ( tag.equals( "pRedBC" ) )
			setpRedBC20( valor );
		else if (tag.equals("vBCFCP"))
			setvBCFCP(valor);
		else if (tag.equals("pFCP"))
			setpFCP(valor);
		else if (tag.equals("vFCP"))
			setvFCP(valor);
		else if (tag.equals("vICMSDeson"))
			setvICMSDeson(valor);
		else if (tag.equals("motDesICMS"))
			setmotDesICMS(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS20>");
	}

}
