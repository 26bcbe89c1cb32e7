package br.com.tellevia.framework.mobile.comunicacao.impl;

import static br.com.tellevia.framework.mobile.log.TelleviaLoggerConst.LVL_ENTRADA;
import static br.com.tellevia.framework.mobile.log.TelleviaLoggerConst.LVL_ERRO;
import static br.com.tellevia.framework.mobile.log.TelleviaLoggerConst.LVL_SAIDA;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Implementação Socket para
 * comunicação.<br>
 *
 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao
 */
public final class SocketTellevia extends AComunicacao
{
	//Indica o Socket para Conexão de Rede Local.
	private Socket socket;
	
	//Indica duto de comunicação para envio de dados.
	private DataOutputStream dosEnviaDados;
	
	//Indica duto de comunicação para leitura de dados.
	private DataInputStream disRecebeDados;
		
	//Indica endereço de rede local (IP).
	private String ip;
	
	//Indica porta de conexão de rede local (IP).
	private int porta;
	
	//Indica tempo limite de espera por operações de leitura (Stream).
	private int timeout;
	
	/**
	 * Log origin for this connection. It starts as "SOCKET" and is then taken from the NOME entry,
	 * so it is null when NOME is missing.
	 */
	private String originLog;
	
	/**
	 * 
	 * Construtor<br>
	 * 
	 * @param mpComunicacao Lista de Parametros para conexão de rede (IP).
	 * 
	 * @throws TelleviaComunicacaoException Problema nos dados de conexão.
	 * 
	 * @see TelleviaComunicacaoException
	 */
	public SocketTellevia(Map<String, String> mpComunicacao) throws TelleviaComunicacaoException
	{
		socket = null;
		dosEnviaDados = null;
		disRecebeDados = null;
		ip = null;
		porta = -1;
		// Read timeout in milliseconds. It is used only if the map has no TIMEOUT entry. The port
		// starts at -1, so a missing PORT fails the check below.
		timeout = 6000;
		originLog = "SOCKET";
		
		try
		{
			// NOME is read before the loop so the entry trace already carries it. A value starting
			// with "##" becomes "SOCKET_" plus the rest, e.g. "##A" becomes "SOCKET_A".
			originLog = mpComunicacao.get("NOME");
			if(originLog != null && originLog.startsWith("##"))
				originLog = new StringBuilder("SOCKET_").append(originLog.substring(2)).toString();
			
			log(LVL_ENTRADA, "Entrada de criação.");
			
			String key = "";
			
			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			
			while(itKeys.hasNext())
			{
				key = itKeys.next();
				
				// NOME is skipped so that setParameter does not overwrite the "##"-rewritten
				// origin with the raw value. TIPO changes nothing.
				if(!key.equals("NOME") && !key.equals("TIPO"))
					setParameter(key, mpComunicacao.get(key));
			}
			
			// These checks run after the loop because map order is not fixed, and HOST or PORT may
			// be set by any entry.
			if(ip == null)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório HOST não encontrado!");
			
			if(porta <= 0)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
			
			if(timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");
			
			log(LVL_SAIDA, "Saída de criação.");
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(LVL_ERRO, new StringBuilder("Criação não pode ser realizada [Causa: ").append(dce.getMessage()).append("]").toString());
			throw dce;
		}
		catch(Exception e)
		{
			// Covers a null map and the NumberFormatException from a non-numeric PORT or TIMEOUT
			// passed up by setParameter.
			log(LVL_ERRO, new StringBuilder("Erro nos parametros de inicializacao! [Causa: ").append(e.getMessage()).append("]").toString());
			throw new TelleviaComunicacaoException(new StringBuilder("Erro nos parametros de inicializacao! [Causa: ").append(e.getMessage()).append("]").toString());
		}
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#iniciar()
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException
	{
		// Any open socket is closed first, so calling this twice reopens the connection.
		// Socket(ip, porta) connects at once and blocks; the timeout set below limits only reads,
		// not the connect.
		try
		{
			/**
			 * Se o canal de comunicação já está estabelecido, então deve ser fechada
			 * a conexão.
			 */
			if(isConnected())
				fechar();

			/**
			 * Seta o soquete para o IP e para a Porta indicados.
			 */
			socket = new Socket(ip, porta);
			
			/**
			 * Define o tempo limite de leitura (padrão 6000 ms).
			 */
			socket.setSoTimeout(timeout);
			
			/**
			 * Estabelece o canal de comunicação utilizado para enviar os dados através do Stream.
			 */
			this.dosEnviaDados = new DataOutputStream(socket.getOutputStream());
				
			/**
			 * Estabelece o canal de leitura através do Stream.
			 */
			this.disRecebeDados = new DataInputStream(socket.getInputStream());
		}
		catch(Exception e)
		{
			/**
			 * Fecha os Dutos de comunicação para liberação.
			 */
			fechar();
		
			/**
			 * Lança uma exceção assim que o Stream não pode ser estabelecido o canal de comunicação.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("O Stream não pode ser aberto corretamente! [Causa: ").append(e.getMessage()).append(" - ").append(e.getLocalizedMessage()).append("]").toString());
		}
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#fechar()
	 */
	@Override
	public void fechar() throws TelleviaComunicacaoException
	{
		// Closing the socket also closes its streams, so the two later closes act on streams
		// already closed. The fields keep their objects, so isConnected depends on
		// socket.isClosed().
		try
		{
			/**
			 * Se houver um duto estabelecido então o fecha.
			 */
			if(socket != null)
				socket.close();
				
			/**
			 * Se houver um duto estabelecido então o fecha.
			 */
			if(dosEnviaDados != null)
				dosEnviaDados.close();

			/**
			 * Se houver um duto estabelecido então o fecha.
			 */
			if(disRecebeDados != null)
				disRecebeDados.close();
		}
		catch(Exception e)
		{
			/**
			 * Lança uma exceção se não for possível o fechamento dos canais de comunicação.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("O Stream não pode ser fechado corretamente! [Causa: ").append(e.getMessage()).append("]").toString());
		}
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#escreverDados(java.lang.String)
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException
	{
		/**
		 * Variável de retorno da função
		 */
		boolean booReturn = false;

		// ISO-8859-1 gives exactly one byte per char. Chars above 0xFF are sent as '?'. Calling
		// this before iniciar, or with null data, falls into the generic catch and leaves the
		// connection as it is.
		try
		{
			/**
			 * Envia os bytes do buffer através do canal de comunicação (Stream).
			 */
			dosEnviaDados.write(dados.getBytes("ISO-8859-1"));
			
			/**
			 * Força o envio de todos os dados enviados para o Stream.
			 */
			dosEnviaDados.flush();

			/**
			 * Seta retorno para sucesso.
			 */
			booReturn = true;
		}
		catch(IOException e)
		{
			// Only I/O failures close the connection, so isConnected turns false and the next
			// iniciar opens it again.
			fechar();

			/**
			 * Lança uma exceção se não for possível o envio de dados.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("Impossível de escrever os dados! Erro de conexão! [Causa: ").append(e.getMessage()).append("]").toString());
		}
		catch(Exception e)
		{
			/**
			 * Lança uma exceção se não for possível o envio de dados.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("Não foi possível escrever os dados no Stream! [Causa: ").append(e.getMessage()).append("]").toString());
		}

		/**
		 * Retorna o valor de sucesso.
		 */
		return booReturn;
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#lerDados(char[])
	 */
	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException
	{
		// Reads bytes up to CR (13) or end of stream. CR is not stored; LF is kept. If no byte
		// arrives within the timeout, SocketTimeoutException (an IOException) closes the
		// connection. The result is always true when no exception is thrown.
		try
		{
			/**
			 * Declara uma string local para acumular os caracteres lidos.
			 */
			String strRet = "";
			
			/**
			 * Recebe um caracter do duto de comunicação InputStream.
			 */
			int caracter = -1;

			/**
			 * Lê caracteres até o fim do Stream ou até o caractere CR (13).
			 */
			while((caracter = disRecebeDados.read()) >= 0 && caracter != 13)
			{
				// Each byte becomes the char with the same 0-255 value, matching the ISO-8859-1
				// encoding used for writing.
				strRet = new StringBuilder(strRet).append((char) (caracter & 0xFF)).toString();
			}

			/**
			 * Zera o buffer de leitura para que nenhum caracter indesejado seja mantido.
			 */
			for (int i = 0; i < bufferLeitura.length; i++)
				bufferLeitura[i] = ' ';

			/**
			 * Converte a string de leitura em um array de char.
			 */
			char[] swap = strRet.toCharArray();
			
			/**
			 * Se o tamanho de retorno de dados for maior que o tamanho do perimetro de Leitura, então uma exceção
			 * será lançada, pois não haverá uma completa recepção de dados.
			 */
			if(swap.length > bufferLeitura.length)
				throw new TelleviaComunicacaoException(new StringBuilder("Tamanho de Retorno de Dados [").append(swap.length).append("] é maior que o Buffer de Leitura[").append(bufferLeitura.length).append("].").toString());

			/**
			 * Copia a string convertida para o Buffer de leitura.
			 */
			for (int i = 0; i < swap.length; i++)
			{
				// The buffer is padded with spaces, not zeros. For example, the reply "OK\r" read
				// into char[5] gives "OK" followed by three spaces. End of stream with no bytes
				// gives all spaces.
				bufferLeitura[i] = swap[i];
			}
		}
		catch(IOException e)
		{
			fechar();

			/**
			 * Lança uma exceção se não for possível ler a saída de dados.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("Impossível de ler a saída de dados! Erro de conexão! [Causa: ").append(e.getMessage()).append("]").toString());
		}
		catch(Exception e)
		{
			// This catch also takes the oversize-reply exception thrown above. That case closes
			// the connection and is rethrown as "Erro de conexão!". By then the buffer is already
			// blank.
			fechar();

			/**
			 * Lança uma exceção se não for possível ler a saída de dados.
			 */
			throw new TelleviaComunicacaoException(new StringBuilder("Erro de conexão! [Causa: ").append(e.getMessage()).append("]").toString());
		}

		/**
		 * Retorna o sucesso da operação.
		 */
		return true;
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#getParameter(java.lang.String)
	 */
	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException
	{
		String strReturn = null;
		
		try
		{
			log(LVL_ENTRADA, new StringBuilder("Retornando o valor da chave [").append(chave).append("]").toString());
		
			if(chave.equals("HOST"))
			{
				strReturn = ip;
			}
			else if(chave.equals("PORT"))
			{
				// Values come back as text, e.g. the default timeout returns "6000".
				strReturn = new StringBuilder("").append(porta).toString();
			}
			else if(chave.equals("TIMEOUT"))
			{
				strReturn = new StringBuilder("").append(timeout).toString();
			}
			else if(chave.equals("NOME"))
			{
				// Returns the origin after any "##" rewrite, e.g. "SOCKET_A".
				strReturn = originLog;
			}
			else
			{
				// Unknown keys throw. A null key raises a NullPointerException, which the second
				// catch wraps.
				throw new TelleviaComunicacaoException(new StringBuilder("[SOCKET] Chave '").append(chave).append("' não reconhecida.").toString());
			}
			
			log(LVL_SAIDA, new StringBuilder("Retornando o Valor ").append(strReturn).toString());
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(LVL_ERRO, new StringBuilder("Erro ao retornar o valor da chave '").append(chave).append("'! [Causa: ").append(dce.getMessage()).append("]").toString());
			throw dce;
		}
		catch(Exception e)
		{
			log(LVL_ERRO, new StringBuilder("Erro nos parametros de configuração! [Causa: ").append(e.getMessage()).append("]").toString());
			throw new TelleviaComunicacaoException(new StringBuilder("Erro nos parametros de configuração! [Causa: ").append(e.getMessage()).append("]").toString());
		}

		return strReturn;
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#setParameter(java.lang.String,java.lang.String)
	 */
	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException 
	{
		try
		{
			log(LVL_ENTRADA, new StringBuilder("Definindo um parametro [").append(valor).append("]").toString());
		
			if(chave.equals("HOST"))
			{
				// New HOST, PORT or TIMEOUT values take effect only on the next iniciar.
				ip = valor;
				
				if(ip == null)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
			}
			else if(chave.equals("PORT"))
			{
				// The field is assigned before it is checked, so a value like "0" is stored even
				// though this call throws.
				porta = Integer.parseInt(valor);
			
				if(porta <= 0)
					throw new TelleviaComunicacaoException(new StringBuilder("[SOCKET] Parametro PORT[").append(porta).append("] está mal formatado!").toString());
			}
			else if(chave.equals("TIMEOUT"))
			{
				timeout = Integer.parseInt(valor);
			
				if(timeout <= 0)
					throw new TelleviaComunicacaoException(new StringBuilder("[SOCKET] Parametro TIMEOUT[").append(timeout).append("] está mal formatado!").toString());
			}
			else if(chave.equals("NOME"))
			{
				// A NOME set here is stored as given, with no "##" rewrite.
				originLog = valor;
				
				if(originLog == null)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
			}
			else if(chave.equals("TIPO"))
			{
				// TIPO é aceito, mas não altera a configuração.
			}
			else
			{
				throw new TelleviaComunicacaoException(new StringBuilder("[SOCKET] Parâmetro '").append(chave).append("' não reconhecido.").toString());
			}
			
			log(LVL_SAIDA, "Novo parametro definido!");
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(LVL_ERRO, new StringBuilder("Novo parametro não pode ser definido! [Causa: ").append(dce.getMessage()).append("]").toString());
			throw dce;
		}
		catch(Exception e)
		{
			log(LVL_ERRO, new StringBuilder("Erro nos parametros de configuração! [Causa: ").append(e.getMessage()).append("]").toString());
			throw new TelleviaComunicacaoException(new StringBuilder("Erro nos parametros de configuração! [Causa: ").append(e.getMessage()).append("]").toString());
		}
	}

	/* (non-Javadoc)
	 * @see br.com.tellevia.framework.mobile.comunicacao.AComunicacao#isConnected()
	 */
	@Override
	public boolean isConnected() throws TelleviaComunicacaoException 
	{
		// Reflects only whether this side has closed the socket. It stays true after the peer
		// drops until a read or write fails.
		if(socket != null)
		{
			if(socket.isClosed())
				return false;
			else
				return true;
		}

		return false;
	}
	
	private void log(int level, String msgTrace)
	{
		// The trace uses the current origin, so traces made before NOME is read use "SOCKET".
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}
}
