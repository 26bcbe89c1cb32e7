/*
 * Has the same shape as PA, with its own four fields and an error message naming <PB>.
 * pesquisarTag returns one stored string as a char array, and inserirTag replaces it. Both accept
 * only "Homologacao", "Producao", "ChaveConsultaHomologacao" and "ChaveConsultaProducao"; any
 * other name throws TelleviaException. The lookup and store branches must stay in step, or a value
 * would be written to one field and read from another.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PB extends Tags{
		
	/**
	 * The fields default to empty strings, so an unset tag reads as an empty char array.
	 */
	private String homoPB = "";
	private String prodPB = "";
	private String chaveConHomoPB = "";
	private String chaveConProdPB = "";
		
	@Override
    public char[] pesquisarTag(String tag) throws TelleviaException
    {	
    	String valor = "";    	
		
    	if(tag.equals("Homologacao"))
    		valor = getHomoPB();
			
		else if (tag.equals("Producao"))
			valor = getProdPB();

		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoPB();
			
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdPB();
						
		else	
			throw new TelleviaException("Tag não encontrada em <PB>");
		
   		return valor.toCharArray();
    }
	
	@Override
    public void inserirTag(String tag, String valor) throws TelleviaException
    {
    	// The value is stored as given, with no check. A null here only fails later, when
    	// pesquisarTag converts it.
    	if(tag.equals("Homologacao")){
    		setHomoPB(valor);
    	}						
		else if (tag.equals("Producao")){
			setProdPB(valor);
    	}		
		else if (tag.equals("ChaveConsultaHomologacao")){
			setChaveConHomoPB(valor);
    	}			
		else if (tag.equals("ChaveConsultaProducao")){
			setChaveConProdPB(valor);
    	}									
		else	
			throw new TelleviaException("Tag não encontrada em <PB>");
    	
    }
		
	public String getHomoPB() {
		return homoPB;
	}

	public void setHomoPB(String homoPB) {
		this.homoPB = homoPB;
	}

	public String getProdPB() {
		return prodPB;
	}

	public void setProdPB(String prodPB) {
		this.prodPB = prodPB;
	}

	public String getChaveConHomoPB() {
		return chaveConHomoPB;
	}

	public void setChaveConHomoPB(String chaveConHomoPB) {
		this.chaveConHomoPB = chaveConHomoPB;
	}

	public String getChaveConProdPB() {
		return chaveConProdPB;
	}

	public void setChaveConProdPB(String chaveConProdPB) {
		this.chaveConProdPB = chaveConProdPB;
	}	
}
