/*
 * Keeps the IDE group as nineteen string fields, from cUF and nNF through tpEmis and finNfe to
 * xJust, ctgSerie and ctgNNF. The class is public, and callers can set fields either through the
 * typed accessors or by tag name through the Tags dispatch, since both touch the same state.
 * pesquisarTag and inserirTag accept the same nineteen names and throw TelleviaException naming
 * <IDE> for anything else.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the IDE values of the NFC-e (identification of the note), each starting empty.
 */
public class Aux_XmlIde extends Tags {

	/**
	 * Each field starts empty, so an IDE filled only in part still answers every known tag,
	 * returning zero-length arrays for the unset ones.
	 */
	String cUF = "";
	String cNF = "";
	String nNF = "";
	String natOP = "";
	String indPag = "";
	/**
	 * Mod and Serie are capitalised both as fields and as tag names. The lookups require those
	 * exact spellings, so mod or serie throw.
	 */
	String Mod = "";
	String Serie = "";
	String tpNF = "";
	String idDest = "";
	String cMunFG = "";
	String tpImp = "";
	String tpEmis = "";
	String finNfe = "";
	String indFinal = "";
	String indPres = "";
	String verProc = "";
	/**
	 * xJust, ctgSerie and ctgNNF are plain fields like the rest, and nothing here ties their
	 * values to tpEmis or to any other field.
	 */
	String xJust = "";
	String ctgSerie = "";
	String ctgNNF = "";

