package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Same tags as Icms20Auxiliar, but here the "pRedBC" tag maps to a field of the same name.
 */
class Icms51Auxiliar extends  Tags{
    
	
	String orig;
	String CST;
	String modBC;
	String pRedBC;
	String vBC;
	String pICMS;
	String vICMS;
	
	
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

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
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
		else
			throw new TelleviaException("Tag não encontrada em <ICMS51>");
		// A known but unset tag throws NullPointerException here.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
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
		else
			throw new TelleviaException("Tag não encontrada em <ICMS51>");
	}
}
