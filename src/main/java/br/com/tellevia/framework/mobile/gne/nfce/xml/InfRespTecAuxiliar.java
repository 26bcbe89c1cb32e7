/*
 * Keeps the infRespTec group as six string fields, read and written either through accessors or by
 * XML tag name through the Tags dispatch. Unknown names throw TelleviaException naming
 * <infRespTec>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds infRespTec: the technical responsible declared in each NFC-e.
 */
class InfRespTecAuxiliar extends Tags {

	/**
	 * All six start empty, so unset tags read back as zero-length arrays.
	 */
	String CNPJ = "";
	String xContato = "";
	String email = "";
	String Fone = "";
	String idCSRT = "";
	String CSRT = "";

	public String getCNPJ() {
		return CNPJ;
	}
	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}
	/**
	 * The accessors drop the x of the xContato tag, and pesquisarTag and inserirTag translate
	 * between the two spellings.
	 */
	public String getContato() {
		return xContato;
	}
	public void setContato(String xContato) {
		this.xContato = xContato;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFone() {
		return Fone;
	}
	public void setFone(String Fone) {
		this.Fone = Fone;
	}
	public String getIdCSRT() {
		return idCSRT;
	}
	public void setIdCSRT(String idCSRT) {
		this.idCSRT = idCSRT;
	}
	public String getCSRT() {
		return CSRT;
	}
	public void setCSRT(String CSRT) {
		this.CSRT = CSRT;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		// Tag names match exactly and case-sensitively, so Fone is accepted but fone is not.
		if ( tag.equals( "CNPJ" ) )
			valor = getCNPJ();
		else if ( tag.equals( "xContato" ) )
			valor = getContato();
		else if ( tag.equals( "email" ) )
			valor = getEmail();
		else if ( tag.equals( "Fone" ) )
			valor = getFone();
		else if ( tag.equals( "idCSRT" ) )
			valor = getIdCSRT();
		else if ( tag.equals( "CSRT" ) )
			valor = getCSRT();
		else
			throw new TelleviaException("Tag não encontrada em <infRespTec>");
		return valor.toCharArray();
	}

	/**
	 * Stores valor as given and overwrites any earlier value for the same tag. A null tag fails on
	 * tag.equals.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if ( tag.equals( "CNPJ" ) )
			setCNPJ( valor );
		else if ( tag.equals( "xContato" ) )
			setContato( valor );
		else if ( tag.equals( "email" ) )
			setEmail( valor );
		else if ( tag.equals( "Fone" ) )
			setFone( valor );
		else if ( tag.equals( "idCSRT" ) )
			setIdCSRT( valor );
		else if ( tag.equals( "CSRT" ) )
			setCSRT( valor );
		else
			throw new TelleviaException("Tag não encontrada em <infRespTec>");
	}
}
