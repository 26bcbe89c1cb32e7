/*
 * Holds configuration values that are read and written by tag name through the Tags methods.
 * inserirTag stores ten of the fourteen tags unchecked and accepts only listed codes for the four
 * flag tags. pesquisarTag reads each field back as a new char array. Several tag names differ from
 * their fields; for example, SalvarDanfePDF maps to salvarPDF and SalvarXMLPDF maps to salvarXML.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class ConfiguracaoAuxiliar extends Tags {

	/**
	 * All fourteen fields start null. Only inserirTag restricts what reaches cancInutiliza,
	 * salvarPDF, salvarXML and impCompleta; their public setters accept any string.
	 */
	private String EmpPK, EmpCK, EmpCO, Modelo, TipoNF, TipoAmbiente, EstadoCFe, Impressora, idToken, token, cancInutiliza, salvarPDF, salvarXML, impCompleta;
	
	
	public String getSalvarXML() {
		return salvarXML;
	}

	public void setSalvarXML(String salvarXML) {
		this.salvarXML = salvarXML;
	}

	public String getSalvarPDF() {
		return salvarPDF;
	}

	public void setSalvarPDF(String salvarPDF) {
		this.salvarPDF = salvarPDF;
	}

	/**
	 * Package-private, unlike most accessors here. The tag name IdToken reaches it through
	 * inserirTag and pesquisarTag.
	 */
	String getIdToken() {
		return idToken;
	}

	void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	String getToken() {
		return token;
	}

	void setToken(String token) {
		this.token = token;
	}

	public String getEmpPK() {
		return EmpPK;
	}

	public void setEmpPK(String empPK) {
		EmpPK = empPK;
	}

	public String getEmpCO() {
		return EmpCO;
	}

	public void setEmpCO(String empCO) {
		EmpCO = empCO;
	}

	public String getModelo() {
		return Modelo;
	}

	public void setModelo(String modelo) {
		Modelo = modelo;
	}

	public String getTipoNF() {
		return TipoNF;
	}

	public void setTipoNF(String tipoNF) {
		TipoNF = tipoNF;
	}

	public String getTipoAmbiente() {
		return TipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		TipoAmbiente = tipoAmbiente;
	}

	public String getEstadoCFe() {
		return EstadoCFe;
	}

	public void setEstadoCFe(String estadoCFe) {
		EstadoCFe = estadoCFe;
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Names are compared exactly and case-sensitively. A null tag throws NullPointerException
		// from equals before any branch runs.
		if (tag.equals ("EmpPK"))
			setEmpPK (valor);

		else if (tag.equals ("EmpCK"))
			setEmpCK (valor);

		else if (tag.equals ("EmpCO"))
			setEmpCO (valor);

		else if (tag.equals ("Modelo"))
			setModelo (valor);

		else if (tag.equals ("TipoNF"))
			setTipoNF (valor);

		else if (tag.equals ("TipoAmbiente"))
			setTipoAmbiente (valor);

		else if (tag.equals ("EstadoCFe"))
			setEstadoCFe (valor);

		else if (tag.equals ("Impressora"))
			setImpressora (valor);
		else if (tag.equals ("IdToken"))
			setIdToken (valor);

		else if (tag.equals ("Token"))
			setToken (valor);
		
		else if (tag.equals ("CancInutilizaAutomatico")) {
			// Only "0" or "1" is stored; anything else throws and leaves the previous value in
			// place. A null valor throws NullPointerException here, whereas the unchecked tags
			// simply store null.
			if ( (valor.equals("0")) || (valor.equals("1")) )
			setCancInutiliza (valor);
			
			else throw new TelleviaException ("Valor da tag CancInutilizaAutomatico está invalido");
		}
		
		else if (tag.equals ("SalvarDanfePDF")) {
			if ( (valor.equals("0")) || (valor.equals("1")) )
				setSalvarPDF (valor);
			
			else throw new TelleviaException ("Valor da tag SalvarDanfePDF está invalido");
		}
		
		else if (tag.equals ("SalvarXMLPDF")) {
			if ( (valor.equals("0")) || (valor.equals("1")) )
			setSalvarXML (valor);
			
			else throw new TelleviaException ("Valor da tag SalvarXMLPDF está invalido");
		}
		
		else if (tag.equals ("ImpressaoCompleta"))
		{
			// This flag is the only one that also accepts "2", so "2" is stored while "3" throws.
			if ( valor.equals("0") || valor.equals("1") || valor.equals("2") )
			{
				setImpCompleta (valor);
			}
			else throw new TelleviaException ("Valor da tag ImpressaoCompleta está invalido");
		}
		else
			throw new TelleviaException ("Tag não encontrada em <CONFIGURACAO>");

	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor;
		// Accepts the same fourteen names as inserirTag, so any name that was written can be read
		// back.
		if (tag.equals ("EmpPK"))
			valor = getEmpPK ();
		else if (tag.equals ("EmpCK"))
			valor = getEmpCK ();
		else if (tag.equals ("EmpCO"))
			valor = getEmpCO ();
		else if (tag.equals ("Modelo"))
			valor = getModelo ();
		else if (tag.equals ("TipoNF"))
			valor = getTipoNF ();
		else if (tag.equals ("TipoAmbiente"))
			valor = getTipoAmbiente ();
		else if (tag.equals ("EstadoCFe"))
			valor = getEstadoCFe ();
		else if (tag.equals ("Impressora"))
			valor = getImpressora ();
		else if (tag.equals ("IdToken"))
			valor = getIdToken ();
		else if (tag.equals ("Token"))
			valor = getToken ();
		else if (tag.equals ("CancInutilizaAutomatico"))
			valor = getCancInutiliza ();
		else if (tag.equals ("SalvarDanfePDF"))
			valor = getSalvarPDF ();
		else if (tag.equals ("SalvarXMLPDF"))
			valor = getSalvarXML ();
		else if (tag.equals ("ImpressaoCompleta"))
			valor = getImpCompleta ();
		else
			throw new TelleviaException ("Tag não encontrada em <CONFIGURACAO>");
		// A tag that was never written returns null from its getter, and toCharArray then throws
		// NullPointerException. Otherwise the array is a fresh copy, so changing it does not alter
		// the stored value.
		return valor.toCharArray ();
	}

	String getImpressora() {
		return Impressora;
	}

	void setImpressora(String impressora) {
		Impressora = impressora;
	}

	String getEmpCK() {
		return EmpCK;
	}

	void setEmpCK(String empCK) {
		EmpCK = empCK;
	}

	public String getCancInutiliza() {
		return cancInutiliza;
	}

	public void setCancInutiliza(String cancInutiliza) {
		this.cancInutiliza = cancInutiliza;
	}

	/**
	 * Read back through the ImpressaoCompleta tag. When it was set that way, it holds 0, 1 or 2.
	 */
	public String getImpCompleta() {
		return impCompleta;
	}

	public void setImpCompleta(String impCompleta) {
		this.impCompleta = impCompleta;
	}
	
	
	
}
