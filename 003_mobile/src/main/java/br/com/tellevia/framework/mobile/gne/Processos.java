/*
 * Base for operations that change entries already in the persistence file. cancelar and
 * gerarDescAcrescItem first call verificaMaquina and check their arguments, then hand the item
 * number to the subclass's substituirTag or substituirTagCancela. erro holds a numeric code set
 * before some exceptions, and separarValorTag reads one tag's value from a persistence line.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Processos extends Utils {

	int erro = 0;

	abstract void verificaMaquina();

	abstract void substituirTag(String index, String valor);

	abstract void substituirTagCancela(String index);

	void cancelar(String numItem, String valor) {

		verificaMaquina();
		
		if (!numItem.equals("")) {

			try {

				// An empty valor cancels the item; any other value goes to substituirTag as a
				// replacement.
				if (valor.equals("")) {

					try {
	
						substituirTagCancela(numItem);
					} catch (TelleviaException exc) {
	
						throw new TelleviaException(
								"Erro ao substituir tags no arquivo de persistência; "
										+ exc.getMessage());
					}
				} else {
					
					substituirTag(numItem, valor);
				}
			} catch (TelleviaException e) {

				// Rethrows with only the message, so callers see a plain TelleviaException.
				throw new TelleviaException(e.getMessage());
			}
		} else {

			throw new TelleviaException(
					"Erro : Todos os parametros devem ser preenchidos.");
		}
	}

	void gerarDescAcrescItem(String nItem, String tipoDesc, String valor) {

		try {
			
			verificaMaquina();
		} catch (TelleviaException e) {
			
			erro = -100;
			
			throw new TelleviaException("Erro : CF-e não em estado de venda: "
					+ e.getMessage());
		}
		
		// tipoDesc must be non-empty but is not passed on.
		if (!nItem.equals("") && !tipoDesc.equals("") && !valor.equals("")) {

				substituirTag(nItem, valor);
		} else {

			erro = -99;
			
			throw new TelleviaException(
					"Erro : Todos os parametros devem ser preenchidos.");
		}
	}

	/**
	 * Example: nomeTag pszValor on 31*pszFormaPgto#01|pszValor#10.00| gives pszValor#10.00|, then
	 * #10.00|, then 10.00. When nothing matches, the result is an empty string.
	 */
	public String separarValorTag(String nomeTag, String linha) {

		String resultadoPesquisa = "";

		Pattern p = Pattern.compile(nomeTag + "\\#(.*?)\\|");
		Matcher m = p.matcher(linha);

		while (m.find()) {

			resultadoPesquisa = m.group();
		}

		p = Pattern.compile("\\#(.*?)\\|");
		m = p.matcher(resultadoPesquisa);

		while (m.find()) {

			resultadoPesquisa = m.group();
		}

		resultadoPesquisa = resultadoPesquisa.replace("#", "").replace("|", "");

		return resultadoPesquisa;
	}
}
