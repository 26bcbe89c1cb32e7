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
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import java.util.Date;
import java.util.Iterator;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.ksoap2.SoapEnvelope;
import java.text.SimpleDateFormat;
import com.google.zxing.WriterException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;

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
    private static final int MAJOR_VERSION = 5;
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

    private String pszTipoEnvio = "";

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
                TelleviaMobile.MAJOR_VERSION,TelleviaMobile.MINOR_VERSION,TelleviaMobile.BUILD_VERSION);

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
            // This polls every 100 ms, for about one second at most, until discovery reports it
            // has started, then cancels it at once.
            numTentativas = 1;
            while (mBtAdapter.isDiscovering() == false) {
                if (numTentativas > 10) {
                    break;
                }
                numTentativas++;

                Thread.sleep(100);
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
            // Every failure, including no adapter or no paired device, is logged and thrown.
            TelleviaLogger.getReference().log(65536, "DISCOVERY",
                    "Erro ao tentar localizar algum dispositivo apto a se conectar [ "
                            + e.getMessage() + " ]");
            throw new TelleviaComunicacaoException(e.getMessage());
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
            bRetorno = true;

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

            // ';' and '@' separate groups, and spaces around a group or key are ignored, so
            // "@FRAMEWORK(A, B)" asks for A and B. The leading '@' yields an empty first element,
            // which the loop skips by starting at 1.
            String param[] = paramConf.split("[@;]+");

            for (int i = 1; i < param.length; i++) {

                String strConf = param[i].trim();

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

                        String strValor = mpConstFramework.get(strParametros[j].trim());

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

                        String strValor = comm.getParameter(strParametros[j].trim());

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

	
	/**
	 * Envia um dado comando para o equipamento identificando a categoria do mesmo. 
	 * @see #enviarComando_FS_F
	 * @see #enviarComando_FS_C
	 * @see #enviarComando_FS_R
	 * 
	 * @param tipoComando Identifica o tipo do comando (Fiscal (F), Configurações (C) ou Relatórios (R)) [String]
	 * @param comando String a ser enviada
	 * @param retorno char[] que ira receber a resposta
	 * @return Inteiro que representa o resultado do comando. 
	 * @throws TelleviaException
	 */
	public int enviarComando_FS(String tipoComando, String comando, char[] retorno ) throws TelleviaException{		
		String strRet; 
		char caracterComand;
		int iRetorno = -1; // Sucesso do metodo
		try {
			// The three digits are read as a decimal number that becomes one character, so
			// "216..." sends character 216 followed by the remaining text.
			caracterComand = (char)Integer.parseInt(comando.substring(0, 3)); // Primeiros 3 digitos sao o codigo do comando
			String strParametro = comando.substring(3);
			String strCmdBaixoNivel = (char)28 + tipoComando + caracterComand + strParametro;
			// The checksum covers the whole frame, including character 28, the type letter and the
			// command character.
			strCmdBaixoNivel += checkSum(strCmdBaixoNivel);			
			iRetorno = enviarComando(strCmdBaixoNivel);
			
			if ( iRetorno == 0 ){// Le a resposta somente se o envio teve sucesso
				comm.produto = 1;
				iRetorno = respostaComando( retorno );
			}
			
			strRet = new String( retorno );
			
			int posRet = strRet.indexOf( ":" );
			if( posRet == -1 ) /* PROTOCOLO DE COMUNICACAO ERRO */{
				throw new TelleviaECFException(-1,"Impressora obteve um erro na recepcao e nao pode completar a resposta. [Retorno : "+ new String( retorno ) + "]" );
			}
			// The status starts at the first ':'. ":00000" means success; otherwise the five
			// digits after ':' become the exception code.
			strRet = strRet.substring( posRet );
			
			// R commands skip this check, so a report reply with a nonzero status is returned
			// unchanged.
			if ( !strRet.startsWith( ":00000" ) && !tipoComando.equals( "R" ) ){
				int iCod = Integer.parseInt( strRet.substring( 1, 6 ) );

				throw new TelleviaECFException(iCod, "Impressora recebeu o comando mas retornou erro. [Retorno : "+ new String( retorno ) +"]" );
			}
			
			//Trecho de verificação de Compactação
			if( strRet.charAt( 0 ) == ':' && strRet.charAt( 6 ) == '4' ){			    
		    	if (strCmdBaixoNivel.length() > 2){
		    		if (tipoComando.equals("F")){				    	
		    			iRetorno = aguardaCompactacao( retorno );
		    		}
		    	}
			}
		} catch (TelleviaException de) {
			// TRATAEXCECAO must be present in mpConstFramework. When it is "FALSE", any device or
			// protocol error returns -1 instead of throwing.
			if( mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ) {
				return -1;
			} else {
				throw de;				
			}
		}		    
		return  iRetorno;
	}
	
	/**
	 * Envia um dado comando para o equipamento identificando como uma instrução de configuração. 
	 * @param comando String a ser enviada
	 * @param retorno char[] que ira receber a resposta
	 * @return Inteiro que representa o resultado do comando. 
	 * @throws TelleviaException
	 */
	public int enviarComando_FS_C(String comando, char[] retorno ) {
		return enviarComando_FS("C", comando, retorno );
	}
	
	/**
	 * Envia um dado comando para o equipamento identificando como uma instrução que envolve operações fiscais. 
	 * @param comando String a ser enviada
	 * @param retorno char[] que ira receber a resposta
	 * @return Inteiro que representa o resultado do comando. 
	 * @throws TelleviaException
	 */
	public int enviarComando_FS_F(String comando, char[] retorno ) {
		return enviarComando_FS("F", comando, retorno );
	}
	
	/**
	 * Envia um dado comando para o equipamento identificando como uma instrução de relatório. 
	 * @param comando String a ser enviada
	 * @param retorno char[] que ira receber a resposta
	 * @return Inteiro que representa o resultado do comando. 
	 * @throws TelleviaException
	 */
	public int enviarComando_FS_R(String comando, char[] retorno ) {
		return enviarComando_FS("R", comando, retorno );
	}
	
	/**
	 * Sends a two-character status query repeatedly until the reply has '0' or '8' at index 6.
	 * There is no retry limit: the loop ends only on that status, on a -1 from send or read, or on
	 * an interrupt.
	 */
	private int aguardaCompactacao( char[] retorno ){
		int iRetorno = -1;
		char[] chStatus = {(char)29, (char)6};
		
		log(1, "aguardaCompactacao()");
		do{
			iRetorno = enviarComando( new String( chStatus ) );
			if( iRetorno < 0 ){
				log(16, "aguardaCompactacao(-1)");
				return -1;
			}
			
			log(16, "Iniciando compactacao..");
			
			for (int i = 0; i < retorno.length; i++) {
				retorno[i] = ' '; // Tira o vestigio de uma entrada anterior
			}
			
			iRetorno = respostaComando( retorno );
			if( iRetorno < 0 ){
				log(16, "aguardaCompactacao(-1)");				
				return -1;
			}
				
			if( retorno[6] == '0' || retorno[6] == '8')
				break;
			
			try{
				Thread.sleep( 200 ); // Espera de 200ms antes de consultar novamente
			}catch( InterruptedException e ){
				log(16, "aguardaCompactacao("+ e.getMessage() + ")");
				throw new TelleviaException( "aguardaCompactacao [ "+ e.getMessage() +" ]" );		
			}
		}while( true );
		
		try{
		    Thread.sleep( 1000 );
		}catch( InterruptedException e ){
			throw new TelleviaException( "aguardaCompactacao("+ e.getMessage() + ")" );	
		}
		
		log(16, "aguardaCompactacao("+ iRetorno + ", " + Utils.fnCharToString( retorno ) + ")");
		return iRetorno;
	}
	
	public void eCarregarBitmapPromocional_ECF(String strPathBMP, String strIndice, String strOrientacao)throws TelleviaException{
		try{
			int iMaxAlturaLogoTopo = 200; //tamanho máximo para a altura do logo a ser impresso no topo do cupom
			int iFileSize = 0;
			byte[] geral = NFCe.lerArquivoBytes(strPathBMP); //Array Geral de bytes da imagem
			int BM[]; //Array para tratar o valor com sinal 
			BM = new int[geral.length];
			int width, height; 
			boolean bLogoTopo = false;
			boolean bBottomUp = true;
			int Dados[];
			Dados = new int[geral.length];
			int DadosAux[];
			DadosAux = new int[geral.length];
			String codLogo = "";
			String tamanho = "";
			String indice = "";
			String orientacao = "";
			String comando = null;
			char[] ret = new char[100];
			int contAux = 0;
			
			for(int i=0; i < geral.length; i++){
				if( geral[i] < 0){
					BM[i] = geral[i] + 256;
				}else{
					BM[i] = geral[i];
				}
			}
			
			// This reads a little-endian 32-bit field at offsets 18..21. Bytes 64, 2, 0, 0 give
			// "0"+"0"+"2"+"40" = 0x240 = 576. The height is read from offsets 22..25 the same way.
			width = Integer.valueOf(Integer.toHexString(BM[21]) + 
					Integer.toHexString(BM[20]) + 
					Integer.toHexString(BM[19]) + 
					Integer.toHexString(BM[18]),16);     // obtem a largura da imagem, em pixels
			height = Integer.valueOf(Integer.toHexString(BM[25]) + 
					Integer.toHexString(BM[24]) + 
					Integer.toHexString(BM[23]) + 
					Integer.toHexString(BM[22]),16);  	  // obtem a altura da imagem, em pixels
			
			if(width == 576){ //validando se a imagem é para logo do topo 
				if(height > 0 && height <= iMaxAlturaLogoTopo){
					bLogoTopo = true;
				}
			}else{
				if(height > 0 && height <= 200 && width > 0 && width <= 200){
					bLogoTopo = false;
				}
			}
			
			//obtem o size do arquivo
			iFileSize = geral.length;													
			
			// A 1-bit BMP row is padded to a multiple of 4 bytes.
			int iTamanhoColuna = ((width + 31) / 32) * 4;     // obtem o numero de bytes por coluna 
			int iRealTamanhoColuna = width / 8;	       // calcula o numero real de colunas
			int iResto = (width % 8);                 //obtem o resto do número de colunas / 8
			char uszMask; 
			if(iResto > 0){
				iRealTamanhoColuna += 1; 
				// Keeps only the leading iResto bits of the last byte. Width 188 is 23 full bytes
				// with remainder 4, giving 24 bytes per row and mask 0xF0.
				uszMask = (char)(0xFF & ~((char)0xFF >> (char)iResto));             //obtem a mascara para a ultima coluna
			}else{
				uszMask = (char)0xFF;
			}
			if(height < 0){
				bBottomUp = false;
				height = (height * (-1)); //Se for negativa vira positiva
			}
			
			int auxConv = 0;
			// Inverte os bits de cada byte de dados da imagem (a partir do offset 62)
            for(int i=62;i<iFileSize;i++){
            	// Pixel data starts after the 14-byte file header, the 40-byte info header and a
            	// two-entry palette. ~b + 256 equals 255 - b, so every bit flips and 0 becomes
            	// 255.
            	auxConv = (~BM[i]);
            	if( auxConv < 0){
            		auxConv = auxConv +256; //transforma o negativo em positivo
            	}
                DadosAux[i-62] = auxConv;
            }
		
			// Only bottom-up images produce rows, sent top row first. Otherwise codLogo stays
			// empty and only the header fields are sent.
			if(bBottomUp){
				for(int i = (height -1); i >= 0; i--){
					for(int j=0; j < iRealTamanhoColuna; j++ ){
						// For a 188x157 image, row indices 0 and 1 and those above height-11 are
						// sent as 0. The other rows are read 14 bytes further into the row.
						if( width == 188 && height == 157){
							if( i > (height - 11) || i <= 1){
								Dados[contAux] = 0;	
							}else{
								Dados[contAux] = DadosAux[i*iTamanhoColuna + j + 14];
							}
						}else{
							Dados[contAux] = DadosAux[i*iTamanhoColuna + j];
						}
						if( j == (iRealTamanhoColuna - 1)){
							//Aplica mascara quando for a última coluna
							Dados[contAux] = Dados[contAux] & uszMask;
						}
						// Each byte becomes three decimal digits, so 5 is sent as "005".
						codLogo = codLogo + String.format("%03d", Dados[contAux] ); //Alimenta o código para enviar ao FS
						contAux++;
					}
				}
			}
			
			indice = String.format("%02d", Integer.valueOf(strIndice) );
			orientacao = String.format("%03d", Integer.valueOf(strOrientacao));
			// The length is the byte count plus 5; the extra argument has no placeholder and is
			// ignored. 157 rows of 24 bytes give 3768, sent as "3773".
			tamanho = String.format("%04d", contAux+5, Integer.valueOf(16));			
			// The width in bits is rounded up to whole bytes and split into two 0..255 fields. 24
			// bytes give 192, sent as "000" and "192".
			String maisX 	= String.format("%03d", (iRealTamanhoColuna*8) >> 8); //separa os valores em byte alto e byte baixo
			String menosX 	= String.format("%03d", (iRealTamanhoColuna*8) & 0xFF);
			String maisY 	= String.format("%03d", height >> 8);
			String menosY 	= String.format("%03d", height & 0xFF);
			
			comando = "216" + indice + tamanho + maisX + menosX + maisY + menosY + orientacao + codLogo;
			// The reply code is not checked. With TRATAEXCECAO=FALSE a failed send returns -1 here
			// and this method ends without error.
			enviarComando_FS_C(comando, ret);		
		}catch(TelleviaException exc){
			throw new TelleviaException("Erro ao carregar bitmap: " + exc.getMessage()); 
		}
	}

	/**
	 * Este metodo serve para configurar o framework de acordo com o parametro passado. Ele pode conter definicoes de Comunicacao ou nao. 
	 * A comunicacao e informada no formato @TIPO(CHAVE=VALOR;CHAVE=VALOR).
	 * 
	 * O framework e configurado pelo identificador @FRAMEWORK. Exemplos: <br> 
	 * @FRAMEWORK(TRATAEXCECAO=FALSE): sempre que houver um erro de configuracao o retorno do metodo sera -1, em vez de uma excecao<br>
	 * @FRAMEWORK(LOGMEMORIA=100) Permite o log de eventos internos em memoria, reutilizando os registros continuamente (First In First Out). Para obter estes logs, utilize o metodo mostrarLog e resetarLog
	 *
	 * 
	 * @param paramConf String de configuracao
	 * @return Inteiro caso o retorno seja executado corretamente.
	 * @throws TelleviaException
	 */
	public int confParametros(String paramConf) throws TelleviaException {		
		
		log(1,"confParametros("+paramConf+")");
		
		try{
			int iniFramework = -1;			
			String strComunicacao = "";
			String strConfFramework = "";
			
			if (!paramConf.startsWith("@")) {
				throw new TelleviaComunicacaoException( "Nao foi identificado um identificador de configuracao inciado por '@'." );
			}
			//Identificando qual identificador foi passado para configuracao			
			iniFramework = paramConf.indexOf("@FRAMEWORK");
			// The framework part is applied before the communication part. A TRATAEXCECAO set in
			// this same string therefore already decides how this call reports errors.
			if (iniFramework != -1){
				
				strConfFramework = paramConf.substring(iniFramework);
				if( (strConfFramework.indexOf(")") == -1) || (strConfFramework.indexOf("(") == -1) ){					
					throw new TelleviaComunicacaoException( "Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao @FRAMEWORK" );
				}
				strConfFramework = strConfFramework.substring(0, strConfFramework.indexOf(")")+1);
				
				definirValorFramework(strConfFramework);
			}
			
			// "@FRAMEWORK(LOGMEMORIA=100)@TIPO(CHAVE=VALOR)" leaves "@TIPO(CHAVE=VALOR)". When
			// @FRAMEWORK comes later, only the text before it counts as communication.
			if(iniFramework == -1)
				strComunicacao = paramConf;
			else if(iniFramework == 0)
				strComunicacao = paramConf.substring(paramConf.indexOf(")")+1);
			else
				strComunicacao = paramConf.substring(0, paramConf.indexOf("@FRAMEWORK"));
			
			iniFramework = strComunicacao.indexOf("@");
			if (iniFramework != -1){
				//valida quando a comunicacao existe mas nao tem todos os parenteses
				if( (strComunicacao.indexOf("(") == -1) || (strComunicacao.indexOf(")") == -1) ){	
					throw new TelleviaComunicacaoException( "Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao." );
				}
				strComunicacao = strComunicacao.substring(iniFramework, strComunicacao.indexOf(")")+1);
				Map<String, String> mpComunicacao = new HashMap<String, String>();				
				definirValorComunicacao(mpComunicacao, strComunicacao);
				// comm is built from the map only once (the default null link counts as none). Later
				// calls pass every key, TIPO and NOME included, to setParameter on the existing object.
				if( comm == null || comm == AComunicacao.COMUNICACAO_PADRAO ){
					comm = AComunicacao.getComunicacao(getContext(),mpComunicacao);
				} else {
					Iterator<String> itKey = mpComunicacao.keySet().iterator();
					while(itKey.hasNext()){
						String chave = itKey.next();						
						definirValorComunicacao(chave, mpComunicacao.get(chave));							
					}
				}
				blFlagAplicaComunicacao = true;				
			}
			// This runs on every successful call, even when the string has no communication part.
			posDispatch(dispatchParametro);
			
		} catch (TelleviaComunicacaoException dce) {			
			// Only TelleviaComunicacaoException is mapped here. Other TelleviaException types
			// propagate whatever TRATAEXCECAO says.
			if( mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ){
				log(16,"confParametros(-1)");
				return -1;
			} else {
				log(16,"confParametros("+dce.getMessage()+")");
				throw dce;				
			}
		}

		log(16,"confParametros(0)");			
		return 0;
	}
	/**
	 * Este metodo serve para configurar a comunicacao de acordo com o parametro, no formato @TIPO(CHAVE=VALOR;CHAVE=VALOR). 
	 * 
	 * @param mpComunicacao Map resultante da chamada de confParamentros
	 * @param strComunicacao String de configuracao Comunicacao
	 */
	private void definirValorComunicacao(Map<String, String> mpComunicacao, String strComunicacao){
		// 1o indice vai ser "" por que a String começa com um @
		// 2o indice vai ser o tipo de comunicacao
		// 3o indice em diante sera o parametro=valor. Ex. "Baudrate=9600"	
		
		String[] argsConf = strComunicacao.split("@|\\(|\\)|;");
		// "@TIPO(A=1;B=2)" splits into ["", "TIPO", "A=1", "B=2"]. A USB type is accepted without
		// parameters, since "@USB()" yields only ["", "USB"].
		if( ( argsConf.length >= 3 && !argsConf[1].trim().equals("") ) || ( argsConf[1].contains("USB") ) ){
			for (int i = 2; i < argsConf.length; i++) {
				if( argsConf[i].trim().equals("") ){
					throw new TelleviaComunicacaoException( "Parametro de inicializacao incorreto! Cheque o parametro "+ (i-1) +" do identificador de Comunicacao." );
				}				
				String[] valores = argsConf[i].split("=");
				if( valores.length != 2 ){
					throw new TelleviaComunicacaoException( "Parametro de inicializacao incorreto! Cheque o parametro "+ (i-1) +" do identificador de Comunicacao." );
				}
				// Keys are uppercased and trimmed, but values are kept untrimmed. A value
				// containing '=' fails the length check above.
				mpComunicacao.put(valores[0].toUpperCase().trim(), valores[1]);
			}
			if( !mpComunicacao.containsKey("NOME") ){
				mpComunicacao.put("NOME", "##"+ numInstances);
			}
			
			// Garante que o valor do parametro 'TIPO' seja sempre UPPERCASE
			mpComunicacao.put("TIPO", argsConf[1].toUpperCase());
		}else{
			throw new TelleviaComunicacaoException( "Nao foi encontrado parametros para o identificador de Comunicacao." );
		}
	}
	
	private void definirValorFramework(String strConfFramework){		
		// 1o indice vai ser "" por que a String comeca com um @FRAMEWORK
		// 2o indice em diante sera o parametro=valor. Ex. "TRATAEXCECAO=FALSE"				
		String[] argsConf = strConfFramework.split("@FRAMEWORK|\\(|\\)|;");		
		if( argsConf.length < 3 ){ 
			throw new TelleviaComunicacaoException( "Nao foi encontrado parametros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado." );
		}
		for (int i = 2; i < argsConf.length; i++) {
			if( argsConf[i].trim().equals("") ){
				throw new TelleviaComunicacaoException( "Parametro de inicializacao incorreto! Cheque o parametro "+ (i-1) +" do identificado @FRAMEWORK." );
			}
			// Only the first '=' separates key and value, so a value may itself contain '='.
			int pos = argsConf[i].indexOf('=');
			if (pos > 0) {
				String chave = argsConf[i].substring(0,pos);
				String valor = argsConf[i].substring(pos + 1);
				if( !mpConstFramework.containsKey(chave.toUpperCase().trim()) ){
					throw new TelleviaComunicacaoException( "Parametro do identificado @FRAMEWORK inesistente! Parametro["+ chave + "=" + valor +"]" );
				}
				
				// The value is stored exactly as written, so TRATAEXCECAO=false does not match the
				// equals("FALSE") checks. Only keys already present in mpConstFramework are
				// accepted.
				mpConstFramework.put(chave.toUpperCase().trim(),valor);		
				if (chave.equalsIgnoreCase("LOGMEMORIA")){
					// A non-numeric value throws NumberFormatException after the raw value is
					// already stored. A negative capacity is stored but leaves the log unchanged.
					final int capacidade = Integer.parseInt(valor);
					if(capacidade>0)
						logMemoria.iniciaLog(capacidade);
					else 
						if(capacidade==0)
							logMemoria.fechaLog();					
				} else if(chave.equalsIgnoreCase("TIMEOUTWS")) {
					this.setTimeout(Integer.parseInt(valor));
				}
			} else {
				throw new TelleviaComunicacaoException( "Parametro de inicializacao incorreto! Cheque o parametro "+ (i-1) +" do identificado @FRAMEWORK." );
			}			
		}
	}
	private void definirValorComunicacao(String strChave, String strValor) throws TelleviaException{
		comm.setParameter(strChave, strValor);
	}
	
	/**
	 * Fixed-size circular buffer of log lines. iniFila is the oldest entry and finFila the next
	 * free slot; they are equal when the buffer is empty.
	 */
	private class LogMemoria implements ITraceListener{	
		private boolean active;
		private String[] logs;
		private int iniFila = 0;
		private int finFila = 0;
		private int capacidade;
		
		LogMemoria(){
			active=false;
		}
		
		void iniciaLog(int capacidade) {
			if(active){
				// When already active, a different capacity resizes the buffer and the same
				// capacity changes nothing.
				if(this.capacidade != capacidade)
					modificaCapacidade(capacidade);
				return;
			}	
			logs = new String [ capacidade ];
			TelleviaLogger.getReference().addTraceListener( this );
			active = true;
			TelleviaLogger.getReference().setActive( active );
			this.capacidade = capacidade;
		}
		
		void fechaLog(){
			if( !active )
				return;
			TelleviaLogger.getReference().removeTraceListener( this );
			iniFila = 0;
			finFila = 0;
			active = false;
		}
		/**
		 * Passado um array de strings, esse método inicializa as strings com o o log de eventos 
		 * @param log array de Strings que entrará os logs mostrados em ordem cronológica
		 * @return Inteiro que representa o resultado do comando.
		 * @throws TelleviaException
		 */
		int mostrarLog(String[] log) throws TelleviaException{
			if( isVazio() )	throw new TelleviaException( "Lista de Logs esta Vazia.");
			if( isCheio() ){
				// A full buffer needs an array of capacidade slots, although only capacidade-1
				// entries are copied.
				if(log.length < capacidade){
					throw new TelleviaException( "Array passado por parametro nao tem tamanho suficiente. [" + log.length + " < " + capacidade + "]");
				}
			} else if(log.length < (finFila - iniFila) ){
				throw new TelleviaException( "Array passado por parametro nao tem tamanho suficiente. [" + log.length + " < " + (finFila - iniFila) + "]");				
			}
			
			int inicial =iniFila;
			int count = 0;
			// Copies entries oldest to newest until finFila, pausing 5 ms per entry.
			do{
				log[count]=logs[inicial];
				try {Thread.sleep(5);} catch (InterruptedException e) {/*ignorado*/}
				count++;
				inicial = (inicial + 1) % capacidade;
			}while(inicial != finFila);
			
			return 0;
		}
		/**
		 * Esse método reseta os logs obtidos até o momento. 
		 * @return Inteiro que representa o resultado do comando. 
		 */
		int resetarLog(){
			if(logs==null) return 0;
			iniFila = 0;
			finFila = 0;

			for (int i = 0 ; i < logs.length ; i++)
				logs[i]=null;
 
			return 0;
		}
		
		private void modificaCapacidade(int nCapacidade) {
			String[] aux = logs;
			logs = new String [nCapacidade];
			int inicio = iniFila;
			int i = 0;
			
			while(inicio != finFila && i < nCapacidade - 1){
				logs[i]=aux[inicio];
				inicio = (inicio + 1) % capacidade;
				i++;
			}
			iniFila = 0;
			finFila = i;
			capacidade = nCapacidade;
		}
		
		private boolean isCheio(){
			// Full leaves one slot unused, so a capacity of 100 holds at most 99 entries.
			// Enqueueing into a full buffer drops the oldest entry.
			return iniFila == (finFila + 1) % capacidade;
		}
		
		private boolean isVazio(){
			return iniFila == finFila;
		}
		
		private void enfileira(String linhaLog){							
			if ( isCheio() ){
				iniFila = (iniFila + 1) % capacidade; //se estiver sobrescrevendo uma entrada substitui o inicio da fila
			}	
			logs[finFila] = linhaLog;			
			finFila = (finFila + 1) % capacidade;
			
		}
		
		@Override
		public void traceOcurred(int level, String origem, String logMessage,Date timestamp) {
			enfileira(timestamp.toLocaleString() + ": [" + origem + "] - " + logMessage); 
		}
		
		@Override
		public boolean check(int level, String origem){
			if( !origem.equals(nomeFachada) ){
				return false;
			}			
			// Accepts only events from nomeFachada whose level has bit 0x01 or 0x10 set. These
			// match log(1, ...) on entry and log(16, ...) on exit.
			if( (level&1) == 0 && (level&0x10)==0){
				return false;
			}
			return active;
		}	
		
	}
	
	/**
	 * Envia um dado comando para o equipamento solicitando uma impressao de uma expressao grafica (QRCode) via DUAL.
	 *  
	 * @param strTextoLivre Texto grafico a ser impresso.
	 * @return Inteiro que representa o resultado do comando.
	 */
	public int iImprimirTexto_DUAL(String strTextoLivre ){
		log(1,"iImprimirTexto_DUAL("+strTextoLivre+")");

		Tellevia tellevia = null;
		Tellevia_2100 drm380 = null;

		int iRetorno = -1;
		int iInicio = -1, iFinal = -1;
		String strAux1 = null, strAux2 = null, strAux3 = null;
		String strImpressora = null;

		try{
			/* Garante o nf e recarrega o xml auxiliar. */
			if( nf == null ){
				// An nf created here leaves iniciadoNFCe false, so a later GerarXML replaces it
				// through construtorNFCe.
				nf = new NFCe();				
			}
			nf.GerarXmlAuxiliar();

			// Only the first <qrcode>...</qrcode> pair is split out; 8 and 9 are the lengths of
			// the two tags. Without both tags, strAux2 and strAux3 stay null.
			if( strTextoLivre.contains( "<qrcode>") && strTextoLivre.contains("</qrcode>") ){ 
				iInicio = strTextoLivre.indexOf( "<qrcode>" );
				iFinal = strTextoLivre.indexOf( "</qrcode>" );

				strAux1 = strTextoLivre.substring( 0, iInicio );
				strAux2 = strTextoLivre.substring( iInicio+8, iFinal );
				strAux3 = strTextoLivre.substring( iFinal+9 );
			} else {
				strAux1 = strTextoLivre;				 
			}

			strImpressora = Utils.pesquisarValor( "CONFIGURACAO\\Impressora", 1);        

			// These two models print the QR code as a bitmap. Any other model gets it built by
			// Utils.montaQrCode and sent as a command.
			if( strImpressora.equals( "DARUMADR2100" ) || strImpressora.equals( "DRM380" ) ){ 
				if( drm380 == null ){				
					drm380 = new Tellevia_2100();
				}

				//Envia string sem QRCode
				if(strAux1 != null){							
					iRetorno = enviarComando( strAux1.replace( "<ce>", drm380.centLiga ).replace( "</ce>", drm380.centDesliga ) );
				}
				//Imprime QRCODE
				try{	                
					if(strAux2 != null){
						iRetorno = this.fnImprimirQrcodeBMP(strAux2);
					}
				} catch (Exception e){
					throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
				}
				//Envia string restante
				if(strAux3 != null){
					iRetorno = enviarComando( strAux3.replace( "<ce>", drm380.centLiga ).replace( "</ce>", drm380.centDesliga ));		
				}	                
			} else {
				if( tellevia == null ){
					tellevia = new Tellevia();
				}
				//Envia string sem QRCode
				if(strAux1 != null){							
					iRetorno = this.enviarComando( strAux1.replace( "<ce>", tellevia.centLiga ).replace( "</ce>", tellevia.centDesliga ) );							
				}
				//Imprime QRCODE
				if(strAux2 != null){
					strAux2 = Utils.montaQrCode(strAux2,"M", "3");				               
					iRetorno = this.enviarComando(strAux2);
				}
				//Envia string restante
				if(strAux3 != null){
					iRetorno = this.enviarComando(strAux3.replace( "<ce>", tellevia.centLiga ).replace( "</ce>", tellevia.centDesliga ));	
				}	                           		    
			}   
			
			iRetorno = this.enviarComando("\n");
			// enviarComando reports success as 0, but this method reports success as 1 and failure
			// as 0.
			iRetorno = iRetorno == 0 ? 1 : 0;
			// Tratamento da exceção devolvendo o proprio codigo de retorno 
		}catch( TelleviaException de ){
			if( mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ){				
				log(16,"iImprimirTexto_DUAL("+ de.getCode() + ")");
				return de.getCode();
			} else {				
				log(16,"iImprimirTexto_DUAL("+ de.getMessage() + ")");			
				throw de;
			}
			
		}

		log(16,"iImprimirTexto_DUAL("+ iRetorno + ")");
		return iRetorno;
	}

	/**
	 * Seta o contexto, seja uma atividade ou aplicação. 
	 * 
	 * @param context
	 */
	public void setContext(Context context) {		
		this.context = context;		
		// comm must already exist, so call this after confParametros has configured a
		// communication.
		comm.setContext(context);
	}
	
	/**
	 * Metodo reseta o Log de memoria. Nao utilizar em casos normais.
	 * @return Inteiro caso o retorno seja executado corretamente.
	 */
	public int resetarLog(){
		return logMemoria.resetarLog();
	}
	
	/**
	 * Metodo mostra o Log com o número de posições do array. 
	 * @param logs String[] que ira armazenar os logs
	 * @return Inteiro caso o retorno seja executado corretamente.
	 * @throws TelleviaException
	 */
	public int mostrarLog(String[] logs) {
		return logMemoria.mostrarLog(logs);
	}

	/** Compara a data e hora da NFC-e, executado em uma thread separada. */
	Runnable thVersaoNT = new Runnable() {
		@Override
		public void run() {
			try {
				char[] szDataHora = new char[500];
				eCompararDataHora_NFCe(szDataHora);
			} catch (TelleviaException e) {
				throw e;
			}
		}
	};
	
	/**
	 * The caller blocks until the comparison ends. A TelleviaException thrown in the thread ends
	 * only that thread and never reaches the caller.
	 */
	private void fnVersaoNT_NFCe_Tellevia() {
		Thread thVersao = new Thread(thVersaoNT);
		thVersao.start();
		try {
			thVersao.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void construtorNFCe() {
		nf = new NFCe();
		iniciadoNFCe = true;
		fnVersaoNT_NFCe_Tellevia();
	}
	
	void GerarXML() throws TelleviaException {
		try {
			if( !iniciadoNFCe ){
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();
		} catch (TelleviaException e) {
			throw e;
		}
	}


    /**
     * Facade over one NFCe object that is set up lazily on the first call of any public method. Every
     * method follows the same steps: initialise if needed, generate the auxiliary XML, delegate, then
     * log the result. A TelleviaException becomes a returned code only when the framework constant
     * TRATAEXCECAO is exactly "FALSE". Otherwise it is logged and rethrown. Several methods rethrow it
     * without a throws clause, which compiles only because TelleviaException is unchecked.
     */


    /** 
     Método para alterar o valor de uma tag específica da configuração.
    
     @param StrTagNFCe Tag a ser alterada
     @param StrValorTagNFCe Conteúdo que a tag será alterada
    
     @return Código de retorno da alteração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int RegAlterarValor_NFCe(String StrTagNFCe, String StrValorTagNFCe) throws TelleviaException {
        // The entry is logged before the try block, so the call appears in the log even when
        // initialisation throws.
        log(1, "RegAlterarValor_NFCe(" + StrTagNFCe + ", " + StrValorTagNFCe + ")");
        // Starts at 0, not -1. When contingency series is off, or the tag is not one of the two
        // series tags, the validity check below passes and the value is written.
        int iRetorno = 0;
        String strAux = null;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            // Verificando se a camada está emitindo em modo de contingência
            strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);

            // Exact, case-sensitive comparison. Only "S" enables the series check; "s" or "SIM"
            // skip it and the tag is written without verification.
            if (strAux.equals("S")) {

                // Alterando numero da série
                if (StrTagNFCe.equals("IDE\\ctgSerie")) {

                    // A -1 from the series check skips both the XML generation and the write, and
                    // -1 is returned to the caller unchanged. The nf field has no initializer, so
                    // this call depends on the initialisation above having set it.
                    iRetorno = this.nf.fnVerificarSeries("ctgSerie", StrValorTagNFCe);
                }

                // Alterando numero da série
                if (StrTagNFCe.equals("IDE\\Serie")) {

                    iRetorno = this.nf.fnVerificarSeries("Serie", StrValorTagNFCe);
                }
            }

            // numero da série valida
            if (iRetorno != -1) {

                // Gera o XML auxiliar
                this.nf.GerarXmlAuxiliar();

                // Altera o valor da tag
                iRetorno = NFCe.RegAlterarValor(StrTagNFCe, StrValorTagNFCe, 1);
            }

            log(16, "RegAlterarValor_NFCe(" + iRetorno + ", Tag: " + StrTagNFCe + " | Valor: " + StrValorTagNFCe + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                // Only the exact string "FALSE" reaches this branch; "false" or any other value
                // rethrows. The exception's code is returned in place of a result, so callers have
                // to tell error codes from success codes by their value.
                log(16, "RegAlterarValor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "RegAlterarValor_NFCe(" + e.getMessage() + ")");
                // Rethrows the same exception object after logging, so the caller sees the
                // original code and message.
                throw e;
            }
        }
    }

    /** 
     @brief Método para retornar o valor de uma tag específica da configuração.
    
     @param pszTagNFCe Tag a ser pesquisada
     @param pszValorRetTagNFCe Variável para o conteúdo da pesquisa da tag
    
     @return Código de retorno da pesquisa ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int regRetornarValor_NFCe(String pszTagNFCe, char[] pszValorRetTagNFCe) throws TelleviaException {
        log(1, "regRetornarValor_NFCe(" + pszTagNFCe + ", " + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            // Retorna o valor da Tag especificada
            iRetorno = NFCe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 1);

            // The buffer is read back only after retornarValorTag has filled it. The entry log
            // leaves it out because it holds no result yet.
            log(16, "regRetornarValor_NFCe(" + iRetorno + ", Tag: " + pszTagNFCe + " | Retorno: " + Utils.fnCharToString(pszValorRetTagNFCe) + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "regRetornarValor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "regRetornarValor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Abre uma NFCe com os dados do consumidor.
     */
    public int aCFAbrir_NFCe(String pszCPF, String pszNome, String pszLgr,
                             String pszNro, String pszBairro, String pszcMun,
                             String pszMunicipio, String pszUF, String pszCEP) throws TelleviaException {

        log(1, "aCFAbrir_NFCe(" + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszNro + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ")");
        int iRetorno = -1;
        // Limpa os valores guardados da venda anterior
        Utils.pszValorImpostoMemoria = "";
        // Together with the line above, this resets shared static state left by the previous sale.
        // Both resets happen before the try block, so they take effect even if initialisation or
        // opening fails. The new array has 10 null slots, not empty strings.
        Utils.retWS = new String[10];

        try {

            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Runs after the initialisation check because it uses nf. It is repeated on every call
            // rather than done once.
            this.nf.GerarXmlAuxiliar();

            // The element order is the only contract with fnAbrirNFCePersistencia, because the
            // array carries no names. Reordering these entries shifts every consumer field.
            String[] valor = {pszCPF, pszNome, pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

            iRetorno = nf.fnAbrirNFCePersistencia(valor);

            log(16, "aCFAbrir_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFAbrir_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFAbrir_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Abre uma NFCe informando número e série.
    
     @param pszNNF Número da nota
     @param pszNSerie Número da série
     @param pszCPF CPF ou CNPJ do consumidor
     @param pszNome Nome
     @param pszLgr Logradouro
     @param pszNro Número
     @param pszBairro Bairro
     @param pszcMun Código da cidade
     @param pszMunicipio Nome da cidade
     @param pszUF UF do município/estado
     @param pszCEP CEP
    
     @return Código de retorno da abertura ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFAbrirNumSerie_NFCe(String pszNNF, String pszNSerie,
                                     String pszCPF, String pszNome,
                                     String pszLgr, String pszNro,
                                     String pszBairro, String pszcMun,
                                     String pszMunicipio, String pszUF,
                                     String pszCEP) {

        log(1, "aCFAbrirNumSerie_NFCe(" + pszNNF + ", " + pszNSerie + ", " + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszNro + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Same layout as in aCFAbrir_NFCe with number and series placed first, so every
            // consumer field sits two positions later.
            String[] valor = {pszNNF, pszNSerie, pszCPF, pszNome, pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP};

            iRetorno = nf.fnAbrirNumSeriePersistencia(valor);

            log(16, "aCFAbrirNumSerie_NFCe(" + iRetorno + ", Nnf: " + pszNNF + " | Serie " + pszNSerie + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFAbrirNumSerie_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFAbrirNumSerie_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Identifica o Consumidor depois do cupom já aberto.
    
     @param pszCPF CPF ou CNPJ do consumidor
     @param pszNome Nome do consumidor
     @param pszLgr Logradouro
     @param psznro Número
     @param pszBairro Bairro
     @param pszcMun Código da cidade
     @param pszMunicipio Nome da cidade
     @param pszUF UF do município/estado
     @param pszCEP CEP
     @param pszEmail E-mail
    
     @return Código de retorno da identificação ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszNome,
                                             String pszLgr, String psznro,
                                             String pszBairro, String pszcMun,
                                             String pszMunicipio, String pszUF,
                                             String pszCEP, String pszEmail) throws TelleviaException {

        log(1, "aCFIdentificarConsumidor_NFCe(" + pszCPF + ", " + pszNome + ", " + pszLgr + ", " + pszBairro + ", " + pszcMun + ", " + pszMunicipio + ", " + pszUF + ", " + pszCEP + ", " + pszEmail + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Same nine consumer fields as in aCFAbrir_NFCe, with the e-mail added in the last
            // position.
            String[] valor = {pszCPF, pszNome, pszLgr, psznro, pszBairro, pszcMun, pszMunicipio, pszUF, pszCEP, pszEmail};

            iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(valor);

            log(16, "aCFIdentificarConsumidor_NFCe(" + iRetorno + ", Identificacao do consumidor: " + pszNome + ")");
            return iRetorno;
        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFIdentificarConsumidor_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(65536, "aCFIdentificarConsumidor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /** 
     @brief Configura um imposto da NFCe.
    
     @param pszTipoImposto Tipo do imposto (ICMS, ISS, Serviços, IPI, II. PIS, COFINS)
     @param pszValores Valores necessários para incluir um imposto no xml.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfImposto_NFCe(String pszTipoImposto, String pszValores) throws TelleviaException {
        log(1, "aCFConfImposto_NFCe(" + pszTipoImposto + ", " + pszValores + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            this.nf.GerarXmlAuxiliar();

            // Unlike most methods here, the result is logged and returned after the try block. The
            // outcome is the same.
            iRetorno = nf.fnConfImposto(pszTipoImposto, pszValores);

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        log(16, "aCFConfImposto_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     @brief Configura o rastro do produto da NFCe.
    
     @param pszValores nRECOPI e numero do Lote
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfRastro_NFCe(String pszValores) throws TelleviaException {
        log(1, "aCFConfRastro_NFCe(" + pszValores + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {
                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();
            }

            this.nf.GerarXmlAuxiliar();

            iRetorno = nf.fnConfRastro(pszValores);
        } catch (TelleviaException e) {
            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfRastro_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfRastro_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        log(16, "aCFConfRastro_NFCe(" + iRetorno + ")");

        return iRetorno;
    }

    /**
     @brief Configura o imposto da NFCe - ICMS00.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszModBC, String pszpICMS) {
        log(1, "aCFConfICMS00_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpICMS + ")");
        int iRetorno = -1;
        String pszpFCP = "";

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            // matches() tests the whole string. "4.00" and "400" enable the FCP field, while
            // "4.0", "4.01" or "4.00 " do not, and pFCP then stays "".
            if (strVersaoNT.matches("4\\.?00")) {

                // pFCP is not a parameter. It is read from this CST's own configuration node, so a
                // value set under another CST does not apply here.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1);
            }

            // The array always has five entries. The last one is "" when the NT version check
            // fails, so the length does not depend on the version.
            String[] valor = {pszOrig, pszCST, pszModBC, pszpICMS, pszpFCP};

            iRetorno = this.nf.fnConfigIcms00(valor);

            // Reached only when fnConfigIcms00 returned without throwing; on an exception neither
            // static is updated. The rate is stored as the raw string that was passed in.
            Utils.pszGuardaValorpICMS = pszpICMS;
            // This is a static flag shared by all instances, and nothing in this class resets it,
            // including aCFAbrir_NFCe.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS00_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS00_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS00_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS10.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszModBCST String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS-ST>>.
     @param pszpMVAST String com o valor a ser configurado na Tag << nó Percentual da margem de valor Adicionado do ICMS ST>>.
     @param pszpRedBCST String com o valor a ser configurado na Tag << nó Percentual da Redução de BC do ICMS ST>>.
     @param pszvBCST String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST>>.
     @param pszpICMSST String com o valor a ser configurado na Tag << nó Percentual do ICMS ST>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS10_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpICMS, String pszModBCST, String pszpMVAST,
                                  String pszpRedBCST, String pszvBCST, String pszpICMSST) {
        log(1, "aCFConfICMS10_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpICMS + ", "
                + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        String pszpFCPST = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // ICMS10 reads both pFCP and pFCPST, each from the ICMS10 node.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1);
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1);
            }

            // The two FCP fields come last, after the nine parameters, and both are "" when the NT
            // version check fails.
            String[] valor = {pszOrig, pszCST, pszModBC, pszpICMS, pszModBCST, pszpMVAST, pszpRedBCST, pszvBCST, pszpICMSST, pszpFCP, pszpFCPST};

            iRetorno = this.nf.fnConfigIcms10(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS10_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS10_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS10_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS20.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpRedBC String com o valor a ser configurado na Tag << nó Percentual da Redução de BC>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszmotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS20_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpRedBC, String pszpICMS, String pszvICMSDeson, String pszmotDesICMS) {
        log(1, "aCFConfICMS20_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // Read from the ICMS20 node; values configured for ICMS00 or ICMS10 are not used
                // here.
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, pszvICMSDeson, pszmotDesICMS, pszpFCP};

            iRetorno = this.nf.fnConfigIcms20(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS20_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS20_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS20_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS30.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBCST String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS-ST>>.
     @param pszpMVAST String com o valor a ser configurado na Tag << nó Percentual da margem de valor Adicionado do ICMS ST>>.
     @param pszpRedBCST String com o valor a ser configurado na Tag << nó Percentual da Redução de BC do ICMS ST>>.
     @param pszvBCST String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST>>.
     @param pszpICMSST String com o valor a ser configurado na Tag << nó Percentual do ICMS ST>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszmotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS30_NFCe(String pszOrig, String pszCST, String pszModBCST,
                                  String pszpMVAST, String pszpRedBCST, String pszvBCST, String pszpICMSST,
                                  String pszvICMSDeson, String pszmotDesICMS) {
        log(1, "aCFConfICMS30_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
        int iRetorno = -1;
        String pszpFCPST = "";

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                // ICMS30 carries only the ST part of FCP, so pFCP is not read.
                pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBCST, pszpMVAST, pszpRedBCST, pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCPST};

            iRetorno = this.nf.fnConfigIcms30(valor);

            // ICMS30 has no pICMS parameter, so pszGuardaValorpICMS keeps the rate from the last
            // successful ICMS00, ICMS10, ICMS20 or ICMS51 call.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS30_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS30_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS40.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszvICMSDeson String com o valor a ser configurado na Tag << nó Valor do ICMS desonerado>>.
     @param pszMotDesICMS String com o valor a ser configurado na Tag << nó Motivo da desoneração do ICMS>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS40_NFCe(String pszOrig, String pszCST,
                                  String pszvICMSDeson, String pszMotDesICMS) {
        log(1, "aCFConfICMS40_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvICMSDeson + ", " + pszMotDesICMS + ")");
        int iRetorno = -1;

        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            // No version check here. ICMS40 passes only its four parameters, whatever the NT
            // version.
            String[] valor = {pszOrig, pszCST, pszvICMSDeson, pszMotDesICMS};

            iRetorno = this.nf.fnConfigIcms40(valor);

            // pszGuardaValorpICMS is left untouched, as in ICMS30.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS40_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS40_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS40_NFCe(Erro: " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS51.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszModBC String com o valor a ser configurado na Tag << nó Modalidade de determinação da BC do ICMS>>.
     @param pszpRedBC String com o valor a ser configurado na Tag << nó Percentual da Redução de BC>>.
     @param pszpICMS String com o valor a ser configurado na Tag << nó Percentual do ICMS>>.
     @param pszvICMSOp String com o valor a ser configurado na Tag << nó Valor do ICMS da Operação>>.
     @param pszpDif String com o valor a ser configurado na Tag << nó Percentual do diferimento>>.
     @param pszvICMSDif String com o valor a ser configurado na Tag << nó Valor do ICMS diferido>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS51_NFCe(String pszOrig, String pszCST, String pszModBC,
                                  String pszpRedBC, String pszpICMS, String pszvICMSOp,
                                  String pszpDif, String pszvICMSDif) {
        log(1, "aCFConfICMS51_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", " + pszvICMSOp + ", " + pszpDif + ", " + pszvICMSDif + ")");
        int iRetorno = -1;
        String pszpFCP = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            if (strVersaoNT.matches("4\\.?00")) {

                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1);
            }

            String[] valor = {pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, pszvICMSOp, pszpDif, pszvICMSDif, pszpFCP};

            // The FCP field is last, after the eight parameters, and is "" outside NT 4.00.
            iRetorno = this.nf.fnConfigIcms51(valor);

            Utils.pszGuardaValorpICMS = pszpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS51_NFCe [ " + iRetorno + " ]");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS51_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     @brief Configura o imposto a NFCe - ICMS60.
    
     @param pszOrig String com o valor a ser configurado na Tag << nó Origem da mercadoria>>.
     @param pszCST String com o valor a ser configurado na Tag << nó Tributação do ICMS>>.
     @param pszvBCSTRet String com o valor a ser configurado na Tag << nó Valor da BC do ICMS ST retido>>.
     @param pszvICMSSTRet String com o valor a ser configurado na Tag << nó Valor do ICMS ST retido>>.
    
     @return Código de retorno da configuração ou, com o tratamento de exceção desabilitado, o código do erro.
     */
    public int aCFConfICMS60_NFCe(String pszOrig, String pszCST, String pszvBCSTRet, String pszvICMSSTRet) {
        log(1, "aCFConfICMS60_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvBCSTRet + ", " + pszvICMSSTRet + ")");

        int iRetorno = -1;
        String pszpST = "";
        String pszvICMSSubstituto = "";
        String pszpFCPSTRet = "";
        String pszpRedBCEfet = "";
        String pszvBCEfet = "";
        String pszpICMSEfet = "";
        String pszvICMSEfet = "";
        try {
            // Caso o NFCe ainda não tenha sido iniciado, iniciamos seu construtor
            if (!iniciadoNFCe) {

                // Iniciando o construtor e carregando os valores de configuração
                this.construtorNFCe();

            }

            // Gera o XML auxiliar
            this.nf.GerarXmlAuxiliar();

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

            // All seven values are read only under NT 4.00. Otherwise array positions 4 to 10 all
            // hold "".
            if (strVersaoNT.matches("4\\.?00")) {
                pszpST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1);
                pszvICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1);
                pszpFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1);
                pszpRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1);
                pszvBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1);
                pszpICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1);
                pszvICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1);
            }

            // This order differs from the declaration order: pFCPSTRet comes before pST and
            // vICMSSubstituto. The array order, not the variable order, is what fnConfigIcms60
            // receives.
            String[] valor = {pszOrig, pszCST, pszvBCSTRet, pszvICMSSTRet, pszpFCPSTRet, pszpST, pszvICMSSubstituto, pszpRedBCEfet, pszvBCEfet, pszpICMSEfet, pszvICMSEfet};

            iRetorno = this.nf.fnConfigIcms60(valor);

            // ICMS60 takes no pICMS, so pszGuardaValorpICMS keeps its previous value.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            log(16, "aCFConfICMS60_NFCe(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            // Caso o tratamento de exceção esteja desabilitado, retorna o código do erro
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {

                log(16, "aCFConfICMS60_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {

                log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }


    // NFCe tax-configuration entry points (ICMS, ICMS-ST, Simples Nacional CSOSN and PIS),
    // each logging its call, delegating to the NFCe object and handling framework exceptions.


  /**
   * Configures ICMS group 70 from twelve caller values plus pFCP and pFCPST read from
   * configuration. Returns the code from nf, or the exception code when TRATAEXCECAO is FALSE.
   */
  public int aCFConfICMS70_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszvICMSDeson, String pszmotDesICMS){
 
  log(1,"aCFConfICMS70_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
    + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
    int iRetorno = -1;

    String pszpFCP = "";
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }
      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      // Pattern.matches must match the whole string, so only "400" or "4.00" enables the FCP
      // lookups. Values such as "4.0", " 400" or "4.01" leave both fields as empty strings.
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1);
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1);
      }

      // Positional array: fnConfigIcms70 reads by index, so this order must be kept. The FCP pair
      // always fills slots 12 and 13 and holds "" when the NT version does not match, so the
      // length stays 14.
      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCP, pszpFCPST };
      

      iRetorno = nf.fnConfigIcms70(valor);

      // Reached only when fnConfigIcms70 did not throw. Its return code is not checked, so
      // whatever code it returned, pICMS is recorded and ICMS is marked as configured.
      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMS70_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      // The comparison is case-sensitive: only the exact value FALSE turns the exception into a
      // return code. Any other value logs the message and rethrows. TelleviaException needs no
      // throws clause, so it is unchecked.
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMS70_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMS70_NFCe
  
  /**
   * Same flow as aCFConfICMS70_NFCe, except that the FCP values are read from the ICMS90 keys.
   */
  public int aCFConfICMS90_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszvICMSDeson, String pszmotDesICMS){
 
    log(1,"aCFConfICMS90_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
      + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
    int iRetorno = -1;

    String pszpFCP = "";
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1);
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1);
      }  
      
      // Same 14-slot layout as the ICMS70 array, with the FCP pair in the last two positions.
      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCP, pszpFCPST };
      
      iRetorno = nf.fnConfigIcms90(valor);

      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMS90_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMS90_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMS90_NFCe     

  /**
   * Unlike groups 70 and 90, this variant reads no NT-dependent values. Its last two slots carry
   * pBCOp and UFST, giving a 12-slot array.
   */
  public int aCFConfICMSPart_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszpBCOp, String pszUFST){
 
  log(1,"aCFConfICMSPart_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
    + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszpBCOp + ", " + pszUFST + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszpBCOp, pszUFST };

      iRetorno = nf.fnConfigIcmsPart(valor);

      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSPart_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSPart_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSPart_NFCe   

  /**
   * Records no pICMS value; only the ICMS-configured flag is set after a call that does not throw.
   */
  public int aCFConfICMSST_NFCe(String pszOrig, String pszCST, String pszvBCSTRet,
    String pszvICMSSTRet, String pszvBCSTDest, String pszvICMSSTDest){
 
    log(1,"aCFConfICMSST_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvBCSTRet + ", " + pszvICMSSTRet + ", "
      + pszvBCSTDest + ", " + pszvICMSSTDest + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCST, pszvBCSTRet, pszvICMSSTRet, pszvBCSTDest, pszvICMSSTDest };

      iRetorno = nf.fnConfigIcmsST(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSST_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSST_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSST_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSST_NFCe       

  /**
   * Simples Nacional CSOSN 101: four caller values, no configuration lookups, and
   * pszGuardaValorpICMS is left unchanged.
   */
  public int aCFConfICMSSN101_NFCe(String pszOrig, String pszCSOSN, String pszpCredSN,
    String pszvCredICMSSN){
 
    log(1,"aCFConfICMSSN101_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCSOSN, pszpCredSN, pszvCredICMSSN };
      

      iRetorno = nf.fnConfigIcmsSN101(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN101_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN101_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN101_NFCe     

  /**
   * Smallest ICMS variant: origin and CSOSN only. It still triggers lazy construction and
   * GerarXmlAuxiliar on every call.
   */
  public int aCFConfICMSSN102_NFCe(String pszOrig, String pszCSOSN) {

    log(1,"aCFConfICMSSN102_NFCe(" + pszOrig + ", " + pszCSOSN + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCSOSN };
      

      iRetorno = nf.fnConfigIcmsSN102(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN102_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN102_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN102_NFCe        

  /**
   * Only pFCPST depends on the NT version here. It goes in slot 8 and stays "" unless the version
   * is "400" or "4.00".
   */
  public int aCFConfICMSSN201_NFCe(String pszOrig, String pszCSOSN, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszpICMSST, 
    String pszpCredSN, String pszvCredICMSSN){

    log(1,"aCFConfICMSSN201_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + 
      ", " + pszpICMSST + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;
    
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1);
      }
      
      // Nine slots; fnConfigIcmsSN201 reads them by position.
      String[] valor = { pszOrig, pszCSOSN, pszModBCST, pszpMVAST, pszpRedBCST, pszpICMSST,
                         pszpCredSN, pszvCredICMSSN, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN201(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN201_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN201_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN201_NFCe          

  /**
   * Like SN201 but without the credit fields. pFCPST from the ICMSSN202 key fills the last of
   * eight slots.
   */
  public int aCFConfICMSSN202_NFCe(String pszOrig, String pszCSOSN, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST, 
    String pszpICMSST){

    log(1,"aCFConfICMSSN202_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBCST + 
      ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ")");
    int iRetorno = -1;

    String pszpFCPST = "";
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
      pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1);
      }
      
      String[] valor = { pszOrig, pszCSOSN, pszModBCST, pszpMVAST,
                         pszpRedBCST, pszvBCST, pszpICMSST, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN202(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN202_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN202_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN202_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN202_NFCe              

  /**
   * Two caller values plus seven NT-4.00-only fields read from configuration. All seven stay ""
   * for any other NT version.
   */
  public int aCFConfICMSSN500_NFCe(String pszOrig, String pszCSOSN, String pszvBCSTRet, 
    String pszvICMSSTRet){

    log(1,"aCFConfICMSSN500_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszvBCSTRet + 
      ", " + pszvICMSSTRet +")");
    int iRetorno = -1;

    String pszpST = "";
    String pszvICMSSubstituto = "";
    String pszpFCPSTRet = "";
    String pszpRedBCEfet = "";
    String pszvBCEfet = "";
    String pszpICMSEfet = "";
    String pszvICMSEfet = "";    
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1);
        pszvICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1);
        pszpFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1);
        pszpRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1);
        pszvBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1);
        pszpICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1);
        pszvICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1);
      }
      
      // The array order differs from the lookup order: pFCPSTRet sits in slot 4, before pST in
      // slot 5. fnConfigIcmsSN500 reads by index, so reorder the array only together with it.
      String[] valor = { pszOrig, pszCSOSN, pszvBCSTRet, pszvICMSSTRet, pszpFCPSTRet, pszpST, 
                         pszvICMSSubstituto, pszpRedBCEfet, pszvBCEfet, pszpICMSEfet, pszvICMSEfet };

      iRetorno = nf.fnConfigIcmsSN500(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN500_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN500_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN500_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN500_NFCe                

  /**
   * Full Simples Nacional variant: twelve caller values plus pFCPST in slot 12, for a 13-slot
   * array.
   */
  public int aCFConfICMSSN900_NFCe(String pszOrig, String pszCSOSN, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST, 
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszpCredSN, String pszvCredICMSSN){

    log(1,"aCFConfICMSSN900_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBC + 
      ", " + pszpRedBC + ", " + pszpICMS + ", " + pszModBCST + ", " + 
      pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + 
      ", " + pszpICMSST + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;

    String pszpFCPST = "";
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1);
      }
      
      String[] valor = { pszOrig, pszCSOSN, pszModBC, pszpRedBC, pszpICMS,
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszpCredSN, pszvCredICMSSN, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN900(valor);

      // The only CSOSN method that records pICMS; SN101 to SN500 leave the previous value in
      // place.
      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN900_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN900_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN900_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN900_NFCe                  

  /**
   * PIS variants do no NT lookup and set the PIS flag rather than the ICMS one.
   */
  public int aCFConfPisAliq_NFCe(String pszCST, String pszpPIS){

    log(1,"aCFConfPisAliq_NFCe(" + pszCST + ", " + pszpPIS + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST, pszpPIS };
      
      // Two slots: CST first, then the rate.
      iRetorno = nf.fnConfigPisAliq(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisAliq_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisAliq_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisAliq_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisAliq_NFCe                    

  /**
   * Same shape as aCFConfPisAliq_NFCe, but the second slot carries vAliqProd.
   */
  public int aCFConfPisQtde_NFCe(String pszCST, String pszvAliqProd){

    log(1,"aCFConfPisQtde_NFCe(" + pszCST + ", " + pszvAliqProd + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST, pszvAliqProd };
      
      iRetorno = nf.fnConfigPisQtde(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisQtde_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisQtde_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisQtde_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisQtde_NFCe                      

  /**
   * Single-slot array holding only the CST; it likewise sets the PIS flag only when fnConfigPisNT
   * does not throw.
   */
  public int aCFConfPisNT_NFCe(String pszCST){

    log(1,"aCFConfPisNT_NFCe(" + pszCST + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST };
      
      iRetorno = nf.fnConfigPisNT(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisNT_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisNT_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisNT_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisNT_NFCe


    /**
     * Facade over one NFCe instance. Each public method builds the NFCe on first use, forwards its
     * arguments, and handles any TelleviaException according to the TRATAEXCECAO setting.
     */


/**
 * Configures PIS for the "Outr" case from three positional values. On success it also marks PIS as
 * configured by a specific method.
 */
public int aCFConfPisOutr_NFCe(String pszCST, String pszpPIS, String pszvAliqProd) {
        log(1, "aCFConfPisOutr_NFCe(" + pszCST + ", " + pszpPIS + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            // Lazy construction, so nf is never used before construtorNFCe has run at least once.
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The array is positional: CST, then pPIS, then vAliqProd. Reordering the parameters
            // here changes what fnConfigPisOutr reads.
            String[] valor = new String[] {pszCST, pszpPIS, pszvAliqProd};

            iRetorno = nf.fnConfigPisOutr(valor);
            // Static flag shared across all instances. It is set only when fnConfigPisOutr returns
            // without throwing, whatever value it returns.
            Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

            log(16, "aCFConfPisOutr_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            // Only the exact string "FALSE" turns the exception into a return code. Any other
            // value, including "false", logs the message and rethrows.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPisOutr_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfPisOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * SAT variant: only construtorNFCe runs before the call. It sets no Utils flag, unlike the
     * NFCe PIS and COFINS methods.
     */
    public int aCFConfPisSn_SAT(String pszCST) {
        log(1, "aCFConfPisSn_SAT(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigPissn(valor);

            // The exit log uses the name aCFConfPISSN_SAT, which differs in case from the method
            // name.
            log(16, "aCFConfPISSN_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfPISSN_SAT(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfPISSN_SAT(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsAliq_NFCe(String pszCST, String pszpCOFINS) {
        log(1, "aCFConfCofinsAliq_NFCe(" + pszCST + ", " + pszpCOFINS + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszpCOFINS};

            iRetorno = nf.fnConfigCofinsAliq(valor);
            // Every NFCe COFINS variant (Aliq, Qtde, NT, Outr) sets this same static flag, so the
            // last successful one leaves it true.
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsAliq_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsAliq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsQtde_NFCe(String pszCST, String pszvAliqProd) {
        log(1, "aCFConfCofinsQtde_NFCe(" + pszCST + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszvAliqProd};

            iRetorno = nf.fnConfigCofinsQtde(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            // The exit log is spelled aCFConfCofinQtde_NFCe, without the "s".
            log(16, "aCFConfCofinQtde_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinQtde_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsNT_NFCe(String pszCST) {
        log(1, "aCFConfCofinsNT_NFCe(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigCofinsNT(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsNT_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsNT_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfCofinsOutr_NFCe(String pszCST, String pszpCOFINS, String pszvAliqProd) {
        log(1, "aCFConfCofinsOutr_NFCe(" + pszCST + ", " + pszpCOFINS + ", " + pszvAliqProd + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] valor = new String[] {pszCST, pszpCOFINS, pszvAliqProd};

            iRetorno = nf.fnConfigCofinsOutr(valor);
            Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

            log(16, "aCFConfCofinsOutr_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsOutr_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * SAT variant: it skips GerarXmlAuxiliar and leaves the COFINS flag untouched.
     */
    public int aCFConfCofinsSn_SAT(String pszCST) {
        log(1, "aCFConfCofinsSn_SAT(" + pszCST + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] valor = new String[] {pszCST};

            iRetorno = nf.fnConfigCofinssn(valor);

            log(16, "aCFConfCofinsSn_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCofinsSn_SAT(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCofinsSn_SAT(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFConfLeiImposto_NFCe(String pszNCM, String pszEx, String pszTipo, String pszNacionalFed, String pszImportadoFed, String pszEstadual, String pszMun) {
        log(1, "aCFConfLeiImposto_NFCe(" + pszNCM + ", " + pszEx + ", " + pszTipo + ", " + pszNacionalFed + ", " + pszImportadoFed + ", " + pszEstadual + ", " + pszMun + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Positional order: NCM, Ex, Tipo, NacionalFed, ImportadoFed, Estadual, Mun.
            String[] valor = new String[] {pszNCM, pszEx, pszTipo, pszNacionalFed, pszImportadoFed, pszEstadual, pszMun};

            iRetorno = this.nf.fnConfLeiImposto(valor);

            log(16, "aCFConfLeiImposto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Writes the tax value between the pipes of NFCE\MsgLeiDoImposto. The value is not validated
     * here.
     */
    public int aCFValorLeiImposto_NFCe(String pszValorImposto) throws TelleviaException {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImposto + ")");
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            NFCe.alterarValorImposto(pszValorImposto);
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        // A fixed 1 is the only success result. The only other outcomes are a TelleviaException code
        // or a rethrow.
        log(16, "aCFValorLeiImposto_NFCe(1)");
        return 1;
    }

    /**
     * Configures fuel data from fourteen string arguments, all passed in one array.
     */
    public int aCFConfCombustivel_NFCe(String pszcProdANP, String pszpMixGN, String pszCODIF, String pszqTemp,
                                       String pszUFCons, String pszqBCProd, String pszvAliqProd, String pszvCIDE,
                                       String psznBico, String psznBomba, String psznTanque,
                                       String pszvEncInicial, String pszvEncFinal, String pszUsoFuturo) throws TelleviaException {
        log(1, "aCFConfCombustivel_NFCe(" + pszcProdANP + ", " + pszpMixGN + ", " + pszCODIF + ", " + pszqTemp + ", " +
            pszUFCons + ", " + pszqBCProd + ", " + pszvAliqProd + ", " + pszvCIDE + ", " + psznBico + ", " +
            psznBomba + ", " + psznTanque + ", " + pszvEncInicial + ", " + pszvEncFinal + ", " + pszUsoFuturo + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The fourteen values are positional and must keep this exact order. Adding a
            // parameter means placing it where fnConfCombustivel expects it.
            String[] valor = new String[] {pszcProdANP, pszpMixGN, pszCODIF, pszqTemp, pszUFCons, pszqBCProd,
                pszvAliqProd, pszvCIDE, psznBico, psznBomba, psznTanque, pszvEncInicial, pszvEncFinal, pszUsoFuturo};

            iRetorno = this.nf.fnConfCombustivel(valor);

            log(16, "aCFConfCombustivel_NFCe(" + iRetorno + ")");
           	return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFConfCombustivel_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFConfCombustivel_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Short form of aCFVenderCompleto_NFCe. It uses the same persistence call, but NCM, CFOP and
     * CEST are left empty.
     */
    public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                              String pszTipoDescAcresc, String pszValorDescAcresc,
                              String pszCodigoItem, String pszUnidadeMedida, String pszDescricaoItem) throws TelleviaException {
        log(1, "aCFVender_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " +
            pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " +
            pszUnidadeMedida + ", " + pszDescricaoItem + ")");
        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The three "" arguments fill the NCM, CFOP and CEST positions.
            iRetorno = this.nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem,"", "", pszUnidadeMedida, pszDescricaoItem, "");

            log(16, "aCFVender_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFVenderCompleto_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
                                      String pszTipoDescAcresc, String pszValorDescAcresc,
                                      String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida,
                                      String pszDescricaoItem, String pszCEST) throws TelleviaException {
        log(1, "aCFVenderCompleto_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " +
            pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszNCM + ", " + pszCFOP + ", " +
            pszUnidadeMedida + ", " + pszDescricaoItem + ", " + pszCEST + ")");

        int iRetorno = -1;
        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = this.nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem, pszCEST);

            log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Sells an item described by an XML fragment. The fragment is escaped before parsing.
     */
    public int aCFVenderXml_NFCe(String pszTagEstrutura) throws TelleviaException {
        log(1, "aCFVenderXml_NFCe(" + pszTagEstrutura + ")");
        int iRetorno = -1;

        try {
            if(!this.iniciadoNFCe){
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Every "&" is escaped, including ones that already start an entity. For example,
            // "A&B" becomes "A&amp;B", and "&amp;" becomes "&amp;amp;".
            if (pszTagEstrutura.contains("&")) {
                pszTagEstrutura = pszTagEstrutura.replace("&","&amp;");
            }

            iRetorno = nf.fnLerXmlVenda(pszTagEstrutura);

            log(16,"aCFVenderXml_NFCe(" + iRetorno + ")");
            return iRetorno;
        }catch(TelleviaException e){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"aCFVenderXml_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"aCFVenderXml_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Cancels a whole item by its number, passed as text.
     */
    public int aCFCancelarItem_NFCe(String pszNumItem) throws TelleviaException {
        log(1, "aCFCancelarItem_NFCe(" + pszNumItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarItemNFCePersistencia(pszNumItem);
            // The result log uses the name aCFCancelarItem without the _NFCe suffix.
            log(16, "aCFCancelarItem(" + iRetorno + ", Item cancelado: " + pszNumItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarItem(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarItem(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Cancels only part of an item's quantity. Both the item number and the quantity are passed as
     * text.
     */
    public int aCFCancelarItemParcial_NFCe(String pszNumItem, String pszQuant) {
        log(1, "aCFCancelarItemParcial_NFCe(" + pszNumItem + ", " + pszQuant + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarItemParcialNFCePersistencia(pszNumItem, pszQuant);
            log(16, "aCFCancelarItemParcial_NFCe(" + iRetorno + ", Item cancelado parcialmente: " + pszNumItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarItemParcial_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarItemParcial_NFCe( " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Shares its persistence call with aCFCancelarAcrescimo_NFCe. The literal "DESCONTO" selects
     * which adjustment is removed.
     */
    public int aCFCancelarDescontoItem_NFCe(String pszNumeroItem) throws TelleviaException {
        log(1, "aCFCancelarDescontoItem_NFCe(" + pszNumeroItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszNumeroItem, "DESCONTO");
            log(16, "aCFCancelarDescontoItem_NFCe(" + iRetorno + ", Desconto cancelado no item " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarDescontoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int aCFCancelarAcrescimo_NFCe(String pszNumeroItem) throws TelleviaException {
        log(1, "aCFCancelarAcrescimo_NFCe(" + pszNumeroItem + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // The literal "ACRESCIMO" selects the surcharge side of the shared cancel call.
            iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszNumeroItem, "ACRESCIMO");
            log(16, "aCFCancelarAcrescimo_NFCe(" + iRetorno + ", Acrescimo cancelado no item " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFCancelarAcrescimo_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFCancelarAcrescimo_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Discount and surcharge share fnLancarDescAcresItemNFCePersistencia. The type string is the
     * only thing that tells them apart, so this method rejects surcharge types.
     */
    public int aCFLancarDescontoItem_NFCe(String pszNumeroItem, String pszTipoDesc, String pszValorDesconto) throws TelleviaException {
        log(1, "aCFLancarDescontoItem_NFCe(" + pszNumeroItem + ", " + pszTipoDesc + ", " + pszValorDesconto + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Any type containing an uppercase "A" anywhere is rejected. The check is
            // case-sensitive, so "a" passes through. GerarXmlAuxiliar has already run by this
            // point.
            if (pszTipoDesc.contains("A")) {
                // Thrown inside the try, so the catch below handles it. When TRATAEXCECAO is
                // "FALSE" the caller receives -99.
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            }
            iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszNumeroItem, pszTipoDesc, pszValorDesconto);
            log(16, "aCFLancarDescontoItem_NFCe(" + iRetorno + ", Desconto no item: " + pszNumeroItem + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Mirror of aCFLancarDescontoItem_NFCe that rejects discount types instead of surcharge types.
     */
    public int aCFLancarAcrescimoItem_NFCe(String pszNumeroItem, String pszTipoAcrescimo, String pszValorAcrescimo) throws TelleviaException {
        log(1, "aCFLancarAcrescimoItem_NFCe(" + pszNumeroItem + ", " + pszTipoAcrescimo + ", " + pszValorAcrescimo + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }

            // Any type containing an uppercase "D" is rejected with -99, handled by the catch like
            // any other TelleviaException.
            if (pszTipoAcrescimo.contains("D")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            }
            iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszNumeroItem, pszTipoAcrescimo, pszValorAcrescimo);
            log(16, "aCFLancarAcrescimoItem_NFCe(" + iRetorno + ", Acrescimo no item: " + pszNumeroItem+ ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }


    /**
     * Totaliza o Cupom Fiscal Aplicando o Desconto/Acrescimo.
     * @param pszTipoDescAcresc indica se e desconto/acrescimo/isencao em valor (D$|A$|I$)
     *                          ou em percentual (D%|A%|I%)
     * @param pszValorDescAcresc valor do desconto/acrescimo
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFTotalizar_NFCe(String pszTipoDescAcresc, String pszValorDescAcresc) throws TelleviaException{
        log(1,"aCFTotalizar_NFCe("+pszTipoDescAcresc+", "+pszValorDescAcresc+")");
        int iRetorno = -1;
        try{                    
            // Lazy initialisation: the first call of any method here builds the NFC-e objects.
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            // The auxiliary XML is generated before every persistence call so the step writes into
            // a current document.
            nf.GerarXmlAuxiliar();

            // Position in the array is the contract with fnTotalizarNFCePersistencia: type first,
            // then value.
            String[] valor = {pszTipoDescAcresc, pszValorDescAcresc};
            iRetorno = nf.fnTotalizarNFCePersistencia(valor);
            
            log(16,"aCFTotalizar_NFCe("+iRetorno+")");
            return iRetorno;                    
        }catch(TelleviaException e){
            // TRATAEXCECAO must exist in mpConstFramework. Only the exact text FALSE turns the
            // exception into a returned code.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"aCFTotalizar_NFCe("+e.getCode()+")");
                return e.getCode();
            }
            log(16,"aCFTotalizar_NFCe("+e.getMessage()+")");
            throw e;
        }
    }
        
    /**
     * Identifica a transportadora na venda.
     * @param pszCPF_CNPJ CNPJ/CPF da transportadora a ser identificado na NFC-e.
     * @param pszNome Nome da transportadora a ser identificado na NFC-e.
     * @param pszIE Inscri&ccedil;&atilde;o estadual da transportadora a ser identificado na NFC-e.
     * @param pszEndereco Endere&ccedil;o da transportadora a ser identificado na NFC-e.
     * @param pszMunicipio Munic&iacute;pio da transportadora a ser identificado na NFC-e.
     * @param pszUF UF do Endere&ccedil;o da transportadora a ser identificado na NFC-e.
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFIdentificarTransportadora_NFCe(String pszCPF_CNPJ, String pszNome, String pszIE, String pszEndereco, String pszMunicipio, String pszUF) throws TelleviaException{
        log(1,"aCFIdentificarTransportadora_NFCe("+pszCPF_CNPJ+", "+pszNome+", "+pszIE+", "+pszEndereco+", "+
        		pszMunicipio+", "+pszUF+")");
        int iRetorno = -1;
        try{            
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Field order in the array must match what fnIdentificarTranspNFCePersistencia
            // expects.
            String[] valor = {pszCPF_CNPJ, pszNome, pszIE, pszEndereco, pszMunicipio, pszUF};
            iRetorno = nf.fnIdentificarTranspNFCePersistencia(valor);
            
            log(16,"aCFIdentificarTransportadora_NFCe("+iRetorno+", Transportadora identificada: "+pszNome+")");
            return iRetorno; 
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFIdentificarTransportadora_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFIdentificarTransportadora_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Efetua o pagamento do Cupom Fiscal
     * @param pszFormaPgto forma de pagamento a ser identificada na NFC-e
     * @param pszValor valor do pagamento a ser identificado na NFC-e especificada
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEfetuarPagamento_NFCe(String pszFormaPgto, String pszValor) throws TelleviaException{
        log(1,"aCFEfetuarPagamento_NFCe("+pszFormaPgto+", "+pszValor+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String[] valor = {pszFormaPgto, pszValor};
            iRetorno = nf.fnPagarNFCePersistencia(valor);
            
            log(16,"aCFEfetuarPagamento_NFCe("+iRetorno+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEfetuarPagamento_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEfetuarPagamento_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }
    
    /**
     * Efetua o pagamento do Cupom Fiscal com cart&atilde;o.
     * @param pszTipoCartao tipo do cart&atilde;o a ser identificado na NFC-e.
     * @param pszValorPgto valor do pagamento a ser identificado na NFC-e especificada.
     * @param pszTipoIntegracao tipo de integra&ccedil;&atilde;o do pagamento.
     * @param pszCNPJCred CNPJ da credenciadora do cart&atilde;o.
     * @param pszCodBandeira c&oacute;digo da bandeira do cart&atilde;o.
     * @param pszAutorizacao c&oacute;digo de autoriza&ccedil;&atilde;o da opera&ccedil;&atilde;o do cart&atilde;o.
     * @param pszUsoFuturo n&atilde;o utilizado.
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEfetuarPagamentoCartao_NFCe(String pszTipoCartao, String pszValorPgto, String pszTipoIntegracao, String pszCNPJCred, String pszCodBandeira, String pszAutorizacao, String pszUsoFuturo) throws TelleviaException{
        log(1,"aCFEfetuarPagamentoCartao_NFCe("+pszTipoCartao+", "+pszValorPgto+", "+pszTipoIntegracao+", "+pszCNPJCred+", "+pszCodBandeira+
        		", "+pszAutorizacao+", "+pszUsoFuturo+")");
        int iRetorno = -1;
        try{            
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            
            // pszUsoFuturo is not passed on.
            String[] valor = {pszTipoCartao, pszValorPgto, pszTipoIntegracao, pszCNPJCred, pszCodBandeira, pszAutorizacao};
            iRetorno = nf.fnPagarCartaoNFCePersistencia(valor);
            
            log(16,"aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEfetuarPagamentoCartao_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEfetuarPagamentoCartao_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }
    
    /**
     * Estorna um pagamento do Cupom Fiscal
     * @param pszFormaPgtoEstornado forma de pagamento a ser estornada
     * @param pszFormaPgtoEfetivado forma de pagamento efetivada
     * @param pszValor valor a ser estornado da forma de pagamento especificada
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEstornarPagamento_NFCe(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValor) throws TelleviaException{
        log(1,"aCFEstornarPagamento_NFCe("+pszFormaPgtoEstornado+", "+pszFormaPgtoEfetivado+", "+pszValor+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            
            iRetorno = nf.fnEstornarPagamentoNFCePersistencia(pszFormaPgtoEstornado, pszFormaPgtoEfetivado, pszValor);
            
            log(16,"aCFEstornarPagamento_NFCe("+iRetorno+", Estorno do pagamento: "+pszFormaPgtoEstornado+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEstornarPagamento_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEstornarPagamento_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Gera o XML da NF e o envia ao SAT ou ao web service, tratando o retorno
     * @throws TelleviaException 
     * @return c&oacute;digo de retorno do envio
     */
    private int fnGerarXML(int iTipoEmissao) throws TelleviaException {
        log(1,"fnGerarXML("+iTipoEmissao+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            String strAux = "";
            String[] strXmlResp = new String[1];

            String nnf = "";
            StringBuffer bufferenvio = new StringBuffer();
            // Reset on every call so that a flag left from an earlier send cannot suppress the
            // printout at 280.
            contingenciaOnline = false;
            String[] xmlResp = new String[1];
            
            String xmlEnvio = this.nf.fnGerarXMLEnvio(iTipoEmissao);
            log(16,"XML gerado [ "+xmlEnvio+" ]");
            
            /** Verifica se o tipo de envio e SAT **/
            String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            // The SAT path returns early and skips XML history, automatic numbering and the
            // formatted printout. A return of -51 is turned into an exception so TRATAEXCECAO
            // decides how it surfaces.
            if(pszHabilitarSAT.equals("1")){
            	log(16,"HabilitarSAT [ 1 ]");
            	iRetorno = envioSATDadosXMLAuxiliar(xmlEnvio, 1);
            	if(iRetorno == -51){
            		throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
            	}
            	return iRetorno;  
            }     
            
            strAux = this.nf.fnRetornarDescarteSubstituicao();
            strXmlResp = envioWSDadosXMLAuxiliar(xmlEnvio, strAux, xmlResp, true, true);
            
            /** Verifica se existe a configuracao para gravar o XML de retorno **/
            String pszHistoricoXML = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
            if(pszHistoricoXML.trim().equals("1")){
            	log(16,"HistoricoXML [ 1 ]");
            	// The Base64 document is decoded with the platform default charset and written as
            	// "<DocChaAcesso>.xml".
            	if(strXmlResp != null){
            		String pszXMLBase64 = Utils.fnRetornarValorTagXML(strXmlResp[0].trim(), "DocXMLBase64");
            		
            		if(!pszXMLBase64.trim().isEmpty()){
            			byte[] bXMLConvertido = Base64.decode(pszXMLBase64);
            			
            			String pszXMLUTF = new String(bXMLConvertido);
            			
            			String pszChaveAcesso = Utils.fnRetornarValorTagXML(strXmlResp[0].trim(), "DocChaAcesso");	
            			log(16,"Resposta do webservice OK, gravando arquivo [ "+pszChaveAcesso+".xml ]");
            			Utils.fnGravarLocalArquivo(pszXMLUTF, pszChaveAcesso, ".xml", "", 1);
            		}	
                }
            }
            
            // nNF is advanced after every web service send, whatever the result, before the
            // printout runs. For example "41" is stored as "42". A non-numeric nNF throws
            // NumberFormatException, which the TelleviaException catch does not handle.
            String pszNumeracaoAuto = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			if(pszNumeracaoAuto.equals("1")){
				log(16,"Numeracao automatica [ 1 ]");
				nnf = Utils.pesquisarValor("IDE\\nNF", 1);
				int nnfIncrementado = Integer.valueOf(nnf);
				nnfIncrementado++;
				this.nf.RegAlterarValor("IDE\\nNF",String.valueOf(nnfIncrementado), 1);
				log(16,"Numero da proxima nota [ "+nnfIncrementado+" ]");
			}
            
            if((!contingenciaOffline) && (!contingenciaOnline)){
            	// The formatted printout is only produced when neither contingency flag is set.
            	iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 1, bufferenvio, nomeImpressora_Nfce.toString(), "");
            }
            // 1 means the printout succeeded. -1 is either a printout failure or the untouched
            // initial value when printing was skipped. In both cases the final status comes from
            // the web service code kept in retWS[9].
            if((iRetorno == 1) || (iRetorno == -1)) {
                iRetorno = this.nf.fnTrataRetornoNFCe(Utils.retWS[9]);
            }

            log(16,"fnGerarXML("+ iRetorno +")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"fnGerarXML("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"fnGerarXML("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Envia os documentos da NFCe ao web service e grava o retorno
     * @throws TelleviaWebServiceException 
     * @return '1' caso o envio tenha sido efetuado com sucesso</br>
     * 'codigo de erro' caso o envio tenha sido efetuado sem sucesso
     */
    private int wsEnviarCupomNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK,
    		String strParam, String pszVersaoGNE, int iQtdeDoc, String[] strXmlResp, int tipoAmbiente, 
    		boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException{
        // EmpCK is masked in the log.
        log(1,"wsEnviarCupomNFCe("+ Arrays.toString(strXmlDadosEnvio)+", "+strEmpPK+", "+strEmpCO+
        		", "+"****"+", "+strParam+", "+pszVersaoGNE+", "+iQtdeDoc+", , "+tipoAmbiente+", "+lerRetorno+
                ", "+throwErro+")");
        int iRetorno = -1;
        SoapSerializationEnvelope envelope = null;       
        try{
            log(1,"Iniciando conexao ao webservice");
            // Parameter errors are thrown inside the try, so they also pass through the catch
            // below and fnVerificarExceptionWS.
            if(strEmpPK == null || strEmpPK.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
            }
            if(strEmpCO == null || strEmpCO.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
            }
            if(pszVersaoGNE == null || pszVersaoGNE.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
            }
            if(iQtdeDoc <= 0){
                throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
            }
            if(getContext() == null){
                iRetorno = -14;
                // The marker document routes the catch block to the printer-reconnect branch
                // instead of fnVerificarExceptionWS, so the caller gets -14 rather than a
                // translated network error.
                strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-14, "Erro encontrado: Nao existe Context setado para conexao com webservice");
            }
            
            // The checksum is taken from the first document as received, with CRLF removed, before
            // the accent stripping and truncation at 380. The text sent can therefore differ from
            // the text hashed.
            String empCKMD5 = this.nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));
            String xmlInformacoes = this.nf.gerarXmlInfo(getContext(), 5, 10, 0, 1);
            
            // Index 0 is empty so that tipoAmbiente 1, 2 and 3 select production, homologation and
            // simulation. Any other index throws ArrayIndexOutOfBoundsException, which the catch
            // below handles as a send error.
            String[] URL_WSDL = new String[]{
                "",
                //Producao
                "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
                //Homologacao
                "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
                //Simulacao
                "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"
            };
            
            String endServidorWS = this.nf.pesquisarValor("CONFIGURACAO\\EnderecoServidor",1);
            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
            
            HttpTransportSE androidHttpTransport;
            // A non-empty CONFIGURACAO\EnderecoServidor overrides the URL chosen by tipoAmbiente.
            if(endServidorWS.equals("")){
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], getTimeout());
                log(1,"Endpoint de envio [ "+URL_WSDL[tipoAmbiente]+" ]");
            }else{
                androidHttpTransport = new HttpTransportSE(endServidorWS, getTimeout());
                log(1,"Endpoint de envio [ "+endServidorWS+" ]");
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            
            SoapObject InvoiCy = new SoapObject(NAMESPACE,"InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE,"Informacoes");
            
            Informacoes.addProperty("Texto", xmlInformacoes);
            
            SoapObject Cabecalho = new SoapObject(NAMESPACE,"Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);
            InvoiCy.addProperty("Cabecalho", Cabecalho);
            
            InvoiCy.addProperty("Informacoes", Informacoes);
            
            SoapObject Dados = new SoapObject(NAMESPACE,"Dados");

            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE,"DadosItem");

                strXmlDadosEnvio[i] = this.nf.retirarAcentuacao(strXmlDadosEnvio[i]);
                int pulaLinha = strXmlDadosEnvio[i].indexOf("\r");

                // Everything from the first carriage return onwards is dropped. For example
                // "<NFe>...</NFe>\r\n" is sent as "<NFe>...</NFe>".
                strXmlDadosEnvio[i] = ((pulaLinha == -1) ? (strXmlDadosEnvio[i]) : (strXmlDadosEnvio[i].substring(0, pulaLinha)));
                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);

                DadosItem.addProperty("Parametros", strParam);
                
                Dados.addProperty("DadosItem", DadosItem);
            }
            InvoiCy.addProperty("Dados", Dados);
            
            // Simulation (3) wraps the payload under a different property name than the other
            // environments.
            if(tipoAmbiente == 3){
                request.addProperty("Recepcaows", InvoiCy);
            }else{
                request.addProperty("Invoicyrecepcao", InvoiCy);
            }

            // 110 is the ksoap2 SOAP 1.1 envelope version. dotNet makes ksoap2 emit .NET-style
            // qualified elements.
            envelope = new SoapSerializationEnvelope(110);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            log(16,"Enviando XML ao webservice");
            /*Envio do XML via WebService*/
            Object objResponse = null;
            boolean conected = false;
            boolean flagConexao = false;
            String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
            // Over Bluetooth the printer link is closed for the SOAP call and reopened afterwards,
            // but only if it was open beforehand. A failed reopen is ignored, so the send result
            // does not depend on the printer.
            if(pszTipoConexaoImpressora.equals("BLUETOOTH")){
	            if(comm.isConnected()){
	                comm.fechar();
	                flagConexao = true;
	            }
	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            if(flagConexao){
	                try{
	                    comm.iniciar();
	                }catch(TelleviaException e){
	                    //falha ao reconectar a impressora e ignorada
	                }
	            }
            }else{
            	androidHttpTransport.call(SOAP_ACTION, envelope);
            }
            objResponse = envelope.getResponse();
            log(16, "Envio realizado com sucesso");
            SoapPrimitive resultsRequestSOAP = null;
            if(objResponse == null){
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
            } else if(!(objResponse instanceof SoapObject)){
                log(16, "Erro ao obter resposta do webservice");
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ "+objResponse.toString()+" ]") ;
            }

            SoapObject objSoap = (SoapObject) ((SoapObject) objResponse).getProperty("Mensagem");
            
            log(16, "Retorno do webservice [ "+objSoap.toString()+" ]");

            //Pega a propriedade "MensagemItem" na Resposta Soap
            objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

            //Pega o codigo de retorno
            SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
            // Codigo and description are read by position 0 and 1 of MensagemItem, so the response
            // must keep that element order. retWS[9] is read again by fnGerarXML after this method
            // returns.
            String objCodigo = objSoap.getProperty(0).toString();
            Utils.retWS[9] = objCodigo;
            
            //Pega a descricao do erro
            String objDescricao = objSoap.getProperty(1).toString();
            Utils.retWS[5] = objDescricao;

            if(codigo.toString().equals("100")){
                String pszXMLRetorno = objSoap.toString();
                String pszSitCodigo = Utils.fnRetornarValorTagXML(pszXMLRetorno, "SitCodigo");
                String pszSitDescricao = Utils.fnRetornarValorTagXML(pszXMLRetorno, "SitDescricao");

                if(pszSitCodigo.equals("105")){
                    // Replacing the first document with the marker sends the following exception
                    // down the marker branch of the catch, so SitCodigo 105 is reported as -1.
                    strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                    throw new TelleviaException(-1, "Erro ao enviar: Codigo "+pszSitCodigo+", "+pszSitDescricao);
                }

                if(pszSitCodigo.equals("501")){
                    strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                    throw new TelleviaException(-1, "Erro ao enviar: Codigo "+pszSitCodigo+", "+pszSitDescricao);
                }

				String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
				// A successful send while tpEmis is 9 clears the offline contingency flag and sets
				// the emission type back to 1.
				if(tpEmis.equals("9")){
					contingenciaOffline = false;
					this.nf.RegAlterarValor("IDE\\tpEmis", "1", 1);
				}
            }else if(codigo.toString().equals("109")){
            	iRetorno = fnIniciarContingencia(109, "");
            }else if(codigo.toString().equals("108")){
            	iRetorno = fnIniciarContingencia(108, "");
            }else if(codigo.toString().equals("999")){
                log(16, "Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                    throw new TelleviaException("Read timed out");
            }else if(!codigo.toString().equals("0")){
                iRetorno = Integer.valueOf(codigo.toString());
                SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                if(throwErro){
                    throw new TelleviaException(iRetorno, "Erro encontrado: " + descricao.toString());
                }
            }
            
            String pszDocumentos = objSoap.getProperty("Documentos").toString();
            
            // With no Documentos the raw MensagemItem is saved and 1 is returned, whatever
            // iRetorno was set to above.
            if(pszDocumentos.trim().isEmpty()){
            	Utils.apagarArquivo("RetornoWS.xml");
                Utils.gerarArquivo(objSoap.toString(), "RetornoWS.xml");
                
				return 1;
			}
            objSoap = (SoapObject) objSoap.getProperty("Documentos");
            int qtdRetornos = objSoap.getPropertyCount();
            
            // strXmlResp needs a slot for each returned document. A shorter array throws, and the
            // catch handles that as a send error.
            for(int i=0; i<qtdRetornos; i++) {
            	SoapObject obj = (SoapObject) objSoap.getProperty(i);
                resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                strXmlResp[i] = resultsRequestSOAP.toString();
            }
            

            log(16, "Gravando resposta do webservice");
            Utils.apagarArquivo("RetornoWS.xml");            
            Utils.gerarArquivo(strXmlResp[0].trim(), "RetornoWS.xml");

            log(16, "Finalizando conexao com webservice");
            contingenciaOffline = false;
            iRetorno = 1;
        } catch(Exception e){
            // Documents holding the Consulta marker (set at 329, 456 and 461) skip exception
            // translation and keep the code set before the throw: -14 for a missing Context,
            // otherwise -1. Only this branch reopens the printer link, and only if it is closed.
            if((strXmlDadosEnvio[0].contains("<Consulta>")) || (strXmlDadosEnvio[0].contains("</Consulta>"))){
                if(!comm.isConnected()) {
                    this.iniciarComunicacao();
                }
            }else{
            	iRetorno = fnVerificarExceptionWS(e, throwErro);
            }

            // With TRATAEXCECAO FALSE the code is returned. Otherwise it is rethrown wrapped in a
            // TelleviaException carrying the same code.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"wsEnviarCupomNFCe("+iRetorno+")");
                return iRetorno;
            }
            log(16,"wsEnviarCupomNFCe("+iRetorno+")");
            throw new TelleviaException(iRetorno, "Erro de comunicacao com o webservice: " + e.getMessage());
        }
        log(16,"wsEnviarCupomNFCe("+iRetorno+")");
        return iRetorno;
    }


    /**
     * Front end for NFC-e and SAT operations. Results are int codes, or a TelleviaException when
     * exception handling is enabled.
     */


    private int wsVerificaStatusNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO,
            String strEmpCK, String strParam, String pszVersaoGNE, int iQtdeDoc,
            String[] strXmlResp, int tipoAmbiente, boolean lerRetorno, boolean throwErro)
            throws TelleviaWebServiceException {

        SoapSerializationEnvelope envelope = null;
        try {
            log(1, "Verificacao de Status Web Service");

            // Gerando a chave de codificação para a mensagem
            String empCKMD5 = nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));

            // Montando o XML de informações
            String xmlInformacoes = nf.gerarXmlInfo(getContext(), 5, 10, 0, 1);

            if (strEmpPK == null || strEmpPK.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Chave da Empresa esta vazia ou invalida.");

            if (strEmpCO == null || strEmpCO.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Identificacao de PDV esta vazio ou invalido.");

            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Versao do GNE esta vazio ou invalido.");

            if (iQtdeDoc <= 0)
                throw new TelleviaWebServiceException(
                        "O parametro de Quantidade de Documentos esta invalido.");

            // -------------------------------------------------------------------------------------
            // CRIAÇÃO DO ENVELOPE DA REQUISIÇÃO
            // -------------------------------------------------------------------------------------
            // Variaveis uteis
            final String[] URL_WSDL = { "",
                    "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
                    "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
                    "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };
            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = "InvoiCy/Execute";

            // Responsavel por comunicacao
            HttpTransportSE androidHttpTransport;
            // An empty configured address falls back to the built-in table, so tipoAmbiente must
            // then be 1, 2 or 3. Index 0 has no address.
            String endServidorWS = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1);
            if (endServidorWS.equals(""))
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], getTimeout());
            else
                androidHttpTransport = new HttpTransportSE(endServidorWS, getTimeout());

            // App de solicitacao
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // CABEÇALHO
            // ---------------------------------------------------------------------------------
            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");

            // Informacoes
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
            Informacoes.addProperty("Texto", xmlInformacoes);

            // Cabecalho
            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);
            InvoiCy.addProperty("Cabecalho", Cabecalho);

            // Item
            InvoiCy.addProperty("Informacoes", Informacoes);

            // DADOS
            // ---------------------------------------------------------------------------------
            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");

            // QTDE de Documento
            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");

                // remove a acentuacao
                strXmlDadosEnvio[i] = Utils.retirarAcentuacao(strXmlDadosEnvio[i]);

                // mantem apenas o conteudo anterior ao primeiro "\r"
                int pulaLinha = strXmlDadosEnvio[i].indexOf("\r");
                // The caller's array is changed in place, so after the call it holds the stripped
                // and truncated documents. It must hold at least iQtdeDoc entries.
                strXmlDadosEnvio[i] = pulaLinha == -1 ? strXmlDadosEnvio[i]
                        : strXmlDadosEnvio[i].substring(0, pulaLinha);

                // adiciona o itens
                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);
                DadosItem.addProperty("Parametros", strParam);
                Dados.addProperty("DadosItem", DadosItem);
            }

            InvoiCy.addProperty("Dados", Dados);

            // ADICIONA TODOS OS ITENS
            if (tipoAmbiente == 3)
                request.addProperty("Recepcaows", InvoiCy);
            else
                request.addProperty("Invoicyrecepcao", InvoiCy);

            // -------------------------------------------------------------------------------------
            // REQUISICAO DO ENVELOPE
            // -------------------------------------------------------------------------------------
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // VER11
            envelope.setOutputSoapObject(request); // setOutputSoapObject
            // Encode the body the way .NET SOAP services expect.
            envelope.dotNet = true;

            log(1, "Inicia verificacao");
            // Chamada WebService
            Object objResponse = null;
            androidHttpTransport.call(SOAP_ACTION, envelope);

            // ------------------------------------------
            // Mensagens
            // ------------------------------------------
            objResponse = envelope.getResponse();

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null)
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");

            // Verificação Objeto Saop
            if (objResponse instanceof SoapObject) {

                SoapObject objSoap;
                // Expected response path is Mensagem/MensagemItem/Codigo. A missing node throws
                // here and is handled by the generic catch.
                objSoap = (SoapObject) ((SoapObject) objResponse).getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                // Código de retorno
                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
                // Only "999" counts as a good answer. With throwErro false any other server code
                // is returned as is, so callers map codes such as 606, 607 and 203 themselves.
                if (!codigo.toString().equals("999")) {
                    if (throwErro) {
                        SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                        // This exception does not leave the method as it is: it reaches one of the
                        // catch blocks below and is handled like any other failure.
                        throw new TelleviaException(descricao.toString());
                    }
                    else
                        return Integer.parseInt(codigo.toString());
                }
            }

        } catch (TelleviaWebServiceException dwse) {
            // With TRATAEXCECAO "FALSE" failures come back as return codes; otherwise a
            // TelleviaException is thrown.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            else {
                log(1, "Erro webservice");
                throw new TelleviaException("ERRO!");
            }
        } catch (Exception e) {
            String msgErro = e.toString();
            // Any exception whose text contains "500" ends the check here with 0, before
            // contingency handling runs; rStatusWS_NFCe then turns that 0 into 1.
            if (msgErro.contains("500"))
                return 0;
            // The return value is ignored. If this returns without throwing and TRATAEXCECAO is
            // not FALSE, execution falls through to the success log and 0 is returned.
            fnVerificarExceptionWS(e, throwErro);
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
        }
        log(1, "Verificacao de Status feita com sucesso");
        return 0;
    }

    // Trata a excecao da comunicacao com o WebService, entrando em contingencia quando for o caso
    private int fnVerificarExceptionWS(Exception e, boolean throwErro) {
        log(1, "Verificando erro ao emitir a nota");
        int iRetorno = -1;
        log(16, "Exception retornada para tratamento = " + e.getMessage());
        String strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // An SP emitter never enters contingency. Every failure from there ends in code -301,
        // before any of the checks below.
        if (strUF.equals("SP"))
            throw new TelleviaException(-301,
                    "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        String msgErro = e.toString();
        String procuraErro = "(.*?)Unable to resolve host(.*?)";
        // Try to reconnect before the error is classified. Failures are ignored, and the 300 ms
        // pause runs first.
        if (!comm.isConnected()) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception e1) {
            }
        }
        // The lazy prefix and suffix make find() act like a plain "contains" test on the message.
        Pattern p = Pattern.compile(procuraErro);
        Matcher m = p.matcher(msgErro);

        // ==========================================================================================
        // Erro de resolucao de host
        // ==========================================================================================
        if (m.find()) {
            if (throwErro) {
                contingenciaOffline = true;
                iRetorno = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
            }
            else
                throw new TelleviaException(-14, msgErro);
        }

        if (msgErro.contains("Encerramento com descarte gerado"))
            throw new TelleviaException(7, msgErro);

        // Exact match, and only when errors are to be thrown.
        if (throwErro && msgErro.equals("illegal property: Documentos"))
            throw new TelleviaException(-1, "NFCe nao autorizada");

        // ==========================================================================================
        // HTTP request failed, HTTP status: 500
        // ==========================================================================================
        if (msgErro.equals("HTTP request failed, HTTP status: 500"))
            iRetorno = 1;
        // ==========================================================================================
        // TIMEOUT
        // ==========================================================================================
        else if (e.toString().contains("Read timed out")
                || e.toString().contains("I/O error during system call, Connection timed out")) {
            // On a cancellation timeout, the data is read back from the stored cancellation XML
            // and the note is cancelled offline. Success (1) is reported as -16.
            if ("CANC".equals(getTipoEnvio())) {
                log(16, "TIMEOUT do servidor, resposta nao encontrada");

                String pszLocalArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
                String pszCancelamentoXML = Utils.fnLerLocalArquivo("XMl_Cancelamento.xml",
                        pszLocalArquivos, 1);

                String pszNNF = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "NtfNumero");
                String pszSerie = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "NtfSerie");
                String pszChaAcesso = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "ChaAcesso");
                String pszJustificativa = Utils.fnRetornarValorTagXML(pszCancelamentoXML,
                        "EvexJust");

                iRetorno = tCFCancelarOffLine_NFCe(pszNNF, pszSerie, pszChaAcesso, pszJustificativa);

                if (iRetorno == 1)
                    iRetorno = -16;
                log(16, "Cancelamento gerado em contingencia offline");
            }
            else {
                // When the sender is already in offline contingency, no new contingency file is
                // made and -16 is returned.
                if (!nf.bEnvioContingenciaOffline) {
                    log(16, "TIMEOUT do servidor, resposta nao encontrada");

                    int iAux = 0;

                    contingenciaOnline = true;
                    // Seta o processo como contingencia
                    String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
                    String pszNNF = Utils.pesquisarValor("IDE\\nNF",
                            1);
                    String pszSerie = Utils.pesquisarValor("IDE\\Serie", 1);
                    String strtpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    String strNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
                    String strNaoReenvioCont = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1);

                    // With NaoReenvioCont "1", a note already in tpEmis 9 is written as an offline
                    // file. Otherwise a discard for the current number is stored and tpEmis is
                    // switched to 9, with code 7.
                    if (strNaoReenvioCont.equals("1")) {
                        if (strtpEmis.equals("9")) {
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                            StringBuffer strBufferImpressao = new StringBuffer();
                            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, strBufferImpressao, nomeImpressora_Nfce.toString(), "");
                        } else {
                            log(16, "NaoReenvioCont [ 1 ]");
                            String strDescarte = nf.fnGerarDescarte(pszNNF, pszSerie);
                            nf.fnCriptografarContOff(strDescarte, "DescarteNum" + pszNNF + pszSerie + ".tmp", pszCNPJ);
                            log(16, "Gerando descarte temporario para nota " + pszNNF + " da serie " + pszSerie);
                            Utils.RegAlterarValor("IDE\\tpEmis", "9", 1);
                            iRetorno = 7;
                        }

                        //Incrementando numeracão da nota
                        if (strNumeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            // Integer.valueOf throws NumberFormatException if nNF in the registry
                            // is not numeric.
                            iAux = Integer.valueOf(pszNNF) + 1;
                            Utils.RegAlterarValor("IDE\\nNF", "" + iAux,
                                    1);
                            log(16, "Numero da proxima nota [ " + iAux + " ]");
                        }
                    }
                    else {
                        // Verifica se é substituição
                        if (strtpEmis.equals("1")) {
                            // Built from pszNNF as read above, so the substitution names the
                            // original number even if nNF is advanced next.
                            String pszParametroEnvio = "<SubstituirDocumento><CNPJ_emit>" + pszCNPJ + "</CNPJ_emit><nNF>"
                                    + pszNNF + "</nNF><serie>" + pszSerie + "</serie></SubstituirDocumento>";

                            String strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
                            //Incrementando somente se estiver com a opção de mudar a numeração da série da contingencia
                            if(strAux.equals("N")) {
                                iAux = Integer.valueOf(pszNNF) + 1;
                                Utils.RegAlterarValor("IDE\\nNF", "" + iAux, 1);
                                log(16, "Alterando o numero da nota para geracao em contingencia..");
                            }
                            else
                                iAux = Integer.valueOf(pszNNF);

                            String pszContingenciaXML = nf.fnIniciarContingencia(true);
                            log(16, "Gerado arquivo de contingencia");
                            log(16, "XML gerado em contingencia [ " + pszContingenciaXML + " ]");

                            String pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
                            nf.fnCriptografarContOff(pszParametroEnvio, pszChaveAcesso + ".ctgParam", pszCNPJ);
                            log(16, "Gerado arquivo com parametros de substituicao de nota");
                        }
                        else {
                            iAux = Integer.valueOf(pszNNF);
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                        }

                        //Incrementando numeracão da nota
                        if (strNumeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            iAux++;
                            Utils.RegAlterarValor("IDE\\nNF", "" + iAux,
                                    1);
                            log(16, "Numero da proxima nota [ " + iAux + " ]");
                        }

                        StringBuffer strBufferImpressao = new StringBuffer();
                        iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, strBufferImpressao, nomeImpressora_Nfce.toString(), "");
                        contingenciaOnline = false;
                    }
                    String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
                    // AvisoContingencia "1" turns a successful contingency (1) into 5, so the
                    // caller can show a warning.
                    if (pszAvisoContingencia.equals("1") && iRetorno == 1)
                        iRetorno = 5;
                    // Every timeout outside cancellation that is not already offline ends here
                    // with an exception, carrying 1, 5 or the file generation result.
                    throw new TelleviaException(iRetorno,
                            "Encerramento realizado em Contingencia Offline devido Timeout de conexao");
                }
                else
                    iRetorno = -16;
            }
        }
        // ==========================================================================================
        // ERROS RELACIONADOS A COMUNICACAO COM A INTERNET
        // ==========================================================================================
        else if (msgErro.contains("O Stream nao pode ser fechado corretamente")
                || msgErro.toString().contains("SSL handshake aborted")) {
            contingenciaOffline = true;
            iRetorno = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
        }
        // ==========================================================================================
        // ERROS DE EXCECAO
        // ==========================================================================================
        else {
            procuraErro = "O parametro de (.*?) esta vazia ou (.*?)";
            p = Pattern.compile(procuraErro);
            m = p.matcher(e.toString());
            // Parametro de envio vazio ou invalido
            if (m.find()) {
                // -99 marks an empty or invalid parameter rather than a communication error.
                return -99;
            }
            else {
                if (throwErro) {
                    procuraErro = "(.*?)SocketTimeoutException(.*?)";
                    p = Pattern.compile(procuraErro);
                    m = p.matcher(e.toString());
                    // Timeout de socket
                    if (m.find()) {
                        contingenciaOffline = true;
                        iRetorno = fnIniciarContingencia(-14, "");
                        throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
                    }
                    procuraErro = "(.*?)Network is unreachable(.*?)";
                    p = Pattern.compile(procuraErro);
                    m = p.matcher(e.toString());
                    if(m.find()) {
                        contingenciaOffline = true;
                        iRetorno = fnIniciarContingencia(-14, "");
                        throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
                    }
                    String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
                    // Same switch for online contingency: 3 with the warning enabled, 1 without.
                    if (pszAvisoContingencia.equals("1"))
                        iRetorno = 3;
                    else
                        iRetorno = 1;
                    throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia online");
                }
                else
                    iRetorno = -14;
            }
        }
        // Reached only with throwErro false or for a 500 status. Results are -14 (host or
        // network), 1 (status 500), -16 (timeout while already offline) or -1.
        return iRetorno;
    }

    /**
     * General: Consultar se a NFC-e esta disponivel para utilizacao.
     * 
     **/
    public int rStatusWS_NFCe() {
        log(1, "rStatusWS_NFCe()");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            String HabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            // With SAT enabled, the web service is not contacted. Status 10000 from the SAT means
            // operational and is reported as 1.
            if (HabilitarSAT.equals("1")) {
                if (!iniciadoSAT)
                    construtorSAT();

                sat.abrirComunicacao(getContext());
                iRetorno = sat.ConsultarStatusOperacional();

                log(16, "Status retornado pelo SAT [ " + iRetorno + " ]");

                if (iRetorno != 10000)
                    throw new TelleviaException(iRetorno, "Erro de Comunicacao com o SAT");

                iRetorno = 1;
            }
            else {
                nf.GerarXmlAuxiliar();
                // A fixed test document is enough to check that the service answers. resp receives
                // nothing that is read.
                String[] xml = { "<teste>testaComunicacao</teste>" }, resp = new String[2];
                memorizarInformacoesEnvioNfce();
                String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
                // A non-numeric TipoAmbiente throws NumberFormatException, which the
                // TelleviaException handler below does not catch.
                int tipoAmb = Integer.valueOf(pszTipoAmbiente);
                // throwErro false makes server codes come back as numbers instead of exceptions,
                // and keeps the timeout and host branches from starting contingency.
                iRetorno = wsVerificaStatusNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(),
                        empCK_Nfce.toString(), "", "1.0", 1, resp, tipoAmb, false, false);
    
                // Server codes are translated into this library's negative return codes. Other
                // values pass through.
                if (iRetorno == 606)
                    iRetorno = -8;
                else if (iRetorno == 607)
                    iRetorno = -9;
                else if (iRetorno == 203)
                    iRetorno = -2;
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rStatusWS_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
            else {
                log(16, "rStatusWS_NFCe (" + e.getMessage() + ")");
                throw e;
            }
        }
        // 0 means the service answered without a server error code, so it is reported as
        // available.
        if (iRetorno==0)
            iRetorno = 1;
        log(16, "rStatusWS_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * General Informar qual a data e quantos dias faltam para o vencimento do certificado digital
     * utilizado na emissao das NFC-e.
     * 
     */
    public int rValidadeCertificado_NFCe(char[] szDataVenc, char[] szDiasRestante)
            throws TelleviaException, UnsupportedEncodingException {
        log(1, "rValidadeCertificado_NFCe( , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            String pszTipoAmbiente = NFCe.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
            String pszCNPJEmitente = NFCe.pesquisarValor("EMIT\\CNPJ", 1);
            String pszUF = NFCe.pesquisarValor("IDE\\cUF", 1);
            String pszXMLConsultaValidadeCertificado[] = new String[1];

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Internal codes become the version text the query expects. Any other value is sent
            // unchanged.
            if (strVersaoNT.equals("15002"))
                strVersaoNT = "3.10";
            else if (strVersaoNT.equals("400"))
                strVersaoNT = "4.00";

            pszXMLConsultaValidadeCertificado[0] = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>"+ strVersaoNT + "</Versao><tpAmb>" + pszTipoAmbiente
                    + "</tpAmb><CnpjEmissor>" + pszCNPJEmitente
                    + "</CnpjEmissor><NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal>"
                    + "<Serie></Serie><ChaveAcesso></ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial><DataEmissaoFinal></DataEmissaoFinal><dhUF>"
                    + pszUF + "</dhUF></Consulta>";

            String xmlResp[] = new String[2];
            // Uses the credentials already held in empPK_Nfce, empCO_Nfce and empCK_Nfce; this
            // method does not refresh them.
            iRetorno = wsEnviarCupomNFCe(pszXMLConsultaValidadeCertificado, empPK_Nfce.toString(),
                    empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, xmlResp,
                    Integer.parseInt(pszTipoAmbiente), true, true);

            if (iRetorno == 1) {
                // The answer is read back from the file written by the send, decoded as
                // ISO-8859-1.
                byte[] byteRetornoWS = Utils.lerArquivoBytes("RetornoWS.xml");
                String pszRetornoWS = new String(byteRetornoWS, "ISO-8859-1");

                String pszCertDtaVencimento = Utils.fnRetornarValorTagXML(pszRetornoWS, "CertDtaVencimento");
                String pszCertDiasValido = Utils.fnRetornarValorTagXML(pszRetornoWS, "CertDiasValido");
                if (pszCertDtaVencimento.isEmpty() || pszCertDiasValido.isEmpty())
                    throw new TelleviaException(-1,
                            "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");

                // The expiry arrives as yyyy-MM-dd and is written as dd-MM-yyyy. szDataVenc needs
                // room for 10 chars, and no terminator is added.
                String pszDia = pszCertDtaVencimento.split("-")[2];
                String pszMes = pszCertDtaVencimento.split("-")[1];
                String pszAno = pszCertDtaVencimento.split("-")[0];

                szDataVenc[0] = pszDia.charAt(0);
                szDataVenc[1] = pszDia.charAt(1);
                szDataVenc[2] = '-';
                szDataVenc[3] = pszMes.charAt(0);
                szDataVenc[4] = pszMes.charAt(1);
                szDataVenc[5] = '-';
                szDataVenc[6] = pszAno.charAt(0);
                szDataVenc[7] = pszAno.charAt(1);
                szDataVenc[8] = pszAno.charAt(2);
                szDataVenc[9] = pszAno.charAt(3);

                Utils.fnStringToChar(pszCertDiasValido,szDiasRestante);
                if (iRetorno==0)
                    iRetorno = 1;
            }
            else
                throw new TelleviaException(-1, "Erro na consulta ao WebService");
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
            else {
                log(16, "rValidadeCertificado_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rValidadeCertificado_NFCe(" + iRetorno + ")");
        return iRetorno;
    }


    /**
     * Entry point for NFC-e operations. Each method below calls construtorNFCe when iniciadoNFCe is
     * false, so nf can be used right after that check. Most public methods follow TRATAEXCECAO: when
     * the setting is "FALSE", a TelleviaException is turned into its code as the return value.
     */


    /**
     * Lê da configuração o tipo de ambiente, os dados da empresa (EmpCK, EmpPK, EmpCO) e o nome da impressora
     * e os guarda em memória para o envio ao web service.
     */
    void memorizarInformacoesEnvioNfce() {
        char[] nomeImp = new char[100];
        char[] empCK = new char[100];
        char[] empCO = new char[100];
        char[] empPK = new char[100];
        char[] tipoAmb = new char[100];
        NFCe.retornarValorTag("CONFIGURACAO\\TipoAmbiente", tipoAmb, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\Impressora", nomeImp, 1);
        // String.valueOf(char[]) keeps all 100 slots, and trim() drops characters up to ' ', which
        // includes the unused '\0' padding. A short value such as "2" comes back as "2".
        empCK_Nfce = new StringBuilder(String.valueOf(empCK).trim());
        empPK_Nfce = new StringBuilder(String.valueOf(empPK).trim());
        empCO_Nfce = new StringBuilder(String.valueOf(empCO).trim());
        tipoAmbiente_Nfce = new StringBuilder(String.valueOf(tipoAmb).trim());
        nomeImpressora_Nfce = new StringBuilder(String.valueOf(nomeImp).trim());
    }

    /**
     * Envia um documento XML ao web service.
     * @param xmlEnvio - XML a ser enviado.
     * @param xmlParametro - XML com os parâmetros da consulta.
     * @param xmlResp - Array que recebe as respostas do web service.
     * @param utilizarRespostaWS - Se verdadeiro, preenche as informações estendidas a partir da resposta.
     * @param throwError - Repassado ao envio para indicar se erros geram exceção.
     * @return String[] - As respostas recebidas (o próprio xmlResp).
     * @throws TelleviaException - Em caso de falha.
     */
    private String[] envioWSDadosXMLAuxiliar(String xmlEnvio, String xmlParametro, String[] xmlResp, boolean utilizarRespostaWS, boolean throwError) throws TelleviaException {
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] strXmlEnvio = new String[1];
            // The configuration is read again on every send, so changes to the environment or
            // company keys apply to the next request without re-initialising.
            this.memorizarInformacoesEnvioNfce();
            // Integer.valueOf throws NumberFormatException when TipoAmbiente is empty or not
            // numeric. That exception is not a TelleviaException, so the public methods pass it on
            // whatever TRATAEXCECAO says.
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            // The single document is wrapped in a one-element array, and the count below is 1 to
            // match it.
            strXmlEnvio[0] = xmlEnvio;

            wsEnviarCupomNFCe(strXmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), xmlParametro, "1.0", 1, xmlResp, tipoAmb, utilizarRespostaWS, throwError);

            // Only the single-document path fills the extended info, and only after the send has
            // returned without an exception.
            if (utilizarRespostaWS) {
                nf.fnPreencherInfoEstendida();
            }
            return xmlResp;

        } catch (TelleviaException de) {
            throw de;
        }
    }

    /**
     * Envia vários documentos XML ao web service.
     * @param xmlEnvio - XMLs a serem enviados.
     * @param xmlParametro - XML com os parâmetros da consulta.
     * @param qtd - Quantidade de documentos.
     * @param utilizarRespostaWS - Se verdadeiro, lê a primeira resposta e grava o protocolo de autorização.
     * @param throwError - Repassado ao envio para indicar se erros geram exceção.
     * @return String[] - As respostas recebidas.
     * @throws TelleviaException - Em caso de falha.
     */
    private String[] envioWSDadosXMLAuxiliar(String[] xmlEnvio, String xmlParametro, int qtd, boolean utilizarRespostaWS, boolean throwError) throws TelleviaException {
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            // One response slot per document, so qtd must not exceed xmlEnvio.length.
            String[] strXmlResp = new String[qtd];
            this.memorizarInformacoesEnvioNfce();
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            wsEnviarCupomNFCe(xmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), xmlParametro, "1.0", qtd, strXmlResp, tipoAmb, utilizarRespostaWS, throwError);

            if (utilizarRespostaWS) {
                // Only the first response is used for the authorization return, even when qtd is
                // greater than 1.
                nf.preencherInfoRetWS(strXmlResp[0], tipoAmb, 1);
                // The protocol is stored only when retWS[1] is non-empty, so a response without
                // one keeps the previously stored value.
                if (!NFCe.retWS[1].equals("")) {
                    NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
                }
            }
            return strXmlResp;

        } catch (TelleviaException de) {
            throw de;
        }
    }

    /**
     * Retorna o código e a descrição do último aviso de erro da NFC-e.
     * @param pszCod - Recebe o código do erro.
     * @param pszDescricao - Recebe a descrição do erro.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rAvisoErro_NFCe(char[] pszCod, char[] pszDescricao) throws TelleviaException {
        log(1, "rAvisoErro_NFCe( , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            StringBuilder strCodigoErro = new StringBuilder();
            StringBuilder strDescricaoErro = new StringBuilder();
            iRetorno = nf.fnAvisoErro(strCodigoErro, strDescricaoErro);
            Utils.fnStringToChar(String.valueOf(strCodigoErro), pszCod);
            Utils.fnStringToChar(String.valueOf(strDescricaoErro), pszDescricao);

        } catch (TelleviaException de) {
            // mpConstFramework must hold TRATAEXCECAO. get() returns null for a missing key, and
            // equals would then throw NullPointerException inside this handler.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rAvisoErro_NFCe(" + de.getCode() + ")");
                return (de.getCode());
            } else {
                log(16, "rAvisoErro_NFCe(" + de.getMessage() + ")");
                throw de;
            }

        }
        log(16, "rAvisoErro_NFCe(" + iRetorno + ", Codigo: " + Utils.fnCharToString(pszCod) + " | Descricao: " + Utils.fnCharToString(pszDescricao) + ")");

        return iRetorno;

    }

    /**
     * Consulta o servidor e retorna a diferença de data e hora em pszDif; grava também a versão da NT, a versão do
     * QR Code, os dados do responsável técnico e a série de contingência informados na resposta.
     * @param pszDif - Recebe a diferença de data e hora.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a TRUE ou FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é TRUE nem FALSE.
     */
    public int eCompararDataHora_NFCe(char[] pszDif) throws TelleviaException {
        log(1, "eCompararDataHora_NFCe()");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String xmlResp[] = new String[1];

            String strConsultaXML = nf.fnGerarConsulta("", "", "", "", "", 0);
            // Only the exact declaration followed by CRLF is removed. A declaration ending in LF
            // alone is sent unchanged inside the request.
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String[] retorno;
            // Sent with utilizarRespostaWS false, so extended info is not filled here. With
            // throwError true, failures arrive as TelleviaException.
            retorno = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, true);


            nf.retornaConfHora(retorno[0], pszDif);
            String strRetornoParam = "";
            String nomeTag = "";
            nomeTag = "NTEmVigor";
            // Each setting is written only when its tag is non-empty, so a response without the
            // tag keeps the stored value.
            strRetornoParam = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strRetornoParam.trim().isEmpty()) {
                // iRetorno holds the result of the last write. It stays -1 when neither NTEmVigor
                // nor VersaoQRCode is present, even if the request succeeded.
                iRetorno = NFCe.RegAlterarValor("CONFIGURACAO\\NT\\VersaoNT", strRetornoParam, 1);
            }
            nomeTag = "VersaoQRCode";
            strRetornoParam = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strRetornoParam.trim().isEmpty()) {
                iRetorno = NFCe.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", strRetornoParam, 1);
            }



            String strAux = null;
            String strResponsavelTecnico = null;
            nomeTag = "ResponsavelTecnico";
            strResponsavelTecnico = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            // Once the block exists, all six inner fields are written without an emptiness check,
            // so a missing inner tag stores an empty value.
            if (!strResponsavelTecnico.trim().isEmpty()) {
                nomeTag = "CNPJ";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);

                Utils.RegAlterarValor("infRespTec\\CNPJ", strAux, 1);
                nomeTag = "Contato";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\xContato", strAux, 1);
                nomeTag = "Email";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\email", strAux, 1);
                nomeTag = "Fone";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\Fone", strAux, 1);
                nomeTag = "IdCSRT";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\idCSRT", strAux, 1);
                nomeTag = "CSRT";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\CSRT", strAux, 1);
            }
            nomeTag = "SerieContingencia";
            strAux = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strAux.trim().isEmpty()) {
                Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia", strAux, 1);
            }
            log(16, "eCompararDataHora_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszDif) + ")");

        } catch (TelleviaException de) {
            // Unlike the other methods, both "TRUE" and "FALSE" return the code here. Only any
            // other value rethrows.
            if (mpConstFramework.get("TRATAEXCECAO").equals("TRUE") || mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eCompararDataHora_NFCe(" + de.getCode() + ")");
                return de.getCode();
            } else {
                log(16, "eCompararDataHora_NFCe(" + de.getMessage() + ")");
                throw de;
            }


        }
        return iRetorno;

    }

    /**
     * Verifica as séries normal e de contingência, consulta cada uma no servidor e atualiza a numeração (nNF).
     * @param pszSerie - Série da NFC-e.
     * @param pszCtgSerie - Série de contingência.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int confNumSeriesNF_NFCe(String pszSerie, String pszCtgSerie) throws TelleviaException {
        log(1, "confNumSeriesNF_NFCe(" + pszSerie + ", " + pszCtgSerie + ")");
        int iRetorno = -1;
        String strConsultaXML = null;
        String xmlParametro = null;
        String[] resp = null;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            // fnVerificarSeries returns 1 for a valid series. Any other value is returned as is,
            // before anything is sent.
            iRetorno = nf.fnVerificarSeries("Serie", pszSerie);
            // Se  Serie não for válida
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            iRetorno = nf.fnVerificarSeries("ctgSerie", pszCtgSerie);
            // Se  ctgSerie não for válida
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            resp = new String[1];
            // A "NUM" query from "0" to "0" on the series. Its response is passed to
            // fnAtualizarSerieNNF.
            strConsultaXML = nf.fnGerarConsulta("NUM", "0", "0", pszSerie, "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            // Consultar no servidor a série
            this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, resp, true, true);
            // Atualizar a série na numeração (nNF)
            iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSerie, resp[0]);
            // The contingency series is queried only after the normal series has been updated with
            // result 1.
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            // Consultar no servidor a série de contingência
            resp = new String[1];
            strConsultaXML = nf.fnGerarConsulta("NUM", "0", "0", pszCtgSerie, "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, resp, true, true);
            // Atualizar a série de contingência na numeração (nNF)
            iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszCtgSerie, resp[0]);
        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "confNumSeriesNF_NFCe(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "confNumSeriesNF_NFCe(" + de.getMessage() + ")");
                throw de;
            }
        }

        log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Consulta notas no servidor e retorna as informações pedidas de cada uma, separadas por ";".
     * @param pszTipoIntervalo - Tipo de intervalo da consulta: DATA, CHAVE ou NUM.
     * @param pszInic - Valor inicial do intervalo.
     * @param pszFim - Valor final do intervalo.
     * @param pszSerie - Série do documento.
     * @param pszChaveAcesso - Chave de acesso do documento.
     * @param pszInfoConsulta - Informação a retornar; várias podem ser unidas por "+".
     * @param pszResposta - Recebe o resultado da consulta.
     * @return int - 1 quando alguma nota foi lida, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rRetornarInformacao_NFCe(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta, char[] pszResposta) throws TelleviaException {
        log(1, "rRetornarInformacao_NFCe(" + pszTipoIntervalo + ", " + pszInic + ", " + pszFim + ", " + pszSerie + ", " + pszChaveAcesso + ", " + pszInfoConsulta + ", )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            // The interval type is checked first. An invalid value gives -99 through the same
            // TRATAEXCECAO handling as other errors.
            if (!pszTipoIntervalo.equals("DATA") && !pszTipoIntervalo.equals("CHAVE") && !pszTipoIntervalo.equals("NUM")) {
                TelleviaException de = new TelleviaException(-99, "Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
                throw de;
            }

            nf.GerarXmlAuxiliar();
            // Up to 100 responses are kept. throwError is false, so a failed send is seen here
            // only as an empty first slot.
            String[] xmlResp = new String[100];
            StringBuilder strRetornoCompleto = new StringBuilder();

            String strConsultaXML = nf.fnGerarConsulta(pszTipoIntervalo, pszInic, pszFim, pszSerie, pszChaveAcesso, 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String retorno[] = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, false);
            // An empty first slot means no note came back, and the call ends with -1.
            if (retorno[0] == null) {
                TelleviaException de = new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");
                throw de;
            }
            String[] pszIndices = null;
            // Responses fill the array from the start. The first null slot ends the list.
            for (String pszRetorno : retorno) {
                if (pszRetorno == null) {
                    break;
                }
                pszIndices = null;
                // A "+" splits the request into several items. Items for one note are joined with
                // no separator, and each note ends with ";". For example, "A+B" over two notes
                // gives "a1b1;a2b2;".
                if (pszInfoConsulta.trim().indexOf("+") > -1) {
                    pszIndices = pszInfoConsulta.split("\\+");
                }
                if (pszIndices != null) {
                    for (String pszIndiceConsulta : pszIndices) {
                        strRetornoCompleto.append(nf.fnRetornarInformacao(pszRetorno.trim(), pszIndiceConsulta));
                    }
                } else {
                    strRetornoCompleto.append(nf.fnRetornarInformacao(pszRetorno.trim(), pszInfoConsulta));
                }
                strRetornoCompleto.append(";");
                // The result is 1 once at least one note has been processed, whatever the item
                // text contains.
                iRetorno = 1;
            }

            Utils.fnStringToChar(strRetornoCompleto.toString(), pszResposta);

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ")");
                return (e.getCode());

            } else {
                log(16, "rRetornarInformacao_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rRetornarInformacao_NFCe(" + iRetorno + ", Retorno: " + Utils.fnCharToString(pszResposta) + ")");
        return iRetorno;
    }

    /**
     * Consulta as notas do período e grava em arquivo o XML de cada nota com a situação informada.
     * @param pszDataIni - Data inicial do período.
     * @param pszDataFim - Data final do período.
     * @param pszStatusNF - Código de situação das notas a gravar.
     * @param pszPath - "INTERNO" para gravar no armazenamento interno.
     * @return int - 1 quando algum XML foi gravado, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rRecuperarXML_NFCe(String pszDataIni, String pszDataFim, String pszStatusNF, String pszPath) throws TelleviaException {
        log(1, "rRecuperarXML_NFCe(" + pszDataIni + ", " + pszDataFim + ", " + pszStatusNF + ", " + pszPath + ")");

        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            // Consultar todas as NFC-e do período
            nf.GerarXmlAuxiliar();
            // Room for 50000 responses. The parameters ask only for the full XML and status, not
            // for links or events.
            String[] xmlResp = new String[50000];
            String strConsultaXML = nf.fnGerarConsulta("DATA", pszDataIni, pszDataFim, "", "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";
            String retorno[] = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, true);
            int i = 0;
            for (String pszRetorno : retorno) {
                // Stops at the first empty slot, the same convention as rRetornarInformacao_NFCe.
                if (i >= retorno.length || null == retorno[i]) {
                    break;
                }
                HashMap<String, String> retornoUTF = nf.xmlBase64ParaUTF(retorno[i]);
                // COD must equal pszStatusNF exactly, as a string. Notes with any other status are
                // skipped.
                if (retornoUTF.get("COD").equals(pszStatusNF)) {
                    // Only the exact text "INTERNO" selects internal storage. Any other value,
                    // including "interno", is the folder the file goes to.
                    boolean armazInt = pszPath.equals("INTERNO") ? true : false;
                    // The file is named after the access key, so the same note fetched again uses
                    // the same name.
                    String pszArquivo = retornoUTF.get("CHAVE") + ".xml";
                    nf.gravarArquivoTXTXml(retornoUTF.get("XML"), armazInt ? pszArquivo : new File(pszPath, pszArquivo).getPath(), armazInt);
                    // Stays -1 when no note in the period has the requested status.
                    iRetorno = 1;
                }
                i++;
            }

        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rRecuperarXML_NFCe(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "rRecuperarXML_NFCe(" + de.getMessage() + ")");
                throw de;
            }
        }
        log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Atualiza o XML do arquivo com os parâmetros alterados e, se pedido, o envia.
     * @param pszPathArq - Caminho do arquivo a atualizar.
     * @param pszParametrosAlterados - Parâmetros a alterar no XML.
     * @param pszEnvio - "1" para enviar o XML atualizado.
     * @return int - 1 quando o XML foi enviado, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int eAtualizarEnviarXML_NFCe_Tellevia(String pszPathArq, String pszParametrosAlterados, String pszEnvio) throws TelleviaException {
        log(1, "eAtualizarEnviarXML_NFCe_Tellevia(" + pszPathArq + ", " + pszParametrosAlterados + ", " + pszEnvio + ")");

        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String xmlAtualizado = nf.atualizarXML(pszPathArq, pszParametrosAlterados);
            String[] resp = new String[1];
            log(16, "XML atualizado para envio [ " + xmlAtualizado + " ]");
            // Verificar se é para enviar
            if (pszEnvio.equals("1")) {
                // This removes the declaration without its line break, and the next line removes
                // every CRLF. The XML is therefore sent as a single line.
                xmlAtualizado = xmlAtualizado.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                xmlAtualizado = xmlAtualizado.replace("\r\n", "");
                // An empty parameter string is sent, and the extended info is filled from the
                // response.
                this.envioWSDadosXMLAuxiliar(xmlAtualizado, "", resp, true, true);
                if (resp != null) {
                    iRetorno = 1;
                }
            }

        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + de.getMessage() + ")");
                throw de;
            }
        }
        log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");
        return iRetorno;
    }


    public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo,
            String pszInic, String pszFim, String pszSerie,
            String pszChaveAcesso, String pszInfoConsulta,
            String pszPathArqResposta) throws TelleviaException {
        log(1, "rRetornarInformacaoArq_NFCe("
                + pszTipoIntervalo + ", " + pszInic + ", " + pszFim + ", "
                + pszSerie + ", " + pszChaveAcesso + ", " + pszInfoConsulta
                + ", " + pszPathArqResposta + ")");

        int iRetorno = -1;

        try {
            // The NFCe objects are built lazily on first use by any entry point.
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            if (!(pszTipoIntervalo.equals("DATA")
                    || pszTipoIntervalo.equals("CHAVE") 
                    || pszTipoIntervalo.equals("NUM"))){
                throw new TelleviaException(-99,
                        "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
            }
            if(pszPathArqResposta.trim().isEmpty()){
                throw new TelleviaException(-99,"O campo 'pszPathArqResposta' deve ser preenchido");
            }
            nf.GerarXmlAuxiliar();
            String[] xmlResp = new String[100];
            
            StringBuilder tipoDocResposta = new StringBuilder();
            // The XML declaration (with CRLF) is removed so the query can be embedded in the
            // auxiliary request.
            String xmlConsulta = nf.fnGerarConsulta(pszTipoIntervalo, pszInic, pszFim, pszSerie, pszChaveAcesso,1) 
                    .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>"
                    + "<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String retorno[] = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp,false,true);
            // A null first slot means the service gave no response at all.
            if (retorno[0] == null) {
                throw new TelleviaException(-14,"Erro de Comunicacao com o WebService");
            }
            String pszCaminhoENomeArquivo[] = Utils.
                    fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
            String pszRetorno, pszRetornoCompleto, pszNomeArquivo, pszPathArquivo;
            String pszChaveAcessoNFe;
            pszRetornoCompleto = pszNomeArquivo = pszPathArquivo = "";
            if (pszCaminhoENomeArquivo != null) {
                pszPathArquivo = pszCaminhoENomeArquivo[0];
                pszNomeArquivo = pszCaminhoENomeArquivo[1];
            }
            // Responses fill the array from the start, so the first null marks the end.
            for(String pszRetorno2 : retorno){
                pszRetorno = pszRetorno2;
                if(pszRetorno == null){
                    break;
                }
                String pszIndiceConsulta;
                String pszIndices[] = null;
                // Several indices can be joined with "+". For example, "1+5" queries index 1 and
                // then index 5 on each response and concatenates the results.
                if (pszInfoConsulta.trim().contains("+")) {
                    pszIndices = pszInfoConsulta.split("\\+");
                }
                if (pszIndices != null) {
                    for (String pszIndiceConsulta2 : pszIndices) {
                        pszIndiceConsulta = pszIndiceConsulta2;
                        pszRetornoCompleto += nf.fnRetornarInformacao(pszRetorno.trim(),
                                pszIndiceConsulta);
                    }
                }else{
                    pszRetornoCompleto += nf.fnRetornarInformacao(pszRetorno.trim(),
                                pszInfoConsulta);
                    // indice 17: grava o XML completo com a chave de acesso como nome
                    if(pszInfoConsulta.equals("17")){
                        pszChaveAcessoNFe = pszRetornoCompleto.split(Utils.D_PIPE)[1];
                        pszRetorno = pszRetornoCompleto.split(Utils.D_PIPE)[0];
                        iRetorno = Utils.fnGravarLocalArquivo(pszRetorno, pszChaveAcessoNFe,
                                ".xml", pszPathArquivo,1);
                        if (iRetorno != 1) {
                            throw new TelleviaException(iRetorno,"Erro ao tentar gerar arquivo XML ");
                        }
                    }
                }
                // "; " separates the results of consecutive responses in the text file.
                pszRetornoCompleto += "; ";
            }
                if (!pszInfoConsulta.equals("17")) {
                    iRetorno = Utils.fnGravarLocalArquivo(pszRetornoCompleto, pszNomeArquivo,
                            ".txt",pszPathArquivo,1);
                    if (iRetorno != 1) {
                        throw new TelleviaException(iRetorno,"Erro ao tentar gerar arquivo");
                    }
                }
            log(16, "rRetornarInformacaoArq_NFCe(" + iRetorno + ")");


        } catch(TelleviaException e){
            // With TRATAEXCECAO "FALSE", errors come back as return codes. Otherwise the exception
            // is rethrown to the caller.
            if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"rRetornarInformacaoArq_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"rRetornarInformacaoArq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        return iRetorno;
    }
    
    

    private int fnIniciarContingencia(int iTipoContingencia, String pszXMLRetorno)
            throws TelleviaException{
        int iRetorno = -1;

        String strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // Contingency is refused outright for an emitter in SP with code -301, before any
        // contingency branch runs.
        if(strUF.equals("SP")) {
            throw new TelleviaException(-301, "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        }

        // -14 selects offline contingency, while 108 and 109 select online contingency with that
        // code passed on. Any other code leaves the result at -1 without doing anything.
        switch (iTipoContingencia) {
            case -14:
                iRetorno = fnTratarContingenciaOffline();
                break;
            case 108:
                iRetorno = fnTratarContingenciaOnline(108, pszXMLRetorno);
                break;
            case 109:
                iRetorno = fnTratarContingenciaOnline(109, pszXMLRetorno);
                break;
        }

        return iRetorno;
    }

    private int fnTratarContingenciaOffline()
            throws TelleviaException {
        log(16, "Iniciando emissao em contingencia Offline");
        int iRetorno = -1;
        if (iniciadoNFCe == false) {
            construtorNFCe();
        }
        String pszXmlResp[] = new String[1];
        String pszXmlEnvioCtg;
        StringBuffer strBufferEnvio = new StringBuffer();
        pszXmlEnvioCtg = "";

        // Cancellations are handled from the stored cancellation file instead of generating a
        // contingency note.
        if(getTipoEnvio().equals("CANC")) {
            pszXmlEnvioCtg = nf.contingenciaCanc("XMl_Cancelamento.xml");
            iRetorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pszXmlResp[0],
                    nomeImpressora_Nfce.toString(), true);

        }  else {
            pszXmlEnvioCtg = nf.fnIniciarContingencia(true);

            log(16, "XML gerado em contingencia [ " + pszXmlEnvioCtg + " ]");
            // The status is marked 109 while the note is printed, and replaced by -14 once
            // printing returns.
            nf.retWS[9] = "109";
            String strAux = nf.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
            // The number is advanced here only when no separate contingency series is used and
            // automatic numbering is "1".
            if (strAux.equals("N")) {
                strAux = nf.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
                if (strAux.equals("1")) {
                    log(16, "NumeracaoAutomatica [ 1 ]");
                    String psznNF = nf.pesquisarValor("IDE\\nNF",1);
                    
                    int iNumNFIncremento = Integer.valueOf(psznNF);
                    iNumNFIncremento ++;
                    
                    nf.RegAlterarValor("IDE\\nNF", String.valueOf(iNumNFIncremento),1);
                    
                    log(16, "Numero da proxima nota [ " + iNumNFIncremento + " ]");
                }
            }
            String strImpressaoCompleta = nf.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta",1);
            // ImpressaoCompleta "2" skips the printer connection check. A disconnected Bluetooth
            // printer is reconnected first.
            if (!strImpressaoCompleta.equals("2")){
                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
                if (pszTipoConexaoImpressora.equals("BLUETOOTH")
                        && !comm.isConnected()) {
                    try {
                        iRetorno = iniciarComunicacao();
                    } catch (TelleviaException e) {
                        // Even when the printer cannot be reached, the note is already recorded as
                        // offline contingency before the exception (code 0) is raised.
                        nf.retWS[9] = "-14";
                        nf.retWS[5] = "Nota emitida em contingencia OffLine";
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                    }
                }
            }
            
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
                    "OFFLINE",48, 1, strBufferEnvio,nomeImpressora_Nfce.toString(),"");

            nf.retWS[9] = "-14";
            nf.retWS[5] = "Nota emitida em contingencia OffLine";
            contingenciaOffline = false;
        }

        String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
        // With AvisoContingencia "1", this always throws, even on failure. A successful 1 is
        // turned into 2 first, so callers can tell offline contingency apart.
        if (pszAvisoContingencia.equals("1")) {
            if (iRetorno == 1) {
                iRetorno = 2;
            }
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Offline");
        }
        return iRetorno;
    }
    
    private int fnPrepararRotina108(String xml[])
            throws TelleviaException {
        int iRetorno = -1;
        try {
            String psznNF, pszSerie;
            String pszTagReenviarCont = nf.pesquisarValor("NFCE\\NaoReenvioCont", 1);
            // nNF is advanced before deciding the route, so a discard made with "CI" uses the
            // number read again after the increment.
            psznNF = nf.pesquisarValor("IDE\\nNF", 1);
            int inNFIncrementado = Integer.valueOf(psznNF);
            if(nf.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1)
                        .equals("1")){
                inNFIncrementado ++;
                nf.RegAlterarValor("IDE\\nNF", String.valueOf(inNFIncrementado), 1);
            }
            if (pszTagReenviarCont.equals("0")) {
                iRetorno = fnIniciarContingencia(108, xml[0]);
            }else{
                psznNF = nf.pesquisarValor("IDE\\nNF", 1);
                pszSerie = nf.pesquisarValor("IDE\\Serie", 1);
                iRetorno = tDescartarNota_NFCe(psznNF, pszSerie, "CI");
            }
        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;
    }

private int fnTratarContingenciaOnline(int codigo, String pszXMLRetorno)
            throws TelleviaException {
        log(16, "Iniciando emissao em contingencia Online");
        int iRetorno = -1;
        try {
        String pszNumeracaoAutomatica = "", pszSerie, pszAvisoContingencia,
                pszCancInutAutomatico;

            if (iniciadoNFCe == false) {
                construtorNFCe();
            }

            String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
            if (!pszImpressaoCompleta.equals("2")){
                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
                if (pszTipoConexaoImpressora.equals("BLUETOOTH")
                        && !comm.isConnected()) {
                    try {
                        iRetorno = iniciarComunicacao();
                    } catch (TelleviaException e) {
                        Utils.retWS[9] = "-14";
                        Utils.retWS[5] = "Nota emitida em contingencia OffLine";
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                    }
                }
            }

        memorizarInformacoesEnvioNfce();
        String pszXmlResp[] = new String[1];
        String pszXmlEnvioCtg;
        StringBuffer bufferenvio = new StringBuffer();
        pszXmlEnvioCtg = pszXMLRetorno;
        int iNFF = 0;
        String pszNNF = Utils.pesquisarValor("IDE\\nNF", 1);
        pszSerie = Utils.pesquisarValor("IDE\\Serie",1);
        String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);        
        String strNaoReenvioCont = Utils.pesquisarValor("NFCE\\NaoReenvioCont",
                    1);
        String strTpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
            
        if(getTipoEnvio().equals("CANC")) {

            iniciarContingenciaOnlineCanc(codigo, pszXmlEnvioCtg);
                
        }  else if (strNaoReenvioCont.equals("1")) {
            
            // When tpEmis is already 9, the note is only stored through
            // fnIniciarContingencia(true).
            if (strTpEmis.equals("9")) { 
                nf.fnIniciarContingencia(true);
                log(16, 
                        "Gravando arquivo em contingencia");
            } else {
                
                log(16, 
                        "NaoReenvioCont [ 1 ]");
                
                // The discard is written encrypted with the emitter CNPJ as "DescarteNum" + nNF +
                // serie + ".tmp". For example, nNF 15 and series 1 give "DescarteNum151.tmp".
                // tpEmis is then set to 9, so the following notes take the branch above.
                String strDescarte = nf.fnGerarDescarte(pszNNF, pszSerie);
                
                nf.fnCriptografarContOff(strDescarte, "DescarteNum"+pszNNF+pszSerie+".tmp", pszCNPJ);
                
                log(16, 
                    "Gerando descarte temporario para nota " + pszNNF + " da serie " + pszSerie);
                Utils.RegAlterarValor("IDE\\tpEmis", "9", 1);
                
                // 7: descarte gerado, sem impressao da nota
                iRetorno = 7;
            }
            
        }else if (codigo == 108) {
            contingenciaOnline = true;
            iNFF = Integer.valueOf(pszNNF);
                iNFF ++;
            Utils.RegAlterarValor("IDE\\nNF", "" + iNFF, 1);
            pszXmlEnvioCtg = nf.fnIniciarContingencia(false);
            pszCancInutAutomatico = Utils.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1);
            // With CancInutilizaAutomatico "0" the contingency XML is sent with an empty
            // parameter. Otherwise the parameter asks the service to substitute the original
            // number and series.
            if(pszCancInutAutomatico.equals("0")) {
                    
                    String pszParametro = "";
                
                envioWSDadosXMLAuxiliar(pszXmlEnvioCtg, pszParametro,
                        pszXmlResp,true, true);               

            } else {
                String pszParametro = "<SubstituirDocumento><nNF>" + pszNNF + "</nNF><serie>"
                        + pszSerie + "</serie></SubstituirDocumento>";
                
                envioWSDadosXMLAuxiliar(pszXmlEnvioCtg, pszParametro,
                        pszXmlResp,true, true);
                
            }
        }





            // Code 7 means a discard was generated, so printing is skipped.
            if (iRetorno != 7) {
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", 
                    "OFFLINE", 48, 1, bufferenvio,nomeImpressora_Nfce.toString(),"");
                }

            pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
            // With AvisoContingencia "1", a successful print (1) is reported as 3.
            if (pszAvisoContingencia.equals("1")) {
                if (iRetorno == 1) {
                    iRetorno = 3;
                }
            }
            
            pszNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
            // Cancellations never advance the number. Under code 108 with automatic numbering, nNF
            // moves twice: 15 becomes 16 for the contingency note, then 17 for the next one.
            if (pszNumeracaoAutomatica.equals("1") && !getTipoEnvio().equals("CANC")) {

                log(16, "Numeracao Automatica [ 1 ]");
                pszNNF = Utils.pesquisarValor("IDE\\nNF", 1);
                iNFF = Integer.valueOf(pszNNF);
                iNFF ++;
                Utils.RegAlterarValor("IDE\\nNF", "" + iNFF, 1);
                log(16, "Numero da proxima nota [ " + iNFF + " ]");
            }
            setTipoEnvio(null);


            // Results 1, 3 and 7 always reach the caller as exceptions carrying that code. Any
            // other result is returned normally.
            if (iRetorno == 1 || iRetorno == 3) {
                throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Online");
        } else if (iRetorno == 7) {
                throw new TelleviaException(iRetorno, "Encerramento com descarte gerado");
            }

          

        }catch (TelleviaException e) { throw e; }
        return iRetorno;
    }

    private int iniciarContingenciaOnlineCanc(int codigo, String xml) {
        String pszNNF, pszNSerie, pszChAcesso, pszJustificativa;

        // The number, series and access key come from the tags of the given response XML. The
        // justification is fixed.
        pszNNF = Utils.fnRetornarValorTagXML(xml, "NtfNumero");
        pszNSerie = Utils.fnRetornarValorTagXML(xml, "NtfSerie");
        pszChAcesso = Utils.fnRetornarValorTagXML(xml, "ChaAcesso");
        pszJustificativa = "Cancelamento de NFCe";

        return tCFCancelarOffLine_NFCe(pszNNF, pszNSerie, pszChAcesso, pszJustificativa);
    }

    public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso,
            String pszNumNota, String pszSerie, String pszInfoConsulta,
            char[] pszResposta) throws TelleviaException {
        log(1, "rRetornarInformacaoContingencia_NFCe("
                + pszChaveAcesso + ", " + pszNumNota + ", " + pszSerie + ", "
                + pszInfoConsulta + ", )");
        int iRetorno = -1;

        try {
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Either the access key, or both the number and the series, must be filled.
            if(  pszChaveAcesso.trim().isEmpty() 
                    && (pszNumNota.trim().isEmpty() || pszSerie.trim().isEmpty())){
                throw new TelleviaException(-99,
                        "Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");
            }
            if(pszInfoConsulta.trim().isEmpty()){
                throw new TelleviaException(-99, "Deve ser informado o indice para informacao");
            }
            String xmlConsulta = nf.fnConsultarContingencia(pszNumNota, 
                    pszSerie, pszChaveAcesso);
            // When no stored contingency XML matches, the result stays -1 and pszResposta is left
            // untouched.
            if (xmlConsulta != null) {
                char[] ret=nf.consultaInfoRetorno(xmlConsulta, pszInfoConsulta, true);
                Utils.fnCharToChar(ret,pszResposta);
                iRetorno=1;
            }        
            log(16, "rRetornarInformacaoContingencia_NFCe("
                    + iRetorno + ", Retorno: " + Utils.fnCharToString(pszResposta) + ")");
        } catch(TelleviaException e){
            if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"rRetornarInformacaoContingencia_NFCe(" 
                        + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"rRetornarInformacaoContingencia_NFCe(" 
                        + e.getMessage() + ")");
                throw e;
            }
        }

        return iRetorno;
    }

    public int tEnviarContingenciaOffline_NFCe(int iQtdDocsContingencia) {
        log(1, "tEnviarContingenciaOffline_NFCe("
                + iQtdDocsContingencia + ")");
        int iRetorno = -1; 
        try {
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            // These flags mark the run as a contingency resend. The send type is cleared only
            // after the loop finishes; the offline flag is cleared whenever the method leaves.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia,".ctg");
            // 0 means send every file found. The first list holds the file contents and the second
            // the matching file names, index by index.
            iQtdDocsContingencia = (iQtdDocsContingencia == 0) ? resp.get(0).length : iQtdDocsContingencia;
            if (iQtdDocsContingencia == 0 || resp.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] pszArquivosLidos = resp.get(0);
            String[] pszNomesArquivos = resp.get(1);
            int iContadorNotasNaoEnviadas = 0;
            StringBuffer pszRetornoErroNF = new StringBuffer();
            for (int i = 0; i < iQtdDocsContingencia; i++) {
                String pszNomeXML[] = new String[1];
                pszNomeXML[0] = pszNomesArquivos[i];
                String pszRetornoWS[] = new String[1];
                // An optional companion ".ctgParam" file holds the encrypted send parameter,
                // decrypted with the emitter CNPJ. When it is absent, the parameter is empty.
                String pszNomeCTGPARAM = pszNomeXML[0].replace(".ctg", ".ctgParam");
                byte[] bParametroCriptografado = Utils.lerArquivoBytes(pszNomeCTGPARAM);
                String pszParametro = "";
                if(bParametroCriptografado != null){
                    String pszEmitCNPJ = nf.pesquisarValor("EMIT\\CNPJ", 1);
                    pszParametro = nf.fnDescriptografarContOff(bParametroCriptografado, pszEmitCNPJ);
                    pszParametro = pszParametro.trim();
                }
                String pszEnvioXML = pszArquivosLidos[i].trim();
                envioWSDadosXMLAuxiliar(pszEnvioXML, 
                        pszParametro, pszRetornoWS,true,false);
                // Discard files are deleted once sent and counted as success whatever the service
                // answered.
                if (pszNomeXML[0].contains("Descarte")) {
                    nf.fnApagarLocalArquivo(pszNomeXML[0]);
                    iRetorno = 1;
                } else {
                    int tipoAmb=Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iRetorno = nf.fnVerificarRetornoContingencia(1, tipoAmb, pszRetornoWS,pszNomeXML,pszRetornoErroNF);
                    // Both 1 and 3 count as accepted. Any other result counts as a note not sent.
                    if (iRetorno != 1 && iRetorno != 3) {
                        log(16, "### Arquivo com erro = " + pszNomeXML[0] + " ###");
                        iContadorNotasNaoEnviadas ++;
                    }
                }
            }
            setTipoEnvio(null);
            if (iContadorNotasNaoEnviadas > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iContadorNotasNaoEnviadas + " ###");
                // The exception carries the result of the last file and lists the service errors
                // gathered for every refused note.
                throw new TelleviaException(iRetorno, iContadorNotasNaoEnviadas + 
                        " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + pszRetornoErroNF.toString());
            }
            log(16, "tEnviarContingenciaOffline_NFCe("
                    + iRetorno + ")");
        } catch(TelleviaException e){
           if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"tEnviarContingenciaOffline_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"tEnviarContingenciaOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        } finally {
            if (nf != null) {
                nf.bEnvioContingenciaOffline = false;
            }
        }
        return iRetorno;
}


    /**
     * Framework entry points for NFC-e. Each public method initialises NFCe on first use, logs with
     * level 1 on entry and level 16 on exit, and returns an int code.
     */


    /**
     * Envia ao WebService um documento emitido em contingência offline (.ctg)
     * e devolve nos parâmetros as informações do retorno.
     *
     * @return código do retorno do envio ou da verificação do retorno.
     */
    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie, char[] psznNF,
            char[] pszProtocolo, char[] pszChaveAcesso, char[] pszSitCodigo) {
        log(1, "tEnvioUnitContingenciaOffLine_NFCe( , , , , , , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The offline flag and the "CTG" send type are set before GerarXmlAuxiliar and the
            // send.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            String[] xmlResp = new String[1];
            String[] retorno = nf.procuraDescripto(".ctg");
            // os parametros do documento ficam cifrados num arquivo .ctgParam de mesmo nome
            String pszNomeCTGPARAM = retorno[1].replace(".ctg", ".ctgParam");
            byte[] bParametroCriptografado = Utils.lerArquivoBytes(pszNomeCTGPARAM);
            String pszParametro = "";
            // Without a .ctgParam file the document is still sent, with an empty parameter string.
            if (bParametroCriptografado != null) {
                // The parameter file is deciphered with the emitter CNPJ read from the
                // configuration, so that value must match the one in use when the file was
                // written.
                String pszEmitCNPJ = NFCe.pesquisarValor("EMIT\\CNPJ", 1);
                pszParametro = NFCe.fnDescriptografarContOff(bParametroCriptografado, pszEmitCNPJ);
                pszParametro = pszParametro.trim();
            }
            String pszEnvioXML = retorno[0].trim();
            String[] xmlRetorno = envioWSDadosXMLAuxiliar(pszEnvioXML, pszParametro, xmlResp, true, false);
            // tipoAmbiente_Nfce must hold an integer text; Integer.valueOf throws
            // NumberFormatException otherwise, and the catch below handles only TelleviaException.
            int iTipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
            iRetorno = nf.fnSepararInfoContingenciaUnit(xmlRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                    pszChaveAcesso, pszSitCodigo);
            // The return is checked against the stored document only when separating the reply
            // gave 1; any other value is returned as it is.
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(retorno[0], xmlRetorno[0], retorno[1], iTipoAmbiente);
            }
            // The send type is reset only when no TelleviaException escapes; the offline flag is
            // cleared whenever the method leaves.
            setTipoEnvio(null);
        } catch (TelleviaException e) {
            // em caso de erro, devolve as informacoes do proprio documento e a chave tirada do nome do arquivo
            if (e.getCode() != 0) {
                // Reads the same .ctg again, so the output parameters describe the pending
                // document itself rather than a web service reply.
                String[] pszRetorno = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(pszRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                        pszChaveAcesso, pszSitCodigo);
                // The access key is the file name up to the first dot, so "123.ctg" gives "123";
                // this overwrites any key filled in by the line above.
                Utils.fnStringToChar(pszRetorno[1].split("\\.")[0], pszChaveAcesso);
                iRetorno = e.getCode();
            }
            // Error policy shared by every method: with TRATAEXCECAO equal to "FALSE" the
            // exception code is logged and returned, otherwise the exception is rethrown. The key
            // must be present in mpConstFramework, since get returning null makes equals throw
            // NullPointerException.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        } finally {
            if (nf != null) {
                nf.bEnvioContingenciaOffline = false;
            }
        }
        log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszCNPJEmit) + ", "
                + Utils.fnCharToString(pszSerie) + ", " + Utils.fnCharToString(psznNF) + ", "
                + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", "
                + Utils.fnCharToString(pszSitCodigo) + ")");
        return iRetorno;
    }

    /**
     * Envia ao WebService um cancelamento gravado em contingência offline
     * (.ctgCanc) e devolve nos parâmetros as informações do retorno.
     *
     * @return código do retorno do envio ou da verificação do retorno.
     */
    public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie, char[] psznNF,
            char[] pszProtocolo, char[] pszChaveAcesso, char[] pszSitCodigo) {
        log(1, "tEnvioUnitContingenciaCancOffLine_NFCe( , , , , , , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            String[] retorno = nf.procuraDescripto(".ctgCanc");
            String[] xmlResp = new String[1];
            String[] xmlRetorno = envioWSDadosXMLAuxiliar(retorno[0].trim(), "", xmlResp, true, false);
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            iRetorno = nf.fnSepararInfoContingenciaUnit(xmlRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                    pszChaveAcesso, pszSitCodigo);
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(retorno[0], xmlRetorno[0], retorno[1], tipoAmb);
            }
            setTipoEnvio(null);
        } catch (TelleviaException e) {
            if (e.getCode() != 0) {
                String[] pszRetorno = nf.procuraDescripto(".ctgCanc");
                nf.fnSepararInfoContingenciaUnit(pszRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                        pszChaveAcesso, pszSitCodigo);
                Utils.fnStringToChar(pszRetorno[1].split("\\.")[0], pszChaveAcesso);
                iRetorno = e.getCode();
            }
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        } finally {
            if (nf != null) {
                nf.bEnvioContingenciaOffline = false;
            }
        }
        log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetorno + "," + Utils.fnCharToString(pszCNPJEmit) + ", "
                + Utils.fnCharToString(pszSerie) + ", " + Utils.fnCharToString(psznNF) + ", "
                + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", "
                + Utils.fnCharToString(pszSitCodigo) + ")");
        return iRetorno;
    }

    /**
     * Envia ao WebService os cancelamentos gravados em contingência offline
     * (.ctgCanc).
     *
     * @param iQtdDocsContingencia quantidade de documentos a enviar; se 0,
     * envia todos os encontrados.
     * @return código do retorno da última verificação.
     */
    public int tEnviarContingenciaCancOffline_NFCe(int iQtdDocsContingencia) {
        log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQtdDocsContingencia + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia, ".ctgCanc");
            // A count of 0 means every file found; for example, 0 with three .ctgCanc files gives
            // 3.
            iQtdDocsContingencia = iQtdDocsContingencia == 0 ? resp.get(0).length : iQtdDocsContingencia;
            // Code 0 means nothing to send; with TRATAEXCECAO equal to "FALSE" the caller gets 0.
            if (iQtdDocsContingencia == 0 || resp.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] pszArquivosLidos = resp.get(0);
            String[] pszNomesArquivos = resp.get(1);
            int iContadorNotasNaoEnviadas = 0;
            StringBuffer pszRetornoErroNF = new StringBuffer();
            // The loop runs over iQtdDocsContingencia entries, indexing the contents array and the
            // names array in step.
            for (int i = 0; i < iQtdDocsContingencia; i++) {
                String[] pszNomeXML = new String[1];
                pszNomeXML[0] = pszNomesArquivos[i];
                String[] pszRetornoWS = new String[1];
                String pszEnvioXML = pszArquivosLidos[i];
                // a data/hora do evento e atualizada para o momento do envio
                String pszDataHoraXML = Utils.fnRetornarValorTagXML(pszEnvioXML, "EveDh");
                SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                String pszDataHoraAtual = sdfData.format(new Date());
                pszEnvioXML = pszEnvioXML.replace(pszDataHoraXML, pszDataHoraAtual).trim();
                envioWSDadosXMLAuxiliar(pszEnvioXML, "", pszRetornoWS, true, false);
                int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
                // pszRetornoErroNF collects error text across all iterations and ends up in the
                // exception message below.
                iRetorno = nf.fnVerificarRetornoContingencia(1, tipoAmb, pszRetornoWS, pszNomeXML, pszRetornoErroNF);
                if (iRetorno != 1) {
                    log(16, "### Arquivo com erro = " + pszNomeXML[0] + " ###");
                    // A refused file is only counted, so the remaining files are still sent.
                    iContadorNotasNaoEnviadas++;
                }
            }
            setTipoEnvio(null);
            if (iContadorNotasNaoEnviadas > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iContadorNotasNaoEnviadas + " ###");
                // The exception carries the return of the last file processed, which need not be
                // one of the refused ones.
                throw new TelleviaException(iRetorno,
                        iContadorNotasNaoEnviadas + " nota(s) nao enviada(s), recusada(s) pelo WebService\n"
                        + pszRetornoErroNF.toString());
            }
            log(16, "tEnviarContingenciaCancOffline_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        } finally {
            if (nf != null) {
                nf.bEnvioContingenciaOffline = false;
            }
        }
    }

    /**
     * Envia documentos ao WebService.
     *
     * @param pszDocumentos XML dos documentos ou caminho do arquivo XML.
     * @param pszParametros XML dos parâmetros, caminho do arquivo XML ou vazio.
     * @param iQtdeDoc quantidade de documentos (apenas registrada no log).
     * @param iTipoRetorno se 1 retorna o XML de resposta em pszRetorno, se 2
     * grava a resposta no arquivo documentosRetorno.xml.
     *
     * @return 1 se envio bem sucedido.
     * @throws TelleviaException tTratamentoException
     */
    public int tEnviar_NFCe(String pszDocumentos, String pszParametros, int iQtdeDoc, int iTipoRetorno, char[] pszRetorno) {
        log(1, "tEnviar_NFCe(" + pszDocumentos + ", " + pszParametros + ", " + iQtdeDoc + ", " + iTipoRetorno + ", )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] pszRespostaXML = new String[1];
            String pszEnvioXML = null;
            // Text containing "><" is taken as inline XML and checked first, so slashes inside XML
            // content do not make it a path. Otherwise text containing "/" is read as a file path.
            if (pszDocumentos.contains("><")) {
                pszEnvioXML = pszDocumentos;
            } else if (pszDocumentos.contains("/")) {
                pszEnvioXML = NFCe.fnVerificarPathArquivoXML(pszDocumentos, 1);
            } else {
                throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
            }
            String pszParametrosXML = null;
            if (pszParametros.contains("><")) {
                pszParametrosXML = pszParametros;
            } else if (pszParametros.contains("/")) {
                pszParametrosXML = NFCe.fnVerificarPathArquivoXML(pszParametros, 1);
            } else {
                // Parameters are optional: anything that is neither XML nor a path becomes an
                // empty string.
                pszParametrosXML = "";
            }
            envioWSDadosXMLAuxiliar(pszEnvioXML, pszParametrosXML, pszRespostaXML, false, true);
            // Only 1 and 2 are accepted; any other value raises -99 after the document has already
            // been sent.
            if (iTipoRetorno == 1) {
                char[] charRetorno = pszRespostaXML[0].trim().toCharArray();
                Utils.fnCharToChar(charRetorno, pszRetorno);
                iRetorno = 1;
            } else if (iTipoRetorno == 2) {
                nf.gravarArquivoTXTXml(pszRespostaXML[0].trim(), "documentosRetorno.xml", true);
                iRetorno = 1;
            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tEnviar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tEnviar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tEnviar_NFCe(" + iRetorno + ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        return iRetorno;
    }

    /**
     * O método retorna a quantidade de notas em contingência na aplicação.
     *
     * @return 0 se não houver, ou, a quantidade de documentos em contingência
     * na aplicação.
     * @throws TelleviaException tTratamentoException
     */
    public int rNumDocsContingencia_NFCe() {
        log(1, "rNumDocsContingencia_NFCe()");
        int qtdArquivos = 0;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
            // Only files with the ".ctg" extension are counted here; cancellations are counted by
            // rNumDocsContingenciaCanc_NFCe.
            NFCe.lerArquivosMesmaExt(".ctg", xmlLidos);
            qtdArquivos = xmlLidos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Unlike the other methods this returns -1 rather than the exception code.
                qtdArquivos = -1;
                log(16, "rNumDocsContingencia_NFCe(" + qtdArquivos + ")");
                return qtdArquivos;
            } else {
                log(16, "rNumDocsContingencia_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingencia_NFCe(" + qtdArquivos + ")");
        return qtdArquivos;
    }

    /**
     *
     * O método retorna a quantidade de notas em contingência de cancelamento na
     * aplicação.
     *
     * @return 0 se não houver, ou, a quantidade de documentos em contingência
     * de cancelamento na aplicação.
     * @throws TelleviaException tTratamentoException
     */
    public int rNumDocsContingenciaCanc_NFCe() {
        log(1, "rNumDocsContingenciaCanc_NFCe()");
        int qtdArquivos = 0;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
            NFCe.lerArquivosMesmaExt(".ctgCanc", xmlLidos);
            qtdArquivos = xmlLidos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                qtdArquivos = -1;
                log(16, "rNumDocsContingenciaCanc_NFC(" + qtdArquivos + ")");
                return qtdArquivos;
            } else {
                log(16, "rNumDocsContingenciaCanc_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingenciaCanc_NFC(" + qtdArquivos + ")");
        return qtdArquivos;
    }

    /**
     * O método adiciona uma mensagem promocional à NFC-e.
     *
     * @param pszMsgContribuinte mensagem do contribuinte.
     * @param pszMsgPromocional mensagem promocional.
     * @return retorno da inclusão da mensagem.
     * @throws TelleviaException
     */
    public int aCFMsgPromocional_NFCe(String pszMsgContribuinte, String pszMsgPromocional) throws TelleviaException {
        log(1, "aCFMsgPromocional_NFCe(" + pszMsgContribuinte + ", " + pszMsgPromocional + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnMensagemPromocional(pszMsgContribuinte, pszMsgPromocional);
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Encerra a NFC-e em andamento.
     *
     * @param pszInfoAdic informações adicionais disponíveis para o cliente.
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=1.
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     */
    public int tCFEncerrar_NFCe(String pszInfoAdic) throws TelleviaException {
        log(1, "tCFEncerrar_NFCe(" + pszInfoAdic + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnEncerrarNFCePersistencia(pszInfoAdic);
            // The send type is set to "NFCE" even when the persistence step did not return 1.
            setTipoEnvio("NFCE");
            if (iRetorno == 1) {
                String pszEmissaoOff = NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1);
                // An EmissaoOffLine value of "1" sends the note to contingency instead of
                // generating the XML.
                if (pszEmissaoOff.equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else {
                    String strAux = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    // A tpEmis of "9" selects fnGerarXML(2); every other value selects
                    // fnGerarXML(1).
                    if (strAux.equals("9")) {
                        iRetorno = fnGerarXML(2);
                    } else {
                        iRetorno = fnGerarXML(1);
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Encerra a NFC-e em andamento.
     *
     * @param pszInfoAdic informações adicionais disponíveis para o cliente.
     * @param pszInfoFisco informações adicionais de interesse do fisco.
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=
     * 1.
     * @throws TelleviaException
     */
    public int tCFEncerrarConfigMsg_NFCe(String pszInfoAdic, String pszInfoFisco) throws TelleviaException {
        log(1, "tCFEncerrarConfigMsg_NFCe(" + pszInfoAdic + ", " + pszInfoFisco + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String valor[] = {pszInfoAdic, pszInfoFisco};
            iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(valor);
            setTipoEnvio("NFCE");
            if (iRetorno == 1) {
                String pszEmissaoOff = NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1);
                //caso seja igual a 1, e emitida em OFFLINE
                if (pszEmissaoOff.equals("1")) {
                    // Same flow as tCFEncerrar_NFCe; only the persistence call differs, taking
                    // both messages as an array.
                    iRetorno = fnIniciarContingencia(-14, "");
                } else {
                    String strAux = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    if (strAux.equals("9")) {
                        iRetorno = fnGerarXML(2);
                    } else {
                        iRetorno = fnGerarXML(1);
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Solicita a inutilização da numeração de psznNFInic a psznNFFim da série
     * pszNSerie.
     *
     * @param psznNFInic número inicial
     * @param psznNFFim número final
     * @param pszNSerie série
     * @param pszJustificativa justificativa da inutilização
     * @return código do retorno tratado a partir do SitCodigo da resposta.
     * @throws TelleviaException
     */
    public int tCFInutilizar_NFCe(String psznNFInic, String psznNFFim, String pszNSerie, String pszJustificativa) throws TelleviaException {
        log(1, "tCFInutilizar_NFCe(" + psznNFInic + ", " + psznNFFim + ", " + pszNSerie + ", " + pszJustificativa + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pszInutilizacaoXML = null;
            // Only the first element is read.
            String[] pszRespostaXML = new String[100];
            String pszSitCodigo;
            pszInutilizacaoXML = nf.fnGerarInutilizacao(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);
            envioWSDadosXMLAuxiliar(pszInutilizacaoXML, "", pszRespostaXML, false, true);
            if (pszRespostaXML != null) {
                pszSitCodigo = Utils.fnRetornarValorTagXML(pszRespostaXML[0], "SitCodigo");
                iRetorno = NFCe.fnTrataRetornoNFCe(pszSitCodigo);
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFInutilizar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + psznNFInic + " a nota " + psznNFFim + " da serie " + pszNSerie + ")");
        return iRetorno;
    }

    /**
     * ”CI” ou vazio – Descartar a nota; ”C” – Cancelar a nota; ”I” –
     * Inutilizar a nota. Com ”C”/”CI” e listas separadas por ';' em número e
     * série, é feito o descarte por substituição.
     *
     * @param psznNF Número da NFC-e
     * @param pszSerie Número do série da NFC-e
     * @param pszOpcao Opção de cancelar, inutilizar ou descartar
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=
     * 1.
     */
    public int tDescartarNota_NFCe(String psznNF, String pszSerie, String pszOpcao) {
        log(1, "tDescartarNota_NFCe(" + psznNF + ", " + pszSerie + ", " + pszOpcao + ")");
        int iRetorno = -1;
        String pszDescarteXML = null;
        String pszRespostaXML[] = new String[1];
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Number and series lists separated by ';' in both, with an option containing "C",
            // select the replacement discard.
            if ((pszOpcao.contains("C") || pszOpcao.contains("CI")) && (psznNF.contains(";") && pszSerie.contains(";"))) {
                pszDescarteXML = nf.fnGerarDescarteSubstituicao(psznNF, pszSerie);
                envioWSDadosXMLAuxiliar(pszDescarteXML, "", pszRespostaXML, false, false);
                if (pszRespostaXML != null) {
                    iRetorno = 1;
                }

            } else {
                // A ';' list in only one of number and series is rejected with -99.
                if ((psznNF.contains(";") && !pszSerie.contains(";")) || (!psznNF.contains(";") && pszSerie.contains(";"))) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + psznNF + "] e/ou Serie [" + pszSerie + "] invalidos");
                }
                // The plain discard applies only to exactly "CI" or an empty option; other options
                // containing "C" without lists go to the branches below.
                if (pszOpcao.equals("CI") || pszOpcao.equals("")) {
                    pszDescarteXML = nf.fnGerarDescarte(psznNF, pszSerie);
                    envioWSDadosXMLAuxiliar(pszDescarteXML, "", pszRespostaXML, false, false);
                    if (pszRespostaXML != null) {
                        iRetorno = 1;
                    }
                } else if (pszOpcao.equals("C")) {
                    // Cancels with the two middle arguments empty and a fixed justification text.
                    iRetorno = tCFCancelar_NFCe(psznNF, pszSerie, "", "", "Cancelado por entrada em contingencia");
                } else if (pszOpcao.equals("I")) {
                    // The range starts and ends at psznNF, so exactly one number is voided.
                    iRetorno = tCFInutilizar_NFCe(psznNF, psznNF, pszSerie, "Inutilizado por entrada em contingencia");
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
        return iRetorno;
    }


    /**
     * Entry point for the NFC-e operations. Public methods log the call at level 1 and the result at
     * level 16, and run construtorNFCe on first use. A TelleviaException becomes a return code when
     * TRATAEXCECAO is "FALSE" and is rethrown otherwise.
     */

	
	public int tCFCancelar_NFCe(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, 
				String pszJustificativa) throws TelleviaException {
		log(1, "tCFCancelar_NFCe("+psznNF+", "+pszSerie+", "+pszChaveAcesso+", "+pszProtocolo+", "+pszJustificativa+")");
		int iRetorno = -1;
		
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			// With SAT enabled, cancellation goes to the SAT path and skips all NFC-e XML work.
			String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
			if(pszHabilitarSAT.equals("1")) {
				log(16, "HabilitarSAT [ 1 ]");
				iRetorno = cancelarUltimaVenda_SAT(pszChaveAcesso);
				log(16, "tCFCancelar_NFCe("+iRetorno+")"); 
				return iRetorno;
			}
			
			nf.GerarXmlAuxiliar();
			StringBuffer buf = new StringBuffer();
			String pszXmlResp[] = new String[1];
			
			String pszXmlCanc = nf.fnGerarCancelamento(psznNF, pszSerie, pszChaveAcesso, pszProtocolo, pszJustificativa);			
			setTipoEnvio("CANC");
			// An empty cancellation XML sends nothing and still reports 1.
			if(!pszXmlCanc.isEmpty()) {
				envioWSDadosXMLAuxiliar(pszXmlCanc, "", pszXmlResp, true, true);
				
				String pszHistoricoXML =  Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
				if(pszHistoricoXML.trim().equals("1")) {
					log(16, "HistoricoXML [ 1 ]");
					if(pszXmlResp!=null) {
						String pszXMLBase64 = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocXMLBase64");
						
						if(!pszXMLBase64.trim().isEmpty() ) {
							// new String(byte[]) decodes with the platform default charset.
							byte[] bXMLConvertido = Base64.decode(pszXMLBase64);
							String pszXMLUTF = new String(bXMLConvertido);
							// The saved file name is "Canc" followed by the returned access key.
							String pszNomeArquivo = "Canc" + Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocChaAcesso"); 
							log(16, "Resposta do webservice OK, gravando arquivo [ "+pszNomeArquivo+".xml ]");
							Utils.fnGravarLocalArquivo(pszXMLUTF, pszNomeArquivo, ".xml", "", 1);
						}
					}
				}

				String pszSalvarXMLPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
				if(pszSalvarXMLPDF.equals("1")) {
					String pszEmitCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
					String pszDocNumero = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocNumero");
					String pszDocSerie = Utils.fnRetornarValorTagXML(pszXmlResp[0].trim(), "DocSerie");
					// The PDF name is emitter CNPJ + document number + series + "_XML".
					String pszNomeArquivo = pszEmitCNPJ + pszDocNumero + pszDocSerie + "_XML";
					Utils.gerarPdf(pszXmlResp[0].trim(), pszNomeArquivo);
				}

				String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
				iRetorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pszXmlResp[0],  pszNomeImpressora , false);
				
				// EstadoCFe is written before the print result is checked, so it changes even when
				// printing fails.
				NFCe.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				
				// Code 0 reaches the catch below, so with TRATAEXCECAO "FALSE" the caller gets 0.
				if(iRetorno != 1) 
					throw new TelleviaException(0,"Falha na comunicacao com a impressora");

				iRetorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
			}else {
				iRetorno = 1;
			}
			
			log(16, "tCFCancelar_NFCe("+iRetorno+")"); 
			return iRetorno;
			
		}catch (TelleviaException e) {
			// mpConstFramework must hold TRATAEXCECAO, or this lookup fails before any code is
			// returned.
			if (mpConstFramework.get("TRATAEXCECAO")
					.equals("FALSE")) {
				log(16, "tCFCancelar_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	/**
	 * There is no throws clause yet TelleviaException is rethrown, so TelleviaException is unchecked.
	 */
	public int tCFCancelarOffLine_NFCe(String psznNF, String pszNSerie, String pszChAcesso, String pszJustificativa) {
		log(1, "tCFCancelarOffLine_NFCe("+psznNF+", "+pszNSerie+", "+pszChAcesso+", "+pszJustificativa+")");
		int iRetorno = -1;
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			String layout = nf.fnGerarCancelamentoContingencia(psznNF, pszNSerie, pszChAcesso, pszJustificativa);
			String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
			// Only these two printer models get accents removed from the layout.
			if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
				layout = Utils.retirarAcentuacao(layout);
			String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			// ImpressaoCompleta "2" skips printing and still reports 1.
			if(!pszImpressaoCompleta.equals("2")) {
				
			 	 // The logo is printed as a separate bitmap before the text, and its placeholder
			 	 // is removed so it is not sent as text.
			 	 if(layout.contains("<BMP></BMP>")) {
					 fnImprimirLogoBMP();
					 layout = layout.replace("<BMP></BMP>", "");
				 }

				 int iRetornoEnviarComando = enviarComando(layout);
				// enviarComando signals failure with -1, which maps to 0 here.
				if(iRetornoEnviarComando==-1)
					iRetorno = 0;
				else
					iRetorno = 1;
			}else
				iRetorno = 1;
			
			log(16, "tCFCancelarOffLine_NFCe("+iRetorno+")"); 
			return iRetorno;
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO")
					.equals("FALSE")) {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}

	public int rInfoEstendida_NFCe(String pszIndice, char pszRetorno[]) throws TelleviaException { 
		log(1, "rInfoEstendida_NFCe("+pszIndice+", )");
		int iRetorno = -1;
		// The SAT check runs outside the try and before construtorNFCe, so its exceptions bypass
		// the TRATAEXCECAO handling.
		String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		if(pszHabilitarSAT.equals("1")) {
			iRetorno = rInfoEstendida_SAT(pszIndice, pszRetorno);
			log(16, "rInfoEstendida_NFCe("+iRetorno+")");
			return iRetorno;
		}

		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnRetornarInfoEstendida(pszIndice, pszRetorno);
			log(16, "rInfoEstendida_NFCe("+iRetorno+",  Indice: " + pszIndice+" | Retorno: "+Utils.fnCharToString(pszRetorno)+")"); 
			return iRetorno;
			
		} catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rInfoEstendida_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			}else {
				log(16, "rInfoEstendida_NFCe(" + e.getMessage() + ")");	
				throw e;
			}
		}                                       
	}

	public int rCFVerificarStatus_NFCe() throws TelleviaException {
		log(1, "rCFVerificarStatus_NFCe()");
		try {
			if(!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			int estado = nf.fnRetornarEstadoNFCe();
			log(16, "rCFVerificarStatus_NFCe(Estado atual: "+ estado+")");
			return estado;
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rCFVerificarStatus_NFCe("+ e.getCode() + ")");
				return e.getCode();
			} else {
				log(16, "rCFVerificarStatus_NFCe("+e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	public int iCFImprimir_NFCe(String pszPathXMLVenda,String pszPathRetornoWS,String pszLinkQrCode,int iNumColunas,
								int iTipoNF) throws TelleviaException {			
			log(1, "iCFImprimir_NFCe("+pszPathXMLVenda+", "+pszPathRetornoWS+", "+
							pszLinkQrCode+", "+iNumColunas+", "+iTipoNF+")");
			int iRetorno = -1;
			
			try {
				
				iRetorno = iCFImprimirParametrizado_NFCe(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode,
						iNumColunas, iTipoNF, "");
			}catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16, "iCFImprimir_NFCe(" + e.getCode() + ")");				
					return e.getCode();
				} else {
					log(16, "iCFImprimir_NFCe(Erro: " + e.getMessage() + ")");
					throw e;
				}
			}

			log(16, "iCFImprimir_NFCe("+iRetorno+")");
			return iRetorno;
	}
	
	public int iCFImprimirParametrizado_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, 
			int iNumColunas, int iTipoNF, String pszParametros) throws TelleviaException{
		log(1, "iCFImprimirParametrizado_NFCe("+ pszPathXMLVenda +", "+pszPathRetornoWS+", "+pszLinkQrCode+", "+iNumColunas+", "+
						iTipoNF+", "+pszParametros +")");
	     StringBuffer buf = new StringBuffer();
	     
	     int iRetorno = -1;
		try {
			if(!iniciadoNFCe)
				construtorNFCe();
			
		 	 nf.GerarXmlAuxiliar();
		 	 
			 memorizarInformacoesEnvioNfce();
			 String xmlRetornoWS = nf.fnValidarParamentrosImpressao(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, 
					 										iNumColunas, nomeImpressora_Nfce.toString(),
															iTipoNF, pszParametros);
			 
			 String pszRetornoPathArquivo = Utils.fnVerificarPathArquivoXML(pszPathXMLVenda, 1);
			 // Only iTipoNF 1 (sale) and 5 (cancellation) print; any other value returns -1.
			 if(iTipoNF == 1) {
				 iRetorno = GerarArquivoFormatadoNF_NFCe(pszRetornoPathArquivo, xmlRetornoWS, 48,
				 		1, buf, nomeImpressora_Nfce.toString(), pszLinkQrCode);
			 }else if(iTipoNF == 5) {
				iRetorno = GerarArquivoFormatadoCanc_NFCe(pszPathXMLVenda, xmlRetornoWS, nomeImpressora_Nfce.toString(),false);				
			 }
			
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iCFImprimirParametrizado_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "iCFImprimirParametrizado_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
			
		log(16, "iCFImprimirParametrizado_NFCe("+iRetorno+")");
		return iRetorno;
	}
	
	public int iCFReImprimir_NFCe(String psznNF, String pszSerie, String pszChaveAcesso) throws TelleviaException {
		log(1, "iCFReImprimir_NFCe("+psznNF+", "+pszSerie+", "+pszChaveAcesso+")");
		int iRetorno = -1;
		
		try {
			if(!iniciadoNFCe)
				construtorNFCe();

			String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
			if(pszHabilitarSAT.equals("1")) {
				iRetorno = reimpressao_SAT(psznNF, pszSerie, pszChaveAcesso);
				return iRetorno;
			}

			 // && binds tighter than ||, so an online reprint needs either number and series
			 // together, or the access key alone.
			 if(!psznNF.trim().isEmpty() && !pszSerie.trim().isEmpty() || !pszChaveAcesso.trim().isEmpty()) {
				nf.GerarXmlAuxiliar();
				String[] xmlResp = new String[1];
				StringBuffer buf = new StringBuffer();
				String xmlConsulta = nf.consultaNFCe_ReImprimir(psznNF, pszSerie, pszChaveAcesso)
										.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";	    		
				String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta, xmlParametro, xmlResp, true, true);
				
				String[] xmlDescripto = nf.separarXmlRet64(retorno[0]);
				 
				NFCe.apagarArquivo("EnvioWS.xml");
				NFCe.gerarArquivo(xmlDescripto[0], "EnvioWS.xml");
				iRetorno=GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",retorno[0],48,0, buf,nomeImpressora_Nfce.toString(), "");
				 
				// When field 4 of the separated response is "101", the cancellation receipt is
				// printed as well, from the event document that holds its protocol, and its result
				// replaces the sale's.
				if(xmlDescripto[4].equals("101")) {
					 NFCe.apagarArquivo("XMl_Cancelamento.xml");
					 NFCe.gerarArquivo(xmlDescripto[3],"XMl_Cancelamento.xml");
					 iRetorno =GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml",xmlDescripto[3],nomeImpressora_Nfce.toString(),false);
				 }
			 
			 }else {
				// Parametros incompletos; so todos vazios reimprime a ultima DANFE
				if(!psznNF.trim().isEmpty() || !pszSerie.trim().isEmpty() || !pszChaveAcesso.trim().isEmpty())
					throw new TelleviaException(-99,"Parametros informados incorretamente");

				// This branch is reached only when all three parameters are blank, and it replays
				// the last stored DANFE buffer.
				String pszBufferImpressao = Utils.fnLerArquivoTexto("ultimaDanfe.bin");
				
				if(!nomeImpressora_Nfce.toString().equals("DARUMADR2100") && !nomeImpressora_Nfce.toString().equals("DRM380")) {
					 iRetorno = enviarComando(pszBufferImpressao);	
				}else {
			     	String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
					 
					 if(pszQrcodeBMP.equals("1")) {
						 // With QrcodeBMP "1" the buffer must contain the QRCODEBMP marker. Text
						 // is split around it, and 9 is the marker's length.
						 pszBufferImpressao = pszBufferImpressao.replace("--------------------------", ""); 
						 int iIndexInicio = pszBufferImpressao.indexOf("QRCODEBMP");
						 String pszBufferAntesQrcode = pszBufferImpressao.substring(0, iIndexInicio);
						 String pszBufferDepoisQrcode = pszBufferImpressao.substring(iIndexInicio+9);
						 String pszLinkQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1);
						 
					 	 iRetorno = enviarComando(pszBufferAntesQrcode);
						 // A failed QR bitmap does not stop the rest of the receipt, and iRetorno
						 // is overwritten by the next send.
						 try {
							 iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
						 }catch (Exception e) {
						 }	

						// A second marker means a second QR code, printed with the same link.
						if(contingenciaOffline || contingenciaOnline || pszBufferDepoisQrcode.contains("QRCODEBMP")) {
							int iIndexInicioCTG = pszBufferDepoisQrcode.indexOf("QRCODEBMP");
							pszBufferAntesQrcode = pszBufferDepoisQrcode.substring(0, iIndexInicioCTG);
							pszBufferDepoisQrcode = pszBufferDepoisQrcode.substring(iIndexInicioCTG+9);
						 	iRetorno = enviarComando(pszBufferAntesQrcode);
							 try {
								 iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
							 }catch (Exception e) {
							 }	
							 iRetorno = enviarComando(pszBufferDepoisQrcode);
						 }else
							 iRetorno = enviarComando(pszBufferDepoisQrcode);
				
					}else
						iRetorno = enviarComando(pszBufferImpressao);
				}

					// enviarComando returns 0 on success here, and the method reports success as
					// 1.
					if(iRetorno == 0) {
						 iRetorno = 1;
					}
			 }			
			
			}catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16, "iCFReImprimir_NFCe(" + e.getCode() + ")");				
					return e.getCode();
				} else {
					log(16, "iCFReImprimir_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			}	
			
			log(16, "iCFReImprimir_NFCe("+iRetorno+")");
			return iRetorno;
	}
	
	public int rStatusImpressora_NFCe() {
		log(1, "rStatusImpressora_NFCe()");
		int iRetorno = -1;
		
		try {
			
			if(!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			String pszNomeImpressora = NFCe.pesquisarValor("CONFIGURACAO\\Impressora", 1);																																											
			String pszComandoStatus = nf.statusImp(pszNomeImpressora);

			String pszTipoConexao = comm.getPszTipoComunicacao();

			// Only the first returned char is used as the status byte.
			char []szRetornoStatus = new char[5];
			iRetorno = enviarResponderComando(pszComandoStatus, szRetornoStatus);
			if(iRetorno == -1)
				throw new TelleviaException(0,"Falha na comunicacao com a impressora");
			
			// toBinaryString drops leading zeros. For example, 0x12 gives "10010".
			String pszRetornoBinario = Integer.toBinaryString(szRetornoStatus[0]);

			if(pszTipoConexao.equals("BLUETOOTH")) {		
				 if(szRetornoStatus[0] == ' ')
					 throw new TelleviaException(-51 ,"Impressora em erro");
				 
				 int iRetornoBinario = Integer.valueOf(pszRetornoBinario);
				 // The binary digits are read as a decimal number only to pad them to 8 digits.
				 // For example, 10010 becomes "00010010".
				 pszRetornoBinario = String.format("%08d", iRetornoBinario);
				 
			}else if(pszTipoConexao.equals("SERIAL")) {
				// Keeps the digits after the eighth, which needs a value of at least 0x80. For
				// example, 0xFF12 becomes "00010010".
				pszRetornoBinario = pszRetornoBinario.substring(8, pszRetornoBinario.length());
				 
			}else if(pszTipoConexao.equals("USB") || pszTipoConexao.equals("SOCKET")) {
				int iRetornoBinario = Integer.valueOf(pszRetornoBinario);
				pszRetornoBinario = String.format("%08d", iRetornoBinario);
			} 
			
			iRetorno = nf.fnStatusImpressora(pszRetornoBinario, pszNomeImpressora);

			log(16, "rStatusImpressora_NFCe("+iRetorno+")");
			return iRetorno;

		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rStatusImpressora_NFCe(" + e.getCode() + ")");				
				return e.getCode();
			} else {
				log(16, "rStatusImpressora_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}
	
	private int fnVerificaImpressora() {
		int iRetorno = -1;
		String pszImpressora = null;
		
		String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		if(pszHabilitarSAT.equals("1")) {
			// With SAT enabled the printer name is read with index 2 instead of 1.
			pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
		}else {
			pszImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
		}
		
		String pszComandoStatus = Utils.fnStatusImpressora(pszImpressora);
		char []szRetornoComandoStatus = new char[5];
        try {
        	String pszTipoComunicacao = comm.getPszTipoComunicacao();

			// SOCKET and BLUETOOTH send no status command, and the result depends only on
			// isConnected.
			if(!(pszTipoComunicacao
					.equals("SOCKET")) 
					&& !(pszTipoComunicacao
							.equals("BLUETOOTH"))) {
				iRetorno = enviarResponderComando(pszComandoStatus, szRetornoComandoStatus);
				
				// One reconnect and one retry are tried before the -1 is returned.
				if(iRetorno == -1) {
					fecharComunicacao();
					iRetorno = iniciarComunicacao();
					if(iRetorno == 0)
						iRetorno = enviarResponderComando(pszComandoStatus, szRetornoComandoStatus);
				}
			
			}else if(comm.isConnected())
				iRetorno = 0;
			else
				iRetorno = -1;

        }catch (TelleviaException e) {
        	throw e;
        }
        return iRetorno;
	}


    /**
     * Entry point for NFC-e and SAT operations. The NFCe and Sat helpers are created on first use and
     * then reused. Calls log their parameters at level 1 and their result at level 16. When the
     * TRATAEXCECAO constant is "FALSE", a TelleviaException is turned into its code as the return value;
     * otherwise it is rethrown.
     */



	private int GerarArquivoFormatadoNF_NFCe(String pszPathXMLNFe,
			String pszBufferRetornoWS, int iNumeroColunas, int iTipoDanfe,
			StringBuffer strBufferImpressao,String pszDIRMarcaDAgua, String linkQRCode) throws TelleviaException {
		log(1, "GerarArquivoFormatadoNF_NFCe("+ pszPathXMLNFe+ ", , "+ iNumeroColunas+ ", "+ iTipoDanfe +", , "
			+ pszDIRMarcaDAgua +", "+linkQRCode+")");
		int iRetorno = -1;
				try {
					if (!iniciadoNFCe) {construtorNFCe();}

					nf.GerarXmlAuxiliar();				
					nf.gerarArquivoFormatado_Nfce(pszPathXMLNFe,pszBufferRetornoWS, strBufferImpressao, pszDIRMarcaDAgua, linkQRCode, iTipoDanfe);
					
					String arquivoFormat = strBufferImpressao.toString();				
					// The formatted layout is saved to disk before any printing. The file is
					// therefore written even when printing is skipped or fails.
					NFCe.gerarArquivo(arquivoFormat,".LayoutPersistencia.txt");
					
					// Only the exact text "OFFLINE" sets the offline flag, and nothing in this
					// method clears it again.
					if(pszBufferRetornoWS.equals("OFFLINE")) contingenciaOffline=true;
					
					// A value of "2" skips printing entirely, and the method still returns 1.
					String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
					if (!pszImpressaoCompleta.equals("2")) {
						iRetorno = fnVerificaImpressora();
						if (iRetorno != 0) throw new TelleviaException(0,"Falha na comunicacao com a impressora");

							try {
								int iRetornoEnviarComando = -1;
								// These models receive the layout with accents removed.
								if(nomeImpressora_Nfce.toString().equals("NONUS") || 
										nomeImpressora_Nfce.toString().equals("DRM380") ||
										nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
										nomeImpressora_Nfce.toString().equals("TELLEVIA350")||
										nomeImpressora_Nfce.toString().equals("DARUMADR2100")){
									arquivoFormat= NFCe.retirarAcentuacao(arquivoFormat);
								}
								// For NONUS the layout goes out in chunks. The text before "QTD."
								// is sent first, then the text up to the "***" QR marker, then the
								// QR bitmap, then the rest with the asterisks removed. A 5 s pause
								// separates the first chunks.
								if (nomeImpressora_Nfce.toString().equals("NONUS")){
									int indexQrIni = arquivoFormat.indexOf("***");
									int indexEmit = arquivoFormat.indexOf("QTD.");
									iRetornoEnviarComando = enviarComando(arquivoFormat.substring(0, indexEmit));
									Thread.sleep(5000);
									enviarComando(arquivoFormat.substring(indexEmit, indexQrIni));
									Thread.sleep(5000);
									enviarBitMapNonus(NFCe.fnLerArquivoTexto("ComandoQRCodeNonus.txt"));
									// When the 48-dash separator is present, the text after it is
									// printed as a second layout using the same chunk, pause and
									// QR steps.
									int contingencia = arquivoFormat.indexOf("------------------------------------------------");
									if(contingencia > -1 ){
										String cont = arquivoFormat.substring(indexQrIni, contingencia).replace("*", "");
										enviarComando(cont);
										cont = arquivoFormat.substring(contingencia);
										indexQrIni = cont.indexOf("***");
										indexEmit = cont.indexOf("QTD.");
										enviarComando(cont.substring(0, indexEmit).replace("------------------------------------------------",""));
										Thread.sleep(5000);
										enviarComando(cont.substring(indexEmit, indexQrIni));
										Thread.sleep(5000);
										enviarBitMapNonus(NFCe.fnLerArquivoTexto("ComandoQRCodeNonus.txt"));
										enviarComando(cont.substring(indexQrIni, cont.length()).replace("***",""));
									}else enviarComando(arquivoFormat.substring(indexQrIni, arquivoFormat.length()).replace("***", ""));
									enviarComando("\n\n\n\n");
								}
								else if(nomeImpressora_Nfce.toString().equals("DASCOM")){
									// For DASCOM, element 0 is printed first, followed by the QR
									// bitmap. A non-null element 2 is printed after a 2 s pause
									// with its own QR bitmap. Otherwise element 1 is printed with
									// "***" and line breaks removed.
									String[] layout = nf.trataLayoutNonus(arquivoFormat);
									iRetornoEnviarComando = enviarComando(layout[0]);
									enviarBitMapNonus("QRCODEDASCOM.bmp");
									if(null != layout[2]){
										enviarComando("\n");
										Thread.sleep(2000);	
										enviarComando(layout[2]);
										enviarBitMapNonus("QRCODEDASCOM.bmp");
										enviarComando("\n\n");
									}else {
										enviarComando(layout[1].replace("***","").replace("\n", "").replace("\r", ""));
										enviarComando("\n");
									}
								}
								else if(!nomeImpressora_Nfce.toString().equals("DARUMADR2100") && !nomeImpressora_Nfce.toString().equals("DRM380")){
									iRetornoEnviarComando = enviarComando(arquivoFormat.replace("------------------------------------------------", ""));
								}
								else{
									arquivoFormat = arquivoFormat.replace("------------------------------------------------", "");
									// The pattern matches the literal "<BMP></BMP>". Each
									// non-empty segment is printed after the logo, so a leading
									// marker or two adjacent markers never print a logo alone.
									String[] strAux = arquivoFormat.split("\\<BMP></BMP>");
									if ( strAux != null ){
										for (String strDANFe : strAux){
											if ( !strDANFe.isEmpty() ){
												fnImprimirLogoBMP();
												strDANFe = strDANFe.replace("<BMP></BMP>", "");
												String strQrCodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
												if( strQrCodeBMP.equals("1") ){
													// When QrcodeBMP is "1", the segment is split at the
													// "QRCODEBMP" marker and the QR image is printed
													// between the two halves.
													int iQrcode = strDANFe.indexOf("QRCODEBMP");
													String pszBufferAntesQrcode;
													String pszBufferDepoisQrcode;
													pszBufferAntesQrcode = strDANFe.substring(0, iQrcode);
													// Adding 9 skips the nine characters of "QRCODEBMP".
													// For example, in "AB QRCODEBMP CD" the index is 3,
													// and the text after the marker is substring(12),
													// which is " CD".
													pszBufferDepoisQrcode = strDANFe.substring(iQrcode + 9);
													String pszLinkQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1);
													iRetornoEnviarComando = enviarComando(pszBufferAntesQrcode);
													iRetornoEnviarComando = fnImprimirQrcodeBMP( pszLinkQrcode);
													iRetornoEnviarComando = enviarComando(pszBufferDepoisQrcode);
												}
												else{
													iRetornoEnviarComando = enviarComando(strDANFe);
												}
											}
										}
									}
								}
								// Only the result of the last send is checked here, and -1 is
								// treated as a printer failure.
								if(iRetornoEnviarComando == -1) {
									throw new TelleviaException(0,"Falha na comunicacao com a impressora");
								}
								iRetorno = 1;
							} catch (Exception e) {
							}
						}
					else {
						iRetorno = 1;
					}
						
				log(16, "GerarArquivoFormatadoNF_NFCe(" + iRetorno + ")");
				return iRetorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"GerarArquivoFormatadoNF_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"GerarArquivoFormatadoNF_NFCe("+ e.getMessage()+ ")");
					throw e;
				}
			}

	}


	private int GerarArquivoFormatadoCanc_NFCe(String pszPathXML,
			String strBufferRetornoWS,String pszDiretorioMarcaDAgua, boolean iCarne)
					throws TelleviaException {
		log(1, "GerarArquivoFormatadoCanc_NFCe(" + pszPathXML	+ ", , "+ pszDiretorioMarcaDAgua +", "+ iCarne + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				StringBuffer strBufferImpressao = new StringBuffer();
				
				nf.gerarArquivoFormatadoCancNFCe(pszPathXML,strBufferRetornoWS, strBufferImpressao, pszDiretorioMarcaDAgua, iCarne);
				
				String arquivoFormat= null;
				String pszNomeImpressora;
				pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1);
				// Accent stripping and the logo marker apply only to DR2100 and DRM380. All other
				// models receive the buffer unchanged.
				if(pszNomeImpressora.equals("DARUMADR2100")|| nomeImpressora_Nfce.toString().equals("DRM380")) {	
					arquivoFormat = Utils.retirarAcentuacao(strBufferImpressao.toString());
					if(arquivoFormat.contains("<BMP></BMP>")){
						fnImprimirLogoBMP();
						arquivoFormat = arquivoFormat.replace("<BMP></BMP>", "");
					}
				}
				else {
					arquivoFormat = strBufferImpressao.toString();
				}
				String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1); 
				if (!pszImpressaoCompleta.equals("2")) {
					iRetorno = fnVerificaImpressora();
					if (iRetorno != 0) throw new TelleviaException(0,"Falha na comunicacao com a impressora");
					int iRetornoEnviarComando = enviarComando(arquivoFormat);
					if(iRetornoEnviarComando == -1) throw new TelleviaException(0,"Falha na comunicacao com a impressora");
					iRetorno = 1;
				}
				else {
					iRetorno = 1;
				}
			log(16, "GerarArquivoFormatadoCanc_NFCe(" + iRetorno + ")");
			return iRetorno;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16,"GerarArquivoFormatadoCanc_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}else {
				log(16,"GerarArquivoFormatadoCanc_NFCe(" + e.getMessage() + ")");
				throw e;
			}
		}
	}

	public int rURLQrcode_NFCe(char[] pszRetornourl) throws TelleviaException {
		log(1, "rURLQrcode_NFCe()");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				iRetorno = nf.fnUrlQrCode (pszRetornourl);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"rURLQrcode_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"rURLQrcode_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		log(16, "rURLQrcode_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszRetornourl)+ ")");
		return iRetorno;
	}


	public int iTEF_ImprimirResposta_NFCe(String sArquivo, int iNumeroVias,
			int iCorteEntreVias, int iTravarTeclado) {
		log(1, "iTEF_ImprimirResposta_NFCe(" + sArquivo + ", "+ iNumeroVias + ", "+ iCorteEntreVias + ", "+ iTravarTeclado + ")");
		int iRetorno = -1;

			try {
				
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();
				String layout = nf.geraLayoutTef(sArquivo, iNumeroVias);
				log(16, "Buffer gerado para impressao [ "+layout+" ]");
				iRetorno = enviarComando(layout);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"iTEF_ImprimirResposta_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"iTEF_ImprimirResposta_NFCe(" + e.getMessage() + ")");
					throw e;
				}
			} 
		
		log(16, "iTEF_ImprimirResposta_NFCe(" + iRetorno + ")");
		return iRetorno;
	}


	public int eGerarQrCode_NFCe(String strUrlQrcode, String strNomeArq) {
		log(1, "eGerarQrCode_NFCe(" + strUrlQrcode + ", "+ strNomeArq + ")");
		int iRetorno = -1;

		try {
			
			if (!iniciadoNFCe) {construtorNFCe();}
		
			// The length limit is checked before trimming, so surrounding spaces count toward the
			// 650 characters. The image is generated at 400x400.
			if(strUrlQrcode.length()<=650) {
				NFCe.fnGerarQrCode(strUrlQrcode.trim(), strNomeArq, 400, 400);
			}else throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
			iRetorno = 1;
	
		}catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16,"eGerarQrCode_NFCe(" + e1.getCode() + ")");
				return e1.getCode();
			}else {
				log(16,"eGerarQrCode_NFCe(" + e1.getMessage() + ")");
				throw e1;
			}
		}
			
	log(16, "eGerarQrCode_NFCe(" + iRetorno + ")");
	return iRetorno;
	}

	public int tEnviarEmail_NFCe(String strEmail) {
		log(1, "tEnviarEmail_NFCe(" + strEmail + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoNFCe) {construtorNFCe();}

				nf.GerarXmlAuxiliar();

				iRetorno = nf.fnEnviarEmail (strEmail);

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"tEnviarEmail_NFCe(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"tEnviarEmail_NFCe(Erro: " + e.getMessage() + ")");
					throw e;
				}
			}

		log(16, "tEnviarEmail_NFCe(" + iRetorno + ")");
		return iRetorno;
	}


	/**
	 * Setting the flag means later SAT calls reuse this same Sat instance.
	 */
	private void construtorSAT() {
		this.sat = new Sat();
		iniciadoSAT = true;
	}

	public int RegAlterarValor_SAT(String StrTagSAT, String StrValorTagSAT) throws TelleviaException {
		log(1, "RegAlterarValor_SAT(" + StrTagSAT + ", "+ StrValorTagSAT + ")");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}

				sat.GerarXmlAuxiliar();
				iRetorno = Sat.RegAlterarValor(StrTagSAT,StrValorTagSAT, 2);
			
			log(16, "RegAlterarValor_SAT(" + iRetorno + ", Tag: "+ StrTagSAT + " | Valor: " + StrValorTagSAT + ")");
			return iRetorno;

		} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"RegAlterarValor_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"RegAlterarValor_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		
	}

	public int RegRetornarValor_SAT(String pszTagSAT, char[] pszValorRetTagSAT) throws TelleviaException {
		log(1, "RegRetornarValor_SAT(" + pszTagSAT + ", )");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}

				sat.GerarXmlAuxiliar();
				iRetorno = Sat.retornarValorTag(pszTagSAT,pszValorRetTagSAT, 2);
			
			log(16, "RegRetornarValor_SAT(" + iRetorno + ", Tag: "+ pszTagSAT + " | Retorno: "+ Utils.fnCharToString(pszValorRetTagSAT) + ")");
			return iRetorno;

		} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"RegRetornarValor_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"RegRetornarValor_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		

	}

	private int rInfoEstendida_SAT(String pszIndice, char[] pszRetorno) {
		log(1, "rInfoEstendida_SAT(" + pszIndice + ", )");
		int iRetorno = -1;
			try {
				if (!iniciadoSAT) {construtorSAT();}
				sat.GerarXmlAuxiliar();
				iRetorno = sat.fnInfoEstendida_SAT(pszIndice, pszRetorno);
			
			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16,"rInfoEstendida_SAT(" + e.getCode() + ")");
					return e.getCode();
				}else {
					log(16,"rInfoEstendida_SAT(" + e.getMessage() + ")");
					throw e;
				}
			}
		
		log(16, "rInfoEstendida_SAT(" + iRetorno + ", Indice: "+ pszIndice + " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
		return iRetorno;
	}



	/**
	 * Sends the XML to the SAT, prints the resulting coupon, and then sends or stores the XML
	 * according to EnviarXML. The result is 2 when the XML was stored as a .ctgSAT file; otherwise
	 * it is the print or send result.
	 */
	private int envioSATDadosXMLAuxiliar(String pszXML, int iTipoEnvio)throws TelleviaException {
		int iRetorno = 1;
		int iRetornoImpressao = 1;
		int iRetornoEnvioXMLWS =1;
		String pszRetorno = null;
		try {
			if (!iniciadoSAT) {construtorSAT();}
			sat.GerarXmlAuxiliar();
			sat.abrirComunicacao(getContext());
			sat.fnVersaoDadosEnt_SAT_Tellevia();
			
			pszRetorno = sat.enviarDados(pszXML, iTipoEnvio);

			StringBuffer strBufferImpressao = new StringBuffer();
			String pszNomeArq = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			// With CopiaSeguranca "2", "CFe123" becomes "AD123.xml". Any other value gives
			// "CFe123.xml".
			if(pszCopiaSeguranca.equals("2")) {
				pszNomeArq =  "AD"+ pszNomeArq.replace("CFe", "")+".xml";
			}else pszNomeArq = pszNomeArq+".xml";
			sat.gerarArquivoFormatado_Sat(pszNomeArq, strBufferImpressao);
						
			String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			if (!pszImpressaoCompleta.equals("2")) {
				String pszBufferFormatado = null;
				String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
				if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380")) {
					pszBufferFormatado = Utils.retirarAcentuacao(strBufferImpressao.toString());
				}else pszBufferFormatado = strBufferImpressao.toString();
				iRetorno = fnVerificaImpressora();
				if(iRetorno!=0) throw new TelleviaException(0, "Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
					if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380")) {
						if(pszBufferFormatado.contains("<BMP></BMP>")){
							fnImprimirLogoBMP();
							pszBufferFormatado = pszBufferFormatado.replace("<BMP></BMP>", "");
						}
						String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
						if(pszQrcodeBMP.equals("1")) {
							int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");
							String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);
							String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio+9); 
							String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);
							iRetornoImpressao = enviarComando(pszBufferAntesQrcode);
							try {
								iRetornoImpressao = fnImprimirQrcodeBMP(pszLinkQrcode);
							} catch (WriterException e) {}
							iRetornoImpressao = enviarComando(pszBufferDepoisQrcode);}
						else iRetornoImpressao = enviarComando(pszBufferFormatado);}
					else {
						iRetornoImpressao = enviarComando(pszBufferFormatado);
						iRetornoImpressao = enviarComando("\u001bm");
					}

					// Over a non-Bluetooth link the result comes from waiting for the print to
					// finish. Over Bluetooth, a last send result of 0 maps to 1 and anything else
					// maps to 0.
					if(!comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
						iRetornoImpressao = comm.fnAguardarTerminoImpressao();
					}else if(iRetornoImpressao==0) iRetornoImpressao = 1;
					else iRetornoImpressao = 0;
			}else iRetornoImpressao = 1;
			
			String pszEnviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2);
			if(pszEnviarXML.equals("1")){
			
				iRetornoEnvioXMLWS = tEnviarXML_SAT_Tellevia(pszNomeArq);
				// A send result of -14 or -16 stores the SAT response as a .ctgSAT file. The
				// method then returns 2 when printing returned 1, and the print result otherwise.
				if ((iRetornoEnvioXMLWS == -14) || (iRetornoEnvioXMLWS == -16) ){
						pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
						Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
						if(iRetornoImpressao==1)iRetorno =2;
						else iRetorno = iRetornoImpressao;	

				}else {
					// A print result other than 1 takes precedence over the send result.
					if(iRetornoImpressao==1) iRetorno = iRetornoEnvioXMLWS;
					else iRetorno =iRetornoImpressao;	
				}		
				
			}else if(pszEnviarXML.equals("2")) {
			
				// With EnviarXML set to "2", the response is always stored and 2 is returned,
				// whatever the print result.
				pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
				Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
				iRetorno =2;	
				
			}else {
				
				// For any other EnviarXML value, only the print result is returned.
				iRetorno = iRetornoImpressao;	
			}	
		
		}catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
			else throw e;	
		}		
		return iRetorno;
	}



	/**
	 * Initializes the SAT on first use, regenerates the auxiliary XML, then sends the file. It
	 * returns the send code, or the exception code when exceptions are not propagated.
	 */
	public int tEnviarXML_SAT_Tellevia(String pszPathXML) throws TelleviaException {

		log(1, "tEnviarXML_SAT_Tellevia(" + pszPathXML + ")");
		int iRetorno = -1;
		try
		{
			if (!iniciadoSAT){
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			iRetorno = sat.fnEnviarXML_SAT(pszPathXML, getContext(), getTimeout());

			log(16, "tEnviarXML_SAT_Tellevia(" + iRetorno + ")");
			return iRetorno;

		} catch (TelleviaException e){

			// TRATAEXCECAO "FALSE" turns exceptions into return codes; any other value rethrows to
			// the caller.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "tEnviarXML_SAT_Tellevia(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "tEnviarXML_SAT_Tellevia(" + e.getMessage() + ")");
				throw e;
			}
		}
	}


	/**
	 * Cancels the last sale, prints the receipt, and optionally sends or stores the XML. The
	 * result is 1 on full success, 2 when the XML went to contingency, or the print or send code
	 * otherwise.
	 */
	private int cancelarUltimaVenda_SAT(String pszChaveAcesso) throws TelleviaException {

		int 	iRetorno 	   		 = 1,
				iRetornoImpressao    = 1,
				iRetornoEnvioXMLWS   = 1;


		String pszRetorno = null;

		try {
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			// With an empty key and EstadoCFe from 1 to 4, the state is reset to 0 and 1 is
			// returned without contacting the SAT. A non-numeric value throws
			// NumberFormatException, which the TelleviaException handler does not catch.
			if(pszChaveAcesso.isEmpty()){
				String 	 pszEstadoCupom = Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);
				int  iEstadoCupom   = Integer.valueOf(pszEstadoCupom);

				if(iEstadoCupom>0 && iEstadoCupom<5){
					Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1);
					return iRetorno;
				}
			}

			sat.GerarXmlAuxiliar();
			sat.abrirComunicacao(getContext());
			sat.fnVersaoDadosEnt_SAT_Tellevia();

			pszRetorno = sat.cancelarUltimaVenda(pszChaveAcesso);
			// Any pipe in the response marks it as an error; pipes are turned into "-" for the
			// message.
			if(pszRetorno.contains(Utils.D_PIPE)){
				throw new TelleviaException(-1,pszRetorno.replace(Utils.D_PIPE, "-"));
			}
			
			
			StringBuffer strBufferImpressao = new StringBuffer();
			String 	pszNomeArq 			= Utils.pesquisarValor(
					"CONFIGURACAO\\chaveConsulta", 
					2);
			
			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			
			
			
			if(pszCopiaSeguranca.equals("2")){
				// With backup copy mode "2" the name loses "CFe" and gains "ADC", as the driver
				// writes the cancellation copy; for example "CFe123" becomes "ADC123.xml".
				pszNomeArq = "ADC" + pszNomeArq.replace("CFe", "") + ".xml";	
			}
			else{
				pszNomeArq = pszNomeArq + ".xml";
			}
			
			sat.gerarArquivoFormatadoCanc_Sat(pszNomeArq, strBufferImpressao);
			
			
			String pszImpressaoCompleta = Utils.pesquisarValor(	"CONFIGURACAO\\ImpressaoCompleta", 
					1 );
			
			if(!pszImpressaoCompleta.equals("2")){
				String pszBufferFormatado = null;
				
				
				String pszNomeImpressora = Utils.pesquisarValor(	"CONFIGURACAO\\Impressora", 
						2);
				
				// These two printer models receive text with accents removed.
				if( pszNomeImpressora.equals(	"DARUMADR2100") ||
						pszNomeImpressora.equals(	"DRM380")){
					
					pszBufferFormatado =  Utils.retirarAcentuacao(strBufferImpressao.toString());
				}
				else{
					pszBufferFormatado = strBufferImpressao.toString();
				}
				
				// Any nonzero printer check aborts with code 0 before anything is sent.
				iRetorno = fnVerificaImpressora();
				
					if (iRetorno != 0) {
						throw new TelleviaException(	0, 
								"Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
					}
					else { // RETORNO_SUCESSO
						
							if( pszNomeImpressora.equals(	"DARUMADR2100" ) ||
								pszNomeImpressora.equals(	"DRM380") ){
							
								// Tratamento para <BMP></BMP>
								if (pszBufferFormatado.contains("<BMP></BMP>")) {

									fnImprimirLogoBMP();
									// The logo is printed first, then the tag is removed so it is
									// not printed as text.
									pszBufferFormatado = pszBufferFormatado.replace("<BMP></BMP>", "");
								}
								String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);

								if (pszQrcodeBMP.equals("1")) {

									// IMPRIMIR TEXTO ANTES DO QRCODE
									int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");

									String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);

									// PEGA O TEXTO APOS A TAG DO QRCODE PARA IMPRIMIR
									String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio + 9);

									String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

									iRetornoImpressao = enviarComando(pszBufferAntesQrcode);


									// A WriterException is swallowed, so iRetornoImpressao keeps
									// the value from sending the text before the QR code.
									try {
										iRetornoImpressao = fnImprimirQrcodeBMP(pszLinkQrcode);
									} catch (WriterException e) {
									}


									// IMPRIMIR TEXTO APOS O QRCODE
									iRetornoImpressao = enviarComando(pszBufferDepoisQrcode);
								}
								else {
									iRetornoImpressao = enviarComando(pszBufferFormatado);
								}
							}
							else {
								iRetornoImpressao = enviarComando(pszBufferFormatado);
								iRetornoImpressao = enviarComando("\u001bm");
							}
						
						// Wired connections wait for the print to finish and use that result
						// instead of the send result.
						if(!comm.getPszTipoComunicacao().equals("BLUETOOTH")){
							iRetornoImpressao = comm.fnAguardarTerminoImpressao();
						}
						else{
							// Over Bluetooth there is no end-of-print wait. enviarComando's 0 is
							// read as success and mapped to 1; anything else becomes 0.
							if(iRetornoImpressao == 0){
								iRetornoImpressao = 1;
							}
							else{
								iRetornoImpressao = 0;
							}
						}
					}

			}
			else {
				iRetornoImpressao = 1;
			}
			
			
			
			
			String pszEnviarXML = Utils.pesquisarValor(	"CONFIGURACAO\\EnviarXML", 
					2);
			
			if(pszEnviarXML.equals("1")){
				iRetornoEnvioXMLWS = tEnviarXML_SAT_Tellevia(pszNomeArq);

				// On -14 or -16 the cancellation response is stored as a .ctgSAT contingency file
				// for later sending. Result 2 means the XML went to contingency but the receipt
				// printed.
				if(	iRetornoEnvioXMLWS == -14 ||
						iRetornoEnvioXMLWS == -16){

					pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
					Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);

					if(iRetornoImpressao == 1){
						iRetorno = 2; //ENVIAR XML TEVE FALHA E IMPRIMIU O EXTRATO
					}
					else{
						iRetorno = iRetornoImpressao; //ENVIAR XML TEVE FALHA E IMPRIMIR O EXTRATO TEVE FALHA
					}
				}
				else{
					if(iRetornoImpressao == 1){
						iRetorno = iRetornoEnvioXMLWS; // ENVIAR XML TEVE SUCESSO E IMPRIMIR EXTRATO TEVE SUCESSO
					}
					else{
						iRetorno = iRetornoImpressao;// ENVIAR XML TEVE SUCESSO E IMPRIMIR EXTRATO TEVE FALHA
					}
				}
			}
			else{
				// Mode "2" never sends. It always stores the response as contingency and reports
				// 2.
				if(pszEnviarXML.equals("2")){
					
					pszNomeArq = pszNomeArq.replace(".xml", ".ctgSAT");
					Utils.gerarArquivoSAT(pszRetorno, pszNomeArq);
					
					iRetorno = 2;
				}
				else{
					iRetorno = iRetornoImpressao;
				}
			}
			return iRetorno;
		} catch (TelleviaException e) {

			if(mpConstFramework.get(	"TRATAEXCECAO")
					.equals(	"FALSE")){

				return e.getCode();
			}
			else{
				throw e;
			}
		}
	}

	/**
	 * Reprints a stored CFe. Four modes: no parameters prints the last document; key only; number
	 * and series; all three, which must agree.
	 */
	private int reimpressao_SAT(	String psznNF, 
			String pszSerie,
			String pszChaveAcesso ) throws TelleviaException {
		
		int iRetorno = 1;
		try {
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
			String[] pszNomesXMLEncontrado = nf.lerArquivosMesmaExt(".xml", xmlLidos);
			String pszCFeCorreto = "";
			String pszCFeReimpressao = "" , pszSerieXML = "", psznNFXML = "";
			byte[] byCFeReimpressao = null;
			StringBuffer	strBufferImpressao = new StringBuffer();
			
			// Null names and names without "CFe" are blanked to "". This keeps later contains()
			// calls off null and excludes other XML files from every lookup.
			for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
				
				if (pszNomesXMLEncontrado[i] == null) {
					
					pszNomesXMLEncontrado[i] = "";
				}
				else{
					if(!pszNomesXMLEncontrado[i]
							.contains("CFe")){
						pszNomesXMLEncontrado[i] = "";
					}
				}
			}
			
			// The key lookup runs before the mode branches so the key-only and all-filled branches
			// can use pszCFeCorreto.
			if(!pszChaveAcesso.trim().isEmpty()){
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					if(pszNomesXMLEncontrado[i].contains(pszChaveAcesso)){
						pszCFeCorreto = pszNomesXMLEncontrado[i];
						break;
					}
				}
				if(pszCFeCorreto.trim().isEmpty()){
					throw new TelleviaException(	-52, 
							"Nenhum arquivo encontrado referente a chave de acesso " + pszChaveAcesso);
				}
			}
			
			
			/*
			 * Sem parametros - Imprimir a ultima venda/cancelamento
			 */  
			if(psznNF.trim().isEmpty()&&
					pszSerie.trim().isEmpty()&&
					pszChaveAcesso.trim().isEmpty()){
				
				
				String pszUltimoCFe = Utils.pesquisarValor(	"CONFIGURACAO\\chaveConsulta", 
						2);
				
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					if(pszNomesXMLEncontrado[i].contains(pszUltimoCFe)){
						pszCFeCorreto = pszNomesXMLEncontrado[i];
						break;
					}
				}
				if(pszCFeCorreto.trim().isEmpty()){
					throw new TelleviaException(	-52, 
							"Nenhum arquivo encontrado referente a chave de acesso " + pszChaveAcesso );
				}
				
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
				} catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar arquivo CFe: " +  pszCFeCorreto);
				}
				
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszCFeCorreto + " em string: " +
							e.toString() );
				}
				
				// The ISO-8859-1 decoding is always available in Java, so this check is the one
				// that actually decides the outcome. A file containing both tags is formatted as a
				// normal CFe.
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if (pszCFeReimpressao.contains("<CFeCanc>")) {
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszCFeCorreto +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com chave de acesso
			 */
			else if( 	psznNF.trim().isEmpty()&&
					pszSerie.trim().isEmpty()&&
					!pszChaveAcesso.trim().isEmpty()){
				
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
				} 
				catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar CFe " + 
							pszChaveAcesso);
				}
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszChaveAcesso + " em string: " +
							e.toString() );
				}
				
				
				
				
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if(pszCFeReimpressao.contains("<CFeCanc>")){
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszChaveAcesso +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com Serie e numero da nota, sem chave de acesso
			 */
			else if(psznNF.trim().isEmpty() ||
					pszSerie.trim().isEmpty() ||
					pszChaveAcesso.trim().isEmpty()){
				
				if(psznNF.trim().isEmpty() || pszSerie.trim().isEmpty()){
					throw new TelleviaException(-99, "Parametros informados incorretamente");
				}
				
				for (int i = 0; i < pszNomesXMLEncontrado.length; i++) {
					
					if(!pszNomesXMLEncontrado[i].isEmpty()){
						// File names are positional. Characters 25 to 33 (9 chars) are compared
						// with the series and characters 34 to 39 (6 chars) with the number. Any
						// name shorter than 40 characters throws, and a series or number of a
						// different width never matches.
						pszSerieXML = pszNomesXMLEncontrado[i].substring(25, 34);
						psznNFXML 	= pszNomesXMLEncontrado[i].substring(34, 40);
						
						if(	pszSerieXML.equals(pszSerie) &&
								psznNFXML	.equals(psznNF))	{
							pszCFeCorreto = pszNomesXMLEncontrado[i];
							break;
						}
					}
				}
				
				if(pszCFeCorreto.isEmpty()){
					
					throw new TelleviaException(	-52,
							"Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero" );					
				}
				
				try {
					byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto); 
				} catch (TelleviaException e) {
					throw new TelleviaException(	-52,
							"Erro ao carregar arquivo CFe: " +  pszCFeCorreto);
				}
				
				try {
					pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					throw new TelleviaException(	-1,
							"Erro ao converter array de bytes" + 
							pszCFeCorreto + " em string: " +
							e.toString() );
				}
				
				if(pszCFeReimpressao.contains("<CFe>")){
					
					//CFe NORMAL
					sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else if (pszCFeReimpressao.contains("<CFeCanc>")) {
					
					//CFe DE CANCELAMENTO
					sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
					Log.d("Layout Gerado", "OK");
				}
				else{
					throw new TelleviaException(	-1,
							"XML correspondente ao CFe " + pszCFeCorreto +
							" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				}
				
			}
			
			
			/*
			 * Com Serie, numero da nota e chave de acesso preenchidos
			 */
			else{
				// Reached only with all three parameters filled. pszCFeCorreto was already set by
				// the access-key lookup, since an empty result throws -52 there.
				pszSerieXML = pszCFeCorreto.substring(25, 34);
				psznNFXML 	= pszCFeCorreto.substring(34, 40);

				//VERIFICAR EXISTENCIA XML COM PARAMETROS ENVIADOS

				if (psznNF.equals(psznNFXML)&&
						pszSerie.equals(pszSerieXML)&&
						pszCFeCorreto.contains(pszChaveAcesso)) {

					try {
						byCFeReimpressao = Utils.lerArquivoBytes(pszCFeCorreto);
						
					} catch (TelleviaException e) {
						throw new TelleviaException(	-52,
								"Erro ao carregar arquivo CFe: " + pszCFeCorreto);
					}
					
					try {
						pszCFeReimpressao = new String(byCFeReimpressao,"ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						throw new TelleviaException(	-1,
								"Erro ao converter array de bytes" + 
								pszCFeCorreto + " em string: " +
								e.toString() );
					}
					
					if(pszCFeReimpressao.contains("<CFe>")){
						
						//CFe NORMAL
						sat.gerarArquivoFormatado_Sat(pszCFeCorreto, strBufferImpressao);
						Log.d("Layout Gerado", "OK");
					}
					else if(pszCFeReimpressao.contains("<CFeCanc>")){
						
						//CFe DE CANCELAMENTO
						sat.gerarArquivoFormatadoCanc_Sat(pszCFeCorreto, strBufferImpressao);
						Log.d("Layout Gerado", "OK");
					}
					else{
						throw new TelleviaException(	-1,
								"XML correspondente ao CFe " + pszCFeCorreto +
								" fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
					}
				}
				else{
					throw new TelleviaException(	-52,
							"Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
				}
			}
			

			String 	 pszBufferFormatado  	 = null,
					 pszNomeImpressora		 = Utils.pesquisarValor("CONFIGURACAO\\Impressora"			, 2);


			if(pszNomeImpressora.equals("DARUMADR2100") ||
					pszNomeImpressora.equals("DRM380")){

				pszBufferFormatado = Utils.retirarAcentuacao(strBufferImpressao.toString());
			}
			else{
				pszBufferFormatado = strBufferImpressao.toString();
			}

			iRetorno = fnVerificaImpressora();

			if (iRetorno == 0) {
				String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP"			, 1);
				if( (pszNomeImpressora.equals(	"DARUMADR2100")	||
						 pszNomeImpressora.equals(	"DRM380")	)&&
						 pszQrcodeBMP.equals("1")
						 ){
					// não tratar <BMP></BMP>

					// IMPRIMIR TEXTO ANTES DO QRCODE
					int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");

					String pszBufferAntesQrcode = pszBufferFormatado.substring(0, iIndexInicio);

					// PEGA O TEXTO APOS A TAG DO QRCODE PARA IMPRIMIR
					String pszBufferDepoisQrcode = pszBufferFormatado.substring(iIndexInicio + 9);

					String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

					iRetorno = enviarComando(pszBufferAntesQrcode);




					try {
						iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
					} catch (WriterException e) {
					}

					// IMPRIMIR TEXTO APOS O QRCODE
					iRetorno = enviarComando(pszBufferDepoisQrcode);
				}
				else {
					iRetorno = enviarComando(pszBufferFormatado);
					iRetorno = enviarComando("\u001bm");
					}

				// Same inversion: a 0 from the last send becomes 1 (success), anything else 0.
				// Only the last send's result counts.
				if(iRetorno == 0){
					iRetorno = 1;
				}
				else{
					iRetorno = 0;
				}
			}
			
		}
		catch (TelleviaException e) {

			throw e;
		}
			// When the printer check fails, its nonzero code is returned unchanged.
			return iRetorno;

	}

	/**
	 * Retorna a quantidade de documentos SAT em contingencia (arquivos .ctgSAT).
	 */ 
	public int rNumDocsContingencia_SAT() throws TelleviaException{
		
		log(1, "rNumDocsContingencia_SAT()");
		int qtdArquivos = 0;
		try
		{
			//Inicializar SAT se necessario
			
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			
			sat.GerarXmlAuxiliar();
			
			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
			
			Utils.lerArquivosMesmaExt(".ctgSAT", xmlLidos);
			
			qtdArquivos = xmlLidos.size();
			
			// No files is reported as code 0, so with TRATAEXCECAO "FALSE" the caller receives 0
			// just as for an empty count.
			if(qtdArquivos == 0){
				throw new TelleviaException(0,"Nenhum arquivo encontrado");
			}
			
		} catch (TelleviaException e){
			
			
			
			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "rNumDocsContingencia_SAT(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "rNumDocsContingencia_SAT(" + e.getMessage() + ")");
				throw e;				
			}
		}
		log(16, "rNumDocsContingencia_SAT(" + qtdArquivos + ")");
		return qtdArquivos;
	}

	public int tEnviarContingencia_SAT(int iNumDocs) throws TelleviaException {
		
		log(1, "tEnviarContingencia_SAT(" + iNumDocs + ")");
		int iRetorno = -1;
		try
		{
			//Inicializar SAT se necessario
			
			if (!iniciadoSAT){
				construtorSAT();
			}
			
			sat.GerarXmlAuxiliar();
			
			ArrayList<byte[]> pszXmlLidos = new ArrayList<byte[]>();
			String[] 		  pszNomesXmlEncontrado = sat.lerArquivosMesmaExt(".ctgSAT" 		  , pszXmlLidos);
			
			if(pszXmlLidos.size() == 0){
				throw new TelleviaException(	0,
						"Nao existem notas em contingencia");
			}
			else{
				// 0 means send every contingency file found. A larger count leaves null slots,
				// which the send loop skips.
				iNumDocs = iNumDocs == 0 ? pszXmlLidos.size() : iNumDocs;
				
				String[] pszXmlLido2String = new String[iNumDocs];
				
				for (int i = 0; i < pszXmlLidos.size(); i++) {
					try {
						pszXmlLido2String[i] = new String(pszXmlLidos.get(i), "ISO-8859-1");
					} catch (Exception e) {
						
					}
				}
				
				// Only the last send's result is kept in iRetorno.
				for(String pszEnvioXML : pszXmlLido2String){
					if(pszEnvioXML != null){
						iRetorno = sat.fnEnviarXML_SAT(pszEnvioXML, getContext(), getTimeout());
					}
				}
				
				// Returns are checked against the files only when the last send returned 1.
				if(iRetorno == 1){
					int iTipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente"	, 1));
					sat.fnVerificaRetornoCont_SAT(iNumDocs, iTipoAmbiente, pszNomesXmlEncontrado);
				}
				
				if(pszNomesXmlEncontrado==null){
					iRetorno=0;
				}
			}
			
		} catch (TelleviaException e){
			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "tEnviarContingencia_SAT(" + e.getCode() + ")");
				return e.getCode();
			}
			else{
				log(16, "tEnviarContingencia_SAT(" + e.getMessage() + ")");
				throw e;				
			}
		}
		log(16, "tEnviarContingencia_SAT(" + iRetorno + ")");
		return iRetorno;
	}


    /**
     * This facade builds the NFCe, NFSe and Sat helpers lazily, on first use, and reuses them
     * afterwards.
     */


    public int tCFeEnviar_SAT(String strXML) throws TelleviaException {
       this.log(1, "tCFeEnviar_SAT(" + strXML + ")");
       int iRetorno = -1;

       try {
           if (strXML == null) {
               throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
           }

           if (!iniciadoSAT) {
               this.construtorSAT();
           }

           this.sat.GerarXmlAuxiliar();

           String strEnvioXML = null;
           // Inline XML is detected first, so XML text that happens to contain ".xml" is still
           // sent as content and not read as a path.
           if (strXML.contains("><")) {
               strEnvioXML = strXML;
           } 
           else if (strXML.contains(".xml")) {
               strEnvioXML = Utils.fnLerArquivoTexto(strXML);
           } 
           else {
               throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
           }

           iRetorno = envioSATDadosXMLAuxiliar(strEnvioXML, 0);
           // -51 from the send is turned into an out-of-paper error so it follows the TRATAEXCECAO
           // handling.
           if (iRetorno == -51) {
               throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
           }
       } 
       catch (TelleviaException e) {
           // When TRATAEXCECAO is "FALSE", errors come back as the exception code. Any other value
           // logs the message and rethrows.
           if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
               this.log(16, "tCFeEnviar_SAT(" + e.getCode() + ")");
               return e.getCode();
           }

           this.log(16, "tCFeEnviar_SAT(" + e.getMessage() + ")");
           throw e;
       }

       this.log(16, "tCFeEnviar_SAT(" + iRetorno + ")");
       return iRetorno;
    }

    public int iImprimirCFe_SAT(String strPathXML, String strTipo) throws TelleviaException {
        this.log(1, "iImprimirCFe_SAT(" + strPathXML + ", " + strTipo + ")");
        int iRetorno = -1;
        String strNomeArquivo = null;
        StringBuffer strBufferImpressao = null;

        try {
            if ((strPathXML == null) || (strTipo == null)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            if (!this.iniciadoSAT) {
                this.construtorSAT();
            }

            this.sat.GerarXmlAuxiliar();

            if (strPathXML.contains("><")) {
                // Inline XML is written to temp.xml so the formatters can read it as a file. A
                // result of 1 here is later the only signal for deleting it, which keeps a
                // caller-supplied path from ever being deleted.
                iRetorno = Utils.fnGravarLocalArquivo(strPathXML, "temp", ".xml", 
                                                      "", 2);
                strNomeArquivo = "temp.xml";
            } 
            else if (strPathXML.contains(".xml")) {
                strNomeArquivo = strPathXML;
            } 
            else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            strBufferImpressao = new StringBuffer();
            if (strTipo.equals("1")) {
                this.sat.gerarArquivoFormatado_Sat(strNomeArquivo, strBufferImpressao);
            } 
            else if (strTipo.equals("2")) {
                this.sat.gerarArquivoFormatadoCanc_Sat(strNomeArquivo, strBufferImpressao);
            } 
            else {
                // The temp file is removed before the invalid type is reported, so no temp.xml is
                // left behind.
                if (iRetorno == 1)
                    Utils.fnApagarLocalArquivo(strNomeArquivo);
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            if (iRetorno == 1)
                Utils.fnApagarLocalArquivo(strNomeArquivo);

            // When the formatter produced nothing, no printing happens. The result is then that of
            // the temp-file step, or -1 for a path.
            if (strBufferImpressao.length() > 0) {
                String pszBufferFormatado = null;

                // Printer communication is checked only when there is something to print. Failure
                // is reported with code 0.
                if (this.fnVerificaImpressora() != 0) {
                    throw new TelleviaException(0, "Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
                }

                String pszNomeImpressora = Utils
                        .pesquisarValor("CONFIGURACAO\\Impressora", 2);

                // Only these two models get accent removal, logo handling and bitmap QR codes.
                // Every other printer gets the raw buffer followed by the ESC m sequence.
                if ((pszNomeImpressora.equals("DARUMADR2100")) || (pszNomeImpressora.equals("DRM380"))) {
                    pszBufferFormatado = Utils
                            .retirarAcentuacao(strBufferImpressao.toString());

                    if (pszBufferFormatado.contains("<BMP></BMP>")) {
                        this.fnImprimirLogoBMP();

                        pszBufferFormatado = 
                                pszBufferFormatado.replace("<BMP></BMP>", "");
                    }

                    String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);

                    if (pszQrcodeBMP.equals("1")) {
                        // The buffer is split at the QRCODEBMP marker, and 9 is that marker's
                        // length. The marker is dropped and the bitmap QR code is printed between
                        // the two halves.
                        int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");
                        String pszBufferAntesQrcode = pszBufferFormatado
                                .substring(0, iIndexInicio);
                        String pszBufferDepoisQrcode = pszBufferFormatado
                                .substring(iIndexInicio + 9);

                        String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

                        iRetorno = enviarComando(pszBufferAntesQrcode);

                        try {
                            // A QR encoding failure is ignored so the text after the code is still
                            // printed. Only the result of the last send survives in iRetorno.
                            iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
                        } 
                        catch (WriterException e) {
                        }

                        iRetorno = enviarComando(pszBufferDepoisQrcode);
                    } 
                    else {
                        iRetorno = enviarComando(pszBufferFormatado);
                    }
                } 
                else {
                    pszBufferFormatado = strBufferImpressao.toString();

                    iRetorno = enviarComando(pszBufferFormatado);

                    iRetorno = enviarComando("\u001bm");
                }

                // Over Bluetooth there is no wait for the end of printing. A send result of 0 is
                // reported as 1 (success) and anything else as 0. Other links wait, and -51 there
                // means the printer is out of paper.
                if (!this.comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
                    iRetorno = this.comm.fnAguardarTerminoImpressao();
                    if (iRetorno == -51)
                        throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
                else if (iRetorno == 0)
                    iRetorno = 1;
                else {
                    iRetorno = 0;
                }

            }

        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "iImprimirCFe_SAT(" + e.getCode() + ")");
                return e.getCode();
            }
            this.log(16, "iImprimirCFe_SAT(" + e.getMessage() + ")");
            throw e;
        }

        this.log(16, "iImprimirCFe_SAT(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Setting the flag makes later NFSe calls reuse this instance and not create another.
     */
    private void construtorNFSe() {
        this.ns = new NFSe();
        this.iniciadoNFSe = true;
    }

    public int RegAlterarValor_NFSe(String StrTagNFSe, String StrValorTagNFSe) throws TelleviaException {

        this.log(1, "RegAlterarValor_NFSe(" + StrTagNFSe + 
                ", " + StrValorTagNFSe + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe)
                construtorNFSe();
            this.ns.GerarXmlAuxiliar();

            iRetorno = NFSe.RegAlterarValor(StrTagNFSe, 
                                            StrValorTagNFSe, 0);

            this.log(16, "RegAlterarValor_NFSe(" + iRetorno + ", Tag: " + 
                    StrTagNFSe + " | Valor: " + StrValorTagNFSe + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // In "FALSE" mode this returns -1, because iRetorno is only assigned when
                // RegAlterarValor returns normally.
                this.log(16, "RegAlterarValor_NFSe(" + NFCe.erro + ")");
                return iRetorno;
            }
            this.log(16, "RegAlterarValor_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int RegRetornarValor_NFSe(String pszTagNFCe, char[] pszValorRetTagNFCe) throws TelleviaException {

        this.log(1, "RegRetornarValor_NFSe(" + pszTagNFCe + ", " + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe)
                construtorNFSe();
            this.ns.GerarXmlAuxiliar();

            iRetorno = NFSe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 0);

            this.log(16, "RegRetornarValor_NFSe(" + iRetorno + ", Tag: " + 
                    pszTagNFCe + " | Retorno: " + 
                    Utils.fnCharToString(pszValorRetTagNFCe) + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // As above, this always returns -1 on error and not the exception code.
                this.log(16, "RegRetornarValor_NFSe(" + NFCe.erro + ")");
                return iRetorno;
            }
            this.log(16, "RegRetornarValor_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int aCFAbrir_NFSe(String cpfCnpjEst, String razao, String lgr, String tipoLgr, String nro, String cpl, String bairro, String cMun, String xMun, String uf, String cep, String email) throws TelleviaException {
        this.log(1, "aCFAbrir_NFSe(" + cpfCnpjEst + ", " + razao + ", " + tipoLgr + ", " + nro + ", " + cpl + ", " + bairro + ", " + cMun + ", " + xMun + ", " + uf + ", " + cep + ", " + email + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();

            String[] valor = { cpfCnpjEst, razao, 
                            lgr, 
                            tipoLgr, 
                            nro, 
                            cpl, 
                            bairro, cMun, 
                            xMun, uf, 
                            cep, email };

            iRetorno = this.ns.abrirNFSePersistencia(valor);

            this.log(16, "aCFAbrir_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFAbrir_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }

            this.log(16, "aCFAbrir_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int acfVender_NFSe(String disc, String valServ, String ValISSRetido, String valIss, String issRetido, String descCond, String descInc, String valDed, String valPis, String valCofins, String valINSS, String valIR, String valCSLL) throws TelleviaException {
        this.log(1, "acfVender_NFSe(" + disc + ", " + valServ + ", " + ValISSRetido + ", " + valIss + ", " + issRetido + ", " + descCond + ", " + descInc + ", " + valDed + ", " + valPis + ", " + valCofins + ", " + valINSS + ", " + valIR + ", " + valCSLL + ")");
        int iRetorno = -1;
        try
        {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }
            this.ns.GerarXmlAuxiliar();

            String[] valor = { disc, 
                            valServ, ValISSRetido, 
                            valIss, issRetido, 
                            descCond, descInc, 
                            valDed, valPis, 
                            valCofins, valINSS, 
                            valIR, valCSLL };

            iRetorno = this.ns.venderNFCePersistencia(valor);

            this.log(16, "acfVender_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "acfVender_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }

            this.log(16, "acfVender_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int tcfEncerrar_NFSe(String respRetencao)
            throws TelleviaException {
        this.log(1, "tcfEncerrar_NFSe(" + respRetencao + ")");
        int iRetorno = -1;
        try
        {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();
            String[] xmlResp = new String[1];

            iRetorno = this.ns.encerrarNFSePersistencia(respRetencao);

            String envio = this.ns.gerarXmlEnvio();
            // The exact UTF-8 declaration with its CRLF is stripped first, then the remaining
            // CRLFs, leaving a single-line payload.
            envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            String pszHistoricoXML = Utils.pesquisarValor("NFSe\\HistoricoXML", 0);
            if (pszHistoricoXML.equals("1")) {
                this.log(16, "HistoricoXML [ " + pszHistoricoXML + " ]");
                String pszEnvioWS = envio;
                // The history file is named CNPJ_prest_RPSNumero_RPSSerie.xml, taken from the
                // payload's own tags. Its write result is overwritten by the send below.
                String pszNomeArquivo = Utils.fnRetornarValorTagXML(pszEnvioWS, "CNPJ_prest") + "_" + Utils.fnRetornarValorTagXML(pszEnvioWS, "RPSNumero") + "_" + Utils.fnRetornarValorTagXML(pszEnvioWS, "RPSSerie");
                this.log(16, "Nome do arquivo gravado [ " + pszNomeArquivo + ".xml ]");
                iRetorno = Utils.fnGravarLocalArquivo(pszEnvioWS, pszNomeArquivo, ".xml", "", 0);
            }

            // This must run before the first web service call, because the three credential
            // builders stay null until it fills them.
            memorizarInformacoesEnvioNfse();

            iRetorno = wsEnviarCupomNFSe(envio, this.empPK_Nfse.toString(), this.empCO_Nfse.toString(), this.empCK_Nfse.toString(), xmlResp, "", true, false);
            String[] pszMsgExceptionRetornoWS = { "" };

            // Anything but 1 from the response check aborts before any query, carrying the
            // service's message.
            if (this.ns.fnVerificarRetornoWebServiceNFSe(xmlResp[0], pszMsgExceptionRetornoWS) != 1) {
                NFSe.erro = -1;
                this.log(16, "Erro ao enviar nota ao WebService [ " + pszMsgExceptionRetornoWS[0] + " ]");
                throw new TelleviaException(pszMsgExceptionRetornoWS[0]);
            }

            // The number and series are read before the loop. The same values drive the query and
            // the later increment.
            String nnf = NFSe.pesquisarValor("NFSe\\rpsNumero", 0);
            String serie = NFSe.pesquisarValor("NFSe\\rpsSerie", 0);

            // The query covers the range nnf..nnf, so only the note just sent is examined.
            envio = this.ns.consultaNFSe("NUM", nnf, nnf, serie, "");
            envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            // The query asks for the situation, the XML link and events, but no full XML or PDF.
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

            // TimeoutRet is a number of query attempts, not seconds. Each unfinished answer adds a
            // 3 s pause, so 10 allows about 30 s plus request time. A non-numeric value raises
            // NumberFormatException, which the TelleviaException handler below does not catch.
            int iQtdConsultas = Integer.valueOf(NFSe.pesquisarValor("NFSe\\TimeoutRet", 0)).intValue();
            String pszXML = null;
            String pszDocSitCodigo = null;
            // Polls the web service until the note reaches situation 100 or the attempts run out
            for (int iContConsultas = 0; iContConsultas < iQtdConsultas; iContConsultas++) {
                pszXML = fnConsultaNFSe(envio, xmlParametro);
                // A null answer retries at once, without the 3 s pause.
                if (pszXML == null)
                    continue;
                pszDocSitCodigo = Utils.fnRetornarValorTagXML(pszXML, "DocSitCodigo");
                if (pszDocSitCodigo.trim().equals("100"))
                    break;
                try {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException e) {
                }
            }
            // The RPS number advances only after the service confirms situation 100, so a note
            // that was never confirmed leaves the number unchanged for the next attempt. For
            // example, "41" is stored back as "42".
            if (pszDocSitCodigo != null && pszDocSitCodigo.trim().equals("100")) {
                int inNF = Integer.valueOf(nnf).intValue();
                inNF++;
                NFSe.RegAlterarValor("NFSe\\rpsNumero", 
                                     String.valueOf(inNF), 0);
                this.log(16, "rpsNumero [ " + inNF + " ]");
                iRetorno = GerarArquivoFormatadoNF_NFSe();
            }
            else if (pszDocSitCodigo == null || !pszDocSitCodigo.trim().equals("100")) {
                throw new TelleviaException(-1, 
                        "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
            }
            this.log(16, "tcfEncerrar_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "tcfEncerrar_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }

            this.log(16, "tcfEncerrar_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    /**
     * Any TelleviaException from the send is replaced by code -1 with a generic message, so the
     * original message is lost.
     */
    private String fnConsultaNFSe(String envio, String xmlParametro) {
        String pszRetorno = null;
        try {
            String[] xmlResp = new String[1];
            wsEnviarCupomNFSe(envio, this.empPK_Nfse.toString(), this.empCO_Nfse.toString(), this.empCK_Nfse.toString(), xmlResp, xmlParametro, true, false);

            this.ns.preencherInfoRetWS(xmlResp[0], 2, 0);

            if (xmlResp != null) {
                pszRetorno = xmlResp[0].trim();
            }
            return pszRetorno;
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao consultar NFSe");
        }
    }

    private int GerarArquivoFormatadoNF_NFSe() throws TelleviaException {
        this.log(1, "GerarArquivoFormatadoNF_NFSe()");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();

            StringBuffer buf = this.ns.gerarArquivoFormatado_Nfse();
            String arquivoFormat = buf.toString();

            NFSe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            String pszImpressaoCompleta = NFSe.pesquisarValor("NFSe\\ImpressaoCompleta", 0);

            // ImpressaoCompleta "2" skips printing, but the layout file is still written and 1 is
            // returned.
            if (!pszImpressaoCompleta.equals("2")) {
                iRetorno = enviarComando(arquivoFormat);

                // Here enviarComando returning 0 means success, and any other value is reported as
                // a printer error with code 0.
                if (iRetorno != 0) {
                    throw new TelleviaException(0, "Erro ao comunicar com a impressora");
                }
                iRetorno = 1;
            } else {
                iRetorno = 1;
            }

            this.log(16, "GerarArquivoFormatadoNF_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            String msgErro = e.getMessage();

            // A disconnected link together with NFSe.erro == 1 always throws, even when
            // TRATAEXCECAO is "FALSE".
            if ((!this.comm.isConnected()) && (NFSe.erro == 1)) {
                throw new TelleviaException(0, "Erro de comunicacao com a impressora");
            }

            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "GerarArquivoFormatadoNF_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }
            this.log(16, "GerarArquivoFormatadoNF_NFSe(" + e.getMessage() + ")");
            // The rethrown exception keeps only the message, prefixed with "Erro: ", and not the
            // original code.
            throw new TelleviaException("Erro: " + msgErro);
        }
    }

    /**
     * Each value is read into a 100-char buffer. trim() removes the unused trailing '\0' chars
     * along with any spaces.
     */
    void memorizarInformacoesEnvioNfse()  {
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


    private int wsEnviarCupomNFSe(String strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK,
            String[] strXmlResp, String param, boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {

        SoapSerializationEnvelope envelope = null;

        try {


            log(1, "Inicia Web services!");

            String empCKMD5 = ns.gerarMD5(strEmpCK, strXmlDadosEnvio.replaceAll("\r\n", ""));
            String xmlInformacoes = ns.gerarXmlInfo(context, 5, 10, 0, 0);

            if ((strEmpPK == null) || (strEmpPK.trim().equals("")))
                throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");


            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = "InvoiCy/Execute";

            String[] URL_WSDL = new String[4];

            URL_WSDL[0] = "";
            URL_WSDL[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
            URL_WSDL[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
            URL_WSDL[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

            int iTpAmb = Integer.valueOf(NFSe.pesquisarValor("NFSe\\tpAmb", 0));
            // A non-empty NFSe\EnderecoServidor overrides the URL chosen by tpAmb, as
            // CONFIGURACAO\EnderecoServidor does for NFC-e.
            String endServidorWS = NFSe.pesquisarValor("NFSe\\EnderecoServidor", 0);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(endServidorWS.equals("") ? URL_WSDL[ iTpAmb ] : endServidorWS, getTimeout());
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
            SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");

            DadosItem.addProperty("Documento", strXmlDadosEnvio);
            DadosItem.addProperty("Parametros", param);

            Dados.addProperty("DadosItem", DadosItem);

            InvoiCy.addProperty("Dados", Dados);

            request.addProperty("Invoicyrecepcao", InvoiCy);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            log(1, "Inicia envio ");

            Object objResponse = null;

            boolean conected = false;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            objResponse = envelope.getResponse();

            int iRetorno = NFSe.fnGravarLocalArquivo(String.valueOf(objResponse), "RetornoWSNS", ".txt", "", 0);

            if (iRetorno == -1) {
                throw new TelleviaException(-52, "Erro ao gerar arquivo de retorno do envio da NFSe");
            }

            log(1, "NFSe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;


            if (objResponse == null)
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");

            if (!(objResponse instanceof SoapObject)) {
                log(1, "Erro ao pegar resposta");
                throw new TelleviaException(-1, "Erro ao pegar a resposta. (" + objResponse.toString() + ")");
            }

            SoapObject objSoap = (SoapObject) objResponse;

            objSoap = (SoapObject) objSoap.getProperty("Mensagem");
            objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

            SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");

            objSoap = (SoapObject) objSoap.getProperty("Documentos");

            int qtdRetornos = objSoap.getPropertyCount();

            for (int i = 0; i < qtdRetornos; i++) {

                SoapObject obj = (SoapObject) objSoap.getProperty(i);

                resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");

                log(1, "Pegando resposta webService");

                strXmlResp[i] = resultsRequestSOAP.toString();
            }

            setTipoEnvio(null);

            strXmlResp[0] = resultsRequestSOAP.toString();

            log(16, "Web Service Executado com sucesso!");

            return 1;

        } catch (Exception e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
                return -1;
            else
                throw new TelleviaComunicacaoException("Contingencia");
        }
    }

   public int ImprimeCodBarras(String strTipoCodigo, String strDados, String strTextoLivre, String strConfigCodigo)
            throws TelleviaException {

        log(1, "ImprimeCodBarras(" + strTipoCodigo + ", " + strDados + ", " + strTextoLivre + ", " + strConfigCodigo
                + ")");

        try {
            String comando_CB = Utils.ImprimeCodBarras(strTipoCodigo, strDados, strTextoLivre, strConfigCodigo);

            int retorno_comando = enviarComando(comando_CB);
            if (retorno_comando == -1) {
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
            } else {

                if (!strTipoCodigo.equals("QRCODE") && !strConfigCodigo.contains("H")) {

                    char[] szResposta_CB = new char[6];
                    retorno_comando = respostaComando(szResposta_CB);
                    if (!String.valueOf(szResposta_CB).contains(":E00")) {
                        throw new TelleviaException(-1,
                                "Erro encontrado: Resposta do comando incompleta");
                    }
                }
            }

            log(16, "ImprimeCodBarras(" + String.valueOf(retorno_comando) + ")");

            return retorno_comando;

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "ImprimeCodBarras(" + String.valueOf(e.getCode()) + ")");
                return e.getCode();
            } else {
                log(16, "ImprimeCodBarras(" + String.valueOf(e.getMessage()) + ")");
                throw e;
            }
        }
    }

    private void preDispatch(int typeDispatcher) throws TelleviaException {
        String strValorChave;

        if (typeDispatcher == dispatchEnvio) {
            strValorChave = mpConstFramework.get("FECHARCOMUNICACAO").trim();
            if (strValorChave != null) {

                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();

                if (!pszTipoConexaoImpressora.equalsIgnoreCase("SOCKET")) {
                    if (strValorChave.equalsIgnoreCase("TRUE"))
                        comm.iniciar();
                } else
                    comm.iniciar();
            }
        }
    }

    private void posDispatch(int typeDispatcher) throws TelleviaException {

        Iterator<String> itComand = mpConstFramework.keySet().iterator();
        String strChave = "";

        if (typeDispatcher == dispatchResposta) {


            while (itComand.hasNext()) {
                strChave = itComand.next();

                if (strChave.equals("FECHARCOMUNICACAO")) {

                    if (mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")) {

                        if (comm.produto == 0) {

                            if (String.valueOf(nomeImpressora_Nfce).equals("TELLEVIA")) {

                                char[] ret = new char[1];

                                char[] retBin = new char[8];
                                retBin[0] = '1';
                                retBin[1] = '1';
                                retBin[2] = '1';
                                retBin[3] = '1';
                                retBin[4] = '1';
                                retBin[5] = '1';
                                retBin[6] = '1';
                                retBin[7] = '1';

                                // Polls the printer status (ENQ) until the lowest status bit clears
                                while (retBin[7] == '1') {

                                    enviarReceberComandoInterno("\u0005", ret);

                                    String retBinStr = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));
                                    retBin = retBinStr.toCharArray();

                                }

                                comm.fechar();

                            } else
                                comm.fechar();
                        }
                    }
                }
            }
        } else if (typeDispatcher == dispatchParametro) {

            while (itComand.hasNext()) {
                strChave = itComand.next();

                if (strChave.equals("APLICACONFIGURACAO")) {
                    if (blFlagAplicaComunicacao) {

                        if (mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")) {
                            try {
                                comm.fechar();
                                comm.iniciar();
                                blFlagAplicaComunicacao = false;
                            } catch (TelleviaComunicacaoException dce) {
                                throw new TelleviaComunicacaoException(
                                        "Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :"
                                                + dce.getMessage() + "]");
                            }
                        }
                    }
                }
            }
        }

    }

    private int fnImprimirQrcodeBMP(String pszLinkQrcode) throws WriterException {

        final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A };
        final byte[] SET_LINE_SPACING = { 0x1B, 0x33 };
        final byte[] PRINT_AND_FEED_PAPER = { 0x0A };

        try {

            if (bmp == null) {
                bmp = new BMP();
            }

            Bitmap bitMap = bmp.fnGerarQrcodeBMP(pszLinkQrcode);

            BitSet imageBits = bmp.getBitsImageData(bitMap);

            byte widthLSB = (byte) (bitMap.getWidth() & 0xFF);
            byte widthMSB = (byte) ((bitMap.getWidth() >> 8) & 0xFF);

            byte[] selectBitImageModeCommand = bmp.buildPOSCommand(SELECT_BIT_IMAGE_MODE, (byte) 0x21, widthLSB, widthMSB);
            byte[] setLineSpacing24Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 24);
            byte[] setLineSpacing30Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 30);

            enviarComando(setLineSpacing24Dots);

            int offset = 0;

            // Sends the image in 24-dot high bands
            while (offset < bitMap.getHeight()) {

                enviarComando(selectBitImageModeCommand);

                int imageDataLineIndex = 0;

                byte[] imageDataLine = new byte[3 * bitMap.getWidth()];

                for (int x = 0; x < bitMap.getWidth(); ++x) {

                    int k = 0;
                    while (k < 3) {
                        byte slice = 0;
                        int b = 0;
                        while (b < 8) {
                            int y = (((offset / 8) + k) * 8) + b;
                            int i = (y * bitMap.getWidth()) + x;
                            boolean v = false;

                            if (i < imageBits.length())
                                v = imageBits.get(i);

                            slice |= (byte) ((v ? 1 : 0) << (7 - b));
                            b++;
                        }
                        imageDataLine[imageDataLineIndex + k] = slice;
                        k++;
                    }
                    imageDataLineIndex += 3;
                }

                enviarComando(imageDataLine);
                offset += 24;
                enviarComando(PRINT_AND_FEED_PAPER);
                Thread.sleep(50);
            }

            enviarComando(setLineSpacing30Dots);
            Thread.sleep(100);

            return 1;

        } catch (Exception e) {
            return 0;
        }
    }


    private int fnImprimirLogoBMP() {

        final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A };
        final byte[] SET_LINE_SPACING = { 0x1B, 0x33 };
        final byte[] PRINT_AND_FEED_PAPER = { 0x0A };

        Bitmap bitMap = null;
        FileInputStream fis = null;

        try {

            if (bmp == null) {
                bmp = new BMP();
            }

            String strLocalLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 1);

            if ((strLocalLogo.isEmpty()) || (strLocalLogo == null)) {

                String strComando = "\u001Cp\u0001" + 0 +
                        "\r\n";
                enviarComando(strComando);

                return 1;

            } else {

                try {
                    fis = new FileInputStream(new File(strLocalLogo));

                    bitMap = BitmapFactory.decodeStream(fis);

                    BitSet imageBits = bmp.getBitsImageData(bitMap);

                    byte widthLSB = (byte) (bitMap.getWidth() & 0xFF);
                    byte widthMSB = (byte) ((bitMap.getWidth() >> 8) & 0xFF);

                    byte[] selectBitImageModeCommand = bmp.buildPOSCommand(SELECT_BIT_IMAGE_MODE, (byte) 0x21, widthLSB,
                            widthMSB);
                    byte[] setLineSpacing24Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 24);
                    byte[] setLineSpacing30Dots = bmp.buildPOSCommand(SET_LINE_SPACING, (byte) 30);

                    enviarComando(setLineSpacing24Dots);

                    int offset = 0;

                    while (offset < bitMap.getHeight()) {

                        enviarComando(selectBitImageModeCommand);

                        int imageDataLineIndex = 0;

                        byte[] imageDataLine = new byte[3 * bitMap.getWidth()];

                        for (int x = 0; x < bitMap.getWidth(); ++x) {

                            int k = 0;
                            while (k < 3) {
                                byte slice = 0;
                                int b = 0;
                                while (b < 8) {
                                    int y = (((offset / 8) + k) * 8) + b;
                                    int i = (y * bitMap.getWidth()) + x;
                                    boolean v = false;

                                    if (i < imageBits.length())
                                        v = imageBits.get(i);

                                    slice |= (byte) ((v ? 1 : 0) << (7 - b));
                                    b++;
                                }
                                imageDataLine[imageDataLineIndex + k] = slice;
                                k++;
                            }
                            imageDataLineIndex += 3;
                        }

                        enviarComando(imageDataLine);
                        offset += 24;
                        enviarComando(PRINT_AND_FEED_PAPER);
                        Thread.sleep(50);
                    }

                    enviarComando(setLineSpacing30Dots);
                    Thread.sleep(100);

                    return 1;
                } catch (FileNotFoundException e) {
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 1;
    }
}
