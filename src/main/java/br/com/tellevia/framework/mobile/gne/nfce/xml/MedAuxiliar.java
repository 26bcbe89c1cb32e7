/*
 * Stores the six values of a <MED> element as strings and exposes them through the Tags contract
 * by name. pesquisarTag maps a tag name to its getter and returns the value as a char array, and
 * inserirTag maps the name to its setter. Both compare names with exact, case-sensitive equals, so
 * "nlote" throws TelleviaException just like an unknown name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <MED> tag values, read and written by tag name through pesquisarTag and inserirTag.
 */
public class MedAuxiliar extends Tags
{
	/**
	 * Each field starts as an empty string, so looking up a tag that was never inserted yields an
	 * empty char array rather than failing.
	 */
	String cProdANVISA = "";
	String nLote = "";
	String qLote = "";
	String dFab = "";
	String dVal = "";
	String vPMC = "";

	public String getcProdANVISA()
	{
		return cProdANVISA;
	}

	public void setcProdANVISA(String cProdANVISA)
	{
		this.cProdANVISA = cProdANVISA;
	}
	
	public String getnLote()
	{
		return nLote;
	}

	public void setnLote(String nLote)
	{
		this.nLote = nLote;
	}

	public String getqLote()
	{
		return qLote;
	}

	public void setqLote(String qLote)
	{
		this.qLote = qLote;
	}

	public String getdFab()
	{
		return dFab;
	}

	public void setdFab(String dFab)
	{
		this.dFab = dFab;
	}

	public String getdVal()
	{
		return dVal;
	}

	public void setdVal(String dVal)
	{
		this.dVal = dVal;
	}

	public String getvPMC()
	{
		return vPMC;
	}

	public void setvPMC(String vPMC)
	{
		this.vPMC = vPMC;
	}

	@Override
	public char[] pesquisarTag(String atributo) throws TelleviaException
	{
		String auxiliar = "";
		
		if(atributo.equals("cProdANVISA"))
		{
			auxiliar = getcProdANVISA();
		}
		else if(atributo.equals("nLote"))
		{
			auxiliar = getnLote();
		}
		else if(atributo.equals("qLote"))
		{
			auxiliar = getqLote();
		}
		else if(atributo.equals("dFab"))
		{
			auxiliar = getdFab();
		}
		else if(atributo.equals("dVal"))
		{
			auxiliar = getdVal();
		}
		else if(atributo.equals("vPMC"))
		{
			auxiliar = getvPMC();
		}
		else
		{
			// An unknown name is rejected rather than ignored, so a caller asking <MED> for a tag
			// of another element is told so.
			throw new TelleviaException("Tag não encontrada em <MED>");
		}		
		
		return auxiliar.toCharArray();
	}

	@Override
	public void inserirTag(String atributo, String valor) throws TelleviaException
	{
		// atributo must not be null, since equals is called on it, and inserting the same name
		// again overwrites the earlier value.
		if(atributo.equals("cProdANVISA"))
		{
			setcProdANVISA(valor);
		}
		else if(atributo.equals("nLote"))
		{
			setnLote(valor);
		}
		else if(atributo.equals("qLote"))
		{
			setqLote(valor);
		}
		else if(atributo.equals("dFab"))
		{
			setdFab(valor);
		}
		else if(atributo.equals("dVal"))
		{
			setdVal(valor);
		}
		else if(atributo.equals("vPMC"))
		{
			setvPMC(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <MED>");
		}		
	}

}
