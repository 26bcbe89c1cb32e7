/*
 * Keeps one string, VersaoNT, readable and writable only by the exact tag name VersaoNT. Any other
 * name throws TelleviaException naming <NT>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds CONFIGURACAO\NT: the version of the technical note in force (400 = 4.00).
 */
class NtAuxiliar extends Tags {

	/**
	 * Starts empty, so reading it before any insert returns a zero-length array.
	 */
	String VersaoNT = "";

	public String getVersaoNT() {
		return VersaoNT;
	}
	public void setVersaoNT(String VersaoNT) {
		this.VersaoNT = VersaoNT;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if ( tag.equals( "VersaoNT" ) )
			valor = getVersaoNT();
		else
			throw new TelleviaException("Tag não encontrada em <NT>");
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Overwrites the stored version with valor as given.
		if ( tag.equals( "VersaoNT" ) )
			setVersaoNT( valor );
		else
			throw new TelleviaException("Tag não encontrada em <NT>");
	}
}
