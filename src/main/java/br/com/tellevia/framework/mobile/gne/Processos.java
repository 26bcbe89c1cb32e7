package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe de processos (classe abstrata)
 * 
 */
public abstract class Processos extends Utils {

	/**
	 * Método que centraliza o cancelamento de item/acréscimo/desconto especial das impressoras. <br>
	 * Os parâmetros passados variam com os parâmetros de cada método, ver documentação. 
	 * 
	 * @param numItem
	 *            - Identificador do desconto, acréscimo ou item.
	 * @param valor
	 *            - Valor a ser substituído; vazio para cancelar.
	 * 
	 */
	public void cancelar(String numItem, String valor) {
		verificaMaquina();
		if (!numItem.equals("0") && numItem.trim().isEmpty()) {}
		if (!numItem.equals("")) {
			try {
				if (valor.equals("")) {
					try {
						substituirTagCancela(numItem);
					} catch (TelleviaException e) {
						throw new TelleviaException("Erro ao substituir tags no arquivo de persistencia; "
								+ e.getMessage());
					}
				} else {
					substituirTag(numItem, valor);
				}
				return;
			} catch (TelleviaException e) {
				throw new TelleviaException(e.getMessage());
			}
		}
		throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
	}

	/**
	 * Método que centraliza os métodos de Desconto e Acréscimo especial. <br>
	 * Os parâmetros passados variam com os parâmetros de cada método, ver documentação. 
	 * 
	 * @param nItem
	 *            - Número do item.
	 * @param param1
	 *            - Tipo do desconto ou acréscimo.
	 * @param param2
	 *            - Valor do desconto ou acréscimo.
	 * 
	 */
	public void gerarDescAcrescItem(String nItem, String param1, String param2) {
		try {
			verificaMaquina();
		} catch (TelleviaException e) {
			erro = -100;
			throw new TelleviaException("Erro : CF-e nao em estado de venda: " + e.getMessage()); 
		}
		if (nItem.equals("") || param1.equals("") || param2.equals("")) {
			erro = -99;
			throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
		}
		substituirTag(nItem, param2);
	}

	/**
	 * Método para substituição de tag de emissão de item/acréscimo/desconto.
	 * 
	 * @param identificador
	 *            - Identificador do desconto, acréscimo ou item.
	 * @param valor
	 *            - Valor a ser substituído.
	 */
	public abstract void substituirTag(String identificador, String valor);

	/**
	 * Método para substituição de tag de cancelamento de item/acréscimo/desconto.
	 * 
	 * @param param
	 *            - Identificador do desconto, acréscimo ou item.
	 */
	public abstract void substituirTagCancela(String param);

	/**
	 * Método que verifica se máquina registradora está com problemas.
	 */
	public abstract void verificaMaquina();
	
	/**
	 * Extrai o valor de uma tag da linha informada.
	 * 
	 * @param tag
	 *            - nome da tag a ser pesquisada
	 * @param resultadoCodificacao
	 *            - linha onde a tag é pesquisada
	 * @return - valor desejado
	 */
	public String separarValorTag(String tag, String resultadoCodificacao) {
		String resultadoPesquisa = "";
		
		Pattern p = Pattern.compile(tag + "\\" + D_CERQUILHA + "" + D_PIPE);
		Matcher m = p.matcher(resultadoCodificacao);
		while (m.find()) {
			resultadoPesquisa = m.group();
		}
		p = Pattern.compile("\\" + D_CERQUILHA + "" + D_PIPE);
		m = p.matcher(resultadoPesquisa);
		while (m.find()) {
			resultadoPesquisa = m.group();
		}
		resultadoPesquisa = resultadoPesquisa.replace(D_CERQUILHA, "").replace(
				D_PIPE, "");

		return resultadoPesquisa;
	}
}
