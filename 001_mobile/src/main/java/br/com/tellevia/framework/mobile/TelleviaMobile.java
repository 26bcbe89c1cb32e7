package br.com.tellevia.framework.mobile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
* Essa classe é uma fachada para a utilização dos recursos necessários para realizar a troca 
* de comandos entre o dipositivo móvel e a impressora fiscal. 
*
* Ela facilita o uso chamando os recursos por baixo para poder realizar a troca comunicação com a impressora fiscal.
* 
* 
* @see TelleviaMobile#inicializar(String)
* @see TelleviaMobile#confParametros(String)
* @see TelleviaMobile#enviarComando(String)
* @see TelleviaMobile#respostaComando(char[])
* @see TelleviaMobile#enviarResponderComando(String, char[])
* @see TelleviaMobile#retornarStatusConexao()
* @see TelleviaMobile#iniciarComunicacao()
* @see TelleviaMobile#fecharComunicacao()
* @see TelleviaMobile#retornarParametros(String, String[])
* @see TelleviaMobile#inicializar(String, String)
* @see TelleviaMobile#retornaDispositivosBluetooth()
* @see #enviarComando_FS(String, String, char[])
* @see #enviarComando_FS_C(String, char[])
* @see #enviarComando_FS_F(String, char[])
* @see #enviarComando_FS_R(String, char[])
*/
@SuppressLint("NewApi")
public class TelleviaMobile {

	private int dispatchEnvio = 10000;

	private int dispatchResposta = 20000;

	private int dispatchParametro = 30000;

	private AComunicacao comm;

	private Map<String, String> mpConstFramework;

	private boolean blFlagAplicaComunicacao = false;
	
	private static int numInstances = 1;
	
	private String nomeFachada;

	/**
	 * Essa classe é uma implementação interna que permite ter em memória logs da TelleviaMobile.
	 * 
	 */
	private static class LogMemoria implements ITraceListener {
		/* Se está ativo */
		private boolean active;

		/* Fila circular para a memória */
		private int iniFila = 0;

		private int finFila = 0;

		private int capacidade = 0;

		private String[] logs;

		LogMemoria() {
			active = false;
		}

		/**
		 * Define capacidade de logs que vai ser usado para armazenar os logs
		 * em memória para posterior consulta.
		 * Se repassado um valor diferente do que já estiver sendo usado ele será alterado.
		 * 
		 * 
		 * @param capacidade da lista de armazenamento, ela é circular caso tenha mais informação do que a capacidade
		 * desconsiderar os mais antigos.
		 */
		void iniciaLog(int capacidade){
			if(active == true) {
				if( this.capacidade != capacidade ){
					modificaCapacidade(capacidade);
				}
			}
			else {
				logs = new String[capacidade];
				this.capacidade = capacidade;
				TelleviaLogger.getReference().addTraceListener(this);
				active = true;
			}
		}

		/**
		 * Fecha o armazenamento do log.
		 */
		void fechaLog(){
			if( active == false )
				return;
			TelleviaLogger.getReference().removeTraceListener(this);
			iniFila = 0;
			finFila = 0;
			active  = false;
		}

		/**
		 * Pegar um array informado com todos os logs armazenados.
		 * 
		 * @param log array a ser preenchido com os logs.
		 * 
		 * @return caso fique tudo ok o valor armazenado é 0.
		 * 
		 * @throws TelleviaException caso a lista esteja vazia ou o array recebido não tiver tamanho suficiente
		 */
		int mostrarLog(String[] log) throws TelleviaException{
			if( this.isVazio() ) {
				throw new TelleviaException("Lista de Logs está Vazia.");
			}
			if( this.isCheio() ){
				if( log.length < capacidade){
					throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente.");
				}
			}
			else {
				if( log.length < finFila-iniFila ){
					throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente.");
				}
			}
			int inicial = iniFila;
			int count = 0;
			do {
				log[count] = logs[inicial];
				count++;
				inicial = (inicial + 1) % capacidade;
			}
			while( inicial != finFila );
			return 0;
		}

		/**
		 * Resetar os dados armazenados.
		 * 
		 * @return caso fique tudo ok o valor armazenado é 0.
		 */
		int resetarLog(){
			if( logs == null ) {
				return 0;
			}
			iniFila = 0;
			finFila = 0;
			for( int i=0; i<logs.length; i++ ) {
				logs[i] = null;
			}
			return 0;
		}

		private void modificaCapacidade(int nCapacidade){
			String [] aux = logs;
			logs = new String[nCapacidade];
			int inicio = iniFila;
			int total = (finFila - iniFila + capacidade) % capacidade;
			if( total > nCapacidade - 1 )
				inicio = (finFila - (nCapacidade - 1) + capacidade) % capacidade;
			int i = 0;
			while( inicio != finFila ){
				logs[i] = aux[inicio];
				i++;
				inicio = (inicio + 1) % capacidade;
			}
			iniFila = 0;
			finFila = i;
			capacidade = nCapacidade;			
		}

