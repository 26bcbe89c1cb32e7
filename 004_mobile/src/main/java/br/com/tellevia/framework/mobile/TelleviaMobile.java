package br.com.tellevia.framework.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Iterator;
import android.os.Environment;
import java.io.File;
import br.com.tellevia.framework.mobile.gne.Utils;
import android.util.Log;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Facade over one communication channel plus a map of framework settings. Unless TRATAEXCECAO is
 * the exact string "FALSE", failures surface as exceptions; otherwise most methods return -1.
 */
public class TelleviaMobile {

	public static int numInstances = 1;
	private Context context;

	private AComunicacao comm;

	private NFCe nf;
	private NFSe ns;
	private Sat sat;

	private Map<String, String> mpConstFramework;
	private String nomeFachada;

	private int dispatchEnvio = 20000;
	private int dispatchResposta = 10000;
	private int dispatchParametro = 30000;

	private final static int MAJOR_VERSION = 3;
	private final static int MINOR_VERSION = 18;
	private final static int BUILD_VERSION = 85;

	private final static int ECF = 1;
	private final static int OUTRO = 0;

	private boolean blFlagAplicaComunicacao = false;

	private LogMemoria logMemoria;

	private boolean iniciadoNFCe = false;
	private boolean iniciadoNFSe = false;
	private boolean iniciadoSAT = false;

	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;

	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
	private StringBuilder empCK_Nfse;
	private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;

	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;

	private String tipoEnvio = "";
	private int timeOutWS = 10000;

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
		mpConstFramework.put("TIMEOUTWS", "10000");

		// The default name takes the current counter as a suffix, so the second successful
		// instance is "FRAMEWORK_2". Any other name is kept as given, even if it repeats.
		nomeFachada = (strNomeInstancia.equals("FRAMEWORK") ? "FRAMEWORK_"
				+ numInstances : strNomeInstancia);

		if (!strParametroInicializacao.startsWith("@")) {
			throw new TelleviaComunicacaoException(
					"Não foi encontrado um identificador de configuração inciado por '@'.");
		}

		int iniFramework = -1;
		String strComunicacao = "";
		String strConfFramework = "";

		// The text is split around "@FRAMEWORK". With "@FRAMEWORK(LOGMEMORIA=0)@SOCKET(...)" the
		// framework block is "@FRAMEWORK(LOGMEMORIA=0)" and the rest is read as the communication
		// block.
		iniFramework = strParametroInicializacao.indexOf("@FRAMEWORK");

		if (iniFramework != -1) {

			strConfFramework = strParametroInicializacao
					.substring(iniFramework);

			if (strConfFramework.indexOf("(") == -1
					|| strConfFramework.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException(
						"Formatação incorreta. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK");
			}

			// Only text up to the first ')' after "@FRAMEWORK" belongs to the framework block.
			strConfFramework = strConfFramework.substring(0,
					strConfFramework.indexOf(")") + 1);

			// The framework block is applied before the first log line and before the
			// communication object is built.
			definirValorFramework(strConfFramework);
		}

		log(1, "Faz nova fachada [Instancia = " + numInstances
				+ "]");

		if (iniFramework == -1) {
			strComunicacao = strParametroInicializacao;
		} else if (iniFramework == 0) {
			// When the framework block comes first, the first ')' in the whole string closes it,
			// so the communication text starts right after it.
			strComunicacao = strParametroInicializacao
					.substring(strParametroInicializacao.indexOf(")") + 1);
		} else {
			strComunicacao = strParametroInicializacao.substring(0,
					strParametroInicializacao.indexOf("@FRAMEWORK"));
		}

		iniFramework = strComunicacao.indexOf("@");

