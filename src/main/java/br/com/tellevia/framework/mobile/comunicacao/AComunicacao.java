package br.com.tellevia.framework.mobile.comunicacao;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.impl.BluetoothTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.ComunicacaoNaoImpl;
import br.com.tellevia.framework.mobile.comunicacao.impl.SerialTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.UsbTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.Map;

/**
 * Classe abstrata para a definição de todas as possíveis Comunicação (Bluetooth, Socket, Serial). <br>
 * Esta classe define os métodos para poder ler, escrever, inicializar e fechar a Comunicação. <br>
 */
public abstract class AComunicacao {
	/**
	 * Log origin tag read by log(). This base value stays "SERIAL" unless a subclass assigns it.
	 * BluetoothTellevia declares its own originLog field and overrides log(), so it never reads this
	 * one.
	 */
	protected String originLog = "SERIAL";
	/**
	 * Objeto para poder não retornar nulo para referência de Comunicação.
	 */
	public static final AComunicacao COMUNICACAO_PADRAO = new ComunicacaoNaoImpl();
	
	/**
	 * Define o tipo de Produto conectado.
	 */
	public int produto = 0;

	/**
	 * TIPO da Comunicação (SOCKET, BLUETOOTH, SERIAL ou USB), definido por {@link #getComunicacao(Context, Map)}.
	 */
	protected String pszTipoComunicacao = "";

	/**
	 * Método para escrever os dados para a Comunicação.
	 * 
	 * @param dados Dados que serão escrito para a Comunicação.
	 * @return true se os dados foram escritos
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de escrever os dados, essa exceção será lançada.
	 */
	public abstract boolean escreverDados(String dados) throws TelleviaComunicacaoException;

	/**
	 * Método para escrever bytes sem conversão para a Comunicação (logotipos e bitmaps).
	 *
	 * @param dados Bytes que serão escritos para a Comunicação.
	 * @return true se os dados foram escritos
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de escrever os dados, essa exceção será lançada.
	 */
	public abstract boolean escreverDados(byte[] dados) throws TelleviaComunicacaoException;

	/**
	 * Envia um QR Code para impressoras que o imprimem como bitmap. Sem efeito onde a implementação não o sobrescreve.
	 *
	 * @param qrCode Conteúdo do QR Code.
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de escrever os dados, essa exceção será lançada.
	 */
	public void escreverQrCode(String qrCode) throws TelleviaComunicacaoException {
	}

	/**
	 * @return o TIPO da Comunicação (SOCKET, BLUETOOTH, SERIAL ou USB).
	 */
	public String getPszTipoComunicacao() {
		return pszTipoComunicacao;
	}

