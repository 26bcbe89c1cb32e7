/*
 * Opens a plain TCP client connection to a configured host and port, sends text as bytes in a
 * configurable charset, and reads replies into a char buffer supplied by the caller. The
 * constructor passes each map entry through setParameter, which also handles later changes.
 * iniciar then builds the socket and both data streams, which escreverDados, lerDados and fechar
 * share. iniciar must run before any write or read, because the stream fields stay null until
 * then.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class SocketTellevia extends AComunicacao {

	private Socket socket = null;
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;

	private String ip = null;
	private int porta = -1;
	/**
	 * Read timeout in milliseconds, applied with setSoTimeout; lerDados also compares its pass
	 * count against it.
	 */
	private int timeout = 60 * 1000;//1 minuto
	
	private String originLog = "SOCKET";
	
	private String charset = "ISO-8859-1";

	private Context context;
	
	public SocketTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException {
		try {

			// NOME only renames the log origin: "##POS" becomes "SOCKET_POS", and other names are
			// kept as given.
			originLog = mpComunicacao.get("NOME");
			if (originLog != null && originLog.startsWith("##")) {
				originLog = "SOCKET_"+ originLog.substring(2);
			}

			log(1, "Entrada de criação.");

			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			String key = "";
			while (itKeys.hasNext()) {
				key = itKeys.next();
				// NOME is handled above and TIPO is ignored; any other unknown key makes
				// setParameter throw and aborts construction.
				if (key.equals("NOME") || key.equals("TIPO"))
					continue;

				this.setParameter(key, mpComunicacao.get(key));
			}

			// These checks run after the loop because the map may omit keys. porta starts at -1,
			// so a missing PORT fails here, while TIMEOUT keeps its one-minute default.
			if (ip == null)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório HOST não encontrado!");
			if (porta <= 0)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
			if (timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");

			this.setContext(context);

			log(16, "Saída de criação.");
		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Criação não pode ser realizada [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! " + "[Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public void iniciar() throws TelleviaComunicacaoException {
		try {
			log(16, "Tenta conexão");
			// A still-open socket is closed before reconnecting, so its streams are replaced
			// rather than left open.
			if (isConnected()) {
				this.fechar();
			}
			socket = new Socket(ip, porta);
			// After timeout milliseconds without data, a blocking read throws
			// SocketTimeoutException, which is an IOException.
			socket.setSoTimeout(timeout);
			dosEnviaDados = new DataOutputStream(socket.getOutputStream());
			disRecebeDados = new DataInputStream(socket.getInputStream());

		} catch (Exception e) {
			log(16, "ERRO:" + e.getMessage().toString());
			// Closes whatever was opened before the failure, such as a socket whose stream setup
			// threw.
			this.fechar();
			throw new TelleviaComunicacaoException("O Stream não pode ser aberto corretamente! [Causa: " + e.getMessage() + " - "
					+ e.getLocalizedMessage() + "]");
		}
	}

	@Override
	public void fechar() throws TelleviaComunicacaoException {
		try {
			if (socket != null) {
				socket.close();
			}
			if (dosEnviaDados != null) {
				dosEnviaDados.close();
			}
			if (disRecebeDados != null) {
				disRecebeDados.close();
			}
		} catch (Exception e) {
			throw new TelleviaComunicacaoException("O Stream não pode ser fechado corretamente! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
		try {
			
			// Bytes go out in slices of at most 1000. For 2500 bytes the slices are [0,1000) and
			// [1000,2000); then indexFim is capped at 2500, [2000,2500) is written, and the loop
			// stops because indexFim equals the length. Payloads of 1000 bytes or fewer go out in
			// one write.
			byte[] envio = dados.getBytes(charset);
			int indexIn = 0;
			int indexFim = 1000;

			if (envio.length > 1000) {
				for (int i = 0; i < envio.length; i++) {

					dosEnviaDados.write(Arrays.copyOfRange(envio, indexIn, indexFim));

					if (indexFim == envio.length) {
						break;
					}

					indexIn = indexFim;
					indexFim = indexFim + 1000 > envio.length ? envio.length : indexFim + 1000;
				}
			} else {
				dosEnviaDados.write(envio);
			}
			dosEnviaDados.flush();
			return true;

		} catch (IOException e) {
			this.fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
		} catch (Exception e) {
			throw new TelleviaComunicacaoException("Não foi possível escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException {
		String strRet = "";
		try {

			// When the inherited produto is 1, bytes are read one at a time until end of stream or
			// a carriage return (13). The carriage return is consumed but not stored. Each byte
			// becomes the char with the same code, 0 to 255.
			if (produto == 1) {
				int caracter;
				//IMPORTANTE: NAO TROCAR NEM TENTAR TIPAR!!
				while ((caracter = disRecebeDados.read()) >= 0) {					
					if(caracter==13)
						break;
					//IMPORTANTE: NAO TROCAR O CAST ABAIXO (char) PARA STRING!
					strRet += (char)(caracter & 0xff);
				}
			} else {
				int qtd = 0;
				int tentativas = 0;
				// Collects whatever is available, blocking up to the socket timeout while nothing is.
				// End of stream is a connection error. It stops once chars have come and nothing more is
				// waiting, or after timeout passes. These are passes counted, not milliseconds.
				while (disRecebeDados.available() >= 0) {
					// At least one byte is requested, so read blocks for data when none is
					// available instead of returning an empty buffer.
					byte[] bs2 = new byte[Math.max(1, disRecebeDados.available())];
					qtd = disRecebeDados.read(bs2);
					if (qtd < 0)
						throw new IOException("Fim do stream");
					tentativas++;
					//IMPORTANTE: NAO TROCAR O CAST ABAIXO (char) PARA STRING!
					for (int i = 0; i < qtd; i++)
						strRet += (char) (bs2[i] & 0xFF);
					// && binds before ||, so the loop stops when something was read and nothing
					// more is waiting, or when the pass count reaches timeout. Three bytes
					// arriving together give one pass and a stop; if more bytes are already
					// waiting, it loops again.
					if (!strRet.equals("") && disRecebeDados.available() == 0 || tentativas == timeout)
						break;
				}
			}
			return tranfereRetornoLeitura(strRet, bufferLeitura);

		} catch (IOException e) {
			// A timeout or drop after some data arrived still returns that partial reply. Only a
			// blank result closes the connection and throws.
			if (!strRet.trim().equals("")) {
				return tranfereRetornoLeitura(strRet, bufferLeitura);
			}
			this.fechar();
			throw new TelleviaComunicacaoException("Impossível de ler a saída de dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
		} catch (Exception e) {
			this.fechar();
			throw new TelleviaComunicacaoException("Erro de conexão! [Causa: " + e.getMessage() + "]");
		}
	}

	/**
	 * Every slot is first set to a space so nothing from an earlier read survives, and then the
	 * reply fills the front. A 5-char buffer with reply "AB" gives "AB   ". A reply longer than
	 * the buffer throws and leaves the buffer all spaces.
	 */
	private boolean tranfereRetornoLeitura(String strRet, char[] bufferLeitura) throws TelleviaComunicacaoException {
		// Limpando o que veio por copia
		for (int i = 0; i < bufferLeitura.length; i++) {
			bufferLeitura[i] = (char) ' ';
		}
		char[] swap = strRet.toCharArray();

		if (swap.length > bufferLeitura.length) {
			throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + swap.length + "] é maior que o Buffer de Leitura[" + bufferLeitura.length
					+ "].");
		}

		for (int i = 0; i < swap.length; i++) {
			bufferLeitura[i] = swap[i];
		}
		return true;
	}

	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException {
		String strReturn = null;
		try {

			// Only HOST, PORT, TIMEOUT, NOME and CHARSET are readable; TIPO, which setParameter
			// accepts, is rejected here. Numbers come back as decimal text, with TIMEOUT in
			// milliseconds.
			log(257, "Retornando o valor da chave [" + chave + "]");

			if (chave.equals("HOST")) {
				strReturn = ip;
			} else if (chave.equals("PORT")) {
				strReturn = "" + porta;
			} else if (chave.equals("TIMEOUT")) {
				strReturn = "" + timeout;
			} else if (chave.equals("NOME")) {
				strReturn = originLog;
			} else if (chave.equals("CHARSET")) {
				strReturn = charset;
			} else {
				throw new TelleviaComunicacaoException("[SOCKET] Chave '" + chave + "' não reconhecida.");
			}

			log(272, "Retornando o Valor " + strReturn);
			return strReturn;

		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}

	}

	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException {
		try {

			// Each field is assigned before its check, so a rejected value such as PORT "0" stays
			// stored even though this throws. A non-numeric PORT or TIMEOUT makes parseInt throw,
			// and the last catch wraps that.
			log(257, "Definindo um parametro [" + valor + "]");

			if (chave.equals("HOST")) {
				ip = valor;
				if (ip == null) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
				}
			} else if (chave.equals("PORT")) {
				porta = Integer.parseInt(valor);
				if (porta <= 0) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT[" + porta + "] está mal formatado!");
				}
			} else if (chave.equals("TIMEOUT")) {
				timeout = Integer.parseInt(valor);
				if (timeout <= 0) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT[" + timeout + "] está mal formatado!");
				}
			} else if (chave.equals("NOME")) {
				originLog = valor;
				if (originLog == null) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
				}
			} else if (chave.equals("TIPO")) {
				// Ignorado
			} else if (chave.equals("CHARSET")) {
				charset = valor;
				if (charset == null) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
				}
			} else {
				throw new TelleviaComunicacaoException("[SOCKET] Parâmetro '" + chave + "' não reconhecido.");
			}
			log(272, "Novo parametro definido!");

		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Novo parametro não pode ser definido! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}
	}


	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
		// True once iniciar has made a socket that fechar has not closed; it reflects local state
		// only, not whether the peer is still there.
		if (socket != null) {
			if (socket.isClosed()) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException {
		this.context = context;
		
	}

	@Override
	public void escreverQrCode(String qrCode) throws TelleviaComunicacaoException {
		// Sem efeito para a comunicacao via socket
	}

}
