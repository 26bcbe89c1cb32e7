/*
 * Stores four string values keyed by tag name. inserirTag sends a value to its setter, and
 * pesquisarTag reads it back through the matching getter as a char array. Every field starts as an
 * empty string, so a lookup before any insert yields a zero-length array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts only CST, vBC, pPIS and vPIS. Any other name, qBCProd included, throws TelleviaException.
 */
class PisAliqAuxiliar extends Tags{

	/**
	 * These fields are package-private, so code in this package can set them without going through
	 * inserirTag.
	 */
	String CST = "";
	String vBC = "";
	String pPIS = "";
	String vPIS = "";
	
	public String getCST() {
		return CST;
	}


	public void setCST(String cST) {
		CST = cST;
	}


	public String getvBC() {
		return vBC;
	}


	public void setvBC(String vBC) {
		this.vBC = vBC;
	}


	public String getpPIS() {
		return pPIS;
	}


	public void setpPIS(String pPIS) {
		this.pPIS = pPIS;
	}


	public String getvPIS() {
		return vPIS;
	}


	public void setvPIS(String vPIS) {
		this.vPIS = vPIS;
	}


	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if(tag.equals("CST"))
		{
			valor = getCST();
		}
		else if(tag.equals("vBC"))
		{
			valor = getvBC();
		}
		else if(tag.equals("pPIS"))
		{
			valor = getpPIS();
		}
		else if(tag.equals("vPIS"))
		{
			valor = getvPIS();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PISALIQ>");
		}
		
		// toCharArray builds a fresh array on each call, so a caller can change it without
		// touching the stored String.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Matching is case-sensitive: "cst" falls through to the else and throws, and a null tag
		// throws NullPointerException before any branch.
		if(tag.equals("CST"))
		{
			setCST(valor);
		}
		else if(tag.equals("vBC"))
		{
			setvBC(valor);
		}
		else if(tag.equals("pPIS"))
		{
			setpPIS(valor);
		}
		else if(tag.equals("vPIS"))
		{
			setvPIS(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PISALIQ>");
		}
		
	}

}
