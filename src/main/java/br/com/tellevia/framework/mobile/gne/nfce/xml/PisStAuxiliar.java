/*
 * Keeps five string values keyed by tag name. inserirTag writes each one through its setter, and
 * pesquisarTag reads it back through the matching getter, converted to a new char array. The
 * fields start empty, so a tag read before it is written yields a zero-length array rather than an
 * error.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Unlike the other PIS holders, this class has no CST, so asking for CST throws TelleviaException.
 * It accepts vBC, pPIS, qBCProd, vAliqProd and vPIS.
 */
class PisStAuxiliar extends Tags{

	/**
	 * These fields are package-private, so code in this package can assign them directly and skip
	 * the name check in inserirTag.
	 */
	String vBC = "";
	String pPIS = "";
	String qBCProd = "";
	String vAliqProd = "";
	String vPIS = "";
	
	public String getvBC() 
	{
		return vBC;
	}

	public void setvBC(String vBC) 
	{
		this.vBC = vBC;
	}

	public String getpPIS() 
	{
		return pPIS;
	}

	public void setpPIS(String pPIS)
	{
		this.pPIS = pPIS;
	}

	public String getqBCProd() 
	{
		return qBCProd;
	}

	public void setqBCProd(String qBCProd) 
	{
		this.qBCProd = qBCProd;
	}

	public String getvAliqProd() 
	{
		return vAliqProd;
	}

	public void setvAliqProd(String vAliqProd) 
	{
		this.vAliqProd = vAliqProd;
	}

	public String getvPIS() 
	{
		return vPIS;
	}

	public void setvPIS(String vPIS) 
	{
		this.vPIS = vPIS;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException 
	{
		// The empty starting value never reaches the return, since every branch assigns a getter
		// result or throws.
		String valor = "";
		if(tag.equals("vBC"))
		{
			valor = getvBC();
		}
		else if(tag.equals("pPIS"))
		{
			valor = getpPIS();
		}
		else if(tag.equals("vPIS"))
		{
			valor = getvPIS();
		}
		else if(tag.equals("qBCProd"))
		{
			valor = getqBCProd();
		}
		else if(tag.equals("vAliqProd"))
		{
			valor = getvAliqProd();
		}
		else
		{
			// An unknown name such as CST ends here, while a null tag throws NullPointerException
			// earlier, at the first equals call.
			throw new TelleviaException("Tag não encontrada em <PISST>");
		}
		
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException
	{
		// Matching is exact and case-sensitive, and inserting a tag again overwrites its earlier
		// value.
		if(tag.equals("vBC"))
		{
			setvBC(valor);
		}
		else if(tag.equals("pPIS"))
		{
			setpPIS(valor);
		}
		else if(tag.equals("vPIS"))
		{
			setvPIS(valor);
		}
		else if(tag.equals("qBCProd"))
		{
			setqBCProd(valor);
		}
		else if(tag.equals("vAliqProd"))
		{
			setvAliqProd(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PISST>");
		}
		
	}

}
