/*
 * Keeps the emitter's address values as strings under seven tag names. inserirTag writes a value
 * through the setter matched by name, and pesquisarTag reads it back through the matching getter
 * as a char array. Values are stored without any check, so an empty or null string is accepted,
 * and a later insert of the same tag replaces the earlier value.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Address holder with the same tag contract as EmitAuxiliar: seven tags, each written by
 * inserirTag and read by pesquisarTag, with unknown names throwing TelleviaException.
 */
class EnderEmitAuxiliar  extends Tags{

	/**
	 * Defaults are empty strings, so pesquisarTag on a tag that was never inserted returns an
	 * empty array.
	 */
	String xLgr = "";
	String Nro = "";
	String xBairro = "";
	String cMun = "";
	String xMun = "";
	String UF = "";
	String CEP = "";
	
	public String getxLgr() {
		return xLgr;
	}
	public void setxLgr(String xLgr) {
		this.xLgr = xLgr;
	}
	public String getNro() {
		return Nro;
	}
	public void setNro(String nro) {
		Nro = nro;
	}
	public String getxBairro() {
		return xBairro;
	}
	public void setxBairro(String xBairro) {
		this.xBairro = xBairro;
	}
	public String getcMun() {
		return cMun;
	}
	public void setcMun(String cMun) {
		this.cMun = cMun;
	}
	public String getxMun() {
		return xMun;
	}
	public void setxMun(String xMun) {
		this.xMun = xMun;
	}
	public String getUF() {
		return UF;
	}
	public void setUF(String uF) {
		UF = uF;
	}
	public String getCEP() {
		return CEP;
	}
	public void setCEP(String cEP) {
		CEP = cEP;
	}
	

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		String valor = "";
		if ( tag.equals( "xLgr" ) )
			valor = getxLgr();			
		else if ( tag.equals( "Nro" ) )
			valor = getNro();
		else if ( tag.equals( "xBairro" ) )
			valor = getxBairro();
		else if ( tag.equals( "cMun" ) )
			valor = getcMun();
		else if ( tag.equals( "xMun" ) )
			valor = getxMun();
		else if ( tag.equals( "UF" ) )
			valor = getUF();
		else if ( tag.equals( "CEP" ) )
			valor = getCEP();
		else
			throw new TelleviaException("Tag não encontrada <ENDEREMIT>");
		
		// A tag that was set to null reaches this line and throws NullPointerException from
		// toCharArray instead of TelleviaException.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// The unknown-tag message here ends with a space and the one in pesquisarTag does not, so
		// code that compares exception messages sees two different texts.
		if ( tag.equals( "xLgr" ) )
			setxLgr( valor );			
		else if ( tag.equals( "Nro" ) )
			setNro( valor );
		else if ( tag.equals( "xBairro" ) )
			setxBairro( valor );
		else if ( tag.equals( "cMun" ) )
			setcMun( valor );
		else if ( tag.equals( "xMun" ) )
			setxMun( valor );
		else if ( tag.equals( "UF" ) )
			setUF( valor );
		else if ( tag.equals( "CEP" ) )
			setCEP( valor);
		else
			throw new TelleviaException("Tag não encontrada <ENDEREMIT> ");	
	}
}
