/*
 * Stores the five COFINSST values as strings and exposes them by tag name. inserirTag routes a tag
 * name to its setter, and pesquisarTag routes the same five names to the getters and returns the
 * value as a char array. Because both chains test the same names, a value inserted under a name
 * reads back under that name. Any other name, in either direction, throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <COFINSST> values as raw strings. Tags are matched by exact, case-sensitive name.
 */
class CofinsStAuxiliar extends Tags {
	/**
	 * The fields are package-private, so other classes in this package can read or write them
	 * directly without going through the tag methods.
	 */
	String vBC = "";
	String pCOFINS = "";
	String qBCProd = "";
	String vAliqProd = "";
	String vCOFINS = "";
	
	public CofinsStAuxiliar() {
	}
	
	public String getvBC() {
		return vBC;
	}
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	public String getpCOFINS() {
		return pCOFINS;
	}
	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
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
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// This starting value is only a placeholder. Each matched branch overwrites it, and the
		// unmatched branch throws.
		String valor = "";
		
		// A null tag throws NullPointerException here, before any name is compared.
		if (tag.equals("vBC"))
			valor = getvBC();
		else if (tag.equals("pCOFINS"))
			valor = getpCOFINS();
		else if (tag.equals("vCOFINS"))
			valor = getvCOFINS();
		else if (tag.equals("qBCProd"))
			valor = getqBCProd();
		else if (tag.equals("vAliqProd"))
			valor = getvAliqProd();
		else
			throw new TelleviaException("Tag não encontrada em <COFINSST>");
		
		// toCharArray returns a fresh array, so a caller that edits it does not change the stored
		// field. A null stored through inserirTag or a setter throws NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * Values are stored unchecked. An unknown tag throws before any field changes.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if (tag.equals("vBC"))
			setvBC(valor);
		else if (tag.equals("pCOFINS"))
			setpCOFINS(valor);
		else if (tag.equals("vCOFINS"))
			setvCOFINS(valor);
		else if (tag.equals("qBCProd"))
			setqBCProd(valor);
		else if (tag.equals("vAliqProd"))
			setvAliqProd(valor);
		else
			throw new TelleviaException("Tag não encontrada em <COFINSST>");
	}
	
	
	
}
