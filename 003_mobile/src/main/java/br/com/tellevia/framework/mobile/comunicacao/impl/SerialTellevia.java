/*
 * Drives an FTDI USB serial adapter through the D2xx library as one implementation of
 * AComunicacao. The constructor reads a key/value map, passes each setting key through
 * setParameter, checks that port, baud rate and timeout were set, and enumerates the attached FTDI
 * devices. iniciar must then be called to open the device at the configured index and push the
 * line settings to it. escreverDados sends a string as ISO-8859-1 bytes. lerDados polls every 100
 * ms until a carriage return arrives or the timeout runs out, then copies the text into the
 * caller's char array.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.Iterator;
import java.util.Map;

public class SerialTellevia extends AComunicacao{

    private static final long serialVersionUID = -91621607801385675L;

    /**
     * Obtained once in the constructor; iniciar reuses it to re-enumerate and open devices.
     */
    private D2xxManager ftdiMan;
    /**
     * Null until iniciar opens a device; isConnected, fechar and the I/O methods all test it
     * before use.
     */
    private FT_Device ftdiDev;
    /**
     * Device index handed to openByIndex; -1 marks it unset so the constructor can reject a map
     * with no PORTA key.
     */
    private int porta = -1;
    /**
     * -1 marks it unset; setParameter accepts only 9600 or 115200.
     */
    private int baud = -1;
    /**
     * Read timeout in milliseconds, which lerDados turns into a count of 100 ms polls.
     */
    private int timeout = 6000;
    /**
     * These line settings start as raw defaults and hold until setParameter replaces them with
     * D2xxManager constants; configuraParametros applies them.
     */
    private short flowControl = 0;
    private byte dataBit = 8;
    private byte stopBit = 0;
    private byte parity = 0;
    /**
     * Device count from the most recent createDeviceInfoList call.
     */
    private int devCount;
    private Context context;
    /**
     * Scratch array that each polled chunk is read into before lerDados scans it for the
     * terminator.
     */
    private byte[] bufferRead = new byte[2048];

    /**
     * Builds and validates the configuration but does not open the device; any failure, including
     * a NumberFormatException from a bad number, reaches the caller as
     * TelleviaComunicacaoException.
     */
    public SerialTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException{
        try{

        	// The log origin comes from NOME; a leading "##" is replaced, so "##A1" becomes
        	// "SERIAL_A1".
        	originLog = mpComunicacao.get("NOME");
        	if (originLog != null && originLog.startsWith("##")) {
        		originLog = "SERIAL_"+originLog.substring(2);
        	}
            log(1, "Entrada de criação.");
            
            if (context == null)
                throw new TelleviaComunicacaoException("Impossível de criar a Comunicação SERIAL. Parâmetro Context NULO!");
            
            String key = "";
            
            // NOME is skipped because it was handled above, and TIPO because it only names the
            // type; every other key must be one that setParameter knows, or construction fails.
            for (Iterator<String> itKeys = mpComunicacao.keySet().iterator(); itKeys.hasNext();) {
                key = itKeys.next();
                //pula o Nome pois ja foi setado, pula a identificação do tipo
                if (!(key.equals("NOME") || key.equals("TIPO")))
                	setParameter(key,mpComunicacao.get(key));
            }
            
            // porta and baud keep their -1 defaults when the map lacks PORTA or VELOCIDADE, so
            // these checks catch missing keys; values that are present but bad were already
            // rejected by setParameter.
            if (porta < 0)
            	throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
            
            if (baud <= 0)
            	throw new TelleviaComunicacaoException("Parâmetro Obrigatório PORT não encontrado ou está mal formatado!");
            
            if (timeout <= 0)
            	throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");

            setContext(context);
            this.ftdiMan = D2xxManager.getInstance(context);
            // Enumerates only to fill devCount; iniciar enumerates again before opening, so a
            // device plugged in after construction is still found.
            this.devCount = this.ftdiMan.createDeviceInfoList(context);
            log(16, "Saída de criação.");

        }catch(TelleviaComunicacaoException dce){
            log(65536,"Criação não pode ser realizada [Causa: " + dce.getMessage() + "]");
            throw dce;
        }catch(Exception e){
            log(65536,"Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
        }
    }

    @Override
    public void iniciar() throws TelleviaComunicacaoException {
        try{
        	// Allows reconnecting: an already open device is closed before it is reopened.
        	if (isConnected())
        		fechar();
            this.devCount = this.ftdiMan.createDeviceInfoList(this.context);
            if (this.devCount <= 0)
                throw new TelleviaComunicacaoException("Erro ao tentar iniciar a comunicação! Não foi encontrado um canal USB valido!");
            // The result is checked through isConnected rather than assuming the open succeeded.
            ftdiDev = ftdiMan.openByIndex(context, porta);
            if (!isConnected())
            	throw new TelleviaComunicacaoException("Erro ao tentar iniciar a comunicação! Dispositivo Usb inválido, ou não conectado corretamente!");
            
            // Line settings reach the hardware only here, so a setParameter call made after
            // iniciar takes effect only on the next iniciar.
            configuraParametros();
            
        }catch(TelleviaComunicacaoException dce){
        	// Every failure path closes the device so that a half-configured handle is not left
        	// open.
        	fechar();
            log(65536, dce.getMessage());
            throw dce;
        }catch(Exception e){
        	fechar();
            log(65536, "O Stream não pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
            throw new TelleviaComunicacaoException("O Stream não pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]" );
        }
    }


    @Override
    public void fechar() throws TelleviaComunicacaoException {
		// Does nothing if no device was ever opened or it is already closed; the lock serializes
		// closing with any other code that synchronizes on the same handle.
		if (ftdiDev != null) {
			synchronized (ftdiDev) {
				if (ftdiDev.isOpen())
					ftdiDev.close();
			}
		}
    }

    @Override
    public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
        try{
            if (!isConnected())
                throw new TelleviaComunicacaoException("O dispositivo esta inválido ou desconectado!");
            
            
            ftdiDev.setLatencyTimer((byte)16);
            // ISO-8859-1 encodes every char as one byte, so dados.length() equals OutData.length
            // and the whole array is written; a char outside that charset becomes a single
            // replacement byte.
            byte[] OutData = dados.getBytes("ISO8859-1");
            int dadosEscritos = ftdiDev.write(OutData, dados.length());
            // Success only needs a positive count, so writing 3 of 10 bytes still returns true.
            if (dadosEscritos > 0) 
            	return true;
            else
                throw new TelleviaComunicacaoException("Não foi possível escrever os dado no Stream! Favor rever sua conexão! (Dados Escritos = "+dadosEscritos+")");
            
        }catch(TelleviaComunicacaoException dce){
            log(65536, dce.getMessage());
            throw dce;
        }catch(Exception e){
            log(65536,"Não foi possível escrever os dados no Stream! [Causa: " +  e.getMessage() + "]");
            throw new TelleviaComunicacaoException("Não foi possível escrever os dados no Stream! [Causa: " +  e.getMessage() + "]");
        }
    }

    /**
     * Returns the text received before the first carriage return, without it, left-aligned in
     * bufferLeitura and padded with spaces.
     */
    @Override
    public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException{
        // Counts 100 ms polls against the limit derived from timeout.
        int attempt = 0;
        boolean lendo = true;

    	// Declared outside the try so that the timeout handler can still return the partial text.
    	String strRet = "";
        try{
            if (isConnected()){
                // The limit is 10 polls per second of timeout, using integer division: with 6000
                // ms the check throws once attempt reaches 61, after 61 polls; any timeout under
                // 1000 ms gives a limit of 0, so only one poll runs.
                while (lendo){
                	//deve entrar aqui 10 vezes por segundo(100 milisegundos)
                	if(attempt>(10*(timeout/1000)))
                		throw new TelleviaComunicacaoException("Tempo de resposta excedido!");
                	
                	// An interrupt is swallowed, which clears the thread's interrupt status, and
                	// polling continues.
                	try{Thread.sleep(100);}catch (InterruptedException e){}
                	
                	// Number of bytes waiting in the device's receive queue, all of which are read
                	// in one call.
                	int iavailable = ftdiDev.getQueueStatus();
                	if(iavailable>0){
                		ftdiDev.read(bufferRead, iavailable);
                        for(int i = 0; i < iavailable; i++){
                        	// Bytes after the carriage return in the same chunk are discarded: a
                        	// chunk "OK\rXY" yields "OK", and XY is lost.
                        	if((char)bufferRead[i] == '\r'){
                            	lendo = false;
                            	break;
                        	}
                            strRet = strRet + (char)bufferRead[i];
                        }
                    }
                	attempt++;
                }
                return tranfereRetornoLeitura(strRet, bufferLeitura);
            }else
                throw new TelleviaComunicacaoException("O dispositivo esta inválido ou desconectado!");

        }catch(TelleviaComunicacaoException dce){
        	// A timeout with partial text counts as a successful read, so "AB" with no carriage
        	// return is returned as if complete; only an empty or all-blank result closes the
        	// device and rethrows, which includes the disconnected case.
        	if (!strRet.trim().equals("")){
        		return tranfereRetornoLeitura(strRet, bufferLeitura);
        	}else{
        		log(256,"... Exceção de comunicação!! CAUSE : " + dce.getCause());
                fechar();
                throw dce;
        	}
        }catch(Exception e){
            // Any other failure, such as a read error, closes the device before being wrapped.
            fechar();
            throw new TelleviaComunicacaoException("Erro de conexão! [Causa: " + e.getMessage() + "]" );
        }
    }



    /**
     * Only stores values in fields. A numeric field can be left holding a rejected value:
     * VELOCIDADE "4800" sets baud to 4800 before the switch throws.
     */
    @Override
    public void setParameter(String chave, String valor) throws TelleviaComunicacaoException{
        try{
            log(257,"Definindo um parametro ["+ valor +"]");

            if (chave.equals("PORTA")){
                porta = Integer.parseInt(valor);
                if (porta < 0)
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro PORT["+porta+"] está mal formatado!");
            }else if (chave.equals("VELOCIDADE")){
                baud = Integer.parseInt(valor);
                if (baud <= 0)
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro VELOCIDADE["+baud+"] está mal formatado!");
                else
                    switch(baud){
                        // Only these two rates pass; every other positive value throws.
                        case 9600:
                            break;
                        case 115200:
                            break;
                        default:
                            throw new TelleviaComunicacaoException("[SERIAL] O Valor do parametro VELOCIDADE nao existe!["+baud+"]");
                    }
            }else if (chave.equals("TIMEOUT")){
                timeout = Integer.parseInt(valor);
                if (timeout <= 0)
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro TIMEOUT["+ timeout +"] está mal formatado!");
            }else if (chave.equals("CONTROLEFLUXO")){
				// Text values are matched case-sensitively with equals, so "nenhum" is rejected.
				if (valor == null)
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro CONTROLEFLUXO nulo!");
				else if (valor.equals("NENHUM")) 
					this.flowControl = D2xxManager.FT_FLOW_NONE;
				else if (valor.equals("XONXOFF"))
					this.flowControl = D2xxManager.FT_FLOW_XON_XOFF;
				else if (valor.equals("RTSCTS"))
					this.flowControl = D2xxManager.FT_FLOW_RTS_CTS;
				else
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro CONTROLEFLUXO[" + valor
									+ "] está mal formatado!");
            }else if (chave.equals("DATABIT")){
				if (valor == null)
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro DATABIT nulo!");
				else if (valor.equals("8"))
					this.dataBit = D2xxManager.FT_DATA_BITS_8;
				else if (valor.equals("7"))
					this.dataBit = D2xxManager.FT_DATA_BITS_7;
				else
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro DATABIT[" + valor
									+ "] está mal formatado!");
            }else if (chave.equals("STOPBIT")){
				if (valor == null)
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro STOPBIT nulo!");
				else if (valor.equals("1"))
					this.stopBit = D2xxManager.FT_STOP_BITS_1;
				else if (valor.equals("2"))
					this.stopBit = D2xxManager.FT_STOP_BITS_2;
				else
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro STOPBIT[" + valor
									+ "] está mal formatado!");
            }else if (chave.equals("PARIDADE")){
				if (valor == null)
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro PARIDADE nulo!");
				else if (valor.equals("NONE")) 
					this.parity = D2xxManager.FT_PARITY_NONE;
				else if (valor.equals("EVEN"))
					this.parity = D2xxManager.FT_PARITY_EVEN;
				else if (valor.equals("MARK"))
					this.parity = D2xxManager.FT_PARITY_MARK;
				else if (valor.equals("ODD"))
					this.parity = D2xxManager.FT_PARITY_ODD;
				else if (valor.equals("SPACE"))
					this.parity = D2xxManager.FT_PARITY_SPACE;
				else
					throw new TelleviaComunicacaoException(
							"[SERIAL] Parametro PARIDADE[" + valor
									+ "] está mal formatado!");
            }else if (chave.equals("NOME")){
        		// Unlike the constructor, this stores NOME exactly as given, with no "##" rewrite.
        		originLog = valor;
                if (originLog == null) 
                	throw new TelleviaComunicacaoException("[SERIAL] Parametro NOME nulo!");
            }else if (chave.equals("TIPO"))
            	;
            else
                throw new TelleviaComunicacaoException("[SERIAL] Parâmetro '" + chave + "' não reconhecido.");

            log(272,"Novo parametro definido!");
            
        }catch(TelleviaComunicacaoException dce){
            log(65536,"Novo parametro não pode ser definido! [Causa: " + dce.getMessage() + "]");
            throw dce;
        }catch(Exception e){
            log(65536,"Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
        }
    }

    /**
     * Reverses setParameter: numeric settings come back as decimal strings, and line settings as
     * the same words setParameter accepts. A line-setting field whose value matches none of the
     * listed D2xxManager constants yields null, and TIPO is not readable and throws.
     */
    @Override
    public String getParameter(String chave)throws TelleviaComunicacaoException{
        String strReturn = null;
        
        try{
            log(257,"Retornando o valor da chave ["+chave+"]");
            
            if (chave.equals("PORTA"))
                strReturn = porta+"";
            else if (chave.equals("VELOCIDADE"))
                strReturn = baud+"";
            else if (chave.equals("TIMEOUT"))
                strReturn = timeout+"";
			else if (chave.equals("CONTROLEFLUXO")){
				switch (this.flowControl) {
				case D2xxManager.FT_FLOW_NONE:
					strReturn = "NENHUM";
					break;
				case D2xxManager.FT_FLOW_XON_XOFF:
					strReturn = "XONXOFF";
					break;
				case D2xxManager.FT_FLOW_RTS_CTS:
					strReturn = "RTSCTS";
					break;
				default:
					break;
				}
			}else if (chave.equals("DATABIT")){
				switch (this.dataBit) {
				case D2xxManager.FT_DATA_BITS_7:
					strReturn = "7";
					break;
				case D2xxManager.FT_DATA_BITS_8:
					strReturn = "8";
					break;
				default:
					break;
				}
			}else if (chave.equals("STOPBIT")){
				switch (this.stopBit) {
				case D2xxManager.FT_STOP_BITS_1:
					strReturn = "1";
					break;
				case D2xxManager.FT_STOP_BITS_2:
					strReturn = "2";
					break;
				default:
					break;
				}
			}else if (chave.equals("PARIDADE")){
				switch (this.parity) {
				case D2xxManager.FT_PARITY_EVEN:
					strReturn = "EVEN";
					break;
				case D2xxManager.FT_PARITY_NONE:
					strReturn = "NONE";
					break;
				case D2xxManager.FT_PARITY_MARK:
					strReturn = "MARK";
					break;
				case D2xxManager.FT_PARITY_ODD:
					strReturn = "ODD";
					break;
				case D2xxManager.FT_PARITY_SPACE:
					strReturn = "SPACE";
					break;
				default:
					break;
				}
			}else if (chave.equals("NOME"))
        		strReturn = originLog;
            else
                throw new TelleviaComunicacaoException("[SERIAL] Chave '" + chave + "' não reconhecida.");

            log(272,"Retornando o Valor "+strReturn);
        }catch(TelleviaComunicacaoException dce){
            log(65536,"Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
            throw dce;
        }catch(Exception e){
            log(65536,"Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
        }

        return strReturn;

    }

    /**
     * Defers to the handle's own open state, and is false before the first successful iniciar.
     */
    @Override
    public boolean isConnected() throws TelleviaComunicacaoException {
    	if (ftdiDev != null)
    		return ftdiDev.isOpen();
    	else
    		return false;
    }

	/**
	 * Only stores the context, which iniciar uses for its next enumeration and open.
	 */
	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException {
		this.context = context;
	}
	
	/**
	 * Needs an open ftdiDev and is called only from iniciar after the open check; the bit mode is
	 * reset before the baud rate and framing are set.
	 */
	private void configuraParametros(){
		ftdiDev.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
		ftdiDev.setBaudRate(baud);
		ftdiDev.setDataCharacteristics(dataBit, stopBit, parity);
		// 0x11 and 0x13 are passed as the XON and XOFF characters.
		ftdiDev.setFlowControl(flowControl, (byte) 0x11, (byte) 0x13);
	}

	/**
	 * Blanks the whole buffer before the size check, so an oversized reply leaves the caller's
	 * array all spaces when it throws; "OK" into a 5-char buffer gives 'O','K',' ',' ',' '.
	 */
	private boolean tranfereRetornoLeitura(String strRet, char[] bufferLeitura)throws TelleviaComunicacaoException {
		for (int i=0; i<bufferLeitura.length; i++){
			bufferLeitura[i]= ' ';
		}
		
        char swap[] = strRet.toCharArray();
        if (swap.length > bufferLeitura.length)
            throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + swap.length + "] é maior que o Buffer de Leitura[" + bufferLeitura.length + "].");

        for(int i = 0; i < swap.length; i++)
            bufferLeitura[i] = swap[i];

        return true;
	}
	
}
