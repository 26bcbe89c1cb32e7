/*
 * Holds the EMAIL settings under CONFIGURACAO. inserirTag checks each value's length against a
 * per-tag limit before calling its setter, and pesquisarTag returns the stored value as a char
 * array. A value that fails its limit throws TelleviaException and leaves the old value in place.
 * The public setters bypass these limits.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Email extends Tags {
		
	private String servidor = "";
	private String conta = "";
	private String senha = "";
	private String porta = "";
	
	public Email() {
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Placeholder. Replaced in each matched branch.
		String valor = "";
		
		// The tag ServidorSMTP reads the servidor field, so the tag name and the field name
		// differ.
		if (tag.equals("ServidorSMTP"))
			valor = getServidor();
		else if (tag.equals("Conta"))
			valor = getConta();
		else if (tag.equals("Senha"))
			valor = getSenha();
		else if (tag.equals("Porta"))
			valor = getPorta();
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO><EMAIL>");
		
		// Returns a fresh array. A null stored through a setter throws NullPointerException here,
		// but inserirTag itself can never store null.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		// Length is taken before the tag is matched, so a null value throws NullPointerException
		// even for an unknown tag.
		int qtdLetras = valor.length();
		
		if (tag.equals("ServidorSMTP")) {
			// A length of zero is always accepted. Otherwise the value must be 5 to 200 chars.
			// Example: 4 chars throws, 0 is stored, 200 is stored and 201 throws.
			if (((qtdLetras < 5) || (qtdLetras > 200)) && (qtdLetras != 0))
				throw new TelleviaException("Erro na quantidade de caracteres <ServidorSMTP>");
			else
				setServidor(valor);
		}
		else if (tag.equals("Conta")) {
			// Same rule as ServidorSMTP, so an empty Conta is accepted as well.
			if (((qtdLetras < 5) || (qtdLetras > 200)) && (qtdLetras != 0))
				throw new TelleviaException("Erro na quantidade de caracteres <Conta>");
			else	
				setConta(valor);
		}
		else if (tag.equals("Senha")) {
			// Up to 50 chars. Empty is allowed.
			if (qtdLetras > 50)
				throw new TelleviaException("Erro na quantidade de caracteres <Senha>");
			else
				setSenha(valor);
		}
		else if (tag.equals("Porta")) {
			// Only length is checked: at most 5 chars, which fits "65535". There is no numeric
			// check.
			if (qtdLetras > 5)
				throw new TelleviaException("Erro na quantidade de caracteres <Porta>");
			else
				setPorta(valor);
		}
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO><EMAIL>");
				
	}
	
	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

}
