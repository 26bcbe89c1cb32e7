package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts only NCM, CFOP and indTot. Every other name throws TelleviaException.
 */
class ProdAuxiliar extends Tags{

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
		
		// This has no initial value. That is allowed because every branch that reaches the return
		// assigns it, and the else branch throws.
		String valor;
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
		else
		{
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}
		
		// A field that was never set is null, so this throws NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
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
		else
		{
			throw new TelleviaException("Tag não encontrada em <PROD>");
		}
		
	}

}
