/*
 * Base for item operations that check machine state through verificaMaquina and then hand changes
 * to subclass implementations of substituirTag and substituirTagCancela. It also pulls values out
 * of persistence text written as tag#value|, and records a failure code in erro.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Processos extends Utils{
	
	public int erro = 0;

	public abstract void verificaMaquina();
	
	public void cancelar(String numItem, String valor) {
		this.verificaMaquina();
		
		// An empty valor cancels the item through substituirTagCancela, and any other value goes
		// to substituirTag. Only numItem must be non-empty.
		if(!numItem.equals("")) {
			try {
				if(valor.equals("")) {
					try {
						this.substituirTagCancela(numItem);
					}catch(TelleviaException exc) {
						throw new TelleviaException("Erro ao substituir tags no arquivo de persistência; " + exc.getMessage());
					}
				}else {
					this.substituirTag(numItem, valor);
				}				
			}catch(TelleviaException e) {
				throw new TelleviaException(e.getMessage());
			}
		}else {
			throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
		}
	}
	
	public abstract void substituirTag(String numItem, String valor);
	
	public abstract void substituirTagCancela(String numItem);
	
	/**
	 * Método responsavel pela recuperacao do valor por meio da tag do arquivo de persistencia.
	 * @param nomeTag
	 * @param linha
	 * @return valor da ultima ocorrencia de nomeTag#valor| na linha
	 */
	public String separarValorTag(String nomeTag, String linha){
		String resultadoPesquisa = "";
		// nomeTag is used as a regex and is not anchored, so "A" also matches inside "XA#9|". For
		// "A#1|B#2|A#3|" the last match is "A#3|", the second pass keeps "#3|", and stripping
		// gives "3". No match gives an empty string.
		Pattern p = Pattern.compile(nomeTag + "\\#(.*?)\\|");
		Matcher m = p.matcher(linha);
		while(m.find()){resultadoPesquisa = m.group();}
		
		p = Pattern.compile("\\#(.*?)\\|");
		m = p.matcher(resultadoPesquisa);
		while(m.find()){resultadoPesquisa = m.group();}	
		
		resultadoPesquisa = resultadoPesquisa.replace("#", "").replace("|", "");
		return resultadoPesquisa;
	}
	
	/**
	 * Em caso de falha, erro recebe:<br>
	 *         -99 (Campos Obrigatórios)<br>
	 *         -100 (Estado)
	 */
	public void gerarDescAcrescItem(String nItem, String tipoDesc, String valor) {
		try{
			this.verificaMaquina();
		}catch(TelleviaException e) {
			// erro is set before each throw, and this method does not reset it on success.
			erro = -100;
			throw new TelleviaException("Erro : CF-e não em estado de venda: " + e.getMessage());
		}
		
		if(nItem.equals("") || tipoDesc.equals("") || valor.equals("")) {
			erro = -99;
			throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
		}else {
			this.substituirTag(nItem, valor);
		}
		
	}
}
