/*
 * Replaces the consumer-identification part of a line in Persistencia.txt. It looks first for the
 * line with the given index that carries an email tag, and falls back to one with a CEP tag. The
 * matched text is swapped for the caller's value and the file is deleted and rewritten. Machine
 * states 1 to 4 are accepted, and cancelling does nothing.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IdentificarConsumidor extends Processos
{
	@Override
	public void substituirTag(String index, String valor) 
	{
		String persistencia = fnLerArquivoTexto("Persistencia.txt");
		String linha = "";
		String linhaAtualizada = "";
		// The lazy groups stop at the first CEP tag and its closing pipe after the index, so
		// everything from the index up to that pipe is matched.
		String procura2 = index + "\\"+ D_ASTERISCO + "(.*?)\\" + D_PIPE + "pszCEP\\"+D_CERQUILHA+"(.*?)\\"+D_PIPE;
		String procura1 = index + "\\"+ D_ASTERISCO + "(.*?)\\" + D_PIPE + "pszEmail\\" +D_CERQUILHA+ "(.*?)\\" +D_PIPE;
		Pattern p = Pattern.compile(procura1);
		Matcher m = p.matcher(persistencia);

		while(m.find())
		{
			linha = m.group();
		}

		// An email match takes priority; the CEP pattern is tried only when no email line exists.
		if(linha.equals(""))
		{
			p = Pattern.compile(procura2);
			m = p.matcher(persistencia);

			while(m.find())
			{
				linha = m.group();
			}

			// The whole matched span, index prefix included, is replaced by valor, so valor must
			// hold the full new text. A $ or backslash in valor is read specially by replaceAll.
			linhaAtualizada = linha.replaceAll(procura2, valor);
		}
		else
		{
			linhaAtualizada = linha.replaceAll(procura1, valor);
		}

		// String.replace changes every identical copy of the line in the file, not only the one
		// that matched.
		String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
		apagarArquivo("Persistencia.txt");
		gerarArquivo(novaPersistencia, "Persistencia.txt");
	}

	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	       verificarMaquinStatus( "1,2,3,4" , 1) ;
	    }
	    catch(TelleviaException exc )
	    {
	    	erro = -100 ;
	        throw new TelleviaException( "CFe nao em estado de abertura, venda, totalizacao ou pagamento." + exc.getMessage() );
	    }	
	}

	/**
	 * Cancelling a consumer identification has no effect on the file.
	 */
	@Override
	public void substituirTagCancela(String index)
	{
	}
}
