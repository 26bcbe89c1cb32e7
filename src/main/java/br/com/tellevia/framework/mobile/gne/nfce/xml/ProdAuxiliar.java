/*
 * Holds nine string values keyed by tag name. Each insert goes to a setter, and each lookup goes
 * to the matching getter, whose result is returned as a new char array. The fields start as empty
 * strings, so a lookup before the matching insert returns a zero-length array. Both chains list
 * the same nine names in the same order, and a name added to only one chain would be writable but
 * not readable, or the reverse.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts NCM, CFOP, indTot, CEST, indEscala, CNPJFab, cBenef, cEAN and cEANTrib. Every other
 * name throws TelleviaException.
 */
class ProdAuxiliar extends Tags{
	/**
	 * All nine fields are package-private, so other code in this package can read or assign them
	 * without the tag-name check.
	 */
	String CEST = "";
	String indEscala = "";
	String CNPJFab = "";
	String cBenef = "";
	String cEAN = "";
	String cEANTrib = "";

	String NCM = "";
	String CFOP = "";
	String indTot = "";
	
	public String getNCM() {
		return NCM;
	}


	public void setNCM(String nCM) {
		NCM = nCM;
	}


	public String getCFOP() {
		return CFOP;
	}


	public void setCFOP(String cFOP) {
		CFOP = cFOP;
	}


	public String getIndTot() {
		return indTot;
	}


	public void setIndTot(String indTot) {
		this.indTot = indTot;
	}

	

	public String getCEST() {
		return CEST;
	}
	public void setCEST(String CEST) {
		this.CEST = CEST;
	}
	public String getIndEscala() {
		return indEscala;
	}
	public void setIndEscala(String indEscala) {
		this.indEscala = indEscala;
	}
	public String getCNPJFab() {
		return CNPJFab;
	}
	public void setCNPJFab(String CNPJFab) {
		this.CNPJFab = CNPJFab;
	}
	public String getcBenef() {
		return cBenef;
	}
	public void setcBenef(String cBenef) {
		this.cBenef = cBenef;
	}
	public String getcEAN() {
		return cEAN;
	}
	public void setcEAN(String cEAN) {
		this.cEAN = cEAN;
	}
	public String getcEANTrib() {
		return cEANTrib;
	}
	public void setcEANTrib(String cEANTrib) {
		this.cEANTrib = cEANTrib;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		
		// This has no initial value. That is allowed because every branch that reaches the return
		// assigns it, and the else branch throws.
		String valor;
		// Names are matched exactly and case-sensitively, so "ncm" throws TelleviaException, and a
		// null tag throws NullPointerException at this first equals call.
		if(tag.equals("NCM"))
		{
			valor = getNCM();
		}
		else if(tag.equals("CFOP"))
		{
			valor = getCFOP();
		}
		else if(tag.equals("indTot"))
		{
			valor = getIndTot();
		}
		else if (tag.equals("CEST"))
		{
			valor = getCEST();
		}
		else if (tag.equals("indEscala"))
		{
			valor = getIndEscala();
		}
		else if (tag.equals("CNPJFab"))
		{
			valor = getCNPJFab();
		}
		else if (tag.equals("cBenef"))
		{
			valor = getcBenef();
		}
		else if (tag.equals("cEAN"))
		{
			valor = getcEAN();
		}
		else if (tag.equals("cEANTrib"))
		{
			valor = getcEANTrib();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}
		
		// If a setter stored null, this call throws NullPointerException instead of returning an
		// array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Calling this twice with the same tag keeps only the second value.
		if(tag.equals("NCM"))
		{
			setNCM(valor);
		}
		else if(tag.equals("CFOP"))
		{
			setCFOP(valor);
		}
		else if(tag.equals("indTot"))
		{
			setIndTot(valor);
		}
		else if (tag.equals("CEST"))
		{
			setCEST(valor);
		}
		else if (tag.equals("indEscala"))
		{
			setIndEscala(valor);
		}
		else if (tag.equals("CNPJFab"))
		{
			setCNPJFab(valor);
		}
		else if (tag.equals("cBenef"))
		{
			setcBenef(valor);
		}
		else if (tag.equals("cEAN"))
		{
			setcEAN(valor);
		}
		else if (tag.equals("cEANTrib"))
		{
			setcEANTrib(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}
		
	}

}