		if (iniFramework == -1) {
			// With no '@' left in the communication text, the default communication is used.
			comm = AComunicacao.COMUNICACAO_PADRAO;
		} else {
			if (strComunicacao.indexOf("(") == -1
					|| strComunicacao.indexOf(")") == -1) {
				throw new TelleviaComunicacaoException(
						"Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação.");
			}

			// Only the first '@...(...)' communication block is kept; anything after its ')' is
			// ignored.
			strComunicacao = strComunicacao.substring(iniFramework,
					strComunicacao.indexOf(")") + 1);

			Map<String, String> mpComunicacao = new HashMap<String, String>();
			definirValorComunicacao(mpComunicacao, strComunicacao);

			comm = AComunicacao.getComunicacao(context, mpComunicacao);
		}
		// The counter advances only after a successful construction, so a failed attempt does not
		// use up a suffix number.
		numInstances++;
		log(16, "Nova Fachada criada!");
	}

	private void log(int level, String msgLog) {
		TelleviaLogger.getReference().log(level, nomeFachada, msgLog);
	}

	public static String retornaVersao() {
		// The version comes out zero-padded, for example "03.18.85".
		return String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION,
				BUILD_VERSION);
	}

	public static TelleviaMobile inicializar(String parametroInicializacao)
			throws TelleviaException {
		return inicializar("FRAMEWORK", parametroInicializacao);
	}

	public static TelleviaMobile inicializar(String nomeInstancia,
			String parametroInicializacao) throws TelleviaException {
		return inicializar(null, nomeInstancia, parametroInicializacao);
	}

	public static TelleviaMobile inicializar(Context context,
			String parametroInicializacao) throws TelleviaException {
		return inicializar(context, "FRAMEWORK", parametroInicializacao);
	}


	/**
	 * The settings map may not exist yet, so TRATAEXCECAO is read from the raw parameter text.
	 * "TRATAEXCECAO=true" rethrows because of toUpperCase. Any other value, or no key at all,
	 * gives null.
	 */
	public static TelleviaMobile inicializar(Context context, String nomeInstancia,
			String parametroInicializacao) throws TelleviaException {

		try {
			return new TelleviaMobile(context, nomeInstancia, parametroInicializacao);
		} catch (TelleviaComunicacaoException dce) {
			int pos = parametroInicializacao.indexOf("TRATAEXCECAO");
			if (pos != -1) {
				String par = parametroInicializacao.substring(pos);
				par = par.substring(par.indexOf("=") + 1).toUpperCase();
				if (par.startsWith("TRUE"))
					throw dce;
			}
		} catch (Exception e) {
			int pos = parametroInicializacao.indexOf("TRATAEXCECAO");
			if (pos != -1) {
				String par = parametroInicializacao.substring(pos);
				par = par.substring(par.indexOf("=") + 1).toUpperCase();
				if (par.startsWith("TRUE"))
					throw new TelleviaException(
							"Não pôde construir a fachada.[CAUSE : "
									+ e.getMessage() + "]");
			}
		}
		return null;
	}

	public int iniciarComunicacao() throws TelleviaException {

		try {
			log(16, "Inicio tentativa de conexão");
			comm.iniciar();
			return 0;
		} catch (TelleviaComunicacaoException dce) {
			// Only the exact value "FALSE" suppresses the exception. Any other value rethrows it.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw dce;
		}

	}

	public int fecharComunicacao() throws TelleviaException {

		try {
			comm.fechar();
			return 0;
		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw dce;
		}

	}

	/**
	 * XOR of the low bytes of every char. "AB" gives 0x41 ^ 0x42 = 0x03. The result always has
	 * three chars: the checksum, a padding char, and 0x00.
	 */
	public String checkSum(String comando) {
		long uszXORR = 0;
		long aux;

		char[] cComando = comando.toCharArray();
		char[] checkSumCalc = new char[3];

		// Calculo o checksum do comando
		for (int i = 0; i < comando.length(); i++) {
			aux = (uszXORR ^ cComando[i]);
			// The mask keeps the running value in 0..255, even for chars above 0xFF.
			uszXORR = (aux & 0xFF);
		}

		// Passo o valor do checksum para o retorno
		checkSumCalc[0] = (char) uszXORR;
		checkSumCalc[1] = 0x00;
		checkSumCalc[2] = 0x00;

		// Casos que o checksum dá um caractere de controle, e portanto deve se
		// adicionar um byte sujo para não ocorrer problemas na comunicação
		if ((uszXORR == 27) || (uszXORR == 28) || (uszXORR == 29)
				|| (uszXORR == 0)) {
			// Values 0, 27, 28 and 29 are followed by 0x0D instead of 0x00. 28 is also the frame
			// start used by enviarComando_FS.
			checkSumCalc[1] = 0x0D;
		}

		// Retorno a função com o checksum
		return new String(checkSumCalc);

	}

	/**
	 * Errors are only logged, so the caller gets null instead of an exception. Only already bonded
	 * devices are listed, each as "address [name]".
	 */
	public static List<String> retornaDispositivosBluetooth()
			throws TelleviaException {

		TelleviaLogger.getReference().log(4097, "DISCOVERY",
				"Início de discovery.");

		List<String> lsDispositivos = null;

		try {
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBtAdapter == null) {
				throw new TelleviaComunicacaoException(
						"Bluetooth não está presente ou está desligado.");
			}

			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();
			}

			// The adapter is polled at most 10 times, 100 ms apart (about 1 s), and the 11th check
			// throws.
			int numTentativas = 1;
			boolean clear = false;

			while (!clear) {

				if (mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
					clear = true;
				} else if (numTentativas > 10) {
					throw new TelleviaComunicacaoException(
							"Bluetooth não está presente ou está desligado.");
				} else {
					numTentativas++;
					Thread.sleep(100);
				}

			}

			mBtAdapter.startDiscovery();

			// Aguarda o inicio do discovery
			while (!mBtAdapter.isDiscovering()) {
			}

			// Discovery is cancelled as soon as it has started. The list comes from the bonded
			// set, not from discovered devices.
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
			TelleviaLogger.getReference().log(69632, "DISCOVERY",
					"Erro ao tentar localizar algum dispositivo apto a se conectar. CAUSA["
							+ e.getMessage() + "]");
		}

		TelleviaLogger.getReference().log(4112, "DISCOVERY",
				"Discovery finalizado.");

		return lsDispositivos;
	}

	public int enviarComando(String comando) throws TelleviaException {

		log(1, "enviarComando(" + comando + ")");
		boolean ret = false;

		try {

			// Every send resets the product type to OUTRO. Callers that need ECF must set it after
			// the send.
			comm.produto = OUTRO;

			preDispatch(dispatchEnvio);

			ret = comm.escreverDados(comando);

			posDispatch(dispatchEnvio);

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				ret = false;
			else
				throw dce;
		}

		log(16,
				"enviarComando [" + (ret ? 0 : -1) + "]");

		return (ret ? 0 : -1);

	}

	public int enviarComandoDual(String comando) throws TelleviaException {

		log(1, "enviarComando(" + comando + ")");
		boolean ret = false;

		try {

			comm.produto = OUTRO;

			preDispatch(dispatchEnvio);

			Tellevia objTellevia = new Tellevia();

			// Markup tags become the printer's formatting sequences. "<l>" becomes a newline and
			// "</l>" is removed.
			ret = comm.escreverDados(comando
					.replace("<b>", objTellevia.negritoLiga)
					.replace("</b>", objTellevia.negritoDesliga)
					.replace("<s>", objTellevia.sublinhadoLiga)
					.replace("</s>", objTellevia.sublinhadoDesl)
					.replace("<ce>", objTellevia.centLiga)
					.replace("</ce>", objTellevia.centDesliga)
					.replace("<c>", objTellevia.condLiga)
					.replace("</c>", objTellevia.condDesl)
					.replace("<l>", "\n").replace("</l>", ""));

			posDispatch(dispatchEnvio);

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				ret = false;
			else
				throw dce;
		}

		log(16, "enviarComando [" + (ret ? 0 : -1) + "]");

		return (ret ? 0 : -1);

	}

	/**
	 * Unlike the public send and read methods, this one skips the dispatch steps. The result
	 * reflects only the read.
	 */
	private int enviarReceberComandoInterno(String comando, char[] retorno)
			throws TelleviaException {

		log(1, "enviarReceberComandoInterno(" + comando
				+ ")");
		boolean ret = false;

		try {

			comm.produto = OUTRO;

			ret = comm.escreverDados(comando);

			ret = comm.lerDados(retorno);

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				ret = false;
			else
				throw dce;
		}

		log(16, "enviarComando [" + (ret ? 0 : -1) + "]");

		return (ret ? 0 : -1);

	}

	public int enviarBitMapNonus(String qrCode) throws TelleviaException {
		log(1, "enviarBitMapNonus");
		boolean ret = false;

		try {

			comm.produto = OUTRO;

			preDispatch(dispatchEnvio);

			comm.escreverQrCode(qrCode);
			ret = true;

			posDispatch(dispatchEnvio);

		} catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				ret = false;
			else
				throw dce;
		}

		log(16, "enviarComando [" + (ret ? 0 : -1) + "]");

		return (ret ? 0 : -1);
	}

	public int respostaComando(char[] retorno) throws TelleviaException {

		log(1, "respostaComando( <Buffer de Tamanho "
				+ retorno.length + ">)");
		boolean ret = false;

		try {

			preDispatch(dispatchResposta);

			ret = comm.lerDados(retorno);

			posDispatch(dispatchResposta);

		} catch (TelleviaException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				ret = false;
			else
				throw dce;
		}

		log(16, "respostaComando ["
				+ new String(retorno).trim() + "] >> " + (ret ? 0 : -1)
				+ " <<");

		return (ret ? 0 : -1);

	}

	public int enviarResponderComando(String comando, char[] retorno)
			throws TelleviaException {

		// The response is read only when the send returned 0.
		int ret = enviarComando(comando);

		if (ret == 0) {
			ret = respostaComando(retorno);
		}

		return ret;

	}

	public int retornarStatusConexao() {

		if (comm.isConnected())
			return 0;
		else
			return -1;

	}

	public int retornarParametros(String paramConf, String[] ValorRet)
			throws TelleviaException {

		try {

			int posValorRet = 0;

			if (!paramConf.trim().startsWith("@")) {
				throw new TelleviaException(
						"Parametro inválido, deve iniciar por @.");
			}

			// '@', ';' and spaces all separate blocks, so a block must not contain spaces.
			// "@FRAMEWORK(A, B)" gives "FRAMEWORK(A," and "B)", and the second has no '(' and
			// throws.
			String[] param = paramConf.split("[@; ]+");

			for (int i = 1; i < param.length; i++) {

				String strConf = param[i];

				if (strConf.trim().equals("")) {
					continue;
				}

				if (strConf.indexOf("(") == -1 || strConf.indexOf(")") == -1) {
					throw new TelleviaComunicacaoException(
							"Parametro incorreto. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @FRAMEWORK");
				}

				if (strConf.startsWith("FRAMEWORK")) {

					// "FRAMEWORK(LOGMEMORIA,TIMEOUTWS)" yields the keys "LOGMEMORIA" and
					// "TIMEOUTWS". Values fill ValorRet in that order.
					String[] strParametros = param[i].substring(
							param[i].indexOf("(") + 1)
							.split("[(),]+");

					for (int j = 0; j < strParametros.length; j++) {

						if (strParametros[j].trim().equals("")) {
							continue;
						}

						String strValor = mpConstFramework
								.get(strParametros[j]);

						if (strValor == null) {
							throw new TelleviaComunicacaoException(
									"Parametro incorreto. Não foi possível encontrar a chave '"
											+ strParametros[j]
											+ "' no identificador de configuração @FRAMEWORK");
						}

						// ValorRet needs one slot per key across all blocks. A short array throws,
						// and the generic catch turns that into -1 or a wrapped exception.
						ValorRet[posValorRet] = strValor;
						posValorRet++;

					}

				} else if (strConf.startsWith("SOCKET")
						|| strConf.startsWith("BLUETOOTH")) {

					String[] strParametros = param[i].substring(
							param[i].indexOf("(") + 1)
							.split("[(),]+");

					for (int j = 0; j < strParametros.length; j++) {

						if (strParametros[j].trim().equals("")) {
							continue;
						}

						String strValor = comm.getParameter(strParametros[j]);

						if (strValor == null) {
							throw new TelleviaComunicacaoException(
									"Parametro incorreto. Não foi possível encontrar a chave '"
											+ strParametros[j]
											+ "' no identificador de configuração @FRAMEWORK");
						}

						ValorRet[posValorRet] = strValor;
						posValorRet++;

					}

				} else {
					throw new TelleviaException(
							"Configuração incorreta ou inexistente. [" + strConf
							+ "].");
				}

			}

		} catch (TelleviaException de) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw de;
		} catch (Exception e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw new TelleviaException(
						"Erro ao pegar os parâmetros. [CAUSE :" + e.getMessage()
						+ "]");
		}

		return 0;

	}

	public String retornarParametroFramework(String strParametro) {

		if (strParametro == null) {
			return null;
		}

		if (mpConstFramework.containsKey(strParametro)) {
			return mpConstFramework.get(strParametro);
		} else {
			return null;
		}

	}

	public String retornarParametroComunicacao(String strParametro) {

		if (strParametro == null) {
			return null;
		}

		try {

			return comm.getParameter(strParametro);

		} catch (TelleviaComunicacaoException dce) {
			return null;
		}

	}

	public int enviarComando_FS(String tipoComando, String comando,
			char[] retorno) throws TelleviaException {

		int ret = -1;
		String strRet = "";
		int posRet = 0;

		try {

			// The first three chars are the decimal code of the command char: "201ABC" sends char
			// 201 with the parameter "ABC".
			char caracterComand = (char) Integer.parseInt(comando.substring(0,
					3));

			String strParametro = comando.substring(3);

			// Frame layout: char 28, the command type, the command char, the parameters, then the
			// three checksum chars.
			String strCmdBaixoNivel = (char) 28 + tipoComando
					+ caracterComand + strParametro;

			strCmdBaixoNivel += checkSum(strCmdBaixoNivel);

			ret = enviarComando(strCmdBaixoNivel);

			if (ret == 0) {

				// This must follow enviarComando, which resets the product type to OUTRO.
				comm.produto = ECF;
				ret = respostaComando(retorno);

			}

			strRet = new String(retorno);

			posRet = strRet.indexOf(":");

			if (posRet == -1) {

				throw new TelleviaECFException(-1,
						"Impressora obteve um erro na recepção e não pode completar a resposta. [Retorno : "
								+ new String(retorno) + "]");

			}

			// Only the text from the first ':' on is examined. ":00000" means success, and chars 1
			// to 5 hold the error code.
			strRet = strRet.substring(posRet);

			log(4097, "Retorno -> '" + strRet + "'");

			// For "R" commands the error code is not checked.
			if (!strRet.startsWith(":00000") && !tipoComando.equals("R")) {

				int iCod = Integer.parseInt(strRet.substring(1, 6));

				throw new TelleviaECFException(iCod,
						"Impressora recebeu o comando mas retornou erro. [Retorno : "
								+ new String(retorno) + "]");

			}

			// On an "F" command, a '4' right after the five-digit code leads to
			// aguardaCompactacao, whose result becomes the return value.
			if ((strRet.charAt(0) == ':') && (strRet.charAt(6) == '4')
					&& (strCmdBaixoNivel.length() > 2)
					&& (tipoComando.equals("F"))) {

				ret = aguardaCompactacao(retorno);

			}

		} catch (TelleviaException de) {

			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			else
				throw de;

		}

		return ret;

	}

	/**
	 * These wrappers compile without a throws clause only because TelleviaException is unchecked, so
	 * callers are never forced to catch it.
	 */
	public int enviarComando_FS_F(String comando, char[] retorno) {
		return enviarComando_FS("F", comando, retorno);
	}

	public int enviarComando_FS_R(String comando, char[] retorno) {
		return enviarComando_FS("R", comando, retorno);
	}

	public int enviarComando_FS_C(String comando, char[] retorno) {
		return enviarComando_FS("C", comando, retorno);
	}


	/**
	 * Polls the printer with status command 29 6 every 200 ms until the reply holds '0' or '8' at
	 * position 6, then waits one more second and returns the reply result. It returns -1 as soon
	 * as sending or reading fails, and it loops for as long as neither status arrives. retorno
	 * needs at least 7 slots.
	 */
	private int aguardaCompactacao(char[] retorno) {
		int iRetorno = -1;
		char chStatus[] = {29, 6};

		while (true) {
			// Envia comando 29 6
			iRetorno = enviarComando(new String(chStatus));
			if (iRetorno < 0) {
				return -1;
			}

			// Aguarda retorno
			log(4096, "Aguardando Compactação");
			// The buffer is blanked before each read so a character left over from the previous
			// poll is not taken as the status at position 6.
			for (int i = 0; i < retorno.length; i++) {
				retorno[i] = ' ';
			}
			iRetorno = respostaComando(retorno);
			if (iRetorno < 0) {
				return -1;
			}

			// Status '0' ou '8' na posição 6 encerra a espera
			if (retorno[6] == '0' || retorno[6] == '8') {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					throw new TelleviaException("Aguarda Compactação com erro. [CAUSE : " + e.getMessage() + "]");
				}
				return iRetorno;
			}
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
				throw new TelleviaException("Aguarda Compactação com erro. [CAUSE : " + e.getMessage() + "]");
			}
		}
	}

	/**
	 * Função responsável por carregar bitmaps promocionais.<br>
	 * 
	 * @param strPathBMP
	 * Endereço onde a imagem se encontra no formato BMP.
	 * @param strIndice
	 * Indice de armazenamento do bitmap.
	 * @param strOrientacao
	 * Orientação do protocolo [0-Normal/1-90/2-180/3-270]
	 */
	public void eCarregarBitmapPromocional_ECF (String strPathBMP, String strIndice, String strOrientacao) throws TelleviaException {
		try {
			final int iMaxAlturaLogoTopo = 200;
			int width; // largura em pixels da imagem 
			int height; // altura em pixels da imagem
			int iFileSize;
			byte[] geral = NFCe.lerArquivoBytes(strPathBMP);
			int BM[] = new int[geral.length];
			boolean bLogoTopo = false;
			boolean bBottomUp = true;
			int[] Dados = new int[geral.length];
			int[] DadosAux = new int[geral.length];
			//verificar se a impressora é logo topo (para definir a restricao do tamanho da imagem)
			String codLogo = "";
			String tamanho = "";
			String indice = "";
			String orientacao = "";
			String comando = null;
			char[] ret = new char[100];
			int contAux = 0;
			// Java bytes are signed, so negatives are shifted into 0..255 before the shifts below.
			// For example, byte -1 becomes 255.
			for (int i = 0; i < geral.length; i++) {
				if (geral[i] < 0) {
					BM[i] = 256 + geral[i];
				}
				else {
					BM[i] = geral[i];
				}
			}
			// bytes 18 a 21 (little endian): largura em pixels
			width = (BM[21] << 24) | (BM[20] << 16) | (BM[19] << 8) | BM[18];
			// bytes 22 a 25 (little endian): altura em pixels
			height = (BM[25] << 24) | (BM[24] << 16) | (BM[23] << 8) | BM[22];
			if (width == 576) {//impressora de 80mm (logo topo)
				if (height > 0 && height <= iMaxAlturaLogoTopo) {
					bLogoTopo = true;
				}
			}//impressora de 58mm (logo base)
			else {
				if (height > 0 && height <= 200) {
					if (width > 0 && width <= 200) {
						bLogoTopo = false;
					}
				}
			}
			
			iFileSize = geral.length;
			// tamanho multiplo de 4
			int iTamanhoColuna = (iFileSize/height);
			// tamanho multiplo de 8
			int iRealTamanhoColuna = (width/8);

			// saber se temos que fazer o padding para forcar o multiplo de 8
			int iResto = (width % 8);
			char uszMask;
			if (iResto > 0) {
				iRealTamanhoColuna++;
				uszMask = (char)( 0xFF & ~(0xFF >> iResto)); 
			} //mascara
			else {
				uszMask = (char)0xFF;
			}
			//Linhas
			if(height < 0) {  // top down
				bBottomUp = false;
				height *= (-1);
			}

			/* FIM do calculo de Largura (width) e Altura (height) */
			/* ***************************************************** */
			
			int auxConv = 0;
			// Pixel data starts at offset 62: a 14-byte file header, a 40-byte info header and a
			// two-entry palette. Each byte is bit-inverted, and since ~ on an int goes negative,
			// it is brought back into 0..255.
			int i = 62;
			while (i < iFileSize) {
				auxConv = ~BM[i];
				if (auxConv < 0) {
					auxConv = 256 + auxConv;
				}
				DadosAux[i - 62] = auxConv;
				i++;
			}

			if (bBottomUp) {

				// Bottom-up files store the lowest image row first, so walking i downward emits
				// the top row first.
				for (i = height - 1; i >= 0; i--) {

					for (int j = 0; j < iRealTamanhoColuna; j++) {

						// linhas e colunas
						// linha * buffer_tamanho + coluna

						// este arquivo foi verificado com 188x157, sera utilizado
						// para controle pois nao foi possivel encontrar um metodo
						// que identificasse com viarias possibilidades (cada
						// impresora veja ela de uma forma)
						if (width == 188 && height == 157) {
							if (i > (height - 1) - 10 || i <= 1) {
								Dados[contAux] = 0;
							}
							else {
								Dados[contAux] = DadosAux[i * iTamanhoColuna + j + 14];
							}
						}
						else {
							Dados[contAux] = DadosAux[i * iTamanhoColuna + j];
						};

						// controle para padding do restante podendo manter 000
						// pois a impressora finalizara a impressao desconsiderando
						// coluna a esquerda
						if (j == iRealTamanhoColuna - 1) {
							Dados[contAux] =Dados[contAux] & uszMask;
						}

						// Each byte goes out as three decimal digits, so codLogo grows by 3
						// characters per byte.
						codLogo = codLogo + String.format("%03d", Dados[contAux]);
						contAux += 1;
					}
				}
			}

			// A non-numeric index or orientation throws NumberFormatException, which the
			// TelleviaException catch below does not intercept.
			indice = String.format("%02d", Integer.valueOf(strIndice));
			orientacao = String.format("%03d", Integer.valueOf(strOrientacao));
			tamanho = String.format("%04d", (contAux + 5), 16);
			// The width in dots (bytes times 8) and the height are each sent as a high byte and a
			// low byte, three digits apiece. For example, 24 bytes give 192, sent as "000" "192",
			// and height 157 gives "000" "157".
			String maisX = String.format("%03d",(iRealTamanhoColuna * 8) >> 8);
			String menosX = String.format("%03d",(iRealTamanhoColuna * 8) & 0x00ff);
			String maisY = String.format("%03d",(height >> 8));
			String menosY= String.format("%03d",(height & 0x00ff));

			comando = "216" + indice + tamanho + maisX + menosX + maisY + menosY + orientacao + codLogo;

			enviarComando_FS_C(comando, ret);

		}
		catch (TelleviaException exc) {
			throw new TelleviaException("Erro ao carregar bitmap: " + exc.getMessage());
		}
	}
	
	public int confParametros(String paramConf) throws TelleviaException{
		try {
			int iniFramework = -1;
			String strComunicacao = "";
			String strConfFramework = "";
			
			if (!paramConf.startsWith("@")) {
				throw new TelleviaComunicacaoException("Não foi identificado um identificador de configuração inciado por '@'.");
			}
			
			iniFramework = paramConf.indexOf("@FRAMEWORK");
			if (iniFramework != -1) {
				strConfFramework = paramConf.substring(iniFramework);
				
				if ((strConfFramework.indexOf(")") == -1 || strConfFramework.indexOf("(") == -1)) {
					throw new TelleviaComunicacaoException("Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração @FRAMEWORK");
				}
				strConfFramework = strConfFramework.substring(0, strConfFramework.indexOf(")") + 1);
				
				definirValorFramework(strConfFramework);
			}

			if (iniFramework == -1) {
				strComunicacao = paramConf;
			}else if (iniFramework == 0) {
				strComunicacao = paramConf.substring(paramConf.indexOf(")") + 1);
			}else {
				strComunicacao = paramConf.substring(0, paramConf.indexOf("@FRAMEWORK"));
			}
					
			iniFramework = strComunicacao.indexOf("@");
			if (iniFramework != -1) {
				if ((strComunicacao.indexOf("(") == -1 || strComunicacao.indexOf(")") == -1)) {
					throw new TelleviaComunicacaoException("Formatação incorreta. Não foi identificado o '(' e ')' que delimitam o identificador de configuração de Comunicação.");
				}
				
				// Only the text from the first '@' to the first ')' is kept.
				strComunicacao = strComunicacao.substring(iniFramework, strComunicacao.indexOf(")") + 1);
				
				Map<String, String> mpComunicacao = new HashMap<String, String>();
				
				definirValorComunicacao(mpComunicacao, strComunicacao);
				
				// An existing connection is updated key by key, TIPO and NOME included, instead of
				// being recreated.
				if (comm != null) {
					Iterator<String> itKey = mpComunicacao.keySet().iterator();
					while (itKey.hasNext()) {
						String chave = itKey.next();
						definirValorComunicacao(chave, mpComunicacao.get(chave));
					}
				}else {
					comm = AComunicacao.getComunicacao(context, mpComunicacao);
				}
				
				blFlagAplicaComunicacao = true;
			}
			
			// Runs even when only @FRAMEWORK settings were given.
			posDispatch(dispatchParametro);

			return 0;
		}catch (TelleviaComunicacaoException dce) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return -1;
			}else {
				throw dce;
			}
		}
	}
	
	private void definirValorComunicacao(Map<String, String> mpComunicacao, String strComunicacao) {
		String[] argsConf = strComunicacao.split("@|\\(|\\)|;");
		
		if (argsConf.length < 3 || argsConf[1].trim().equals("")) {
			throw new TelleviaComunicacaoException("Não foi encontrado parâmetros para o identificador de Comunicação.");
		}
		
		for (int i = 2; i < argsConf.length; i++) {
			if (argsConf[i].trim().equals("")) {
				throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificador de Comunicação.");
			} 
			
			String[] valores = argsConf[i].split("=");
			
			// A value containing '=' or an empty value is rejected. A repeated key keeps its last
			// value.
			if (valores.length != 2) {
				throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificador de Comunicação.");
			}
			
			mpComunicacao.put(valores[0].toUpperCase().trim(), valores[1]);
		}
		
		if (!mpComunicacao.containsKey("NOME")) {
			mpComunicacao.put("NOME","##" + numInstances);
		}
		
		// TIPO is written last, so a parameter named TIPO is always overwritten by the type.
		mpComunicacao.put("TIPO", argsConf[1].toUpperCase()); 
	}
	
	private void definirValorFramework(String strConfFramework){
		String[] argsConf = strConfFramework.split("@FRAMEWORK|\\(|\\)|;");

		if (argsConf.length < 3) {
			throw new TelleviaComunicacaoException("Não foi encontrado parâmetros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");
		}
		
		for (int i = 2; i < argsConf.length; i++) {
			if (argsConf[i].trim().equals("")) {
				throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificado @FRAMEWORK.");
			} 
			
			int pos = argsConf[i].indexOf('=');
			if (pos <= 0) {
				throw new TelleviaComunicacaoException("Parâmetro de inicialização incorreto! Cheque o parâmetro " + (i - 1) + " do identificado @FRAMEWORK.");
			}
			
			String chave = argsConf[i].substring(0,pos);
			String valor = argsConf[i].substring(pos + 1);
			
			if (!mpConstFramework.containsKey(chave.toUpperCase().trim())) {
				throw new TelleviaComunicacaoException("Parâmetro do identificado @FRAMEWORK inesistente! Parametro[" + chave + "=" + valor + "]");
			}
			
			mpConstFramework.put(chave.toUpperCase().trim(), valor);
			
			if (chave.equalsIgnoreCase("LOGMEMORIA")) {
				// A positive value starts the memory log with that capacity and zero closes it; a
				// negative value is only stored. Non-numeric text throws NumberFormatException out
				// of confParametros.
				int capacidade = Integer.parseInt(valor); 
				if (capacidade > 0) {
					logMemoria.iniciaLog(capacidade);
				}else if (capacidade == 0) {
					logMemoria.fechaLog();
				}
			} else if ( chave.equalsIgnoreCase("TIMEOUTWS") ) {
				timeOutWS = Integer.valueOf( valor );
			}
		}
	}
	
	private void definirValorComunicacao(String strChave, String strValor) throws TelleviaException {
		comm.setParameter(strChave, strValor);
	}

	/**
	 * comm must already exist, from confParametros with a communication block; otherwise this
	 * throws NullPointerException.
	 */
	public void setContext(Context context) {
		this.context = context;
		comm.setContext(context);
	} 
	private void construtorNFCe() {
		nf = new NFCe();
		iniciadoNFCe = true;
	} 
	private void construtorNFSe() {
		ns = new NFSe();
		iniciadoNFSe = true;
	} 
	private void construtorSAT() {
		sat = new Sat();
		iniciadoSAT = true;
	}


	void GerarXML () throws TelleviaException {
		if (!iniciadoNFCe) {
			construtorNFCe();
		}
		
		
	 try{
		nf.GerarXmlAuxiliar();
	 } catch(TelleviaException e) {
		throw e;   
	 }
	    
	}	
	/**
	 * Insere informações relacionadas a Tags de um cabeçalho NFCe.
	 */
	public int RegAlterarValor_NFCe(String StrTagNFCe,String StrValorTagNFCe) throws TelleviaException {
    	if (!iniciadoNFCe) {
    		construtorNFCe();
    	}
    	
    	try {
    		nf.GerarXmlAuxiliar();
    		// The third argument selects the document kind: 0 NFSe, 1 NFCe, 2 SAT.
    		int ret  = NFCe.RegAlterarValor(StrTagNFCe, StrValorTagNFCe, 1);
    		log(16, "RegAlterarValor_NFCe [ Registro alterado com sucesso. Tag: " + StrTagNFCe + " | Valor: " + StrValorTagNFCe + "]" );
    		return ret ;
    	} catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    // With TRATAEXCECAO "FALSE", the error becomes a return of NFCe.erro, and the SAT
			    // and NFSe methods do the same.
			    return NFCe.erro;
    		}else {
    			log(16, "RegAlterarValor_NFCe [ " + e.getMessage().toString() + "]" );
    			throw e;
    		}
    	}
	}	
	
	/**
	* Insere informações relacionadas ao cabeçalho do SAT.
	*/
	public int RegAlterarValor_SAT(String StrTagSAT,String StrValorTagSAT) throws TelleviaException {
		if (!iniciadoSAT) {
			construtorSAT();
		}
	   	try {
			sat.GerarXmlAuxiliar();
			int ret  = Sat.RegAlterarValor(StrTagSAT, StrValorTagSAT, 2);
			log(16, "RegAlterarValor_SAT [ Registro alterado com sucesso. Tag: " + StrTagSAT + " | Valor: " + StrValorTagSAT + "]" );
			return ret ;
	   	} catch(TelleviaException e) {
	   		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	   			return NFCe.erro;
	   		}
	   		else {
	   			log(16, "RegAlterarValor_SAT [ " + e.getMessage().toString() + "]" );
	   			throw e;
	   		}
	   	}
	}

	public int RegAlterarValor_NFSe(String StrTagNFSe,String StrValorTagNFSe) throws TelleviaException {
    	if (!iniciadoNFSe) {
    		construtorNFSe();
    	}
    	try {
    		ns.GerarXmlAuxiliar();
    		int ret  = NFSe.RegAlterarValor(StrTagNFSe, StrValorTagNFSe, 0);
    		log(16, "RegAlterarValor_NFSe [ Registro alterado com sucesso. Tag: " + StrTagNFSe + " | Valor: " + StrValorTagNFSe + "]" );
    		return ret;
    	} catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
    		}
    		else {
    			log(16, "RegAlterarValor_NFSe [ " + e.getMessage().toString() + "]" );
    			throw e;
    		}
    	}
	}


	/**
     * Retorna o valor de uma Tag de um cabeçalho NFSe.
     */
	public int RegRetornarValor_NFSe(String pszTagNFCe, char [] pszValorRetTagNFCe) throws TelleviaException {
    	if (!iniciadoNFSe) {
    		construtorNFSe();
    	}
    	try {
    		ns.GerarXmlAuxiliar();
    		int ret = NFSe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 0);
    		log(16, "RegRetornarValor_NFSe [ Registro retornado com sucesso. Tag: " + pszTagNFCe );
    		return ret  ;
    	} catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
    		} else {
    			log(16, "RegRetornarValor_NFSe [ " + e.getMessage().toString() + "]" );
    			throw e;
    		}
    	}
	}

	/**
     * Retorna o valor de uma Tag do cabeçalho de um SAT.
	 */
	public int RegRetornarValor_SAT(String pszTagSAT, char[] pszValorRetTagSAT) throws TelleviaException{
		if (!iniciadoSAT) {
			construtorSAT();
		}
		try {
			sat.GerarXmlAuxiliar();
			int ret = Sat.retornarValorTag(pszTagSAT, pszValorRetTagSAT, 2);
			log(16, "RegRetornarValor_SAT [ Registro retornado com sucesso. Tag: " + pszTagSAT );
			return ret ;
		} catch(TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
			} else {
				log(16, "RegRetornarValor_SAT [ " + e.getMessage().toString() + "]" );
				throw e;
			}
		}			
	}

	/**
	 * Retorna o valor de uma Tag de um cabeçalho NFCe.
	 */
	public int regRetornarValor_NFCe(String pszTagNFCe, char[] pszValorRetTagNFCe) throws TelleviaException {
    	if (!iniciadoNFCe) {
    		construtorNFCe();
    	}
		try {
    		nf.GerarXmlAuxiliar();
    		int ret = NFCe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 1);
        	log(16, "regRetornarValor_NFCe [ Registro encontrado. Tag: " + pszTagNFCe + " | Valor: " + pszValorRetTagNFCe + "]" );
        	return ret ;
		} catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
    		}
    		else {
    			log(16, "regRetornarValor_NFCe [ " + e.getMessage().toString() + "]" );
    			throw e;
    		}
		}
	} 

	
	public int aCFAbrir_NFCe(String pszCPF, String pszNome, String pszLgr, String psznro, String pszBairro,
        String pszcMun, String pszMunicipio, String pszUF, String pszCEP) throws TelleviaException {
        try {
            if (!iniciadoNFCe) {
    		    construtorNFCe();
    		}
    		nf.GerarXmlAuxiliar();

    		String[] valor = {pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

    		nf.abrirNFCePersistencia(valor); // Abre persistencia NFCe. 

    		log(16, "aCFAbrir_NFCe [ Registrado com sucesso " + valor + "]");
    		// Both success and a handled failure return NFCe.erro.
    		return NFCe.erro;        

        } catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
    		}
    		else {
                log(16, "aCFAbrir_NFCe [ Erro: " + e.getMessage() + "]");
                throw e;
    		}
        }
    }

	/**
	 * No throws clause is needed here because TelleviaException is unchecked.
	 */
	public int aCFAbrirNumSerie_NFCe(String pszNNF, String pszNSerie, String pszCPF, String pszNome, String pszLgr,
		String pszNro, String pszBairro, String pszcMun, String pszMunicipio, String pszUF, String pszCEP){

        try {
            if (!iniciadoNFCe) {
    		    construtorNFCe();
    		}
    		nf.GerarXmlAuxiliar();

    		String[] valor = {pszNNF, pszNSerie, pszCPF, pszNome, pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

    		nf.abrirNumSeriePersistencia(valor); // Abre persistencia NFCe. 

    		log(16, "aCFAbrirNumSerie_NFCe [ Registrado com sucesso, Nnf " + pszNNF + " e Série " + pszNSerie + " ]" );
    		return NFCe.erro;            

        } catch(TelleviaException e) {
    		if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
			    return NFCe.erro;
    		}else {
                log(16, "aCFAbrirNumSerie_NFCe [ Erro: " + e.getMessage() + "]");
                throw e;
    		}
        }
    }


    /**
     * Facade over a single NFCe instance. Every public method follows the same order: create the
     * instance on first use, rebuild the auxiliary XML, run the operation, then log. On
     * TelleviaException, the TRATAEXCECAO entry decides whether the error is returned as a code or
     * rethrown.
     */

	
	 /**
	 * Vender item no CF-e.
	 * @param pszCargaTributaria
	 * @param pszQuantidade
	 * @param pszPrecoUnitario
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @param pszCodigoItem
	 * @param pszUnidadeMedida
	 * @param pszDescricaoItem
	 * @return
	 */	
	public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade,
			String pszPrecoUnitario, String pszTipoDescAcresc,
			String pszValorDescAcresc, String pszCodigoItem,	
			String pszUnidadeMedida, String pszDescricaoItem) throws TelleviaException
	{ 
		// Initialisation sits outside the try, so a TelleviaException from construtorNFCe propagates
		// regardless of TRATAEXCECAO.
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{				
			// Must run before the sale is recorded, as in every other command here, so the
			// operation always acts on freshly built auxiliary XML.
			nf.GerarXmlAuxiliar();	
			// Built in parameter order, so reordering the arguments changes what arrives at each
			// index of venderNFCePersistencia.
			String [] valor = {pszCargaTributaria,pszQuantidade,pszPrecoUnitario,pszTipoDescAcresc,pszValorDescAcresc
				    ,pszCodigoItem,pszUnidadeMedida,pszDescricaoItem};
			nf.venderNFCePersistencia(valor);	
			
			log(16,"aCFVender_NFCe [ Registrado com sucesso "+valor+"]"); 
			
		}catch (TelleviaException e) {
			// mpConstFramework must contain TRATAEXCECAO. The comparison is case-sensitive, so
			// only exactly "FALSE" turns the exception into a returned code; any other value logs
			// and rethrows.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16,"aCFVender_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		// On success the method returns whatever NFCe.erro currently holds, which is the same
		// shared static read on the error path.
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS00 do CF-e.
	 * @param pszOrig
	 * @param pszCST
	 * @param pszModBC
	 * @param pszpICMS
	 * @return
	 */	 
	public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszModBC, String pszpICMS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{
			nf.GerarXmlAuxiliar();		
			String [] valor = {pszOrig,pszCST,pszModBC,pszpICMS};
			nf.configIcms00(valor);
		
			log(16, "aCFConfICMS00_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS00_NFCe [ Erro: "+e.getMessage()+"]");		
				// Rethrown although the method has no throws clause, so TelleviaException must be an
				// unchecked exception.
				throw e;
			}
		}		
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS40 do CF-e.
	 * @param pszOrig
	 * @param pszCST
	 * @param pszvICMSDeson
	 * @param pszMotDesICMS
	 * @return
	 */
	public int aCFConfICMS40_NFCe(String pszOrig, String pszCST, String pszvICMSDeson, String pszMotDesICMS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{
			// gerar XML Auxiliar
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszOrig,pszCST,pszvICMSDeson,pszMotDesICMS};
			nf.configIcms40(valor);
			
			log(16, "aCFConfICMS40_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS40_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS60 do CF-e
	 * @param pszOrig
	 * @param pszCST
	 * @param pszvBCSTRet
	 * @param pszvICMSSTRet
	 * @return
	 */	 
	public int aCFConfICMS60_NFCe(String pszOrig, String pszCST, String pszvBCSTRet, String pszvICMSSTRet)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszOrig,pszCST,pszvBCSTRet,pszvICMSSTRet};
			nf.configIcms60(valor);
			
			log(16, "aCFConfICMS60_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS60_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Configuração do campo PISAliq na emissão do CF-e
	 * @param pszCST
	 * @param pszpPIS
	 * @return
	 */
	public int aCFConfPisAliq_NFCe(String pszCST, String pszpPIS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpPIS};
			nf.configPisAliq(valor);
			
			log(16, "aCFConfPisAliq_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisAliq_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}
	

	 /**
	 * Configurar campo PISQtde na emissão do CF-e.
	 * @param pszCST
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfPisQtde_NFCe(String pszCST, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszvAliqProd};
			nf.configPisQtde(valor);
			
			log(16, "aCFConfPisQtde_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisQtde_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo PISNT na geração do CF-e
	 * @param pszCST
	 * @return
	 */
	public int aCFConfPisNT_NFCe(String pszCST)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST};
			nf.configPisNT(valor);
			
			log(16, "aCFConfPisNT_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisNT_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}
	

	 /**
	 * Configuração do Campo PISOutr na emissão do CF-e.
	 * @param pszCST
	 * @param pszpPIS
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfPisOutr_NFCe(String pszCST, String pszpPIS, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpPIS,pszvAliqProd};
			nf.configPisOutr(valor);
			
			log(16, "aCFConfPisOutr_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisOutr_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}		

	 /**
	 * Configurar campo CofinsAliq na emissão do CF-e.
	 * @param pszCST
	 * @param pszpCOFINS
	 * @return
	 */
	public int aCFConfCofinsAliq_NFCe(String pszCST, String pszpCOFINS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpCOFINS};
			nf.configCofinsAliq(valor);
			
			log(16, "aCFConfCofinsAliq_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsAliq_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;	
	}
	

	 /**
	 * Configurar campo CofinsQtde na emissão do CF-e
	 * @param pszCST
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfCofinsQtde_NFCe(String pszCST, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszvAliqProd};
			nf.configCofinsQtde(valor);
			
			log(16, "aCFConfCofinQtde_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinQtde_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Cofins NT
	 * @param pszCST 
	 * @return
	 */
	public int aCFConfCofinsNT_NFCe(String pszCST)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST};
			nf.configCofinsNT(valor);
			
			log(16, "aCFConfCofinsNT_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsNT_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Cofins outr
	 * @param pszCST 
	 * @param pszpCOFINS
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfCofinsOutr_NFCe(String pszCST, String pszpCOFINS, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpCOFINS,pszvAliqProd};
			nf.configCofinsOutr(valor);
			
			log(16, "aCFConfCofinsOutr_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsOutr_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Lei de Imposto na emissão do CF-e.
	 * @param strNCM
	 * @param strEx
	 * @param strTipo
	 * @param strNacionalFed
	 * @param strImportadoFed
	 * @param strEstadual
	 * @param strMun
	 * @return
	 */
	public int aCFConfLeiImposto_NFCe(String strNCM, String strEx,
			String strTipo, String strNacionalFed, String strImportadoFed,
			String strEstadual, String strMun)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {strNCM,strEx,strTipo,strNacionalFed,strImportadoFed,
			strEstadual,strMun};
			nf.confLeiImposto(valor);
			
			log(16, "aCFConfLeiImposto_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFConfLeiImposto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * O comando aCFVenderCompleto possui campos de configuração do produto encurtando o processo de emissão de CF-e.
	 * @param pszCargaTributaria
	 * @param pszQuantidade
	 * @param pszPrecoUnitario
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @param pszCodigoItem
	 * @param pszNCM
	 * @param pszCFOP
	 * @param pszUnidadeMedida
	 * @param pszDescricaoItem
	 * @param pszUsoFuturo
	 * @return
	 */
	public int aCFVenderCompleto_NFCe(String pszCargaTributaria,
			String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc,
			String pszCodigoItem, String pszNCM, String pszCFOP,
			String pszUnidadeMedida, String pszDescricaoItem,
			String pszUsoFuturo) throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			// gerar XML Auxiliar
			nf.GerarXmlAuxiliar();
			
			// Only failures are logged here; a successful sale writes no log line.
			nf.venderCompletoNFCePersistencia(pszCargaTributaria,pszQuantidade,pszPrecoUnitario,pszTipoDescAcresc,pszValorDescAcresc
			,pszCodigoItem ,pszNCM,pszCFOP, pszUnidadeMedida ,pszDescricaoItem,pszUsoFuturo);
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFVenderCompleto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}		
		
		return NFCe.erro;
	}

	 /**
	 * Com este comando é possivel configurar tags especificas na geração do CF-e.
	 * @param pszTagEstrutura
	 * @return
	 */

	public int aCFVenderXml_NFCe(String pszTagEstrutura) throws TelleviaException 
	{
		if(!iniciadoNFCe) 
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();	
			nf.lerXmlVenda(pszTagEstrutura);
			
			log(16, "aCFVenderXml_NFCe [realizado com sucesso]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFVenderXml_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Totaliza o Cupom Fiscal Eletrônico digitado.
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @return
	 */
	public int aCFTotalizar_NFCe (String pszTipoDescAcresc, String pszValorDescAcresc) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszTipoDescAcresc, pszValorDescAcresc};
			nf.totalizarNFCePersistencia(valor);
			
			log(16, "aCFTotalizar_NFCe [ Registrado com sucesso "+valor+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFTotalizar_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Lançar pagamento, modalidade CF-e e NFCe.
	 * @param pszFormaPgto
	 * @param pszValor
	 * @return
	 */
	public int aCFEfetuarPagamento_NFCe (String pszFormaPgto, String pszValor) throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszFormaPgto, pszValor};
			nf.pagarNFCePersistencia(valor);
			
			log(16, "aCFEfetuarPagamento_NFCe [ Registrado com sucesso "+valor+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFEfetuarPagamento_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Encerrar CF-e, modalidade CF-e e NFCe. 
	 * @param pszInfoAdic
	 * @return
	 */
	public int tCFEncerrar_NFCe (String pszInfoAdic) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();
			// The first argument is the literal field name "pszInfoAdic", not a variable; the
			// value travels in the second argument.
			nf.encerrarNFCePersistencia("pszInfoAdic", pszInfoAdic);
			
			log(16, "aCFEncerrar_NFCe [ Registrado com sucesso"+pszInfoAdic+"]");		
			
			// Assigned before either branch below, so contingency and XML generation both run with
			// tipoEnvio already set.
			tipoEnvio = "NFCE";
			
			// The keys contain a literal backslash, because "\\" is one backslash in Java. Either
			// tpEmis equal to "9" or offline emission equal to "1" sends the receipt to
			// contingency instead of normal XML generation.
			if(NFCe.pesquisarValor("IDE\\tpEmis", 1).equals("9") || NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1).equals("1"))
			{
				log(16, "Contingencia iniciada");
				iniciarContingenciaOnline(109);
			}
			else
			{
				log(16, "Gerar XML");
				GerarXML_migrate();	
			}
			
			// Overwrites the shared static NFCe.erro, so this and any later method returning
			// NFCe.erro report 1 while this setting is "1".
			if(NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1).equals("1"))
				NFCe.erro = 1;
			
			log(16, "tCFEncerrar_NFCe [ Realizado com sucesso]"); 
			// The persistence file is deleted only after every step above has succeeded. On any
			// exception it is kept, apart from the case handled in the catch.
			File arquivo = new File(Environment.getExternalStorageDirectory(),"Persistencia.txt" );
			arquivo.delete();
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "tCFEncerrar_NFCe [ Erro: "+e.getMessage()+"]");
				
				// Exact message match. The file is removed here only when exceptions are rethrown;
				// with TRATAEXCECAO "FALSE" the method returns before reaching this point and the
				// file stays.
				if(e.getMessage().equals("Encerramento foi feito em Contingência Offline"))
				{
					File arquivo = new File(Environment.getExternalStorageDirectory(),"Persistencia.txt" );
					arquivo.delete();
				}
				
				throw e;				
			}
		}	

		return NFCe.erro;
	}


	 /**
	 * Encerrar CF-e, modalidade CF-e e NFCe.
	 * @param pszInfoAdic
	 * @param pszInfoFisco
	 * @return
	 */
	public int tCFEncerrarConfigMsg_NFCe(String pszInfoAdic,
			String pszInfoFisco) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszInfoAdic,pszInfoFisco};
			nf.encerrarNFCeConfigMsgPersistencia(valor);
			
			log(16, "tCFEncerrarConfigMsg [ Registrado com sucesso]");
			
			// Same contingency choice as tCFEncerrar_NFCe, but this variant neither applies
			// AvisoContingencia nor deletes Persistencia.txt.
			tipoEnvio = "NFCE";
			
			if(NFCe.pesquisarValor("IDE\\tpEmis", 1).equals("9") || NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1).equals("1"))
			{
				iniciarContingenciaOnline(109);
			}
			else
			{
				GerarXML_migrate();
			}
			
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{				
				log(16, "tCFEncerrarConfigMsg [ Erro: "+e.getMessage()+"]");		
				throw e;				
			}
		}	

		return NFCe.erro;
	}


	/**
	 * Com este comando é possivel cancelar um item inteiro.
	 * @param pszNumItem
	 * @return
	 */
	public int aCFCancelarItem_NFCe(String pszNumItem) throws TelleviaException {
		
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			nf.cancelarItemNFCePersistencia(pszNumItem);
		
			log(16, "aCFCancelarItem [ Cancelado com sucesso item"+pszNumItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{					
				log(16, "aCFCancelarItem [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}	
	
	 /**
	 * Cancelar a quantidade parcial de um item no CF-e
	 * @param pszNumItem
	 * @param pszQuant
	 * @return
	 */
	public int aCFCancelarItemParcial_NFCe(String pszNumItem, String pszQuant)
	{
		try
		{
			// Unlike the other commands, initialisation is inside the try, so a TelleviaException
			// from construtorNFCe is also subject to TRATAEXCECAO.
			if(!iniciadoNFCe)
			{
			   construtorNFCe();	
			}
			nf.GerarXmlAuxiliar();
			nf.cancelarItemParcialNFCePersistencia(pszNumItem,pszQuant);
			log(16,"aCFCancelarItemParcial_NFCe  [ Cancelado com sucesso item"+pszNumItem +"]");	
			// Success returns the constant 1 rather than NFCe.erro.
			return 1;
		}
		catch(TelleviaException exc)
		{
			// com TRATAEXCECAO = FALSE apenas retorna o código de erro
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16,"aCFCancelarItemParcial_NFCe [ Erro: "+exc.getMessage()+"]");
				throw exc;
			}
		}	
	}




	// DESCONTOS, ACRESCIMOS
	 /**
	 * Lançar desconto ao item de cupom já digitado.
	 * @param iNumeroItem
	 * @param pszTipoDesc
	 * @param pszValorDesconto
	 * @return
	 */
	public int aCFLancarDescontoItem_NFCe(String iNumeroItem,
			String pszTipoDesc, String pszValorDesconto)  throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}	
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			// Discount and surcharge share one persistence call; only the final literal,
			// "DESCONTO" or "ACRESCIMO", tells them apart.
			nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoDesc,pszValorDesconto,"DESCONTO");
			
			log(16, "aCFDesconto_NFCe [ Desconto cadastrado com sucesso, item:"+iNumeroItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{					
				log(16, "aCFDesconto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		// Success returns 1, while the error path with TRATAEXCECAO "FALSE" returns NFCe.erro.
		return 1;		
	}

	
	 /**
	 * Lançar acréscimo ao item de cupom já digitado.
	 * @param iNumeroItem
	 * @param pszTipoAcrescimo
	 * @param pszValorAcrescimo
	 * @return
	 */
	public int aCFLancarAcrescimoItem_NFCe(String iNumeroItem,
			String pszTipoAcrescimo, String pszValorAcrescimo) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}	
		
		try
		{					
			nf.GerarXmlAuxiliar();
			
			// Same call as the discount method, selected by the literal "ACRESCIMO".
			nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoAcrescimo,pszValorAcrescimo,"ACRESCIMO");
			
			log(16, "aCFLancarAcrescimoItem_NFCe [ Acrescimo cadastrado com sucesso, item:"+iNumeroItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{				
				log(16, "aCFLancarAcrescimoItem_NFCe [ Erro: "+e.getMessage()+"]");	
				throw e;
			}
		}	

		return 1;		
	}


    /**
     * Entry points that lazily call construtorNFCe or construtorSAT while their flag is false. When
     * TRATAEXCECAO is "FALSE", failures return NFCe.erro without logging; otherwise they are logged
     * and rethrown. Most methods return whatever NFCe.erro currently holds rather than a fixed code.
     */

    
    
    /**
     * Realiza cancelamento de desconto de um item específico na nota 
     * 
     * @param iNumeroItem número do item que terá o desconto cancelado
     * @return retorno da função
     * @throws TelleviaException Exception
     */
    public int aCFCancelarDescontoItem_NFCe(String iNumeroItem) throws TelleviaException{
    	// Construction runs outside the try here, so a failure in it propagates whatever
    	// TRATAEXCECAO says. The same holds in the other methods that call it before their try.
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();
            nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "DESCONTO");

            log(16, "aCFCancelarDescontoItem_NFCe [ Cancelamento desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
            return 1;
            
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFCancelarDescontoItem_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Realiza o cancelamento de acréscimo de um item da nota.
     * 
     * @param iNumeroItem número do item a ter o acréscimo cancelado
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFCancelarAcrescimo_NFCe(String iNumeroItem) throws TelleviaException {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.cancelarDescAcrescNFCePersistencia(iNumeroItem, "ACRESCIMO");

            log(16, "aCFCancelarAcrescimo_NFCe [ Acrescimo desconto cadastrado com sucesso, item:" + iNumeroItem + "]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFCancelarAcrescimo_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Estorna um valor de um meio de pagamento para outro
     * @param pszFormaPgtoEstornado Forma de pagamento que terá o valor retirado
     * @param pszFormaPgtoEfetivado Forma de pagamento que receberá o estorno
     * @param pszValor Valor a ser estornado
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFEstornarPagamento_NFCe(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValor) throws TelleviaException {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.gerarEstornoNFCePersistencia(pszFormaPgtoEstornado, pszFormaPgtoEfetivado, pszValor);

            log(16, "aCFEstornarPagamento_NFCe [ Estorno do pagamento "+ pszFormaPgtoEstornado +", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFEstornarPagamento_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Identifica o consumidor na nota fiscal de consumidor eletrônica.
     * 
     * @param pszCPF CPF do consumidor que será emitida a nota
     * @param pszNome Nome do consumidor
     * @param pszLgr Logradouro do endereço
     * @param psznro Número do endereço
     * @param pszBairro Bairro do endereço
     * @param pszcMun Código do Município do endereço
     * @param pszMunicipio Nome do Município do endereço
     * @param pszUF UF do Endereço
     * @param pszCEP CEP do Endereço
     * @param pszEmail Email do consumidor
     * @return retorno da função
     * @throws TelleviaException
     */
    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszNome,
            String pszLgr, String psznro, String pszBairro, String pszcMun,
            String pszMunicipio, String pszUF, String pszCEP, String pszEmail ) throws TelleviaException{
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.identificarConsumidorNFCEPersistencia(pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP, pszEmail);

            log(16, "aCFIdentificarConsumidor_NFCe [ Identificação do consumidor "+ pszNome +", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFIdentificarConsumidor_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }

    /**
     * Realiza a inutilização das notas, ainda não emitidas
     * 
     * @param psznNFInic Número da Primeira Nota a ser inutilizada
     * @param psznNFFim Número da Última Nota a ser inutilizada
     * @param pszNSerie Série da Nota a ser inutilizada
     * @param pszJustificativa Justificativa da inutilização
     * @return retorno da função
     * @throws TelleviaException
     */
    public int tCFInutilizar_NFCe(String psznNFInic, String psznNFFim,
            String pszNSerie, String pszJustificativa)throws TelleviaException{

    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // One-element array used as an out parameter; the response is not read afterwards.
            String[] xmlResp = new String[1];
            String xmlEnvio = nf.inutilizarNFCe(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);

            // Removes the UTF-8 XML declaration before sending, but only when it is followed by
            // exactly CRLF.
            xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, false, true);

            log(16, "tCFInutilizar_NFCe [ Inutilização nota "+ psznNFInic +" a nota "+ psznNFFim+ " da série "+pszNSerie + ", realizado com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "tCFInutilizar_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Retorna a informação estendida de acordo com o índice especificado
     * 
     * @param pszIndice índice da informação estendida a ser retornado
	 * @param pszRetorno Variável do Tipo de Retorno Estendido
     * @return retorno da função
     * @throws TelleviaException
     */
    public int rInfoEstendida_NFCe(String pszIndice, char[] pszRetorno) throws TelleviaException {
       
    	// When SAT is enabled, the query goes only to rInfoEstendida_SAT and this method returns 0
    	// without touching the NFCe state.
    	String valorHabilitado = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
        if (valorHabilitado.equals("1")) {
            rInfoEstendida_SAT(pszIndice, pszRetorno);
            return 0;
        }
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            nf.retornarInfoEstendida(pszIndice, pszRetorno);

            log(16, "rInfoEstendida_NFCe [ Indice "+pszIndice+", Retorno estendido "+String.valueOf(pszRetorno)+"]");
            return 0;
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "rInfoEstendida_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Unlike the NFCe methods, this one ignores TRATAEXCECAO and always logs and rethrows.
     * TelleviaException needs no throws clause here, so it is unchecked.
     */
    public int rInfoEstendida_SAT(String pszIndice, char[] pszRetorno) {
       
    	try {
            if (!iniciadoSAT)
                construtorSAT();

            sat.GerarXmlAuxiliar();
            String retorno = sat.retornarInfoEstendida(pszIndice);
            char[] retornoChar = retorno.toCharArray();
            // Copies the result into the caller's array from index 0. The array must be at least
            // as long as the returned string, and positions past it keep their old contents.
            for ( int i = 0; i < retornoChar.length; i++){
                pszRetorno[i] = retornoChar[i];
            }

            log(16, "rInfoEstendida_SAT [ Indice "+pszIndice+", Retorno estendido "+String.valueOf(pszRetorno)+"]");
            return 0;
        } catch (TelleviaException e) {
        	
            log(16, "rInfoEstendida_SAT [ Erro: " + e.getMessage() + "]");
            throw e;
        }
    }

    /**
     * Verifica o status da operação da NFC-e
     * @return estado atual da NFC-e
     * @throws TelleviaException
     */
    public int rCFVerificarStatus_NFCe() throws TelleviaException{
    	
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            int estado = nf.retornarEstadoNFCe();

            log(16, "rCFVerificarStatus_NFCe [ Estado atual "+estado+"]");
            return estado;
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "rCFVerificarStatus_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }
    
    public int aCFIdentificarTransportadora_NFCe (String pszCPF_CNPJ, String pszNome, String pszIE, String pszEndereco, String pszMunicipio, String pszUF) throws TelleviaException{
        
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            // The order is positional: document, name, state registration, address, municipality,
            // UF.
            String []valor = {pszCPF_CNPJ, pszNome, pszIE, pszEndereco, pszMunicipio, pszUF};
            nf.identificarTranspNFCePersistencia(valor);

            log(16, "aCFIdentificarTransportadora_NFCe [ Transportadora identificada "+ pszNome +" com sucesso]");
            return NFCe.erro;
         
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "aCFIdentificarTransportadora_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
        
    }
    
    public int tDescartarNota_NFCe(String psznNF, String pszSerie, String pszOpcao) {
       
    	try {
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();
            // An empty option or "CI" discards the document through the web service. "C" cancels
            // it with the stored authorization protocol. "I" voids the single number, using it as
            // both the first and last note. Any other option does nothing, yet still logs success
            // and returns NFCe.erro.
            if (pszOpcao.equals("CI") || pszOpcao.equals("")){
                String xmlDesc = "<DescartarDocumento>" +
                                 "<ModeloDocumento>" + "NFCe" + "</ModeloDocumento>" +
                                 "<tpAmb>" + NFCe.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1) + "</tpAmb>" +
                                 "<CNPJ_emit>" + NFCe.pesquisarValor("EMIT\\CNPJ", 1) + "</CNPJ_emit>" +
                                 "<Numero>" + psznNF + "</Numero>" +
                                 "<Serie>" + pszSerie + "</Serie>" +
                                 "</DescartarDocumento>";

                String[] xmlRet = new String[1];

                envioWSDadosXMLAuxiliar(xmlDesc, "", xmlRet, false, false);

                // A discard result of -14 is rewritten to 1, the same code that
                // aCFCancelarDescontoItem_NFCe returns on success.
                if (NFCe.erro == -14)
                    NFCe.erro = 1;
            }
            else if( pszOpcao.equals("C")){
               tCFCancelar_NFCe(psznNF, pszSerie, "", NFCe.pesquisarValor("NFCE\\ProtocoloAutorizacao", 1), "Cancelado por entrada em contingência");
            }
            else if(pszOpcao.equals("I"))
                tCFInutilizar_NFCe(psznNF, psznNF, pszSerie, "Inutilizado por entrada em contingência");

            log(16, "tDescartarNota_NFCe [Realizado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "tDescartarNota_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }
       
    }

    private int GerarArquivoFormatadoNF_NFCe(String strPathXML, String strBufferRetornoWS, int iNumColunas,
            int iTipoNF, StringBuffer strBufferImpressao, String modeloImpressora, String linkQRCode) throws TelleviaException {
     
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
        	nf.GerarXmlAuxiliar();
        	nf.gerarArquivoFormatado_Nfce(strPathXML, strBufferRetornoWS, strBufferImpressao, modeloImpressora, linkQRCode);

            String arquivoFormat = strBufferImpressao.toString();
            NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            // These three printer models receive the layout with accents removed. The file saved
            // above keeps the accented text.
            if(nomeImpressora_Nfce.toString().equals("NONUS") || nomeImpressora_Nfce.toString().equals("TELLEVIA350") || nomeImpressora_Nfce.toString().equals("TELLEVIA250"))
                arquivoFormat = nf.retirarAcentuacao(arquivoFormat);

            /*
            * Transmite o layout para impressora que necessita de QRCode de forma particular
            */
            if(nomeImpressora_Nfce.toString().equals("NONUS")) {
                // The NONUS layout is sent in three timed parts. The text before "QTD." goes
                // first, then the text from "QTD." up to the "***" marker, then the QR code bitmap
                // read from ComandoQRCodeNonus.txt. A missing marker makes indexOf return -1, and
                // the substring throws; the catch below reports that as a TelleviaException.
                int indexQrIni = arquivoFormat.indexOf("***");
                int indexEmit = arquivoFormat.indexOf("QTD.");

                //Envia primeira parte da NFCe
                enviarComando(arquivoFormat.substring(0, indexEmit));
                // A 5000 ms pause separates each NONUS part.
                Thread.sleep(5000);

                //Envia segunda parte da NFCe
                enviarComando(arquivoFormat.substring(indexEmit, indexQrIni));
                Thread.sleep(5000);

                //Envia o QRCode
                enviarBitMapNonus(NFCe.lerArquivoTexto("ComandoQRCodeNonus.txt", true));

                // A run of 26 dashes separates a second copy of the receipt. When it is present,
                // the rest of the first copy goes out with its asterisks stripped. The second copy
                // is then split again, using offsets recomputed inside its own substring.
                int contingencia = arquivoFormat.indexOf("--------------------------");

                if (contingencia > -1){
                    String cont = arquivoFormat.substring(indexQrIni, contingencia).replace("*", "");
                    enviarComando(cont);
                    cont = arquivoFormat.substring(contingencia);
                    indexQrIni = cont.indexOf("***");
                    indexEmit = cont.indexOf("QTD.");

                    //Envia primeira parte da NFCe
                    enviarComando(cont.substring(0, indexEmit).replace("--------------------------",""));
                    Thread.sleep(5000);

                    //Envia segunda parte da NFCe
                    enviarComando(cont.substring(indexEmit, indexQrIni));
                    Thread.sleep(5000);

                    //Envia o QRCode
                    enviarBitMapNonus(NFCe.lerArquivoTexto("ComandoQRCodeNonus.txt", true));

                    enviarComando(cont.substring(indexQrIni, cont.length()).replace("***", ""));
                }
                else
                    enviarComando(arquivoFormat.substring(indexQrIni, arquivoFormat.length()).replace("***", ""));

                // Four line feeds follow the NONUS receipt.
                enviarComando("\n\n\n\n");
            }
            else if(nomeImpressora_Nfce.toString().equals("DASCOM")){
                // Element 0 is printed before the QR bitmap. A non-null element 2 is a second copy
                // that gets its own bitmap. Otherwise element 1 is the tail, printed with markers
                // and line breaks removed.
                String[] layout = nf.trataLayoutNonus(arquivoFormat);

                enviarComando(layout[0]);
                enviarBitMapNonus("QRCODEDASCOM.bmp");
                if (layout[2] != null){
                    enviarComando("\n");
                    Thread.sleep(2000);
                    enviarComando(layout[2]);
                    enviarBitMapNonus("QRCODEDASCOM.bmp");
                    enviarComando("\n\n");
                }
                else{
                    enviarComando(layout[1].replace("***","").replace("\n","").replace("\r","") );
                    enviarComando("\n");
                }
            }
            else
                enviarComando(arquivoFormat.replace("--------------------------",""));

            log(16, "GerarArquivoFormatadoNF_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
        
        } catch (Exception e) {
        	
        	String msgErro = e.getMessage();

            // If the printer link is down while NFCe.erro is still 1, the result becomes 0 and the
            // message becomes a communication error. This catch handles every Exception, including
            // InterruptedException from the sleeps and index errors from the splits.
            if( (!comm.isConnected()) && NFCe.erro == 1){
                NFCe.erro = 0;
                msgErro = "Erro de comunicação com a impressora";
            }
           
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
                return NFCe.erro;

            log(16, "GerarArquivoFormatadoNF_NFCe [ Erro: " + e.getMessage() + "]");
            // The logged text keeps the original message, while the thrown exception carries
            // msgErro, which may have been replaced above.
            throw new TelleviaException("Erro: " + msgErro);
        }

    }
    
    private int GerarArquivoFormatadoCanc_NFCe(String nomeXMlCanc, String retornoWS, String modeloImpressora, boolean contingencia) throws TelleviaException {
       
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();

            StringBuffer strBufferImpressao = new StringBuffer();
            nf.gerarArquivoFormatadoCancNFCe(nomeXMlCanc, retornoWS, strBufferImpressao, modeloImpressora, contingencia);

            String arquivoFormat = strBufferImpressao.toString();
            NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");
            enviarComando(arquivoFormat);

            log(16, "GerarArquivoFormatadoCanc_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return NFCe.erro;

            log(16, "GerarArquivoFormatadoCanc_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }

    }
        
    public int rStatusImpressora_NFCe() {
       
    	if (!iniciadoNFCe)
            construtorNFCe();

        try {
            nf.GerarXmlAuxiliar();

            // The configured CONFIGURACAO\Impressora name is read only when nomeImpressora_Nfce is
            // null.
            String nomeImp = nomeImpressora_Nfce == null ? NFCe.pesquisarValor("CONFIGURACAO\\Impressora", 1) : String.valueOf(nomeImpressora_Nfce);

            String status = nf.statusImp(nomeImp);

            char []ret = new char[100];
            enviarResponderComando(status, ret);
            // The first reply byte is turned into an 8-digit binary string by parsing its binary
            // digits as a decimal number. For example, char 18 gives "10010", which parses to
            // 10010 and pads to "00010010". Char values of 1024 or more produce 11 or more digits,
            // which Integer.valueOf cannot parse.
            String retBin = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));

            nf.identificaStatusImp(retBin, nomeImp);

            log(16, "rStatusImpressora_NFCe [Arquivo gerado com sucesso]");
            return NFCe.erro;
            
        } catch (TelleviaException e) {
        	// Under TRATAEXCECAO "FALSE" this method returns 0, not NFCe.erro.
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return 0;

            log(16, "rStatusImpressora_NFCe [ Erro: " + e.getMessage() + "]");
            throw e;
        }

    }
        

     
    private String GerarXML_migrate() throws TelleviaException{

     
    	if (!iniciadoNFCe)
            construtorNFCe();

        try{
      
        	String[] strXmlResp = new String[1];

            String nnf = "";
            StringBuffer bufferenvio = new StringBuffer();

            // The flag is cleared before each send, so the check below sees only a value set
            // during this call.
            contingenciaOnline = false;

            String[] xmlResp = new String[1];
            String xmlEnvio;

            log(16, "Gerar xml");

            xmlEnvio = nf.gerarXmlEnvio();
            log(16, "xml gerado: " + xmlEnvio);
            xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            log(16, "envio xml");

                // With SAT enabled, the note goes through SAT and the numeric result is returned
                // as a string. Numbering and printing are skipped.
                if( Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("1") ) {
                    NFCe.erro = envioSATDadosXMLAuxiliar(xmlEnvio);
                    return String.valueOf(NFCe.erro);
                }
                else
                    strXmlResp = envioWSDadosXMLAuxiliar(xmlEnvio, "", xmlResp, true, true);

                log(16, "Increment nnf");
                // Automatic numbering advances IDE\nNF only after the web service send, so "41" is
                // stored as "42". A non-numeric value throws NumberFormatException, which the
                // TelleviaException catch below does not handle.
                if( NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1).equals("1") ){
                    nnf = NFCe.pesquisarValor("IDE\\nNF", 1);
                    int nnfIncrementado = Integer.valueOf(nnf);
                    nnfIncrementado++;
                    NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
                }

            // In contingency, or when ImpressaoCompleta is "2", gerarQRCodeNFCe is called instead
            // of printing the formatted layout.
            if(contingenciaOffline || contingenciaOnline ||
                    NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2")){
                nf.gerarQRCodeNFCe("EnvioWS.xml", xmlEnvio, strXmlResp[0], nomeImpressora_Nfce.toString());
            }
            else{
                log(16, "Gera arquivo formatado");

                GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(), "");
            }

            log(16, "GerarXML_migrate[Método interno - Realizado com sucesso]");
            
            // On success this returns the sent XML without its declaration. The SAT path and the
            // TRATAEXCECAO path return a numeric code as a string instead.
            return xmlEnvio;
            
        } catch (TelleviaException e) {
        	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return String.valueOf(NFCe.erro);

            log(16, "GerarXML_migrate[ Método interno - Erro: " + e.getMessage() + "]");
            throw e;
        }
    }


    /**
     * Single entry point for NFCe, NFSe and SAT. Each engine is built the first time it is needed,
     * guarded by its iniciado flag. Results are reported through the static NFCe.erro, and
     * TRATAEXCECAO chooses between returning a code and throwing.
     */

// </editor-fold>

// <editor-fold defaultstate="" desc="Função de Envio de dados para o equipamento SAT">
    /**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para o envio de dados para o equipamento SAT.<br>
	 * Permitirá a emissão de notas com a mesma sequência utilizada na Retaguarda.
     * @param strDadosEnvio Parâmetro utilizado para determinar comando de envio
	 * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return 1 (SUCCESS)
     */	
	public int envioSATDadosXMLAuxiliar(String strDadosEnvio)
	{
		
		
		if(!iniciadoSAT)
		{
			construtorSAT();	
		}	
		

		try {
			Log.d("GERANDO XML AUXILIAR", "ok");
			sat.GerarXmlAuxiliar();
			Log.d("ABRINDO COMUNICACAO","");
			sat.abrirComunicacao(context);
			
			Log.d("DADOS ENVIADO","");
			//ENVIANDO REQUISICAO AO SAT
			sat.enviarDados(strDadosEnvio);
			
            //GERAR ARQUIVO FORMATADO REQUISICAO SAT
			
			StringBuffer strBufferImpressao = new StringBuffer();
			// The print file name is the stored consultation key followed by ".xml".
			String nomeArq = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2) + ".xml";
			sat.gerarArquivoFormatado_Sat(nomeArq, strBufferImpressao);
			Log.d("Layout Gerado","OK");
            //IMPRESSAO FORMATADA
			enviarComando(strBufferImpressao.toString());
			// Sent as its own command, only after the formatted layout.
			enviarComando("\u001bm");
			return 1;
		} catch (TelleviaException ex)
		{
			Log.d("ERRO CONVERTER NFCE SAT",ex.getMessage());
			log(16, "envioSATDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
			// Always rethrown, whatever TRATAEXCECAO holds.
			throw ex;
		}
	}	
// </editor-fold>
	
	// <editor-fold defaultstate="" desc="Contingencias NFCe">	
	
	/*Geraçâo de Arquivo Contingencia Online NFCe*/
	private void iniciarContingenciaOnline(int nResultado)
	{		
		try 
		{			
			log(1, "Contingencia Online");
			if(!iniciadoNFCe)
				construtorNFCe();
			memorizarInformacoesEnvioNfce();
			String[] strXmlResp = new String[1];
			StringBuffer bufferenvio = new StringBuffer();	
			String xml = "";
			String[] xmlResp = new String[1];
			String nnf = nf.pesquisarValor("IDE\\nNF",1);
			int nnfIncrementado = Integer.valueOf(nnf);
			String cancAutoma;
			
			if(tipoEnvio.equals("CANC"))
			{
				iniciarContingenciaOnlineCanc(nResultado, xml);		
			}
			else
			{	
				if(nResultado == 108)
				{		
					cancAutoma = nf.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1);
					nf.gerarXmlEnvio();				
					xml = nf.contingencia(false);
					
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
					// Drops the last two characters after the XML declaration is removed. A string
					// shorter than two characters throws StringIndexOutOfBoundsException.
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
					
					// "0" sends the contingency XML alone. Any other value also sends a
					// SubstituirDocumento carrying the next number and the series.
					if(cancAutoma.equals("0"))
					{
						envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
					}
					else /*Caso 108 for automático*/
					{
						String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
						// Caso esteja habilitado a numeraçâo automatica de notas
						if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
						{
							// When CancInutilizaAutomatico is not "0" and NumeracaoAutomatica is
							// "1", nNF moves up twice on this path. With nNF 10, the substitute
							// document carries 11 and 11 is stored, then the step further down
							// stores 12.
							nnfIncrementado++;
							NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
						}						
						String serie = nf.pesquisarValor("IDE\\Serie",1);

						envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>" + nnfIncrementado + "</nNF><serie>" + serie + "</serie></SubstituirDocumento>", xmlResp, true, true);
					}			
				}
				else
				{
					nf.gerarXmlEnvio();				
					xml = nf.contingencia(false);
					
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
					envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
				} 
					
				// ImpressaoCompleta "2" suppresses the printed layout.
				if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
				{ 
					GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(),"");
				} 
				
				String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
				// Caso esteja habilitado a numeraçâo automatica de notas
				if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
				{
					nnfIncrementado++;
					NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
				}
					
			}
			
			// Reset after the online path so the next contingency is not handled as a
			// cancellation. The offline routine does not reset it.
			tipoEnvio = "";
			
			/*Verificando se é para emitir msg de aviso*/
			String msgAviso = NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
			if(msgAviso.equals("1"))
			{
				// Code 3 marks an online contingency closure. envioWSDadosXMLAuxiliar keeps this
				// code and does not overwrite it.
				NFCe.erro = 3;
				throw new TelleviaException("Encerramento foi feito em Contingência Online");
			}
				
		}
		catch(Exception exc)
		{
			if (exc instanceof TelleviaException)
				throw (TelleviaException) exc;
			throw new TelleviaException("Contingencia Online com erro. [CAUSE : " + exc.getMessage() + "]");
		}
	}
	
	private void iniciarContingenciaOnlineCanc(int nResultado, String xml)
	{
	        String[] xmlResp = new String[1];
			xml = nf.contingenciaCanc("XMl_Cancelamento.xml");
			
			String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
			if(nResultado == 108){
				
				envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>numero da nota anterior</nNF><serie>Serie da nota anterior</serie></SubstituirDocumento>", xmlResp, true, true);
			}
			else
			{
				envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
			}
			if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
			{ 
				GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), true);
			} 
			 
	}
	
	/*Geraçâo de Arquivo Contingencia Offiline NFCe*/
	private void iniciarContingenciaOffline()
	{		
		log(1, "Contingencia Offiline");
		if(!iniciadoNFCe)
			construtorNFCe();
		String[] strXmlResp = new String[1];
		StringBuffer bufferenvio = new StringBuffer();
		
		if(tipoEnvio.equals("CANC"))
		{
			nf.contingenciaCanc("XMl_Cancelamento.xml");
			//Gerando Layout de impressão Cancelamento
			GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", strXmlResp[0], nomeImpressora_Nfce.toString(), true);
		}
		else
		{
			nf.contingencia(true);
			
			String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			// Caso esteja habilitado a numeraçâo automatica de notas
			if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
			{
					String nnf = NFCe.pesquisarValor("IDE\\nNF",1);
					int nnfIncrementado = Integer.valueOf(nnf);
		            nnfIncrementado++;
					NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
			}
			
			if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
			{ 
				GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(),"");
			} 
			
			
			// Back to emission type "1" with the offline flag cleared, so later notes are not
			// generated in offline contingency. This happens only on the non-cancellation branch.
			NFCe.RegAlterarValor("IDE\\tpEmis", "1", 1);
			contingenciaOffline = false;
		}
		/*Verificando se é para emitir msg de aviso*/
		String msgAviso = NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
		if(msgAviso.equals("1"))
		{
			// Code 2 marks an offline contingency closure. The caller sees it through NFCe.erro.
			NFCe.erro = 2;
			throw new TelleviaException("Encerramento foi feito em Contingência Offline");
		}
	}
// </editor-fold>		
	
// <editor-fold defaultstate="" desc="Abrir NFSe">
    /**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para abrir uma nova NFSe para preenchimento.
     * @param cpfCnpjEst Parâmetro utilizado para informar CPF/CNPJ do estabelecimento
     * @param razao Parâmetro utilizado para informar razão social do estabelecimento 
     * @param lgr Parâmetro utilizado para informar logradouro do estabelecimento
     * @param tipoLgr Parâmetro utilizado para informar tipo de logradouro do estabelecimento
     * @param nro Parâmetro utilizado para informar o número estabelecimento
     * @param cpl Parâmetro utilizado para informar o complemento do estabelecimento
     * @param bairro Parâmetro utilizado para informar o bairro do estabelecimento
     * @param cMun Parâmetro utilizado para informar o código do município do estabelecimento
     * @param xMun Parâmetro utilizado para informar o nome do município do estabelecimento
     * @param uf Parâmetro utilizado para informar a unidade federativa do estabelecimento
     * @param cep Parâmetro utilizado para informar o CEP do estabelecimento
     * @param email Parâmetro utilizado para informar o e-mail do estabelecimento
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return código de erro de NFCe.erro
     */	
	public int aCFAbrir_NFSe(String cpfCnpjEst,
    String razao,
    String lgr,
    String tipoLgr,
    String nro,
    String cpl,
    String bairro,
    String cMun,
    String xMun,
    String uf,
    String cep,
    String email) throws TelleviaException
	{
		 /*
		   Guardar variáveis em XML Temporário
		 */
		try {

		/*
		   Construtor Auxiliar caso esteja desligado.
		 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}

		    /*
		   Inicializando XML invormações Auxiliar
		 */
		ns.GerarXmlAuxiliar();

		ns.abrirNFSePersistencia(new String[]{cpfCnpjEst,razao,lgr,tipoLgr,nro,cpl,bairro,cMun,xMun,uf,cep,email});

		log(16, "aCFAbrir_NFSe [ Registrado com sucesso ]");
		// NFSe operations also report through the shared NFCe.erro.
		return NFCe.erro;

		} catch (TelleviaException ex) {
		    /* 
				Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. 
			*/
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
			return NFCe.erro;
		}
		log(16, "aCFAbrir_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
		}
	}		
// </editor-fold>
	
// <editor-fold defaultstate="" desc="Método VENDER ITEM">
    public int acfVender_NFSe(String disc,
    String valServ,
    String ValISSRetido,
    String valIss,
    String issRetido,
    String descCond,
    String descInc,
    String valDed,
    String valPis,
    String valCofins,
    String valINSS,
    String valIR,
    String valCSLL) throws TelleviaException 
	{
		 /*
		   Guardar variáveis em XML Temporário
		 */
	  try {
			/*
			   Construtor Auxiliar caso esteja desligado.
			 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}


		ns.GerarXmlAuxiliar();	


		ns.venderNFCePersistencia(new String[]{
		    disc,
		    valServ,
		    ValISSRetido,
		    valIss,
		    issRetido,
		    descCond,
		    descInc,
		    valDed,
		    valPis,
		    valCofins,
		    valINSS,
		    valIR,
		    valCSLL});

		log(16, "acfVender_NFSe [ Registrado com sucesso ]");
		return NFCe.erro;
	    } catch (TelleviaException ex) {
		    /* 
			Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. 
		    */
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
		    return NFCe.erro;
		}

		log(16, "acfVender_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
	    }
	}
// </editor-fold>
	
// <editor-fold defaultstate="" desc="tcfEncerrar_NFSe">	
/**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para encerrar e enviar a NFSe em preenchimento.
     * @param forma Parâmetro utilizado para finalizar a emissão de uma nota.
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return código de erro de NFCe.erro
     */		
	public int tcfEncerrar_NFSe(String forma) throws TelleviaException
	{
		try {
		/*
		   Construtor Auxiliar caso esteja desligado.
		 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}

		String[] xmlResp = new String[1];
		
		    /*
		   Finalizando operaçâo com o cliente e fechando descriçâo da NF.
		 */
		ns.encerrarNFSePersistencia(forma);
		
		    /*
		   Gerando XML Envio.
		 */
		ns.GerarXmlAuxiliar();
		// The declaration and every CRLF are stripped so the XML is sent as a single line.
		String envio = ns.gerarXmlEnvio();
		envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
		envio = envio.replace("\r\n","");

		    //Memorizando Informações Auxiliar
		memorizarInformacoesEnvioNfse();
				
		String nnf;
		wsEnviarCupomNFSe(envio, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), xmlResp, "", true,false);
		
		nnf = NFSe.pesquisarValor("NFSe\\rpsNumero",0);
		String serie = NFSe.pesquisarValor("NFSe\\rpsSerie",0);
		
		envio = ns.consultaNFSe("NUM", nnf , nnf , serie , "");
		
		envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
		envio = envio.replace("\r\n","");
		
		// Asks for the status, a link to the XML and the events, with no full XML and no PDF.
		String opcoes = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
		
		String sitCanc = "100";
		int cont;
		int exe;
		// Cleared first so that a status left over from an earlier note cannot end the loop before
		// any query is made.
		NFSe.retWS[9] = "";
		String aux = NFSe.pesquisarValor("NFSe\\TimeoutRet", 0);
		// TimeoutRet counts query attempts, not seconds. Each attempt is followed by a 3 s pause,
		// so a value of 10 waits about 30 s plus request time. A non-numeric value throws
		// NumberFormatException, which the TelleviaException handler below does not catch.
		cont = Integer.valueOf(aux);		
		
		// Stops as soon as the status equals "100" or after cont attempts. With cont 0 or less no
		// query is sent, and execution falls through to the failure check.
		for(exe = 0; exe < cont && !NFSe.retWS[9].equals(sitCanc); exe++)
		{
			NFSe.retWS[9] = "";
			//Caso nao tenho recebido o código de retorno e nao tiver estourando o tempo
			envioLoopRetorno(envio, opcoes);
			try {
			    // A 3 s pause between queries. An interruption is printed and polling carries on.
			    Thread.sleep(3000);
			} catch (InterruptedException ex) {
			    ex.printStackTrace();
			}
		}
		//Retorno 100: incrementa a numeração do RPS e imprime a nota
		if(NFSe.retWS[9].equals(sitCanc))
		{
			// The RPS number is advanced only after status "100" is confirmed, so a note that was
			// not confirmed keeps its number.
			int nnfIncrementado = Integer.valueOf(nnf);
			nnfIncrementado++;
			NFSe.RegAlterarValor("NFSe\\rpsNumero", String.valueOf(nnfIncrementado), 0);
			GerarArquivoFormatadoNF_NFSe();
		}
		else if((exe == cont) && (NFSe.retWS[5].equals("")))
		{
			throw new TelleviaComunicacaoException("Não foi possivel obter retorno desta nota. Falha na comunicação com servidor.");
		}
		    
		log(16, "tcfEncerrar_NFSe [ Registrado com sucesso ]");
		return NFCe.erro;

		}  catch (TelleviaException ex) {
		    /* Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. */
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
			return NFCe.erro;
		}
		log(16, "tcfEncerrar_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
		}
	}
	
	/**
	 * One polling attempt. Any exception here is ignored so the loop in tcfEncerrar_NFSe simply
	 * tries again on its next pass.
	 */
	private void envioLoopRetorno(String envio, String opcoes)
	{
		try
		{
			String[] xmlResp = new String[1];
			wsEnviarCupomNFSe(envio, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), xmlResp, opcoes, true,false);                    
			
			ns.preencherInfoRetWS(xmlResp[0],2,0);
		}
		catch(Exception ex)
		{
		}
	}
