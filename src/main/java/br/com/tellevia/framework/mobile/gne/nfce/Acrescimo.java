/*
 * Applies and clears a surcharge on one item record in Persistencia.txt by editing the text with
 * regular expressions, then deleting and rewriting the whole file. substituirTag finds the item by
 * index and writes into its pszTipoDescAcresc and pszValorDescAcresc fields: the type from
 * Utils.pszTipoDescAcres and the given amount. It then clears that shared field.
 * substituirTagCancela resets the amount to 0.00. Each failure sets an error code and throws
 * TelleviaException, and verificaMaquina admits only status 2.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ucd")
class Acrescimo extends Processos{
	
	@Override
	public void substituirTag(String index, String pszTipoDesconto){
		String persistencia = fnLerArquivoTexto("Persistencia.txt");	
		String linha;
		// The lookbehind keeps index 3 from matching the end of 13. Without DOTALL, . never
		// crosses a line break, so each match stays inside one record.
		String procura = "(?<![0-9])" + index
        + "\\" + D_ASTERISCO+"(.*?)\\" + D_PIPE+"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"
        + D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE +"(.*?)";
		
		
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		linha="";
		// Keeps the last match, so the latest record for the index wins.
		while(m.find()) {
			linha=m.group();
		}
		
		// The index is dropped here only to tell an empty list (-30) from a wrong index (-11).
		if(linha.equals("")){
			p = Pattern.compile("\\" + D_ASTERISCO+"(.*?)\\" + D_PIPE+"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"
					+ D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE +"(.*?)");
			m = p.matcher(persistencia);
			linha="";
			while(m.find()) {
				linha=m.group();
			}
			
			if(linha.equals("")) {
				erro = -30;
				throw new TelleviaException("Lista nao possui itens.");
			} else {
				Utils.erro =-11;
				throw new TelleviaException("Index passado e inexistente.");
			}
		}
		//verificar se possuem descontos ou acrescimes do GNE atual.
		String pszValor = Utils.pszTipoDescAcres;
		// Utils.pszTipoDescAcres needs at least two characters. Its second character is escaped so
		// the replacement takes it literally.
		String linhaAtualizada =  linha.replaceAll(
				"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE+ 
						"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE ,
						"pszTipoDescAcresc\\" + D_CERQUILHA+pszValor.charAt(0)+"\\"+pszValor.charAt(1)+ D_PIPE+ 
								"pszValorDescAcresc\\" + D_CERQUILHA +pszTipoDesconto+ D_PIPE );
		
		// An unchanged line means the item already holds this same type and amount.
		if(linha.equals(linhaAtualizada)){			
			erro = -20;				
			throw new TelleviaException("Item ja possui desconto/acrescimo.");
		}
		
		//verifica se preco x quantidade é menor que o acrescimo
		
		String preco = separarValorTag("pszPrecoUnitario",linha);
		String qtd = separarValorTag("pszQuantidade",linha);
		// Example: price 2.50 times quantity 4 gives 10.0, so an amount of 12 fails with -31.
		Double valorFinal = Double.valueOf(preco)*Double.valueOf(qtd);			
		if(valorFinal < Double.valueOf(pszTipoDesconto)) {
			erro = -31;				
			throw new TelleviaException("Valor acrescimo maior que o valor do item");
		}			
		// String.replace swaps every identical copy of the line, not only the one matched.
		String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
		// Cleared only on success, so after any exception above the type is still set.
		Utils.pszTipoDescAcres ="";
		apagarArquivo("Persistencia.txt");
    	gerarArquivo(novaPersistencia, "Persistencia.txt");
	}
	



	@Override
	public void verificaMaquina() {
		try{
			verificarMaquinStatus("2",1);
			
		}catch(TelleviaException exc) {
			Utils.erro=-100;
			throw new TelleviaException("CFe nao em estado de venda."+exc.getMessage());
		}
		
	}



	@Override
	public void substituirTagCancela(String index) {
		String persistencia = fnLerArquivoTexto("Persistencia.txt");	
		String linha;
		// The record is looked up as "1" plus the index. Integer.valueOf drops leading zeros and
		// throws NumberFormatException on non-numbers, so "05" looks for 15.
		String procura = "(?<![0-9])1"+Integer.valueOf(index)+"\\" + D_ASTERISCO +"(.*?)\\" + D_PIPE+"pszTipoDescAcresc\\"
				+ D_CERQUILHA + "(.*?)\\"
				+ D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE  +"(.*?)";
		
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		linha="";
		while(m.find()) {
			linha=m.group();
		}
		
		if(linha.equals("")){
			// Any "1" anywhere in the file counts as an item for this check.
			p = Pattern.compile("1"+"(.*?)");
			m = p.matcher(persistencia);
			linha="";
			while(m.find()) {
				linha=m.group();
			}
			
			if(linha.equals("")) {
				erro = -30;
				throw new TelleviaException("Lista nao tem itens vendidos.");
			} else {
				erro = -11;
				throw new TelleviaException("Index inexistente passado como parametro.");
			}
		}
		//verificar se possuem descontos/acrescimos
		String valorDesc = separarValorTag("pszValorDescAcresc",linha);
		// Only these four spellings count as no surcharge; a value such as 0.000 passes.
		if(valorDesc.equals("0")||valorDesc.equals("0.0")||valorDesc.equals("0.00")||valorDesc.equals("00.00")) {
			erro = -21;
			throw new TelleviaException("Item nao possui acrescimo");
		}
		
		String linhafim = linha.replaceAll(
				"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE ,
						"pszValorDescAcresc" + D_CERQUILHA +"0.00"+ D_PIPE );
		
		persistencia = persistencia.replace(linha, linhafim);
		apagarArquivo("Persistencia.txt");
    	gerarArquivo(persistencia, "Persistencia.txt");
	}
	
}
