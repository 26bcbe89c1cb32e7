package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe para comunicacao através da porta USB do Android.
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
public class UsbTellevia extends AComunicacao {
    private UsbDeviceConnection mConnection;
	private UsbManager mManager;
	/**
	 * Timeout in milliseconds for every bulkTransfer. 0 means unset and is replaced by 6000,
	 * because bulkTransfer would treat 0 as waiting without limit.
	 */
	int iTimeout = 0;
	private String originLog = "USB";
	private Context usbContext;
    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();
    protected byte[] mWriteBuffer;
    protected byte[] mReadBuffer;
    protected boolean mEnableAsyncReads = true;
    private UsbInterface mControlInterface;
    private UsbInterface mDataInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;


	/**
	 * Construtor da classe UsbTellevia.
	 * 
	 * @param mpComunicacao
	 *            parâmetro utilizado para definir os dados de comunicacão.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	public UsbTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException {
		try {
			// NOME is kept out of the loop below so that its "##" rewrite, for example "##CX" to
			// "USB_CX", is not overwritten. Without NOME the name becomes null.
			originLog = mpComunicacao.get("NOME");
			if ((originLog != null) && (originLog.startsWith("##"))) {
				originLog = "USB_" + originLog.substring(2);
			}
			log(1, "Entrada de criacao");
			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			String key = "";
			while (itKeys.hasNext()) {
				key = itKeys.next();
				// Only TIMEOUT has an effect; setParameter ignores other keys without raising an
				// error.
				if ((!key.equals("NOME")) && (!key.equals("TIPO"))) {
					setParameter(key, mpComunicacao.get(key));
				}
			}
            // Covers a map that has no TIMEOUT key.
            if(iTimeout == 0)
                iTimeout = 6000;
            setContext(context);
			log(16, "Saida de criacao");
		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Criacao nao pode ser realizada [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}
	}

	/**
	 * Metodo responsavel pro iniciar comunicacao com a porta USB.
	 *
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException {
        log(1, "Iniciando comunicacao com a porta USB");

        // Needs the context that the constructor stores through setContext.
        mManager = (UsbManager) usbContext.getSystemService(Context.USB_SERVICE);
        fnListarDispositivoUSB(mManager);
        // requestPermission returns at once, and the answer arrives later as a broadcast to this
        // intent. openDevice runs without waiting for that answer.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(usbContext, 0, new Intent(usbContext.getPackageName() + ".USB_PERMISSION"), 0);
        mManager.requestPermission(mDevice, mPermissionIntent);
        UsbDeviceConnection connection = mManager.openDevice(mDevice);
        if (connection == null) {
            throw new TelleviaComunicacaoException("Erro ao realizar abertura de comunicacao USB");
        }

        mConnection = connection;

        boolean opened = false;
        try {
            // Interface 0 is the control side and interface 1 carries data. Passing force as true
            // lets the claim detach a kernel driver that holds the interface.
            mControlInterface = mDevice.getInterface(0);

            if (!mConnection.claimInterface(mControlInterface, true)) {
                throw new TelleviaComunicacaoException("Erro ao realizar abertura de comunicacao USB");
            }

            mControlEndpoint = mControlInterface.getEndpoint(0);

            mDataInterface = mDevice.getInterface(1);

            if (!mConnection.claimInterface(mDataInterface, true)) {
                throw new TelleviaComunicacaoException("Erro ao realizar abertura de comunicacao USB");
            }

            // On the data interface, endpoint 1 reads and endpoint 0 writes; lerDados and
            // escreverDados rely on this pairing.
            mReadEndpoint = mDataInterface.getEndpoint(1);
            mWriteEndpoint = mDataInterface.getEndpoint(0);

            opened = true;
        } finally {
            // Any failure above leaves mConnection null, so isConnected reports false and fechar
            // reports the port as already closed.
            if (!opened) {
                mConnection = null;
            }
        }
    }

	/**
	 * Metodo responsavel pro encerrar comunicacao com a porta USB.
	 *
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public void fechar() throws TelleviaComunicacaoException {
        log(1, "Encerrando comunicacao com a porta USB");

        try {
            // Closing twice is an error, so check isConnected first when the state is unknown.
            if (mConnection == null) {
                throw new TelleviaComunicacaoException("Porta USB ja fechada");
            }

            mConnection.close();
            mConnection = null;
        } catch (TelleviaComunicacaoException dce) {
            throw new TelleviaComunicacaoException("Erro ao encerrar a conexao com a porta USB");
        }
    }

    private UsbEndpoint mControlEndpoint;

	/**
	 * Metodo responsavel pela escrita de dados em comunicacao com a porta USB.
	 *
	 * @param dados
	 *            dados a serem enviados através da comunicacão.
	 * @return verdadeiro quando a escrita dos dados na comunicacão tenha sido efetuada com sucesso, e falso quando a comunicacão gerou algum erro.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
        log(1, "Realizando escrita na porta USB");

        byte[] btBytes;
        byte[] btBytesAux;
        boolean bRetorno = true;
        int iTamanhoBytes;
        int iTamanhoBytesAux;
        int iQuantidadeBytes = 0;
        int iControleFluxo = 25000;

        try {
            btBytes = dados.getBytes("ISO-8859-1");

            iTamanhoBytes = btBytes.length;

            // Payloads of 25000 bytes or more go out in 25000-byte blocks. A payload of exactly
            // 25000 bytes already takes this path.
            if(iTamanhoBytes >= iControleFluxo) {

                int iControle = 0;
                int iControleEscrita = iControleFluxo;
                int j = 0;

                // Worked example: 60000 bytes take three transfers if each reports a full block.
                // The copy window runs from iControle to iControleEscrita, and both advance by the
                // count the transfer reports, so a short transfer resumes from the first byte not
                // yet confirmed.
                while(iControle < iTamanhoBytes) {

                    iQuantidadeBytes = 0;

                    btBytesAux = new byte[iControleFluxo];

                    for (int i = iControle; i < iControleEscrita; i++ ) {

                        if (i == iTamanhoBytes) {
                            break;
                        }

                        btBytesAux[j] += btBytes[i];

                        j++;
                    }

                    j = 0;

                    iTamanhoBytesAux = Math.min(btBytesAux.length, iTamanhoBytes - iControle);

                    iQuantidadeBytes = (mConnection.bulkTransfer(mWriteEndpoint, btBytesAux, iTamanhoBytesAux, iTimeout));

                    // Zero or a negative count ends the write with an exception, so the method
                    // only ever returns true.
                    if (iQuantidadeBytes <= 0) {
                        bRetorno = false;
                        throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                    } else {
                        bRetorno = true;
                    }

                    iControle += iQuantidadeBytes;
                    iControleEscrita += iQuantidadeBytes;

                    try {
                        // A 250 ms pause follows every block, so 100000 bytes spend at least one
                        // second in pauses. An interrupted sleep ends the write with an exception.
                        Thread.sleep(250);
                    } catch (Exception e) {
                        throw new TelleviaComunicacaoException("Timeout para escrita na porta USB");
                    }

                    log(1, "Quantidade de bytes escritos = [" + iQuantidadeBytes + "]");
                }
            } else {
                iQuantidadeBytes = (mConnection.bulkTransfer(mWriteEndpoint, btBytes, iTamanhoBytes, iTimeout));

                if (iQuantidadeBytes <= 0) {
                    bRetorno = false;
                    throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                } else {
                    bRetorno = true;
                }

                log(1, "Quantidade de bytes escritos = [" + iQuantidadeBytes + "]");
            }
        } catch (TelleviaComunicacaoException dce) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + dce.getMessage());
        } catch (Exception e) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + e.getMessage());
        }

        return bRetorno;
	}

	/**
	 * Metodo responsavel pela leitura de dados em comunicacao com a porta USB.
	 *
	 * @param bufferLeitura
	 *            buffer de leitura para receber os dados de leitura do processamento.
	 * @return verdadeiro quando a leitura dos dados na comunicacão tenha sido efetuada com sucesso.
	 * @throws TelleviaComunicacaoException
	 *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
	 */
	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException {
        log(1, "Realizando leitura na porta USB");

        int iBytesLidos;
        boolean bRetorno = true;

        try {
            // At most 5 bytes are read per call, and all 5 buffer positions are written even on a
            // short read. bufferLeitura therefore needs at least 5 chars; a smaller one fails with
            // a wrapped index error.
            byte[] btLeitura = new byte[5];

            iBytesLidos = (mConnection.bulkTransfer(mReadEndpoint, btLeitura, btLeitura.length, iTimeout));

            // Reading zero bytes within the timeout is not an error here; the call still returns
            // true.
            if(iBytesLidos < 0) {
                bRetorno = false;
                throw new TelleviaComunicacaoException("Erro ao realizar leitura na porta USB");
            } else {
                bRetorno = true;
            }
            for(int i = 0; i < btLeitura.length; i++) {
                // Each char is the signed byte plus 128, so 0x00 gives 128, 0x7F gives 255 and
                // 0x80 (−128) gives 0. Positions the transfer did not fill hold 0 and so become
                // 128.
                bufferLeitura[i] = (char)(btLeitura[i] + 128);
            }
        } catch (TelleviaComunicacaoException dce) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + dce.getMessage());
        } catch (Exception e) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + e.getMessage());
        }

        return bRetorno;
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
            if (chave.equals("TIMEOUT")) {
                // The value is stored before the checks, so a negative value stays in iTimeout
                // after the exception. A non-numeric value is wrapped as a configuration error.
                iTimeout = Integer.valueOf(valor);

                // Same rule as the constructor: 0 would mean a bulkTransfer with no time limit.
                if (iTimeout == 0) {
                    iTimeout = 6000;
                }

                if (iTimeout < 0) {
                    throw new TelleviaComunicacaoException("[USB] Parametro TIMEOUT invalido");
                }

            }
        } catch (TelleviaComunicacaoException dce) {
            log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
            throw dce;
        } catch (Exception e) {
            log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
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
			// Only TIMEOUT is known; any other key returns null without raising an error.
			if (chave.equals("TIMEOUT")) {
				strReturn = "" + this.iTimeout;
			}
		} catch (TelleviaComunicacaoException dce) {
			log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
		}
		return strReturn;
	}

	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException {
		this.usbContext = context;
	}

	/**
     * Metodo responsavel pro avaliar se a comunicacao está conectada a porta de comunicacao USB.
     *
     * @return verdadeiro quando conectado, e falso quando não conectado.
     * @throws TelleviaComunicacaoException
     *             {@link TelleviaComunicacaoException} throws {@link TelleviaComunicacaoException}.
     */
	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
        boolean bRetorno = false;

        try {
            // Reflects only whether iniciar succeeded and fechar has not run since; an unplugged
            // device still reads as connected.
            if (mConnection == null) {
                bRetorno = false;
            } else {
                bRetorno = true;
            }
        }  catch (TelleviaComunicacaoException dce) {
            throw new TelleviaComunicacaoException("Erro na conexao da porta USB");
        }

        return bRetorno;
    }

    @Override
    public boolean escreverDados(byte[] dados) throws TelleviaComunicacaoException {
        // ISO-8859-1 maps each byte to one char and back, so the bytes go out unchanged.
        return escreverDados(new String(dados, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Override
    protected void log(int level, String msgTrace) {
        // This class keeps its own originLog, so it logs under it instead of the base field.
        TelleviaLogger.getReference().log(level, originLog, msgTrace);
    }

    @Override
    public void escreverQrCode(String qrCode) throws TelleviaComunicacaoException {

    }

    public void fnListarDispositivoUSB(UsbManager usbManager) throws TelleviaComunicacaoException {
	    try {
            UsbDevice tempUsbDevice = null;

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            // Procura o dispositivo pelo ProductId e VendorId
            while (deviceIterator.hasNext()) {
                tempUsbDevice = deviceIterator.next();

                if (tempUsbDevice != null) {
                    int idProduto = tempUsbDevice.getProductId();
                    int idVendor = tempUsbDevice.getVendorId();

                    // The first device whose product and vendor ids match is taken. With several
                    // matches, the pick follows the map's unspecified iteration order.
                    if ((idProduto == 5) && (idVendor == 9144)) {
                        mDevice = tempUsbDevice;
                        break;
                    }
                }
            }

            // mDevice keeps an earlier match, so once a device has been found this check no longer
            // fails on later calls.
            if(mDevice == null) {
                throw new TelleviaComunicacaoException("Nao existem dispositivos conectados");
            }
        } catch (TelleviaComunicacaoException dce) {
            throw new TelleviaComunicacaoException("Erro ao efetuar comunicacao com porta USB: " + dce.getMessage());
        }
    }

    private UsbDevice mDevice;

}
