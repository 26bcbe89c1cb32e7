/*
 * Holds the NCM, CFOP and indTot values of a PROD group and exposes them through the name-keyed
 * Tags interface: pesquisarTag returns a stored value as characters, inserirTag stores one, and
 * any other name raises TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Guarda as tags NCM, CFOP e indTot do grupo PROD
 */
class ProdAuxiliar extends Tags {

	String NCM;
	String CFOP;
	String indTot;
		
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
	

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		
		// Names are matched case-sensitively, so "ncm" or "cfop" fall through to the exception.
		if (tag.equals("NCM")) {
			valor = getNCM();
		} else if (tag.equals("CFOP")) {
			valor = getCFOP();
		} else if (tag.equals("indTot")) {
			valor = getIndTot();
		} else {
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}
		
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Each call overwrites the previous value of the matched field.
		if (tag.equals("NCM")) {
			setNCM(valor);
		} else if (tag.equals("CFOP")) {
			setCFOP(valor);
		} else if (tag.equals("indTot")) {
			setIndTot(valor);
		}else {
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}

	}
}
