/*
 * Stores the COFINS values of a quantity-based group as strings and lets generic code read or
 * write them by tag name through the Tags overrides. Both directions map the same four names to
 * their accessors.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts only CST, qBCProd, vAliqProd and vCOFINS. The tags vBC and pCOFINS, which the other
 * COFINS holders here take, throw TelleviaException.
 */
class CofinsQtdeAuxiliar extends Tags {
	String CST = "";
  /**
   * Unlike CST, these three start as null, so pesquisarTag on any of them throws
   * NullPointerException from toCharArray until inserirTag has set it.
   */
  String qBCProd;
  String vAliqProd;
  String vCOFINS;
  
	public String getCST() {
		return CST;
	}
	public void setCST(String cST) {
		CST = cST;
	}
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
	public String getvCOFINS() {
		return vCOFINS;
	}
	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// This empty default never reaches the return, because every branch either replaces it or
		// throws.
		String valor = "";

		if(tag.equals("CST"))
			valor = getCST();

		else if(tag.equals("vCOFINS"))
			valor = getvCOFINS();

		else if(tag.equals("qBCProd"))
			valor = getqBCProd();

		else if(tag.equals("vAliqProd"))
			valor = getvAliqProd();

		else throw new TelleviaException("Tag não encontrada em <COFINSQTDE>");

		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{

		// Tag names are compared case-sensitively, and an unknown name throws without changing any
		// field.
		if(tag.equals("CST"))
			setCST(valor);

		else if(tag.equals("vCOFINS"))
			setvCOFINS(valor);

		else if(tag.equals("qBCProd"))
			setqBCProd(valor);

		else if(tag.equals("vAliqProd"))
			setvAliqProd(valor);
		else
			throw new TelleviaException("Tag não encontrada em <COFINSQTDE>");
	}
}
