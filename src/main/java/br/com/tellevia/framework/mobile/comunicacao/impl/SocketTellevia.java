package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe para comunicacao através do Socket do Android.
 *
 * <p>
 * publicamente através da herança da classe AComunicacao através dos seguintes metodos:
 * <ul>
 *     <li>getParameter()</li>
 *     <li>iniciar()</li>
 *     <li>fechar()</li>
 *     <li>escreverDados()</li>
 *     <li>lerDados()</li>
 * </ul>
 * </p>
 * 
 */
public final class SocketTellevia extends AComunicacao {
	private Socket socket = null;
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;
	private String ip = null;
	private int porta = -1;
	/**
	 * 6000 is used when TIMEOUT is absent. The value is the read timeout in milliseconds for
	 * setSoTimeout and also the pass limit of the polling loop in lerDados.
	 */
	private int timeout = 6000;
	private String originLog = "SOCKET";
    /**
     * Used only to encode outgoing text; reads map each byte to its 0–255 char whatever this is
     * set to.
     */
    private String charset = "ISO-8859-1";
	private Context context;

	/**
	 * Construtor da classe SocketTellevia.
	 * 
	 * @param mpComunicacao
	 *            parâmetro utilizado para definir os dados de comunicacão.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	public SocketTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException {
		try {
            // NOME is read first and kept out of the loop below, so its "##" rewrite is not
            // overwritten by setParameter; "##CX" becomes "SOCKET_CX". Without NOME the name is
            // null, replacing the "SOCKET" default.
            originLog = mpComunicacao.get("NOME");

            if ((originLog != null) && (originLog.startsWith("##"))) {
                originLog = "SOCKET_" + originLog.substring(2);
            }

            log(1, "Entrada de criação.");
            Iterator<String> itKeys = mpComunicacao.keySet().iterator();
            String key = "";

            while (itKeys.hasNext()) {
                key = itKeys.next();
                // Any other key that setParameter does not know aborts construction with an
                // exception.
                if ((!key.equals("NOME")) && (!key.equals("TIPO"))) {
                    setParameter(key, mpComunicacao.get(key));
                }
            }

            // Required values are checked only after all keys are applied, since map order is not
            // fixed. porta starts at -1, so a missing PORT fails here.
            if (this.ip == null) {
                throw new TelleviaComunicacaoException("Parâmetro Obrigatório HOST não encontrado!");
            }

            if (this.porta <= 0) {
                throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
            }

            if (this.timeout <= 0) {
                throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");
            }

            setContext(context);
			log(16, "Saída de criação.");
		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Criação não pode ser realizada [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}
	}

	/**
	 * Metodo responsavel pro iniciar comunicacao com a porta Socket.
	 *
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException {
		try {
			log(16, "Tenta conexão");

			if (isConnected()) {
				// Se já estiver conectado, força uma desconexão para poder
				// reestabelecer uma nova conexão.
				fechar();
			}

			// This constructor connects before setSoTimeout runs, so the timeout bounds reads, not
			// the connect.
			this.socket = new Socket(ip, porta);
			this.socket.setSoTimeout(timeout);
            dosEnviaDados = new DataOutputStream(this.socket.getOutputStream());
            disRecebeDados = new DataInputStream(this.socket.getInputStream());
		} catch (Exception e) {
			log(16, "ERRO:" + e.toString());
			// Releases whatever was opened before the failure; fechar skips null fields.
			fechar();
			throw new TelleviaComunicacaoException("O Stream não pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
		}
	}

	/**
	 * Metodo responsavel pro encerrar comunicacao com a porta Socket.
	 *
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public void fechar() throws TelleviaComunicacaoException {
		try {
			if (socket != null) {
				// Closing the socket also closes its streams, so the later closes act on streams
				// that are already closed. The fields are not cleared, so isConnected relies on
				// isClosed.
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

	/**
	 * Metodo responsavel pela escrita de dados em comunicacao com a porta Socket.
	 *
	 * @param dados
	 *            dados a serem enviados através da comunicacão.
	 * @return verdadeiro quando a escrita dos dados na comunicacão tenha sido efetuada com sucesso, e falso quando a comunicacão gerou algum erro.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
		try {
            // An unknown CHARSET name raises UnsupportedEncodingException, which is an
            // IOException, so it closes the connection just like a send failure.
            return escreverDados(dados.getBytes(charset));
		} catch (IOException e) {
			fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public boolean escreverDados(byte[] bufferDados) throws TelleviaComunicacaoException {
		try {
            byte[] byteArray =  new byte[0];
            int indexIn = 0;
            int indexFim = 1000;

            // Envia em blocos de ate 1000 bytes
            if(bufferDados.length > 1000) {
                for (int i = 0; i < bufferDados.length; i++) {
                    // Worked example: 2500 bytes go out as [0,1000), [1000,2000) and [2000,2500).
                    // The loop ends when indexFim reaches the length, and i only caps the number
                    // of passes.
                    byteArray = Arrays.copyOfRange(bufferDados, indexIn, indexFim);

                    dosEnviaDados.write(byteArray);

                    if (indexFim == bufferDados.length)
                        break;

                    indexIn = indexFim;

                    indexFim = (indexFim + 1000) > bufferDados.length ? bufferDados.length : indexFim + 1000;
                }
            }
            else {
                // Payloads of up to 1000 bytes, including the empty string, go out in a single
                // write.
                dosEnviaDados.write(bufferDados);
            }

			dosEnviaDados.flush();
		} catch (IOException e) {
			// Closing here makes isConnected return false after a failed send. Success always
			// returns true; failure is reported only by exception.
			fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
		} catch (Exception e) {
			throw new TelleviaComunicacaoException("Não foi possível escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
		}
		return true;
	}

	/**
	 * Metodo responsavel pela leitura de dados em comunicacao com a porta Socket.
	 *
	 * @param bufferLeitura
	 *            buffer de leitura para receber os dados de leitura do processamento.
	 * @return verdadeiro quando a leitura dos dados na comunicacão tenha sido efetuada com sucesso, e falso quando nenhum dado foi lido.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException {
		String strRet = "";

		try {
			
            // When produto is 1, the reply ends at a carriage return (13), which is dropped. Each
            // byte becomes the char with its 0–255 value, as ISO-8859-1 maps it. End of stream
            // also ends the loop, and a silent line ends it with a socket timeout after timeout
            // milliseconds.
            if(produto == 1) { 
                int caracter;

                while((caracter = disRecebeDados.read()) >= 0) {
                    if(caracter == 13)
                        break;

                    strRet += (char)(caracter & 0x00ff);
                }
            }
            else {
                // Otherwise the loop copies whatever has arrived, waiting for at least one byte
                // when none is available, so a silent peer ends it with a socket timeout after
                // timeout milliseconds. It stops once data has come and nothing more is waiting, or
                // after timeout passes at end of stream.
                int tentativas = 0;

                while (disRecebeDados.available() >= 0) {
                    byte[] buffer = new byte[Math.max(disRecebeDados.available(), 1)];

                    int nbytes = disRecebeDados.read(buffer);
                    tentativas++;

                    for (int i = 0; i < nbytes; i++) {
                        strRet += (char) (buffer[i] & 0x00ff);
                    }

                    if (!strRet.equals("") && disRecebeDados.available() == 0 || tentativas == timeout)
                        break;
                }
            }

			// An empty reply yields false and leaves bufferLeitura untouched.
			return tranfereRetornoLeitura(strRet, bufferLeitura);
		} catch (IOException e) {
			// A read error after part of the reply has arrived still delivers that part and keeps
			// the connection open. Only when nothing but whitespace was collected is the
			// connection closed and the error raised.
			if (!strRet.trim().equals("")) {
				return tranfereRetornoLeitura(strRet, bufferLeitura);
			} else {
				fechar();
				throw new TelleviaComunicacaoException("Impossível de ler a saída de dados! Erro de conexão! [Causa: " + e.getMessage() + "]");
			}
		} catch (Exception e) {
			fechar();
			throw new TelleviaComunicacaoException("Erro de conexão! [Causa: " + e.getMessage() + "]");
		}
	}

	/**
	 * Metodo para efetuar tranferencia de retorno de leitura para o buffer de leitura da comunicacao.
	 *
	 * @param strRet
	 *            string contendo dados de retorno da leitura.
	 * @param bufferLeitura
	 *            buffer onde os dados de leitura serão armazenados, esse buffer é retornado ao processo principal quando a leitura é feita.
	 * @return verdadeiro quando a transferencia de retorno foi efetuada com sucesso, e falso quando não há dados a transferir.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	private boolean tranfereRetornoLeitura(String strRet, char[] bufferLeitura) throws TelleviaComunicacaoException {
		// Only an empty reply returns false, because the second test makes a whitespace-only reply
		// count as data.
		if ((!strRet.trim().isEmpty()) || (strRet.length() != 0)) {

			// Limpa o Buffer de Leitura
			for (int i = 0; i < bufferLeitura.length; i++) {
				bufferLeitura[i] = ' ';
			}

			// Retorna o valor lido para o Buffer
			char[] swap = strRet.toCharArray();

			// This check runs after the buffer was blanked, so an oversized reply leaves
			// bufferLeitura all spaces.
			if (swap.length > bufferLeitura.length) {
				throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + swap.length + "] é maior que o Buffer de Leitura[" + bufferLeitura.length + "].");
			}

			// Positions past the reply keep the blank fill; for example, a 3-char reply in a
			// 10-char buffer leaves 7 trailing spaces.
			for (int i = 0; i < swap.length; i++) {
				bufferLeitura[i] = swap[i];
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Metodo responsavel por coletar dados de configuracao da conexão conforme um campo informado. Usado pela classe superior para coleta caso fosse necessário informações de parâmetros.
	 *
	 * @param chave
	 *            chave do parametro onde tenha a informação que se deseja recuperar.
	 * @return valor do parametro recuperado conforme a chava informada.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException {
		String strReturn = null;
		try {
			log(257, "Retornando o valor da chave [" + chave + "]");
			// NOME returns the name after the "##" rewrite. Unknown keys raise an error instead of
			// returning null.
			if (chave.equals("HOST")) {
				strReturn = this.ip;
			} else if (chave.equals("PORT")) {
				strReturn = "" + this.porta;
			} else if (chave.equals("TIMEOUT")) {
				strReturn = "" + this.timeout;
			} else if (chave.equals("NOME")) {
				strReturn = this.originLog;
			} else if (chave.equals("CHARSET")) {
               strReturn = this.charset;
            } else {
				throw new TelleviaComunicacaoException("[SOCKET] Chave '" + chave + "' não reconhecida.");
			}
			log(272, "Retornando o Valor " + strReturn);
		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}
		return strReturn;
	}

	/**
	 * Metodo responsavel por setar dados de configuracao para a conexão.
	 *
	 * @param chave
	 *            chave para indicar qual o campo da configuração deve receber o valor indicado.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException {
		try {
			log(257, "Definindo um parametro [" + valor + "]");
			// Each value is assigned before it is checked, so a rejected PORT or TIMEOUT, for
			// example "0", stays in the field. CHARSET is not validated until the next write, and
			// TIPO is accepted and ignored.
			if (chave.equals("HOST")) {
				this.ip = valor;
				if (this.ip == null) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
				}
			} else if (chave.equals("PORT")) {
				this.porta = Integer.parseInt(valor);
				if (this.porta <= 0) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT[" + this.porta + "] está mal formatado!");
				}
			} else if (chave.equals("TIMEOUT")) {
				this.timeout = Integer.parseInt(valor);
				if (this.timeout <= 0) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT[" + this.timeout + "] está mal formatado!");
				}
			} else if (chave.equals("NOME")) {
				this.originLog = valor;
				if (this.originLog == null) {
					throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
				}
			} else if (chave.equals("CHARSET")) {
               this.charset = valor;
               if (this.charset == null) {
                  throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
               }
            } else if (!chave.equals("TIPO")){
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

	/**
	 * Metodo responsavel pro avaliar se a comunicacao está conectada a porta de comunicacao Socket.
	 *
	 * @return verdadeiro quando conectado, e falso quando não conectado.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
		// Returns true from socket creation until fechar; a peer that closes its end is not
		// detected here.
		if (this.socket != null) {
			if (this.socket.isClosed()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

    @Override
    public void escreverQrCode(String qrCode) throws TelleviaComunicacaoException {

    }

	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException {
		this.context = context;
	}

	@Override
	protected void log(int level, String msgTrace) {
		// This class keeps its own originLog, so it logs under it instead of the base field.
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}
}