		private boolean isCheio() {
			if( iniFila == (finFila+1) % capacidade ) {
				return true;
			}
			return false;
		}

		private boolean isVazio() {
			if( iniFila == finFila ){
				return true;
			}
			return false;
		}

		private void enfileira(String linhaLog){
			if( isCheio() ) { 
				iniFila = (iniFila + 1) % capacidade;
			}
			logs[finFila] = linhaLog;
			finFila = (finFila + 1) % capacidade;
		}

		@Override
		public void traceOcurred(int level, String origem, String logMessage,
				Date timestamp) {
			enfileira(timestamp.toLocaleString() + ": [" + origem + "] - " + logMessage);
		}

		@Override
		public boolean check( int level, String nomeInstancia ) {
			if( level == 110 || level  == 111 ){
				return true;
			}
			return false;
		}
	}

	private LogMemoria logMemoria = new LogMemoria();

	/**
	 * Construtor. 
	 * 
	 * @param nomeInstancia - instancia em que será utilizada.
	 * @param parametroInicializacao - string que define os parâmetros iniciais.
	 * @throws TelleviaException - Se tratar exceção e lançar de volta.
	 */
	@SuppressWarnings("static-access")
	private TelleviaMobile( String nomeInstancia, String parametroInicializacao ) throws TelleviaException {

		mpConstFramework = new HashMap<String, String>();

		mpConstFramework.put( "FECHARCOMUNICACAO", "FALSE" );

		mpConstFramework.put( "LOGMEMORIA", "0" );

		mpConstFramework.put( "TRATAEXCECAO", "FALSE" );

		mpConstFramework.put( "APLICACONFIGURACAO", "TRUE" );
		
		nomeFachada = nomeInstancia.equals("FRAMEWORK") ? "FRAMEWORK_"+numInstances : nomeInstancia;

		if( !parametroInicializacao.startsWith( "@" ) ){
			throw new TelleviaComunicacaoException( "Não foi encontrado um identificador de configuração inciado por '@'." );
		}

		int iniFramework = -1;
		String strComunicacao = "";
		String strConfFramework = "";

		iniFramework = parametroInicializacao.indexOf( "@FRAMEWORK" );

		if( iniFramework != -1 ) {
			strConfFramework = parametroInicializacao.substring( iniFramework );			
			if( strConfFramework.indexOf("(") != -1 && strConfFramework.indexOf(")") != -1 ){
				strConfFramework = strConfFramework.substring( 0, strConfFramework.indexOf(")")+1 );
				definirValorFramework( strConfFramework );
			} else {
				throw new TelleviaComunicacaoException( "Formatação incorreta. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK" );
			}
		}

		log( 110 , "Faz nova fachada [Instancia = "+this.numInstances+"]" );

		if( iniFramework == -1 ) {
			strComunicacao = parametroInicializacao;
		} 
		else if( iniFramework == 0 ) {
			strComunicacao = parametroInicializacao.substring( parametroInicializacao.indexOf( ")" ) + 1 );
		} 
		else {
			strComunicacao = parametroInicializacao.substring( 0, parametroInicializacao.indexOf( "@FRAMEWORK" ) );
		}

		iniFramework = strComunicacao.indexOf( "@" );

		if( iniFramework == -1 ){
			throw new TelleviaComunicacaoException( "Identificador de Comunicação não encontrado!" );
		}

		if( strComunicacao.indexOf( "(" ) == -1 || strComunicacao.indexOf( ")" ) == -1){
			throw new TelleviaComunicacaoException( "Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação." );
		}

		strComunicacao = strComunicacao.substring(iniFramework, strComunicacao.indexOf( ")" ) + 1 );

		Map<String, String> mpComunicacao = new HashMap<String, String>();

		definirValorComunicacao(mpComunicacao, strComunicacao);

		comm = AComunicacao.getComunicacao( mpComunicacao );
		
		this.numInstances++;
		log( 111, "Nova Fachada criada!" );
	}

	private void log( int nivel, String msgLog ){
		TelleviaLogger.getReference().log( nivel, nomeFachada, msgLog );
	}
	/**
	 * 
	 * Realiza as configurações iniciais para a comunicação com a impressora fiscal.
	 * 
	 * @param parametroInicializacao a string que será utilizada para inicializar a comunicação.
	 * @return TelleviaMobile - se der exceção e TRATAEXCECAO não for TRUE, retorna null. 
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	static public TelleviaMobile inicializar( String parametroInicializacao ) throws TelleviaException {
		return TelleviaMobile.inicializar( "FRAMEWORK", parametroInicializacao );
	}



	/**
	 * 
	 * Realiza as configurações iniciais para a comunicação com a impressora fiscal com um nome de instancia personalizado.
	 * O nome da instancia identifica os logs pertencentes a ela. Identificadores iniciando em "##" e seguido pelo numero da instancia
	 * identificam as comunicações para as quais não foi definido o NOME.
	 * 
	 * @param nomeInstancia o nome da instancia.
	 * @param parametroInicializacao a string que será utilizada para inicializar a comunicação.
	 * @return TelleviaMobile - se der exceção e TRATAEXCECAO não for TRUE, retorna null. 
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta.
	 * 
	 */


