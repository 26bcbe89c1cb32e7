/*
 * Holds four values reached through inserirTag and pesquisarTag by their tag names, not by their
 * field names. There is one pair for Homologacao and one for Producao, and each pair has a plain
 * value and a ChaveConsulta value. Lookups are exact string matches, so any other name, including
 * a field name such as homoGO, throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Stores four values under tag names that differ from the field names: "Homologacao" maps to
 * homoGO, "Producao" to prodGO, and the two "ChaveConsulta" tags to the chaveCon fields.
 */
class GO extends Tags {

    /**
     * All four fields start empty, so reading a tag that was never inserted returns a zero-length
     * array.
     */
    private String homoGO = "";
    private String prodGO = "";
    private String chaveConHomoGO = "";
    private String chaveConProdGO = "";
    
    @Override
	public char[] pesquisarTag(String tag) throws TelleviaException{
		String valor = "";
		if ( tag.equals( "Homologacao" ) )
			valor = getHomoGO();			
		else if ( tag.equals( "Producao" ) )
			valor = getProdGO();
		else if ( tag.equals( "ChaveConsultaHomologacao" ) )
			valor = getChaveConHomoGO();
		else if ( tag.equals( "ChaveConsultaProducao" ) )
			valor = getChaveConProdGO();
		else
			throw new TelleviaException("Tag não encontrada em <GO>");
			
		return valor.toCharArray();
    }
	
    @Override
    public void inserirTag(String tag, String valor) throws TelleviaException{
		// Each branch overwrites the stored value, so inserting the same tag twice keeps only the
		// second value.
		if ( tag.equals( "Homologacao" ))
			setHomoGO( valor );			
		else if ( tag.equals( "Producao" ) )
			setProdGO( valor );
		else if ( tag.equals( "ChaveConsultaHomologacao" ))
			setChaveConHomoGO( valor );
		else if ( tag.equals( "ChaveConsultaProducao" ) )
			setChaveConProdGO(valor );
		else
			throw new TelleviaException("Tag não encontrada em <GO>");
    }

	public String getHomoGO() {
		return homoGO;
	}

	public void setHomoGO(String homoGO) {
		this.homoGO = homoGO;
	}

	public String getProdGO() {
		return prodGO;
	}

	public void setProdGO(String prodGO) {
		this.prodGO = prodGO;
	}
	
	public String getChaveConHomoGO() {
		return chaveConHomoGO;
	}

	public void setChaveConHomoGO(String chaveConHomoGO) {
		this.chaveConHomoGO = chaveConHomoGO;
	}

	public String getChaveConProdGO() {
		return chaveConProdGO;
	}

	public void setChaveConProdGO(String chaveConProdGO) {
		this.chaveConProdGO = chaveConProdGO;
	}
}
