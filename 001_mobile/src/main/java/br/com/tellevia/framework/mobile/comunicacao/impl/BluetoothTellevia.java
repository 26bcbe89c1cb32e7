/*
 * Talks to a paired Bluetooth device over an RFCOMM socket, using settings taken from a key/value
 * map. The constructor applies each setting through setParameter, checks that an address or a name
 * was given, and turns the adapter on. iniciar then picks the bonded device, connects and starts a
 * ReadTask thread. That thread reads CR-terminated messages and stores the latest one under the
 * objSync lock, where lerDados polls for it until its timeout. escreverDados writes straight to
 * the socket. Read failures, and write I/O failures, close the connection through fechar, which
 * clears the connected flag that the reader loop depends on.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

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

@SuppressLint("NewApi")
public class BluetoothTellevia extends AComunicacao {

	private BluetoothSocket socketB = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice device = null;
	private Thread serviceExec = null;
	/**
	 * Set to true only once the socket and its streams are ready. ReadTask keeps reading while it
	 * is true, and escreverDados returns false while it is false.
	 */
	private boolean connected = false;

	/**
	 * Holds the last message published by the reader, with "" meaning nothing is waiting.
	 * getRetorno hands it out once and resets it, and a new message overwrites one that has not
	 * been read yet.
	 */
	private String strRetornoBluetooth = "";
	/**
	 * Static, so every instance shares one lock even though each instance has its own message
	 * field.
	 */
	private static Object objSync = new Object();	
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;	
	/**
	 * Number of 100 ms checks the constructor makes while waiting for the adapter to come on. It
	 * can be overridden through ATTEMPTS.
	 */
	private int attempts = 10;
	private int timeout = 6;
	private String address = null;
	private String name = null;
	private String originLog = "BLUETOOTH";
	
	
	public BluetoothTellevia(Map<String, String> mpComunicacao) throws TelleviaComunicacaoException 
	{
		try
		{
			originLog = mpComunicacao.get("NOME");
			if(originLog != null && originLog.startsWith("##"))
				originLog = new StringBuilder("BLUETOOTH_").append(originLog.substring(2)).toString();
			
			this.log(110, "Entrada de criação.");
			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			String key = "";
			
			while(itKeys.hasNext())
			{
				key = itKeys.next();
				// NOME is handled above and TIPO only chooses the class, so only the remaining
				// settings go through setParameter, which throws on any key it does not recognise.
				if(!key.equals("NOME") && !key.equals("TIPO"))
					this.setParameter(key, mpComunicacao.get(key));
			}
			
			// Checked only after every entry has been applied, because either ADDRESS or NAME can
			// meet the requirement.
			if(address == null && name == null)
				throw new TelleviaComunicacaoException("Parâmetro Obrigatório ADDRESS não encontrado!");
			else if(attempts <= 0)
				throw new TelleviaComunicacaoException("Parametro ATTEMPTS está mal formatado!");
			else if(timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT está mal formatado!");
			
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBtAdapter == null)
				throw new TelleviaComunicacaoException("Bluetooth não está presente ou está desligado.");
			
			if(!mBtAdapter.isEnabled())
			{
				mBtAdapter.enable();
			}

			// Wait for the adapter to be switched on, at most 'attempts' times
			int numTentativas = 1;
			// With the default of 10 attempts, the loop sleeps at most 10 times, about one second.
			// When numTentativas reaches 11 it exceeds attempts and the loop throws.
			while(mBtAdapter.getState() != BluetoothAdapter.STATE_ON)
			{
				if(numTentativas > attempts)
					throw new TelleviaComunicacaoException("Bluetooth não está presente ou está desligado.");
				numTentativas++;
				Thread.sleep(100);
			}
			
			this.log(111, "Saída de criação.");
		}
		catch(TelleviaComunicacaoException dce)
		{
			// Both handlers log before rethrowing. Any other exception, such as an interrupted
			// sleep, is wrapped in the same exception type.
			this.log(0, "Criação não pode ser realizada [Causa: " + dce.getMessage() + "]");
			throw dce;
		}
		catch(Exception e)
		{
			this.log(0, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}		
	}
	
	
	@Override
	public void iniciar() throws TelleviaComunicacaoException 
	{
		try
		{			
			// A reconnect first closes the open session, so that session's reader loop sees
			// connected cleared.
			if(connected)
				this.fechar();
			
			mBtAdapter.startDiscovery();
			while(!mBtAdapter.isDiscovering());
			mBtAdapter.cancelDiscovery();
			
			Set<BluetoothDevice> setOfDevices = mBtAdapter.getBondedDevices();
			if(setOfDevices.isEmpty())
				throw new TelleviaComunicacaoException("Não foi achado nenhum dispositivo para realizar a comunicação.");
			
			// An address match takes priority. The name is tried only while no device is set. Only
			// bonded devices are searched, so the target must already be paired.
			if(address != null)
			{
				for(BluetoothDevice bt : setOfDevices)
				{
					if(bt.getAddress().equals(address))
					{
						device = bt;
						break;
					}
				}
			}
			
			if(device == null && name != null)
			{
				for(BluetoothDevice bt : setOfDevices)
				{
					if(bt.getName().equals(name))
					{
						device = bt;
						break;
					}
				}
			}

			if(device == null)
				throw new TelleviaComunicacaoException("Não foi achado nenhum dispositivo para realizar a comunicação. Address (" + address + ")");		
			
			// RFCOMM socket on channel 1, created through the hidden createRfcommSocket method
			Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			socketB = (BluetoothSocket)m.invoke(device, 1);
			
			this.socketB.connect();
			this.dosEnviaDados = new DataOutputStream( this.socketB.getOutputStream() );
			this.disRecebeDados = new DataInputStream( this.socketB.getInputStream() );	
			// Must be set to true before the thread starts, because ReadTask's loop exits at once
			// when connected is false.
			connected = true;
			
			serviceExec = new Thread( new ReadTask( this.disRecebeDados ) );
			serviceExec.start();
	   	}
		catch( Exception e )
		{
			// fechar does nothing unless connected was already set, so only a failure after that
			// point closes the socket and stops the reader.
			this.fechar();
			this.log(0, "Erro na inicialização da Comunicação! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}
	}

	@Override
	public void fechar() throws TelleviaComunicacaoException 
	{
		try 
		{
			// Returning early when not connected makes repeated calls harmless. The finally block
			// clears the flag even when one of the closes throws.
			if( !connected )
				return;
			this.serviceExec.interrupt();
			if(this.socketB != null)
				this.socketB.close();
			if(this.dosEnviaDados != null)
				this.dosEnviaDados.close();
			if(this.disRecebeDados != null)
				this.disRecebeDados.close();
		} 
		catch (Exception e) 
		{								    							
			throw new TelleviaComunicacaoException( "O Stream não pode ser fechado corretamente! [Causa: " + e.getMessage() + "]" );
		}
		finally
		{
			connected = false;
		}
	}

	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException 
	{
		try
		{
			if(!connected)
				return false;
			// Writes directly to the socket stream using the platform default charset. No
			// terminator is added, so the caller must include any terminator the device expects.
			socketB.getOutputStream().write(dados.getBytes());
		}
		catch(IOException e)
		{
			this.fechar();
			throw new TelleviaComunicacaoException( "Impossível de escrever os dados! Erro de conexão! [Causa: " + e.getMessage() + "]" );
		}
		catch(Exception e)
		{
			throw new TelleviaComunicacaoException( "Não foi possível escrever os dados no Stream! [Causa: " + e.getMessage() + "]" );
		}
		return true;
	}
	
	@Override
	public boolean lerDados(final char[] bufferLeitura) throws TelleviaComunicacaoException 
	{
		try
		{			
			String retorno;
			StringBuilder strRet = new StringBuilder();

			// Blanking the buffer first means the unused tail holds spaces after a short reply.
			// For example, "OK" in a 10-char buffer leaves "OK" followed by 8 spaces.
			for ( int i = 0; i < bufferLeitura.length; i++ )
			{
				bufferLeitura[i] = ' ';
			}
			
			int tempoEspera = 0;
			boolean waiting = true;

			// Poll the reader thread's result until something arrives or the timeout (in seconds) runs out
			while(waiting)
			{			
				// Each wait adds 10 to tempoEspera, so the default timeout of 6 needs 600, which
				// is 60 waits of about 100 ms. Nothing in this class notifies objSync, so each
				// wait runs its full time.
				if((tempoEspera/100) >= this.timeout)
					throw new TelleviaComunicacaoException("Tempo de resposta excedido.");
				retorno  = getRetorno();				
				// A whitespace-only message counts as no reply, and getRetorno has already
				// discarded it.
				if(!retorno.trim().equals(""))
				{
					strRet.append(retorno);
					waiting = false;
				}
				else
				{
					synchronized (objSync)
					{
						objSync.wait(100);
						tempoEspera += 10;
					}
				}
			}

			int iLength = strRet.length();
			// A reply longer than the buffer throws. Like a timeout, it ends in the catch below,
			// which closes the connection.
			if(iLength > bufferLeitura.length)
				throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + iLength + "] é maior que o Buffer de Leitura[" + bufferLeitura.length + "].");
			
			for(int i=0 ; i < iLength ; i++)
			{
				bufferLeitura[i] = strRet.charAt(i);
			}
		}
		catch(Exception e)
		{
			this.fechar();
			throw new TelleviaComunicacaoException( "Impossível de ler a saída de dados! Erro de conexão! [Causa: " + e.getMessage() + "]" );
		}
		return true;
	}	
	
	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException 
	{
		String strReturn = null;
		try
		{
			this.log(110, "Retornando o valor da chave [" + chave + "]");
			if ( chave.equals( "ADDRESS" ) )
				strReturn = address;
			else if (chave.equals("NAME"))
				strReturn = this.name;
			else if (chave.equals("TIMEOUT"))
				strReturn = String.valueOf( this.timeout );
			else if (chave.equals("ATTEMPTS"))
				strReturn = String.valueOf( this.attempts );
			else if (chave.equals("NOME"))
				strReturn = this.originLog;
			else
				throw new TelleviaComunicacaoException("[BLUETOOTH] Chave '" + chave + "' não reconhecida.");
			this.log(111, "Retornando o Valor " + strReturn);
			return strReturn;
		}
		catch(TelleviaComunicacaoException dce)
		{
			this.log(0, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		}
		catch(Exception e)
		{
			this.log(0, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException( "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]" );
		}
	}

	@Override
	public void setParameter(String chave, String valor)  throws TelleviaComunicacaoException 
	{
		try
		{
			this.log(110, "Definindo um parametro [" + valor + "]");
			if ( chave.equals( "ADDRESS" ) )
			{
				address = valor;
				if(address == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ADDRESS nulo!");
			}
			else if(chave.equals("NAME"))
			{
				name = valor;
				if(name == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NAME nulo!");
			}
			else if(chave.equals("TIMEOUT"))
			{
				this.timeout = Integer.parseInt( valor );
				if(timeout <= 0)
					throw new TelleviaComunicacaoException( "[BLUETOOTH] Parametro TIMEOUT[" + timeout + "] está mal formatado!" );
			}
			else if(chave.equals("ATTEMPTS"))
			{
				this.attempts = Integer.parseInt( valor );
				if(attempts <= 0)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ATTEMPTS[" + attempts + "] está mal formatado!");
			}
			else if(chave.equals("NOME"))
			{
				this.originLog = valor;
				if(originLog == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NOME nulo!");
			}
			else if(chave.equals("TIPO"))
			{
				
			}
			else
				throw new TelleviaComunicacaoException("[BLUETOOTH] Parâmetro '" + chave + "' não reconhecido.");
			this.log(111, "Novo parametro definido!");
		}
		catch(TelleviaComunicacaoException dce)
		{
			this.log(0, "Novo parametro não pode ser definido! [Causa: " + dce.getMessage() + "]");
			throw dce;
		}
		catch(Exception e)
		{
			this.log(0, "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException( "Erro nos parametros de configuração! [Causa: " + e.getMessage() + "]" );
		}
	}

	@Override
	public boolean isConnected() throws TelleviaComunicacaoException {
		return connected;
	}

	
	/**
	 * Runs on the reader thread and turns the input stream into one message at a time. It has no
	 * lock of its own and shares its results only through setRetorno.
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
			try
			{
				while(connected)
				{
					log(100, "lendo BlueTooth...");
					String saida = "";
					String strRet = new String("");
					int caracter;
					// Read one message, terminated by CR or end of stream
					while ((caracter = this.inStream.read()) >= 0 && caracter != 13)
					{
						// Each byte is taken as one character, so multi-byte text is not decoded.
						strRet = strRet + (char) (caracter & 0xff);
					}
					saida = strRet;
					log(100, "LIDO !! [" + saida + "]");
					char[] format = saida.toCharArray();
					String mensagem = "";

					for (int i = 0; i < saida.length() && format[i] != 13; i++)
					{
						mensagem += (char) (format[i] & 0xff);
					}
					
					// The text is published even when the stream ended before a CR. The
					// IOException thrown after it then stops the loop.
					setRetorno( mensagem );
					if(caracter < 0)
						throw new IOException("Fim do stream de dados.");
				}
			}
			catch(Exception e)
			{
				// If fechar has already cleared connected, the read error that follows is treated
				// as a normal stop and is not logged.
				if(connected)
				{
					log(0, "Erro ao tentar realizar a leitura dos dados do Bluetooth. [Causa: " + e.getMessage() + "]");
					fechar();
				}
			}
		}
	}
	
	private void setRetorno( String newRetorno ) 
	{
		synchronized ( objSync ) 
		{
			this.strRetornoBluetooth = newRetorno;
		}
	}
	
	/**
	 * Reading and clearing happen under the same lock, so a message the reader sets between the
	 * two steps cannot be lost.
	 */
	private String getRetorno() 
	{
		synchronized ( objSync ) 
		{
			String retorno = this.strRetornoBluetooth;
			this.strRetornoBluetooth = "";
			return retorno;
		}
	}
	
	private void log(int level, String msgTrace)
	{
		TelleviaLogger.getReference().log(level, this.originLog, msgTrace);
	}	
}
