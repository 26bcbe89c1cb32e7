/*
 * Works on payments already recorded in Persistencia.txt. estornarPagamento swaps the payment form
 * of one matching record. verificaMaquina accepts state 4 only, and the two tag hooks are empty.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pagamento extends Processos {
	
	
	public void substituirTag(String index, String valor) {		
		
	}

	public void verificaMaquina() {		
		try {
			verificarMaquinStatus("4", 1);
		} catch (TelleviaException exc) {
			throw new TelleviaException("CFe n\u00e3o em estado de pagamento."+ exc.getMessage());
		}
	}

	@Override
	public void substituirTagCancela(String index) {
		
	}
	
	public void estornarPagamento(String estornar, String efetivar, String valor) {	
		
		String persistencia = "";
		persistencia = lerArquivoTexto("Persistencia.txt", true);
		// estornar and valor go into the regex as given, so pattern characters in them act as
		// syntax; a decimal '.' matches any character. The leading lazy group makes the match
		// start at the beginning of the record line.
		String procuraPag = "(.*?)pszFormaPgto\\#"+ estornar +"\\|pszValor\\#"+valor+"\\|"; 
		String linhaPag = "";
		String linhaPagEstornada = "";
		
		Pattern p = Pattern.compile(procuraPag);
		Matcher m = p.matcher(persistencia);

		while (m.find()) {
			linhaPag = m.group();
		}
		if(linhaPag.equals("")){
			erro = -99;
			throw new TelleviaException("Forma de pagamento e/ou valor inv\u00e1lido(s).");
		}else{
			linhaPagEstornada = linhaPag.replaceAll(("pszFormaPgto\\#"+ estornar), "pszFormaPgto#"+efetivar);
			persistencia = persistencia.replace(linhaPag, linhaPagEstornada);
			gerarArquivo(persistencia, "Persistencia.txt");
		}

	}

}
