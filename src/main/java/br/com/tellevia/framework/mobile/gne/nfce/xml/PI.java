/*
 * Keeps four string values behind the Tags interface, one per tag name: Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag dispatches a name to its setter,
 * and pesquisarTag dispatches it to its getter and hands back the stored text as a char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PI extends Tags
{
	/**
	 * Each field defaults to an empty string, so reading a tag that was never set gives an empty
	 * array, not an exception.
	 */
	private String homoPI = "";
	private String prodPI = "";
	private String chaveConHomoPI = "";
	private String chaveConProdPI = "";
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		// Matching uses equals on tag, so it is case-sensitive, and a null tag throws
		// NullPointerException.
		String valor = "";
		if(tag.equals("Homologacao"))
		{
			valor = getHomoPI();
		}
		else if(tag.equals("Producao"))
		{
			valor = getProdPI();
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			valor = getChaveConHomoPI();
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			valor = getChaveConProdPI();
		}
		else
		{
			// Any name outside the four recognised ones is rejected here, with a message naming
			// <PI>.
			throw new TelleviaException("Tag não encontrada em <PI>");
		}
		// Each call returns a new array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// The name is rejected before any assignment, so a failed call leaves every field as it
		// was. valor is not checked, and a stored null later breaks toCharArray in pesquisarTag.
		if(tag.equals("Homologacao"))
		{
			setHomoPI(valor);
		}
		else if(tag.equals("Producao"))
		{
			setProdPI(valor);
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoPI(valor);
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			setChaveConProdPI(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PI>");
		}
	}

	public String getHomoPI() 
	{
		return homoPI;
	}

	public void setHomoPI(String homoPI) 
	{
		this.homoPI = homoPI;
	}

	public String getProdPI() 
	{
		return prodPI;
	}

	public void setProdPI(String prodPI) 
	{
		this.prodPI = prodPI;
	}

	public String getChaveConHomoPI() 
	{
		return chaveConHomoPI;
	}

	public void setChaveConHomoPI(String chaveConHomoPI) 
	{
		this.chaveConHomoPI = chaveConHomoPI;
	}

	public String getChaveConProdPI() 
	{
		return chaveConProdPI;
	}

	public void setChaveConProdPI(String chaveConProdPI) 
	{
		this.chaveConProdPI = chaveConProdPI;
	}

	
}
