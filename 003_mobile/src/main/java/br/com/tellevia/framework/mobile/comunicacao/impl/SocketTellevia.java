/*
 * Opens a TCP connection to a configured host and port, sends strings encoded in a configurable
 * charset, and reads replies into a caller's char array. The constructor passes every map entry
 * except NOME and TIPO to setParameter, then checks that HOST, PORT and TIMEOUT ended up valid.
 * iniciar must run before escreverDados or lerDados, because it creates the socket and both
 * streams. Read and write failures from the connection call fechar, so the caller must call
 * iniciar again before the next exchange.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public final class SocketTellevia extends AComunicacao
{

	/**
	 * Socket and streams stay null until iniciar; fechar closes them but leaves the references
	 * set, so isConnected checks socket.isClosed rather than null alone.
	 */
	private Socket socket = null;
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;
	private String ip = null;
	/**
	 * -1 marks an unset port; the constructor rejects any value <= 0.
	 */
	private int porta = -1;
	/**
	 * Milliseconds passed to Socket.setSoTimeout, so the default waits 6 seconds per blocking
	 * read.
	 */
	private int timeout = 6000;
	private String originLog = "SOCKET";
	/**
	 * Only used to encode outgoing text; incoming bytes are turned into chars one by one (byte &
	 * 0xFF), whatever this is set to.
	 */
	private String charset = "ISO-8859-1";
	private Context context;

	public SocketTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException {
		try
		{
			originLog = mpComunicacao.get("NOME");
			// A name such as "##CAIXA" becomes "SOCKET_CAIXA"; any other non-null name is kept as
			// given.
			if (originLog != null && originLog.startsWith("##"))
			{
				originLog = "SOCKET" + "_" + originLog.substring(2);
			}

			log(1, "Entrada de criação.");

			String key = "";
			for (Iterator<String> itKeys = mpComunicacao.keySet().iterator(); itKeys.hasNext();)
			{
				key = itKeys.next();

				// NOME was already read above and TIPO carries nothing for this class, so they are
				// not forwarded.
				if (!key.equals("NOME") && !key.equals("TIPO"))
				{
					setParameter(key, mpComunicacao.get(key));
				}
			}

			// Verifica Parametros obrigatórios.
			if (ip == null)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório HOST não encontrado!");
			// Checked after the loop, so the order of keys in the map does not matter and a
			// missing key leaves the field default that fails here.
			if (porta <= 0)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
			if (timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");

			setContext(context);

			log(16, "Saída de criação.");
		} catch (TelleviaComunicacaoException dce)
		{
			// Validation errors are rethrown unchanged; anything else, such as a
			// NumberFormatException from PORT "abc" or a null map, is wrapped.
			log(65536, "Criação não pode ser realizada [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e)
		{
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public void iniciar() throws TelleviaComunicacaoException
	{
		try
		{
			// Fecha a conexão se alguma está aberta antes de abrir outra.
			if (isConnected())
			{
				// Reopening drops any previous connection first, so only one socket is held at a
				// time.
				fechar();
			}

			// Abre conexão.
			socket = new Socket(ip, porta);
			// A read that waits longer than timeout throws SocketTimeoutException, an IOException,
			// which lerDados treats as a connection error.
			socket.setSoTimeout(timeout);

			// Criando Stream.
			dosEnviaDados = new DataOutputStream(socket.getOutputStream());
			disRecebeDados = new DataInputStream(socket.getInputStream());

		} catch (Exception e)
		{
			// Releases whatever was opened before the failure, e.g. a socket whose stream could
			// not be obtained.
			fechar();
			throw new TelleviaComunicacaoException("O Stream não pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
		}
	}

	@Override
	public void fechar() throws TelleviaComunicacaoException
	{
		try
		{
			if (socket != null)
				socket.close();

			if (dosEnviaDados != null)
				dosEnviaDados.close();

			if (disRecebeDados != null)
				disRecebeDados.close();
		} catch (Exception e)
		{
			throw new TelleviaComunicacaoException("O Stream não pode ser fechado corretamente! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException
	{
		try
		{
			// An unknown charset raises UnsupportedEncodingException, which is an IOException and
			// so also closes the connection. Before iniciar the stream is null and the call ends
			// in the second catch, which does not close.
			dosEnviaDados.write(dados.getBytes(charset));
			dosEnviaDados.flush();

			return true;
		} catch (IOException e)
		{
			fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
		} catch (Exception e)
		{
			throw new TelleviaComunicacaoException("Não foi possível escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException
	{
		String strRet = "";
		try
		{
			// Produto 1 lê até o caractere '\r'; os demais fazem uma leitura única.
			if (produto == 1){
				int caracter;

				// read() returns -1 at end of stream; the '\r' terminator is consumed but not
				// kept, so "OK\r" yields "OK".
				while((caracter = disRecebeDados.read()) >= 0 && caracter != '\r'){
					strRet += (char)(caracter & 0xFF);
				}
			}else{
				// One read returns whatever has arrived, up to 20000 bytes; a reply split over
				// several TCP segments may come back partially.
				byte[] bs = new byte[20000];

				int qtd = disRecebeDados.read(bs);

				// At end of stream qtd is -1, the loop does not run and an empty string is copied.
				for (int i = 0; i < qtd; i++)
				{
					strRet += (char) (bs[i] & 0xFF);
				}
			}

			return tranfereRetornoLeitura(strRet, bufferLeitura);
		} catch (IOException e)
		{
			// Only the produto 1 loop can have collected data before an IOException such as a
			// timeout; non-blank partial text is returned instead of failing.
			if (!strRet.trim().equals(""))
			{
				return tranfereRetornoLeitura(strRet, bufferLeitura);
			}
			else
			{
				fechar();
				throw new TelleviaComunicacaoException("Impossível de ler a saída de dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
			}
		} catch (Exception e)
		{
			fechar();
			throw new TelleviaComunicacaoException("Erro de conexão! [Causa: " + e.getMessage() + "]");
		}
	}

	/**
	 * Fills the whole buffer with spaces, then copies the reply from index 0; "OK" into a 5-char
	 * buffer gives "OK   ". A reply longer than the buffer throws and leaves the buffer all
	 * spaces.
	 */
	private boolean tranfereRetornoLeitura(String strRet, char[] bufferLeitura) throws TelleviaComunicacaoException
	{
		// limpa o buffer de leitura.
		for (int i = 0; i < bufferLeitura.length; i++)
		{
			bufferLeitura[i] = ' ';
		}

		char[] swap = strRet.toCharArray();
		if (swap.length > bufferLeitura.length)
		{
			throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + swap.length + "] é maior que o Buffer de Leitura[" + bufferLeitura.length + "].");
		}

		for (int i = 0; i < swap.length; i++)
		{
			bufferLeitura[i] = swap[i];
		}

		return true;
	}

	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException
	{
		String strReturn = null;

		try
		{
			log(257, "Retornando o valor da chave [" + chave + "]");

			// TIPO is accepted by setParameter but not here; any key other than these five throws.
			if (chave.equals("HOST"))
			{
				strReturn = ip;
			} else if (chave.equals("PORT"))
			{
				strReturn = String.valueOf(porta);
			} else if (chave.equals("TIMEOUT"))
			{
				strReturn = String.valueOf(timeout);
			} else if (chave.equals("NOME"))
			{
				strReturn = originLog;
			} else if(chave.equals("CHARSET"))
            {
                strReturn = charset;
            } 
			else
			{
				throw new TelleviaComunicacaoException("[SOCKET] " + "Chave '" + chave + "' não reconhecida.");
			}

			log(272, "Retornando o Valor " + strReturn);

			return strReturn;
		} catch (TelleviaComunicacaoException dce)
		{
			log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e)
		{
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException
	{
		try
		{
			log(257, "Definindo um parametro [" + valor + "]");

			// Fields are assigned before they are checked, so a rejected value such as PORT "0"
			// stays stored. New values only affect the connection at the next iniciar.
			if (chave.equals("HOST"))
			{
				ip = valor;
				if (ip == null)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
			} else if (chave.equals("PORT"))
			{
				// Non-numeric text throws NumberFormatException, which the generic catch wraps.
				porta = Integer.parseInt(valor);
				if (porta <= 0)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT[" + porta + "] está mal formatado!");
			} else if (chave.equals("TIMEOUT"))
			{
				timeout = Integer.parseInt(valor);
				if (timeout <= 0)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT[" + timeout + "] está mal formatado!");
			} else if (chave.equals("NOME"))
			{
				originLog = valor;
				if (originLog == null)
					throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
			} else if (chave.equals("TIPO"))
			{
				// TIPO é aceito e ignorado.
			} else if(chave.equals("CHARSET"))
            {
                charset = valor;
                if (charset == null)
                {
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
                }
            }
            else
			{
				throw new TelleviaComunicacaoException("[SOCKET] " + "Parâmetro '" + chave + "' não reconhecido.");
			}

			log(272, "Novo parametro definido!");
		} catch (TelleviaComunicacaoException dce)
		{
			log(65536, "Novo parametro não pode ser definido! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e)
		{
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean isConnected() throws TelleviaComunicacaoException
	{
		// Reports only the local socket state; a peer that has gone away is not detected until a
		// read or write fails.
		if (socket != null)
		{
			if (socket.isClosed())
			{
				return false;
			} else
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException
	{
		this.context = context;
	}

}
