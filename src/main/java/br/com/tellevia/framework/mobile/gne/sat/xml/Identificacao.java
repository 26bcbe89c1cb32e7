/*
 * Stores the identification fields of an <IDENTIFICACAO_CFE> block and exposes them by tag name
 * through the Tags interface. pesquisarTag maps one of seven case-sensitive tag names to its field
 * and returns the value as characters. inserirTag maps the same names to setters and checks
 * lengths for three of them first. Both throw TelleviaException for any other name, and the plain
 * setters store values without those checks.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <IDENTIFICACAO_CFE> values as strings, each starting as "": the CF-e identification
 * and the number, SAT series, emission date and total of the last CF-e.
 */
class Identificacao extends Tags { 
	
	String cnpj = "";
	String signAc = "";
	String numCaixa = "";
	String nNF = "";
	String nSerie = "";
	String dataHoraEmissao = "";
	String vTotalCfe = "";

	public String getnNF() {
		return nNF;
	}

	public void setnNF(String nNF) {
		this.nNF = nNF;
	}

	public String getnSerie() {
		return nSerie;
	}

	public void setnSerie(String nSerie) {
		this.nSerie = nSerie;
	}

	public String getDataHoraEmissao() {
		return dataHoraEmissao;
	}

	public void setDataHoraEmissao(String dataHoraEmissao) {
		this.dataHoraEmissao = dataHoraEmissao;
	}

	public String getvTotalCfe() {
		return vTotalCfe;
	}

	public void setvTotalCfe(String vTotalCfe) {
		this.vTotalCfe = vTotalCfe;
	}
	
	// ----- GETs e SETs
	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getSignAc() {
		return signAc;
	}

	public void setSignAc(String signAc) {
		this.signAc = signAc;
	}

	public String getNumCaixa() {
		return numCaixa;
	}

	public void setNumCaixa(String numCaixa) {
		this.numCaixa = numCaixa;
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		
		String valor = "";
		
		// A null tag raises NullPointerException here, because equals is called on the tag itself.
		if (tag.equals("CNPJ"))
			valor = getCnpj();
		else if (tag.equals("signAC"))
			valor = getSignAc();
		else if (tag.equals("numeroCaixa"))
			valor = getNumCaixa();
		else if (tag.equals("nNF"))
			valor = getnNF();
		else if (tag.equals("nSerie"))
			valor = getnSerie();
		else if (tag.equals("DataHoraEmissao"))
			valor = getDataHoraEmissao();
		else if (tag.equals("vTotalCfe"))
			valor = getvTotalCfe();
		else
			throw new TelleviaException("Tag não encontrada em <IDENTIFICACAO_CFE>");
		
		// A field that was never set returns an empty array, because every field starts as "".
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
	
		// The length is read before the tag is matched, so a null valor raises
		// NullPointerException even for an unknown tag.
		int tamanho = valor.length();
		
		if (tag.equals("CNPJ")) {
			// Unlike the other tags, CNPJ accepts an empty value; only lengths above 19 are
			// rejected.
			if (tamanho > 19)
				throw new TelleviaException("Tag CNPJ com valor inválido");
			else 
				setCnpj(valor);
		} else if (tag.equals("signAC")) {
			// signAC must be 1 to 346 characters, and numeroCaixa 1 to 3.
			if (tamanho <= 0 || tamanho > 346)
				throw new TelleviaException("Tag signAC com valor inválido");
			else
				setSignAc(valor);
		} else if (tag.equals("numeroCaixa")) {
			
			// For example, "001" has length 3 and is stored, while "0001" has length 4 and is
			// rejected.
			if (tamanho <= 0 || tamanho > 3)
				throw new TelleviaException("Tag numeroCaixa com valor inválido");
			else
				setNumCaixa(valor);
		} else if (tag.equals("nNF")) {
			// nNF and the three tags after it are stored without any length or format check, so an
			// empty value is accepted.
			setnNF(valor);
		} else if (tag.equals("nSerie")) {
			setnSerie(valor);
		} else if (tag.equals("DataHoraEmissao")) {
			setDataHoraEmissao(valor);
		} else if (tag.equals("vTotalCfe")) {
			setvTotalCfe(valor);
		} else
			throw new TelleviaException("Tag não encontrada em <IDENTIFICACAO_CFE>");
		
	}
}
