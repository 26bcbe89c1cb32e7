/*
 * Stores the emitter's identification values as strings and exposes them by tag name. inserirTag
 * routes a tag name to the matching setter, and pesquisarTag routes it to the matching getter and
 * returns the value as a new char array. Both methods accept the same six names and throw
 * TelleviaException for any other, so a name that was written can be read back. Values are stored
 * as given, and IM is the only one checked for length.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds emitter values as strings keyed by tag name. Every tag that inserirTag accepts can also be
 * read back by pesquisarTag.
 */
class EmitAuxiliar extends Tags {


	/**
	 * Every field starts as an empty string, so reading a tag that was never inserted yields a
	 * zero-length array instead of failing.
	 */
	String CNPJ = "";
	String CPF = "";
	String xNome = "";
	String IE = "";
        private String IM = "";
	String CRT = "";
	
	
	public String getCNPJ() {
		return CNPJ;
	}
	public void setCNPJ(String cNPJ) {
		CNPJ = cNPJ;
	}
	public String getCPF() {
		return CPF;
	}
	public void setCPF(String cPF) {
		CPF = cPF;
	}
	public String getxNome() {
		return xNome;
	}
	public void setxNome(String xNome) {
		this.xNome = xNome;
	}
	public String getIE() {
		return IE;
	}
	public void setIE(String iE) {
		IE = iE;
	}

	public String getCRT() {
		return CRT;
	}
	public void setCRT(String cRT) {
		CRT = cRT;
	}
	

	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		// Matching is case-sensitive, so "cnpj" throws TelleviaException. A null tag throws
		// NullPointerException at the first equals.
		String valor = "";
		if ( tag.equals( "CNPJ" ) )
			valor = getCNPJ();			
		else if ( tag.equals( "CPF" ) )
			valor = getCPF();
		else if ( tag.equals( "xNome" ) )
			valor = getxNome();
		else if ( tag.equals( "IE" ) )
			valor = getIE();
                else if ( tag.equals("IM") )
                    valor = getIM();

		else if ( tag.equals( "CRT" ) )
			valor = getCRT();

		else
			throw new TelleviaException("Tag não encontrada <EMIT> ");
		
		// If a setter stored null, toCharArray throws NullPointerException here. Otherwise the
		// caller gets its own copy, so changing the array leaves the field unchanged.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		if ( tag.equals( "CNPJ" ) )
			setCNPJ( valor );			
		else if ( tag.equals( "CPF" ) )
			setCPF( valor );
		else if ( tag.equals( "xNome" ) )
			setxNome( valor );
		else if ( tag.equals( "IE" ) )
			setIE(valor);
                else if (tag.equals("IM")) {
                    // IM is the only tag with a length check: 15 characters pass, 16 throw. A null
                    // value throws NullPointerException here.
                    if (valor.length() > 15)
                        throw new TelleviaException("Tamanho do valor informado para a tag IM está inválido. Deve ser menor ou igual a 15");
                    // setIM itself does no check, so code in this package that calls it directly
                    // can store a value longer than 15 characters.
                    setIM(valor);
                }
		else if ( tag.equals( "CRT" ) )
			setCRT( valor);
		else 
			throw new TelleviaException("Tag não encontrada <EMIT> ");
		
	}

    String getIM() {
        return IM;
    }

    void setIM(String iM) {
        this.IM = iM;
    }
	
	
}
