/*
 * Four private strings are reached through tag names or through the public getters and setters.
 * inserirTag and pesquisarTag test the same four names, so a value inserted under a name is read
 * back under that name. An unknown name throws TelleviaException whose message names <DF>, which
 * is the only thing that tells its errors apart from those of ES.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four strings keyed by Homologacao, Producao, ChaveConsultaHomologacao and
 * ChaveConsultaProducao. ES uses the same keys, so callers pick the class, not the tag name.
 */
class DF extends Tags {
	private String homoDF = "";
	private String prodDF = "";
	private String chaveConHomoDF = "";
	private String chaveConProdDF = "";
	
	public DF() {
		
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Placeholder. It is replaced in every matched branch.
		String valor = "";
				
		// A null tag throws NullPointerException before the chain can reach the else branch.
		if (tag.equals("Homologacao"))
			valor = getHomoDF();
		else if (tag.equals("Producao"))
			valor = getProdDF();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoDF();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdDF();
		else
			throw new TelleviaException("Tag não encontrada em <DF>");
		
		// Builds a new array on each call. A null stored via a setter or inserirTag throws
		// NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * Values are stored as given. Only an unknown tag name is rejected.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// The names are distinct, so branch order does not matter. A new key must be added here
		// and in pesquisarTag, or it becomes one-way.
		if (tag.equals("Homologacao"))
			setHomoDF(valor);
		else if (tag.equals("Producao"))
			setProdDF(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoDF(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdDF(valor);
		else
			throw new TelleviaException("Tag não encontrada em <DF>");
		
	}
	
	public String getHomoDF() {
		return homoDF;
	}

	public void setHomoDF(String homoDF) {
		this.homoDF = homoDF;
	}

	public String getProdDF() {
		return prodDF;
	}

	public void setProdDF(String prodDF) {
		this.prodDF = prodDF;
	}

	public String getChaveConHomoDF() {
		return chaveConHomoDF;
	}


	public void setChaveConHomoDF(String chaveConHomoDF) {
		this.chaveConHomoDF = chaveConHomoDF;
	}


	public String getChaveConProdDF() {
		return chaveConProdDF;
	}


	public void setChaveConProdDF(String chaveConProdDF) {
		this.chaveConProdDF = chaveConProdDF;
	}
	
	
}
