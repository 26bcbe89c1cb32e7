/*
 * Keeps the COFINSQTDE group's values as strings and moves them through the shared Tags interface.
 * inserirTag routes a tag name to its setter, and pesquisarTag routes the name to the matching
 * getter and returns the value as a new char array. Values are stored exactly as given, with no
 * format or length check.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Maps the four COFINSQTDE tag names to string fields. Names are matched exactly and
 * case-sensitively; any other name throws TelleviaException.
 */
class CofinsQtdeAuxiliar extends Tags{
	
	/**
	 * All four stay null until inserirTag or a setter writes them.
	 */
	String CST, qBCProd, vAliqProd, vCOFINS;

	public String getCST() {
		return CST;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	public String getvCOFINS() {
		return vCOFINS;
	}

	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}
	
	@Override
	public char[] pesquisarTag(String tag)throws TelleviaException {
		String valor = "";

		if (tag.equals ("CST"))
			valor = getCST ();
		else if (tag.equals ("vCOFINS"))
			valor = getvCOFINS ();
		else if (tag.equals ("qBCProd"))
			valor = getqBCProd ();
		else if (tag.equals ("vAliqProd"))
			valor = getvAliqProd ();
		else
			throw new TelleviaException ("Tag não encontrada em <COFINSQTDE>");

		// Every matched branch replaces the empty default. A tag that was never written therefore
		// yields null here, and toCharArray raises NullPointerException.
		return valor.toCharArray ();
	}
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals ("CST"))
			setCST (valor);
		else if (tag.equals ("vCOFINS"))
			setvCOFINS (valor);
		else if (tag.equals ("qBCProd"))
			setqBCProd (valor);
		else if (tag.equals ("vAliqProd"))
			setvAliqProd (valor);
		else
			throw new TelleviaException ("Tag não encontrada em <COFINSQTDE>");
	}
	

}
