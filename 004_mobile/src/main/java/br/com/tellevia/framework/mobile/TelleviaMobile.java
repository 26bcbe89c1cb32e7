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
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;

	private final static int MAJOR_VERISON = 3;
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
		return String.format("%02d.%02d.%02d", MAJOR_VERISON, MINOR_VERSION,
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
}