// </editor-fold>	
	
// <editor-fold defaultstate="" desc="Impressão Formatada NFSe"> 
	private int GerarArquivoFormatadoNF_NFSe() throws TelleviaException
	{
		
		if(!iniciadoNFCe)
		{
			construtorNFSe();
		}
		

        try {
            
            ns.GerarXmlAuxiliar();
            StringBuffer buf = ns.gerarArquivoFormatado_Nfse();

			//Gerando layout para impressão
			String arquivoFormat = buf.toString();
			// The layout is saved to a file before it is sent to the printer.
			NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            //Imprimindo
			enviarComando(arquivoFormat);
				
			log(16, "GerarArquivoFormatadoNF_NFSe [Arquivo gerado com sucesso]");
			return NFCe.erro;
				
        } catch (Exception ex) {
            String msgErro = ex.getMessage();
            
            // Code 1 with the printer disconnected is reported as a printer communication error,
            // and the code is reset to 0.
            if (!comm.isConnected() && NFCe.erro == 1) 
	    {
                NFCe.erro = 0;
                msgErro = "Erro de comunicação com a impressora";
            }
            
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
	    {
                return NFCe.erro;
            }
            
            log(16, "GerarArquivoFormatadoNF_NFSe [ Erro: " + ex.getMessage() + "]");
            
            throw new TelleviaException("Erro: " + msgErro);
        }
	}
