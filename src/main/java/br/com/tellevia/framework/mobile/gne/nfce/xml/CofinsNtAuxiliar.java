/*
 * Holds a single string, CST, reachable by tag name through pesquisarTag and inserirTag or
 * directly through its getter, setter and package-private field.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Only CST is accepted, and every other tag throws TelleviaException.
 */
class CofinsNtAuxiliar extends Tags {
	String CST = "";

	public String getCST() {
		return CST;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		String valor = "";

		if(tag.equals("CST")){
			valor = getCST();
		}else{
			throw new TelleviaException("Tag não encontrada em <COFINSNT>");
		}

		// Since CST starts empty, a lookup before any insert returns an empty array, while a null
		// stored through setCST or inserirTag makes this throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		if(tag.equals("CST")){
			setCST(valor);
		}else{
			throw new TelleviaException("Tag não encontrada em <COFINSNT>");
		}
	}
}
