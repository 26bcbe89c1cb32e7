package br.com.tellevia.framework.mobile.log;

/**
 * Interface que indica valores utilizados nas classes de comunicação.
 */
public interface TelleviaLoggerConst
{
	/**
	 * Indica o tipo do trace Debug
	 */
	public static final int LVL_DEBUG = 100;
	
	/**
	 * Indica o tipo do trace Api
	 */
	public static final int LVL_API = 101;
	
	/**
	 * Indica o tipo do trace Entrada
	 */
	public static final int LVL_ENTRADA = 110;
		
	/**
	 * Indica o tipo do trace Saída
	 */
	public static final int LVL_SAIDA = 111;
	
	/**
	 * Indica o tipo do trace de Erro
	 */
	public static final int LVL_ERRO = 0;
	
	/**
	 * Indica a origem do Trace para o Framework
	 */
	public static final String FRAMEWORK = "FRAMEWORK";
	
	/**
	 * Indica a origem do Trace para a Comunicação
	 */
	public static final String COMUNICACAO = "COMUNICACAO";
	
	/**
	 * Indica a origem do trace para o Scanner
	 */
	public static final String SCANNER = "SCANNER";
		
	/**
	 * Indica a origem do trace para Conexão Socket
	 */
	public static final String SOCKET = "SOCKET";
	
	/**
	 * Indica a origem do trace para Conexão Bluetooth
	 */
	public static final String BLUETOOTH = "BLUETOOTH";
}
