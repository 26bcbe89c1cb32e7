/*
 * Stores four string values keyed by the tag names Homologacao, Producao, ChaveConsultaHomologacao
 * and ChaveConsultaProducao. inserirTag sends a tag name to the matching setter, and pesquisarTag
 * sends it to the matching getter and returns the value as characters.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PE extends Tags
{
	/**
	 * The fields start as empty strings, so a lookup before any insert returns a zero-length array
	 * instead of failing.
	 */
	private String homoPE = "";
	private String prodPE = "";
	private String chaveConHomoPE = "";
	private String chaveConProdPE = "";
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		// Names must match exactly, including case; a null tag throws NullPointerException at the
		// first equals.
		String valor = "";
		if(tag.equals("Homologacao"))
		{
			valor = getHomoPE();
		}
		else if(tag.equals("Producao"))
		{
			valor = getProdPE();
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			valor = getChaveConHomoPE();
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			valor = getChaveConProdPE();
		}
		else
		{
			// A misspelled name such as "producao" ends here, so a bad tag never comes back as an
			// empty array.
			throw new TelleviaException("Tag não encontrada em <PE>");
		}
		// Each call returns a new array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// An unknown name throws before any field changes. valor is stored as given, so a null
		// stored here makes a later pesquisarTag for that tag throw NullPointerException.
		if(tag.equals("Homologacao"))
		{
			setHomoPE(valor);
		}
		else if(tag.equals("Producao"))
		{
			setProdPE(valor);
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoPE(valor);
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			setChaveConProdPE(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PE>");
		}
	}

	public String getHomoPE() 
	{
		return homoPE;
	}

	public void setHomoPE(String homoPE) 
	{
		this.homoPE = homoPE;
	}

	public String getProdPE()
	{
		return prodPE;
	}

	public void setProdPE(String prodPE) 
	{
		this.prodPE = prodPE;
	}

	public String getChaveConHomoPE() 
	{
		return chaveConHomoPE;
	}

	public void setChaveConHomoPE(String chaveConHomoPE) 
	{
		this.chaveConHomoPE = chaveConHomoPE;
	}

	public String getChaveConProdPE() 
	{
		return chaveConProdPE;
	}

	public void setChaveConProdPE(String chaveConProdPE) 
	{
		this.chaveConProdPE = chaveConProdPE;
	}
}