	public String getcUF() {
		return cUF;
	}
	public void setcUF(String cUF) {
		this.cUF = cUF;
	}
	public String getcNF() {
		return cNF;
	}
	public void setcNF(String cNF) {
		this.cNF = cNF;
	}
	public String getnNF() {
		return nNF;
	}
	public void setnNF(String nNF) {
		this.nNF = nNF;
	}
	public String getNatOP() {
		return natOP;
	}
	public void setNatOP(String natOP) {
		this.natOP = natOP;
	}
	public String getIndPag() {
		return indPag;
	}
	public void setIndPag(String indPag) {
		this.indPag = indPag;
	}
	public String getMod() {
		return Mod;
	}
	public void setMod(String Mod) {
		this.Mod = Mod;
	}
	public String getSerie() {
		return Serie;
	}
	public void setSerie(String Serie) {
		this.Serie = Serie;
	}
	public String getTpNF() {
		return tpNF;
	}
	public void setTpNF(String tpNF) {
		this.tpNF = tpNF;
	}
	public String getIdDest() {
		return idDest;
	}
	public void setIdDest(String idDest) {
		this.idDest = idDest;
	}
	public String getcMunFG() {
		return cMunFG;
	}
	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}
	public String getTpImp() {
		return tpImp;
	}
	public void setTpImp(String tpImp) {
		this.tpImp = tpImp;
	}
	public String getTpEmis() {
		return tpEmis;
	}
	public void setTpEmis(String tpEmis) {
		this.tpEmis = tpEmis;
	}
	public String getFinNfe() {
		return finNfe;
	}
	public void setFinNfe(String finNfe) {
		this.finNfe = finNfe;
	}
	public String getIndFinal() {
		return indFinal;
	}
	public void setIndFinal(String indFinal) {
		this.indFinal = indFinal;
	}
	public String getIndPres() {
		return indPres;
	}
	public void setIndPres(String indPres) {
		this.indPres = indPres;
	}
	public String getVerProc() {
		return verProc;
	}
	public void setVerProc(String verProc) {
		this.verProc = verProc;
	}
	public String getxJust() {
		return xJust;
	}
	public void setxJust(String xJust) {
		this.xJust = xJust;
	}
	public String getCtgSerie() {
		return ctgSerie;
	}
	public void setCtgSerie(String ctgSerie) {
		this.ctgSerie = ctgSerie;
	}
	public String getCtgNNF() {
		return ctgNNF;
	}
	public void setCtgNNF(String ctgNNF) {
		this.ctgNNF = ctgNNF;
	}

	/**
	 * Compares tag exactly and case-sensitively. Several accessors spell the name differently,
	 * such as natOP read through getNatOP and finNfe through getFinNfe, so the tag, not the
	 * accessor name, is the key.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Never returned as is, since every branch assigns it or throws.
		String valor = "";
		if ( tag.equals( "cUF" ) )
			valor = getcUF();
		else if ( tag.equals( "cNF" ) )
			valor = getcNF();
		else if ( tag.equals( "nNF" ) )
			valor = getnNF();
		else if ( tag.equals( "natOP" ) )
			valor = getNatOP();
		else if ( tag.equals( "indPag" ) )
			valor = getIndPag();
		else if ( tag.equals( "Mod" ) )
			valor = getMod();
		else if ( tag.equals( "Serie" ) )
			valor = getSerie();
		else if ( tag.equals( "tpNF" ) )
			valor = getTpNF();
		else if ( tag.equals( "idDest" ) )
			valor = getIdDest();
		else if ( tag.equals( "cMunFG" ) )
			valor = getcMunFG();
		else if ( tag.equals( "tpImp" ) )
			valor = getTpImp();
		else if ( tag.equals( "tpEmis" ) )
			valor = getTpEmis();
		else if ( tag.equals( "finNfe" ) )
			valor = getFinNfe();
		else if ( tag.equals( "indFinal" ) )
			valor = getIndFinal();
		else if ( tag.equals( "indPres" ) )
			valor = getIndPres();
		else if ( tag.equals( "verProc" ) )
			valor = getVerProc();
		else if ( tag.equals( "xJust" ) )
			valor = getxJust();
		else if ( tag.equals( "ctgSerie" ) )
			valor = getCtgSerie();
		else if ( tag.equals( "ctgNNF" ) )
			valor = getCtgNNF();
		else
			throw new TelleviaException("Tag não encontrada em <IDE>");
		// Returns a new array of the stored characters, so an nNF stored as 123 comes back as
		// three characters.
		return valor.toCharArray();
	}

	/**
	 * Writes valor into the field for tag with no check, and inserting the same tag twice keeps
	 * the second value.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// tag must be non-null, because tag.equals runs before any branch is chosen.
		if ( tag.equals( "cUF" ) )
			setcUF( valor );
		else if ( tag.equals( "cNF" ) )
			setcNF( valor );
		else if ( tag.equals( "nNF" ) )
			setnNF( valor );
		else if ( tag.equals( "natOP" ) )
			setNatOP( valor );
		else if ( tag.equals( "indPag" ) )
			setIndPag( valor );
		else if ( tag.equals( "Mod" ) )
			setMod( valor );
		else if ( tag.equals( "Serie" ) )
			setSerie( valor );
		else if ( tag.equals( "tpNF" ) )
			setTpNF( valor );
		else if ( tag.equals( "idDest" ) )
			setIdDest( valor );
		else if ( tag.equals( "cMunFG" ) )
			setcMunFG( valor );
		else if ( tag.equals( "tpImp" ) )
			setTpImp( valor );
		else if ( tag.equals( "tpEmis" ) )
			setTpEmis( valor );
		else if ( tag.equals( "finNfe" ) )
			setFinNfe( valor );
		else if ( tag.equals( "indFinal" ) )
			setIndFinal( valor );
		else if ( tag.equals( "indPres" ) )
			setIndPres( valor );
		else if ( tag.equals( "verProc" ) )
			setVerProc( valor );
		else if ( tag.equals( "xJust" ) )
			setxJust( valor );
		else if ( tag.equals( "ctgSerie" ) )
			setCtgSerie( valor );
		else if ( tag.equals( "ctgNNF" ) )
			setCtgNNF( valor );
		else
			throw new TelleviaException("Tag não encontrada em <IDE>");
	}
}