	/* Palavras Reservadas para Parâmetro de Inicialização:
	 * [FRAMEWORK] --> TRATAEXCECAO -> TRUE, FALSE
	 * 				  FECHARCOMUNICACAO -> TRUE, FALSE
	 * 				  LOGMEMORIA -> Capacidade [Numérico]
	 * 				  APLICACONFIGURACAO -> TRUE, FALSE
	 */
	static public TelleviaMobile inicializar( String nomeInstancia, String parametroInicializacao ) throws TelleviaException {
		try {
			return new TelleviaMobile( nomeInstancia, parametroInicializacao );
		}
		catch( TelleviaComunicacaoException dce ) {
			int pos = parametroInicializacao.indexOf( "TRATAEXCECAO" );
			if( pos != -1 ) {
				String par = parametroInicializacao.substring( pos );
				par = par.substring( par.indexOf( "=" ) + 1).toUpperCase();
				if( par.startsWith( "TRUE" ) ) {
					throw dce;
				}
			}
		}
		catch( Exception e ) {				
			int pos = parametroInicializacao.indexOf( "TRATAEXCECAO" );
			if( pos != -1 ) {
				String par = parametroInicializacao.substring( pos );
				par = par.substring( par.indexOf( "=" ) + 1).toUpperCase();
				if( par.startsWith( "TRUE" ) ) {
					throw new TelleviaException( "Não pôde construir a fachada."
							+ "[CAUSE : " + e.getMessage() + "]" );
				}
			}
		}
		return null;
	}


	/**
	 * 
	 * Inicia a comunicação configurada,
	 * após a inicialização o programa pode realizar os mais diversos comandos.
	 * 
	 * @return 0, se comunicação foi iniciada com sucesso.
	 * @return -1, não foi possivel iniciar a comunicação.
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int iniciarComunicacao() throws TelleviaException {
		try {
			comm.iniciar();
			return 0;
		} catch ( TelleviaComunicacaoException dce ) {
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw dce;
			}
		}
	}

	/**
	 * 
	 * Solicita o fechamento da comunicação com a Impressora fiscal
	 * 
	 * @return 0, se comunicação foi fechada com sucesso.
	 * @return -1, não foi possivel fechar a comunicação.
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int fecharComunicacao() throws TelleviaException {
		try {
			comm.fechar();
			return 0;
		} catch ( TelleviaComunicacaoException dce ) {
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw dce;			
			}
		}
	}



	/**
	 * Calcula o checksum da string passada como parâmetro
	 * 
	 * @param comando - A string que tem o valor para calcular o checksum
	 * 
	 * @return A string que vai no comando referente a checksum
	 * 
	 */
	public String checkSum( String comando ) {
		long uszXORR = 0;
		char[] cComando = comando.toCharArray();
		char[] checkSumCalc = new char[3];
		for ( int i = 0; i < comando.length(); i++ ) {
			long aux = uszXORR ^ cComando[ i ];
			uszXORR = aux & 0x00ff;
		}
		checkSumCalc[ 0 ] = (char) uszXORR;
		checkSumCalc[ 1 ] = 0;
		checkSumCalc[ 2 ] = 0;
		if ( uszXORR == 0x1b || uszXORR == 0x1c || uszXORR == 0x1d || uszXORR == 0 ) {
			checkSumCalc[ 1 ] = 13;
		}
		return new String( checkSumCalc );
	}

	/**
	 * 
	 * Essa função faz uma reconhecimento dos dispositivos pareados disponíveis para comunicação via bluetooth de modo que posteriormente possa se comunicar
	 * 
	 * @return Coleção Lista de Strings com dispositivos encontrados para comunicação ou null
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta a exceção
	 * 
	 */
	public static List<String> retornaDispositivosBluetooth()
			throws TelleviaException {
		TelleviaLogger.getReference().log( 111, "DISCOVERY", "Início de discovery." );

		List<String> lsDispositivos = null;

		try {
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			if( mBtAdapter == null) {
				// Device does not support Bluetooth
				throw new TelleviaComunicacaoException( "Bluetooth não está presente ou está desligado." );
			}

			if( mBtAdapter.isEnabled() == false ) {
				mBtAdapter.enable();
			}

			int numTentativas = 1;
			while( mBtAdapter.getState() != BluetoothAdapter.STATE_ON ) {
				if( numTentativas > 10 ) {
					throw new TelleviaComunicacaoException( "Bluetooth não está presente ou está desligado." );
				}
				numTentativas++;
				Thread.sleep( 100 );
			}

			if( mBtAdapter.startDiscovery() ) {
				while( mBtAdapter.isDiscovering() == false );
			}

			mBtAdapter.cancelDiscovery();

			Set<BluetoothDevice> setOfDevices = mBtAdapter.getBondedDevices();

			if( setOfDevices.isEmpty() ) {
				throw new TelleviaComunicacaoException( "Não foi achado nenhum dispositivo para realizar a comunicação."  );
			}
			else {
				lsDispositivos = new ArrayList<String>();
				for( BluetoothDevice bt: setOfDevices ) {
					lsDispositivos.add( String.format("%s [%s]", bt.getAddress(), bt.getName() ) );
				}
			}
		} catch(Exception e){
			TelleviaLogger.getReference().log( 101, "DISCOVERY", "Erro ao tentar localizar algum dispositivo apto a se conectar. CAUSA[" + e.getMessage() + "]" );			
		}

		TelleviaLogger.getReference().log( 111, "DISCOVERY", "Discovery finalizado." );

		return lsDispositivos;
	}

