/*
 * Replaces consumer-identification text in Persistencia.txt for the record with the given index,
 * in any of states 1 to 4. The record is found by its e-mail field first, falling back to its CEP
 * field. The whole matched text, from the index prefix through that field's closing pipe, is
 * replaced by valor.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IdentificarConsumidor extends Processos {


	
public void substituirTag(String index, String valor) {
		
		String persistencia = "";
		persistencia = lerArquivoTexto("Persistencia.txt", true);	
		String procura1 = "";
		String procura2 = "";
		String linha = "";
		String linhaAtualizada = "";
		
		procura2 = index + "\\*(.*?)\\|pszCEP\\#(.*?)\\|";
		procura1 = index + "\\*(.*?)\\|pszEmail\\#(.*?)\\|";
		Pattern p = Pattern.compile(procura1);
		Matcher m = p.matcher(persistencia);

		while (m.find()) {
			linha = m.group();
		}
		// If neither field is found, linha stays empty, the replacement does nothing and the file
		// is rewritten unchanged.
		if (linha.equals("")) {
			
			p = Pattern.compile(procura2);
			m = p.matcher(persistencia);

			while (m.find()) {
				linha = m.group();
			}
			
			linhaAtualizada = linha.replaceAll(procura2, valor);
	
		} else {
			
			linhaAtualizada = linha.replaceAll(procura1, valor);
			
		}
		
		String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
		gerarArquivo(novaPersistencia, "Persistencia.txt");
	}
	
	public void verificaMaquina() {		
		try {
				verificarMaquinStatus("1,2,3,4",1);
		} catch (TelleviaException exc) {
			erro = -100;
			throw new TelleviaException("CFe n\u00e3o em estado de abertura, venda, totaliza\u00e7\u00e3o ou pagamento."
		+ exc.getMessage());
		}
	}

	@Override
	public void substituirTagCancela(String index) {
		
	}
}
