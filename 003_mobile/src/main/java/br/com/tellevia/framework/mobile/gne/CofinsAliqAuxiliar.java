/*
 * Holds the four COFINS fields of the COFINSALIQ group and lets callers read or set them by tag
 * name through pesquisarTag and inserirTag. Tag names are compared case-sensitively, and any name
 * outside CST, vBC, pCOFINS and vCOFINS throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class CofinsAliqAuxiliar
extends Tags
{

	/**
	 * Fields are package-private, so code in this package can also set them without the setters.
	 */
	String CST;

	String vBC;

	String pCOFINS;

	String vCOFINS;

	public String getCST()
	{
		return CST;
	}

	public void setCST( String cST )
	{
		CST = cST;
	}

	public String getvBC()
	{
		return vBC;
	}

	public void setvBC( String vBC )
	{
		this.vBC = vBC;
	}

	public String getpCOFINS()
	{
		return pCOFINS;
	}

	public void setpCOFINS( String pCOFINS )
	{
		this.pCOFINS = pCOFINS;
	}

	public String getvCOFINS()
	{
		return vCOFINS;
	}

	public void setvCOFINS( String vCOFINS )
	{
		this.vCOFINS = vCOFINS;
	}

	@Override
	public char[] pesquisarTag( String tag )
	throws TelleviaException
	{
		// A tag that was never set yields null here, so toCharArray throws NullPointerException
		// rather than TelleviaException.
		String valor = "";

		if ( tag.equals( "CST" ) )
		{
			valor = getCST();
		}
		else if ( tag.equals( "vBC" ) )
		{
			valor = getvBC();
		}
		else if ( tag.equals( "pCOFINS" ) )
		{
			valor = getpCOFINS();
		}
		else if ( tag.equals( "vCOFINS" ) )
		{
			valor = getvCOFINS();
		}
		else
		{
			throw new TelleviaException( "Tag não encontrada em <COFINSALIQ>" );
		}

		return valor.toCharArray();
	}

	@Override
	public void inserirTag( String tag, String valor )
	throws TelleviaException
	{
		// Values are stored as given, without format checks; null is accepted.
		if ( tag.equals( "CST" ) )
		{
			setCST( valor );
		}
		else if ( tag.equals( "vBC" ) )
		{
			setvBC( valor );
		}
		else if ( tag.equals( "pCOFINS" ) )
		{
			setpCOFINS( valor );
		}
		else if ( tag.equals( "vCOFINS" ) )
		{
			setvCOFINS( valor );
		}
		else
		{
			throw new TelleviaException( "Tag não encontrada em <COFINSALIQ>" );
		}
	}
}
