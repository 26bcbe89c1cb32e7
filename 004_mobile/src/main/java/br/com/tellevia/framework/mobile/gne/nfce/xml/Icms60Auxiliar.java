package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds retained substitution values: orig, CST, vBCSTRet and vICMSSTRet. No other tags are
 * accepted.
 */
class Icms60Auxiliar extends  Tags{

	String orig;
	String CST;
	String vBCSTRet;
	String vICMSSTRet;
	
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
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		String valor = "";
		if ( tag.equals( "orig" ) )
			valor = getorig();			
		else if ( tag.equals( "CST" ) )
			valor = getCST();
		else if ( tag.equals( "vBCSTRet" ) )
			valor = getvBCSTRet();
		else if ( tag.equals( "vICMSSTRet" ))
			valor = getvICMSSTRet();
		else
			throw new TelleviaException("Tag não encontrada em <ICMS60>");
		
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		if ( tag.equals( "orig" ))
			setorig( valor );			
		else if ( tag.equals( "CST" ) )
			setCST( valor );
		else if ( tag.equals( "vBCSTRet" ) )
			setvBCSTRet( valor );
		else if ( tag.equals( "vICMSSTRet" ) )
			setvICMSSTRet( valor);
		else 
			throw new TelleviaException("Tag não encontrada em <ICMS60>");
	}
}
