/*
 * Holds the EMIT group values (CNPJ, IE, IM, cRegTribISSQN and indRatISSQN) and exposes them by
 * tag name through pesquisarTag and inserirTag. Every field starts as an empty string, so reading
 * a tag that was never inserted returns an empty array instead of failing. inserirTag checks only
 * upper length limits, so an empty value is accepted for every tag. Objetos slot 2 shares a single
 * instance.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Emit extends Tags
{
	String cnpj = "";
	String ie = "";
	String im = "";
	String cReg = "";
	String indRat = "";
	
	public String getCnpj() 
	{
		return cnpj;
	}
	public void setCnpj(String cnpj)
	{
		this.cnpj = cnpj;
	}
	
	public String getIe()
	{
		return ie;
	}
	public void setIe(String ie) 
	{
		this.ie = ie;
	}
	
	/**
	 * A direct setIm(null) is turned back into "" here, so pesquisarTag("IM") never meets a null
	 * value.
	 */
	public String getIm() 
	{
		if(im == null)
			im = "";
		
		return im;
	}
	public void setIm(String im)
	{
		this.im = im;
	}
	
	public String getcReg()
	{
		return cReg;
	}
	public void setcReg(String cReg) 
	{
		this.cReg = cReg;
	}
	
	public String getIndRat()
	{
		return indRat;
	}
	public void setIndRat(String indRat)
	{
		this.indRat = indRat;
	}	
	
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		String valor = "";
		
		if(tag.equals("CNPJ"))
		{
			valor = getCnpj();
		}
		else if(tag.equals("IE"))
		{
			valor = getIe();
		}
		else if(tag.equals("IM"))
		{
			valor = getIm();
		}
		else if(tag.equals("cRegTribISSQN"))
		{
			valor = getcReg();
		}
		else if(tag.equals("indRatISSQN"))
		{
			valor = getIndRat();
		}
		else
			throw new TelleviaException("Tag não encontrada em <EMIT>");
		
		return valor.toCharArray();
	}
	
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		int tamanho = valor.length();
		
		if(tag.equals("CNPJ"))
		{
			if(tamanho <= 19)
				setCnpj(valor);
			else
				throw new TelleviaException("Tag CNPJ com valor inválido");
		}
		else if(tag.equals("IE"))
		{
			// IE and IM both accept 0 to 14 characters.
			if(tamanho <= 14)
				setIe(valor);
			else
				throw new TelleviaException("Tag IE com valor inválido");
		}
		else if(tag.equals("IM"))
		{
			if(tamanho <= 14)
				setIm(valor);
			else
				throw new TelleviaException("Tag IM com valor inválido");
		}
		else if(tag.equals("cRegTribISSQN"))
		{
			// cRegTribISSQN and indRatISSQN accept at most one character, so "1" or "" is stored
			// and "12" is rejected.
			if(tamanho <= 1)
				setcReg(valor);
			else
				throw new TelleviaException("Tag cRegTribISSQN com valor inválido");
		}
		else if(tag.equals("indRatISSQN"))
		{
			if(tamanho <= 1)
				setIndRat(valor);
			else
				throw new TelleviaException("Tag indRatISSQN com valor inválido");
		}
		else
			throw new TelleviaException("Tag não encontrada em <EMIT>");
	}

}
