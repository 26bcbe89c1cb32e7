package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Contract for writing tags to the persistence file and searching them there. A search result is
 * returned as chars.
 */
public abstract class Tags {

	/**
	 * Método responsavel por inserir a tag no arquivo de persistencia.
	 * @param xml_GNE
	 * @param tag
	 */
	public abstract void inserirTag(String xml_GNE, String tag) throws TelleviaException;
	
	/**
	 * Método responsavel por pesquisar a tag no arquivo de persistencia.
	 * @param tagPesquisa
	 */
	public abstract char[] pesquisarTag(String tagPesquisa) throws TelleviaException;
}
