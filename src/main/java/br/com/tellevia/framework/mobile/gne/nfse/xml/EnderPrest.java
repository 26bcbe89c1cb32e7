/*
 * Stores the eight address values of the prestador as strings that start empty. They can be
 * reached through plain getters and setters, or by tag name through pesquisarTag and inserirTag,
 * which both use an equals chain over the same eight names. A name outside that set throws
 * TelleviaException in either direction, so any name that inserirTag accepts also works for
 * pesquisarTag.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Address fields of the prestador, read and written by tag name. Names are case-sensitive and
 * match the enderPrest child elements, where "UF", "CEP" and "Email" are capitalized.
 */
class EnderPrest extends Tags {
	/**
	 * Starting each field at "" means pesquisarTag on a field that was never set returns an empty
	 * array instead of failing.
	 */
	String tpEnd = "";
	String xLgr = "";
	String nro = "";
	String xBairro = "";
	String cMun = "";
	String uf = "";
	String cep = "";
	String email = "";

	public String getTpEnd() {
		return tpEnd;
	}

	public void setTpEnd(String tpEnd) {
		this.tpEnd = tpEnd;
	}

	public String getxLgr() {
		return xLgr;
	}

	public void setxLgr(String xLgr) {
		this.xLgr = xLgr;
	}

	public String getNro() {
		return nro;
	}

	public void setNro(String nro) {
		this.nro = nro;
	}

	public String getxBairro() {
		return xBairro;
	}

	public void setxBairro(String xBairro) {
		this.xBairro = xBairro;
	}

	public String getcMun() {
		return cMun;
	}

	public void setcMun(String cMun) {
		this.cMun = cMun;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor ="";
		if(tag.equals("tpEnd")) {
			valor = getTpEnd();
		} else if(tag.equals("xLgr")) {
			valor = getxLgr();
		} else if(tag.equals("nro")) {
			valor = getNro();
		} else if(tag.equals("xBairro")) {
			valor = getxBairro();
		} else if(tag.equals("cMun")) {
			valor = getcMun();
		} else if(tag.equals("UF")) {
			valor = getUf();
		} else if(tag.equals("CEP")) {
			valor = getCep();
		} else if(tag.equals("Email")) {
			valor = getEmail();
		} else {
			throw new TelleviaException("Tag não encontrada em <enderPrest>");
		}
		// If null was stored through a setter or inserirTag, toCharArray throws
		// NullPointerException here.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if(tag.equals("tpEnd")) {
			setTpEnd(valor);
		} else if(tag.equals("xLgr")) {
			setxLgr(valor);
		} else if(tag.equals("nro")) {
			setNro(valor);
		} else if(tag.equals("xBairro")) {
			setxBairro(valor);
		} else if(tag.equals("cMun")) {
			setcMun(valor);
		} else if(tag.equals("UF")) {
			setUf(valor);
		} else if(tag.equals("CEP")) {
			setCep(valor);
		} else if(tag.equals("Email")) {
			setEmail(valor);
		} else {
			throw new TelleviaException("Tag não encontrada em <enderPrest>");
		}
	}
}
