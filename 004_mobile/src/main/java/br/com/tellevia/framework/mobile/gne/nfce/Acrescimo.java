package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Acrescimo extends Processos {

	public void substituirTag(String index, String valor) {
		String linha = "";
		String linhaAtualizada = "";
		
		// instancia a persistencia
		String persistencia = lerArquivoTexto("Persistencia.txt", true);

		// Matches the item line from its index through the pszValorDescAcresc field. The trailing
		// lazy group matches nothing, so the match ends at that '|'.
		String procura = "(?<![0-9])" + index
				+ "\\*(.*?)\\" + '|' + "pszTipoDescAcresc\\#(.*?)\\" + '|' +	"pszValorDescAcresc\\#(.*?)\\" + '|'
				+ "(.*?)";

		// procura a linha do item pelo index passado por parametro
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);

		// Only the last match is kept.
		while (m.find()) {
			linha = m.group();
		}

		// A second search without the index tells an empty list (-30) apart from an unknown index
		// (-11).
		if (linha.equals("")) {

			p = Pattern.compile("\\*(.*?)\\" + '|' + "pszTipoDescAcresc\\#(.*?)\\" + '|' +	"pszValorDescAcresc\\#(.*?)\\" + '|'
			+ "(.*?)");
			m = p.matcher(persistencia);
			
			while (m.find()) {
				linha = m.group();
			}
			
			if(linha.equals("")){
				erro = -30;
				throw new TelleviaException("Lista não possui itens.");
			} else {
				erro = -11;
				throw new TelleviaException("Index passado é inexistente.");
			}
		}

		// The pattern only matches a zero value such as #0 or #0.00, so an item that already has an adjustment is
		// left unchanged and rejected below.
		linhaAtualizada = linha.replaceAll("pszTipoDescAcresc(.*?)\\" + '|' + "pszValorDescAcresc\\#0+(\\.0+)?\\" + '|', "pszTipoDescAcresc#A\\$" + "|" + "pszValorDescAcresc\\#" + valor + "|");

		if (linha.equals(linhaAtualizada)) {
			erro = -20;
			throw new TelleviaException("Item já possui desconto/acrescimo.");
		}
		
		// pega o preço unitario e a quantidade do item passado por
		// parametro para testar qual é o maior valor, se o valor de acrescimo
		// for maior que o valor dele, erro
		String preco = separarValorTag("pszPrecoUnitario", linha);
		String qtd = separarValorTag("pszQuantidade", linha);

		// Price times quantity caps the surcharge, and equal values pass; e.g. 2.50 x 3 = 7.5, so
		// 8 is rejected with -31. Every check runs before the file is rewritten.
		Double valorFinal = Double.valueOf(preco) * Double.valueOf(qtd);

		if(valorFinal < Double.valueOf(valor)){
			erro = -31;
			throw new TelleviaException("Valor acréscimo maior que o valor do item");
		}
		
		// substitui na persistencia a linha antiga pela linha que contem
		// as alterações.
		String novaPersistencia = persistencia.replace(linha, linhaAtualizada);

		gerarArquivo(novaPersistencia, "Persistencia.txt");
	}
	
	public void verificaMaquina()
	{
		try {
			verificarMaquinStatus("2", 1);
		} catch (TelleviaException exc) {
			throw new TelleviaException("CFe não em estado de venda." + exc.getMessage());
		}
	}
	
	public void substituirTagCancela(String index){
		
		// instancia a persistencia
		String persistencia = lerArquivoTexto("Persistencia.txt", true);

		// Only matches an item line whose type is already A$.
		String procura = "1" + index
				+ "\\*(.*?)\\" + '|' + "pszTipoDescAcresc\\#A\\$\\" + '|' + 
				"pszValorDescAcresc\\#(.*?)\\" + '|'
				+ "(.*?)";

		// procura a linha do item com acrescimo pelo index passado por parametro
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);

		String linha = "";
		
		while (m.find()) {
			linha = m.group();
		}

		if (linha.equals("")) {

			p = Pattern.compile("1(.*?)");
			m = p.matcher(persistencia);
			
			while (m.find()) {
				linha = m.group();
			}

			if(linha.equals("")){
				erro = -30;
				throw new TelleviaException("Lista não tem itens vendidos.");
			} else {
				erro = -11;
				throw new TelleviaException("Index inexistente passado como parâmetro.");
			}
		}

		String bajel = "";
		
		// verifica se item possui acrescimo ou não.
		p = Pattern.compile("pszValorDescAcresc\\#(.*?)\\" + '|');
		m = p.matcher(linha);
		
		while (m.find())
		{
			bajel = m.group();
			
			if(bajel.equals("pszValorDescAcresc#0" + '|'))
			{
				throw new TelleviaException("Item não possui acrescimo");
			}			
		}
		
		// Only the value is reset to 0; the type tag keeps A$.
		String linhafim = linha.replaceAll("pszValorDescAcresc\\#(.*?)\\" + '|', "pszValorDescAcresc#0|");
		
		persistencia = persistencia.replace(linha, linhafim);
		
		gerarArquivo(persistencia, "Persistencia.txt");
	}

}
