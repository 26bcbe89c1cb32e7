package br.com.tellevia.framework.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TelleviaMobile {

    public static int numInstances = 1;
    // comunicacão
    private AComunicacao comm;
    private NFCe nf;
    private NFSe ns;
    private Sat sat;
    private BMP bmp;

    private Map<String, String> mpConstFramework;

    private int dispatchEnvio = 20000;
    private int dispatchResposta = 20000;
    private int dispatchParametro = 30000;

    // versao do framework
    private static final int MAJOR_VERISON = 5;
    private static final int MINOR_VERSION = 10;
    private static final int BUILD_VERSION = 0;

    // tipos de impressoras compativeis
    private static final int ECF = 1;
    private static final int OUTRO = 0;

    
    private boolean blFlagAplicaComunicacao = false;

    // log em memoria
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


    private int iTimeout = 10000;

    public int getTimeout() {
        return iTimeout;
    }

    public void setTimeout(int iTimeout) {
        this.iTimeout = iTimeout;
    }


    private Context context;

    private Context getContext() {
        return this.context;
    }

    private void setContex(Context context) {
        this.context = context;
    }

    private String pszTipoEnvio = null;

    private String nomeFachada;


    private String getTipoEnvio() {
        return pszTipoEnvio;
    }

    private void setTipoEnvio(String pszTipoEnvio) {
        this.pszTipoEnvio = pszTipoEnvio;
    }

    /*
     * Construtor privado que cria uma nova instância com um nome - nome da
     * fachada - e parâmetros - para identificar qual serao os parametros da
     * fachada final
     */
    private TelleviaMobile(Context context, String strNomeInstancia, String strParametroInicializacao)
            throws TelleviaException {

        setContex(context);
        // inicializa para guarda o log em uma variavel.
        logMemoria = new LogMemoria();
        // Map que guarda os constantes do framework.
        mpConstFramework = new HashMap<String, String>();
        // The defaults are set before the @FRAMEWORK group is parsed, so parsed values override
        // them. The instance methods call get("TRATAEXCECAO").equals(...), and retornarParametros
        // rejects absent keys, so these entries must stay.
        mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
        mpConstFramework.put("LOGMEMORIA", "0");
        mpConstFramework.put("TRATAEXCECAO", "FALSE");
        mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
        mpConstFramework.put("CHAVEWSNFCE", "");
        mpConstFramework.put("TIMEOUTWS", "10000");

        // Default-named instances become FRAMEWORK_1, FRAMEWORK_2 and so on. The counter rises
        // only at the end of a successful construction, so a failed one leaves its number to the
        // next.
        nomeFachada = strNomeInstancia.equals("FRAMEWORK") ? "FRAMEWORK_" + numInstances : strNomeInstancia;

        // Configura o ponto de partida do identificador de configuração do DM.
        if (strParametroInicializacao.startsWith("@") == false) {
            // The whole topology string must begin with '@'. "BLUETOOTH(...)" on its own is
            // rejected.
            throw new TelleviaComunicacaoException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
        }
        int iniFramework = -1;
        String strComunicacao = "";
        String strConfFramework = "";
        iniFramework = strParametroInicializacao.indexOf("@FRAMEWORK");

        if (iniFramework != -1) {
            strConfFramework = strParametroInicializacao.substring(iniFramework);

            if (strConfFramework.indexOf("(") == -1 || strConfFramework.indexOf(")") == -1) {
                throw new TelleviaComunicacaoException(
                        "Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
            }
            // The group is cut at the first ')' so that a communication group placed after
            // @FRAMEWORK is not passed to definirValorFramework.
            strConfFramework = strConfFramework.substring(0, strConfFramework.indexOf(")") + 1);

            // método para definir os atributos constantes do framework
            definirValorFramework(strConfFramework);
        }
        
        log(1, "Faz nova fachada [ Instancia = " + TelleviaMobile.numInstances + " ]");
        
        if (iniFramework == -1) {
            strComunicacao = strParametroInicializacao;
        } else if (iniFramework == 0) {
            // With @FRAMEWORK at position 0, its own ')' is the first one in the string, so the
            // communication part starts right after it. "@FRAMEWORK(A)@SERIAL(B)" leaves
            // "@SERIAL(B)".
            strComunicacao = strParametroInicializacao.substring(strParametroInicializacao.indexOf(")") + 1);
        } else {
            // When @FRAMEWORK is not first, the communication part is everything before it. For
            // "@BLUETOOTH(x)@FRAMEWORK(y)" that is "@BLUETOOTH(x)".
            strComunicacao = strParametroInicializacao.substring(0, strParametroInicializacao.indexOf("@FRAMEWORK"));
        }

        // Verifica se possui configurador de comunicacao.
        iniFramework = strComunicacao.indexOf("@");

        // When no '@' is left, for example when only @FRAMEWORK was given, the default
        // communication is used.
        if (iniFramework == -1) {
            this.comm = AComunicacao.COMUNICACAO_PADRAO;
        } else {
            if (strComunicacao.indexOf("(") == -1 || strComunicacao.indexOf(")") == -1) {
                // se ele não achar retorna um erro.
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
            }

            // Only the text from the first '@' up to the first ')' is kept; anything after that
            // ')' is dropped.
            strComunicacao = strComunicacao.substring(iniFramework, strComunicacao.indexOf(")") + 1);
            // realiza o processo para definir todos os atributos para comunicacao
            Map<String, String> mpComunicacao = new HashMap<>();
            definirValorComunicacao(mpComunicacao, strComunicacao);

            this.comm = AComunicacao.getComunicacao(context, mpComunicacao);
        }

        TelleviaMobile.numInstances += 1;
        log(16, "Nova Fachada criada");
    }

    /**
     * Throughout this class, level 1 marks entry to a method and 16 its result.
     */
    private void log(int level, String msgLog) {
        TelleviaLogger.getReference().log(level, nomeFachada, msgLog);
    }

    /**
     * Retorna o versionamento do framework
     * @return String do versionamento
     */
    public static String retornaVersao() {
        // SE FOR NOVA VERSAO, MUDAR AQUI AS VARIAVEIS DECLARADAS NO INICIO DO ARQUIVO
        Log.i("TelleviaMobile", "retornaVersao()");

        // Each part is padded to two digits, so 5, 10 and 0 become "05.10.00".
        String strVersao = String.format("%02d.%02d.%02d",
                TelleviaMobile.MAJOR_VERISON,TelleviaMobile.MINOR_VERSION,TelleviaMobile.BUILD_VERSION);

        Log.i("TelleviaMobile", "retornaVersao(" + strVersao + ")");

        // retorna o nome da versao
        return strVersao;
    }

    /**
     * Método estático de fabríca, para poder criar novas fachadas
     *
     * @param parametroInicializacao Topologia (ver manual)
     * @return nova fachada
     * @throws TelleviaException
     */
    public static TelleviaMobile inicializar(String parametroInicializacao) throws TelleviaException {
        return inicializar("FRAMEWORK", parametroInicializacao);
    }

    public static TelleviaMobile inicializar(String nomeInstancia, String parametroInicializacao) throws TelleviaException {
        return inicializar(null, nomeInstancia, parametroInicializacao);
    }

    public static TelleviaMobile inicializar(Context context, String parametroInicializacao) throws TelleviaException {
        return inicializar(context, "FRAMEWORK", parametroInicializacao);
    }

    public static TelleviaMobile inicializar(Context context, String nomeInstancia, String parametroInicializacao) throws TelleviaException {
        try {
            return new TelleviaMobile(context, nomeInstancia, parametroInicializacao);

        } catch (TelleviaComunicacaoException dce) {

            // The instance does not exist yet, so TRATAEXCECAO is read from the raw string. The
            // text after the first '=' following the key is upper-cased and must start with TRUE,
            // so "TRATAEXCECAO=true)" rethrows. Without that key every failure returns null.
            int pos = parametroInicializacao.indexOf("TRATAEXCECAO");

            if (pos != -1) {

                String par = parametroInicializacao.substring(pos);
                par = par.substring(par.indexOf("=") + 1).toUpperCase();

                if (par.startsWith("TRUE")) {
                    throw dce;
                }
            }
        } catch (Exception e) {
            // Other failures are wrapped in a TelleviaException that carries their message, under
            // the same TRATAEXCECAO rule.
            int pos = parametroInicializacao.indexOf("TRATAEXCECAO");

            if (pos != -1) {

                String par = parametroInicializacao.substring(pos);
                par = par.substring(par.indexOf("=") + 1).toUpperCase();

                if (par.startsWith("TRUE")) {
                    throw new TelleviaException(
                            "Nao pode construir a fachada [ " + e.getMessage() + " ]");
                }
            }
        }
        // This is reached only when construction failed and exceptions are not to be raised, so
        // callers must check for null.
        return null;
    }

    /**
     * Metodo para iniciar o processo de comunicacao entre o Smartphone/Tablet e
     * o PAF ou QUALQUER impressora especificada na topologia.
     *
     * @return
     */
    public int iniciarComunicacao() throws TelleviaException {
        
        log(1, "iniciarComunicacao()");

        try {
            this.comm.iniciar();

        } catch (TelleviaComunicacaoException dce) {

            // Only the exact stored value "FALSE" turns the failure into -1. Any other value
            // rethrows.
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                
                log(16, "iniciarComunicacao(-1)");

                return -1;
            }

            log(16, "iniciarComunicacao(" + dce.getMessage() + ")");

            throw dce;
        }

        log(16, "iniciarComunicacao(0)");

        return 0;
    }

    /*
     * Metodo para fechar o processo de comunicacao entre o Smartphone/Tablet e
     * o PAF ou QUALQUER impressora especificada na topologia.
     */
    public int fecharComunicacao() throws TelleviaException {
        log(1, "fecharComunicacao()");

        try {
            this.comm.fechar();
        } catch (TelleviaComunicacaoException dce) {

            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "fecharComunicacao(-1)");

                return -1;
            }

            log(16, "fecharComunicacao(" + dce.getMessage() + ")");

            throw dce;

        }
        
        log(16, "fecharComunicacao(0)");
        return 0;
    }

    /**
     * Calcula o checksun de um comando.
     *
     * @param comando Comando para calcular o checksun
     * @return Checksun
     */
    public String checkSum(String comando) {
        // The checksum is the XOR of every character, kept to the low 8 bits. "AB" gives 0x41 ^
        // 0x42 = 0x03. The result is always three characters: the XOR byte, then two extras.
        long uszXORR = 0, aux = 0;
        int i = 0;

        char[] cComando = comando.toCharArray();
        char[] checkSumCalc = new char[3];

        for (i = 0; i < comando.length(); i++) {
            aux = (uszXORR ^ cComando[i]);
            uszXORR = aux & (0xFF);

        }
        checkSumCalc[0] = (char) uszXORR;
        checkSumCalc[1] = '\0';
        checkSumCalc[2] = '\0';

        // When the XOR byte is 0x1B, 0x1C, 0x1D or 0x00, the second character becomes 0x0D instead
        // of '\0'. An empty command gives XOR 0 and so returns "\0\r\0".
        if ((uszXORR == 0x001B) || (uszXORR == 0x001C) || (uszXORR == 0x001D) || (uszXORR == 0x0000)) {
            checkSumCalc[1] = 0x000D;

        }

        return new String(checkSumCalc);
    }

    public static List<String> retornaDispositivosBluetooth() throws TelleviaException {
        TelleviaLogger.getReference().log(1, "DISCOVERY", "Inicio de discovery.");
        List<String> lsDispositivos = null;
        try {
            // Obtains default BT adapter.
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBtAdapter == null) {
                throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
            }
            if (mBtAdapter.isEnabled() == false) {
                // Liga o adaptador.
                mBtAdapter.enable();
            }

            int numTentativas = 1;

            // The adapter state is polled every 100 ms, and after ten sleeps (about one second)
            // the method gives up.
            while (mBtAdapter.getState() != BluetoothAdapter.STATE_ON) {
                if (numTentativas > 10) {
                    throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
                }
                numTentativas++;

                Thread.sleep(100);
            }

            // Start discovery.
            mBtAdapter.startDiscovery();
            // This spins without sleeping until discovery reports it has started, then cancels it
            // at once.
            while (mBtAdapter.isDiscovering() == false) {

            }
            mBtAdapter.cancelDiscovery();

            // The list is built from devices that are already paired, not from what discovery
            // found.
            Set<BluetoothDevice> setOfDevices = mBtAdapter.getBondedDevices();

            if (setOfDevices.isEmpty()) {
                throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");
            }

            lsDispositivos = new ArrayList<String>();
            for (BluetoothDevice bt : setOfDevices) {
                // Each entry reads "address [name]".
                lsDispositivos.add(String.format("%s [%s]", bt.getAddress(), bt.getName()));
            }
        } catch (Exception e) {
            // Every failure, including no adapter or no paired device, is only logged, so the
            // method returns null instead of throwing.
            TelleviaLogger.getReference().log(65536, "DISCOVERY",
                    "Erro ao tentar localizar algum dispositivo apto a se conectar [ "
                            + e.getMessage() + " ]");
        }

        TelleviaLogger.getReference().log(16, "DISCOVERY", "Discovery finalizado.");

        return lsDispositivos;
    }

    /**
     * Envia comando para a impressora especificada na topologia.
     *
     * @param comando
     * @return 0 em caso de sucesso
     */
    public int enviarComando(String comando) throws TelleviaException {

        log(1, "enviarComando(" + comando + ")");

        boolean bRetorno = false;

        try {

            // The connection is opened lazily, so callers need not call iniciarComunicacao first.
            if (!this.comm.isConnected()) {
                // inicia a comunicação
                this.comm.iniciar();
            }

            this.comm.produto = OUTRO;
            preDispatch(dispatchEnvio);

            bRetorno = this.comm.escreverDados(comando);

            posDispatch(dispatchEnvio);

            if (!bRetorno) {
                // This is a plain TelleviaException, not a TelleviaComunicacaoException, so the catch
                // below does not take it. It reaches the caller whatever TRATAEXCECAO holds.
                throw new TelleviaException(-1,
                        "Erro encontrado: " + "Erro ao enviar comando");
            }

        } catch (TelleviaComunicacaoException dce) {

            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

            	log(16, "enviarComando(" + dce.getCode() + ")");
                return dce.getCode();
            }

            log(16, "enviarComando(" + dce.getMessage() + ")");

            throw dce;
        }

        if (bRetorno) {
        	log(16, "enviarComando(0)");
            return 0;
        }

        log(16, "enviarComando(-1)");

        return -1;
    }
    
    
    /**
     * Envia comando para a impressora especificada na topologia.
     *
     * @param btBufferCMD
     * @return 0 em caso de sucesso
     */
    private int enviarComando(byte[] btBufferCMD) {

        log(1, "enviarComando(" + btBufferCMD.toString() + ")");

        boolean bRetorno = false;

        try {

            if (!this.comm.isConnected()) {
                // inicia a comunicação
                this.comm.iniciar();
            }

            this.comm.produto = OUTRO;
            preDispatch(dispatchEnvio);

            bRetorno = this.comm.escreverDados(btBufferCMD);

            posDispatch(dispatchEnvio);

            if (!bRetorno) {
                throw new TelleviaException(-1,"Erro encontrado: " + "Erro ao enviar comando");
            }

        } catch (TelleviaException e) {

            // This overload catches every TelleviaException, so a failed write returns -1 when
            // TRATAEXCECAO is "FALSE".
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "enviarComando(-1)");
                return -1;
            }

            log(16, "enviarComando(" + e.getMessage() + ")");

            throw e;
        }

        if (bRetorno) {
            log(16, "enviarComando(0)");
            return 0;
        }

        log(16, "enviarComando(-1)");

        return -1;
    }
    

    /**
     * Método para enviar comando expecifico para as impressoras.
     *
     * @param comando Comando a ser enviado para as impressoras.
     * @return Retorno da operacão.
     * @throws TelleviaException Erro encontrado.
     */
    public int enviarComandoDual(String comando) throws TelleviaException {

        log(1, "enviarComandoDual(" + comando + ")");

        boolean bRetorno = false;

        try {

            if (!comm.isConnected()) {
                comm.iniciar();
            }

            comm.produto = OUTRO;
            String strComando = "";
            bRetorno = false;

            preDispatch(dispatchEnvio);

            Tellevia objTellevia = new Tellevia();

            // Markup tags become printer codes taken from Tellevia. <l> becomes a newline and </l>
            // is removed.
            strComando = comando.replace("<b>", objTellevia.negritoLiga).replace("</b>", objTellevia.negritoDesliga)
                    .replace("<s>", objTellevia.sublinhadoLiga).replace("</s>", objTellevia.sublinhadoDesl)
                    .replace("<ce>", objTellevia.centLiga).replace("</ce>", objTellevia.centDesliga)
                    .replace("<c>", objTellevia.condLiga).replace("</c>", objTellevia.condDesl)
                    .replace("<l>", "\n").replace("</l>", "");
            bRetorno = comm.escreverDados(strComando);

            posDispatch(dispatchEnvio);

        } catch (TelleviaComunicacaoException dce) {

            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "enviarComandoDual(" + dce.getMessage() + ")");

                throw dce;
            }

            bRetorno = false;
        }

        if (bRetorno) {
            log(16, "enviarComandoDual(0)");
            return 0;
        }

        log(16, "enviarComandoDual(-1)");

        return -1;
    }

    /**
     * Método para enviar comando expecifico para as impressoras e ler a resposta.
     *
     * @param comando  Comando a ser enviado para as impressoras.
     * @param retorno  Contendo a resposta da impressora para o comando.
     * @return Retorno da operacão.
     * @throws TelleviaException Erro encontrado.
     */
    private int enviarReceberComandoInterno(String comando, char[] retorno) throws TelleviaException {

        log(1, "enviarReceberComandoInterno(" + comando + ", )");

        boolean bRetorno = false;

        try {

        	this.comm.produto = OUTRO;

            bRetorno = this.comm.escreverDados(comando);

            // The write result is overwritten, so only the read decides the return value. This
            // path neither connects nor calls preDispatch.
            bRetorno = this.comm.lerDados(retorno);

        } catch (TelleviaComunicacaoException dce) {

            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
            	log(16, "enviarReceberComandoInterno(" + dce.getMessage() + ")");
                throw dce;
            }

            bRetorno = false;
        }

        if (bRetorno) {
            log(16, "enviarReceberComandoInterno(0)");
            return 0;
        } else {
            log(16, "enviarReceberComandoInterno(-1)");
            return -1;
        }
    }

    private int enviarBitMapNonus(String qrCode) throws TelleviaException {

        log(1, "enviarBitMapNonus(" + qrCode + ", )");

        boolean bRetorno = false;

        try {

        	this.comm.produto = OUTRO;

        	preDispatch(dispatchEnvio);

            this.comm.escreverQrCode(qrCode);

            posDispatch(dispatchEnvio);

        } catch (TelleviaComunicacaoException dce) {

            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
            	log(65536, "enviarBitMapNonus(" + dce.getMessage() + ")");
                throw dce;
            }

            bRetorno = false;
        }

        if (bRetorno) {
            log(16, "enviarBitMapNonus(0)");
            return 0;
        } else {
        	log(16, "enviarBitMapNonus(-1)");
            return -1;
        }
    }

    /**
     * Metodo para ler apenas a resposta do comando esta função deve ser chama apos o metodo enviar comando.
     *
     * @param retorno Contendo a resposta da impressora para o comando.
     * @return Retorno da operacão.
     * @throws TelleviaException Erro encontrado.
     */
    public int respostaComando(char[] retorno) throws TelleviaException {

        log(1, "respostaComando()");

        boolean bRetorno = false;

        try {

            preDispatch(dispatchResposta);

            bRetorno = this.comm.lerDados(retorno);

            posDispatch(dispatchResposta);

            if (!bRetorno) {
                throw new TelleviaException(-1,
                        "Erro encontrado: " + "Erro ao ler resposta do comando");
            }

        } catch (TelleviaException dce) {

            // This also catches the -1 raised just above, so with TRATAEXCECAO set to "FALSE" a
            // failed read returns -1.
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

            	log(1, "respostaComando(" + dce.getCode() + ")");
                return dce.getCode();
            }

            log(16, "respostaComando(" + dce.getMessage() + ")");

            throw dce;
        }

        if (bRetorno) {
            log(16, "respostaComando(0, " + Utils.fnCharToString(retorno) + ")");
            return 0;
        }

        log(16, "respostaComando(-1)");

        return -1;
    }

    /**
     * Método para enviar comando expecifico para as impressoras.
     *
     * @param comando Comando a ser enviado para as impressoras.
     * @param retorno Contendo a resposta da impressora para o comando.
     * @return Retorno da operacão.
     * @throws TelleviaException Erro encontrado.
     */
    public int enviarResponderComando(String comando, char[] retorno) throws TelleviaException {
        log(1, "enviarResponderComando(" + comando + ", )");

        int iRetorno = 0;
        iRetorno = this.enviarComando(comando);

        String pszTipoConexao = this.comm.getPszTipoComunicacao();

        try {
            if (pszTipoConexao.equals("BLUETOOTH")) {
                // Bluetooth gets a 200 ms pause between the write and the read. An interrupt
                // during the pause is ignored.
                Thread.sleep(200);
            }
        } catch (Exception ex) {

        }

        // The reply is read only when the send returned 0; otherwise the send code is returned.
        if (iRetorno == 0) {
            iRetorno = respostaComando(retorno);
        }

        // retorno is logged even when nothing was read into it.
        log(16, "enviarResponderComando(" + iRetorno + ", " + Utils.fnCharToString(retorno) + ")");

        return iRetorno;
    }

    /**
     * Metodo para obter status da impressora conectada.
     *
     * @return 0 em caso de sucesso
     */
    public int retornarStatusConexao() {

        log(1, "retornarStatusConexao()");

        int iRetorno = -1;

        // The printer check runs only when both nf and sat are set; otherwise only the link state
        // counts.
        if (this.nf != null && this.sat != null) {
            iRetorno = fnVerificaImpressora();
        } else {
            if (this.comm.isConnected()) {
                iRetorno = 0;
            } else {
                iRetorno = -1;
            }
        }

        log(16, "retornarStatusConexao(" + iRetorno + ")");

        return iRetorno;
    }

    /**
     * Obter as variaveis de acordo com a formatacao do nome dos parametros no
     * ValorRet são separados por espaco.
     *
     * @param paramConf String contendo os parametros a serem requisitado.
     * @param ValorRet      Um string contendo o valor de cada parametro.
     * @return 0 em caso de sucesso
     */
    public int retornarParametros(String paramConf, String[] ValorRet) throws TelleviaException {

    	log(1, "retornarParametros(" + paramConf + ", )");

        try {

            int posValorRet = 0;

            if (paramConf.trim().startsWith("@") == false) {
                throw new TelleviaException("Parametro invalido, deve iniciar por @.");
            }

            // Spaces, ';' and '@' all separate groups, so a space inside parentheses splits one.
            // "@FRAMEWORK(A, B)" gives "FRAMEWORK(A," and "B)", and the second then fails the
            // parenthesis check. The leading '@' yields an empty first element, which the loop
            // skips by starting at 1.
            String param[] = paramConf.split("[@; ]+");

            for (int i = 1; i < param.length; i++) {

                String strConf = param[i];

                if (strConf.trim().equals("")) {
                    continue;
                }
                if (strConf.indexOf("(") == -1 || strConf.indexOf(")") == -1) {
                    throw new TelleviaComunicacaoException(
                            "Parametro incorreto. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
                }

                if (strConf.startsWith("FRAMEWORK")) {

                    // Keys are the text after the first '(', split on '(', ')' and ','.
                    // "FRAMEWORK(LOGMEMORIA,TIMEOUTWS)" gives LOGMEMORIA and TIMEOUTWS. The lookup
                    // is case-sensitive.
                    String strParametros[] = param[i].substring(param[i].indexOf("(") + 1).split("[(),]+");

                    for (int j = 0; j < strParametros.length; j++) {
                        if (strParametros[j].trim().equals("")) {
                            continue;
                        }

                        String strValor = mpConstFramework.get(strParametros[j]);

                        if (strValor == null) {
                            throw new TelleviaComunicacaoException(
                                    "Parametro incorreto. Nao foi possivel encontrar a chave '" + strParametros[j] + "' no identificador de configuracao @FRAMEWORK");
                        }

                        // Values fill ValorRet in request order across all groups. The caller must
                        // size the array for every key, because an overflow lands in the generic
                        // catch and comes back as -1 or a wrapped TelleviaException.
                        ValorRet[posValorRet] = strValor;
                        posValorRet++;
                    }

                } else if (strConf.startsWith("BLUETOOTH") || strConf.startsWith("SERIAL")
                        || strConf.startsWith("SOCKET") || strConf.startsWith("USB")) {

                    String strParametros[] = param[i].substring(param[i].indexOf("(") + 1).split("[(),]+");

                    for (int j = 0; j < strParametros.length; j++) {
                        if (strParametros[j].trim().equals("")) {
                            continue;
                        }

                        String strValor = comm.getParameter(strParametros[j]);

                        if (strValor == null) {
                            throw new TelleviaComunicacaoException(
                                    "Parametro incorreto. Nao foi possivel encontrar a chave '" + strParametros[j] + "' no identificador de configuracao @FRAMEWORK");
                        }

                        ValorRet[posValorRet] = strValor;
                        posValorRet++;
                    }

                } else {
                    throw new TelleviaException("Configuracao incorreta ou inexistente [ " + strConf + " ]");
                }
            }

            log(16, "retornarParametros(0, " + Arrays.toString(ValorRet) + ")");

            return 0;

        } catch (TelleviaException de) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

            	log(16, "retornarParametros(-1)");
                return -1;
            }

            log(16, "retornarParametros(" + de.getMessage() + ")");

            throw de;
        } catch (Exception e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
            	log(16, "retornarParametros(-1)");
                return -1;
            }

            log(16, "retornarParametros (" + e.getMessage() + ")");

            throw new TelleviaException("Erro ao pegar os parametros [ " + e.getMessage() + " ]");
        }
    }

    /**
     * Retorna o parametro com base na chave de busca.
     *
     * @param strParametro Chave de busca de parametro
     * @return Parametro
     */
    public String retornarParametroFramework(String strParametro) {
        String strParametroEncontrado = null;

        if (strParametro == null) {
            return strParametroEncontrado;
        }

        // An unknown key returns null, as does a null key.
        if (this.mpConstFramework.containsKey(strParametro)) {
            strParametroEncontrado = this.mpConstFramework.get(strParametro);
        }

        return strParametroEncontrado;
    }

    /**
     * Retorna o parametro com base na chave de busca.
     *
     * @param strParametro Chave de busca de parametro
     * @return Parametro
     */
    public String retornarParametroComunicacao(String strParametro) {
        String strParametroEncontrado = null;

        if (strParametro == null) {
            return strParametroEncontrado;
        }

        try {
            // Any TelleviaComunicacaoException from the lookup is swallowed, and null is returned.
            strParametroEncontrado = this.comm.getParameter(strParametro);

        } catch (TelleviaComunicacaoException dce) {}

        return strParametroEncontrado;
    }

    /**
     * metodo que carrega o logotipo da empresa
     *
     * @param strPathLogoBMP caminho da localizacao do arquivo BMP da logomarca
     * @return inteiro com o status da operacao
     */
    public int eCarregarLogoBMP(String strPathLogoBMP) {

        log(1, "eCarregarLogotipo(" + strPathLogoBMP + ")");

        // status para erro
        int iRetorno = -1;

        byte[] btComando = null;

        try {
            // The BMP helper is created once and reused on later calls.
            if (this.bmp == null) {
                this.bmp = new BMP();

            }
            btComando = new byte[8096];

            // chama a função para carregar o logo de acordo com o caminho setado pelo usuário
            iRetorno = this.bmp.fnCarregarLogoBMP(strPathLogoBMP, btComando);
            // verifica o retorno e envia para a impressora
            if (iRetorno == 1) {
                // A load result of 1 means the logo is ready to send. A send result of -1 is
                // reported as 0 and a send result of 0 as 1, while any other load result passes
                // through unchanged.
                iRetorno = this.enviarComando(btComando);

                // acerta o retorno conforme o resultado do envio
                if (iRetorno == -1) {
                    iRetorno = 0;
                } else {
                    iRetorno = 1;
                }
            }
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
            	log(16, "eCarregarLogotipo(" + e.getCode() + ")");
                return e.getCode();
            }

            log(16, "eCarregarLogotipo(" + e.getMessage() + ")");

            throw e;
        }

        log(16, "eCarregarLogotipo(" + iRetorno + ")");

        return iRetorno;
    }
}
