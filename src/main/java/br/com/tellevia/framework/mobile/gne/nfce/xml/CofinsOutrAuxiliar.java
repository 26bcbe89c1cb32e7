/*
 * Holds six strings that callers fill and read by tag name through inserirTag and pesquisarTag, or
 * directly through the getters, setters and package-private fields, which all share one storage.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts vBC and pCOFINS as well as qBCProd and vAliqProd, plus CST and vCOFINS. Nothing here
 * enforces using one pair over the other.
 */
class CofinsOutrAuxiliar extends Tags {
	String CST = "";
  /**
   * Only CST starts as an empty string; these five start null, so looking one up before it has
   * been inserted throws NullPointerException at toCharArray instead of returning an empty array.
   */
  String vBC;
  String pCOFINS;
  String qBCProd;
  String vAliqProd;
  String vCOFINS;

	public String getCST() {
		return CST;
	}


	public void setCST(String cST) {
		CST = cST;
	}


	public String getvBC() {
		return vBC;
	}


	public void setvBC(String vBC) {
		this.vBC = vBC;
	}


	public String getpCOFINS() {
		return pCOFINS;
	}


	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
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
		// Every branch that does not throw overwrites this starting value.
		String valor = "";

		// A null tag throws NullPointerException here, before the TelleviaException branch is
		// reached.
		if(tag.equals("CST"))
			valor = getCST();

		else if(tag.equals("vBC"))
			valor = getvBC();

		else if(tag.equals("pCOFINS"))
			valor = getpCOFINS();

		else if(tag.equals("vCOFINS"))
			valor = getvCOFINS();

		else if(tag.equals("qBCProd"))
			valor = getqBCProd();

		else if(tag.equals("vAliqProd"))
			valor = getvAliqProd();

		else throw new TelleviaException("Tag não encontrada em <COFINSOUTR>");

		// The array is built fresh on each call, so a caller changing it leaves the stored string
		// as it was.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException{
		// Matching is exact and case-sensitive, and an unknown name throws before any field
		// changes.
		if(tag.equals("CST"))
			setCST(valor);

		else if(tag.equals("vBC"))
			setvBC(valor);

		else if(tag.equals("pCOFINS"))
			setpCOFINS(valor);

		else if(tag.equals("vCOFINS"))
			setvCOFINS(valor);

		else if(tag.equals("qBCProd"))
			setqBCProd(valor);

		else if(tag.equals("vAliqProd"))
			setvAliqProd(valor);

		else throw new TelleviaException("Tag não encontrada em <COFINSOUTR>");
	}
}
