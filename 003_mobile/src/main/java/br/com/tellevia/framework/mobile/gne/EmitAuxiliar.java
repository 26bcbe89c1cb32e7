/*
 * Holds emitter data as strings and serves it through the Tags lookup and insert by tag name. Both
 * methods walk the same if-chain, so the first matching branch picks the field, and a tag that
 * matches no branch raises TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class EmitAuxiliar extends Tags{

    String CNPJ; 
	String CPF; 
	String xNome; 
	String IE; 
	String CRT;
	
	public String getCNPJ() {
		return CNPJ;
	}
	public void setCNPJ(String cNPJ) {
		CNPJ = cNPJ;
	}
	public String getCPF() {
		return CPF;
	}
	public void setCPF(String cPF) {
		CPF = cPF;
	}
	public String getxNome() {
		return xNome;
	}
	public void setxNome(String xNome) {
		this.xNome = xNome;
	}
	public String getIE() {
		return IE;
	}
	public void setIE(String iE) {
		IE = iE;
	}
	public String getCRT() {
		return CRT;
	}
	public void setCRT(String cRT) {
		CRT = cRT;
	}

	@Override
	public char[] pesquisarTag(String tag)throws TelleviaException {
		String valor;
		if(tag.equals("")){
			valor = getCNPJ();
		}else if (tag.equals("")){
			valor = getCPF();
		}else if (tag.equals("xNome")){
			valor = getxNome();
		}else if (tag.equals("")){
			valor = getIE();
		}else if (tag.equals("")){
			valor = getCRT();
		}else {
			throw new TelleviaException("Tag não encontrada <EMIT> ");
		}
		 // A field never set is still null here, and toCharArray then throws NullPointerException.
		 return valor.toCharArray();	
	}
	
	@Override
	public void inserirTag(String tag, String valor)
			throws TelleviaException {
		// Same branch order as pesquisarTag, so a value stored under a tag is read back by that
		// same tag.
		if(tag.equals("")){
			setCNPJ(valor);
		}else if (tag.equals("")){
			setCPF(valor);
		}else if (tag.equals("xNome")){
			setxNome(valor);
		}else if (tag.equals("")){
			setIE(valor);
		}else if (tag.equals("")){
			setCRT(valor);
		}else {
			throw new TelleviaException("Tag não encontrada <EMIT> ");
		}
		
		
	}

    
}
