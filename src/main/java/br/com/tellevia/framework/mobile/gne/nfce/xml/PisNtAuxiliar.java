/*
 * Stores one string value under the tag name CST. inserirTag writes it through setCST, and
 * pesquisarTag reads it back through getCST as a char array. It starts empty, so reading before
 * writing gives a zero-length array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Only the CST tag is accepted. Every other name throws TelleviaException on both lookup and insert.
 */
class PisNtAuxiliar extends Tags{

	String CST = "";
	

	public String getCST() {
		return CST;
	}


	public void setCST(String cST) {
		CST = cST;
	}


	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if(tag.equals("CST"))
		{
			valor = getCST();
		}
		else
		{
			throw new TelleviaException("Tag não encontr em <PISNT>");
		}
		
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// A repeated insert overwrites the earlier value.
		if(tag.equals("CST"))
		{
			setCST(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontr em <PISNT>");
		}
		
	}

}
