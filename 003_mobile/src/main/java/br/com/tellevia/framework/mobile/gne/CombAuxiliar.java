/*
 * Keeps the COMB group's four string values and exposes them by tag name through the Tags methods.
 * Those methods accept exactly cProdANP, CODIF, qTemp and UFCons, compare them case-sensitively,
 * and throw TelleviaException naming COMB for any other name.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class CombAuxiliar extends Tags {
	
	String cProdANP,CODIF, qTemp, UFCons;
	
	public String getcProdANP() {
		return cProdANP;
	}
	public void setcProdANP(String cProdANP) {
		this.cProdANP = cProdANP;
	}
	public String getCODIF() {
		return CODIF;
	}
	public void setCODIF(String cODIF) {
		CODIF = cODIF;
	}
	public String getqTemp() {
		return qTemp;
	}
	public void setqTemp(String qTemp) {
		this.qTemp = qTemp;
	}
	public String getUFCons() {
		return UFCons;
	}
	public void setUFCons(String uFCons) {
		UFCons = uFCons;
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
// Left unassigned because each branch either assigns it or throws. A field that was never written
// is null, so the conversion below then throws NullPointerException.
String valor;

		if (tag.equals ("cProdANP"))
			valor = getcProdANP ();
		else if (tag.equals ("CODIF"))
			valor = getCODIF ();
		else if (tag.equals ("qTemp"))
			valor = getqTemp ();
		else if (tag.equals ("UFCons"))
			valor = getUFCons ();
		else
			throw new TelleviaException ("Tag não encontrada em <COMB>");
		return valor.toCharArray ();

	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Values are stored as given, and a later write to the same tag replaces the earlier one.
		if (tag.equals ("cProdANP"))
			setcProdANP (valor);
		else if (tag.equals ("CODIF"))
			setCODIF (valor);
		else if (tag.equals ("qTemp"))
			setqTemp (valor);
		else if (tag.equals ("UFCons"))
			setUFCons (valor);
		else
			throw new TelleviaException ("Tag não encontrada em <COMB>");
	
	}
	
	
}