// </editor-fold>
	
// <editor-fold defaultstate="" desc="Enviar Cupom WS_NFCe">
private String[] envioWSDadosXMLAuxiliar(String xmlEnvio, String strXmlParametros, String[] xmlResp, boolean lerRetorno, boolean throwError) throws TelleviaException
{
	
	try
	{
		if(iniciadoNFCe == false)
		{
			//Construtor Auxiliar caso esteja desligado.
			construtorNFCe();
		}

		String[] xml = new String[1];

		        //memorizando valores de auxiliar
		memorizarInformacoesEnvioNfce();

		// tipoAmbiente_Nfce must hold a number, otherwise NumberFormatException is thrown.
		int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());

		xml[0] = xmlEnvio;
		String versaoDados = "1.0";
			
		wsEnviarCupomNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), strXmlParametros, versaoDados, 1, xmlResp, tipoAmb, lerRetorno, throwError);

		// While either contingency flag is set, the response is not parsed and no authorization
		// protocol is stored.
		if(lerRetorno && !contingenciaOnline && !contingenciaOffline)
		{
			nf.preencherInfoRetWS(xmlResp[0],tipoAmb, 1);
			if(!NFCe.retWS[1].equals("")) //Protocolo de Aprovação diferente de ""
			{
				NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
			}
		}
		    
		log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
		return xmlResp;
	}
	catch (TelleviaException ex)
	{
				// Under TRATAEXCECAO "FALSE", error codes 0, 2 and 3 are kept, because 2 and 3
				// mark an offline or online contingency closure. Any other code becomes -1.
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE") && (NFCe.erro != 2 && NFCe.erro != 3) && NFCe.erro != 0)
				{
					NFCe.erro = -1;
				}
				
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
		    throw ex;
	}
}
	
