package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ISSQN> values as strings. There is no orig field here, so a caller using the ICMS tag
 * set gets TelleviaException for "orig".
 */
class IssQnAuxiliar extends Tags {
	
	String vBC, vAliq, vISSQN, cMunFG, cListServ, cSitTrib;
	
	public String getvBC() {
		return vBC;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getvAliq() {
		return vAliq;
	}

	public void setvAliq(String vAliq) {
		this.vAliq = vAliq;
	}

	public String getvISSQN() {
		return vISSQN;
	}

	public void setvISSQN(String vISSQN) {
		this.vISSQN = vISSQN;
	}

	public String getcMunFG() {
		return cMunFG;
	}

	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}

	public String getcListServ() {
		return cListServ;
	}

	public void setcListServ(String cListServ) {
		this.cListServ = cListServ;
	}

	public String getcSitTrib() {
		return cSitTrib;
	}

	public void setcSitTrib(String cSitTrib) {
		this.cSitTrib = cSitTrib;
	}

	/**
	 * Each call returns a new array from toCharArray, so changing the result does not change the
	 * stored string. A field that was never set gives NullPointerException.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";

		if (tag.equals("vBC"))
			valor = getvBC();
		else if (tag.equals("vAliq"))
			valor = getvAliq();
		else if (tag.equals("vISSQN"))
			valor = getvISSQN();
		else if (tag.equals("cMunFG"))
			valor = getcMunFG();
		else if (tag.equals("cListServ"))
			valor = getcListServ();
		else if (tag.equals("cSitTrib"))
			valor = getcSitTrib();
		else
			throw new TelleviaException("Tag não encontrada em <ISSQN>");

		return valor.toCharArray();
	}

	/**
	 * Stores valor unchecked under the same six names pesquisarTag reads. Unknown tags throw and
	 * leave every field unchanged.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		if (tag.equals("vBC"))
			setvBC(valor);
		else if (tag.equals("vAliq"))
			setvAliq(valor);
		else if (tag.equals("vISSQN"))
			setvISSQN(valor);
		else if (tag.equals("cMunFG"))
			setcMunFG(valor);
		else if (tag.equals("cListServ"))
			setcListServ(valor);
		else if (tag.equals("cSitTrib"))
			setcSitTrib(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ISSQN>");

	}

}
