/*
 * Holds the fields of the group that the error text calls <ICMS30>, as strings behind the Tags
 * lookup and insert by tag name. Lookup and insert test the tag in the same branch order, and the
 * first match selects one getter or setter. A tag matching no branch raises TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class Icms30Auxiliar extends Tags{

	String orig;
	String CST; 
	String modBCST;
	String pMVAST;
	String pRedBCST;
	String vBCST;
	String pICMSST; 
	String vICMSST; 
	
	public String getorig() {
		return orig;
	}
	/**
	 * Any value is accepted and dropped, so orig stays null.
	 */
	public void setorig(String orig) {
		//ACEITA QUALQUER COISA DE ORIGEM
	}
	

	public String getCST() {
		return CST;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public String getModBCST() {
		return modBCST;
	}
	public void setModBCST(String modBCST) {
		this.modBCST = modBCST;
	}
	public String getpMVAST() {
		return pMVAST;
	}
	public void setpMVAST(String pMVAST) {
		this.pMVAST = pMVAST;
	}
	public String getpRedBCST() {
		return pRedBCST;
	}
	public void setpRedBCST(String pRedBCST) {
		this.pRedBCST = pRedBCST;
	}
	public String getvBCST() {
		return vBCST;
	}
	public void setvBCST(String vBCST) {
		this.vBCST = vBCST;
	}
	public String getpICMSST() {
		return pICMSST;
	}
	public void setpICMSST(String pICMSST) {
		this.pICMSST = pICMSST;
	}
	public String getvICMSST() {
		return vICMSST;
	}
	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// The initial value is always overwritten by a branch or bypassed by the throw at the end
		// of the chain.
		String valor = "";
		if(tag.equals("orig")){
			valor = getorig();
		}else if(tag.equals("")){
			valor = getCST();
		} else if(tag.equals("")){
			valor = getModBCST();
		} else if(tag.equals("pMVAST")){
			valor = getpMVAST();
		}else if(tag.equals("")){
			valor = getpRedBCST();
		}else if(tag.equals("")){
			valor = getvBCST();
		}else if(tag.equals("pICMSST")){
			valor = getpICMSST();
		}else if(tag.equals("vICMSST")){
			valor = getvICMSST();
		}else {
			throw new TelleviaException("Tag não encontrada em <ICMS30>");
		}
		 // A field left null, orig included, makes toCharArray throw NullPointerException rather
		 // than TelleviaException.
		 return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Branches run in the same order as pesquisarTag, and the first match picks the setter;
		// unknown tags throw.
		if(tag.equals("orig")){
		    setorig(valor);
		}else if(tag.equals("")){
			setCST(valor);
		} else if(tag.equals("")){
			setModBCST(valor);
		} else if(tag.equals("pMVAST")){
			setpMVAST(valor);
		}else if(tag.equals("")){
			setpRedBCST(valor);
		}else if(tag.equals("")){
			setvBCST(valor);
		}else if(tag.equals("pICMSST")){
			setpICMSST(valor);
		}else if(tag.equals("vICMSST")){
			setvICMSST(valor);
		}else {
			throw new TelleviaException("Tag não encontrada em <ICMS30>");
		}
		
	}
	

    
}