private String[] envioWSDadosXMLAuxiliar(String[] xmlEnvio, String strXmlParametros, int qtdDocumentos, boolean lerRetorno, boolean throwError) throws TelleviaException
{		
	try
	{
		if(iniciadoNFCe == false)
		{
			//Construtor Auxiliar caso esteja desligado.
			construtorNFCe();
		}		    
		    
		// One response slot is made per document.
		String[] strXmlResp = new String[qtdDocumentos];
			
		        //memorizando valores de auxiliar
		memorizarInformacoesEnvioNfce();
			
		int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
		
		String versaoDados = "1.0";
			
		wsEnviarCupomNFCe(xmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), strXmlParametros, versaoDados, qtdDocumentos, strXmlResp, tipoAmb, lerRetorno,throwError);
			
		// Unlike the single-document overload, this ignores the contingency flags. Only the first
		// document's response is parsed.
		if(lerRetorno)
		{
			nf.preencherInfoRetWS(strXmlResp[0],tipoAmb, 1);
			if(!NFCe.retWS[1].equals("")) //Protocolo de Aprovação diferente de ""
			{
				NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
			}
		}
		    
		log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
		return strXmlResp;
	}
	catch (TelleviaException ex)
	{
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				{
					NFCe.erro = -1;
				}
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
		    throw ex;
	}
}
// </editor-fold>	
	
