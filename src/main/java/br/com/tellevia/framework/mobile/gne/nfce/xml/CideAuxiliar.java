/*
 * Holds the three values of a CIDE group as strings and lets generic code read or write them by
 * tag name through the Tags overrides. inserirTag routes a name to its setter, and pesquisarTag
 * routes it to its getter and returns the characters.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class CideAuxiliar extends Tags {
	/**
	 * Each field starts as an empty string, so a lookup before any insert yields an empty array
	 * rather than failing.
	 */
	String qBCProd = "";
	String vAliqProd = "";
	String vCIDE = "";
	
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
	public String getvCIDE() {
		return vCIDE;
	}
	public void setvCIDE(String vCIDE) {
		this.vCIDE = vCIDE;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		// No initial value is needed, since every branch either assigns or throws.
		String valor;
		// Names are matched with equals, so case matters, and a null tag throws
		// NullPointerException.
		if(tag.equals("qBCProd")){
			valor = getqBCProd(); 
		}else if(tag.equals("vAliqProd")){
			valor = getvAliqProd(); 
		}else if(tag.equals("vCIDE")){
			valor = getvCIDE(); 
		}else{
			throw new TelleviaException("Tag não encontrada em <CIDE>");
   		}
		// If inserirTag stored a null, this call throws NullPointerException instead of the
		// TelleviaException used for unknown tags.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if(tag.equals("qBCProd")){
			setqBCProd(valor);
		}else if(tag.equals("vAliqProd")){
			setvAliqProd(valor);
		}else if(tag.equals("vCIDE")){
			setvCIDE(valor);
		}else{
			throw new TelleviaException("Tag não encontrada em <CIDE>");
   		}		
	}
}
