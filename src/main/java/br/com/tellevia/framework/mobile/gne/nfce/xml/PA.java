/*
 * Stores four string values and reads or writes them by tag name for the Tags framework. The names
 * are "Homologacao", "Producao", "ChaveConsultaHomologacao" and "ChaveConsultaProducao", each tied
 * to one field. pesquisarTag and inserirTag use the same four names for the same fields, so a
 * value written under a name is read back under that name. Any other name raises TelleviaException
 * with a message naming <PA>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PA extends Tags{
	
	/**
	 * All four fields start empty, so reading a tag that was never written returns a zero-length
	 * char array rather than failing.
	 */
	private String homoPA = "";
	private String prodPA = "";
	private String chaveConHomoPA = "";
	private String chaveConProdPA = "";
		
	@Override
    public char[] pesquisarTag(String tag) throws TelleviaException
    {	
    	String valor = "";    	
		
    	// Names are matched exactly and are case-sensitive. A null tag throws NullPointerException
    	// before any branch is reached.
    	if(tag.equals("Homologacao"))
    		valor = getHomoPA();
			
		else if (tag.equals("Producao"))
			valor = getProdPA();

		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoPA();
			
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdPA();
						
		else	
			throw new TelleviaException("Tag não encontrada em <PA>");
		
   		// If inserirTag stored null for this tag, toCharArray throws NullPointerException here.
   		return valor.toCharArray();
    }
	
	@Override
    public void inserirTag(String tag, String valor) throws TelleviaException
    {
    	if(tag.equals("Homologacao")){
    		setHomoPA(valor);
    	}						
		else if (tag.equals("Producao")){
			setProdPA(valor);
    	}		
		else if (tag.equals("ChaveConsultaHomologacao")){
			setChaveConHomoPA(valor);
    	}			
		else if (tag.equals("ChaveConsultaProducao")){
			setChaveConProdPA(valor);
    	}									
		else	
			throw new TelleviaException("Tag não encontrada em <PA>");
    	
    }
	
	public String getHomoPA() {
		return homoPA;
	}

	public void setHomoPA(String homoPA) {
		this.homoPA = homoPA;
	}

	public String getProdPA() {
		return prodPA;
	}

	public void setProdPA(String prodPA) {
		this.prodPA = prodPA;
	}

	public String getChaveConHomoPA() {
		return chaveConHomoPA;
	}

	public void setChaveConHomoPA(String chaveConHomoPA) {
		this.chaveConHomoPA = chaveConHomoPA;
	}

	public String getChaveConProdPA() {
		return chaveConProdPA;
	}

	public void setChaveConProdPA(String chaveConProdPA) {
		this.chaveConProdPA = chaveConProdPA;
	}	
}
