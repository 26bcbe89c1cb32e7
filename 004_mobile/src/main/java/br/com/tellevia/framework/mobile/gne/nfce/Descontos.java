/*
 * Applies and removes an item discount inside Persistencia.txt. substituirTag writes type D$ and
 * the given value into an item's discount fields, but only when the current value is zero and the
 * new value does not exceed price times quantity. substituirTagCancela sets the value back to 0.
 * Each failure sets erro to its own code and throws. verificaMaquina accepts state 2 only.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Descontos extends Processos {


	public void substituirTag(String index, String valor) {
		String linha = "";
		String procura = "";
		String linhaAtualizada = "";

		String persistencia = "";
		persistencia = lerArquivoTexto("Persistencia.txt", true);
		// The trailing lazy group matches nothing, so linha runs only from the index prefix
		// through the discount value's closing pipe. When several lines match, the last one wins.
		procura = "(?m)^" + index + "\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);

		while (m.find()) {
			linha = m.group();
		}
		// When the index has no match, a second search without the index tells an empty list (-30)
		// apart from an unknown index (-11).
		if (linha.equals("")) {
			procura = "\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
			p = Pattern.compile(procura);
			m = p.matcher(persistencia);

			while (m.find()) {
				linha = m.group();
			}
			if(linha.equals("")){
				erro = -30;
				throw new TelleviaException("Lista n\u00e3o possui itens."); 
				
			}
			erro = -11;
			throw new TelleviaException("Index passado \u00e9 inexistente."); 
			
			
		} else {
			// Only a zero value (0, 000, 0.00) matches, so an unchanged line means a discount is
			// already set. The \\$ keeps the $ of D$ literal in the replacement.
			linhaAtualizada = linha.replaceAll("pszTipoDescAcresc(.*?)\\|pszValorDescAcresc\\#0+(\\.0+)?\\|", "pszTipoDescAcresc#D\\$" 
						+ "|" + "pszValorDescAcresc#" + valor + "|" );
				
				if (linha.equals(linhaAtualizada)){
					erro = -20;
					throw new TelleviaException("Item j\u00e1 possui desconto/acr\u00e9scimo.");
				}
				String preco = separarValorTag("pszPrecoUnitario", linha);
				String qtd = separarValorTag("pszQuantidade", linha);
				// Example: price 2.50 and quantity 4 give 10.0, so a valor of 12 throws -31 while
				// 10 passes.
				Double valorFinal = Double.valueOf(preco) * Double.valueOf(qtd);
				if(valorFinal < Double.valueOf(valor)){
					erro = -31;
					throw new TelleviaException("Valor acr\u00e9scimo maior que o valor do item");
				}
				String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
				gerarArquivo(novaPersistencia, "Persistencia.txt");
		}
	}
	
	public void verificaMaquina() {		
		try {
				verificarMaquinStatus("2",1);
		} catch (TelleviaException exc) {
			erro = -100;
				throw new TelleviaException("CFe n\u00e3o em estado de venda."+ exc.getMessage());
		}
	}

	@Override
	public void substituirTagCancela(String index) {
			
			String persistencia = "";
			persistencia = lerArquivoTexto("Persistencia.txt", true);
			String procura = "1" +index +"\\*(.*?)\\|pszTipoDescAcresc\\#D\\$\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
			
			String linha = "";
			String linhafim = "";
			String linhaAtualizada = "";
			
			
			Pattern p = Pattern.compile(procura);
			Matcher m = p.matcher(persistencia);

			while (m.find()) {
				linha = m.group();
			}
			if (linha.equals("")) {
				procura = "1(.*?)";
				p = Pattern.compile(procura);
				m = p.matcher(persistencia);

				while (m.find()) {
					linha = m.group();
				}
				if(linha.equals("")){
					erro = -30;
					throw new TelleviaException("Lista n\u00e3o tem itens vendidos."); 
					
				}else{
					erro = -11;
					throw new TelleviaException("Index inexistente passado como par\u00e2metro."); 
			}
			
		}
			String valorDesc = separarValorTag("pszValorDescAcresc", linha);
			// A cancelled discount keeps D$ with value 0, so a second cancel ends here with -99.
			// substituirTag can still discount the item again, because it accepts any type paired
			// with a zero value.
			if(valorDesc.equals("0")){
				erro = -99;
				throw new TelleviaException("Item n\u00e3o possui desconto");
			}else{
				
				linhafim = linha.replaceAll("pszValorDescAcresc\\#(.*?)\\|", "pszValorDescAcresc#0|");
				linhaAtualizada = linhafim;
			
				persistencia = persistencia.replace(linha, linhaAtualizada);
				gerarArquivo(persistencia, "Persistencia.txt");
				
			}
				

	}

}
