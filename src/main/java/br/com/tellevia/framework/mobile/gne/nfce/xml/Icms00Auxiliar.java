/*
 * Collects one item's ICMS00 values as strings behind the tag interface: orig, CST, modBC, vBC,
 * pICMS and vICMS, plus pFCP and vFCP. inserirTag stores the value under the exact tag name, and
 * pesquisarTag returns a fresh char array of it. Both methods recognise the same eight names and
 * throw TelleviaException for any other. The fields have package access, so code in this package
 * can also change them without going through inserirTag.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the ICMS00 values, with pFCP and vFCP, as plain strings. Amounts and rates are not parsed or validated
 * here, so their format is up to the caller.
 */
class Icms00Auxiliar extends Tags {
	/**
	 * Every field defaults to an empty string, which pesquisarTag returns as an array of length
	 * zero for a tag that was never inserted.
	 */
	String pFCP = "";
	String vFCP = "";
    
	
	String orig = "";
	String CST = "";
	String modBC = "";
	String vBC = "";
	String pICMS = "";
	String vICMS = "";
	
	public String getorig() {
		return orig;
	}
	public void setorig(String Orig) {
		orig = Orig;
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
		// Getter names can differ from tag names in case: tag modBC uses getModBC. So a new tag
		// needs its own branch here and in inserirTag.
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
		else if (tag.equals("pFCP"))
			valor = getpFCP();
		else if (tag.equals("vFCP"))
			valor = getvFCP();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS00>");
		
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// A null value is stored here without complaint and fails only later, when pesquisarTag
		// calls toCharArray on it.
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
		else if (tag.equals("pFCP"))
			setpFCP(valor);
		else if (tag.equals("vFCP"))
			setvFCP(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ICMS00>");
	}

	
}
