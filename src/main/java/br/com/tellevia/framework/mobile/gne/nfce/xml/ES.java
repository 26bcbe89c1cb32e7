/*
 * Keeps four strings of its own, separate from DF's, behind the tag-name methods. inserirTag
 * routes a name to a setter and pesquisarTag routes it to a getter. Both throw TelleviaException
 * naming <ES> for any other name. Values are stored and returned exactly as given.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Same four keys as DF (Homologacao, Producao and both ChaveConsulta tags), so the class chosen,
 * not the tag name, decides which set is touched.
 */
class ES extends Tags {
	private String homoES = "";
	private String prodES = "";
	private String chaveConHomoES = "";
	private String chaveConProdES = "";
	
	public ES() {
		
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Placeholder. Every matched branch overwrites it before the return.
		String valor = "";
				
		// A null tag throws NullPointerException on this first equals call.
		if (tag.equals("Homologacao"))
			valor = getHomoES();
		else if (tag.equals("Producao"))
			valor = getProdES();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoES();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdES();
		else
			throw new TelleviaException("Tag não encontrada em <ES>");
		
		// toCharArray copies the stored string, so editing the result leaves the field unchanged.
		// A null field throws NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * No length or format check. Only an unknown tag name is rejected.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// A null valor is stored without error and only fails later, when pesquisarTag calls
		// toCharArray on it.
		if (tag.equals("Homologacao"))
			setHomoES(valor);
		else if (tag.equals("Producao"))
			setProdES(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoES(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdES(valor);
		else
			throw new TelleviaException("Tag não encontrada em <ES>");
		
	}
	
	public String getHomoES() {
		return homoES;
	}

	public void setHomoES(String homoES) {
		this.homoES = homoES;
	}

	public String getProdES() {
		return prodES;
	}


	public void setProdES(String prodES) {
		this.prodES = prodES;
	}


	public String getChaveConHomoES() {
		return chaveConHomoES;
	}


	public void setChaveConHomoES(String chaveConHomoES) {
		this.chaveConHomoES = chaveConHomoES;
	}


	public String getChaveConProdES() {
		return chaveConProdES;
	}


	public void setChaveConProdES(String chaveConProdES) {
		this.chaveConProdES = chaveConProdES;
	}
	
	

}
