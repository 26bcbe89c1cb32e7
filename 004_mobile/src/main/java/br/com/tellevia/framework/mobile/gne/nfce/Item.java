/*
 * Cancels sold items in Persistencia.txt, either whole or in part, and only in state 2.
 * substituirTagCancela removes an item record and renumbers the later items so the indices stay
 * contiguous. substituirTag lowers an item's integer quantity by a smaller amount.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Item extends Processos {		
	
	@Override
	//Cancela item
	public void substituirTagCancela(String numItem) {	
		String persIndicesCorretos = "";
		String persistenciaFinal = "";
		String persCancelado = "";
		String persistencia = "";
		String procuralinhaCancelar = "";
		String procuralinhasVendas = "";
		int indiceLinha = 0;
		int indexIdenticador = 0;
		ArrayList<String> indexItens = new ArrayList<String>();
		
		
		persistencia = lerArquivoTexto("Persistencia.txt", true);
		
		// The lookbehind stops item 2's "12*" from matching the tail of "112*". The removed text
		// runs from the prefix through the description field's closing pipe.
		procuralinhaCancelar = "(?<!\\d)1" + numItem + "\\*(.*?)pszDescricaoItem\\#(.*?)\\|";
		procuralinhasVendas = "1(.*?)\\*(.*?)";
		
		persCancelado = persistencia.replaceAll(procuralinhaCancelar, "");
		persIndicesCorretos = persCancelado;
		

		Pattern p = Pattern.compile(procuralinhasVendas);
		Matcher m = p.matcher(persCancelado);
		
		while(m.find()){
			indexItens.add(m.group());
		}
		
		
		int qtdeItens = indexItens.size();
		for (int i = 0; i < qtdeItens; i++){
		
			indexIdenticador = indexItens.get(i).indexOf("*");
			// Reads the digits between the leading 1 and the '*'; for example, "13*" gives 3.
			indiceLinha = Integer.valueOf(indexItens.get(i).substring(1, indexIdenticador));
		
			// Ascending order matters. When item 2 is cancelled from 11, 12, 13 and 14, 13 first
			// takes the freed 12, then 14 takes 13, so no two records ever share a prefix.
			if(indiceLinha > Integer.valueOf(numItem)){
				 
				int novoIndiceLinha = indiceLinha -1;
				persIndicesCorretos = persIndicesCorretos.replaceAll(("(?<!\\d)1"+indiceLinha+"\\*"), ("1"+ novoIndiceLinha+"*"));
			}
		}
		
		
		// Rejoining the lines drops the blank line left by the removed record.
		String [] linhasPersCorreto =  persIndicesCorretos.split("\r\n");
		
		for(int i = 0; i < linhasPersCorreto.length; i++){
			if(!linhasPersCorreto[i].equals("")){
				persistenciaFinal += linhasPersCorreto[i] + "\r\n";
			}
		}

			// Removes only the final \n, so the file ends with \r.
			gerarArquivo(persistenciaFinal.substring(0, persistenciaFinal.length()-1), "Persistencia.txt");

	}

	@Override
	public void verificaMaquina() {		
		try {
				verificarMaquinStatus("2",1);
		} catch (TelleviaException exc) {
				throw new TelleviaException("CFe n\u00e3o em estado de venda."+ exc.getMessage());
		}
	}

	@Override
	public void substituirTag(String index, String valor) {
		String procuraLinhaCancelar = "(?<!\\d)1"+ index + "\\*(.*?)pszDescricaoItem\\#(.*?)\\|";
		String persistencia = "";
		persistencia = lerArquivoTexto("Persistencia.txt", true);	
		String linhaPersCancelar = "";
		String qtdCancelarLinha = "";
		
		Pattern p = Pattern.compile(procuraLinhaCancelar);
		Matcher m = p.matcher(persistencia);

		while (m.find()) {
			linhaPersCancelar = m.group();
		}
		qtdCancelarLinha = separarValorTag("pszQuantidade", linhaPersCancelar);
		
		//passa pra numero pra poder subtrair
		int valorVendido = Integer.valueOf(qtdCancelarLinha);
		int valorCancelar = Integer.valueOf(valor);
		
			// Example: with 5 sold, cancelling 2 leaves 3, while cancelling 5 or more throws.
			// Removing a whole item goes through substituirTagCancela.
			if(valorCancelar >= valorVendido){
				throw new TelleviaException("Quantidade a ser cancelada deve ser menor que a quantia vendida.");
			}
		

		int valorFinal = valorVendido - valorCancelar;
		String linhaPersQtdCancSubs = linhaPersCancelar.replace(("pszQuantidade#"+valorVendido), ("pszQuantidade#"+valorFinal));
		
		persistencia = persistencia.replace(linhaPersCancelar, linhaPersQtdCancSubs);
		
		gerarArquivo(persistencia, "Persistencia.txt");
	}

}
