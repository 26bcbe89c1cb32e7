/*
 * Changes item lines in Persistencia.txt. substituirTagCancela removes a whole line by its
 * position and rewrites the file. substituirTag lowers an item's quantity by the amount given,
 * which must be less than the quantity sold. Both save by deleting the file and writing it again.
 * verificaMaquina requires machine state 2.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Item extends Processos
{
	
	@Override
	public void substituirTagCancela(String numItem)
	{
		int iIndice=0;
		// numItem is a zero-based position in the list of lines read from the file, header lines
		// included. A non-number throws NumberFormatException, and a position out of range makes
		// remove throw.
		iIndice=Integer.valueOf(numItem);
		String pszElementoExcluido="";
		ArrayList<String>alPersistenciaLeitura=new ArrayList<String>();
		
		lerPersistenciaPorLinha(alPersistenciaLeitura);
		
		if(alPersistenciaLeitura.isEmpty())
		{
			//arq vazio
		}
		else
		{
			pszElementoExcluido= alPersistenciaLeitura.remove(iIndice);

			// If the removed line is blank, the file is not rewritten, so the removal is not
			// saved.
			if(pszElementoExcluido.trim().isEmpty())
			{
				//elemento vazio
			}
			else
			{
				StringBuilder strPersistenciaGravacao = new StringBuilder();  
				for(int i=0;i<alPersistenciaLeitura.size();i++)
				{
					// Every kept line ends with a newline, however the lines were separated when
					// they were written.
					strPersistenciaGravacao.append(alPersistenciaLeitura.get(i)+"\n");
				}
				apagarArquivo("Persistencia.txt");
				gerarArquivo(strPersistenciaGravacao.toString(), "Persistencia.txt") ;
				strPersistenciaGravacao = null;
			}
		}
		alPersistenciaLeitura.clear();
	}

	@Override
	public void verificaMaquina() 
	{
		try 
		{
			verificarMaquinStatus("2",1) ;
		}
		catch(TelleviaException exc )
		{
			throw new TelleviaException( "CFe nao em estado de venda." + exc.getMessage() );
		}
	}

	@Override
	public void substituirTag(String index, String valor) 
	{
		// The line is found by 1 followed by the index, so index 3 finds a line starting 13 and an
		// asterisk.
		String procuraLinhaCancelar = "1" + index + "\\"+ D_ASTERISCO + "(.*?)" +"pszDescricaoItem\\" + D_CERQUILHA + "(.*?)\\" +D_PIPE;
		String persistencia = fnLerArquivoTexto("Persistencia.txt");
		String linhaPersCancelar = "";
		String qtdCancelarLinha = "";

		Pattern p = Pattern.compile(procuraLinhaCancelar);
		Matcher m = p.matcher(persistencia);

		while(m.find())
		{
			linhaPersCancelar = m.group();
		}

		qtdCancelarLinha = separarValorTag("pszQuantidade", linhaPersCancelar);

		Double valorVendido = Double.valueOf(qtdCancelarLinha);
		Double valorCancelar = Double.valueOf(valor);

		// Example: with 5 sold, cancelling 2 leaves 3.0, while cancelling 5 or more is rejected.
		if(valorCancelar>= valorVendido)
		{
			throw new TelleviaException("Quantidade a ser cancelada deve ser menor que a quantia vendida.");
		}
		else
		{
			// The new quantity is written as a Double, so a stored 5 minus 2 becomes 3.0.
			Double valorFinal = valorVendido - valorCancelar;

			// The search uses the quantity text exactly as stored in the line.
			String linhaPersQtdCancSubs = linhaPersCancelar.replace("pszQuantidade" + D_CERQUILHA + qtdCancelarLinha, "pszQuantidade" + D_CERQUILHA + valorFinal);

			persistencia = persistencia.replace(linhaPersCancelar, linhaPersQtdCancSubs);

			apagarArquivo("Persistencia.txt");
			gerarArquivo(persistencia, "Persistencia.txt");
		}
	}
}
