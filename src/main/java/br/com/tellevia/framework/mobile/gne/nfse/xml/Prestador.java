/*
 * Keeps six string values of the Prestador group, read and written either through accessors or by
 * XML tag name through the Tags dispatch. The dispatch throws TelleviaException naming <Prestador>
 * for unknown names.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * The prestador of the NFS-e, read and written by tag name; every value starts empty.
 */
class Prestador extends Tags {

	/**
	 * All start empty. Cnpj and Cpf are separate fields, and nothing here stops both from being
	 * set.
	 */
	String Cnpj = "";
	String Cpf = "";
	String xNome = "";
	String xFant = "";
	String IM = "";
	String IE = "";

	public String getCnpj() {
		return Cnpj;
	}
	public void setCnpj(String Cnpj) {
		this.Cnpj = Cnpj;
	}
	public String getCpf() {
		return Cpf;
	}
	public void setCpf(String Cpf) {
		this.Cpf = Cpf;
	}
	public String getxNome() {
		return xNome;
	}
	public void setxNome(String xNome) {
		this.xNome = xNome;
	}
	public String getxFant() {
		return xFant;
	}
	public void setxFant(String xFant) {
		this.xFant = xFant;
	}
	public String getIm() {
		return IM;
	}
	public void setIm(String IM) {
		this.IM = IM;
	}
	public String getIe() {
		return IE;
	}
	public void setIe(String IE) {
		this.IE = IE;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		// Names match exactly and case-sensitively. IM and IE are matched in capitals but read
		// through getIm and getIe.
		if ( tag.equals( "Cnpj" ) )
			valor = getCnpj();
		else if ( tag.equals( "Cpf" ) )
			valor = getCpf();
		else if ( tag.equals( "xNome" ) )
			valor = getxNome();
		else if ( tag.equals( "xFant" ) )
			valor = getxFant();
		else if ( tag.equals( "IM" ) )
			valor = getIm();
		else if ( tag.equals( "IE" ) )
			valor = getIe();
		else
			throw new TelleviaException("Tag não encontrada em <Prestador>");
		// Returns a new array, and an unset field gives length zero.
		return valor.toCharArray();
	}

	/**
	 * Stores valor as given, replacing any earlier value for that tag. A null tag fails on
	 * tag.equals.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if ( tag.equals( "Cnpj" ) )
			setCnpj( valor );
		else if ( tag.equals( "Cpf" ) )
			setCpf( valor );
		else if ( tag.equals( "xNome" ) )
			setxNome( valor );
		else if ( tag.equals( "xFant" ) )
			setxFant( valor );
		else if ( tag.equals( "IM" ) )
			setIm( valor );
		else if ( tag.equals( "IE" ) )
			setIe( valor );
		else
			throw new TelleviaException("Tag não encontrada em <Prestador>");
	}
}
