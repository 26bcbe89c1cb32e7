package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Bluetooth implementation over an RFCOMM socket. A background ReadTask collects lines ending in
 * CR, and lerDados consumes the latest one. Either ADDRESS or NAME is required. TIMEOUT is roughly
 * in seconds (default 6), ATTEMPTS defaults to 10, and CHARSET to ISO-8859-1.
 */
@SuppressLint("NewApi")
public class BluetoothTellevia extends AComunicacao 
{
	private BluetoothSocket socketB = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice device = null;
	private Thread serviceExec = null;
	private boolean connected = false;
	private String strRetornoBluetooth = "";
	/**
	 * This lock is static, so every BluetoothTellevia instance shares it to guard the response
	 * buffer.
	 */
	private static Object objSync = new Object();
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;
	/**
	 * This is the number of 100 ms polls while waiting for the adapter to turn on, so 10 gives
	 * about 1 second.
	 */
	private int attempts = 10;
	private int timeout = 6;
	private String address = null;
	private String name = null;
	private String originLog = "BLUETOOTH";
	private String charset = "ISO-8859-1";
	private Context context;

	/**
	 * Validates the parameters and switches the adapter on, but does not connect; iniciar does
	 * that. Any other exception, such as a non-numeric TIMEOUT, is wrapped in
	 * TelleviaComunicacaoException.
	 */
	public BluetoothTellevia(Context context, Map<String, String> mpComunicacao) throws TelleviaComunicacaoException
	{
		try {			
			//definição do Log
			originLog = mpComunicacao.get("NOME");
			if(originLog != null && originLog.startsWith("##")){
				originLog = "BLUETOOTH_"+originLog.substring(2);
			}
			this.log(1, "Entrada de criação.");
			// NOME is handled above and TIPO only selects the class, so only the remaining keys go
			// through setParameter, which rejects unknown keys.
			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			String key = "";
			//definição dos parâmetros
			while(itKeys.hasNext()){
				key = itKeys.next(); 
				if(!key.equals("NOME") && !key.equals("TIPO")){
					this.setParameter(key, mpComunicacao.get(key));			
				}				
			}
			// validação da definição dos parâmetros obrigatórios
			if((address == null && name == null)) 
			{
				// ADDRESS or NAME alone is enough. iniciar tries ADDRESS first.
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório ADDRESS não encontrado!");
			}
			if(attempts <= 0)
			{
				throw new TelleviaComunicacaoException("Parametro ATTEMPTS está mal formatado!");
			}
			if(timeout <= 0)
			{
				throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");
			}

			// Get the local Bluetooth adapter
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// Se getDefaultAdapter for nulo, então não tem adaptador Bluetooth
			if( mBtAdapter == null )
				throw new TelleviaComunicacaoException("Bluetooth não está presente ou está desligado.");

			// enable() returns before the adapter is on, hence the polling loop below.
			if( !mBtAdapter.isEnabled() )
				mBtAdapter.enable();                    

			int numTentativas = 1;
			while(mBtAdapter.getState() != BluetoothAdapter.STATE_ON )
			{
				// With attempts = 10 the loop sleeps 10 times, giving the adapter about 1 second
				// to reach STATE_ON.
				if( numTentativas > attempts )
					throw new TelleviaComunicacaoException("Bluetooth não está presente ou está desligado.");

				numTentativas++;
				Thread.sleep(100);
			}
			this.setContext(context);
			this.log(16, "Saída de criação.");
			
		}catch (TelleviaComunicacaoException dce) {			
			this.log(0x00010000, "Criação não pode ser realizada [Causa: "+dce.getMessage()+"]");
			throw dce;
		} catch (Exception e) {
			this.log(0x00010000, "Erro nos parametros de inicializacao! [Causa: "+e.getMessage()+"]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: "+e.getMessage()+"]");	
		}		
	}