// <editor-fold defaultstate="" desc="Cancelar NFCe PASSO3">
/**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para cancelar uma NFCe.
     * @param nNF Parâmetro utilizado para informar o número da nota
     * @param serie Parâmetro utilizado para informar a série da nota
     * @param chaveAcesso Parâmetro utilizado para informar chave de uma nota já emitida
     * @param protocolo Parâmetro utilizado para informar o protocolo de autorização da nota
     * @param justificativa Parâmetro utilizado para informar justificativa de cancelamento
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return 1 (SUCCESS)
     */		
public int tCFCancelar_NFCe(String nNF,String serie,String chaveAcesso,String protocolo,String justificativa) throws TelleviaException {

    try {

	    //Construtor Auxiliar caso esteja desligado.
	if(!iniciadoNFCe)
		construtorNFCe();

			
	// With SAT enabled, the cancellation goes to the SAT device, and every argument is ignored.
	String confSat = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
        if(confSat.equals("1"))
		{
			return cancelarUltimaVenda_SAT();
		}
	
	
	
	nf.GerarXmlAuxiliar();

	StringBuffer bufferenvio = new StringBuffer();
	String[] xmlResp = new String[1];
			
	String xmlCanc = nf.gerarXmlCancelamento(nNF,serie,chaveAcesso,protocolo,justificativa);
	xmlCanc = xmlCanc.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
    	// Set before sending so that the contingency routines, which branch on tipoEnvio, treat
    	// this operation as a cancellation.
    	tipoEnvio = "CANC";
	  //Envio WebService -------------------------------------------------------------
	if(!xmlCanc.equals(""))
	{
			envioWSDadosXMLAuxiliar(xmlCanc,"", xmlResp, true, true);
				
				String confImpressao = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			// Only ImpressaoCompleta "0" or "1" prints the layout and sets EstadoCFe to "6". Other
			// values skip both steps.
			if(confImpressao.equals("0") || confImpressao.equals("1")) {
			GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), false);
					NFCe.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
			}

	}   
	log(16, "tCFCancelar_NFCe [NFCe cancelada com sucesso. Número nota: " + nNF + "]");
	    
	log(16, "tCFCancelar_NFCe [NFCe cancelada com sucesso. Número nota: " + nNF + "]");
	return 1;

    } catch (TelleviaException ex) {

	    /* Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. */
	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    return NFCe.erro;
	}
           
	log(16, "tCFCancelar_NFCe [ Erro: " + ex.getMessage() + "]");
	throw ex;
    }
}
// </editor-fold>


    /**
     * Entry point for NFC-e and SAT operations. Each public method first checks its iniciado flag and
     * calls construtorNFCe or construtorSAT, so the engine is built on first use. Later calls reuse nf
     * or sat.
     */


	
	/**
	 * Cancelar última venda SAT (CancelarUltimaVenda)
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int cancelarUltimaVenda_SAT( )throws TelleviaException
	{

		// Here the SAT constructor runs outside the try, so a failure in it is neither logged by
		// this method nor caught. This method also ignores TRATAEXCECAO and always rethrows.
		if(iniciadoSAT == false)
			construtorSAT();
		try
		{
		
			Log.d("GERANDO XML AUXILIAR","ok");
			sat.GerarXmlAuxiliar();
			
			Log.d("ABRINDO COMUNICACAO","");
			sat.abrirComunicacao(context);

			Log.d("CANCELANDO NOTA","");
			sat.cancelarUltimaVenda();

			StringBuffer strBufferImpressao = new StringBuffer();

			// The receipt file name is this key plus ".xml". It is read only after the cancel call
			// has returned.
			String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);

			String nomeArq = chave + ".xml";

			sat.gerarArquivoFormatadoCanc_Sat(nomeArq,strBufferImpressao);

			Log.d("Layout Gerado","OK");

			enviarComando(strBufferImpressao.toString());
			
			// Sent as its own command after the layout, so the cut comes after the printed
			// receipt.
			enviarComando("\u001Bm"); //guilhotina
			
			
			return 1;
		}
		catch(TelleviaException e)
		{
			Log.d("ERRO CONVERTER NFCE SAT",e.getMessage());
			log(16, "cancelarUltimaVenda_SAT[ Método interno - Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Cancelar Nota fiscal em modo OFFLINE (tCFCancelarOffLine_NFCe)
	 * @param pszNNF - Numero da nota a ser cancelada
	 * @param pszNSerie - Numero de serie
	 * @param pszChAcesso - chave de acesso da nota
	 * @param pszJustificativa - Justificativa do cancelamento
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	
	public int tCFCancelarOffLine_NFCe(String pszNNF, String pszNSerie, String pszChAcesso, String pszJustificativa)
	{
		
		// This method declares no throws yet rethrows e, so TelleviaException must be unchecked. The
		// constructor call sits inside the try, so its failures go through the same TRATAEXCECAO
		// handling.
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String layout =  nf.gerarXmlCancelamentoContingencia( pszNNF, pszNSerie,  pszChAcesso,   pszJustificativa);
			enviarComando(layout);
			log(16, "tCFCancelarOffLine_NFCe [NFCe cancelada com sucesso. Número nota: "+pszNNF+"]");
			return 1;
		}catch(TelleviaException e){	
			// With TRATAEXCECAO set to "FALSE" the error is swallowed and NFCe.erro is returned,
			// without logging. Any other value logs and rethrows. The map must hold TRATAEXCECAO
			// by the time an exception arrives, since get would otherwise return null before
			// equals.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "tCFCancelarOffLine_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Informa o valor da lei do imposto (aCFValorLeiImposto_NFCe)
	 * @param pszValorImposto - Valor do imposto
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int aCFValorLeiImposto_NFCe(String pszValorImposto) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			NFCe.alterarValorImposto(pszValorImposto);
			log(16, "aCFValorLeiImposto_NFCe [Valor lei imposto informado com sucesso: "+pszValorImposto+"]");
			// The success path and the swallowed-error path both return the current NFCe.erro. Any
			// difference between them comes only from what the NFCe code stored there.
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "aCFValorLeiImposto_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * enviar mensadem promocional / mensagem a contribuinte (aCFMsgPromocional_NFCe)
	 * @param pszMsgContribuinte - Mensagem para o contribuinte
	 * @param pszMsgPromocional - Mensagem promocional
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int aCFMsgPromocional_NFCe(String pszMsgContribuinte, String pszMsgPromocional) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.msgProm(pszMsgContribuinte,pszMsgPromocional);
			log(16, "aCFMsgPromocional_NFCe [Mensagem promocional configurada]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "aCFMsgPromocional_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Recupera a URL do Qrcode (rURLQrcode_NFCe)
	 * @param pszRetornourl - caracter para receber a URL do Qrcode
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rURLQrcode_NFCe(char[] pszRetornourl) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.urlQrCode(pszRetornourl);
			log(16, "rURLQrcode_NFCe [Realizado com sucesso: "+String.valueOf(pszRetornourl)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rURLQrcode_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Recupera informação sobre o aviso de erro (rAvisoErro_NFCe)
	 * @param pszCod - caracter para receber o código do erro
	 * @param pszDescricao - caracter para a descrição do erro
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rAvisoErro_NFCe(char[] pszCod, char[] pszDescricao) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.avisoErro(pszCod, pszDescricao);
			log(16, "rAvisoErro_NFCe [Realizado com sucesso código "+String.valueOf(pszCod)+", descrição "+String.valueOf(pszDescricao)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rAvisoErro_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * compara a hora local com a do servidor(eCompararDataHora_NFCe)
	 * @param pszDif - caracter para receber o retorno e a diferença que a data/hora local tem com o servido
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int eCompararDataHora_NFCe(char[] pszDif) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[1];
			String xmlConsulta =  nf.consultaNFCe("","","","","");
			// The replacement matches only this exact declaration followed by "\r\n". A header
			// ending in another way is left in the string.
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		// Parameter blocks differ per method. This one has XMLLink N and Eventos S, the
    		// information queries use XMLLink S, and the XML recovery uses Eventos N.
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			nf.retornaConfHora(retorno[0], pszDif);
			log(16, "eCompararDataHora_NFCe [Realizado com sucesso  "+String.valueOf(pszDif)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "eCompararDataHora_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Consulta informação de um cupom (rRetornarInformacao_NFCe)
	 * @param pszTipoIntervalo - tipo de pesquisa ("NOTA" ou "DATA")
	 * @param pszInic - NFCe inicial (caso o pszTipoIntervalo for por NOTA) ou DATAIni (caso o pszTipoIntervalo for por DATA)
	 * @param pszFim - NFCe final (caso o pszTipoIntervalo for por NOTA) ou DATAFim (caso o pszTipoIntervalo for por DATA)
	 * @param pszSerie - número da série.
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszResposta - parâmetro para dar o retorno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacao_NFCe(String pszTipoIntervalo, String pszInic,String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta,char[] pszResposta) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			// Up to 100 response slots. The loop below stops at the first null, so nothing after a
			// gap is read.
			String[] xmlResp = new String[100];
			StringBuilder respostaStr = new StringBuilder();
			String xmlConsulta =  nf.consultaNFCe( pszTipoIntervalo,  pszInic, pszFim, pszSerie, pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>S</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,false);
			// Results are trimmed and joined with ";". For example, "A" and "B" give "A;B".
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i]!=null){
					char[] resposta = nf.consultaInfoRetorno(retorno[i], pszInfoConsulta, false);
					if(respostaStr.length() == 0)
						respostaStr.append(String.valueOf(resposta).trim());
					else
					{
						StringBuilder trecho = new StringBuilder();
						trecho.append(String.valueOf(resposta).trim());
						
						respostaStr.append(";"+trecho);
					}
				}
				else break;
			}
			char[] respArray = respostaStr.toString().toCharArray();
			// pszResposta must be at least as long as the joined text, or an
			// ArrayIndexOutOfBoundsException escapes, which the TelleviaException handler does not
			// catch. Characters past the copied text keep their earlier contents, and no
			// terminator is written.
			for( int i=0; i<respArray.length; i++)
			{
				pszResposta[i] = respArray[i];
			}
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Gravar arquivos XML (rRecuperarXML_NFCe)
	 * @param pszDataIni - Data inicial para recuperar xml
	 * @param pszDataFim - Data final para recuperar o xml.
	 * @param pszStatusNF - Código de status das notas a gravar
	 * @param pszPath - "INTERNO" para gravar os arquivos no armazenamento interno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRecuperarXML_NFCe(String pszDataIni, String pszDataFim, String pszStatusNF,String pszPath) throws TelleviaException 
	{
		try{			
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			// Room for up to 50000 notes from the date range. Reading stops at the first null
			// slot.
			String[] xmlResp = new String[50000];
			String xmlConsulta =  nf.consultaNFCe("DATA", pszDataIni,pszDataFim, "", "");
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>N</Eventos>" +
    		"</ParametrosConsulta>";
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i] != null)
				{
					HashMap<String,String>  retornoUTF = nf.xmlBase64ParaUTF(retorno[i]);
					// Only notes whose COD equals pszStatusNF exactly are written, each to CHAVE +
					// ".xml".
					if (retornoUTF.get("COD").equals(pszStatusNF))
					{
						boolean armazInt = false;
						// The match is case-sensitive. Any value other than "INTERNO" passes
						// false.
						if(pszPath.equals("INTERNO"))
							armazInt = true;
						nf.gravarArquivoTXTXml(retornoUTF.get("XML"),retornoUTF.get("CHAVE")+".xml",armazInt);
					}
				}
				else break;
			}
			log(16, "rRecuperarXML_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){		
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRecuperarXML_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Atualizar XML ScanNFCe-Tellevia (eAtualizarEnviarXML_NFCe_Tellevia)
	 * @param pszPathArq - Path do arquivo XML
	 * @param pszParametrosAlterados - Parâmetros a alterar no XML
	 * @param pszEnvio - "1" para enviar o XML atualizado
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszPathArq, String pszParametrosAlterados, String pszEnvio) throws TelleviaException
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String xmlAtualizado = nf.atualizarXML(pszPathArq, pszParametrosAlterados);
			String[] resp = new String[1];
			// Only the exact string "1" sends. Any other value just builds the updated XML.
			if(pszEnvio.equals("1"))
			{
				// Here the declaration is removed without the line break, and then every "\r\n" in
				// the document is removed as well.
				xmlAtualizado = xmlAtualizado.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
				xmlAtualizado = xmlAtualizado.replace("\r\n", "");	    		
				envioWSDadosXMLAuxiliar(xmlAtualizado,"",resp, true, true);
			}
			
			log(16, "rRecuperarXML_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRecuperarXML_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Consulta informação de um cupom (rRetornarInformacaoArq_NFCe)
	 * @param pszTipoIntervalo - tipo de pesquisa ("NOTA" ou "DATA")
	 * @param pszInic - NFCe inicial (caso o pszTipoIntervalo for por NOTA) ou DATAIni (caso o pszTipoIntervalo for por DATA)
	 * @param pszFim - NFCe final (caso o pszTipoIntervalo for por NOTA) ou DATAFim (caso o pszTipoIntervalo for por DATA)
	 * @param pszSerie - número da série.
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszPathArqResposta - parâmetro para dar o path onde será salvo a resposta
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo, String pszInic,String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta,String pszPathArqResposta) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[100];
			StringBuilder respostaStr = new StringBuilder();
			String xmlConsulta =  nf.consultaNFCe( pszTipoIntervalo,  pszInic, pszFim, pszSerie, pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>S</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		
    		// Unlike rRetornarInformacao_NFCe, the last argument here is true.
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i]!= null)
				{
					char[] resposta = nf.consultaInfoRetorno(retorno[i], pszInfoConsulta, false);
					if(respostaStr.length() == 0)
						respostaStr.append(String.valueOf(resposta).trim());
					else
					{
						StringBuilder trecho = new StringBuilder();
						trecho.append(String.valueOf(resposta).trim());
						// Results are joined with a line break instead of ";". For example, "A"
						// and "B" become two lines in the file.
						respostaStr.append("\n"+trecho);
					}
				}
				else break;
			}
			nf.gravarArquivoTXTXml(String.valueOf(respostaStr),pszPathArqResposta,true);
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Consulta informação de uma nota emitida em contingência (rRetornarInformacaoContingencia_NFCe)
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszNumNota - número da nota da NFCe.
	 * @param pszSerie - série da NFCe
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszResposta - parâmetro para dar o retorno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso, String pszNumNota, String pszSerie, String pszInfoConsulta,char[] pszResposta) throws TelleviaException 
	{
		try{	
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			String xmlConsulta = nf.consultaNFCeCont(pszNumNota, pszSerie, pszChaveAcesso);
			char[] ret = nf.consultaInfoRetorno(xmlConsulta, pszInfoConsulta, true);
			// pszResposta must be at least ret.length long. Otherwise the copy throws outside the
			// TelleviaException handling.
			for( int i=0; i<ret.length; i++)
				pszResposta[i] = ret[i];
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Reimprime o cupom (iCFReImprimir_NFCe)
	 * @param psznNF - número da nota
	 * @param pszSerie - número da série
	 * @param pszChaveAcesso - chave de acesso
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFReImprimir_NFCe(String psznNF,String pszSerie,String pszChaveAcesso) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[1];
			StringBuffer buf = new StringBuffer();
			String xmlConsulta =  nf.consultaNFCe_ReImprimir(psznNF, pszSerie,pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
			// Only the first response is used for the reprint.
			String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, true,true);
			// Index 0 holds the note XML, index 3 the cancellation XML and index 4 the status code
			// compared below.
			String[] xmlDescripto = nf.seprarXmlRet64(retorno[0]);
			NFCe.gerarArquivo(xmlDescripto[0], "EnvioWS.xml");
			// The reprint layout always uses 48 columns.
			GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",retorno[0], 48,0,buf,nomeImpressora_Nfce.toString(),"");
			// When the status at index 4 is "101", a cancellation receipt is printed after the
			// note. It is built from xmlResp[0] as filled by the call above.
			if(xmlDescripto[4].equals("101"))
			{
				NFCe.gerarArquivo(xmlDescripto[3], "XMl_Cancelamento.xml");
				GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml",xmlResp[0],nomeImpressora_Nfce.toString(),false);
			}
			log(16, "iCFReImprimir_NFCe [Realizado com sucesso]");
			return 1;
		}catch(TelleviaException e){			
			// This method returns 1 on success and -1 on a swallowed error, unlike the other NFCe
			// methods, which return NFCe.erro.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			log(16, "iCFReImprimir_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * imprime o cupom (iCFImprimir_NFCe)
	 * @param pszPathXMLVenda - Path do xml enviado para a SEFAZ
	 * @param pszPathRetornoWS - path para o xml o retorno
	 * @param pszLinkQrCode - URL do Qrcode (Pode ser passado vazio "" que ele procurará o padrão do XML)
	 * @param iNumColunas - número de colunas
	 * @param iTipoNF - 1 - NF (Nota Fiscal)
					5 - Cancelamento
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFImprimir_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,int iTipoNF) throws TelleviaException 
	{
		try{
			// Empty parameters give the default print. An error rethrown from this call has
			// already been logged there and is logged again below.
			iCFImprimirParametrizado_NFCe( pszPathXMLVenda,  pszPathRetornoWS,  pszLinkQrCode,  iNumColunas, iTipoNF,  "");
			log(16, "iCFImprimir_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "iCFImprimir_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * 
	 * @param pszPathXMLVenda - Path do xml enviado para a SEFAZ
	 * @param pszPathRetornoWS - path para o xml o retorno
	 * @param pszLinkQrCode - URL do Qrcode (Pode ser passado vazio "" que ele procurará o padrão do XML)
	 * @param iNumColunas - número de colunas
	 * @param iTipoNF - 1 - NF (Nota Fiscal)
					5 - Cancelamento
	 * @param pszParametros - Parâmetros de impressão.
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFImprimirParametrizado_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,int iTipoNF, String pszParametros) throws TelleviaException {
		
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();			
			StringBuffer buf = new StringBuffer();
			nf.GerarXmlAuxiliar();
			// Runs before validaImpParam, so the memorized data is in place when the layout is
			// validated.
			memorizarInformacoesEnvioNfce();
			// Gerar layout
			String xmlRetornoWS = nf.validaImpParam(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, iNumColunas, nomeImpressora_Nfce.toString(), iTipoNF, pszParametros);
			// Any iTipoNF other than 1 or 5 prints nothing, yet the method still returns as on
			// success.
			if(iTipoNF == 1)
			{
				// The layout width passed here is 48, whatever iNumColunas was given to
				// validaImpParam.
				GerarArquivoFormatadoNF_NFCe(pszPathXMLVenda,xmlRetornoWS, 48,0,buf,nomeImpressora_Nfce.toString(),pszLinkQrCode);
			}//Cancelamento
			else if(iTipoNF == 5)
				GerarArquivoFormatadoCanc_NFCe(pszPathXMLVenda, xmlRetornoWS, nomeImpressora_Nfce.toString(), false);
			
			log(16, "iCFImprimirParametrizado_NFCe [Realizado com sucesso]");
			return NFCe.erro;		
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "iCFImprimirParametrizado_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}


	public int tEnviarContingenciaOffline_NFCe(int iQtdDocsContingencia) {
		try {
			ArrayList<String[]> resp;

			if (!iniciadoNFCe)
				construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			resp = this.nf.procuraDescripto(iQtdDocsContingencia, ".ctg");

			iQtdDocsContingencia = (iQtdDocsContingencia == 0) ? resp.get(0).length
					: iQtdDocsContingencia;

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "",
					iQtdDocsContingencia, false, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno,
					resp.get(1));

			log(16, "tEnviarContingenciaOffline_NFCe [Realizado com sucesso]");

			return 1;
		} catch (TelleviaException e) {
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return 0;
			} else {
				log(16, "tEnviarContingenciaOffline_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviarContingenciaCancOffline_NFCe(int iQtdDocsContingencia) {
		try {
			ArrayList<String[]> resp;

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			resp = this.nf.procuraDescripto(iQtdDocsContingencia, ".ctgCanc");

			iQtdDocsContingencia = (iQtdDocsContingencia == 0) ? resp.get(0).length
					: iQtdDocsContingencia;

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "",
					iQtdDocsContingencia, false, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno,
					resp.get(1));

			log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");

			return 1;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return 0;
			} else {
				log(16, "tEnviarContingenciaCancOffline_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviar_NFCe(String pszDocumentos, String pszParametros,
			int iQtdeDoc, int iTipoRetorno, char[] pszRetorno) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] xmlResp = new String[1];

			String xml = NFCe.lerArquivoTexto(pszDocumentos, true);

			this.envioWSDadosXMLAuxiliar(xml, pszParametros, xmlResp, false, true);

			if (iTipoRetorno == 1) {
				char[] charRetorno = xmlResp[0].trim().toCharArray();

				for (int i = 0; i < charRetorno.length; i++) {
					pszRetorno[i] = charRetorno[i];
				}

			} else if (iTipoRetorno == 2) {
				this.nf.gravarArquivoTXTXml(xmlResp[0].trim(),
						"documentosRetorno.xml", true);
			} else {
				throw new TelleviaException("iTipoRetorno com valor errado, apenas 1 ou 2.");
			}

			log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnviarContingenciaCancOffline_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int rNumDocsContingencia_NFCe() {
		int qtdArquivos = 0;

		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();

			NFCe.lerArquivosMesmaExt(".ctg", xmlLidos);

			qtdArquivos = xmlLidos.size();

			log(16, "rNumDocsContingencia_NFCe " + "["
					+ "Realizado com sucesso" + ". Quantidade de notas: ]" + qtdArquivos);

			return qtdArquivos;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return -1;
			} else {
				log(16, "rNumDocsContingencia_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}

	}

	public int rNumDocsContingenciaCanc_NFCe() {
		int qtdArquivos = 0;
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();

			NFCe.lerArquivosMesmaExt(".ctgCanc", xmlLidos);

			qtdArquivos = xmlLidos.size();

			log(16, "rNumDocsContingenciaCanc_NFCe " + "["
					+ "Realizado com sucesso" + ". Quantidade de notas: ]" + qtdArquivos);

			return qtdArquivos;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return -1;
			} else {
				log(16, "rNumDocsContingenciaCanc_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}

	}

	public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszCNPJEmit,
			char[] pszSerie, char[] psznNF, char[] pszProtocolo,
			char[] pszChaveAcesso, char[] pszSitCodigo) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] xmlResp = new String[1];

			String[] retorno = this.nf.procuraDescripto(".ctg");

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "",
					xmlResp, true, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb,
					pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
					pszChaveAcesso, pszSitCodigo);

			this.nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1],
					tipoAmb);

			log(16, "tEnvioUnitContingenciaOffLine_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnvioUnitContingenciaOffLine_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszCNPJEmit,
			char[] pszSerie, char[] psznNF, char[] pszProtocolo,
			char[] pszChaveAcesso, char[] pszSitCodigo) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] retorno = this.nf.procuraDescripto(".ctgCanc");

			String[] xmlResp = new String[1];

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "",
					xmlResp, true, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb,
					pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
					pszChaveAcesso, pszSitCodigo);

			this.nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1],
					tipoAmb);

			log(16, "tEnvioUnitContingenciaCancOffLine_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnvioUnitContingenciaCancOffLine_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviarEmail_NFCe(String strEmail) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			this.nf.enviarEmail(strEmail);

			log(16, "tEnviarEmail_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnviarEmail_NFCe [ Erro: " + e.getMessage()
						+ "]");
				throw e;
			}
		}
	}

	public int iTEF_ImprimirResposta_NFCe(String sArquivo, int iNumeroVias,
			int iCorteEntreVias, int iTravarTeclado) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String layout = this.nf.geraLayoutTef(sArquivo, iNumeroVias);

			enviarComando(layout);

			log(16, "iTEF_ImprimirResposta_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "iTEF_ImprimirResposta_NFCe [ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int rStatusWS_NFCe() {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String xml = "<teste>testaComunicacao</teste>";

			String[] resp = new String[2];

			this.envioWSDadosXMLAuxiliar(xml, "", resp, false, false);

			if (NFCe.erro == (606)) {
				NFCe.erro = -8;
			}else if (NFCe.erro == (607)) {
				NFCe.erro = -9;
			}else if (NFCe.erro == (203)) {
				NFCe.erro = -2;
			}

			log(16, "rStatusWS_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "rStatusWS_NFCe [ Erro: " + e.getMessage()
						+ "]");
				throw e;
			}
		}
	}

	void memorizarInformacoesEnvioNfce() {
		char[] valorImp = new char[100];
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];
		char[] tipoAmbiente = new char[100];

		NFCe.retornarValorTag("CONFIGURACAO\\TipoAmbiente", tipoAmbiente, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\Impressora", valorImp, 1);

		this.empCK_Nfce = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfce = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfce = new StringBuilder(String.valueOf(empCO).trim());
		this.tipoAmbiente_Nfce = new StringBuilder(String.valueOf(tipoAmbiente).trim());
		this.nomeImpressora_Nfce = new StringBuilder(String.valueOf(valorImp).trim());
	}

	void memorizarInformacoesEnvioNfse() {
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		NFSe.retornarValorTag("NFSe\\EmpCK", empCK, 0);
		NFSe.retornarValorTag("NFSe\\EmpPK", empPK, 0);
		NFSe.retornarValorTag("NFSe\\EmpCO", empCO, 0);

		this.empCK_Nfse = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfse = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfse = new StringBuilder(String.valueOf(empCO).trim());
	}

	public int eGerarQrCode_NFCe(String strUrlQrcode, String strNomeArq) {

		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}

			if(strUrlQrcode.length()>650) {
				throw new TelleviaException("Parâmetro strUrlQrcode deve conter no máximo 650 caracteres.");
			}
			NFCe.gerarQrCode(strUrlQrcode.trim(), strNomeArq, 400, 400);

			log(16, "eGerarQrCode_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "eGerarQrCode_NFCe [ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int ImprimeCodBarras(String StrTipoCodigo, String strDados,
			String strTextoLivre, String strConfigCodigo)
			throws TelleviaException {
		if (!this.iniciadoNFCe) {
			this.construtorNFCe();
		}
		try {
			String comando_CB = this.nf.ImprimeCodBarras(StrTipoCodigo,
					strDados, strTextoLivre, strConfigCodigo);
			int retorno_comando = enviarComando(comando_CB);
			log(16, "ImprimeCodBarras [ C\ufffddigo gerado com sucesso ]");
			return retorno_comando;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return 0;
			else {
				log(16, "ImprimeCodBarras [ Erro: " + e.getMessage().toString() + " ]");
				throw e;
			}
		}
	}

	private void preDispatch(int typeDispatcher) throws TelleviaException {
		String strValorChave;
		if(typeDispatcher == dispatchEnvio){
			if((strValorChave = mpConstFramework.get("FECHARCOMUNICACAO").trim())!=null && strValorChave.equalsIgnoreCase("TRUE")){
				comm.iniciar();
			}
		}

	}

	private void posDispatch(int typeDispatcher) throws TelleviaException {
		Iterator<String> itComand = this.mpConstFramework.keySet().iterator();
		String strChave = "";
		if(typeDispatcher == dispatchResposta){
			while(itComand.hasNext()){
				strChave = itComand.next();
				if(strChave.equals("FECHARCOMUNICACAO") && this.mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")){
					if(this.comm.produto==0){

						if(String.valueOf(this.nomeImpressora_Nfce).equals("TELLEVIA")){
							char[] retBin = new char[]{'1','1','1','1','1','1','1','1'};
							char[] ret = new char[1];

							String retBinStr;

							// Consulta o status (ENQ) até o bit menos significativo zerar antes de fechar
							while(retBin[7] == '1'){
								enviarReceberComandoInterno("\u0005", ret);
								retBinStr = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));
								retBin = retBinStr.toCharArray();
							}

							this.comm.fechar();
						}else{
							this.comm.fechar();
						}

					}

				}
			}
		}else if(typeDispatcher == dispatchParametro){
			while(itComand.hasNext()){
				strChave = itComand.next();
				if(strChave.equals("APLICACONFIGURACAO") && this.blFlagAplicaComunicacao && mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")){
					try {
						this.comm.fechar();
						this.comm.iniciar();
						this.blFlagAplicaComunicacao = false;
					} catch(TelleviaComunicacaoException dce){
						throw new TelleviaComunicacaoException("Não pode executar a Aplicação das configurações de Comunicação. [CAUSE :"+dce.getMessage()+"]");
					}

				}
			}
		}
	}

    //</editor-fold>

    // Fila circular em memoria com as linhas de log recebidas do TelleviaLogger
    private class LogMemoria implements ITraceListener {

        private boolean active;
        private int iniFila = 0, finFila = 0, capacidade;
        private String[] logs;

        LogMemoria() {
            active = false;
        }

        void iniciaLog(int capacidade) {
            // A second call on an active log only resizes it; the listener is registered once.
            if (active) {
                if (this.capacidade != capacidade) {
                    modificaCapacidade(capacidade);
                }
                return;
            }
            logs = new String[capacidade];
            TelleviaLogger.getReference().addTraceListener(this);
            active = true;
            TelleviaLogger.getReference().setActive(active);
            this.capacidade = capacidade;
        }

        void fechaLog() {
            if (!active) {
                return;
            }
            // Stops receiving traces, and stored lines are dropped by resetting the indices.
            TelleviaLogger.getReference().removeTraceListener(this);
            iniFila = 0;
            finFila = 0;
            active = false;
        }

        int mostrarLog(String[] log) throws TelleviaException {
            if (isVazio()) {
                throw new TelleviaException("Lista de Logs está Vazia.");
            }
            // A full queue requires an array of capacidade entries, although only capacidade - 1
            // of them are filled. Otherwise the required size is finFila - iniFila.
            if (isCheio()) {
                if (log.length < capacidade) {
                    throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente. ["
                            + log.length + " < " + capacidade + "]");
                }
            } else if (log.length < finFila - iniFila) {
                throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente. ["
                        + log.length + " < " + (finFila - iniFila) + "]");
            }
            int inicial = iniFila, count = 0;
            // The empty case was rejected above, so at least one line is copied. Lines go out
            // oldest first, starting at log[0].
            do {
                log[count] = logs[inicial];
                ++count;
                inicial = (inicial + 1) % capacidade;
            } while (inicial != finFila);
            return 0;
        }

        int resetarLog() {
            // Before iniciaLog there is no array, so there is nothing to clear, and 0 is still
            // returned.
            if (logs == null) {
                return 0;
            }
            iniFila = 0;
            finFila = 0;
            for (int i = 0; i < logs.length; i++) {
                logs[i] = null;
            }
            return 0;
        }

        private void modificaCapacidade(int nCapacidade) {
            String[] aux = logs;

            logs = new String[nCapacidade];
            int inicio = iniFila, copiados = 0;
            for (int i = 0; i < nCapacidade; ++i) {
                logs[i] = aux[inicio];
                ++copiados;
                // This wraps with the old capacity, so capacidade must only be updated after this
                // loop. Copying goes oldest first and stops at the new size or at the end of the
                // queue.
                inicio = (inicio + 1) % capacidade;
                if (inicio == finFila) {
                    break;
                }
            }
            iniFila = 0;
            finFila = Math.min(copiados, nCapacidade - 1);
            capacidade = nCapacidade;
        }

        private boolean isCheio() {
            // One slot always stays empty so that full and empty can be told apart. With
            // capacidade 4 the queue holds at most 3 lines, and it is full when ini=0 and fin=3,
            // since (3+1)%4 = 0.
            if (iniFila == (finFila + 1) % capacidade) {
                return true;
            }
            return false;
        }

        private boolean isVazio() {
            if (iniFila == finFila) {
                return true;
            }
            return false;
        }

        private void enfileira(String linhaLog) {
            if (isCheio()) {
                // When the queue is full, the start advances before the write, so the oldest line
                // is dropped and the newest are always kept.
                iniFila = (iniFila + 1) % capacidade;
            }
            logs[finFila] = linhaLog;
            finFila = (finFila + 1) % capacidade;
        }

        @Override
        public void traceOcurred(int level, String origem, String logMessage, Date timestamp) {
            // The date part of the line follows the device locale.
            enfileira(timestamp.toLocaleString() + ": [" + origem + "] - " + logMessage);
        }

        @Override
        public boolean check(int level, String origem) {
            if (!origem.equals(nomeFachada)) {
                return false;
            } else if (((level & 1) == 0) && ((level & 0x10) == 0)) {
                return false;
            }
            return active;
        }
    }

    //<editor-fold defaultstate="collapsed" desc=" Tipo de Envio ">
    /**
     * Web Services
     */
    private int wsEnviarCupomNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK, String strParam, String pszVersaoGNE, int iQtdeDoc,
            String[] strXmlResp, int tipoAmbiente, boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {
        String METHOD_NAME = null;
        String SOAP_ACTION = null;
        String NAMESPACE = null;
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = null;
        String empCKMD5 = "";

        try {
            log(1, "Inicia Web services!");

            // Gerando MD5
            empCKMD5 = nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));
            String xmlInformacoes = nf.gerarXmlInfo(context, 3, 18, 85, 1);

            // Verificar parâmetro EmpPK
            if (strEmpPK == null || strEmpPK.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Chave da Empresa está vazia ou inválida.");
            }

            // Verificar parâmetro EmpCO
            if (strEmpCO == null || strEmpCO.trim().equals("")) {
                throw new TelleviaWebServiceException("O par\ufffdmetro de Identifica\ufffd\ufffdo de PDV est\ufffd vazio ou inv\ufffdlido.");
            }

            // Verificar parâmetro VersaoGNE
            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Versão do GNE está vazio ou inválido.");
            }
            if (iQtdeDoc <= 0) {
                throw new TelleviaWebServiceException("O parâmetro de Quantidade de Documentos está inválido.");
            }

            // Index 0 is empty, so tipoAmbiente must be 1, 2 or 3 to pick a URL. A configured
            // EnderecoServidor overrides this choice.
            final String URL_WSDL[] = {"", "https://app.invoicy.com.br/arecepcao.aspx?wsdl", "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"};
            NAMESPACE = "InvoiCy";
            METHOD_NAME = "Execute";
            SOAP_ACTION = "InvoiCy/Execute";

            String endServidorWS = NFCe.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1);

            if (endServidorWS.equals("")) {
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], timeOutWS);
            } else {
                androidHttpTransport = new HttpTransportSE(endServidorWS, timeOutWS);
            }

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
            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");
                // Documents are rewritten in the caller's array: accents are removed and each is
                // cut at the first '\r', so only its first line is sent. The array needs at least
                // iQtdeDoc entries.
                strXmlDadosEnvio[i] = nf.retirarAcentuacao(strXmlDadosEnvio[i]);

                int pulaLinha = strXmlDadosEnvio[i].indexOf('\r');
                strXmlDadosEnvio[i] = (pulaLinha == -1) ? strXmlDadosEnvio[i] : strXmlDadosEnvio[i].substring(0, pulaLinha);

                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);
                DadosItem.addProperty("Parametros", strParam);
                Dados.addProperty("DadosItem", DadosItem);
            }
            InvoiCy.addProperty("Dados", Dados);

            // Environment 3 expects the payload wrapped in Recepcaows instead of Invoicyrecepcao.
            if (tipoAmbiente == 3) {
                request.addProperty("Recepcaows", InvoiCy);
            } else {
                request.addProperty("Invoicyrecepcao", InvoiCy);
            }

            //Monta envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            //Envio da NFCe
            log(1, "Inicia envio ");
            Object objResponse = null;
            boolean conected = false;
            // For DATEC250 the device communication is closed during the HTTP call and reopened
            // after it. If the call throws, it stays closed until verificarExceptionWS tries
            // iniciar again.
            if (nomeImpressora_Nfce.toString().equals("DATEC250")) {
                comm.fechar();
                androidHttpTransport.call(SOAP_ACTION, envelope);
                comm.iniciar();
            } else {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            }

            objResponse = envelope.getResponse();

            log(1, "NFCe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null) {
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
            }
            if (objResponse instanceof SoapObject) {
                SoapObject objSoap = ((SoapObject) objResponse);
                objSoap = (SoapObject) objSoap.getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
                // 100 is success, and 109 and 108 lead to contingency handling. Any other code is
                // stored in NFCe.erro and is only thrown when throwErro is set; otherwise the
                // returned documents are still read.
                if (!codigo.toString().equals("100")) {

                    if (codigo.toString().equals("109")) {
                        contingenciaOnline = true;
                        String tpEmis = NFCe.pesquisarValor("IDE\\tpEmis", 1);
                        // tpEmis "9" means contingency is already running, so it is not started
                        // again.
                        if (!tpEmis.equals("9")) {
                            iniciarContingenciaOnline(109);
                        }
                    } else if (codigo.toString().equals("108")) {
                        rotina108(strXmlDadosEnvio);
                    } else {
                        NFCe.erro = Integer.valueOf(codigo.toString());
                        SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                        if (throwErro) {
                            throw new TelleviaException(descricao.toString());
                        }
                    }
                } else {
                    String tpEmis = NFCe.pesquisarValor("IDE\\tpEmis", 1);
                    // A successful send after contingency sets tpEmis back to "1".
                    if (tpEmis.equals("9")) {
                        NFCe.RegAlterarValor("IDE\\tpEmis", "1", 1);
                    }
                }

                objSoap = (SoapObject) objSoap.getProperty("Documentos");
                int qtdRetornos = objSoap.getPropertyCount();
                SoapObject obj;

                for (int i = 0; i < qtdRetornos; i++) {
                    obj = (SoapObject) objSoap.getProperty(i);
                    resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                    log(1, "Pegando resposta webService");
                    // strXmlResp needs one slot per returned document.
                    strXmlResp[i] = resultsRequestSOAP.toString();

                }
                tipoEnvio = "";
                if (strXmlResp[0] != null) {
                    Utils.gerarArquivo(strXmlResp[0].trim(), "RetornoWS.xml");
                }
                log(16, "Web Service Executado com sucesso!");
                return 0;
            }

            log(1, "Erro ao pegar resposta");
            throw new TelleviaWebServiceException("Erro ao pegar a resposta. (" + objResponse.toString() + ")");

        } catch (TelleviaWebServiceException dwse) {
            // With TRATAEXCECAO "FALSE" errors return -1; otherwise they become exceptions.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            log(1, "Erro webservice");
            throw new TelleviaException("ERRO!");
        } catch (Exception e) {
            // verificarExceptionWS may throw. If it does not and TRATAEXCECAO is not "FALSE", the
            // method returns 0, as after an HTTP 500.
            verificarExceptionWS(e, throwErro);
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }

        }
        return 0;
    }

    private int wsEnviarCupomNFSe(String strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK, String[] strXmlResp, String param,
            boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {
        String METHOD_NAME = null;
        String SOAP_ACTION = null;
        String NAMESPACE = null;
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = null;
        String empCKMD5 = "";

        try {
            log(1, "Inicia Web services!");

            // Gerando MD5
            empCKMD5 = ns.gerarMD5(strEmpCK, strXmlDadosEnvio.replaceAll("\r\n", ""));
            ns.gerarXmlInfo(context, 3, 18, 85, 0);

            // Verificar parâmetro EmpPK
            if (strEmpPK == null || strEmpPK.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Chave da Empresa está vazia ou inválida.");
            }

            NAMESPACE = "InvoiCy";
            METHOD_NAME = "Execute";
            SOAP_ACTION = "InvoiCy/Execute";

            // NFSe always goes to the homologation endpoint with an empty Informacoes text; the
            // generated info is not sent.
            androidHttpTransport = new HttpTransportSE("https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", timeOutWS);

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
            Informacoes.addProperty("Texto", "");
            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);

            InvoiCy.addProperty("Cabecalho", Cabecalho);
            InvoiCy.addProperty("Informacoes", Informacoes);

            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");
            SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");
            DadosItem.addProperty("Documento", strXmlDadosEnvio);
            DadosItem.addProperty("Parametros", param);
            Dados.addProperty("DadosItem", DadosItem);

            InvoiCy.addProperty("Dados", Dados);

            request.addProperty("Invoicyrecepcao", InvoiCy);

            //Monta envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            //Envio da NFSe
            log(1, "Inicia envio ");
            Object objResponse = null;
            boolean conected = false;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            objResponse = envelope.getResponse();
            // This is written before the null check, so a null response is saved as "null".
            NFSe.gerarArquivo(String.valueOf(objResponse), "retns.txt");

            log(1, "NFCe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null) {
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
            }
            if (objResponse instanceof SoapObject) {
                SoapObject objSoap = ((SoapObject) objResponse);
                objSoap = (SoapObject) objSoap.getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");

                objSoap = (SoapObject) objSoap.getProperty("Documentos");
                int qtdRetornos = objSoap.getPropertyCount();
                SoapObject obj;

                for (int i = 0; i < qtdRetornos; i++) {
                    obj = (SoapObject) objSoap.getProperty(i);
                    resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                    log(1, "Pegando resposta webService");
                    strXmlResp[i] = resultsRequestSOAP.toString();

                }
                tipoEnvio = "";
                strXmlResp[0] = resultsRequestSOAP.toString();
                log(16, "Web Service Executado com sucesso!");
                return 0;
            }

            log(1, "Erro ao pegar resposta");
            throw new TelleviaWebServiceException("Erro ao pegar a resposta. (" + objResponse.toString() + ")");

        } catch (TelleviaWebServiceException dwse) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            log(1, "Erro webservice");
            throw new TelleviaException("ERRO!");
        } catch (Exception e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            // Any other failure is reported as a communication contingency.
            throw new TelleviaComunicacaoException("Contingencia");
        }
    }

    private void rotina108(String[] xml) {
        String reenviarCont = NFCe.pesquisarValor("NFCE\\NaoReenvioCont", 1);
        for (int i = 0; i < xml.length; i++) {

        }
        // NaoReenvioCont "0" starts online contingency. Any other value discards the current
        // number and series with "CI".
        if (reenviarCont.equals("0")) {
            iniciarContingenciaOnline(108);
        } else {
            String nnf = NFCe.pesquisarValor("IDE\\nNF", 1);
            String serie = NFCe.pesquisarValor("IDE\\Serie", 1);
            tDescartarNota_NFCe(nnf, serie, "CI");
        }
    }

    private void verificarExceptionWS(Exception e, boolean throwErro) {
        // -6 is set first and replaced below depending on the kind of failure.
        NFCe.erro = -6;
        log(1, "Erro webservice");
        String msgErro = e.toString(), procuraErro = "(.*?)Unable to resolve host(.*?)";

        // The device connection is retried once after 300 ms. A failure here is ignored, so the
        // original error still decides the outcome.
        if (comm != null && !((AComunicacao) comm).originLog.equals("NAO_IMPLEMENTADA") && !comm.isConnected()) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception ex) {
            }
        }

        // The pattern is used with find(), so it works as a substring test on the exception text.
        Pattern p = Pattern.compile(procuraErro);
        Matcher m = p.matcher(msgErro);
        // On a DNS failure without throwErro, erro is set to -14 and the error is thrown. With
        // throwErro, offline contingency starts and nothing is thrown.
        if (m.find()) {
            if (!throwErro) {
                NFCe.erro = -14;
                throw new TelleviaException(msgErro);
            }
            contingenciaOffline = true;
            iniciarContingenciaOffline();
        } else if (msgErro.equals("illegal property: Documentos") && throwErro) {
            throw new TelleviaException("NFCe não autorizada.");
        } else {
            // HTTP 500 sets erro to 1 and is not thrown.
            if (msgErro.equals("HTTP request failed, HTTP status: 500")) {
                NFCe.erro = 1;
            } else if (throwErro) {
                procuraErro = "(.*?)SocketTimeoutException(.*?)";
                p = Pattern.compile(procuraErro);
                m = p.matcher(e.toString());
                // A timeout with throwErro enters offline contingency and still throws, so the
                // caller learns the sale was closed offline.
                if (m.find()) {
                    contingenciaOffline = true;
                    iniciarContingenciaOffline();
                    throw new TelleviaException("Encerramento foi feito em Contingência Offline");
                }
                throw new TelleviaWebServiceException("Falha ao realizar o serviço. [CAUSE: " + e.getMessage() + "]");
            } else {
                // Without throwErro, other failures only set erro to -14.
                NFCe.erro = -14;
            }
        }
    }

    public int resetarLog() {
        return logMemoria.resetarLog();
    }

    public int mostrarLog(String[] logs) {
        return logMemoria.mostrarLog(logs);
    }
}
