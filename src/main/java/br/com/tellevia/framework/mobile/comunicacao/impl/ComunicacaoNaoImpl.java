/*
 * A communication object that refuses every operation by throwing TelleviaComunicacaoException
 * with one fixed message. setContext is the exception: it does nothing. isConnected reports false.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

/**
 * Comunicação nula, usada quando nenhuma foi configurada ({@link AComunicacao#COMUNICACAO_PADRAO}):
 * toda operação é recusada.
 */
public class ComunicacaoNaoImpl extends AComunicacao {

	private static final String MENSAGEM = "Nenhuma Comunicação foi configurada.";

	/**
	 * The boolean is never returned; both write overloads always throw.
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	@Override
	public boolean escreverDados(byte[] dados) throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	/**
	 * Even starting fails, so using this object in place of a configured communication is caught
	 * at the first call.
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	@Override
	public void fechar() throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	/**
	 * Accepts any context, including null, without throwing, so setup steps that only pass a
	 * context succeed.
	 */
	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException {
	}

	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException {
		throw new TelleviaComunicacaoException(MENSAGEM);
	}

	/**
	 * Answers false instead of throwing, so a status check needs no try block.
	 */
	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
		return false;
	}
}
