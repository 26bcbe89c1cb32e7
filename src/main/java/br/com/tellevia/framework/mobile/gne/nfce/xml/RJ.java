/*
 * Provides name-based access to four stored strings through Tags: Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag routes each name to its setter,
 * and pesquisarTag routes it to its getter and returns the text as a fresh char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class RJ extends Tags
{
	/**
	 * Fields start as empty strings, so lookups on a new instance return zero-length arrays.
	 */
	private String homoRJ = "";
	private String prodRJ = "";
	private String chaveConHomoRJ = "";
	private String chaveConProdRJ = "";
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		// Comparison is exact and case-sensitive via equals on tag, which throws
		// NullPointerException if tag is null.
		String valor = "";
		if(tag.equals("Homologacao"))
		{
			valor = getHomoRJ();
		}
		else if(tag.equals("Producao"))
		{
			valor = getProdRJ();
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			valor = getChaveConHomoRJ();
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			valor = getChaveConProdRJ();
		}
		else
		{
			// Unrecognised names fail here with a message naming <RJ>, rather than yielding an
			// empty result.
			throw new TelleviaException("Tag não encontrada em <RJ>");
		}
		
		// Each call returns a new array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// An unknown name throws before any field is written. valor goes in unchecked, so a null
		// stored here makes a later pesquisarTag on that tag throw NullPointerException.
		if(tag.equals("Homologacao"))
		{
			setHomoRJ(valor);
		}
		else if(tag.equals("Producao"))
		{
			setProdRJ(valor);
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoRJ(valor);
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			setChaveConProdRJ(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <RJ>");
		}
	}

	public String getHomoRJ() 
	{
		return homoRJ;
	}

	public void setHomoRJ(String homoRJ) 
	{
		this.homoRJ = homoRJ;
	}

	public String getProdRJ() 
	{
		return prodRJ;
	}

	public void setProdRJ(String prodRJ) 
	{
		this.prodRJ = prodRJ;
	}

	public String getChaveConHomoRJ() 
	{
		return chaveConHomoRJ;
	}

	public void setChaveConHomoRJ(String chaveConHomoRJ)
	{
		this.chaveConHomoRJ = chaveConHomoRJ;
	}

	public String getChaveConProdRJ() 
	{
		return chaveConProdRJ;
	}

	public void setChaveConProdRJ(String chaveConProdRJ) 
	{
		this.chaveConProdRJ = chaveConProdRJ;
	}
}
