/*
 * Defines the shared contract for a connection that is started, written to, read from and closed,
 * and builds the concrete connection from a string map. getComunicacao requires a NOME entry, used
 * only for logging, and a TIPO entry that chooses the socket or Bluetooth implementation. It then
 * passes the whole map to that implementation's constructor, which reads its own settings from it.
 */
package br.com.tellevia.framework.mobile.comunicacao;

import br.com.tellevia.framework.mobile.comunicacao.impl.BluetoothTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.Map;

public abstract class AComunicacao 
{
	public abstract void iniciar() 										throws TelleviaComunicacaoException;
	public abstract void fechar() 										throws TelleviaComunicacaoException;
	public abstract boolean escreverDados(String dados) 				throws TelleviaComunicacaoException;
	public abstract boolean lerDados(final char[] bufferLeitura)  		throws TelleviaComunicacaoException;
	public abstract void setParameter(String chave, String valor) 		throws TelleviaComunicacaoException;
	public abstract String getParameter(String chave) 					throws TelleviaComunicacaoException;
	public abstract boolean isConnected() 								throws TelleviaComunicacaoException;
	
	public static AComunicacao getComunicacao(Map<String, String> mpComunicacao) throws TelleviaComunicacaoException
	{
		// A NOME that starts with "##" becomes a log origin, so "##PRINTER" becomes
		// "COMUNICACAO_PRINTER". Any other value is used as it is.
		String originLog = mpComunicacao.get("NOME");
		if(originLog == null)
			throw new TelleviaComunicacaoException("Não foi encontrado o parâmetro para NOME do identificador de Comunicação.");
		else if(originLog.startsWith("##"))
			originLog = new StringBuilder("COMUNICACAO_").append(originLog.substring(2)).toString();
		TelleviaLogger.getReference().log(110, originLog, "Entrada de Comunicação.");

		String strInstance;
		AComunicacao com;
		
		// TIPO must match exactly, including case. A missing or unknown value throws before any
		// connection object is built.
		strInstance = mpComunicacao.get("TIPO");
		if(strInstance == null)
			throw new TelleviaComunicacaoException("Não foi encontrado o parâmetro para TIPO do identificador de Comunicação.");
		else if ( strInstance.equals( "SOCKET" ) )
			com = new SocketTellevia(mpComunicacao);
		else if ( strInstance.equals ( "BLUETOOTH" ) )
			com = new BluetoothTellevia(mpComunicacao);
		else
			throw new TelleviaComunicacaoException( "Erro nos parâmetros de inicialização!" );
		
		TelleviaLogger.getReference().log(111, originLog, "Saída de Comunicação.");
		return com;
	}
}
