/*
 * Keeps four string values keyed by tag name. inserirTag stores them through the setters, and
 * pesquisarTag returns them through the getters as new char arrays. Both chains test the same four
 * names in the same order, so a name added to one must also be added to the other to be both
 * readable and writable.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Accepts only CST, qBCProd, vAliqProd and vPIS. vBC and pPIS throw TelleviaException here.
 */
class PisQtdeAuxiliar extends Tags{

	String CST = "";
	String qBCProd = "";
	String vAliqProd = "";
	String vPIS = "";
	
	public String getCST() {
		return CST;
	}


	public void setCST(String cST) {
		CST = cST;
	}


	public String getqBCProd() {
		return qBCProd;
	}


	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}


	public String getvAliqProd() {
		return vAliqProd;
	}


	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}


	public String getvPIS() {
		return vPIS;
	}


	public void setvPIS(String vPIS) {
		this.vPIS = vPIS;
	}


	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Lookup is case-sensitive, and a null tag throws NullPointerException from equals before
		// any TelleviaException is reached.
		String valor = "";
		if(tag.equals("CST"))
		{
			valor = getCST();
		}
		else if(tag.equals("qBCProd"))
		{
			valor = getqBCProd();
		}
		else if(tag.equals("vAliqProd"))
		{
			valor = getvAliqProd();
		}
		else if(tag.equals("vPIS"))
		{
			valor = getvPIS();
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PISQTDE>");
		}
		
		// If a setter stored null, this line throws NullPointerException instead of returning an
		// array.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Inserting a tag again overwrites its earlier value, and a null tag throws
		// NullPointerException.
		if(tag.equals("CST"))
		{
			setCST(valor);
		}
		else if(tag.equals("qBCProd"))
		{
			setqBCProd(valor);
		}
		else if(tag.equals("vAliqProd"))
		{
			setvAliqProd(valor);
		}
		else if(tag.equals("vPIS"))
		{
			setvPIS(valor);
		}
		else
		{
			throw new TelleviaException("Tag não encontrada em <PISQTDE>");
		}
		
	}

}
