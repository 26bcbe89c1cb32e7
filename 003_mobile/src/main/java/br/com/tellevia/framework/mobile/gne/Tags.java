package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Subclasses map tag names to their own fields; lookup and insertion may throw TelleviaException.
 */
abstract class Tags {

	abstract char[] pesquisarTag(String tag) throws TelleviaException;
	abstract void inserirTag(String tag, String valor) throws TelleviaException;
}