	/**
	 * Searches only bonded devices, so the target must already be paired. Any failure calls fechar
	 * and is rethrown as TelleviaComunicacaoException.
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException {
		try {
			//se houver outra conexão fecha antes
			if(connected)
				fechar();

			// Aguarda o início da descoberta de dispositivos Bluetooth e a cancela em seguida
			boolean descobertaIniciada = mBtAdapter.startDiscovery();
			// Waits, for at most ATTEMPTS polls of 100 ms, until discovery has actually started so
			// that cancelDiscovery stops a running discovery before the connect.
			int numTentativas = 1;
			while( descobertaIniciada && !mBtAdapter.isDiscovering() && numTentativas <= attempts )
			{
				numTentativas++;
				Thread.sleep(100);
			}
			mBtAdapter.cancelDiscovery();

			Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
			if(devices.isEmpty())
				throw new TelleviaComunicacaoException("Não foi achado nenhum dispositivo para realizar a comunicação.");

			//Se foi fornecido o address, assume o primeiro dispositivo presente com o mesmo address
			if(address != null)
			{
				for(BluetoothDevice bt: devices)
				{
					// Android reports addresses in upper case, and this match is exact, so ADDRESS
					// must use the same form.
					if(bt.getAddress().equals(address)){
						device = bt;							
						break;
					}
				}
			}

			//Se o dispositivo ainda não foi achado e o name está definido, assume o primeiro dispositivo com o mesmo nome
			if(device == null && name != null)
			{
				for(BluetoothDevice bt: devices)
				{
					if(name.equals(bt.getName())){
						device = bt;
						break;
					}
				}
			}

			if(device == null )
				throw new TelleviaComunicacaoException("Não foi achado nenhum dispositivo para realizar a comunicação. Address ("+address+")");

			//Usa o canal 1 na Comunicação RFCOMM
			Method m = device.getClass().getMethod("createRfcommSocket", int.class);
			// createRfcommSocket is not public API, so it is reached by reflection. The channel is
			// fixed at 1.
			socketB =  (BluetoothSocket) m.invoke(device, 1); 

			socketB.connect();
			dosEnviaDados = new DataOutputStream(socketB.getOutputStream());
			disRecebeDados = new DataInputStream(socketB.getInputStream());

			// connected must be true before the reader starts, since ReadTask loops only while it
			// holds.
			connected = true;
			serviceExec = new Thread(new ReadTask(this.disRecebeDados));
			serviceExec.start();

		} catch (Exception e) {
			this.fechar();
			this.log(0x00010000, "Erro na inicialização da Comunicação! [Causa: "+e.getMessage()+"]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: "+e.getMessage()+"]");
		}
	}

	/**
	 * Does nothing when not connected. Closing the socket unblocks the read in ReadTask. The flag
	 * is cleared in finally, so a failed close still leaves the object disconnected.
	 */
	@Override
	public void fechar() throws TelleviaComunicacaoException {
		try {
			if(!connected)
				return;
			this.serviceExec.interrupt();
			if(this.socketB != null )
				this.socketB.close();
			if(this.dosEnviaDados != null){
				this.dosEnviaDados.close();
			}
			if(this.disRecebeDados != null){
				this.disRecebeDados.close();}
		}catch (Exception e) {
			throw new TelleviaComunicacaoException("O Stream não pode ser fechado corretamente! [Causa: "+e.getMessage()+"]");
		}finally{
			connected = false;
		}

	}

