/*
 * Wraps four string values so they can be read and written by tag name through Tags. The names
 * Homologacao, Producao, ChaveConsultaHomologacao and ChaveConsultaProducao each map to one field;
 * inserirTag writes through the setter and pesquisarTag reads through the getter and converts to a
 * char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PR extends Tags
{
	/**
	 * Empty-string defaults let pesquisarTag succeed on a new instance, returning a zero-length
	 * array.
	 */
	private String homoPR = "";
	private String prodPR = "";
	private String chaveConHomoPR = "";
	private String chaveConProdPR = "";
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		// Tag comparison is exact and case-sensitive; passing null as tag throws
		// NullPointerException before any branch is chosen.
		String valor = "";
		if(tag.equals("Homologacao"))
		{
			valor = getHomoPR();
		}
		else if(tag.equals("Producao"))
		{
			valor = getProdPR();
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			valor = getChaveConHomoPR();
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			valor = getChaveConProdPR();
		}
		else
		{
			// Every unmatched name ends here, so callers can tell a bad tag from an empty value.
			throw new TelleviaException("Tag não encontrada em <PR>");
		}
		
		// Each call returns a new array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// Unknown names throw before anything is assigned. A null valor is stored as is, and a
		// later lookup of that tag then throws NullPointerException.
		if(tag.equals("Homologacao"))
		{
			setHomoPR(valor);
		}
		else if(tag.equals("Producao"))
		{
			setProdPR(valor);
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoPR(valor);
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			setChaveConProdPR(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PR>");
		}
	}

	public String getHomoPR() 
	{
		return homoPR;
	}

	public void setHomoPR(String homoPR) 
	{
		this.homoPR = homoPR;
	}

	public String getProdPR() 
	{
		return prodPR;
	}

	public void setProdPR(String prodPR) 
	{
		this.prodPR = prodPR;
	}

	public String getChaveConHomoPR() 
	{
		return chaveConHomoPR;
	}

	public void setChaveConHomoPR(String chaveConHomoPR) 
	{
		this.chaveConHomoPR = chaveConHomoPR;
	}

	public String getChaveConProdPR() 
	{
		return chaveConProdPR;
	}

	public void setChaveConProdPR(String chaveConProdPR) 
	{
		this.chaveConProdPR = chaveConProdPR;
	}
}