	/**
	 * Essa função permite a realização da comunicação com a Impressora por meio do envio do comando formatado. 
	 * 
	 * @param comando String a ser passado para a Impressora com o formatado.
	 * @return 0, se der tudo certo no envio
	 * @return -1, em caso de erro
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta a exceção
	 */
	public int enviarComando( String comando ) throws TelleviaException {
		log( 110, "enviarComando(" + comando + ")" );
		boolean ret = false;
		try {
			preDispatch(dispatchEnvio);

			ret = comm.escreverDados(comando);

			posDispatch(dispatchEnvio);
		} 
		catch( TelleviaComunicacaoException dce ) {
			if( !mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				throw dce;
			}
			ret = false;
		}
		log( 111, "enviarComando [" + (ret == true ? 0 : -1 ) + "]");
		return ret == true ? 0 : -1;
	}

	/**
	 * 
	 * Essa função lê a resposta da impressora para o comando enviado anteriormente.
	 * 
	 * @param retorno char[] - com o retorno através do comando enviado anteriormente
	 * 
	 * @return 0, se receber a resposta corretamente
	 * @return -1, em caso de erro 
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	public int respostaComando( char[] retorno ) throws TelleviaException {
		log( 110, "respostaComando( <Buffer de Tamanho " + retorno.length + ">)");
		boolean ret = false;
		try {
			preDispatch(dispatchResposta);

			ret = comm.lerDados(retorno);

			posDispatch(dispatchResposta);
		} 
		catch( TelleviaException dce ) {
			if( !mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				throw dce;
			}
			ret = false;
		}
		log( 111, "respostaComando [" + new String( retorno ).trim() + "] >> " + ( ret == true ? 0 : -1 )  + " <<");
		return ret == true ? 0 : -1;
	}

	/**
	 * 
	 * Executa enviarComando() e, caso o envio tenha sucesso, respostaComando().
	 * 
	 * @param comando String contendo o comando a ser enviado para a impressora.
	 * @param retorno char[] contendo o retorno daquele comando; 
	 * 
	 * @return 0, se o comando é enviado e a resposta recebida corretamente.
	 * @return -1, em caso de erro
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	public int enviarResponderComando( String comando, char[] retorno) throws TelleviaException {
		int ret = enviarComando( comando );
		if( ret == 0 ){
			ret = respostaComando( retorno );
		}
		return ret;
	}

	/**
	 * Essa função realiza a checagem da conexão com a impressora. 
	 * 
	 * @return 0 --> se a comunicação estiver conectada.
	 * @return -1 --> se não estiver conectado.
	 * 
	 */
	public int retornarStatusConexao(){
		if( comm.isConnected() ) {
			return 0;
		}
		return -1;	
	}

