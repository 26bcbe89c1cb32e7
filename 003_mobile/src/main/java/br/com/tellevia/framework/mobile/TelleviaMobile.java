/*
 * Drives a printer channel and an electronic consumer-invoice (NFCe) workflow from one facade
 * object. The static inicializar overloads parse a setup string such as
 * "@TYPE(key=value;...)@FRAMEWORK(key=value;...)", build the channel through AComunicacao, and
 * return the facade. Plain and framed commands then go out through enviarComando or
 * enviarComando_FS, with a checksum and optional status polling. Invoice calls lazily create an
 * NFCe object and send its XML through wsEnviarCupomNFCe, whose reply codes can reenter online or
 * offline contingency routines that renumber and print the invoice. The shared mpConstFramework
 * map steers error reporting (TRATAEXCECAO), open/close around each exchange (FECHARCOMUNICACAO),
 * channel restarts (APLICACONFIGURACAO) and the in-memory log ring (LOGMEMORIA).
 */
package br.com.tellevia.framework.mobile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.NFCe;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Many methods below declare no throws clause yet rethrow TelleviaException; this compiles only
 * because that type is unchecked, so callers can receive it even where a signature is silent.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class TelleviaMobile {

	// Shared by every instance. It starts at 1 and grows only after a constructor completes, so it
	// numbers default facade names (FRAMEWORK_1, FRAMEWORK_2, ...) and default channel names (##1,
	// ...). A failed construction leaves it unchanged, so the next attempt reuses the same number.
	private static int numInstances = 1;

	// Used to build the channel and by gerarXmlInfo, which calls getSystemService on it directly;
	// overloads without a Context leave it null until setContext is called.
	private Context context;
	// Every send, read, status query and channel-parameter lookup goes through this object. Its
	// produto field is set to OUTRO at the start of each plain send and to ECF just before reading
	// the reply of a framed command.
	private AComunicacao comm;
	// variaveis NFCe
	private NFCe nf;

	// Holds the five keys seeded in the constructor; definirValorFramework rejects any other key,
	// so the key set never grows. Values are stored trimmed but with their case unchanged, and
	// every equals("FALSE") test is case-sensitive: only the exact text FALSE selects return
	// codes, while any other value, lowercase false included, makes errors propagate.
	private Map<String, String> mpConstFramework;
	// Origin tag passed with every log call; LogMemoria.check keeps only lines whose origin equals
	// it, so facades that share a name share memory-log lines.
	private String nomeFachada;

	// These three values are only tags that preDispatch and posDispatch compare to tell a send, a
	// read and a reconfiguration apart; nothing in this class uses their size.
	private int dispatchEnvio = 10000;
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;
	
	// Formatted two ways: retornaVersao pads each part to two digits ("03.09.09"), while
	// gerarXmlInfo joins them unpadded ("3.9.9").
	private static final int MAJOR_VERSION = 3;
	private static final int MINOR_VERSION = 9;
	private static final int BUILD_VERSION = 9;

	// Written into comm.produto: OUTRO at the start of each enviarComando, ECF after a framed
	// command is sent and before its reply is read.
	private static final int ECF = 1;
	private static final int OUTRO = 0;
	
	// Set by confParametros when a communication section was applied. posDispatch clears it only
	// after a successful close and reopen, so while APLICACONFIGURACAO is not TRUE it stays set,
	// and a later confParametros run with it TRUE restarts the channel.
	private boolean blFlagAplicaComunicacao = false;

	// Ring buffer of recent log lines; it starts inactive and is switched on or resized by
	// LOGMEMORIA values in definirValorFramework.
	private LogMemoria logMemoria;

	// Guards the lazy creation of nf; every invoice entry point checks it and calls construtor
	// first.
	private boolean iniciado = false;
	// These five builders are refreshed by memorizarInformacoesEnvio before each web-service send
	// or reprint and stay null until the first refresh, so printing paths depend on that call
	// having run.
	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
	// contingenciaOnline is set when the service answers code 109 and cleared at the start of
	// GerarXML_migrate; contingenciaOffline is set when the host name cannot be resolved, and no
	// method in this class sets it back to false. While either flag is set, service replies are
	// not parsed into nf and GerarXML_migrate skips its normal print.
	private boolean contingenciaOnline = false, contingenciaOffline = false;
	// "NFCE" after tCFEncerrar_NFCe, "CANC" during tCFCancelar_NFCe, and reset to empty after a
	// successful service reply or a finished online contingency; both contingency routines pick
	// the cancel or invoice branch by it.
	private String tipoEnvio = "";
	
	// Parses the setup string in two passes: the @FRAMEWORK section first, then whatever
	// communication section remains. Example: for "@X(A=1)@FRAMEWORK(TRATAEXCECAO=TRUE)"
	// iniFramework is 7, the framework part is "@FRAMEWORK(TRATAEXCECAO=TRUE)" and the
	// communication part is "@X(A=1)", the text before @FRAMEWORK.
	private TelleviaMobile(Context context, String strNomeInstancia,
			String strParametroInicializacao) throws TelleviaException {
		
		this.context = context;
		logMemoria = new LogMemoria();
		mpConstFramework = new HashMap<String, String>();
		mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
		mpConstFramework.put("LOGMEMORIA", "0");
		mpConstFramework.put("TRATAEXCECAO", "FALSE");
		mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
		mpConstFramework.put("CHAVEWSNFCE", "");

		// Only the literal name FRAMEWORK, which the overloads without a name pass, is made unique
		// with the counter; any other name is used as given.
		nomeFachada = strNomeInstancia.equals("FRAMEWORK") ? "FRAMEWORK_"
				+ numInstances : strNomeInstancia;
		// The very first character must be '@', so a leading space is rejected here.
		if (!strParametroInicializacao.startsWith("@")) {
			throw new TelleviaComunicacaoException(
					"Não foi encontrado um identificador de configuração inciado por '@'.");
		}

		int iniFramework = -1;
		String strComunicacao = "";
		String strConfFramework = "";
		iniFramework = strParametroInicializacao.indexOf("@FRAMEWORK");

		if (iniFramework != -1) {
			strConfFramework = strParametroInicializacao.substring(iniFramework);

			// Only the first ')' after @FRAMEWORK closes the section, so a value that itself
			// contains ')' cuts the section short at that point.
			if (strConfFramework.indexOf("(") == -1
					|| strConfFramework.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException(
						"Formatação incorreta. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK");
			} else
				strConfFramework = strConfFramework.substring(0,
						strConfFramework.indexOf(")") + 1);

			// Runs before the first log call, so a LOGMEMORIA value given here already captures
			// the "Faz nova fachada" line below.
			definirValorFramework(strConfFramework);
		}

		log(1, "Faz nova fachada [Instancia = "
				+ numInstances + "]");

		if (iniFramework == -1) {
			strComunicacao = strParametroInicializacao;
		} else {
			// When @FRAMEWORK comes first, the communication part is everything after the first
			// ')' of the whole string, which is the framework's closing parenthesis; otherwise it
			// is everything before @FRAMEWORK, so in that layout text after the framework section
			// is ignored.
			if (iniFramework == 0)
				strComunicacao = strParametroInicializacao
						.substring(strParametroInicializacao.indexOf(")") + 1);
			else
				strComunicacao = strParametroInicializacao.substring(0,
						strParametroInicializacao.indexOf("@FRAMEWORK"));
		}

		// With no '@' left, for example when only @FRAMEWORK was given, the default channel is
		// used instead of parsing a section.
		iniFramework = strComunicacao.indexOf("@");

		if (iniFramework == -1) {
			this.comm = AComunicacao.COMUNICACAO_PADRAO;
		} else {
			if (strComunicacao.indexOf("(") == -1
					|| strComunicacao.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException(
						"Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação.");
			} else {
				// Cuts from the first '@' to the first ')', so only one communication section is
				// honoured.
				strComunicacao = strComunicacao.substring(iniFramework,
						strComunicacao.indexOf(")") + 1);
			}

			Map<String, String> mpComunicacao = new HashMap<String, String>();
			definirValorComunicacao(mpComunicacao, strComunicacao);
			this.comm = AComunicacao.getComunicacao(context, mpComunicacao);
		}

		
		// Reached only when parsing and channel creation succeeded, which is why the counter never
		// advances for a failed setup string.
		numInstances++;
		log(16, "Nova Fachada criada!");
	}

	// Level numbers are passed to the shared logger unchanged; LogMemoria.check decides from their
	// bits which ones reach the memory log.
	private void log(int level, String msgLog) {
		TelleviaLogger.getReference().log(level, nomeFachada, msgLog);
	}

	/**
	 * Retorna a versão atual do framework utilizado no projeto.
	 *
	 * @return Versão atual do framework.
	 */
	public static String retornaVersao() {
		// Each part is zero-padded to two digits, giving "03.09.09" for the constants above.
		return String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
	}

	/**
	 * Inicializa o framework e o logger da TelleviaMobile com os parâmetros passados por argumento. 
	 * 
	 * @param parametroInicializacao String com o identificador de configuração de comunicação e do framework utilizados séguindo o exemplo: "@BLUETOOTH(Endereço Mac = 00:11:22:33:44:55)@FRAMEWORK(DSP = 3)"
	 * @return A Fachada para se utilizar a comunicação com a Impressora.
	 * @throws TelleviaException
	 */

	public static TelleviaMobile inicializar(String parametroInicializacao)
			throws TelleviaException {
		return inicializar("FRAMEWORK", parametroInicializacao);
	}

	/**
	 * Inicializa o framework e o logger da TelleviaMobile com os parâmetros passados por argumento. 
	 * 
	 * @param nomeInstancia String com o nome da instância da impressora a ser conectada.
	 * @param parametroInicializacao String com o identificador de configuração de comunicação e do framework utilizados séguindo o exemplo: "@BLUETOOTH(Endereço Mac = 00:11:22:33:44:55)@FRAMEWORK(DSP = 3)"
	 * @return A Fachada para se utilizar a comunicação com a Impressora.
	 * @throws TelleviaException
	 */
	public static TelleviaMobile inicializar(String nomeInstancia,
			String parametroInicializacao) throws TelleviaException {
		return inicializar(null, nomeInstancia, parametroInicializacao);
	}

	/**
	 * Inicializa o framework e o logger da TelleviaMobile com os parâmetros passados por argumento. 
	 * 
	 * @param context Contexto.
	 * @param parametroInicializacao String com o identificador de configuração de comunicação e do framework utilizados séguindo o exemplo: "@BLUETOOTH(Endereço Mac = 00:11:22:33:44:55)@FRAMEWORK(DSP = 3)"
	 * @return A Fachada para se utilizar a comunicação com a Impressora.
	 * @throws TelleviaException
	 */
	public static TelleviaMobile inicializar(Context context,
			String parametroInicializacao) throws TelleviaException {
		return inicializar(context, "FRAMEWORK", parametroInicializacao);
	}

	/**
	 * Inicializa o framework e o logger da TelleviaMobile com os parâmetros passados por argumento. 
	 * 
	 * @param context Contexto.
	 * @param nomeInstancia String com o nome da instância da impressora a ser conectada.
	 * @param parametroInicializacao String com o identificador de configuração de comunicação e do framework utilizados séguindo o exemplo: "@BLUETOOTH(Endereço Mac = 00:11:22:33:44:55)@FRAMEWORK(DSP = 3)"
	 * @return A Fachada para se utilizar a comunicação com a Impressora.
	 * @throws TelleviaException
	 */
	public static TelleviaMobile inicializar(Context context,
			String nomeInstancia, String parametroInicializacao)
			throws TelleviaException {
		// Constructor failures are swallowed unless the raw setup string contains TRATAEXCECAO and
		// the characters right after the next '=' begin with TRUE, compared case-insensitively;
		// "TRATAEXCECAO= TRUE" therefore counts as not requested, because the space comes first.
		// When swallowed, the method returns null, so callers must check the result before use.
		TelleviaMobile mobile = null;

		try {
			mobile = new TelleviaMobile(context, nomeInstancia,
					parametroInicializacao);
		} catch (TelleviaComunicacaoException dce) {
			int pos = parametroInicializacao
					.indexOf("TRATAEXCECAO");

			if (pos != -1) {
				String par = parametroInicializacao.substring(pos);
				par = par.substring(par.indexOf("=") + 1).toUpperCase();

				if (par.startsWith("TRUE"))
					throw dce;
			}

		} catch (Exception e) {
			// Failures other than TelleviaComunicacaoException, such as a NumberFormatException
			// from a non-numeric LOGMEMORIA value, are wrapped into a TelleviaException carrying
			// only their message.
			int pos = parametroInicializacao
					.indexOf("TRATAEXCECAO");
			if (pos != -1) {
				String par = parametroInicializacao.substring(pos);
				par = par.substring(par.indexOf("=") + 1).toUpperCase();

				if (par.startsWith("TRUE"))
					throw new TelleviaException("Não pôde construir a fachada.[CAUSE : "
							+ e.getMessage() + "]");
			}
		}

		return mobile;
	}

	/**
	 * Inicia a conexão com o canal de comunicação especificado no momento da inicialização. 
	 * Exemplo de como chamar inicializar e iniciarComunicacao:<br><br>
	 * <code>TelleviaMobile tellevia = TelleviaMobile.inicializar("@BLUETOOTH(Endereço Mac = 00:11:22:33:44:55)@FRAMEWORK(DSP = 3)");</code><br><br>
	 * <code>tellevia.iniciarComunicacao();</code>
	 * 
	 * @return 0 - se a concetar com sucesso.
	 * 		  -1 - se estiver setado o parâmetro de tratamento de exceções para false no momento da inicialização.
	 * @throws TelleviaException
	 */
	public int iniciarComunicacao() throws TelleviaException {
		// Only TelleviaComunicacaoException is mapped to -1 in return-code mode; any other
		// exception from the channel propagates as is.
		try {
			comm.iniciar();
			return 0;

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;

			throw dce;
		}
	}

	/**
	 *  Realiza as operações necessárias para fechar a conexão pré-estabelecida.
	 * 
	 * @return 0 - se fechar com sucesso.
	 * 		  -1 - se estiver setado o parâmetro de tratamento de exceções para false no o método <b>inicializar(...)</b>.
	 * @throws TelleviaException
	 */

	public int fecharComunicacao() throws TelleviaException {
		try {
			comm.fechar();
			return 0;

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;

			throw dce;
		}
	}

	/**
	 * Gera um byte de verificação para que possa ser acoplado no final do
	 * comando a ser enviado.
	 * 
	 * @param comando
	 *            Comando a ser utilizado na geração do Byte de Verificação.
	 * @return Byte de verificação calculado.
	 */

	public String checkSum(String comando) {
		// XORs the code of every char and keeps the low 8 bits, so higher bits of a char never
		// affect the result. The returned string always has three chars: the XOR value, then 13
		// when that value is 0, 27, 28 or 29 and NUL otherwise, then NUL. Example: "AB" gives 65
		// XOR 66 = 3, so the result is chars 3, 0, 0; input whose XOR is 0 gives 0, 13, 0.
		long uszXORR = 0;
		char[] cComando = comando.toCharArray();
		char[] checkSumCalc = new char[3];

		for (int i = 0; i < comando.length(); i++) {
			long aux = uszXORR ^ cComando[i];
			uszXORR = aux & 0xFF;
		}

		checkSumCalc[0] = (char) uszXORR;
		checkSumCalc[1] = 0;
		checkSumCalc[2] = 0;

		if (uszXORR == 27 || uszXORR == 28 || uszXORR == 29 || uszXORR == 0)
			checkSumCalc[1] = 13;

		return new String(checkSumCalc);
	}

	/**
	 * Retorna uma lista contendo os dispositivos Bluetooth que estão disponíveis
	 * para que seja estabelecido uma conexão.
	 * @return Lista com todos os dispositivos BlueTooth, cada item segue o formato "Deviceadress [Name]".
	 * @throws TelleviaException
	 */
	public static List<String> retornaDispositivosBluetooth()
			throws TelleviaException {
		// Turns the adapter on if needed and polls its state up to ten times, 100 ms apart,
		// failing after about one second. Discovery is started, awaited with at most ten more 100
		// ms polls, then cancelled; the list is built from the bonded (paired) devices, not from
		// devices found by discovery. Every failure, including those raised inside the try, is
		// logged under origin DISCOVERY and rethrown as TelleviaComunicacaoException carrying only
		// the message.
		TelleviaLogger.getReference().log(4097, "DISCOVERY",
				"Início de discovery.");
		List<String> lsDispositivos = null;

		try {

			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBtAdapter == null) {
				throw new TelleviaComunicacaoException(
						"Bluetooth não está presente ou está desligado.");
			}

			if (!mBtAdapter.isEnabled())
				mBtAdapter.enable();

			for (int i = 1; mBtAdapter.getState() != BluetoothAdapter.STATE_ON; i++) {
				if (i > 10)
					throw new TelleviaComunicacaoException(
							"Bluetooth não está presente ou está desligado.");

				Thread.sleep(100);
			}

			mBtAdapter.startDiscovery();

			for (int i = 1; !mBtAdapter.isDiscovering() && i <= 10; i++)
				Thread.sleep(100);

			mBtAdapter.cancelDiscovery();

			Set<BluetoothDevice> setOfDevices = mBtAdapter.getBondedDevices();

			if (setOfDevices.isEmpty()) {
				throw new TelleviaComunicacaoException(
						"Não foi achado nenhum dispositivo para realizar a comunicação.");
			}

			lsDispositivos = new ArrayList<String>();

			for (BluetoothDevice bt : setOfDevices) {
				lsDispositivos.add(String.format("%s [%s]", bt.getAddress(),
						bt.getName()));
			}

		} catch (Exception e) {
			TelleviaLogger
					.getReference()
					.log(69632,
							"DISCOVERY",
							"Erro ao tentar localizar algum dispositivo apto a se conectar. CAUSA["
									+ e.getMessage() + "]");
			throw new TelleviaComunicacaoException(e.getMessage());
		}
		TelleviaLogger.getReference().log(4112, "DISCOVERY",
				"Discovery finalizado.");
		return lsDispositivos;
	}

	/**
	 * Envia o comando passado por parâmetro para o canal de comunicação estabelecido no momento da inicialização.
	 * 
	 * @param comando Comando a ser enviado para a Impressora.
	 * @return 0 - se escrever no buffer de saída com sucesso.
	 * 		  -1 - caso ocorra algum problema.
	 * @throws TelleviaException
	 */
	public int enviarComando(String comando) throws TelleviaException {
		// With FECHARCOMUNICACAO TRUE, preDispatch opens the channel before writing; posDispatch
		// does nothing for a send, so the channel stays open for the reply and is closed only
		// after respostaComando. Returns 0 only when escreverDados returns true; in return-code
		// mode a TelleviaComunicacaoException also yields -1, while other exception types
		// propagate.
		log(1, "enviarComando(" + comando + ")");

		boolean ret = false;

		try {
			// Marks the traffic as non-ECF; enviarComando_FS switches it to ECF only between its
			// send and its read.
			comm.produto = OUTRO;
			this.preDispatch(this.dispatchEnvio);
			ret = this.comm.escreverDados(comando);
			this.posDispatch(this.dispatchEnvio);

		} catch (TelleviaComunicacaoException dce) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw dce;
			else
				ret = false;
		}

		log(16, "enviarComando [" + (ret ? 0 : -1) + "]");

		if (ret)
			return 0;
		else
			return -1;
	}

	/**
	 * Pega a resposta da Impressora Fiscal e a coloca dentro do vetor de char passado por parâmetro.
	 * Esse método não verifica se a Impressora está pronta ou não. 
	 * 
	 * @param retorno Vetor de char que virá com a resposta da Impressora Fiscal.
	 * @return 0 - se capturar o retorno da Impressora Fiscal.
	 * 		  -1 - se acontecer algum problema.
	 * @throws TelleviaException
	 */
	public int respostaComando(char[] retorno) throws TelleviaException {
		// Unlike enviarComando this catches every TelleviaException, not just communication ones.
		// With FECHARCOMUNICACAO TRUE, posDispatch closes the channel after a successful read. The
		// log line shows the whole buffer trimmed, so padding such as NULs or spaces is dropped
		// from it.
		log(1, "respostaComando( <Buffer de Tamanho "
				+ retorno.length + ">)");
		boolean ret = false;

		try {
			this.preDispatch(this.dispatchResposta);
			ret = this.comm.lerDados(retorno);
			this.posDispatch(this.dispatchResposta);

		} catch (TelleviaException dce) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw dce;
			else
				ret = false;
		}

		log(16, "respostaComando [" + new String(retorno).trim() + "] >> " + (ret ? 0 : -1) + " <<");

		if (ret)
			return 0;
		else
			return -1;
	}

	/**
	 * Envia o comando passado por parâmetro para o canal de comunicação estabelecido 
	 * no momento da inicialização e verifica a resposta da Impressora.
	 * 
	 * @param comando Comando a ser enviado para a Impressora.
	 * @param retorno Vetor de char que virá preenchido com a resposta da Impressora Fiscal.
	 * @return 0 - Se enviar o comando e a resposta foi capturada com sucesso.
	 * 		  -1 - Qualquer problema.
	 * @throws TelleviaException
	 */
	public int enviarResponderComando(String comando, char[] retorno)
			throws TelleviaException {
		// The reply is read only when the send returned 0, so a failed send returns -1 and leaves
		// retorno untouched.
		int ret;
		ret = this.enviarComando(comando);
		
		if (ret == 0)
			ret = this.respostaComando(retorno);

		return ret;
	}

	/**
	 * Retorna o estado de conexão da comunicação atual. 
	 * Esse método não verifica se a Impressora está pronta ou não.
	 * 
	 * @return 0 - Se estiver conectado.
	 * 		  -1 - Se houver alguma falha na conexão.
	 */
	public int retornarStatusConexao() {
		if (this.comm.isConnected() == true)
			return 0;
		else
			return -1;
	}

	/**
	 * Configurações relacionada ao funcionamento interno do DarumenMobile, através do comando @FRAMEWORK. 
	 * Para utilizar esse método, o comando deve estar no formato "@FRAMEWORK(TAGS(s))".
	 * 
	 * Abaixo estão todas as tags:<br>
	 * FECHARCOMUNICACAO - Após realizar o comando a ser enviado, o canal de comunicação pode ser fechado<br>
	 * LOGMEMORIA        - Ativa a memória do Logger e armazena a quantidade de Logs especificado<br>
	 * TRATAEXCECAO      - Indica se as exceções geradas pela TelleviaMobile devem ser tratadas pelo usuário ou não<br>
	 * APLICACONFIGURACAO - Na alteração dos parâmetros é preciso utilizar o método confParametros para que os parâmetros sejam aplicados
	 * 
	 * @param paramConf Tag indicadora do parâmetro a ser retornado.
	 * @param ValorRet Array de string que vai ser preenchido com o valor das tags, sendo assim o array
	 * 				   deve possuiu o tamanho equivalente a de tags enviadas na String de configuração;
	 * @return 0 - Se indicador do parâmetro a ser retornado estiver válido.
	 * 		  -1 - Se o indicador não estiver correto.
	 * @throws TelleviaException
	 */
	
	public int retornarParametros(String paramConf, String[] ValorRet)
			throws TelleviaException {

		// Splits the query on '@', ';' and spaces, so keys inside one section must be separated by
		// commas. Example: "@FRAMEWORK(TRATAEXCECAO,LOGMEMORIA)" yields the section
		// "FRAMEWORK(TRATAEXCECAO,LOGMEMORIA)", whose values fill ValorRet[0] and ValorRet[1] in
		// the order asked. Keys are matched exactly, so lowercase names are not found. SOCKET and
		// BLUETOOTH sections read from the channel instead of the framework map, and all sections
		// share one running index into ValorRet.
		try {
			String strConf;
			int posValorRet = 0;

			if (!paramConf.trim().startsWith("@"))
				throw new TelleviaException("Parametro inválido, deve iniciar por @.");

			// param[0] is the empty text before the leading '@', so the loop starts at index 1.
			String[] param = paramConf.split("[@; ]+");
			
			for (int i = 1; i < param.length; i++) {
				strConf = param[i];
				if (!strConf.trim().equals("")) {
					if (strConf.indexOf("(") != -1 && strConf.indexOf(")") != -1) {
						if (strConf.startsWith("FRAMEWORK")) {
							String[] strParametros = param[i].substring(param[i].indexOf("(") + 1).split("[(),]+");
							
							for (int j = 0; j < strParametros.length; j++) {
								if (!strParametros[j].trim().equals("")) {
									String strValor = this.mpConstFramework
											.get(strParametros[j]);
									if (strValor == null)
										throw new TelleviaComunicacaoException(
												"Parametro incorreto. Não foi possível encontrar a chave '"
														+ strParametros[j]
														+ "' no identificador de configuração @FRAMEWORK");
									else {
										// An array shorter than the number of keys raises
										// ArrayIndexOutOfBoundsException, which the generic catch
										// below turns into -1 or a wrapped TelleviaException.
										ValorRet[posValorRet] = strValor;
										posValorRet++;
									}
								}
							}

						} else {
							if (strConf.startsWith("SOCKET")
									|| strConf.startsWith("BLUETOOTH")) {
								String[] strParametros = param[i]
										.substring(param[i].indexOf("(") + 1)
										.split("[(),]+");
								for (int j = 0; j < strParametros.length; j++) {
									if (!strParametros[j].trim().equals("")) {
										String strValor = this.comm.getParameter(strParametros[j]);
										if (strValor == null)
											throw new TelleviaComunicacaoException(
													"Parametro incorreto. Não foi possível encontrar a chave '"
															+ strParametros[j]
															+ "' no identificador de configuração @FRAMEWORK");
										else {
											ValorRet[posValorRet] = strValor;
											posValorRet++;
										}
									}
								}
							
							} else {
								throw new TelleviaException("Configuração incorreta ou inexistente. [" + strConf + "].");
							}				
						}

					} else {
						throw new TelleviaComunicacaoException(
								"Parametro incorreto. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK");
					}
				}
			}

			return 0;

		} catch (TelleviaException de) {
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw de;
		} catch (Exception e) {
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw new TelleviaException(
						"Erro ao pegar os parâmetros. [CAUSE :" + e.getMessage()
								+ "]");
		}

	}

	/**
	 * Pega o valor do parâmetro atual do @FRAMEWORK atual.
	 * 
	 * @param strParametro
	 *            Chave do parâmetro a ser consultado.
	 * @return String com o valor do parâmetro consultado.
	 */
	public String retornarParametroFramework(String strParametro) {

		// Keys are case-sensitive and only the five seeded keys exist, so any other name returns
		// null.
		if (strParametro == null)
			return null;

		if (this.mpConstFramework.containsKey(strParametro)) {
			return this.mpConstFramework.get(strParametro);
		} else {
			return null;
		}
	}

	/**
	 * Pega o valor do parâmetro atual do @Comunicação atual.
	 * 
	 * @param strParametro
	 *            Chave do parâmetro a ser consultado.
	 * @return String com o valor do parâmetro consultado.
	 */
	public String retornarParametroComunicacao(String strParametro) {
		// A channel lookup failure also comes back as null, so null does not tell a missing key
		// from an error.
		if (strParametro == null)
			return null;
		
		try {
			return this.comm.getParameter(strParametro);

		} catch (TelleviaComunicacaoException dce) {
			return null;
		}
	}

	/**
	 * Envia o comando passado por parâmetro, porém eles serão de baixo nível.
	 * O comando é montado com o caractere FS, o tipo, o código e os parâmetros,
	 * seguido do byte de verificação.
	 * 
	 * O método enviarComando_FS leva em conta que as informações recebidas
	 * serão tratadas conforme o comando enviado.
	 * 
	 * @param tipoComando
	 *            Tipo do comando, podendo ser F - Função, R - Relatório, C -
	 *            Configuração.
	 * @param comando
	 *            Comando a ser enviado.
	 * @param retorno
	 *            Array de char que pode ou ser passado para o método respotaComando ou 
	 *            não ser enviado para o mesmo.
	 * @return 0 - se o comando for enviado com sucesso.
	 * 		  -1 - Se ocorrer algum problema.
	 * @throws TelleviaException
	 */
	public int enviarComando_FS(String tipoComando, String comando,
			char[] retorno) throws TelleviaException {
		// Builds the frame FS + type + one code char + parameters + three checksum chars. The
		// first three characters must be decimal digits and become a single char: "065ABC" gives
		// 'A' (65) followed by "ABC". A non-numeric or too short prefix raises
		// NumberFormatException or StringIndexOutOfBoundsException, which the TelleviaException
		// catch below does not handle.
		int ret = -1;

		try {
			char caracterComand = (char) Integer
					.parseInt(comando.substring(0, 3));
			String strParametro = comando.substring(3);
			String strCmdBaixoNivel = String.valueOf('\u001c') + tipoComando + caracterComand
					+ strParametro;

			// The checksum covers the FS char, type, code char and parameters, and is appended
			// after them.
			strCmdBaixoNivel += this.checkSum(strCmdBaixoNivel);
			ret = this.enviarComando(strCmdBaixoNivel);
			if (ret == 0) {
				// Switches the channel to ECF mode only after the send succeeded and before the
				// reply is read.
				this.comm.produto = ECF;
				ret = respostaComando(retorno);
			}
			
			// convertendo para String para achar a treta toda....
			String strRet = new String(retorno);
			// The reply is examined from its first ':'; without one it is treated as incomplete
			// and a TelleviaECFException with code -1 is raised.
			int posRet = strRet.indexOf(":");

			if (posRet == -1)
				throw new TelleviaECFException(-1,
						"Impressora obteve um erro na recepção e não pode completar a resposta. [Retorno : "
								+ new String(retorno) + "]");

			strRet = strRet.substring(posRet);
			log(4097, "Retorno -> '" + strRet + "'");
			
			// The five digits after ':' form the status code; for every type except R a non-zero
			// code is raised as TelleviaECFException. Example: a reply ":00123..." raises code
			// 123, while the same reply to an R command is accepted.
			if (!strRet.startsWith(":00000") && !tipoComando.equals("R")) {
				int iCod = Integer.parseInt(strRet.substring(1, 6));
				throw new TelleviaECFException(iCod,"Impressora recebeu o comando mas retornou erro. [Retorno : " + new String(retorno) + "]");
			}

			// When the char right after the five status digits is '4' on a function command, the
			// result of aguardaCompactacao replaces the read result.
			if ((strRet.charAt(0) == ':') && (strRet.charAt(6) == '4')
					&& (strCmdBaixoNivel.length() > 2)
					&& tipoComando.equals("F")) {
				ret = this.aguardaCompactacao(retorno);
			}

			return ret;

		} catch (TelleviaException de) {
			if (this.mpConstFramework.get("TRATAEXCECAO")
					.equals("FALSE")) {
				return -1;
			} else {
				throw de;
			}

		}
	}

	/**
	 * Envia comandos de baixo nível do tipo função.
	 * 
	 * @param comando Os três primeiros dígitos se referem o código do comando, que 
	 * 		          pode ser encontrado na documentação da Impressora Fiscal utilizada
	 * 		          e o restantes é referente a seus parâmetros.
	 * @param retorno Array de char que será enviado para posterior leitura para
	 *            impressora com o método respostaComando.
	 * @return 0 - Se o comando foi enviado corretamente.
	 * -1 - Se a Impressora Fiscal retornar algum erro. 
	 */
	public int enviarComando_FS_F(String comando, char[] retorno) {
		// Type F is the only type that can trigger the aguardaCompactacao wait.
		return this.enviarComando_FS("F", comando, retorno);
	}

	/**
	 * Envia comandos de baixo nível do tipo relatório.
	 * 
	 * @param comando Os três primeiros dígitos se referem o código do comando, que 
	 * 		          pode ser encontrado na documentação da Impressora Fiscal utilizada
	 * 		          e o restantes é referente a seus parâmetros.
	 * @param retorno Array de char que será enviado para posterior leitura para
	 *            impressora com o método respostaComando.
	 * @return 0 - Se o comando foi enviado corretamente.
	 * -1 - Se a Impressora Fiscal retornar algum erro. 
	 */
	public int enviarComando_FS_R(String comando, char[] retorno) {
		// Type R skips the non-zero status check, so a reply carrying an error code still returns
		// the read result.
		return this.enviarComando_FS("R", comando, retorno);
	}

	/**
	 * Envia comandos de baixo nível do tipo Configuração.
	 * 
	 * @param comando Os três primeiros dígitos se referem o código do comando, que 
	 * 		          pode ser encontrado na documentação da Impressora Fiscal utilizada
	 * 		          e o restantes é referente a seus parâmetros.
	 * @param retorno Array de char que será enviado para posterior leitura para
	 *            impressora com o método respostaComando.
	 * @return 0 - Se o comando foi enviado corretamente.
	 * -1 - Se a Impressora Fiscal retornar algum erro. 
	 */
	public int enviarComando_FS_C(String comando, char[] retorno) {
		// Type C gets the status check but never the compaction wait.
		return this.enviarComando_FS("C", comando, retorno);
	}

	// Polls the printer by sending the two-char status command {29, 6} and reading the reply into
	// retorno, which is blanked with spaces first so bytes from an earlier reply cannot match.
	// Once the char at index 6 is '0' or '8' it pauses one second and returns; otherwise it
	// retries every 200 ms with no retry limit, stopping early only when a send or read returns a
	// negative code. An interrupted sleep becomes a TelleviaException.
	private int aguardaCompactacao(char[] retorno) {
		int iRetorno = -1;
		char[] chStatus = { 29, 6 };

		while (true) {
			iRetorno = this.enviarComando(new String(chStatus));

			if (iRetorno < 0)
				return -1;

			log(4096, "Aguardando Compactação");

			for (int i = 0; i < retorno.length; i++) {
				retorno[i] = ' ';
			}

			iRetorno = respostaComando(retorno);
			
			if (iRetorno < 0) {
				return -1;
			}

			if ((retorno[6] == '0') || (retorno[6] == '8')) {
				try {
					Thread.sleep(1000);
					return iRetorno;
				} catch (InterruptedException e) {
					throw new TelleviaException(
							"Aguarda Compactação com erro. [CAUSE : "
									+ e.getMessage() + "]");
				}
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new TelleviaException(
						"Aguarda Compactação com erro. [CAUSE : "
								+ e.getMessage() + "]");
			}

		}
	}

	/**
	 * Realizar as configurações da TelleviaMobile, através do comando de configuração. 
	 * Para utilizar esse método, o comando deve estar no seguinte formato: <code>comando = "@TIPO(PARAMETROS)@FRAMEWORK(PARAMETROS)"</code>.
	 * 
	 * @param paramConf Ideintificador de configuração, sendo ele da comunicação ou do @FRAMEWORK.
	 * @return 0 - Se estiver correto.
	 * 		  -1 - Se algum parâmetro foi inserido de forma incorreta.
	 * @throws TelleviaException
	 */
	public int confParametros(String paramConf) throws TelleviaException {
		// Parses like the constructor. With an existing channel each parsed key, including the
		// added NOME and TIPO, is pushed through setParameter, so a section without NOME pushes a
		// generated ##n name; getComunicacao runs only when comm is null. posDispatch then
		// restarts the channel when a section was applied and APLICACONFIGURACAO is TRUE, and a
		// framework-only call still runs posDispatch, so it can apply an earlier pending change.
		try {
			int iniFramework = -1;
			String strComunicacao = "";
			String strConfFramework = "";

			if (!paramConf.startsWith("@")) {
				throw new TelleviaComunicacaoException(
						"Não foi identificado um identificador de configuração inciado por '@'.");

			}

			iniFramework = paramConf.indexOf("@FRAMEWORK");

			if (iniFramework != -1) {
				strConfFramework = paramConf.substring(iniFramework);

				if (strConfFramework.indexOf(")") == -1
						|| strConfFramework.indexOf("(") == -1) {
					throw new TelleviaComunicacaoException(
							"Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração @FRAMEWORK");
				} else {
					strConfFramework = strConfFramework.substring(0,
							strConfFramework.indexOf(")") + 1);
					// Framework values are stored before the communication part is checked, so a
					// later format error still leaves them changed.
					definirValorFramework(strConfFramework);
				}
			}

			if (iniFramework == -1)
				strComunicacao = paramConf;
			else {
				if (iniFramework == 0)
					strComunicacao = paramConf.substring(paramConf
							.indexOf(")") + 1);
				else
					strComunicacao = paramConf.substring(0,
							paramConf.indexOf("@FRAMEWORK"));
			}

			iniFramework = strComunicacao.indexOf("@");

			if (iniFramework != -1) {
				if (strComunicacao.indexOf("(") == -1
						|| strComunicacao.indexOf(")") == -1) {
					throw new TelleviaComunicacaoException(
							"Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação.");
				} else {
					strComunicacao = strComunicacao.substring(iniFramework,
							strComunicacao.indexOf(")") + 1);
				}

				Map<String, String> mpComunicacao = new HashMap<String, String>();
				definirValorComunicacao(mpComunicacao, strComunicacao);

				if (this.comm != null) {
					Iterator<String> itKey = mpComunicacao.keySet().iterator();
					while (itKey.hasNext()) {
						String chave = itKey.next();
						definirValorComunicacao(chave, mpComunicacao.get(chave));
					}
				} else {
					this.comm = AComunicacao.getComunicacao(this.context, mpComunicacao);
				}

				this.blFlagAplicaComunicacao = true;

			}

			this.posDispatch(this.dispatchParametro);
			return 0;

		} catch (TelleviaComunicacaoException dce) {
			// Only communication errors are mapped here; a non-numeric LOGMEMORIA raises
			// NumberFormatException straight to the caller.
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;

			throw dce;
		}
	}
	
	private void definirValorComunicacao(Map<String, String> mpComunicacao,
			String strComunicacao) {
		
		// Splits on '@', '(', ')' and ';'. For "@X(A=1;B=2)" the parts are "", "X", "A=1", "B=2":
		// index 1 is the channel type and each later part must hold exactly one '='. "A=" and
		// "A=1=2" both fail, as does an empty part such as the one in "A=1;;B=2"; error messages
		// count parameters from 1. Keys are uppercased and trimmed, values kept untrimmed.
		String[] argsConf = strComunicacao.split("@|\\(|\\)|;");
		
		if (argsConf.length < 3 || argsConf[1].trim().equals("")) {
			throw new TelleviaComunicacaoException(
					"Não foi encontrado parâmetros para o identificador de Comunicação.");
		} else {

			for (int i = 2; i < argsConf.length; i++) {
				if (argsConf[i].trim().equals("")) {
					throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1)
							+ " do identificador de Comunicação.");
				}

				String[] valores = argsConf[i].split("=");
				if (valores.length != 2) {
					throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1)
							+ " do identificador de Comunicação.");
				}

				mpComunicacao.put(valores[0].toUpperCase().trim(), valores[1]);
			}

			// A missing NOME becomes "##" plus the current counter, e.g. ##1 while the first
			// facade is being built.
			if (!mpComunicacao.containsKey("NOME"))
				mpComunicacao.put("NOME", "##" + numInstances);

			// TIPO is the uppercased section name, not trimmed, so "@ X(...)" yields " X".
			mpComunicacao.put("TIPO", argsConf[1].toUpperCase());
		}
	}
	
	private void definirValorFramework(String strConfFramework) {

		// Splitting "@FRAMEWORK(TRATAEXCECAO=TRUE;LOGMEMORIA=50)" gives "", "",
		// "TRATAEXCECAO=TRUE", "LOGMEMORIA=50": the two empty leading parts come from before and
		// after the @FRAMEWORK token, so values start at index 2 and fewer than three parts means
		// no parameter was given.
		String[] argsConf = strConfFramework.split("@FRAMEWORK|\\(|\\)|;");

		if (argsConf.length < 3) {
			throw new TelleviaComunicacaoException(
					"Não foi encontrado parâmetros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");
		}

		for (int i = 2; i < argsConf.length; i++) {

			if (argsConf[i].trim().equals("")) {
				throw new TelleviaComunicacaoException(
						"Parâmetro de inicialização incorreto! Cheque o parâmetro "
								+ (i - 1)
								+ " do identificado @FRAMEWORK.");
			}

			// Splits at the first '='; a missing '=' or an empty key ("=x") is rejected, while the
			// value may contain further '=' signs and is trimmed.
			int pos = argsConf[i].indexOf('=');

			if (pos <= 0) {
				throw new TelleviaComunicacaoException(
						"Parâmetro de inicialização incorreto! Cheque o parâmetro "
								+ (i - 1)
								+ " do identificado @FRAMEWORK.");
			}

			String chave = argsConf[i].substring(0, pos);
			String valor = argsConf[i].substring(pos + 1).trim();

			// Only existing keys are accepted, so an unknown key aborts the rest of the section;
			// pairs before it are already stored.
			if (!mpConstFramework.containsKey(chave.toUpperCase().trim())) {
				throw new TelleviaComunicacaoException(
						"Parâmetro do identificado @FRAMEWORK inesistente! Parametro["
								+ chave + "=" + valor + "]");

			}

			mpConstFramework.put(chave.toUpperCase().trim(), valor);

			// For LOGMEMORIA a positive number starts or resizes the memory log, zero stops it,
			// and a negative number changes nothing but the map. The map is written before
			// parseInt, so a non-numeric value stays stored although the parse throws.
			if (chave.equalsIgnoreCase("LOGMEMORIA")) {
				int capacidade = Integer.parseInt(valor);

				if (capacidade > 0)
					logMemoria.iniciaLog(capacidade);
				else if (capacidade == 0)
					logMemoria.fechaLog();
			}
		}
	}
	
	private void definirValorComunicacao(String strChave, String strValor) throws TelleviaException {
		this.comm.setParameter(strChave, strValor);
	}
	
	// Updates both this facade and the channel; gerarXmlInfo uses this field on every web-service
	// call, so a facade created without a Context needs it before any invoice is sent.
	public void setContext(Context context) {
		this.context = context;
		this.comm.setContext(context);
	}
	
	
	// Runs at most once per facade, because every caller tests iniciado first.
	private void construtor() {
		nf = new NFCe();			
		iniciado = true;
	}
	
	// Lazily creates nf and runs its auxiliary XML step, rethrowing any TelleviaException
	// unchanged.
	void GerarXML() throws TelleviaException {
		if(!iniciado) {
			construtor();
		}
			try {
				nf.GerarXmlAuxiliar();
			} catch (TelleviaException e) {
				throw e;
			}
	}
	
	// métodos NFCe
		public int RegAlterarValor_NFCe(String StrTagNFCe,
				String StrValorTagNFCe) throws TelleviaException {

			// Pattern shared by the invoice entry points: create nf on first use, run
			// GerarXmlAuxiliar, then the specific NFCe call. This one returns
			// nf.RegAlterarValor_NFCe's own result; on failure, return-code mode returns nf.erro,
			// otherwise the error is logged and rethrown.
			if(!iniciado) {
				construtor();
			}

			try {
				nf.GerarXmlAuxiliar();
				int ret = nf.RegAlterarValor_NFCe(StrTagNFCe, StrValorTagNFCe);
				log(16, "RegAlterarValor_NFCe [ Registro alterado com sucesso. Tag: " + StrTagNFCe + " | " + "Valor: " + StrValorTagNFCe + "]");
				return ret;
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "RegAlterarValor_NFCe [ " + e.getMessage().toString() + "]");
					throw e;
				}

			}

		}

		public int regRetornarValor_NFCe(String pszTagNFCe,
				char[] pszValorRetTagNFCe) throws TelleviaException {

			// Fills the caller's buffer through retornarValorTag_Nfce and returns that call's
			// result.
			if(!iniciado) {
				construtor();
			}
			try {
				nf.GerarXmlAuxiliar();
				int ret = nf.retornarValorTag_Nfce(pszTagNFCe, pszValorRetTagNFCe);
				log(16, "regRetornarValor_NFCe [ Registro encontrado. Tag: " + pszTagNFCe + " | " + "Valor: " + pszValorRetTagNFCe + "]");
				return ret;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else {
					log(16, "regRetornarValor_NFCe [ " + e.getMessage().toString() + "]");
					throw e;
				}
					
			}
		}

		public int aCFAbrir_NFCe(String pszCPF, String pszNome, String pszLgr,
				String psznro, String pszBairro, String pszcMun,
				String pszMunicipio, String pszUF, String pszCEP)
				throws TelleviaException {

			// The nine values go to abrirNFCePersistencia in the order CPF, name, street, number,
			// district, city code, city, state, postal code; the result is nf.erro rather than a
			// fixed success code.
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				String[] valor= {pszCPF,pszNome,pszLgr,psznro,pszBairro,pszcMun, pszMunicipio,pszUF,pszCEP};
				nf.abrirNFCePersistencia(valor);
				log(16, "aCFAbrir_NFCe [ Registrado com sucesso " + valor + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFAbrir_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}
		
		public int aCFAbrirNumSerie_NFCe (String pszNNF, String pszNSerie, String pszCPF, String pszNome,
											String pszLgr, String pszNro, String pszBairro, String pszcMun,
											String pszMunicipio, String pszUF, String pszCEP) {
			// Same as aCFAbrir_NFCe but with the invoice number and series placed first, eleven
			// values in all.
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				String[] valor= {pszNNF,pszNSerie,pszCPF,pszNome,pszLgr,pszNro,pszBairro,pszcMun, pszMunicipio,pszUF,pszCEP};
				nf.abrirNumSeriePersistencia(valor);
				log(16, "aCFAbrirNumSerie_NFCe [ Registrado com sucesso, Nnf " + pszNNF + " e Série " + pszNSerie + " ]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFAbrirNumSerie_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
		}

		public int aCFVender_NFCe(String pszCargaTributaria,
				String pszQuantidade, String pszPrecoUnitario,
				String pszTipoDescAcresc, String pszValorDescAcresc,
				String pszCodigoItem, String pszUnidadeMedida, String pszDescricaoItem) throws TelleviaException {
			// Eight item values in the order tax load, quantity, unit price, discount or surcharge
			// type, its value, item code, unit and description.
			if(!iniciado) {
				construtor();
			}

			try {
				nf.GerarXmlAuxiliar();
				String[] valor= {pszCargaTributaria,pszQuantidade, pszPrecoUnitario,pszTipoDescAcresc,pszValorDescAcresc,pszCodigoItem, 
						pszUnidadeMedida, pszDescricaoItem};
				nf.venderNFCePersistencia(valor);

				log(16, "aCFVender_NFCe [ Registrado com sucesso " + valor + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFVender_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}
		
		// The four values reach configIcms00 in parameter order; the ICMS40 and ICMS60 variants
		// below follow the same shape with their own helpers.
		public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszModBC, String pszpICMS){
				if(!iniciado) {
					construtor();
				}
	
				try {
					nf.GerarXmlAuxiliar();
					String[] valor= {pszOrig, pszCST, pszModBC, pszpICMS};
					nf.configIcms00(valor);
	
					log(16, "aCFConfICMS00_NFCe [ Registrado com sucesso ]");
					return ((NFCe) nf).erro;
				} catch (TelleviaException e) {
					if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
						return ((NFCe) nf).erro;
					else{
						log(16, "aCFConfICMS00_NFCe [ Erro: " + e.getMessage() + "]");
						throw e;
					}
						
				}				
	
		}
		
		// Sends origin, CST, exempted amount and exemption reason to configIcms40 in that order.
		public int aCFConfICMS40_NFCe(String pszOrig, String pszCST, String pszvICMSDeson, String pszMotDesICMS){
			if(!iniciado) {
				construtor();
			}

			try {
				nf.GerarXmlAuxiliar();
				String[] valor= {pszOrig, pszCST, pszvICMSDeson, pszMotDesICMS};
				nf.configIcms40(valor);

				log(16, "aCFConfICMS40_NFCe [ Registrado com sucesso ]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFConfICMS40_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}				

		}
		
		// Sends origin, CST and the two retained amounts to configIcms60 in that order.
		public int aCFConfICMS60_NFCe(String pszOrig, String pszCST, String pszvBCSTRet, String pszvICMSSTRet){
			if(!iniciado) {
				construtor();
			}

			try {
				nf.GerarXmlAuxiliar();
				String[] valor= {pszOrig, pszCST, pszvBCSTRet, pszvICMSSTRet};
				nf.configIcms60(valor);

				log(16, "aCFConfICMS60_NFCe [ Registrado com sucesso ]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFConfICMS60_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}				

		}
		
		// Passes the eleven values directly instead of through an array and logs only on failure.
		public int aCFVenderCompleto_NFCe(String pszCargaTributaria,
				String pszQuantidade, String pszPrecoUnitario,
				String pszTipoDescAcresc, String pszValorDescAcresc,
				String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String pszUsoFuturo) throws TelleviaException {
			if(!iniciado) {
				construtor();
			}

			try {
				nf.GerarXmlAuxiliar();
				nf.venderCompletoNFCePersistencia(pszCargaTributaria,pszQuantidade, pszPrecoUnitario,pszTipoDescAcresc,
						pszValorDescAcresc,pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem, pszUsoFuturo);
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFVenderCompleto_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}
		
		public int aCFTotalizar_NFCe(String pszTipoDescAcresc,
				String pszValorDescAcresc) throws TelleviaException {
			if(!iniciado) {
				construtor();
			}
			// Discount or surcharge type and value go to totalizarNFCePersistencia as a
			// two-element array.
			try {
				nf.GerarXmlAuxiliar();
				String[] valor= {pszTipoDescAcresc,pszValorDescAcresc};
				nf.totalizarNFCePersistencia(valor);
				log(16, "aCFTotalizar_NFCe [ Registrado com sucesso " + valor + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFTotalizar_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		public int aCFEfetuarPagamento_NFCe(String pszFormaPgto, String pszValor)
				throws TelleviaException {
			if(!iniciado) {
				construtor();
			}
			// Payment form and amount go to pagarNFCePersistencia as a two-element array.
			try {
				nf.GerarXmlAuxiliar();
				String[] valor= {pszFormaPgto,pszValor};
				nf.pagarNFCePersistencia(valor);
				log(16, "aCFEfetuarPagamento_NFCe [ Registrado com sucesso " + valor + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFEfetuarPagamento_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Closes the invoice and then sends it. When IDE\tpEmis already reads 9 the normal send is
		// skipped and the online contingency path runs with code 109; otherwise GerarXML_migrate
		// sends, renumbers and prints. tipoEnvio is set to NFCE first so any contingency triggered
		// during the send takes the invoice branch.
		public int tCFEncerrar_NFCe(String pszInfoAdic) throws TelleviaException {
			if(!iniciado) {
				construtor();
			}
			try {
				nf.GerarXmlAuxiliar();
				nf.encerrarNFCePersistencia("pszInfoAdic", pszInfoAdic);
				log(16, "aCFEncerrar_NFCe [ Registrado com sucesso " + pszInfoAdic + "]");
				
				tipoEnvio = "NFCE";
				String tpEmis = nf.pesquisarValor("IDE\\tpEmis");
				
				if (tpEmis.equals("9"))
					this.iniciarContingenciaOnline(109);				
				else {
					GerarXML_migrate();					
				}
				
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFEncerrar_GNE [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		public int aCFCancelarItem_NFCe(String pszNumItem)
				throws TelleviaException {

			if(!iniciado) {
				construtor();
			}
			// Removes the whole item through cancelarItemNFCePersistencia and returns nf.erro.
			try {
				nf.GerarXmlAuxiliar();
				nf.cancelarItemNFCePersistencia(pszNumItem);
				log(16, "aCFCancelarItem [ Cancelado com sucesso item" + pszNumItem + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFCancelarItem [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Returns 1 on success instead of nf.erro, like the discount and surcharge calls below,
		// while failures in return-code mode still return nf.erro.
		public int aCFCancelarItemParcial_NFCe(String pszNumItem, String pszQuant) { 
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.cancelarItemParcialNFCePersistencia(pszNumItem, pszQuant);
				log(16, "aCFCancelarItemParcial_NFCe  [ Cancelado com sucesso item" + pszNumItem + "]");
				
				return 1;

			} catch (TelleviaException exc) {
				if (this.mpConstFramework.get(
						"TRATAEXCECAO").equals("FALSE")) {
					return ((NFCe) nf).erro;
				} else{
					log(16, "aCFCancelarItemParcial_NFCe [ Erro: " + exc.getMessage() + "]");
					throw exc;
				}
					
			}
		}

		// Discounts and surcharges share gerarDescAcrescNFCePersistencia; the last argument,
		// DESCONTO or ACRESCIMO, selects the kind.
		public int aCFLancarDescontoItem_NFCe(String iNumeroItem,
				String pszTipoDesc, String pszValorDesconto)
				throws TelleviaException {
						
			if(!iniciado) {
				construtor();
			}
			try {
				nf.GerarXmlAuxiliar();
				nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoDesc, pszValorDesconto, "DESCONTO");
				log(16, "aCFDesconto_NFCe [ Desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
				return 1;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFDesconto_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Same helper with ACRESCIMO; returns 1 on success.
		public int aCFLancarAcrescimoItem_NFCe(String iNumeroItem,
				String pszTipoAcrescimo, String pszValorAcrescimo)
				throws TelleviaException {

			if(!iniciado) {
				construtor();
			}
			try {
				nf.GerarXmlAuxiliar();
				nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoAcrescimo, pszValorAcrescimo, "ACRESCIMO");
				log(16, "aCFLancarAcrescimoItem_NFCe [ Acrescimo cadastrado com sucesso, item:" + iNumeroItem + "]");
				return 1;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFLancarAcrescimoItem_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Removes the item's DESCONTO entry through cancelarDescAcrescNFCePersistencia and returns
		// 1 on success.
		public int aCFCancelarDescontoItem_NFCe(String iNumeroItem) throws TelleviaException {
			if(!iniciado) {
				construtor();
			}
			try {
				nf.GerarXmlAuxiliar();
				nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "DESCONTO");
				log(16, "aCFCancelarDescontoItem_NFCe [ Cancelamento desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
				return 1;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFCancelarDescontoItem_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
		}

		// Same removal for ACRESCIMO, but this one returns nf.erro on success.
		public int aCFCancelarAcrescimo_NFCe(String iNumeroItem) throws TelleviaException {
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "ACRESCIMO");
				log(16, "aCFCancelarAcrescimo_NFCe [ Acrescimo desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFCancelarAcrescimo_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
		}

		public int aCFEstornarPagamento_NFCe(String pszFormaPgtoEstornado,
				String pszFormaPgtoEfetivado, String pszValor) throws TelleviaException {
			// Records the reversal of one payment form in favour of another for the given amount
			// and returns nf.erro.
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.gerarEstornoNFCePersistencia(pszFormaPgtoEstornado, pszFormaPgtoEfetivado, pszValor);
				log(16, "aCFEstornarPagamento_NFCe [ Estorno do pagamento " + pszFormaPgtoEstornado + ", realizado com sucesso]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;				
				else{
					log(16, "aCFEstornarPagamento_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszNome,
				String pszLgr, String psznro, String pszBairro, String pszcMun,
				String pszMunicipio, String pszUF, String pszCEP, String pszEmail) throws TelleviaException {
			// Ten consumer values, e-mail last, go straight to
			// identificarConsumidorNFCEPersistencia.
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.identificarConsumidorNFCEPersistencia(pszCPF,pszNome,pszLgr,psznro,pszBairro,
						pszcMun,pszMunicipio,pszUF,pszCEP, pszEmail);
				log(16, "aCFIdentificarConsumidor_NFCe [ Identificação do consumidor " + pszNome + ", realizado com sucesso]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFIdentificarConsumidor_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
		}

		// Builds the number-range voiding XML, strips the XML declaration and sends it without
		// parsing the reply into nf (lerRetorno false). The declaration is removed only when it is
		// followed by CRLF exactly as written in the replace call.
		public int tCFInutilizar_NFCe(String psznNFInic, String psznNFFim,
				String pszNSerie, String pszJustificativa) throws TelleviaException {
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				String[] xmlResp = new String[1];
				
				String xmlEnvio = nf.inutilizarNFCe(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);
				xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

				this.envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, false);

				log(16, "tCFInutilizar_NFCe [ Inutilização nota " + psznNFInic+ " a nota " + psznNFFim 
						+ " da série " + pszNSerie + ", realizado com sucesso]");
				return ((NFCe) nf).erro;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else {
					log(16, "tCFInutilizar_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Returns 0 on success; the extended information is written into pszRetorno by
		// retornarInfoEstendida.
		public int rInfoEstendida_NFCe(String pszIndice, char[] pszRetorno)
				throws TelleviaException {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.retornarInfoEstendida(pszIndice, pszRetorno);
				log(16, "rInfoEstendida_NFCe [ Indice " + pszIndice + ", Retorno estendido " + String.valueOf(pszRetorno)+ "]");
				return 0;			
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
					return ((NFCe) nf).erro;
				else{
					log(16, "rInfoEstendida_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Returns the state reported by retornarEstadoNFCe; in return-code mode a failure returns
		// nf.erro instead.
		public int rCFVerificarStatus_NFCe() throws TelleviaException {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				int estado = nf.retornarEstadoNFCe();
				log(16, "rCFVerificarStatus_NFCe [ Estado atual " + estado + "]");
				return estado;
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					return ((NFCe) nf).erro;
				}else {
					log(16, "rCFVerificarStatus_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}
		
		public int aCFIdentificarTransportadora_NFCe(String pszCPF_CNPJ, String pszNome, 
				String pszIE, String pszEndereco, String pszMunicipio, String pszUF) throws TelleviaException {
			try {
				if(!iniciado) {
					construtor();
				}
				// The six carrier values go to identificarTranspNFCePersistencia in parameter
				// order.
				nf.GerarXmlAuxiliar();
				String[] valor = {pszCPF_CNPJ, pszNome, pszIE, pszEndereco, pszMunicipio, pszUF};
				nf.identificarTranspNFCePersistencia(valor);
				log(16, "aCFIdentificarTransportadora_NFCe [ Transportadora identificada " + pszNome + " com sucesso]");
				return ((NFCe) nf).erro;
	
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "aCFIdentificarTransportadora_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}			
			}
		}
		
		// Has nf lay out the printable receipt into strBufferImpressao, saves the text as
		// .LayoutPersistencia.txt and sends it to the printer with enviarComando. The result is
		// nf.erro whatever the send returned.
		private int GerarArquivoFormatadoNF_NFCe(String strPathXML, String strBufferRetornoWS, int iNumColunas, int iTipoNF, 
				StringBuffer strBufferImpressao, String modeloImpressora, String parametro, String linkQRCode) throws TelleviaException {

			if(!iniciado) {
				construtor();
			}

			try {
				
				nf.gerarArquivoFormatado_Nfce(strPathXML, strBufferRetornoWS, iNumColunas, 
						strBufferImpressao, modeloImpressora, parametro, linkQRCode);
				String arquivoFormat = strBufferImpressao.toString();
				nf.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");
				
				this.enviarComando(arquivoFormat);
				
				log(16, "GerarArquivoFormatadoNF_NFCe [Arquivo gerado com sucesso]");
				return ((NFCe) nf).erro;
	
			} catch (TelleviaException e) {
	
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else {
					log(16, "GerarArquivoFormatadoNF_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
							
			}
		}
		
		// Cancellation counterpart: builds the cancel layout in a fresh buffer, saves it to the
		// same layout file and sends it to the printer.
		private int GerarArquivoFormatadoCanc_NFCe(String nomeXMlCanc, String retornoWS, String modeloImpressora, boolean contingencia) throws TelleviaException  {
			
				if(!iniciado) {
					construtor();
				}
	
				try {
					StringBuffer strBufferImpressao = new StringBuffer();					
					
					nf.gerarArquivoFormatadoCancNFCe(nomeXMlCanc, retornoWS, strBufferImpressao, modeloImpressora, contingencia);

					String arquivoFormat = strBufferImpressao.toString();
					nf.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");
					this.enviarComando(arquivoFormat);
					
					log(16, "GerarArquivoFormatadoCanc_NFCe [Arquivo gerado com sucesso]");
					return ((NFCe) nf).erro;
	
				} catch (TelleviaException e) {
	
					if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
						return ((NFCe) nf).erro;
					else{
						log(16, "GerarArquivoFormatadoCanc_NFCe [ Erro: " + e.getMessage() + "]");
						throw e;
					}
						
				}

		}
		
		// Sends the closed invoice and, unless a contingency took over, raises IDE\nNF by one and
		// prints the receipt at 48 columns. A non-numeric nNF raises NumberFormatException, which
		// is not caught here. On a caught failure in return-code mode nf.erro is returned as text.
		protected String GerarXML_migrate () throws TelleviaException {
			if(!iniciado) {
				construtor();
			}
			try {
				String[] strXmlResp = new String[1]; 
				String nnf = "";
				StringBuffer bufferenvio = new StringBuffer();
				// Cleared before sending so the check below reflects only this send.
				this.contingenciaOnline = false;
				
				String[] xmlResp = new String[1];
				String xmlEnvio = nf.gerarXmlEnvio();
				xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

				// This call can reenter iniciarContingenciaOnline through wsEnviarCupomNFCe, which
				// renumbers the invoice itself; for code 109 the contingenciaOnline check below
				// keeps the number from being raised a second time here.
				strXmlResp = this.envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, true);
				
				// Auto Incremento de NNF
				if (!this.contingenciaOnline) {
					// Example: nNF "41" is stored back as "42".
					nnf = nf.pesquisarValor("IDE\\nNF");
					int nnfIncrementado = Integer.valueOf(nnf);
					nnfIncrementado++;
					nf.RegAlterarValor_NFCe("IDE\\nNF", String.valueOf(nnfIncrementado));
				}
				
				// Printing happens only outside any contingency and when
				// CONFIGURACAO\ImpressaoCompleta is not "2".
				if (!this.contingenciaOffline && !this.contingenciaOnline) {
					String flagImpressaoCompleta = nf.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta");
					if (!flagImpressaoCompleta.equals("2"))
						this.GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, 
								nomeImpressora_Nfce.toString(), "", "");				
				}			

				log(16, "GerarXML_migrate[Método interno - Realizado com sucesso]");
				return xmlEnvio;

			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro + "";
				else{
					log(16, "GerarXML_migrate[ Método interno - Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

		}

		// Resends the current document in contingency form and prints it. It is called from
		// tCFEncerrar_NFCe and from wsEnviarCupomNFCe, and its own sends go back through
		// envioWSDadosXMLAuxiliar, so service replies can reenter it; for 109 wsEnviarCupomNFCe
		// reenters only while IDE\tpEmis is not 9. tipoEnvio chooses the cancel or invoice branch
		// and is cleared at the end.
		private void iniciarContingenciaOnline(int codigo) {
			if(!iniciado) {
				construtor();
			}
			// Refreshes the printer name and credentials that the sends and prints below read.
			this.memorizarInformacoesEnvio();
			String[] strXmlResp = new String[1];
			StringBuffer bufferenvio = new StringBuffer();
			
			String[] xmlResp = new String[1];
			
			String nnf = nf.pesquisarValor("IDE\\nNF");
			int nnfIncrementado = Integer.valueOf(nnf);
			
			// For a cancellation the contingency cancel XML is sent; with code 108 the parameter
			// block is the SubstituirDocumento text exactly as written in the literal, not values
			// from the invoice.
			if (this.tipoEnvio.equals("CANC")) {
				String xml = nf.contingenciaCanc("XMl_Cancelamento.xml");
				String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");										
				// After removing the declaration, the last two characters of the XML are dropped
				// before sending.
				xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length() - 2);
								
				if (codigo == 108)
					this.envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>numero da nota anterior</nNF><serie>Serie da nota anterior</serie></SubstituirDocumento>", xmlResp, true);					
				else
					this.envioWSDadosXMLAuxiliar(xmlContingencia,"",xmlResp, true);
				
				this.GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), true);
				
			} else {

				// With code 108 and CONFIGURACAO\CancInutilizaAutomatico other than "0", nNF is
				// raised before sending and the raised number plus IDE\Serie are named in
				// SubstituirDocumento.
				if (codigo == 108) {
					
					String cancAutoma = nf.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico");										
					String xml = nf.gerarXmlEnvio();
					xml = nf.contingencia(false);
																				
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");										
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length() - 2);					
					
					if (cancAutoma.equals("0"))
						this.envioWSDadosXMLAuxiliar(xmlContingencia,"",xmlResp, true);
					else {
						nnfIncrementado++;
						nf.RegAlterarValor_NFCe("IDE\\nNF", String.valueOf(nnfIncrementado));
						String serie = nf.pesquisarValor("IDE\\Serie");
						this.envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>" + nnfIncrementado + "</nNF><serie>" + serie + "</serie></SubstituirDocumento>",xmlResp, true);												
					}
				} else {
					String xml = nf.gerarXmlEnvio();
					xml = nf.contingencia(false);
																				
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");										
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length() - 2);
					this.envioWSDadosXMLAuxiliar(xmlContingencia,"",xmlResp, true);
				}
																				
				this.GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", xmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(), "", "");	
				// Every invoice branch raises nNF once more after printing. Example: nNF 10 with
				// code 109 ends at 11; with code 108 and automatic replacement the request names
				// 11 and the stored value ends at 12.
				nnfIncrementado++;								
				nf.RegAlterarValor_NFCe("IDE\\nNF", String.valueOf(nnfIncrementado));
			}
			
			this.tipoEnvio = "";
												
		}

		// Runs after the host name could not be resolved, so no service reply exists and the
		// layouts receive strXmlResp[0], which is null. For an invoice it stores the contingency
		// form through nf.contingencia(true), raises nNF by one, prints and sets IDE\tpEmis back
		// to 1; for a cancellation it stores the cancel contingency and prints the cancel layout.
		private void iniciarContingenciaOffline() {
			if(!iniciado) {
				construtor();
			}

			String[] strXmlResp = new String[1];
			StringBuffer bufferenvio = new StringBuffer();

			if (this.tipoEnvio.equals("CANC")) {
				nf.contingenciaCanc("XMl_Cancelamento.xml");
				this.GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", strXmlResp[0], nomeImpressora_Nfce.toString(), true);	

			} else {

				nf.contingencia(true);
				String nnf = nf.pesquisarValor("IDE\\nNF");
				int nnfIncrementado = Integer.valueOf(nnf);
				nnfIncrementado++;
				nf.RegAlterarValor_NFCe("IDE\\nNF", String.valueOf(nnfIncrementado));

				this.GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(), "", "");				
				nf.RegAlterarValor_NFCe("IDE\\tpEmis", "1");				
				
			}			
		}

		// Single-document send: refreshes credentials, sends with version "1.0" and quantity 1,
		// and on request parses the reply into nf, storing a non-empty retWS[1] as
		// NFCE\ProtocoloAutorizacao. Every failure is rethrown; in return-code mode nf.erro is
		// first forced to -1.
		private String[] envioWSDadosXMLAuxiliar(String xmlEnvio, String xmlParametro, String[] xmlResp, boolean lerRetorno) throws TelleviaException {
			
			try {
				if(!iniciado) {
					construtor();
				}
				String[] xml = new String[1];
				this.memorizarInformacoesEnvio();
				// TipoAmbiente must be numeric; wsEnviarCupomNFCe uses it to index its service
				// address table, where 1 to 3 are usable.
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				
				xml[0] = xmlEnvio;
				int retWS = wsEnviarCupomNFCe(xml, empPK_Nfce.toString(), 
						empCO_Nfce.toString(), empCK_Nfce.toString(), 
						xmlParametro, "1.0", 1, xmlResp, tipoAmb);				
				
				// -1 comes back only in return-code mode. The exception thrown here is caught
				// below, which sets nf.erro to -1 and rethrows, so a caller in that mode returns
				// -1 even when wsEnviarCupomNFCe had stored a service code in erro.
				if (retWS == -1)
					throw new TelleviaException("Falha ao realizar o serviço.");

				if (lerRetorno) {
					// Replies are not parsed while a contingency flag is set, because the
					// contingency routines have already handled the document.
					if (!this.contingenciaOnline && !this.contingenciaOffline) {
						
						nf.preencherInfoRetWS(xmlResp[0], tipoAmb);
						
						if (!nf.retWS[1].equals(""))
							nf.RegAlterarValor_NFCe("NFCE\\ProtocoloAutorizacao", nf.retWS[1]);
					} 
				}					

				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
				return xmlResp;
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					((NFCe) nf).erro = -1;
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + e.getMessage() + "]");
				throw e;			
			}
		}
			
		// Batch form for stored contingency documents: sends qtdDocumentos documents in one
		// request and always parses reply 0 into nf, with no lerRetorno flag and no contingency
		// check. The service must not return more replies than qtdDocumentos, the size of
		// strXmlResp.
		private String[] envioWSDadosXMLAuxiliar(String[] xmlEnvio, String xmlParametro, int qtdDocumentos, boolean lerRetorno) throws TelleviaException {
			
			try {
				if(!iniciado) {
					construtor();
				}
				String[] strXmlResp = new String[qtdDocumentos];
				this.memorizarInformacoesEnvio();
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				wsEnviarCupomNFCe(xmlEnvio, empPK_Nfce.toString(), 
						empCO_Nfce.toString(), empCK_Nfce.toString(), 
						xmlParametro, "1.0", qtdDocumentos, strXmlResp, tipoAmb);				
					
										
				nf.preencherInfoRetWS(strXmlResp[0], tipoAmb);
					
				if (!nf.retWS[1].equals(""))
						nf.RegAlterarValor_NFCe("NFCE\\ProtocoloAutorizacao", nf.retWS[1]);															

				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
				return strXmlResp;
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					((NFCe) nf).erro = -1;
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + e.getMessage() + "]");
				throw e;			
			}
		}
							
		// Sets tipoEnvio to CANC before sending so a contingency triggered during the send takes
		// the cancel branch. An empty cancel XML skips sending and still returns 1. A sent
		// cancellation is printed with the cancel layout and CONFIGURACAO\EstadoCFe becomes "6".
		public int tCFCancelar_NFCe(String nNF, String serie, String chaveAcesso, String protocolo, String justificativa) throws TelleviaException {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				new StringBuffer();
				String[] xmlResp = new String[1];
				
				String xmlCanc = nf.gerarXmlCancelamento(nNF,serie, chaveAcesso, protocolo, justificativa);
				xmlCanc = xmlCanc.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				
				this.tipoEnvio = "CANC";
				
				if (!xmlCanc.equals("")) {
					
					this.envioWSDadosXMLAuxiliar(xmlCanc,"",xmlResp, true);
					this.GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), true);
					nf.RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "6");

				}
				
				log(16, "tCFCancelar_NFCe [NFCe cancelada com sucesso. Número nota: " + nNF + "]");
				return 1;

			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					return ((NFCe) nf).erro;
				} else {
					log(16, "tCFCancelar_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}					
			}
		} 

		// Sends the text built by gerarXmlCancelamentoContingencia straight to the printer; no
		// web-service call is made here, and success returns 1.
		public int tCFCancelarOffLine_NFCe(String pszNNF,
				String pszNSerie, String pszChAcesso,
				String pszJustificativa) {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				String layout = nf.gerarXmlCancelamentoContingencia(pszNNF, pszNSerie,pszChAcesso, pszJustificativa);
				this.enviarComando(layout);
				log(16, "tCFCancelarOffLine_NFCe [NFCe cancelada com sucesso. Número nota: " + pszNNF + "]");
				
				return 1;

			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "tCFCancelarOffLine_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}					
			}

		}
		
		// Stores the tax-law value in nf and returns nf.erro on success as well as on a caught
		// failure.
		public int aCFValorLeiImposto_NFCe(String pszValorImposto) throws TelleviaException {
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.alterarValorImposto(pszValorImposto);
				log(16, "aCFValorLeiImposto_NFCe [Valor lei imposto informado com sucesso: " 
						+ pszValorImposto + "]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else {
					log(16, "aCFValorLeiImposto_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}								
			}
			return ((NFCe) nf).erro;
		}

		// urlQrCode writes the QR-code address into the caller's buffer; the result is nf.erro.
		public int rURLQrcode_NFCe(char[] pszRetornourl) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.urlQrCode(pszRetornourl);
				log(16, "rURLQrcode_NFCe [Realizado com sucesso: " 
						+ String.valueOf(pszRetornourl) + "]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "rURLQrcode_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}			
			}	
			
			return ((NFCe) nf).erro;
		}

		// avisoErro fills the caller's code and description buffers; the result is nf.erro.
		public int rAvisoErro_NFCe(char[] pszCod, char[] pszDescricao) {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				nf.avisoErro(pszCod, pszDescricao);
				log(16, "rAvisoErro_NFCe [Realizado com sucesso código " 
						+ String.valueOf(pszCod) + ", descrição " + String.valueOf(pszDescricao) + "]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "rAvisoErro_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return ((NFCe) nf).erro;
		}

		// Sends a consultation with every filter empty and the fixed parameters, without parsing
		// into nf, and lets retornaConfHora write the time comparison of the reply into pszDif.
		public int eCompararDataHora_NFCe(char[] pszDif) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				
				String[] xmlResp = new String[1];
				String xmlConsulta = nf.consultaNFCe("", "", "", "", "");
				xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
				String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta, xmlParametro, xmlResp, false);
				nf.retornaConfHora(retorno[0], pszDif);
				
				log(16, "eCompararDataHora_NFCe [Realizado com sucesso  "
						+ String.valueOf(pszDif) + "]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "eCompararDataHora_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return ((NFCe) nf).erro;
		}

		public int rRetornarInformacao_NFCe(String pszTipoIntervalo,
				String pszInic, String pszFim, String pszSerie,
				String pszChaveAcesso, String pszInfoConsulta, char[] pszResposta) {

			// The reply array has 100 slots and replies are read until the first null. Each is
			// reduced by consultaInfoRetorno, trimmed and joined with ';', so replies yielding "A"
			// and "B" give "A;B". pszResposta must be at least as long as the joined text, and
			// nothing is written past it, so a reused buffer keeps earlier chars beyond that
			// point.
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();				
				String[] xmlResp = new String[100]; 
				StringBuilder respostaStr = new StringBuilder();
				
				String xmlConsulta = nf.consultaNFCe(pszTipoIntervalo, pszInic, pszFim, pszSerie, pszChaveAcesso);
				xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
				String[] retorno = this.envioWSDadosXMLAuxiliar(xmlConsulta, xmlParametro, xmlResp, false);
				
				for (int i = 0; i < retorno.length; i++) {
					if (retorno[i] != null) {
						char[] resposta = nf.consultaInfoRetorno(retorno[i], pszInfoConsulta);
						if (respostaStr.length() == 0) {
							respostaStr.append(String.valueOf(resposta).trim());
						} else {
							StringBuilder trecho = new StringBuilder();
							trecho.append(String.valueOf(resposta).trim());
							respostaStr.append(";" + trecho);
						}
					} else {
						break;
					}
				}
				
				char[] respArray = respostaStr.toString().toCharArray();				
				
				for (int i = 0; i < respArray.length; i++) {
					pszResposta[i] = respArray[i];					
				}
				
				log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "rRetornarInformacao_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return ((NFCe) nf).erro;
		}

		// Queries one invoice with lerRetorno true, decodes the returned document with
		// XmlBase64ParaUtf, saves it as EnvioWS.xml and prints it through the normal invoice
		// layout. Returns 1 on success and -1 in return-code mode, not nf.erro.
		public int iCFReImprimir_NFCe(String psznNF, String pszSerie,
				String pszChaveAcesso) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				
				String[] xmlResp = new String[1];
				StringBuffer buf = new StringBuffer();
				
				String xmlConsulta = nf.consultaNFCe_ReImprimir(psznNF, pszSerie, pszChaveAcesso);
				xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";
				String[] retorno = this.envioWSDadosXMLAuxiliar(xmlConsulta, xmlParametro, xmlResp, true);
				
				String[] xmlDescripto = nf.XmlBase64ParaUtf(retorno[0]);
				nf.gerarArquivo(xmlDescripto[0], "EnvioWS.xml");
				
				this.GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", retorno[0], 48, 0, buf, nomeImpressora_Nfce.toString(), "", "");
				log(16, "iCFReImprimir_NFCe [Realizado com sucesso]");
				return 1;
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return -1;
				else{
					log(16, "iCFReImprimir_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
		}

		// Delegates with empty parameters; the delegate already maps errors in return-code mode,
		// so this catch sees only exceptions the delegate rethrows.
		public int iCFImprimir_NFCe(String pszPathXMLVenda,
				String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,
				int iTipoNF) {

			try {
				this.iCFImprimirParametrizado_NFCe(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, iNumColunas, iTipoNF, "");				
				log(16, "iCFImprimir_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "iCFImprimir_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return ((NFCe) nf).erro;
		}

		// validaImpParam checks the inputs and returns the service reply to print. iTipoNF 1
		// prints an invoice layout at 48 columns, 5 prints a cancellation, and any other value
		// prints nothing yet still returns nf.erro.
		public int iCFImprimirParametrizado_NFCe(String pszPathXMLVenda,
				String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,
				int iTipoNF, String pszParametros) {

			String xmlRetornoWS;
			try {
				if(!iniciado) {
					construtor();
				}
				StringBuffer buf = new StringBuffer();
				nf.GerarXmlAuxiliar();
				this.memorizarInformacoesEnvio();
				
				xmlRetornoWS = nf.validaImpParam(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, iNumColunas, 
						nomeImpressora_Nfce.toString(), iTipoNF, pszParametros);
				
				if (iTipoNF == 1)
					this.GerarArquivoFormatadoNF_NFCe(pszPathXMLVenda, xmlRetornoWS, 48, 0, buf, nomeImpressora_Nfce.toString(), pszParametros, pszLinkQrCode);
				else if (iTipoNF == 5)
					this.GerarArquivoFormatadoCanc_NFCe(pszPathXMLVenda, xmlRetornoWS, nomeImpressora_Nfce.toString(), false);
				
				log(16, "iCFImprimirParametrizado_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "iCFImprimirParametrizado_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

			return ((NFCe) nf).erro;
		}

		// resp.get(0) holds the stored .ctg documents and is sent in one batch; resp.get(1) goes
		// with the replies to verificaRetornoCont. Returns 1 on success and 0 on a caught failure
		// in return-code mode.
		public int tEnviarContingenciaOffline_NFCe(int iQtdDocsContingencia) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				
				nf.GerarXmlAuxiliar();
				// procura todos os arquivos .ctg e pega quantos arquivos encontre e coloca dentro de um array list
				ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia, ".ctg");
				String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "", iQtdDocsContingencia, true);
				
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno, resp.get(1));
				log(16, "tEnviarContingenciaOffline_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return 0;
				else{
					log(16, "tEnviarContingenciaOffline_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return 1;
		}

		// Same batch resend for .ctgCanc cancellation files, with the same 1 and 0 results.
		public int tEnviarContingenciaCancOffline_NFCe(
				int iQtdDocsContingencia) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				
				nf.GerarXmlAuxiliar();
				ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia, ".ctgCanc");
				String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "", iQtdDocsContingencia, true);
				
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno, resp.get(1));
				log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return 0;
				else{
					log(16, "tEnviarContingenciaCancOffline_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}					
			}
			
			return 1;
		}

		// Sends the contents of the file named by pszDocumentos with the caller's parameters and
		// does not parse the reply into nf. iTipoRetorno 1 copies the trimmed reply into
		// pszRetorno, which must be large enough; 2 writes it to documentosRetorno.xml; any other
		// value raises an error after the send has already happened.
		public int tEnviar_NFe(String pszDocumentos, String pszParametros,
				int iQtdeDoc, int iTipoRetorno, char[] pszRetorno) {

			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				
				String[] xmlResp = new String[1];
				String xml = NFCe.lerArquivoTexto(pszDocumentos);
				
				this.envioWSDadosXMLAuxiliar(xml, pszParametros, xmlResp, false);				
				
				if (iTipoRetorno == 1) {
					char[] charRetorno = xmlResp[0].trim().toCharArray();
					for (int i = 0; i < charRetorno.length; i++) {
						pszRetorno[i] = charRetorno[i];						
					}					
				} else if (iTipoRetorno == 2) {				
					nf.gravarArquivoTXTXml(xmlResp[0].trim(), "documentosRetorno.xml");					
				} else {
					throw new TelleviaException("iTipoRetorno com valor errado, apenas 1 ou 2.");
				}
				
				log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "tEnviarContingenciaCancOffline_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}

			return ((NFCe) nf).erro;
		}

		// Counts the .ctg files by loading them all into a list; returns -1 on a caught failure in
		// return-code mode.
		public int rNumDocsContingencia_NFCe() {
			int qtdArquivos = 0;
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				
				ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
				NFCe.lerArquivosMesmaExt(".ctg", xmlLidos);
				qtdArquivos = xmlLidos.size();
				
				log(16, "rNumDocsContingencia_NFCe [Realizado com sucesso. Quantidade de notas: ]" + qtdArquivos);
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return -1;
				else{
					log(16, "rNumDocsContingencia_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}						
			}
			
			return qtdArquivos;
		}

		// Same count for .ctgCanc files.
		public int rNumDocsContingenciaCanc_NFCe() {
			int qtdArquivos = 0;
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				
				ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
				NFCe.lerArquivosMesmaExt(".ctgCanc", xmlLidos);
				qtdArquivos = xmlLidos.size();
				
				log(16, "rNumDocsContingenciaCanc_NFCe [Realizado com sucesso. Quantidade de notas: ]" + qtdArquivos);
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return -1;
				else{
					log(16, "rNumDocsContingenciaCanc_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			}
			
			return qtdArquivos;
		}

		// Resends one stored .ctg document: retorno[0] is its XML and retorno[1] is handed to
		// verificaRetornoCont. separarInfoCont fills the six caller buffers from the sent XML and
		// the reply.
		public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie,
				char[] psznNF, char[] pszProtocolo, char[] pszChaveAcesso, char[] pszSitCodigo) {
			
			try {
				if(!iniciado) {
					construtor();
				}
				nf.GerarXmlAuxiliar();
				String[] xmlResp = new String[1];
				
				String[] retorno = nf.procuraDescripto(".ctg");				
				String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "", xmlResp, true);
				
				// separarInfoCont passando a lista de xml enviados e recebidos para ser tratado pegando no xml = chaveNFe
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb, pszCNPJEmit, pszSerie, 
						psznNF, pszProtocolo, pszChaveAcesso, pszSitCodigo);
				
				nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1], tipoAmb);
				log(16, "tEnvioUnitContingenciaOffLine_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "tEnvioUnitContingenciaOffLine_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			} 
			
			return ((NFCe) nf).erro;
		}

		// Same single resend for .ctgCanc files; unlike the invoice version it does not run
		// GerarXmlAuxiliar first.
		public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie,
				char[] psznNF, char[] pszProtocolo,
				char[] pszChaveAcesso, char[] pszSitCodigo) {

			try {
				if(!iniciado) {
					construtor();
				}
				String[] retorno = nf.procuraDescripto(".ctgCanc");				
				String[] xmlResp = new String[1];
				String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "", xmlResp, true);
				
				// separarInfoCont passando a lista de xml enviados e recebidos para ser tratado pegando no xml = chaveNFe
				int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
				nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb, pszCNPJEmit, pszSerie, 
						psznNF, pszProtocolo, pszChaveAcesso, pszSitCodigo);
				nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1], tipoAmb);
				log(16, "tEnvioUnitContingenciaCancOffLine_NFCe [Realizado com sucesso]");
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return ((NFCe) nf).erro;
				else{
					log(16, "tEnvioUnitContingenciaCancOffLine_NFCe [ Erro: " + e.getMessage() + "]");
					throw e;
				}
					
			} 

			return ((NFCe) nf).erro;
		}
		
		// Reads five configuration tags into 100-char buffers and keeps them trimmed. String.trim
		// removes every leading and trailing char up to U+0020, NUL included, so the unused tail
		// of each zero-filled buffer disappears.
		void memorizarInformacoesEnvio() {
				char[] valorImp = new char[100];
				char[] empCK = new char[100];
				char[] empCO  = new char[100];
				char[] empPK = new char[100];
				char[] tipoAmbiente = new char[100];				
				
				//verificar se as tags são validas para não acontecer as excessões 
				nf.retornarValorTag_Nfce("CONFIGURACAO\\TipoAmbiente", tipoAmbiente); 				
				nf.retornarValorTag_Nfce("CONFIGURACAO\\EmpCK", empCK);
				nf.retornarValorTag_Nfce("CONFIGURACAO\\EmpPK", empPK);
				nf.retornarValorTag_Nfce("CONFIGURACAO\\EmpCO", empCO);
				nf.retornarValorTag_Nfce("CONFIGURACAO\\Impressora", valorImp);				
				
				empCK_Nfce = new StringBuilder(String.valueOf(empCK).trim());
				empPK_Nfce = new StringBuilder(String.valueOf(empPK).trim());
				empCO_Nfce = new StringBuilder(String.valueOf(empCO).trim());
				tipoAmbiente_Nfce = new StringBuilder(String.valueOf(tipoAmbiente).trim());				
				nomeImpressora_Nfce = new StringBuilder(String.valueOf(valorImp).trim());
		}

		// nf builds the barcode command and enviarComando sends it, so the result is the send's 0
		// or -1; a caught failure in return-code mode also returns 0.
		public int ImprimeCodBarras(String StrTipoCodigo, String strDados,
				String strTextoLivre, String strConfigCodigo) throws TelleviaException {
			
			if(!iniciado) {
				construtor();
			}
				
			try {			
				String comando_CB = nf.ImprimeCodBarras(StrTipoCodigo, strDados, strTextoLivre, strConfigCodigo);
				int retorno_comando = enviarComando(comando_CB);
				
				log(16, "ImprimeCodBarras [ C\ufffddigo gerado com sucesso ]");
				
				return retorno_comando;
				
			} catch (TelleviaException e) {
				if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					return 0;
				else{
					log(16, "ImprimeCodBarras [ Erro: " + e.getMessage().toString()+ " ]");
					throw e;
				}
					
			}

		}

	// Only a send opens the channel, and only when FECHARCOMUNICACAO is TRUE in any letter case.
	private void preDispatch(int typeDispatcher) throws TelleviaException {

		if (typeDispatcher == this.dispatchEnvio) {
			String strValorChave = mpConstFramework.get("FECHARCOMUNICACAO")
					.trim();
			if (strValorChave != null
					&& strValorChave.equalsIgnoreCase("TRUE")) {
				this.comm.iniciar();
			}
		}
	}

	// Each loop looks up a single key. After a read the channel is closed when FECHARCOMUNICACAO
	// is TRUE; after a reconfiguration it is closed and reopened when a channel change is pending
	// and APLICACONFIGURACAO is TRUE. A send leaves the channel untouched.
	private void posDispatch(int typeDispatcher) throws TelleviaException {

		Iterator<String> itComand = mpConstFramework.keySet().iterator();
		String strChave = "";

		if (typeDispatcher == this.dispatchResposta) {
			while (itComand.hasNext()) {
				strChave = itComand.next();
				if (strChave.equals("FECHARCOMUNICACAO")) {
					if (mpConstFramework.get(strChave.trim())
							.equalsIgnoreCase("TRUE")) {
						this.comm.fechar();
					}
				}
			}

		} else if (typeDispatcher == this.dispatchParametro) {
			while (itComand.hasNext()) {
				strChave = itComand.next();
				if (strChave.equals("APLICACONFIGURACAO")) {
					if (this.blFlagAplicaComunicacao == true) {
						if (mpConstFramework.get(strChave.trim())
								.equalsIgnoreCase("TRUE")) {
							try {
								this.comm.fechar();
								this.comm.iniciar();
								this.blFlagAplicaComunicacao = false;
							} catch (TelleviaComunicacaoException dce) {
								// The flag is cleared only on success, so after this error the
								// change stays pending and the next reconfiguration retries the
								// restart.
								throw new TelleviaComunicacaoException(
										"Não pode executar a Aplicação das configurações de Comunicação. [CAUSE :"
												+ dce.getMessage() + "]");
							}
						}
					}

				}
			}
		}

	}


	// Sends iQtdeDoc documents in one SOAP request through ksoap2 and copies each returned
	// document into strXmlResp by position. Reply code 100 is success, 109 and 108 divert to
	// iniciarContingenciaOnline, and any other code is stored in nf.erro and raised with the
	// service's description. An unresolvable host switches to offline contingency. In return-code
	// mode failures return -1; otherwise they are rethrown.
	public int wsEnviarCupomNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK,
			String strParam, String pszVersaoGNE, int iQtdeDoc, String[] strXmlResp, int tipoAmbiente)
			throws TelleviaWebServiceException {
		SoapSerializationEnvelope envelope = null;

		try {
			log(1, "Inicia Web services!");

			// The request hash covers the company key plus only the first document with CRLF
			// removed, even when several documents are sent.
			String empCKMD5 = this.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));
			String xmlInformacoes = gerarXmlInfo();

			if (strEmpPK == null || strEmpPK.trim().equals(""))
				throw new TelleviaWebServiceException("O parâmetro de Chave da Empresa está vazia ou inválida.");

			if (strEmpCO == null || strEmpCO.trim().equals(""))
				throw new TelleviaWebServiceException("O par\ufffdmetro de Identifica\ufffd\ufffdo de PDV est\ufffd vazio ou inv\ufffdlido.");

			if (pszVersaoGNE == null || pszVersaoGNE.trim().equals(""))
				throw new TelleviaWebServiceException("O parâmetro de Versão do GNE está vazio ou inválido.");

			if (iQtdeDoc <= 0)
				throw new TelleviaWebServiceException(
						"O parâmetro de Quantidade de Documentos está inválido.");

			// Index 0 is empty and 1 to 3 select the service environment; environment 3 also
			// changes the wrapper property name below.
			String[] URL_WSDL = { "", "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
					"https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" }; //3 =Simulado

			final String NAMESPACE = "InvoiCy";
			final String METHOD_NAME = "Execute";
			final String SOAP_ACTION = "" + NAMESPACE + "/" + METHOD_NAME;
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente]);

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");

			SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
			Informacoes.addProperty("Texto", xmlInformacoes);

			SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
			Cabecalho.addProperty("EmpPK", strEmpPK);
			Cabecalho.addProperty("EmpCK", empCKMD5);
			Cabecalho.addProperty("EmpCO", strEmpCO);

			InvoiCy.addProperty("Cabecalho", Cabecalho);
			InvoiCy.addProperty("Informacoes", Informacoes);

			SoapObject Dados = new SoapObject(NAMESPACE, "Dados");

			// strXmlDadosEnvio needs at least iQtdeDoc entries. Each entry is rewritten in place
			// with accents adjusted and cut at its first carriage return, so only its first line
			// is sent.
			for (int i = 0; i < iQtdeDoc; i++) {
				SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");
				strXmlDadosEnvio[i] = nf.arrumarAcento(strXmlDadosEnvio[i]);
				int pulaLinha = strXmlDadosEnvio[i].indexOf("\r");
				strXmlDadosEnvio[i] = pulaLinha == -1 ? strXmlDadosEnvio[i]
						: strXmlDadosEnvio[i].substring(0, pulaLinha);
				DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);
				DadosItem.addProperty("Parametros", strParam);

				Dados.addProperty("DadosItem", DadosItem);
			}

			InvoiCy.addProperty("Dados", Dados);

			if (tipoAmbiente == 3)
				request.addProperty("Recepcaows", InvoiCy);
			else
				request.addProperty("Invoicyrecepcao", InvoiCy);

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			
			Object objResponse = null;

			androidHttpTransport.call(SOAP_ACTION, envelope);
			objResponse = envelope.getResponse();
			SoapPrimitive resultsRequestSOAP = null;

			if (objResponse == null)
				throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");

			if (objResponse instanceof SoapObject) {
				SoapObject objSoap = (SoapObject) ((SoapObject) objResponse).getProperty("Mensagem");
				
				objSoap = (SoapObject) objSoap.getProperty("MensagemItem");
				SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
				
				// Reads the single MensagemItem; only its first Codigo decides the outcome.
				if(!codigo.toString().equals("100")) {					
					if (codigo.toString().equals("109")) {
						// The flag is set before reentering so that GerarXML_migrate skips its own
						// renumbering and printing; reentry happens only while IDE\tpEmis is not
						// 9.
						this.contingenciaOnline = true;
						String tpEmis = nf.pesquisarValor("IDE\\tpEmis");
						if (!tpEmis.equals("9"))
							iniciarContingenciaOnline(109);					
					} else if (codigo.toString().equals("108")) {
						iniciarContingenciaOnline(108);
					} else {
						((NFCe) nf).erro= Integer.valueOf(codigo.toString());
						SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
						throw new TelleviaException(descricao.toString());
					}
					
				} else {
					// On success an invoice still marked 9 in IDE\tpEmis is set back to 1.
					String tpEmis = nf.pesquisarValor("IDE\\tpEmis");
					if (tpEmis.equals("9"))
						nf.RegAlterarValor_NFCe("IDE\\tpEmis", "1");
				}

				// Every returned document is copied in order, so strXmlResp must have a slot for
				// each one.
				objSoap = (SoapObject) objSoap.getProperty("Documentos");

				int qtdRetornos = objSoap.getPropertyCount();

				for (int i = 0; i < qtdRetornos; i++) {
					SoapObject obj = (SoapObject) objSoap.getProperty(i);
					resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
					strXmlResp[i] = resultsRequestSOAP.toString();
				}
				
				// A successful reply ends any pending cancel or invoice marker.
				this.tipoEnvio = "";
				
				log(16, "Web Service Executado com sucesso!");

			} else {
				throw new TelleviaWebServiceException("Erro ao pegar a resposta. (" + objResponse.toString() + ")");
			}
			return 0;

		} catch (TelleviaWebServiceException dwse) {
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw dwse;

		} catch (Exception e) {
			// Only exceptions that are not TelleviaException set erro to -6; a TelleviaException
			// raised above for an unlisted code keeps the service code already stored.
			if (!(e instanceof TelleviaException))
				((NFCe) nf).erro = -6;
			String msgErro = e.getMessage() == null ? "" : e.getMessage();
			String procuraErro = "(.*?)Unable to resolve host(.*?)";
			Pattern p = Pattern.compile(procuraErro);
			Matcher m = p.matcher(msgErro);
			// A message containing "Unable to resolve host" switches to offline contingency and
			// then continues to the -1 or rethrow below; the text "illegal property: Documentos"
			// is always raised as "NFCe não autorizada.", even in return-code mode.
			if (m.find()) {
				this.contingenciaOffline = true;
				iniciarContingenciaOffline();
			} else if (msgErro.equals("illegal property: Documentos"))
				throw new TelleviaException("NFCe não autorizada.");

			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw new TelleviaWebServiceException("Falha ao realizar o serviço. [CAUSE: " + e.getMessage() + "]");

		}

	}

	// Hashes the UTF-8 bytes of key plus XML and writes each byte as two lowercase hex digits,
	// padding single digits: byte 0x0A becomes "0a". Any exception is swallowed and whatever was
	// appended so far is returned.
	private String gerarMD5(String empCK, String xml) {

		StringBuffer buff = new StringBuffer();
		
		try {
			String xmlEmp2 = empCK + xml;
			byte[] UTF = xmlEmp2.getBytes("UTF-8");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(UTF);
			byte ret[] = md5.digest();
			for (int i = 0; i < ret.length; i++) {
				String convert = Integer.toHexString(0xff & ret[i]);
				String resp = convert.length() == 1 ? "0" + convert : convert;
				buff.append(resp);
			}

		} catch (Exception e) {
		}

		return String.valueOf(buff);
	}

	// Builds the information block sent with each request: unpadded version "3.9.9", platform, the
	// configured printer name and the Wi-Fi MAC address reported by WifiManager.
	private String gerarXmlInfo() {

		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		String impressora = nf.pesquisarValor("CONFIGURACAO\\Impressora");
		
		StringBuilder xmlRetornoInfo = new StringBuilder();
		xmlRetornoInfo.append("<VersaoFramework>" + TelleviaMobile.MAJOR_VERSION + "." + TelleviaMobile.MINOR_VERSION + "."
				+ TelleviaMobile.BUILD_VERSION + "</VersaoFramework>");
		xmlRetornoInfo.append("<Plataforma>Android</Plataforma>");
		xmlRetornoInfo.append("<Impressora>" + impressora + "</Impressora>");
		xmlRetornoInfo.append("<MAC>"+ macAddr +"</MAC>");

		return xmlRetornoInfo.toString();
	}
	
	/**
	 * Reseta a fila de Logs armazenados até o momento.
	 * 
	 * @return 0 - Sempre retorna o valor 0.
	 */
	public int resetarLog() {
		// Clears stored lines but keeps the listener registered and the capacity unchanged;
		// returns 0 also when no buffer was ever created.
		return this.logMemoria.resetarLog();
	}
	/**
	 * Preenche o array de string passado por parâmetro com os logs da 
	 * fachada no formato FIFO. 
	 * 
	 * @param logs Array de String que deve ter um tamanho suficiente para armazenar
	 *             todos os logs armazenados.
	 * @return 0 - Se o preenchimento do vetor for concluído com sucesso.
	 * @throws TelleviaException Se a lista estiver vazia ou o array for pequeno demais.
	 */
	public int mostrarLog(String[] logs) {
		return this.logMemoria.mostrarLog(logs);
	}
	

	// Fixed-size ring buffer registered as a trace listener on the shared logger. iniFila is the
	// oldest entry and finFila the next write slot, and one slot always stays empty, so capacity N
	// holds at most N - 1 lines. iniFila stays 0 until the buffer first fills; from then on it
	// stays full until reset or closed, with each new line dropping the oldest.
	private class LogMemoria implements ITraceListener {
		private boolean active;
		private int iniFila = 0, finFila = 0, capacidade;
		private String[] logs;

		LogMemoria() {
			this.active = false;
		}

		/**
		 * Repeated calls with the same capacity do nothing, and a different capacity while active
		 * resizes the buffer. The first activation allocates a new array, registers with the
		 * shared logger and switches the logger on.
		 */
		void iniciaLog(int capacidade) {
			if (this.active) {
				if (this.capacidade != capacidade)
					modificaCapacidade(capacidade);
				return;
			}

			this.logs = new String[capacidade];
			TelleviaLogger.getReference().addTraceListener(this);
			this.active = true;
			TelleviaLogger.getReference().setActive(this.active);
			this.capacidade = capacidade;
		}

		/**
		 * Unregisters from the logger and empties the ring; a later iniciaLog allocates a new
		 * array.
		 */
		void fechaLog() {
			if (!this.active)
				return;

			TelleviaLogger.getReference().removeTraceListener(this);
			this.iniFila = 0;
			this.finFila = 0;
			this.active = false;
		}

		/**
		 * Copies the lines oldest first into log. A full buffer requires capacity slots although
		 * only capacity - 1 lines are copied; otherwise finFila - iniFila slots suffice, which
		 * equals the line count because iniFila is still 0. An empty buffer raises an error, and
		 * with capacity 1 the buffer always reads as empty.
		 */
		int mostrarLog(String[] log) throws TelleviaException {
			if (isVazio())
				throw new TelleviaException("Lista de Logs está Vazia.");

			if (isCheio()) {
				if (log.length < capacidade)
					throw new TelleviaException(
							"Array passado por parâmetro não tem tamanho suficiente. ["
									+ log.length + " < " + capacidade + "]");
			} else {
				if (log.length < finFila - iniFila)
					throw new TelleviaException(
							"Array passado por parâmetro não tem tamanho suficiente. ["
									+ log.length + " < " + (finFila - iniFila)
									+ "]");
			}

			int inicial = iniFila;
			int count = 0;

			// Example with capacity 3 after lines a, b, c: iniFila is 1 and finFila 0, so logs[1]
			// = b and logs[2] = c are copied and the loop stops when the index wraps to 0.
			do {
				log[count] = logs[inicial];

				count++;
				inicial = (inicial + 1) % capacidade;
			} while (inicial != finFila);

			return 0;
		}

		int resetarLog() {
			if (logs == null)
				return 0;

			this.iniFila = 0;
			this.finFila = 0;

			for (int i = 0; i < logs.length; i++) {
				logs[i] = null;
			}

			return 0;
		}

		/**
		 * Copies lines from iniFila onward into a new array starting at index 0, stopping after
		 * nCapacidade lines or on reaching finFila; the old capacity drives the wrap-around while
		 * reading.
		 */
		private void modificaCapacidade(int nCapacidade) {
			String[] aux = this.logs;
			this.logs = new String[nCapacidade];
			int inicio = this.iniFila;

			for (int i = 0; i < nCapacidade; i++) {
				this.logs[i] = aux[inicio];
				inicio = (inicio + 1) % capacidade;

				if (inicio == this.finFila)
					break;
			}

			this.capacidade = nCapacidade;
		}

		/**
		 * Full means the slot after finFila is the oldest entry. Example with capacity 3: after
		 * two lines iniFila is 0 and finFila 2, and (2 + 1) % 3 = 0, so the buffer is full.
		 */
		private boolean isCheio() {
			if (this.iniFila == ((this.finFila + 1) % this.capacidade))
				return true;

			return false;
		}

		private boolean isVazio() {
			if (this.iniFila == this.finFila)
				return true;
			return false;
		}

		/**
		 * When full, the oldest line is dropped by advancing iniFila before writing, so the buffer
		 * stays full from then on.
		 */
		private void enfileira(String linhaLog) {
			if (isCheio())
				this.iniFila = (this.iniFila + 1) % this.capacidade;

			this.logs[this.finFila] = linhaLog;
			this.finFila = (this.finFila + 1) % this.capacidade;
		}

		@Override
		public void traceOcurred(int level, String origem, String logMessage,
				Date timestamp) {
			// Each stored line reads "<local timestamp>: [<origin>] - <message>".
			enfileira(timestamp.toLocaleString() + ": [" + origem + "] - "
					+ logMessage);
		}

		@Override
		public boolean check(int level, String origem) {
			// Keeps only this facade's lines whose level has bit 0x1 or 0x10 set, and only while
			// active. Examples: 1, 16, 4097 (0x1001) and 4112 (0x1010) pass, while 4096 (0x1000)
			// and 69632 (0x11000) are rejected.
			if (!origem.equals(nomeFachada))
				return false;

			if (((level & 1) == 0)
					&& ((level & 0x10) == 0))
				return false;

			return this.active;
		}
	}
}
