/*
 * Stores four strings addressed through Tags by the names Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag maps the name to a setter, and
 * pesquisarTag maps it to a getter and returns the value converted to a char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class RN extends Tags
{
	/**
	 * Defaults are empty strings, so reading any tag before it is set gives an empty array.
	 */
	private String homoRN = "";
	private String prodRN = "";
	private String chaveConHomoRN = "";
	private String chaveConProdRN = "";
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		// Tag names are compared exactly, including case, and a null tag throws
		// NullPointerException at the first comparison.
		String valor = "";
		if(tag.equals("Homologacao"))
		{
			valor = getHomoRN();
		}
		else if(tag.equals("Producao"))
		{
			valor = getProdRN();
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			valor = getChaveConHomoRN();
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			valor = getChaveConProdRN();
		}
		else
		{
			// Names outside the four accepted ones end here with a message naming <RN>.
			throw new TelleviaException("Tag não encontrada em <RN>");
		}
		
		// Each call returns a new array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// An unknown name is rejected before any assignment, leaving all fields unchanged. A null
		// valor is stored without a check, and a later lookup of that tag throws
		// NullPointerException.
		if(tag.equals("Homologacao"))
		{
			setHomoRN(valor);
		}
		else if(tag.equals("Producao"))
		{
			setProdRN(valor);
		}
		else if(tag.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoRN(valor);
		}
		else if(tag.equals("ChaveConsultaProducao"))
		{
			setChaveConProdRN(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <RN>");
		}
	}

	public String getHomoRN() 
	{
		return homoRN;
	}

	public void setHomoRN(String homoRN) 
	{
		this.homoRN = homoRN;
	}

	public String getProdRN() 
	{
		return prodRN;
	}

	public void setProdRN(String prodRN) 
	{
		this.prodRN = prodRN;
	}

	public String getChaveConHomoRN() 
	{
		return chaveConHomoRN;
	}

	public void setChaveConHomoRN(String chaveConHomoRN) 
	{
		this.chaveConHomoRN = chaveConHomoRN;
	}

	public String getChaveConProdRN() 
	{
		return chaveConProdRN;
	}

	public void setChaveConProdRN(String chaveConProdRN)
	{
		this.chaveConProdRN = chaveConProdRN;
	}
}