	/**
	 * Essa função retorna os valores dos parâmetros solicitados, qualificados pelo headerName.
	 * 
	 * <p>Headers aceitos: FRAMEWORK, SOCKET e BLUETOOTH.<br>
	 * 
	 *<b>Header do Framework. </b><br>
	 *&nbsp; TRATAEXCECAO TRUE, FALSE <br>
	 *&nbsp; FECHARCOMUNICACAO  TRUE, FALSE <br>
	 *&nbsp; LOGMEMORIA  Capacidade [Numérico] <br>
	 *&nbsp; APLICACONFIGURACAO  TRUE, FALSE <br>
	 * 
	 * </p>
	 * 
	 * @param paramConf String --> string no formato @HEADERNAME(KEY1, KEY2). 
	 * @param ValorRet String[] --> Recebe os valores dos parâmetros solicitados.
	 * 
	 * @return 0 --> se os parâmetros foram retornados corretamente.
	 * @return -1 --> em caso de erro.
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	public int retornarParametros( String paramConf, String[] ValorRet ) throws TelleviaException {	
		try {
			int posValorRet = 0;		

			if( !paramConf.trim().startsWith( "@" ) ){
				throw new TelleviaException( "Parametro inválido, deve iniciar por @." );
			}

			String[] param = paramConf.split("[@;]+");

			for( int i=1; i < param.length; i++ ){
				String strConf = param[i].trim();

				if( strConf.trim().equals( "" ) ){
					continue;
				}				
				if( strConf.indexOf( "(" ) == -1 || strConf.indexOf( ")" ) == -1){
					throw new TelleviaComunicacaoException( "Parametro incorreto. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK" );
				}
				if( strConf.startsWith( "FRAMEWORK" ) ){
					String[] strParametros = param[ i ].substring( param[ i ].indexOf("(") + 1 ).split( "[(),]+" );
					for( int j = 0; j < strParametros.length; j++ ){
						if( !strParametros[ j ].trim().equals( "" ) ){
							String strValor = mpConstFramework.get( strParametros[ j ].trim() );
							if( strValor == null ){
								throw new TelleviaComunicacaoException( "Parametro incorreto. Não foi possível encontrar a chave '" + strParametros[ j ] + "' no identificador de configuração @FRAMEWORK" );
							}
							ValorRet[posValorRet] = strValor;
							posValorRet++;
						}
					}
				}
				else if( strConf.startsWith( "SOCKET" ) || strConf.startsWith( "BLUETOOTH" ) ){
					String[] strParametros = param[ i ].substring( param[ i ].indexOf("(") + 1 ).split( "[(),]+" );
					for( int j = 0; j < strParametros.length; j++ ){
						if( !strParametros[ j ].trim().equals( "" ) ){
							String strValor = comm.getParameter( strParametros[ j ].trim() );
							if( strValor == null ){
								throw new TelleviaComunicacaoException( "Parametro incorreto. Não foi possível encontrar a chave '" + strParametros[ j ] + "' no identificador de configuração @FRAMEWORK" );
							}
							ValorRet[posValorRet] = strValor; 
							posValorRet++;
						}
					}				
				}
				else {
					throw new TelleviaException( "Configuração incorreta ou inexistente. [" + strConf + "]." );
				}
			}
			return 0;
		} 
		catch ( TelleviaException de ) {
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw de;
			}
		}
		catch( Exception e ){
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw new TelleviaException("Erro ao pegar os parâmetros. [CAUSE :" + e.getMessage() + "]");
			}
		}
	}

	/**
	 * Essa função retorna a configuração do parâmetro solicitado pelo Framework. Caso queira ver todos os valores possovies 
	 * para @FRAMEWORK usar o retornarParametros.
	 * 
	 * <p>strParametro O nome do parâmetro do Framework:<br>
	 * 
	 *<b>Header do Framework. </b><br>
	 *&nbsp; TRATAEXCECAO<br>
	 *&nbsp; FECHARCOMUNICACAO<br>
	 *&nbsp; LOGMEMORIA<br>
	 *&nbsp; APLICACONFIGURACAO<br>
	 * 
	 * </p>
	 * 
	 * @param strParametro String --->  Nome do parâmetro que deve ser um dos itens do caso da Framework descrito acima caso contrário retorna null.
	 * 
	 * @return null --> se o parâmetro passado não for valido.
	 * @return o valor --> a String com o valor que foi configurado.
	 * 
	 */
	public String retornarParametroFramework( String strParametro ) {
		if( strParametro == null )
			return null;
		if( mpConstFramework.containsKey( strParametro ) ) {
			return mpConstFramework.get( strParametro );
		}
		return null;
	}

	/**
	 * Essa função retorna a configuração do parâmetro solicitado pela Comunicação. 
	 * 
	 * <p>strParametro O nome do parâmetro da comunicação, por exemplo:<br>
	 * 
	 * &nbsp; TIPO<br>
	 * &nbsp; NOME<br>
	 * </p>
	 * 
	 * @param strParametro String --->  Nome do parâmetro da comunicação.
	 * 
	 * @return null --> se o parâmetro passado não for valido.
	 * @return o valor --> a String com o valor que foi configurado.
	 * 
	 */
	public String retornarParametroComunicacao( String strParametro ) {
		if( strParametro == null )
			return null;		
		try {
			return comm.getParameter( strParametro );
		}
		catch ( TelleviaComunicacaoException dce ) {}
		return null;
	}

