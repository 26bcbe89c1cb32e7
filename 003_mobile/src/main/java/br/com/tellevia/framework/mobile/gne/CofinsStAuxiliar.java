/*
 * Stores the COFINSST group's values as strings behind the Tags interface. inserirTag sends a tag
 * name to the matching setter, and pesquisarTag reads the same field back as a new char array.
 * Both methods accept the same set of names, so any value written by name can be read back by that
 * name.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Maps the five COFINSST tag names to fields. This group also has vBC and pCOFINS, which
 * COFINSQTDE lacks. Unknown names throw TelleviaException naming the group.
 */
class CofinsStAuxiliar extends Tags{
	
	
	/**
	 * These fields stay null until they are written, and no value is checked for format or length.
	 */
	String vBC,pCOFINS,qBCProd,vAliqProd,vCOFINS;

	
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
		String valor = "";

		if (tag.equals ("vBC"))
			valor = getvBC ();
		else if (tag.equals ("pCOFINS"))
			valor = getpCOFINS ();
		else if (tag.equals ("vCOFINS"))
			valor = getvCOFINS ();
		else if (tag.equals ("qBCProd"))
			valor = getqBCProd ();
		else if (tag.equals ("vAliqProd"))
			valor = getvAliqProd ();
		else
			throw new TelleviaException ("Tag não encontrada em <COFINSST>");
		// This line is reached only after a name matched, so valor holds that field's current
		// content. If the field was never set, toCharArray on null throws NullPointerException.
		return valor.toCharArray ();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals ("vBC"))
			setvBC (valor);
		else if (tag.equals ("pCOFINS"))
			setpCOFINS (valor);
		else if (tag.equals ("vCOFINS"))
			setvCOFINS (valor);
		else if (tag.equals ("qBCProd"))
			setqBCProd (valor);
		else if (tag.equals ("vAliqProd"))
			setvAliqProd (valor);
		else
			throw new TelleviaException ("Tag não encontrada em <COFINSST>");

	}

}
