/*
 * Keeps a single CST string reachable only by the exact tag name CST. Any other name throws
 * TelleviaException naming <PISSN>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the PISSN CST of the item (not kept in GNE_Framework.xml).
 */
class PisSnAuxiliar extends Tags {

	/**
	 * Starts empty, so an unset CST reads back as a zero-length array.
	 */
	String CST = "";

	public String getCST() {
		return CST;
	}
	public void setCST(String CST) {
		this.CST = CST;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if ( tag.equals( "CST" ) )
			valor = getCST();
		else
			throw new TelleviaException("Tag não encontrada em <PISSN>");
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Overwrites any earlier CST with valor as given.
		if ( tag.equals( "CST" ) )
			setCST( valor );
		else
			throw new TelleviaException("Tag não encontrada em <PISSN>");
	}
}
