/*
 * Collects one item's ICMS51 values as strings. They are orig, CST, modBC, vBC, pICMS and vICMS,
 * the pRedBC tag, vICMSOp, pDif and vICMSDif, and vBCFCP, pFCP and vFCP. inserirTag and
 * pesquisarTag dispatch on the same thirteen names, and any other name throws TelleviaException
 * naming ICMS51. No arithmetic links the values: vICMSDif is stored as given, not derived from
 * vICMSOp and pDif.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * The ICMS51 tags, with vICMSOp, pDif, vICMSDif and the FCP values; the "pRedBC" tag maps to a
 * field of the same name.
 */
class Icms51Auxiliar extends  Tags{
	/**
	 * Every field starts as an empty string, so reading a tag before inserting it returns a
	 * zero-length array.
	 */
	String vICMSOp = "";
	String pDif = "";
	String vICMSDif = "";
	String vBCFCP = "";
	String pFCP = "";
	String vFCP = "";
    
	
	String orig = "";
	String CST = "";
	String modBC = "";
	/**
	 * In Icms20Auxiliar the pRedBC tag lands in a field named pRedBC20. Here the tag, the field
	 * and the accessors all share the name pRedBC.
	 */
	String pRedBC = "";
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
	public String getpRedBC() {
		return pRedBC;
	}
	public void setpRedBC(String pRedBC) {
		this.pRedBC = pRedBC;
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

	public String getvICMSOp() {
		return vICMSOp;
	}
	public void setvICMSOp(String vICMSOp) {
		this.vICMSOp = vICMSOp;
	}
	public String getpDif() {
		return pDif;
	}
	public void setpDif(String pDif) {
		this.pDif = pDif;
	}
	public String getvICMSDif() {
		return vICMSDif;
	}
	public void setvICMSDif(String vICMSDif) {
		this.vICMSDif = vICMSDif;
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

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		// The chain tests thirteen names in order with case-sensitive equals. vFCP, last in line,
		// is reached after twelve failed tests, and a name such as VBC never matches. A null tag
		// throws NullPointerException.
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
			valor = getpRedBC();
		else if (tag.equals("vICMSOp"))
			valor = getvICMSOp();
		else if (tag.equals("pDif"))
			valor = getpDif();
		else if (tag.equals("vICMSDif"))
			valor = getvICMSDif();
		else if (tag.equals("vBCFCP"))
			valor = getvBCFCP();
		else if (tag.equals("pFCP"))
			valor = getpFCP();
		else if (tag.equals("vFCP"))
			valor = getvFCP();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS51>");
		// Returns a copy, so edits to the array do not reach the field. A null stored through a
		// setter throws NullPointerException here.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// Any value, including null or an empty string, is stored as passed. An unknown tag throws
		// before any field is touched.
		if ( tag.equals( "orig" ))
			setorig( valor );			
		else if ( tag.equals( "CST" ))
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
			setpRedBC( valor );
		else if (tag.equals("vICMSOp"))
			setvICMSOp(valor);
		else if (tag.equals("pDif"))
			setpDif(valor);
		else if (tag.equals("vICMSDif"))
			setvICMSDif(valor);
		else if (tag.equals("vBCFCP"))
			setvBCFCP(valor);
		else if (tag.equals("pFCP"))
			setpFCP(valor);
		else if (tag.equals("vFCP"))
			setvFCP(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS51>");
	}
}
