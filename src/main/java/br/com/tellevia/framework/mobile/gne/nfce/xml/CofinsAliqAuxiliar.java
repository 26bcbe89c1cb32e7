/*
 * Holds four strings that callers fill and read by tag name through inserirTag and pesquisarTag,
 * or directly through the getters, setters and package-private fields, all of which share the same
 * storage.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts only CST, vBC, pCOFINS and vCOFINS. The tags qBCProd and vAliqProd are rejected with
 * TelleviaException.
 */
class CofinsAliqAuxiliar extends Tags {
	String CST = "";
  /**
   * Unlike CST, these three start as null, so looking one up before it has been inserted throws
   * NullPointerException at toCharArray rather than returning an empty array.
   */
  String vBC;
  String pCOFINS;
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

	public String getvCOFINS() {
		return vCOFINS;
	}

	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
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

		else throw new TelleviaException("Tag não encontrada em <COFINSALIQ>");

		// Each call builds a new array, so changing it leaves the stored string untouched.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor)throws TelleviaException{

		// Matching is exact and case-sensitive, and values are stored unchecked, null included.
		if(tag.equals("CST"))
			setCST(valor);

		else if(tag.equals("vBC"))
			setvBC(valor);

		else if(tag.equals("pCOFINS"))
			setpCOFINS(valor);

		else if(tag.equals("vCOFINS"))
			setvCOFINS(valor);
		else throw new TelleviaException("Tag não encontrada em <COFINSALIQ>");
	}
}