	/**
	 * Aguarda o término da impressão: envia ENQ (0x05) e lê o byte de status enquanto o bit 0 (ocupada)
	 * estiver ligado, por até cerca de 30 segundos.
	 *
	 * @return 1 impresso, -51 sem papel (bit 1 do status), 0 sem resposta ou ainda ocupada.
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na Comunicação.
	 */
	public int fnAguardarTerminoImpressao() throws TelleviaComunicacaoException {
		char[] status = new char[8];
		produto = 0;
		try {
			for (int consulta = 0; consulta < 100; consulta++) {
				escreverDados("\u0005");
				boolean lido = false;
				// a reply read too early is not there yet: look again for a while
				for (int leitura = 0; leitura < 20 && !(lido = lerDados(status)); leitura++)
					Thread.sleep(10);
				if (lido && (status[0] & 1) == 0)
					return ((status[0] & 2) == 2) ? -51 : 1;
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	/**
	 * Método para iniciar a Comunicação.
	 * 
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de iniciar a Comunicação, essa exceção será lançada.
	 */
	public abstract void iniciar() throws TelleviaComunicacaoException;

	/**
	 * Método para fechar a Comunicação.
	 * 
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de fechar a Comunicação, essa exceção será lançada.
	 */
	public abstract void fechar() throws TelleviaComunicacaoException;

	/**
	 * Método para ler os dados através da Comunicação.
	 * 
	 * @param bufferLeitura vetor de caracteres que será retornado, é necessário passar o tamanho do vetor aqui.
	 * @return true se os dados foram lidos
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de ler os dados na Comunicação, essa exceção será lançada.
	 */
	public abstract boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException;

	/**
	 * Atribui valor para um parâmetro da classe Comunicação.
	 * 
	 * @param chave Chave do Parâmetro que será definida o valor, os nomes dos parâmetros dependem da implementação da Comunicação (Bluetooth, Socket, Serial).
	 * @param valor Valor atribuido
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de definir o parâmetro na Comunicação, essa exceção será lançada.
	 */
	public abstract void setParameter(String chave, String valor) throws TelleviaComunicacaoException;

	/**
	 * Método para auxilar a definição dos contexto, que são necessário para o funcionamento da
	 * comunicação em Android.
	 * 
	 * @param context Android Context.
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de setar o Context, essa exceção será lançada.
	 */
	public abstract void setContext(Context context) throws TelleviaComunicacaoException;
	
	/**
	 * Retorna o valor atribuído para o parâmetro específico da classe.
	 * 
	 * @param chave Chave do Parâmetro que será definida o valor, os nomes dos parâmetros dependem da implementação da Comunicação (Bluetooth, Socket, Serial).
	 * @return Valor encontrado no Parâmetro da classe.
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de retornar o parâmetro na Comunicação, essa exceção será lançada.
	 */
	public abstract String getParameter(String chave) throws TelleviaComunicacaoException;
	
	/**
	 * Verifica se a Comunicação está conectada.
	 * 
	 * @return true para conectado e false para não conectado
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de retornar o status de conexão, essa exceção será lançada.
	 */
	public abstract boolean isConnected() throws TelleviaComunicacaoException;

	/**
	 * Retorna a implementação da Comunicação que é definida de acordo com o TIPO que foi definida nos parâmetros.
	 * 
	 * @param context Android Context.
	 * @param mpComunicacao Parâmetros de Configuração para a criação da implementação da Comunicação (Bluetooth, Socket...).
	 * @return Implementação da Comunicação .
	 * @throws TelleviaComunicacaoException Caso aconteça algum erro na hora de retornar o objeto da implementação para a Comunicação, essa exceção será lançada.
	 */
	public static AComunicacao getComunicacao(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException{
		// This local is separate from the instance field because the factory is static and runs
		// before any instance exists.
		String originLog = "";
		AComunicacao com = null;
		//definição do Log
		originLog = mpComunicacao.get("NOME");
		// NOME is mandatory even though it only names the log origin. Without it the method fails
		// before creating anything.
		if(originLog == null){
			throw new TelleviaComunicacaoException("Não foi encontrado o parâmetro para NOME do identificador de Comunicação.");
		}
		// A "##" prefix is replaced by "COMUNICACAO_", so "##PRINTER" is logged as
		// "COMUNICACAO_PRINTER". Other names are used unchanged.
		if(originLog.startsWith("##")){
			originLog = "COMUNICACAO_"+originLog.substring(2);
		}
		TelleviaLogger.getReference().log(1, originLog, "Entrada de Comunicação.");
		String strInstance = "";
		//busca qual a classe de implementação
		strInstance = mpComunicacao.get("TIPO");
		// TIPO is mandatory and compared case-sensitively, so "socket" falls into the error branch
		// below.
		if(strInstance == null){
			throw new TelleviaComunicacaoException("Não foi encontrado o parâmetro para TIPO do identificador de Comunicação.");
		}
		// The whole map, NOME and TIPO included, is handed to the implementation, which reads its
		// own keys from it.
		if(strInstance.equals("SOCKET")){
			com = new SocketTellevia(context, mpComunicacao);
		}else if(strInstance.equals("BLUETOOTH")){
			com = new BluetoothTellevia(context, mpComunicacao);
		}else if(strInstance.equals("SERIAL")){
			com = new SerialTellevia(context, mpComunicacao);
		}else if(strInstance.equals("USB")){
			com = new UsbTellevia(context, mpComunicacao);
		}else{
			// An unknown TIPO throws instead of returning a default, so this method never returns
			// null.
			throw new TelleviaComunicacaoException("Erro nos parâmetros de inicialização!");
		}
		com.pszTipoComunicacao = strInstance;
		// The exit entry is written only on success. Any exception above skips it.
		TelleviaLogger.getReference().log(16, originLog, "Saída de Comunicação.");
		return com;
	}

	/**
	 * Metodo de acesso protegido ao Logger
	 * <p>
	 * Especificar o nivel de log através constantes iniciadas com TelleviaLgger.NIVEL_, podendo aplicar 
	 * operadores bitwise (&, |), como por exemplo: 
	 * <blockquote>
	 * TelleviaLogger.NIVEL_ERROR |  TelleviaLogger.NIVEL_WARNING 
	 * </blockquote>
	 * @param level nivel do log
	 * @param msgTrace mensagem a ser logada
	 */
	protected void log(int level, String msgTrace){
		// A subclass that keeps its own originLog must also override this method, because this one
		// reads the base field.
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}

}
