/*
 * Holds the IDENTIFICACAO_CFE values CNPJ, signAC and numeroCaixa, read by pesquisarTag and
 * written by inserirTag with a length check per tag. An unknown tag throws TelleviaException.
 * Values that were never set are null, so reading them fails in toCharArray. Objetos slot 1 shares
 * a single instance, and Sat reads all three values to fill the ide element.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Identificacao extends Tags
{
	String cnpj;
	String signAc;
	String numCaixa;	
	
	public String getCnpj()
	{
		return cnpj;
	}
	public void setCnpj(String cnpj) 
	{
		this.cnpj = cnpj;
	}
	
	public String getSignAc() 
	{
		return signAc;
	}
	public void setSignAc(String signAc)
	{
		this.signAc = signAc;
	}
	
	public String getNumCaixa()
	{
		return numCaixa;
	}
	public void setNumCaixa(String numCaixa)
	{
		this.numCaixa = numCaixa;
	}	
	
	public char[] pesquisarTag(String tag) throws TelleviaException
	{
		String valor = "";
		
		if(tag.equals("CNPJ"))
		{
			valor = getCnpj();
		}
		else if(tag.equals("signAC"))
		{
			valor = getSignAc();
		}
		else if(tag.equals("numeroCaixa"))
		{
			valor = getNumCaixa();
		}
		else
			throw new TelleviaException("Tag não encontrada em <IDENTIFICACAO_CFE>");
		
		return valor.toCharArray();
	}
	
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		int tamanho = valor.length();
		
		if(tag.equals("CNPJ"))
		{
			// CNPJ accepts 0 to 19 characters, so an empty value is allowed here, unlike the other
			// two tags.
			if(tamanho <= 19)
				setCnpj(valor);
			else
				throw new TelleviaException("Tag CNPJ com valor inválido");
		}
		else if(tag.equals("signAC"))
		{
			// signAC must be 1 to 346 characters long.
			if(tamanho > 0 && tamanho <= 346)
				setSignAc(valor);
			else
				throw new TelleviaException("Tag signAC com valor inválido");
		}
		else if(tag.equals("numeroCaixa"))
		{
			// numeroCaixa takes 1 to 3 characters, for example "001"; "" and "1000" are rejected.
			if(tamanho > 0 && tamanho <= 3)
				setNumCaixa(valor);
			else
				throw new TelleviaException("Tag numeroCaixa com valor inválido");
		}
		else
			throw new TelleviaException("Tag não encontrada em <IDENTIFICACAO_CFE>");
	}

}