	/**
	 * Returns false without error when not connected. An IOException is treated as a lost link and
	 * closes the connection; other errors, such as an unknown charset, leave it open.
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException {
		try{
			//caso não estiver conectado não escreve os dados
			if(!connected)
				return false;
			socketB.getOutputStream().write(dados.getBytes(charset));
		}catch(IOException e){
			this.fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: "+e.getMessage()+"]");
		}catch(Exception e){
			throw new TelleviaComunicacaoException("Não foi possível escrever os dados no Stream! [Causa: "+e.getMessage()+"]");
		}
		return true;
	}

	@Override
	public boolean escreverDados(byte[] dados) throws TelleviaComunicacaoException {
		try{
			if(!connected)
				return false;
			socketB.getOutputStream().write(dados);
		}catch(IOException e){
			this.fechar();
			throw new TelleviaComunicacaoException("Impossível de escrever os dados! Erro de conexão! [Causa: "+e.getMessage()+"]");
		}
		return true;
	}

	/**
	 * Fills the buffer with the latest line from ReadTask, without its CR. Unused positions hold '
	 * ', not '\0'. A timeout, an oversized response or any other error closes the connection.
	 */
	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException {
		try{			
			String retorno = "";
			StringBuilder strRet = new StringBuilder(); 			
			//limpa retorno
			for(int i = 0; i < bufferLeitura.length; i++)
				bufferLeitura[i] = ' ';
			//Espera até que o "retorno" não esteja vazio ou até o tempo passar do timeout configurado
			int tempoEspera = 0;

			// Each pass waits 100 ms and adds 10, so 100 units are about 1 second. TIMEOUT 6
			// allows about 60 passes, roughly 6 seconds.
			while(tempoEspera/100 < timeout)
			{
				// getRetorno clears the stored line, so each response is delivered only once.
				retorno = getRetorno(); 

				//Se retornar algo, sai do laço
				if( !retorno.trim().equals("") )
					break;

				//Cria um sync para poder dar wait no thread
				synchronized( objSync ) {
					objSync.wait(100);
					tempoEspera += 10;
				}
			}

			//se não retornar completamente até o tempo limite lança uma exceção
			if((tempoEspera/100) >= timeout){
				throw new TelleviaComunicacaoException("Tempo de resposta excedido.");
			}

			strRet.append(retorno);
			int iLength = strRet.length();
			//Se o tamanho de retorno não cabe no buffer, então lança um erro
			if(iLength > bufferLeitura.length){
				// A response longer than the buffer fails instead of being truncated.
				throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + iLength + "] é maior que o Buffer de Leitura["+bufferLeitura.length+"].");
			}

			//coloca o retorno no buffer de saida
			for(int i = 0; i < iLength; i++){
				bufferLeitura[i] = strRet.charAt(i);
			}			
		}catch (Exception e) {
			this.fechar();
			throw new TelleviaComunicacaoException("Impossível de ler a saída de dados! Erro de conexão! [Causa: "+e.getMessage()+"]");
		}
		return true;
	}

	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException
	{
		String strReturn = null;
		try{
			this.log(0x00000101, "Retornando o valor da chave ["+chave+"]");
			if(chave.equals("ADDRESS"))
				strReturn = address;
			else if(chave.equals("NAME"))
				strReturn = name;
			else if(chave.equals("TIMEOUT"))
				strReturn =""+ timeout;
			else if(chave.equals("ATTEMPTS"))
				strReturn =""+ attempts;
			else if(chave.equals("NOME"))
				strReturn = originLog;
			else if(chave.equals("CHARSET"))
				strReturn = this.charset;
			else{
				throw new TelleviaComunicacaoException("[BLUETOOTH] Chave '"+chave+"' não reconhecida.");
			}
			this.log(0x00000110, "Retornando o Valor "+strReturn);
		} catch (TelleviaComunicacaoException dce) {
			this.log(0x00010000, "Erro ao retornar o valor da chave '"+chave+"'! [Causa: "+dce.getMessage()+"]");
			throw dce;
		} catch (Exception e) {
			this.log(0x00010000, "Erro nos parametros de configuração! [Causa: "+e.getMessage()+"]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: "+e.getMessage()+"]");
		}
		return strReturn;
	}

	/**
	 * Each value is validated as it is set. A non-numeric TIMEOUT or ATTEMPTS fails in parseInt
	 * and is wrapped. TIPO is accepted and ignored.
	 */
	@Override
	public void setParameter(String chave, String valor) throws TelleviaComunicacaoException
	{
		try{
			this.log(0x00000101, "Definindo um parametro ["+valor+"]");
			if(chave.equals("ADDRESS")){
				address = valor;
				if(address == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ADDRESS nulo!");
			}
			else if(chave.equals("NAME")){
				name = valor;
				if(name == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NAME nulo!");
			}
			else if(chave.equals("TIMEOUT") ){				
				timeout = Integer.parseInt(valor);
				if(timeout <= 0)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro TIMEOUT["+timeout+"] está mal formatado!");
			}
			else if(chave.equals("ATTEMPTS")){
				attempts = Integer.parseInt(valor);
				if(attempts <= 0)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ATTEMPTS["+attempts+"] está mal formatado!");
			}
			else if(chave.equals("NOME")){
				originLog = valor;
				if(originLog == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NOME nulo!");
			}
			else if(chave.equals("TIPO")){
				//o parâmetros TIPO serve para indicar qual será a instância da Comunicação
			}
			else if(chave.equals("CHARSET")){
				charset = valor;
				if(charset.equals("") || charset.equals(null))
					throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
			}
			else{
				throw new TelleviaComunicacaoException("[BLUETOOTH] Parâmetro '"+chave+"' não reconhecido.");
			}
			this.log(0x00000110, "Novo parametro definido!");
		} catch (TelleviaComunicacaoException dce) {
			this.log(0x00010000, "Novo parametro não pode ser definido! [Causa: "+dce.getMessage()+"]");
			throw dce;
		} catch (Exception e) {
			this.log(0x00010000, "Erro nos parametros de configuração! [Causa: "+e.getMessage()+"]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configuração! [Causa: "+e.getMessage()+"]");
		}
	}

	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException 
	{		
		this.context = context;
	}

	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
		return this.connected;
	}

	/**
	 * Este metodo salva o retorno lido do dispositivo.
	 * 
	 * @param newRetorno Dados a serem salvos.
	 */
	private void setRetorno(String newRetorno) {
		// Overwrites any line lerDados has not read yet, so only the most recent line is kept.
		synchronized (objSync) {
			this.strRetornoBluetooth = newRetorno;			
		}
	}

	/**
	 * Este metodo retorna os dados salvos pelo método setRetorno e limpa o valor salvo.
	 * 
	 * @return dados salvos.
	 */
	private String getRetorno(){
		String retorno;
		synchronized (objSync) {
			retorno = this.strRetornoBluetooth;
			this.strRetornoBluetooth = ""; 
		}
		return retorno;
	}


	/**
	 * Reads bytes until CR (13) and publishes the line through setRetorno. Each byte becomes the
	 * char with the same code, 0 to 255.
	 */
	class ReadTask implements Runnable
	{
		private DataInputStream inStream;
		public ReadTask(DataInputStream inStream)
		{
			this.inStream = inStream;
		}

		@Override
		public void run() {
			try{
				while(connected)
				{
					log(0x00000100, "lendo BlueTooth...");
					int caracter;
					String saida = "";
					String strRet = "";
					while((caracter = this.inStream.read()) >= 0)
					{
						if(caracter == 13){
							break;
						}
						strRet += (char)(caracter & 0xFF);					
					}
					saida = strRet;
					log(0x00000100, "LIDO !! ["+saida+"]");
					char[] format = saida.toCharArray();
					String mensagem = "";
					for(int i = 0; ((i<saida.length()) &&(format[i] != '\r')); i++)
					{			
						mensagem = mensagem + (char)(format[i] & 0xFF);
					}
					setRetorno(mensagem);				
					if(caracter < 0)
						throw new IOException("Fim do stream de dados.");
				}				
			}catch (Exception e) {
				// Once fechar has cleared connected, the failure from the closed stream is
				// ignored. Only failures on a live link are logged and close it.
				if( connected )
				{
					log(0x00010000, "Erro ao tentar realizar a leitura dos dados do Bluetooth. [Causa: "+e.getMessage()+"]");
					try {
						fechar();
					} catch (TelleviaComunicacaoException dce) {
						// a thread de leitura não pode propagar a exceção
					}
				}
			}
		}			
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
	@Override
	protected void log(int level, String msgTrace){
		// Overrides the base log() so entries use this class's own originLog field.
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}
}
