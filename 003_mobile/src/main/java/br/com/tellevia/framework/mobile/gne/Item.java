/*
 * Edits the item records in Persistencia.txt, each starting with 1, its item number and an
 * asterisk and running to the pszDescricaoItem tag and its closing bar. Cancelling an item cuts
 * out its record and renumbers later items down by one. A partial cancel lowers one record's
 * pszQuantidade instead.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Item extends Processos{ 
		
	@Override
	void substituirTagCancela(String numItem){ 
		String cpNovo    = "";		
		String newFile   = "";
		String resultado = "";
		int    numLinha  = 0;
		int    cont      = 0;
		ArrayList<String> array  = new ArrayList<String>();
		
		String file  = lerArquivoTexto("Persistencia.txt");
		// The lookbehind stops the leading 1 from matching right after another digit, so
		// cancelling item 1 matches "11*" but not the tail of "211*".
		String regex = "(?<!\\d)1"+numItem+"\\*(.*?)pszDescricaoItem\\#(.*?)\\|";
		String re    = "(?<!\\d)1(\\d+)\\*";

		newFile = file.replaceAll(regex, "");

		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(newFile);
		while(m.find())
		{
			array.add(m.group());
		}
		
		// renumera os itens posteriores ao cancelado
		cpNovo = newFile;
		int tam = array.size(); 
		for(int i = 0; i < tam; i++)
		{
			cont = array.get(i).indexOf("*");
			numLinha = Integer.valueOf(array.get(i).substring(1, cont));
			// Example: cancelling item 2 turns "13*" into "12*" and "14*" into "13*", while "11*"
			// is kept.
			if(numLinha > Integer.valueOf(numItem))
			{
				int numLinhaAux = numLinha -1;
				cpNovo = cpNovo.replaceAll("(?<!\\d)1"+numLinha+"\\*", "1"+numLinhaAux+"*");
			}
		}

		// Blank lines left where the record was cut are dropped, and the last newline is trimmed
		// before writing back.
		String linha[] = cpNovo.split("\n");	

		for(int i = 0; i < linha.length; i++)
		{
			if(!linha[i].equals(""))
				resultado += linha[i] +"\n";
		}

		gerarArquivo(resultado.substring(0, resultado.length()-1), "Persistencia.txt");
	}

	@Override
	void verificaMaquina()
	{
		try
		{
			// Any TelleviaException from the status check is thrown again with this prefix added to
			// its message.
			verificarMaquinStatus("2");
		}catch(TelleviaException exc)
		{
			throw new TelleviaException("CFe não em estado de venda."+exc.getMessage());
		}
	}

	@Override
	void substituirTag(String index, String valor)
	{
		String regex = "(?<!\\d)1"+index+"\\*(.*?)pszDescricaoItem\\#(.*?)\\|";
		String file = lerArquivoTexto("Persistencia.txt");
		String linhaA = "";
		String quantidadeA = "";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(file);
		// If the item marker matches more than once, the last match is kept.
		while(m.find())
		{
			linhaA = m.group();	
		}

		quantidadeA = separarValorTag("pszQuantidade", linhaA);

		int quantidadeAtual = Integer.valueOf(quantidadeA);
		int quantidadeNova  = Integer.valueOf(valor);

		// Example: with 5 sold, cancelling 2 leaves 3; cancelling 5 or more throws and leaves the
		// file unchanged.
		if(quantidadeNova >= quantidadeAtual){
			throw new TelleviaException("Quantidade a ser cancelada deve ser menor que a quantia vendida.");
		}
		int newQuantidade = quantidadeAtual - quantidadeNova;
		String linhaN = linhaA.replace("pszQuantidade#"+quantidadeAtual, "pszQuantidade#"+newQuantidade);
		file = file.replace(linhaA, linhaN);

		gerarArquivo(file, "Persistencia.txt");
	}
}
