/*
 * Holds one item's ICMS40 values as five strings reached by tag name. inserirTag and pesquisarTag
 * accept the same names and throw TelleviaException naming ICMS40 for any other. Reads return a
 * new char array built from the stored string.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds five tags: orig, CST, vICMS, motDesICMS and vICMSDeson. Base and rate tags such as vBC or pICMS throw
 * TelleviaException.
 */
class Icms40Auxiliar extends Tags {
	/**
	 * Fields start empty, so an unset tag reads back as a zero-length array.
	 */
	String vICMSDeson = "";
    
	
	String orig = "";
	String CST = "";
	String vICMS = "";
	String motDesICMS = "";
	
	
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
	public String getvICMS() {
		return vICMS;
	}
	public void setvICMS(String vICMS) {
		this.vICMS = vICMS;
	}
	/**
	 * These accessors are named getMotDesICMS and setMotDesICMS, while Icms20Auxiliar and
	 * Icms30Auxiliar use getmotDesICMS and setmotDesICMS. The tag name motDesICMS is the same in
	 * all three.
	 */
	public String getMotDesICMS() {
		return motDesICMS;
	}
	public void setMotDesICMS(String motDesICMS) {
		this.motDesICMS = motDesICMS;
	}


	public String getvICMSDeson() {
		return vICMSDeson;
	}
	public void setvICMSDeson(String vICMSDeson) {
		this.vICMSDeson = vICMSDeson;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		String valor = "";
		if ( tag.equals( "orig" ) )
			valor = getorig();			
		else if ( tag.equals( "CST" ) )
			valor = getCST();
		else if ( tag.equals( "vICMS" ) )
			valor = getvICMS();
                else if ( tag.equals( "motDesICMS") )
                        valor = getMotDesICMS();
		else if (tag.equals("vICMSDeson"))
			valor = getvICMSDeson();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS40>");
		
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// Stored values are not checked, so null is accepted here and throws NullPointerException
		// only when it is read back.
		if ( tag.equals( "orig" ) )
			setorig( valor );			
		else if ( tag.equals( "CST" ) )
			setCST( valor);
		else if ( tag.equals( "vICMS" ) )
			setvICMS( valor );
                else if ( tag.equals( "motDesICMS" ))
                        setMotDesICMS(valor);
		else if (tag.equals("vICMSDeson"))
			setvICMSDeson(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS40>");		
	}
	
}
