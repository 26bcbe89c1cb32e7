/*
 * Edits item lines in Persistencia.txt to set or clear a discount or surcharge. substituirTag
 * finds the item's line by index and rewrites its type and value tags, after checking that the
 * amount does not exceed price times quantity. substituirTagCancela resets the value to 0.00. Both
 * read the whole file, change the matched text in memory, then delete and rewrite the file.
 * verificaMaquina allows this only in machine state 2.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Descontos extends Processos
{
	@Override
	public void substituirTag(String index, String valor)
	{
		String persistencia = fnLerArquivoTexto( "Persistencia.txt" );
		// The lookbehind keeps the index from matching the end of a longer number, so index 2 will
		// not match inside a line starting 12. The index goes into the regex unescaped.
		String procura = "(?<![0-9])" + index + "\\"+ D_ASTERISCO + "(.*?)\\"+D_PIPE+"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"+D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE + "(.*?)";
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		String linha = "";
		// If more than one line matches, only the last match is kept.
		while (m.find()) {
			linha = m.group();
		}
		
		// The search is run again without an index only to tell an empty list (-30) apart from a
		// wrong index (-11).
		if (linha.equals("")) {
			
			p = Pattern.compile("\\" + D_ASTERISCO + "(.*?)\\"+D_PIPE+"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"+D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE + "(.*?)");
			m = p.matcher(persistencia);
			linha = "";
			while(m.find()){
				linha=m.group();
			}
				if(linha.equals("")){
					erro =-30;
					throw new TelleviaException("Lista nao possui itens.");
				}else{
					erro=-11;
					throw new TelleviaException("Index passado e inexistente.");
				}
			
		
		} else {
			 
			// Utils.pszTipoDescAcres must have at least two characters. The second one gets a
			// backslash in front so that replaceAll reads it as a literal character.
			String pszValor = Utils.pszTipoDescAcres;
			String linhaAtualizada = linha.replaceAll("pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"+D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE,"pszTipoDescAcresc\\"+D_CERQUILHA+pszValor.charAt(0)+"\\"+pszValor.charAt(1)+D_PIPE+"pszValorDescAcresc\\"+D_CERQUILHA+valor+D_PIPE);
			
			// If the rewrite changes nothing, the line already had this type and value, and the
			// call is rejected with -20.
			if (linha.equals(linhaAtualizada)) {
				erro = -20;
				throw new TelleviaException("Item ja possui desconto/acrescimo.");
			}
			
			String preco = separarValorTag("pszPrecoUnitario", linha);
			String qtd = separarValorTag("pszQuantidade", linha);
			
			// Example: price 2.50 and quantity 4 give 10.0, so a value of 12 is rejected with -31
			// and a value of 10 is accepted.
			Double valorFinal = Double.valueOf(preco) * Double.valueOf(qtd);
			
			if(valorFinal < Double.valueOf(valor))
			{
				erro = -31;
				throw new TelleviaException("Valor acrescimo maior que o valor do item");
			}
			
			String novaPersistencia = persistencia.replace(linha,linhaAtualizada);
			
			// The shared type is cleared only after every check has passed, so it stays set if the
			// call is rejected.
			Utils.pszTipoDescAcres = "";
			
			apagarArquivo("Persistencia.txt");
			gerarArquivo(novaPersistencia, "Persistencia.txt");
		}
	}

	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	       verificarMaquinStatus( "2" , 1) ;
	    }
	    catch(TelleviaException exc )
	    {
	    	erro = -100 ;
	        throw new TelleviaException( "CFe nao em estado de venda." + exc.getMessage() );
	    }	
	}

	@Override
	public void substituirTagCancela(String index)
	{
		String persistencia = fnLerArquivoTexto("Persistencia.txt");
		
		// The index is parsed and has 1 put in front of it, so "03" becomes 13. Text that is not a
		// number throws NumberFormatException.
		String procura = "(?<![0-9])1" + Integer.valueOf(index) + "\\"+ D_ASTERISCO + "(.*?)\\"+D_PIPE+"pszTipoDescAcresc\\" + D_CERQUILHA + "(.*?)\\"+D_PIPE+"pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\" + D_PIPE + "(.*?)";
		Pattern p = Pattern.compile(procura);
		Matcher m = p.matcher(persistencia);
		String linha = "";
		while (m.find()) 
		{
			linha = m.group();
		}
		
		if(linha.equals(""))
		{
			// The fallback matches any 1 anywhere in the file, so -30 is raised only when the file
			// contains no 1 at all.
			p = Pattern.compile("1(.*?)");
			m = p.matcher(persistencia);
			
			while(m.find())
			{
				linha = m.group();
			}
			if(linha.equals(""))
			{
				erro = -30;
				throw new TelleviaException("Lista nao tem itens vendidos.");
			}
			else
			{
				erro = -11;
				throw new TelleviaException("Index inexistente passado como parametro.");
			}
		}
		
		String valorDesc = separarValorTag("pszValorDescAcresc", linha);
		
		// Only these four exact spellings count as zero, so a value such as 0.000 is treated as an
		// existing discount.
		if(valorDesc.equals("0") || valorDesc.equals("0.0") || valorDesc.equals("0.00") || valorDesc.equals("00.00"))
		{
			Utils.erro = -21;
			throw new TelleviaException("Item nao possui desconto");
		}
		
		// Only the value tag is reset to 0.00; the type tag stays on the line.
		String linhafim = linha.replaceAll("pszValorDescAcresc\\" + D_CERQUILHA + "(.*?)\\"+D_PIPE, "pszValorDescAcresc" + D_CERQUILHA + "0.00" + D_PIPE);

		
		persistencia = persistencia.replace(linha, linhafim);
		
		apagarArquivo("Persistencia.txt");
		gerarArquivo(persistencia, "Persistencia.txt");
		
		
	}

	

}
