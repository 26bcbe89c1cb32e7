/*
 * Applies or cancels a discount on one sale item by rewriting its record in Persistencia.txt. Both
 * edits read the whole file, find the item record with a regular expression, change its
 * pszTipoDescAcresc or pszValorDescAcresc fields, and write the file back. Each failure sets the
 * inherited erro code before throwing TelleviaException, so callers can read the code.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Descontos extends Processos{
    
    @Override
	void substituirTag(String index, String valor){
		String linha = "";
		String linhaAtualizada;
		String preco = "";
		String qtd = "";
		String persistencia = lerArquivoTexto("Persistencia.txt");

		String procura = index + "\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		// Only the last match survives, as each find overwrites linha.
		while(m.find()){
			linha = m.group();
		}
		if (linha.equals("")){
				// This search without the index tells an empty list (-30) from an unknown index
				// (-11).
				p = Pattern.compile("\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)");
				m = p.matcher(persistencia);
				while(m.find()){
					linha = m.group();
				}
				if(linha.equals("")){
					erro = -30;
					throw new TelleviaException("Lista não possui itens.");
				}else{
					erro = -11;
					throw new TelleviaException("Index passado é inexistente.");
				}
		}else{
			// Only a zero value is replaced; if the line comes back unchanged, the item already
			// has a discount or surcharge (-20).
			linhaAtualizada = linha.replaceAll("pszTipoDescAcresc(.*?)\\|pszValorDescAcresc\\#0", "pszTipoDescAcresc#D\\$|pszValorDescAcresc\\#" + valor); 
			if(linha.equals(linhaAtualizada)){
				erro = -20;
				throw new TelleviaException("Item já possui desconto/acréscimo.");				
			}else{	
				preco = separarValorTag("pszPrecoUnitario", linha);
				qtd = separarValorTag("pszQuantidade", linha);

				// Example: price 2.50 times quantity 3 gives 7.50, so a valor of 8 is rejected
				// with -31.
				Double valorFinal = (Double.valueOf(preco)) * (Double.valueOf(qtd));
				if (valorFinal < (Double.valueOf(valor))){
					erro = -31;
					throw new TelleviaException("Valor acréscimo maior que o valor do item");
				}else{
					// String.replace swaps every occurrence of the old record text in the file.
					String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
					gerarArquivo(novaPersistencia, "Persistencia.txt");					
				}
			}
		}
	}

	@Override
	void verificaMaquina() {
		try{
			// Any status failure is rethrown with the same message and erro -100.
			verificarMaquinStatus("2");	
		}catch (TelleviaException exc){
			erro = -100;
			throw new TelleviaException(exc.getMessage() + "");
		}
	}
	
	@Override
	void substituirTagCancela(String index) {
		String linha = "";
		String linhafim;
		String valorDesc = "";

		String persistencia = lerArquivoTexto("Persistencia.txt");
		
		// Matches only records prefixed with 1 plus the index whose type is already D$.
		String procura = "1" + index + "\\*(.*?)\\|pszTipoDescAcresc\\#D\\$\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		while(m.find()){
			linha = m.group();
		}
		if (linha.equals("")){
				p = Pattern.compile("");
				m = p.matcher(persistencia);
				while(m.find()){
					linha = m.group();
				}
				if (linha.equals("")){
					erro = -30;
					throw new TelleviaException("Lista não tem itens vendidos.");
				}else {
					erro = -11;
					throw new TelleviaException("Index inexistente passado como parâmetro.");
				}
		}else{
			valorDesc = separarValorTag("pszValorDescAcresc", linha);
			
			// A value of 0 means there is no discount to cancel (-99); otherwise the value is
			// reset to 0 and the D$ type is left in place.
			if(valorDesc.equals("0")){
				erro = -99;
				throw new TelleviaException("Item não possui desconto");
			}else{
				linhafim = linha.replaceAll("pszValorDescAcresc\\#(.*?)\\|" , "pszValorDescAcresc#0|"); 
				persistencia = persistencia.replace(linha, linhafim);
				gerarArquivo(persistencia, "Persistencia.txt");
			}
		}
	}
		 

  
}