	/**
	 * 
	 * Essa função é um wrapper para simplificar a execução do comando que está em baixo nivel
	 * 
	 * @param comando String --> um comando com o codigo do comando [3 digitos] + parametros.
	 * @param retorno char[] --> um array com o tamanho do retorno esperado.
	 * 
	 * @return 0 --> Comando é enviado e retornado por inteiro sem problemas
	 * @return -1 --> Caso algo der errado
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int enviarComando_FS_F( String comando, char[] retorno )  {	
		return enviarComando_FS("F", comando, retorno);
	}

	/**
	 * 
	 * Essa função é um wrapper para simplificar a execução do comando que está em baixo nivel
	 * 
	 * @param comando String --> um comando com o codigo do comando [3 digitos] + parametros.
	 * @param retorno char[] --> um array com o tamanho do retorno esperado.
	 * 
	 * @return 0 --> Comando é enviado e retornado por inteiro sem problemas
	 * @return -1 --> Caso algo der errado
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int enviarComando_FS_R( String comando, char[] retorno )  {	
		return enviarComando_FS("R", comando, retorno);
	}

	/**
	 * 
	 * Essa função é um wrapper para simplificar a execução do comando que está em baixo nivel
	 * 
	 * @param comando String --> um comando com o codigo do comando [3 digitos] + parametros.
	 * @param retorno char[] --> um array com o tamanho do retorno esperado.
	 * 
	 * @return 0 --> Comando é enviado e retornado por inteiro sem problemas
	 * @return -1 --> Caso algo der errado
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int enviarComando_FS_C( String comando, char[] retorno )  {	
		return enviarComando_FS("C", comando, retorno);
	}

	/**
	 * 
	 * Essa função é um wrapper para simplificar a execução do comandos do baixo nivel. 
	 * O Tipo do comando baixo nivel é definido pelo espelhamento das funções enviarComando_FS_{F,R,C}
	 * 
	 * @param tipoComando String --> Tipo de comando de baixo nivel F, R, C 
	 * @param comando String --> um comando com o codigo do comando [3 digitos] + parametros.
	 * @param retorno char[] --> um array com o tamanho do retorno esperado.
	 * 
	 * @return 0 --> Comando é enviado e retornado por inteiro sem problemas
	 * @return -1 --> Caso algo der errado
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 * 
	 */
	public int enviarComando_FS( String tipoComando, String comando, char[] retorno ) throws TelleviaException  {	
		int ret = -1;
		String strRet = "" ;
		try {
			// Preparação do comando e envio
			char caracterComand = (char) Integer.parseInt( comando.substring( 0, 3 ) );
			String strParametro = comando.substring ( 3 );		
			String strCmdBaixoNivel = '\u001C' + tipoComando + caracterComand + strParametro;
			strCmdBaixoNivel = strCmdBaixoNivel + checkSum( strCmdBaixoNivel );

			// Envio e resposta do bloco de baixo nível
			ret = enviarComando( strCmdBaixoNivel );	

			if( ret == 0 ) {
				ret = respostaComando( retorno );
			}

			//Verifica se retornou valor no formato :xxxxx
			strRet = new String( retorno );
			int posRet = strRet.indexOf( ":" ); 
			if( posRet == -1 ){
				throw new TelleviaECFException( -1, "Impressora obteve um erro na recepção e não pode completar a resposta. [Retorno : " + new String(retorno) + "]" );
			}
			strRet = strRet.substring( posRet + 1 );

			//Verifica o codigo de retorno sendo diferente de 00000
			if( strRet.startsWith( "00000" ) != true && tipoComando.equals("R") != true ) {
				int iCod = Integer.parseInt( strRet.substring( 0, 5 ) );
				throw new TelleviaECFException( iCod, "Impressora recebeu o comando mas retornou erro. [Retorno : " + new String(retorno) + "]" );
			}

			// [Se não for requisição] Verifica a Compactação: codigo de erro = 0, status da mensagem = 'Em Processo'
			if( strRet.charAt(0) == '0' && strRet.charAt( 6 ) == '4' && ( strCmdBaixoNivel.length() > 2 ) && tipoComando.equals("R") != true ) {
				ret = aguardaCompactacao();
			}

			return ret;			
		} 
		catch( TelleviaException de ) {
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw de;
			}
		}
	}

	/**
	 * 
	 * Faz o aguardo da compactação através do loop de dados enquanto não terminar é solicitado.
	 * 
	 * @return 0 --> caso conclua sem erro
	 * @return -1 --> caso ocorra algum erro e não seja possível completar o comando 
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	private int aguardaCompactacao(){
		int iRetorno = -1;
		char[] chStatus = { '\u001D' , '\u0006' };
		char[] retorno = new char[ 20 ];
		Date dtAtual = Calendar.getInstance().getTime();
		Date dtAntiga = Calendar.getInstance().getTime();

		do{	
			iRetorno = enviarComando( new String( chStatus ) );
			if( iRetorno < 0 )
				return -1;
			log( 101, "Aguardando Compactação" );
			for(int i=0; i<retorno.length; i++ ){
				retorno[i] = ' ';
			}
			iRetorno = respostaComando( retorno );
			if( iRetorno < 0 )
				return -1;

			//Compactação finalizada...
			if( retorno[6] == '\u001E' || retorno[6] == '&' ) {
				/* Aguarda até que tenham passado ao menos 2 milissegundos desde o início da espera. */
				while( dtAntiga.getTime() + 2 > dtAtual.getTime() ) {
					dtAtual = Calendar.getInstance().getTime();
				}
				break;
			}

			try { Thread.sleep( 200 ); }
			catch( InterruptedException e ) { throw new TelleviaException("Aguarda Compactação com erro. [CAUSE : " + e.getMessage() + "]"); }

		} while( true );

		return iRetorno;
	}

	/**
	 * 
	 * Esse procedimento é uma função que pode ser utilizada para estabelecer ou modificar comportamento do framework ou comunicação.  
	 * Para modificação de valor de identificador de @FRAMEWORK,
	 * será modificado o valor apenas do parâmetro passado pelo "paramConf".
	 * 
	 * <p>
	 *<b>Header do Framework -- FRAMEWORK </b>: Parâmetros que podem ser modificados. <br>
	 *&nbsp; TRATAEXCECAO<br>
	 *&nbsp; FECHARCOMUNICACAO<br>
	 *&nbsp; LOGMEMORIA<br>
	 *&nbsp; APLICACONFIGURACAO<br>
	 * </p>
	 * 
	 * @param paramConf String --> String com o formato @FRAMEWORK(KEY1=VALOR1; .. ; KEYn=VALORn)@BLUETOOTH(KEY1=VALOR1; .. ; KEYn=VALORn) ...
	 * 
	 * @return 0 --> Os parâmetros foram passados corretamente
	 * @return -1 --> Ocorreu um erro e não foi possível corrigir
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta.
	 * 
	 */
	public int confParametros( String paramConf ) throws TelleviaException {
		try {
			int iniFramework = -1;
			String strComunicacao = "";
			String strConfFramework = "";
			if( !paramConf.startsWith( "@" ) ){
				throw new TelleviaComunicacaoException( "Não foi identificado um identificador de configuração inciado por '@'." );
			}

			iniFramework = paramConf.indexOf( "@FRAMEWORK" );

			if( iniFramework != -1 ) {
				strConfFramework = paramConf.substring( iniFramework );
				if( strConfFramework.indexOf(")") != -1 && strConfFramework.indexOf("(") != -1 ){
					strConfFramework = strConfFramework.substring( 0, strConfFramework.indexOf(")") + 1 );
					definirValorFramework( strConfFramework );
				} else {
					throw new TelleviaComunicacaoException( "Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração @FRAMEWORK" );
				}
			}

			if( iniFramework == -1 ) {
				strComunicacao = paramConf;
			} 
			else if( iniFramework == 0 ) {
				strComunicacao = paramConf.substring( paramConf.indexOf( ")" ) + 1 );
			} 
			else {
				strComunicacao = paramConf.substring( 0, paramConf.indexOf( "@FRAMEWORK" ) );
			}

			iniFramework = strComunicacao.indexOf( "@" );

			if( iniFramework != -1 ){
				if( strComunicacao.indexOf( "(" ) == -1 || strComunicacao.indexOf( ")" ) == -1){
					throw new TelleviaComunicacaoException( "Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação." );
				}

				strComunicacao = strComunicacao.substring(iniFramework, strComunicacao.indexOf( ")" ) + 1 );

				Map<String, String> mpComunicacao = new HashMap<String, String>();

				definirValorComunicacao(mpComunicacao, strComunicacao);

				if( comm != null ){
					Iterator<String> itKey = mpComunicacao.keySet().iterator();
					while( itKey.hasNext() ) {
						String chave = itKey.next();
						definirValorComunicacao( chave, mpComunicacao.get( chave ) );
					}
				}
				else {
					comm = AComunicacao.getComunicacao( mpComunicacao );
				}
				blFlagAplicaComunicacao = true;
			}
			posDispatch( dispatchParametro );			
			return 0;
		} catch ( TelleviaComunicacaoException dce ) {
			if( mpConstFramework.get( "TRATAEXCECAO" ).equals( "FALSE" ) ) {
				return -1;
			} else {
				throw dce;
			}
		}
	}

	/**
	 * 
	 * Pecorre a string de configuração para preencher o mapa da conf com os parâmetros de Comunicação definidos na String.
	 * 
	 * @param mpComunicacao Map[String, String] --> descreve o mapa pela sua chave e configuração encotrada.
	 * @param strComunicacao String --> String com o formato @BLUETOOTH(KEY1=VALOR1; .. ; KEYn=VALORn)
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	@SuppressWarnings("static-access")
	private void definirValorComunicacao( Map<String, String> mpComunicacao, String strComunicacao ) {
		String[] argsConf = strComunicacao.split( "@|\\(|\\)|;" );

		if( argsConf.length >= 3 && ( argsConf[1].trim().equals( "" ) != true ) ){
			for( int i = 2; i < argsConf.length; i++ ) {
				if( argsConf[i].trim().equals( "" ) ){
					throw new TelleviaComunicacaoException( "Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificador de Comunicação." );
				}

				String[] valores = argsConf[i].split( "=" );

				if( valores.length != 2 ){
					throw new TelleviaComunicacaoException( "Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificador de Comunicação." );
				} 
				mpComunicacao.put( valores[0].toUpperCase().trim(), valores[1] );
			}
			if( !mpComunicacao.containsKey("NOME") ) {
				mpComunicacao.put("NOME", "##"+this.numInstances);
			}
			mpComunicacao.put( "TIPO", argsConf[1].toUpperCase() );
		} 
		else {
			throw new TelleviaComunicacaoException( "Não foi encontrado parâmetros para o identificador de Comunicação." );
		}
	}

	/**
	 * 
	 * Pecorre a string de configuração para preencher o mapa da conf com os parâmetros de framework definidos na String.
	 * 
	 * @param strConfFramework String --> String com o formato @FRAMEWORK(KEY1=VALOR1; .. ; KEYn=VALORn)
	 */
	private void definirValorFramework(String strConfFramework) {
		String[] argsConf = strConfFramework.split( "@FRAMEWORK|\\(|\\)|;" );

		if( argsConf.length < 3  ){
			throw new TelleviaComunicacaoException( "Não foi encontrado parâmetros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado." );
		}

		for( int i = 2; i < argsConf.length; i++ ) {
			if( argsConf[i].trim().equals( "" ) ){
				throw new TelleviaComunicacaoException( "Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificado @FRAMEWORK." );
			}

			String[] valores = argsConf[i].split( "=" );

			if( valores.length != 2 ){
				throw new TelleviaComunicacaoException( "Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificado @FRAMEWORK." );
			} 

			if( !mpConstFramework.containsKey( valores[0].toUpperCase().trim() ) ){
				throw new TelleviaComunicacaoException( "Parâmetro do identificado @FRAMEWORK inesistente! Parametro[" + valores[0] + "=" + valores[1] + "]" );
			}

			mpConstFramework.put( valores[0].toUpperCase().trim(), valores[1] );

			if( valores[0].equalsIgnoreCase("LOGMEMORIA") ) {
				int capacidade = Integer.parseInt( valores[1] );
				if( capacidade > 0 ) {
					logMemoria.iniciaLog( capacidade );
				}
				else
					if( capacidade == 0 ) {
						logMemoria.fechaLog();
					}
			}

		}
	}

	/**
	 * 
	 * Modifica o valor de acordo com o padrão formato na string (chave = valor).
	 * 
	 * @param strChave String --> Representa a chave que identifica a String que vai receber o valor.
	 * @param valor String --> Representa o valor que será consigurado naquela chave.
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	private void definirValorComunicacao( String strChave, String valor ) throws TelleviaException {	
		comm.setParameter( strChave, valor );
	}

	/**
	 * 
	 * Avalia as flags e baseado nisso formata a saida mobile para o que é esperado
	 * 
	 * @param typeDispatcher int --> Descreve os tipos de dispatchers definidos acima. Se for anterior ao envio, posterior ao envio/resp, posterior a atualização de parâmetros
	 * 							defaults [declarados no inicio da execução].
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	private void preDispatch(int typeDispatcher) throws TelleviaException {

		String strValorChave;

		if( typeDispatcher == dispatchEnvio ) {
			if( ( strValorChave = mpConstFramework.get( "FECHARCOMUNICACAO" ).trim() ) != null ) {				
				/* Abre a comunicação se estiver configurado para fechar após a resposta.*/
				if( strValorChave.equalsIgnoreCase("TRUE") ) {
					comm.iniciar();
				}
			}
		}

	}

	/**
	 * 
	 * Avalia as flags e baseado nisso formata a saida mobile para o que é esperado
	 * 
	 * @param typeDispatcher int --> Descreve os tipos de dispatchers definidos acima. Se for anterior ao envio, posterior ao envio/resp, posterior a atualização de parâmetros
	 * 							defaults [declarados no inicio da execução].
	 * 
	 * @throws TelleviaException - se tratar exceção e lançar de volta
	 */
	private void posDispatch(int typeDispatcher) throws TelleviaException {

		Iterator<String> itComand = mpConstFramework.keySet().iterator();

		String strChave = "";

		if( typeDispatcher == dispatchResposta ) {
			while( itComand.hasNext() ) {
				strChave = itComand.next(); 
				if( strChave.equals("FECHARCOMUNICACAO") ) {
					if( mpConstFramework.get( strChave.trim()).equalsIgnoreCase("TRUE") ) {
						comm.fechar();
					}
				}
			}
		}
		else 
			if( typeDispatcher == dispatchParametro ) {
				while( itComand.hasNext() ) {
					strChave = itComand.next();
					if( strChave.equals("APLICACONFIGURACAO") && ( blFlagAplicaComunicacao == true ) ) {
						if( mpConstFramework.get( strChave.trim() ).equalsIgnoreCase("TRUE") ) {							
							try {
								comm.fechar();
								comm.iniciar();
								blFlagAplicaComunicacao = false;
							} catch(TelleviaComunicacaoException dce) {
								throw new TelleviaComunicacaoException(	"Não pode executar a Aplicação das configurações de Comunicação. [CAUSE :" + dce.getMessage() + "]" );
							}
						}
					}
				}
			}
	}

	/**
	 * <p>
	 * Reseta os dados do LOG em memória
	 * 
	 * </p>
	 * 
	 * @return 0 --> Configuração reseta corretamente
	 */
	public int resetarLog() {
		return logMemoria.resetarLog();
	}

	/**
	 * <p>
	 * Mostra a lista dos LOGs gerados pelo framework, baseado na capacidade de se guardar log's em memória
	 * 
	 * </p>
	 * 
	 * @param logs --> Uma referência de uma String valida para receber o dados da função
	 * 
	 * @return 0 --> Logs copiados corretamente
	 * 
	 * @throws TelleviaException - se a lista estiver vazia ou o array não tiver tamanho suficiente
	 */
	public int mostrarLog( String[] logs ) {
		return logMemoria.mostrarLog( logs );
	}
}
