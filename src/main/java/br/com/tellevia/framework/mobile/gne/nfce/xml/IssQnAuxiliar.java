/*
 * Keeps the seventeen values of an <ISSQN> group as strings keyed by exact tag name: base, rate
 * and tax, then deductions, discounts and retention, then service, municipality, country and
 * process codes. inserirTag sends each recognised name to its setter and pesquisarTag sends it to
 * its getter, so the two methods agree only through the fields. Nothing is parsed or
 * range-checked, and any unrecognised name raises TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <ISSQN> values as strings. There is no orig field here, so a caller using the ICMS tag
 * set gets TelleviaException for "orig".
 */
class IssQnAuxiliar extends Tags {
	/**
	 * These eleven fields start empty, so reading one before it is set gives a zero-length array.
	 */
	String vDeducao = "";
	String vOutro = "";
	String vDescIncond = "";
	String vDescCond = "";
	String vISSRet = "";
	/**
	 * indISS and indIncentivo are reached by lower-case tag names, although their accessors are
	 * getIndISS, setIndISS, getIndIncentivo and setIndIncentivo.
	 */
	String indISS = "";
	String cServico = "";
	String cMun = "";
	String cPais = "";
	String nProcesso = "";
	String indIncentivo = "";
	
	/**
	 * These six are the first names tested in both methods, and the other eleven follow them. Both
	 * chains must keep the same names for a stored value to be readable.
	 */
	String vBC = "", vAliq = "", vISSQN = "", cMunFG = "", cListServ = "", cSitTrib = "";
	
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

	public String getvDeducao() {
		return vDeducao;
	}
	public void setvDeducao(String vDeducao) {
		this.vDeducao = vDeducao;
	}
	public String getvOutro() {
		return vOutro;
	}
	public void setvOutro(String vOutro) {
		this.vOutro = vOutro;
	}
	public String getvDescIncond() {
		return vDescIncond;
	}
	public void setvDescIncond(String vDescIncond) {
		this.vDescIncond = vDescIncond;
	}
	public String getvDescCond() {
		return vDescCond;
	}
	public void setvDescCond(String vDescCond) {
		this.vDescCond = vDescCond;
	}
	public String getvISSRet() {
		return vISSRet;
	}
	public void setvISSRet(String vISSRet) {
		this.vISSRet = vISSRet;
	}
	public String getIndISS() {
		return indISS;
	}
	public void setIndISS(String indISS) {
		this.indISS = indISS;
	}
	public String getcServico() {
		return cServico;
	}
	public void setcServico(String cServico) {
		this.cServico = cServico;
	}
	public String getcMun() {
		return cMun;
	}
	public void setcMun(String cMun) {
		this.cMun = cMun;
	}
	public String getcPais() {
		return cPais;
	}
	public void setcPais(String cPais) {
		this.cPais = cPais;
	}
	public String getnProcesso() {
		return nProcesso;
	}
	public void setnProcesso(String nProcesso) {
		this.nProcesso = nProcesso;
	}
	public String getIndIncentivo() {
		return indIncentivo;
	}
	public void setIndIncentivo(String indIncentivo) {
		this.indIncentivo = indIncentivo;
	}

	/**
	 * Each call returns a new array from toCharArray, so changing the result does not change the
	 * stored string.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Every matching branch replaces this default and the last branch throws, so the empty
		// string never reaches the return.
		String valor = "";

		// A null tag throws NullPointerException here, before any comparison can fall through to
		// TelleviaException.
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
		else if (tag.equals("vDeducao"))
			valor = getvDeducao();
		else if (tag.equals("vOutro"))
			valor = getvOutro();
		else if (tag.equals("vDescIncond"))
			valor = getvDescIncond();
		else if (tag.equals("vDescCond"))
			valor = getvDescCond();
		else if (tag.equals("vISSRet"))
			valor = getvISSRet();
		else if (tag.equals("indISS"))
			valor = getIndISS();
		else if (tag.equals("cServico"))
			valor = getcServico();
		else if (tag.equals("cMun"))
			valor = getcMun();
		else if (tag.equals("cPais"))
			valor = getcPais();
		else if (tag.equals("nProcesso"))
			valor = getnProcesso();
		else if (tag.equals("indIncentivo"))
			valor = getIndIncentivo();
		else
			throw new TelleviaException("Tag não encontrada em <ISSQN>");

		// A field holding null, set through inserirTag or a setter, makes toCharArray throw
		// NullPointerException. For example, storing "5.00" under "vAliq" returns the four
		// characters '5', '.', '0', '0'.
		return valor.toCharArray();
	}

	/**
	 * Stores valor unchecked under the same six names pesquisarTag reads. Unknown tags throw and
	 * leave every field unchanged.
	 */
	public void inserirTag(String tag, String valor) throws TelleviaException {

		// Tests the seventeen names in the same order as pesquisarTag, and a value stored twice
		// under one name keeps only the second. A null tag throws NullPointerException at this
		// first comparison.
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
		else if (tag.equals("vDeducao"))
			setvDeducao(valor);
		else if (tag.equals("vOutro"))
			setvOutro(valor);
		else if (tag.equals("vDescIncond"))
			setvDescIncond(valor);
		else if (tag.equals("vDescCond"))
			setvDescCond(valor);
		else if (tag.equals("vISSRet"))
			setvISSRet(valor);
		else if (tag.equals("indISS"))
			setIndISS(valor);
		else if (tag.equals("cServico"))
			setcServico(valor);
		else if (tag.equals("cMun"))
			setcMun(valor);
		else if (tag.equals("cPais"))
			setcPais(valor);
		else if (tag.equals("nProcesso"))
			setnProcesso(valor);
		else if (tag.equals("indIncentivo"))
			setIndIncentivo(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ISSQN>");

	}

}
