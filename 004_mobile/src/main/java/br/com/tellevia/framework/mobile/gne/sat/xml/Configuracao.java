/*
 * Holds the CONFIGURACAO group values (activation code, SAT brand, session number, query key and
 * recipient CPF) and exposes them by tag name. pesquisarTag maps a tag to its getter and returns
 * the value as a char array, and inserirTag maps a tag to its setter after a length check. Both
 * throw TelleviaException for a tag they do not know. Objetos slot 0 hands out a single shared
 * instance.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Configuracao extends Tags
{
	private String cpfDest;
	private String chaveConsulta;
	private String numSessao;
	private String codigoAtv;
	private String marcaSat; 
	
	public String getCpfDest() 
	{
		return cpfDest;
	}
	public void setCpfDest(String cpfDest) 
	{
		this.cpfDest = cpfDest;
	}
	public String getChaveConsulta() 
	{
		return chaveConsulta;
	}
	public void setChaveConsulta(String chaveConsulta) 
	{
		this.chaveConsulta = chaveConsulta;
	}
	public String getNumSessao() 
	{
		return numSessao;
	}
	public void setNumSessao(String numSessao) 
	{
		this.numSessao = numSessao;
	}
	public String getCodigoAtv() 
	{
		return codigoAtv;
	}
	public void setCodigoAtv(String codigoAtv) 
	{
		this.codigoAtv = codigoAtv;
	}
	
	String getMarcaSat() 
	{
		return marcaSat;
	}
	void setMarcaSat(String marcaSat) 
	{
		this.marcaSat = marcaSat;
	}	

	/**
	 * The fields start as null, so asking for a tag that was never inserted makes toCharArray
	 * throw NullPointerException rather than TelleviaException.
	 */
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		String valor = "";
		
		if(tag.equals("codigoDeAtivacao"))
		{
			valor = getCodigoAtv();
		}
		else if(tag.equals("marcaSAT"))
		{
			valor = getMarcaSat();
		}
		else if(tag.equals("numeroSessao"))
		{
			valor = getNumSessao();
		}
		else if(tag.equals("chaveConsulta"))
		{
			valor = getChaveConsulta();
		}
		else if(tag.equals("CPF"))
		{
			valor = getCpfDest();
		}
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");		
		
		return valor.toCharArray();
	}
	
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// A null valor fails here with NullPointerException, before the tag is even checked.
		int tamanho = valor.length();
		
		if(tag.equals("codigoDeAtivacao"))
		{
			// Accepts 1 to 8 characters: "12345678" is stored, while "" or a 9-character value is
			// rejected.
			if(tamanho > 0 && tamanho <= 8)
			{
				setCodigoAtv(valor);			
				
			}
			else
				throw new TelleviaException("Valor tag codigoDeAtivacao está inválido.");
		}
		else if(tag.equals("marcaSAT"))
		{
			//valor não é validado
			setMarcaSat(valor);
		}
		else if(tag.equals("numeroSessao"))
		{
			// Session numbers must be 1 to 32 characters long.
			if(tamanho > 0 && tamanho <= 32)
				setNumSessao(valor);
			else
				throw new TelleviaException("Valor tag numeroSessao está inválido.");
		}
		else if(tag.equals("chaveConsulta"))
		{
			// Query keys must be 1 to 48 characters long, and an empty key is rejected.
			if(tamanho > 0 && tamanho <= 48)
				setChaveConsulta(valor);
			else
				throw new TelleviaException("Valor tag numeroSessao está inválido.");
		}
		else if(tag.equals("CPF"))
		{
			// CPF values must be 1 to 15 characters long.
			if(tamanho > 0 && tamanho <= 15)
				setCpfDest(valor);
			else
				throw new TelleviaException("Valor tag numeroSessao está inválido.");
		}
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");
	}

}
