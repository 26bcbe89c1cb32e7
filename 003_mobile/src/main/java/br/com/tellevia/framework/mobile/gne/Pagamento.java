/*
 * Reverses a recorded payment by rewriting, in Persistencia.txt, the payment form of the last
 * entry whose form and value match the arguments. Of the Processos hooks, the tag replacement
 * methods do nothing here, and verificaMaquina requires status "4".
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pagamento extends Processos {

	@Override
	void substituirTag(String index, String valor) {
	}

	@Override
	void substituirTagCancela(String index) {
	}
	
	@Override
	void verificaMaquina() {

		try {

			verificarMaquinStatus("4");
		} catch (TelleviaException exc) {

			throw new TelleviaException("CFe não em estado de pagamento." + exc.getMessage());
		}
	}
	
	protected void estornarPagamento(String estornar, String efetivar, String valor){
		
		String persistencia = lerArquivoTexto("Persistencia.txt");
		
		String procuraPag = "(.*?)pszFormaPgto\\#".concat(estornar).concat("\\|pszValor\\#").concat(valor).concat("\\|");
		
		String linhaPag = "";
		String linhaPagEstornada= "";

		Pattern p = Pattern.compile(procuraPag);
		Matcher m = p.matcher(persistencia);

		// Keeps only the last match in the text. (.*?) cannot cross a line break, so the match
		// also takes the text before the form on that line.
		while (m.find()) {
			
			linhaPag = m.group();
		}
		
		if (linhaPag.equals("")) {
			
			erro = -99;
			
			throw new TelleviaException("Forma de pagamento e/ou valor inválido(s).");
		}else{
			
			// Example: estornar 01 and efetivar 99 turn pszFormaPgto#01|pszValor#10.00| into
			// pszFormaPgto#99|pszValor#10.00|. The replace call then swaps every identical copy in
			// the text.
			linhaPagEstornada = linhaPag.replaceAll("pszFormaPgto\\#".concat(estornar),
					"pszFormaPgto#".concat(efetivar));
			
			persistencia = persistencia.replace(linhaPag, linhaPagEstornada);
		}
		
		gerarArquivo(persistencia, "Persistencia.txt");
	}
}
