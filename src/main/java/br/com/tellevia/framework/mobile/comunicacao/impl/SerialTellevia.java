package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import android_serialport_api.SerialPort;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import com.example.printer_demo_58mm.JBInterface;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe para realizar a comunicacao com o dispositivo atraves da porta serial (Nova Biblioteca J2XX).
 */
public class SerialTellevia extends AComunicacao
{
	/** UID */
	private static final long serialVersionUID = -91621607801385675L;
	
	/* Dados de configuracao */
	
	/** Porta **/
	private int porta = -1;
	
	/** Velocidade da porta **/
	private int baud = -1;
	
	/** Timeout **/
	private int timeout = 6000;
	
	/** Tipo de Serial que sera **/
	private String tipoSerial = "TELLEVIA";
	
	/** Gerenciador do FTDI **/
	private D2xxManager ftdiMan;
	
	/** Dispositivo do FTDI **/
	private FT_Device ftdiDev;
	
	/**
	 * Number of FTDI devices found by the last iniciar.
	 */
	private int devCount;
	
	private Context context;
	
	/** buffer para leitura de dados */
	private byte[] bufferRead = new byte[2048];
	
	/** Controle de Fluxo **/
	private short flowControl = D2xxManager.FT_FLOW_NONE;
	
	/** Dado em BIT **/
	private byte dataBit = D2xxManager.FT_DATA_BITS_8;
	
	/** Paridade **/
	private byte parity = D2xxManager.FT_PARITY_NONE;
	
	/** Stop em BIT **/
	private byte stopBit = D2xxManager.FT_STOP_BITS_1;
	
	/**
	 * Only set for NONUS. fechar uses it to decide whether to close output.
	 */
	private SerialPort serialDev;
	
	/**
	 * This is the stream for NONUS (from SerialPort) and DASCOM (from JBInterface). It stays null
	 * for TELLEVIA.
	 */
	private OutputStream output;
	
	/**
	 * Construtor SerialTellevia.
	 * 
	 * Parametros suportados atualmente:
	 * 
	 * ENDERECO								| DESCRICAO
	 * -------------------------------------+----------------------------------------------------------------------
	 * PORTA								| Porta serial que sera utilizada 
	 * CONTROLEFLUXO						| Controle de fluxo. (Default = Nenhum)
	 * VELOCIDADE							| Velocidade da porta serial
	 * DATABIT								| Tamanho do dado (Default 8)
	 * STOPBIT								| Bits de parada. (Default 1 Bit)
	 * PARIDADE								| Paridade. (Default  None)
	 * TIPOSERIAL							| Tipo de Hardware onde esta sendo utilizado coretamente. ('TELLEVIA', 'NONUS' ou 'DASCOM')
	 * TIMEOUT								| Tempo para TimeOut.
	 * 
	 * @param context Contexto Android
	 * @param mpComunicacao Mapa com o nome e nome dos parametros da porta
	 * @throws TelleviaComunicacaoException
	 */
	public SerialTellevia(Context context, Map<String,String> mpComunicacao) throws TelleviaComunicacaoException
	{
		try
		{
			/* Definindo o nome do Log. Adiciona um 'SERIAL_' na frente do nome. */
			originLog = mpComunicacao.get("NOME");
			if(originLog != null && originLog.startsWith("##"))
				originLog = "SERIAL_"+originLog.substring(2);
			
			log(1, "Entrada de cria\u00e7\u00e3o.");
			
			/* Se não foi recebido o Context */
			if(context == null)
				throw new TelleviaComunicacaoException("Imposs\u00edvel de criar a Comunica\u00e7\u00e3o SERIAL. Par\u00e2metro Context NULO!");
			
			/* Definir os parâmetros recebidos */
			Iterator<String> itKeys = mpComunicacao.keySet().iterator();
			String key = "";
			while(itKeys.hasNext())
			{
				key = itKeys.next();
				// NOME was already applied above with the "##" prefix rule, for example "##IMP"
				// becomes "SERIAL_IMP". Skipping it here keeps that name. TIPO is not a key of
				// this class and would be rejected by setParameter.
				if(!key.equals("NOME") && !key.equals("TIPO"))
					setParameter(key, mpComunicacao.get(key));
			}
			
			// Checked after all keys are applied, so map order does not matter. A missing PORTA or
			// VELOCIDADE keeps its -1 default and fails here.
			if((!tipoSerial.equals("NONUS")) && (!tipoSerial.equals("TELLEVIA")) && (!tipoSerial.equals("DASCOM")))
				throw new TelleviaComunicacaoException("Par\u00e2metro Obrigat\u00f3rio TIPOSERIAL n\u00e3o encontrado ou est\u00e1 mal formatado!");
			
			/* Porta não pode ser nula ou menor que 0 */
			if(porta < 0)
				throw new TelleviaComunicacaoException("Par\u00e2metro Obrigat\u00f3rio PORT n\u00e3o encontrado ou est\u00e1 mal formatado!");
			
			/* Baud Rate não pode ser nula ou menor ou igual que 0 */
			if(baud <= 0)
				throw new TelleviaComunicacaoException("Par\u00e2metro Obrigat\u00f3rio VELOCIDADE n\u00e3o encontrado ou est\u00e1 mal formatado!");
			
			/* Timeout não pode ser menor ou igual a 0 */
			if(timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT est\u00e1 mal formatado!");
				
			/* Inicializar */
			setContext(context);
			
			log(16, "Sa\u00edda de cria\u00e7\u00e3o.");
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(65536, "Cria\u00e7\u00e3o n\u00e3o pode ser realizada [Causa: " + dce.getMessage() + "]");
			
			/* redireciona o erro */
			throw dce;
		}
		catch(Exception e)
		{
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
		}
	}
	
	/**
	 * Inicializa a Conexao.
	 * 
	 * @throws TelleviaComunicacaoException
	 */
	@Override
	public void iniciar() throws TelleviaComunicacaoException 
	{	
		try
		{
			/* Se a já houver uma conexão, fecha */
			if(isConnected())
				fechar();
			
			/* Seleciona o hardware conforme o tipo de serial */
			if(tipoSerial.equals("TELLEVIA"))
			{
				/* Inicializa a classe */
				ftdiMan = D2xxManager.getInstance(context);
				devCount = ftdiMan.createDeviceInfoList(context);
				
				/* Verifica os dispositivos FTDI */
				if(devCount <= 0)
					throw new TelleviaComunicacaoException("Erro ao tentar iniciar a comunica\u00e7\u00e3o! N\u00e3o foi encontrado um canal USB valido!");
				
				/* Abre o dispositivo no indice indicado pela porta */
				ftdiDev = ftdiMan.openByIndex(context, porta);
				
				/* Configura os dados do FTDI */
				configuraParametros();
			}
			else if(tipoSerial.equals("NONUS"))
			{
				// The NONUS path always uses this fixed device file. Of the settings, only baud is
				// passed on. Parity, data bits, stop bits and flow control apply only to FTDI.
				serialDev = new SerialPort(new File("/dev/ttyS1"), baud, 0);
				output = serialDev.getOutputStream();
			}
			else if(tipoSerial.equals("DASCOM"))
			{
				JBInterface.initPrinter();
				output = JBInterface.getOutput();
			}
		}
		catch(TelleviaComunicacaoException dce)
		{
			/* Se quem gerou a excecao foi uma outras classes internas */
			fechar();
			log(65536, dce.getMessage());
			throw dce;
		}
		catch(Exception e)
		{
			/* Se quem gerou a excecao foi uma outras classes internas */
			fechar();
			log(65536, "O Stream n\u00e3o pode ser aberto corretamente! [Causa: " + e.getMessage() + " - "+e.getLocalizedMessage()+"]");
			throw new TelleviaComunicacaoException("O Stream n\u00e3o pode ser aberto corretamente! [Causa: " + e.getMessage() + " - "+e.getLocalizedMessage()+"]");
		}
	}
	
	/**
	 * Fecha a conexao.
	 * 
	 * @throws TelleviaComunicacaoException
	 */
	@Override
	public void fechar() throws TelleviaComunicacaoException 
	{
		// Only one path is closed: the FTDI device if one exists, otherwise the NONUS stream.
		// All three are then forgotten, so isConnected gives false.
		if(ftdiDev != null)
		{
			/* FTDI - Fecha o dispositivo FTDI se estiver aberto */
			synchronized(ftdiDev)
			{
				if(ftdiDev.isOpen()){
					ftdiDev.close();
					
				}
			}
		}
		else if(serialDev != null)
		{
			try 
			{
				output.close();
			} catch (IOException e) 
			{
				throw new TelleviaComunicacaoException(e.getMessage());
			}
		}
		ftdiDev = null;
		serialDev = null;
		output = null;
	}
	
	/**
	 * Envia os dados para o dispositivo.
	 * 
	 * @param dados Dados que serao enviados para o dispositivo.
	 * @return True para sucesso e Falso para erro.
	 */
	@Override
	public boolean escreverDados(String dados) throws TelleviaComunicacaoException 
	{
		try
		{
			/* Dispositivo TELLEVIA via FTDI */
			if(tipoSerial.equals("TELLEVIA"))
			{
				// Set again on every write, so it applies even if the device was reset since
				// configuraParametros.
				ftdiDev.setLatencyTimer((byte) 16);
				
				/* Coloca o dados em BIT e envia para o dispositivo */
				byte[] OutData = dados.getBytes("ISO8859-1");
				// The length in chars is used as the byte count. ISO8859-1 encodes every char as
				// one byte, with unmappable chars becoming '?', so the two match. Any positive
				// count is taken as success.
				int dadosEscritos = ftdiDev.write(OutData, dados.length());
				
				/* Verifica se conseguiu enviar */
				if(dadosEscritos > 0)
					return true;
				else
					throw new TelleviaComunicacaoException("N\u00e3o foi poss\u00edvel escrever os dado no Stream! Favor rever sua conex\u00e3o! (Dados Escritos = "+dadosEscritos+")");
			}
			else if(tipoSerial.equals("NONUS"))
			{
				// Handled apart because "\n\n\n\n".split("\n") returns an empty array (Java drops
				// trailing empty strings), so the loop below would send nothing. This path writes
				// the four line feeds as raw bytes.
				if(dados.equals("\n\n\n\n"))
				{
					output.write(10);
					output.write(10);
					output.write(10);
					output.write(10);
					return true;
				}
				
				// Trailing newlines are lost in the split and each piece gets exactly one "\n", so
				// "A\n\n" prints as "A" plus one line feed.
				String[] envioLinhaLinha = dados.split("\n");
				for(int i=0;i<envioLinhaLinha.length;i++)
				{
					if(envioLinhaLinha[i].equals("________________________________")){
						printLine();
					}else{
						if(envioLinhaLinha[i].contains("________________________________"))
						{
							String[] linhas = null;
							// Empty pieces come only from a marker at the start, for example
							// "<marker>TOTAL" gives ["", "TOTAL"], a line then the text. A marker
							// at the end leaves no trailing piece, so "TOTAL<marker>" prints only
							// the text. A marker in the middle only breaks the text into two
							// lines.
							linhas = envioLinhaLinha[i].split("________________________________");
							for(int j=0;j<linhas.length;j++)
							{
								if(linhas[j].equals(""))
								{
									printLine();
								}
								else
								{
									// getBytes() here uses the platform default charset, unlike
									// the ISO8859-1 used for TELLEVIA.
									output.write(linhas[j].getBytes());
									output.write("\n".getBytes());
									// Each printed text line adds 150 ms, so a 10-line block takes
									// at least 1.5 s.
									Thread.sleep(150);
								}
							}
						}
						else
						{
							// Only lines without the marker have the text "null" removed.
							output.write(envioLinhaLinha[i].replace("null", "").getBytes());
							output.write("\n".getBytes());
							Thread.sleep(150);
						}
					}
				}
			}
			else if(tipoSerial.equals("DASCOM"))
			{
				JBInterface.printLatinText(dados);
			}
			else
				throw new TelleviaComunicacaoException("O dispositivo esta inv\u00e1lido ou desconectado!");
			
			return true;
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(65536, dce.getMessage());
			throw dce;
		}
		catch(Exception e)
		{
			log(65536, "N\u00e3o foi poss\u00edvel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("N\u00e3o foi poss\u00edvel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
		}
	}
	
	/**
	 * Le os dados do buffer de saida.
	 * 
	 * @param bufferLeitura Buffer para retorno de dados
	 * @return True para sucesso e FALSO para erro.
	 */
	@Override
	public boolean lerDados(char[] bufferLeitura) throws TelleviaComunicacaoException 
	{	
		/* Caso ocorra uma exceção, terei pelo menos os dados retornados */
		String strRet = "";
		
		try
		{
			if(tipoSerial.equals("TELLEVIA"))
			{
				/* Se estiver conectado */
				if(isConnected())
				{
					int iavailable;
					
					/* Aguarda o retorno de dados a partir da porta */
					int n = 0;
					boolean booStart = true;
					while(booStart)
					{
						/* Verifica Timeout */
						if(n > (10* (timeout/1000)))
							throw new TelleviaComunicacaoException("Tempo de resposta excedido!");
						
						/* Aguarda 100 Milisegundos */
						try { Thread.sleep(100); } catch (InterruptedException e) {}
						
						/* Quantidade de bytes disponiveis para leitura */
						iavailable = ftdiDev.getQueueStatus();
						if(iavailable > 0)
						{
							/* Le os dados disponiveis para o buffer */
							ftdiDev.read(bufferRead, iavailable);
							
							/* Varre os dados recebidos em busca do caracter de fim */
							for(int i=0;i<iavailable;i++)
							{
								/* Última linha */
								if 	((char)bufferRead[i] == 0xd){ // fim de linha
									// The 0x0D byte ends the reply and is not stored. Bytes after
									// it in the same read are dropped by the break.
									booStart = false;
									break;
								}
								
								/* Se for nao existir o caracter final, acumula os dados coletados */
								strRet = (strRet + (char)bufferRead[i]);			
							}
						}// fim if(iavailable > 0)
						n++;
					}// fim while(booStart)
					
					/* Transfere o retorno da leitura */
					return tranfereRetornoLeitura(strRet,bufferLeitura);
				}// fim if(isConneted())
				else
					throw new TelleviaComunicacaoException("O dispositivo esta inv\u00e1lido ou desconectado!");
			}
			else
				throw new TelleviaComunicacaoException("Esse tipo de dispositivo n\u00e3o oferece suporte a leitura de dados!");
		}// fim try	
		catch ( TelleviaComunicacaoException dce ) 
		{
			/* Se o retorno não for vazio, tranfere os dados lidos */
			if(!strRet.trim().equals(""))
				return tranfereRetornoLeitura(strRet,bufferLeitura);
			
			/* Se ouver um erro, exibe a mensagem */
			log(256, "... Exce\u00e7\u00e3o de comunica\u00e7\u00e3o!! CAUSE : " + dce.getCause());
			
			/* Redireciona o erro */
			fechar();
			throw dce;
		}
		catch (Exception e) 
		{	
			fechar();
			throw new TelleviaComunicacaoException("Erro de conex\u00e3o! [Causa: " + e.getMessage() + "]");
		}
	}
	
	/**
	 * Seta um determinado parametro.
	 * 
	 * @param chave Chave parametro.
	 * @param valor Valor do parametro.
	 */
	@Override
	public void setParameter(String chave,String valor) throws TelleviaComunicacaoException 
	{
		try
		{
			log(257, "Definindo um parametro ["+valor+"]");
			
			/* Porta serial */
			if (chave.equals("PORTA")) 
			{
				// The value is stored before the check, so a rejected negative port stays in the
				// field. The constructor then aborts.
				porta = Integer.parseInt(valor);
				if(porta < 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PORT["+porta+"] est\u00e1 mal formatado!");
			} 
			/* Velocidade da porta serial */
			else if (chave.equals("VELOCIDADE")) 
			{
				baud = Integer.parseInt(valor);
				if(baud <= 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro VELOCIDADE["+baud+"] est\u00e1 mal formatado!");
				// Only 9600 and 115200 are accepted, for every TIPOSERIAL. A null or non-numeric
				// value fails in parseInt and is wrapped by the generic catch.
				switch (baud) 
				{
				/* Velocidades aceitas */
				case D2xxManager.FT_BAUD_9600:
					break;
				case D2xxManager.FT_BAUD_115200:
					break;
				default:
					throw new TelleviaComunicacaoException("[SERIAL] O Valor do parametro VELOCIDADE nao existe!["+baud+"]");
				}
			} 
			/* Timeout */
			else if (chave.equals("TIMEOUT")) 
			{
				timeout = Integer.parseInt(valor);
				if(timeout <= 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro TIMEOUT["+timeout+"] est\u00e1 mal formatado!");
			} 
			/* Controle de Fluxo */
			else if (chave.equals("CONTROLEFLUXO")) 
			{	
				if(valor == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO nulo!");
				
				if (valor.equals("NENHUM")) {
					flowControl = D2xxManager.FT_FLOW_NONE;
				} 
				else if (valor.equals("XONXOFF")) {
					flowControl = D2xxManager.FT_FLOW_XON_XOFF;
				}
				else if (valor.equals("RTSCTS")) {
					flowControl = D2xxManager.FT_FLOW_RTS_CTS;
				}
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO["+valor+"] est\u00e1 mal formatado!");
			} 
			/* bit de dados */
			else if (chave.equals("DATABIT")) 
			{
				if(valor == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT nulo!");
				
				if (valor.equals("8")) {
					dataBit = D2xxManager.FT_DATA_BITS_8;
				} 
				else if (valor.equals("7")) {
					dataBit = D2xxManager.FT_DATA_BITS_7;
				}
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT["+valor+"] est\u00e1 mal formatado!");
			} 
			/* Bit de Parada */
			else if (chave.equals("STOPBIT")) 
			{	
				if(valor == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT nulo!");
				
				if (valor.equals("1")) {
					stopBit = D2xxManager.FT_STOP_BITS_1;
				} 
				else if (valor.equals("2")) {
					stopBit = D2xxManager.FT_STOP_BITS_2;
				}
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT["+valor+"] est\u00e1 mal formatado!");
			} 
			/* Paridade */
			else if (chave.equals("PARIDADE")) 
			{
				if(valor == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE nulo!");
				
				if (valor.equals("NONE")) {
					parity = D2xxManager.FT_PARITY_NONE;
				} 
				else if (valor.equals("EVEN")) {
					parity = D2xxManager.FT_PARITY_EVEN;
				}
				else if (valor.equals("MARK")) {
					parity = D2xxManager.FT_PARITY_MARK;
				}
				else if (valor.equals("ODD")) {
					parity = D2xxManager.FT_PARITY_ODD;
				}
				else if (valor.equals("SPACE")) {
					parity = D2xxManager.FT_PARITY_SPACE;
				}
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE["+valor+"] est\u00e1 mal formatado!");
			}
			/* Nome do log */
			else if (chave.equals("NOME")) 
			{
				originLog = valor;
				if(originLog == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro NOME nulo!");
				
			}
			else if (chave.equals("TIPOSERIAL")) 
			{
				tipoSerial = valor;
				if(tipoSerial == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro TIPOSERIAL nulo !");
			}
			else if (!chave.equals("TIPO"))
				throw new TelleviaComunicacaoException("[SERIAL] Par\u00e2metro '" + chave + "' n\u00e3o reconhecido.");
		
			log(272, "Novo parametro definido!");
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(65536, "Novo parametro n\u00e3o pode ser definido! [Causa: " + dce.getMessage() + "]");
			throw dce;
		}
		catch(Exception e)
		{
			log(65536, "Erro nos parametros de configura\u00e7\u00e3o! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configura\u00e7\u00e3o! [Causa: " + e.getMessage() + "]");
		}
	}
	
	/**
	 * Retorna o valor de um determinado parâmetro.
	 * 
	 * @param chave Chave parametro.
	 * @return Valor do parametro.
	 */
	@Override
	public String getParameter(String chave) throws TelleviaComunicacaoException
	{	
		String strReturn = null;
		
		try
		{
			log(257, "Retornando o valor da chave ["+chave+"]");

			/* Porta serial */
			if (chave.equals("PORTA")) 
			{
				strReturn = porta+"";
			} 
			/* Velocidade da porta serial */
			else if (chave.equals("VELOCIDADE")) 
			{
				strReturn = baud+"";
			} 
			/* Timeout */
			else if (chave.equals("TIMEOUT")) 
			{
				strReturn = timeout+"";
			} 
			
			/* Controle de Fluxo */
			else if (chave.equals("CONTROLEFLUXO")) 
			{	
				// There is no default branch. The fields are only ever set to the constants
				// listed, so strReturn is never left null here.
				switch (flowControl) 
				{
					case D2xxManager.FT_FLOW_NONE:
						strReturn = "NENHUM";
						break;
					case D2xxManager.FT_FLOW_XON_XOFF:
						strReturn = "XONXOFF";
						break;
					case D2xxManager.FT_FLOW_RTS_CTS:
						strReturn = "RTSCTS";
						break;
				}
			} 
			/* bit de dados */
			else if (chave.equals("DATABIT")) 
			{
				switch (dataBit) 
				{
					case D2xxManager.FT_DATA_BITS_7:
						strReturn = "7";
						break;
					case D2xxManager.FT_DATA_BITS_8:
						strReturn = "8";
						break;
				}
			} 
			/* Bit de Parada */
			else if (chave.equals("STOPBIT")) 
			{	
				switch (stopBit) 
				{
					case D2xxManager.FT_STOP_BITS_1:
						strReturn = "1";
						break;
					case D2xxManager.FT_STOP_BITS_2:
						strReturn = "2";
						break;
				}
			} 
			/* Paridade */
			else if (chave.equals("PARIDADE")) 
			{
				switch (parity) 
				{
					case D2xxManager.FT_PARITY_NONE:
						strReturn = "NONE";
						break;
					case D2xxManager.FT_PARITY_EVEN:
						strReturn = "EVEN";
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
				}	
			} 
			/* Nome do log */
			else if (chave.equals("NOME")) 
			{
				// This returns the name after the "##" to "SERIAL_" rewrite done in the
				// constructor.
				strReturn = originLog;
			}
			else if (chave.equals("TIPOSERIAL")) 
			{
				strReturn = tipoSerial;
			}
			else
				throw new TelleviaComunicacaoException("[SERIAL] Chave '" + chave + "' n\u00e3o reconhecida.");
			
			log(272, "Retornando o Valor "+strReturn);
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(65536, "Erro ao retornar o valor da chave '"+chave+"'! [Causa: " + dce.getMessage() + "]");
			throw dce;
		}
		catch(Exception e)
		{
			log(65536, "Erro nos parametros de configura\u00e7\u00e3o! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("Erro nos parametros de configura\u00e7\u00e3o! [Causa: " + e.getMessage() + "]");
		}
		
		return strReturn;
	}
	
	/**
	 * Informa se a comunicaçao esta aberta ou fechada.
	 * 
	 * @return TRUE se a porta estiver aberta, e FALSO se estiver fechado.
	 */
	@Override
	public boolean isConnected() throws TelleviaComunicacaoException
	{
		// Only checks that a device or stream was assigned; fechar clears them.
		if(ftdiDev != null || output != null)
		{
			/* Verifica se a porta esta aberto */
			return true;
		}	
		
		return false;
	}
	
	/**
	 * Setar o Context.
	 * 
	 * @param context Contexto Android
	 *
	 * @throws TelleviaComunicacaoException
	 */
	@Override
	public void setContext(Context context) throws TelleviaComunicacaoException
	{
		this.context = context;
	}
	
	/**
	 * Configura os parametros do FTDI.
	 */
	private void configuraParametros()
	{
		byte xon = (byte) 0x11;
		byte xoff = (byte) 0x13;
		
		/* Configura os dados do FTDI */
		ftdiDev.setBitMode((byte)0,D2xxManager.FT_BITMODE_RESET);
		ftdiDev.setBaudRate(baud);
		ftdiDev.setDataCharacteristics(dataBit, stopBit, parity);
		// The xon and xoff characters only take effect when flowControl is FT_FLOW_XON_XOFF.
		ftdiDev.setFlowControl(flowControl, xon, xoff);
	}
	
	/**
	 * Tranfere o retorno da leitura para o parâmetro (Limpando o vetor antes de usá-lo).
	 * 
	 * @param strRet Retorno de dados para transferencia;
	 * @param bufferLeitura Buffer onde serão transferidos os dados.
	 * 
	 * @return True
	 * 
	 * @throws TelleviaComunicacaoException
	 */
	private boolean tranfereRetornoLeitura(String strRet,char[] bufferLeitura) throws TelleviaComunicacaoException
	{
		/* Limpando a buffer de leitura */
		for(int i=0;i<bufferLeitura.length;i++)
			bufferLeitura[i] = ' ';
		
		/* Conferindo o tamanho do retorno */
		char[] swap = strRet.toCharArray();
		// When the reply does not fit, the caller's buffer is left filled with spaces.
		if(swap.length > bufferLeitura.length)
			throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados ["+swap.length+"] \u00e9 maior que o Buffer de Leitura["+bufferLeitura.length+"].");
		
		/* Movendo o retorno para o buffer de retorno */
		for(int i=0;i<swap.length;i++)
			bufferLeitura[i] = swap[i];
		
		return true;
	}
	
	@Override
	public boolean escreverDados(byte[] dados) throws TelleviaComunicacaoException
	{
		// ISO-8859-1 maps each byte to one char and back, so the bytes go out unchanged.
		return escreverDados(new String(dados, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	@Override
	public void escreverQrCode(String qrCode) throws TelleviaComunicacaoException 
	{
		try
		{
			if(tipoSerial.equals("NONUS"))
			{
				String[] split = qrCode.split("\\*");
				output.write(10);
				output.write(27);
				output.write(109);
				output.write(19);
				/* Comandos do QR Code lidos de arquivo, separados por '*' */
				File file = new File("/sdcard/ComandoQRCodeNonus.txt");
				// Without the file, only the four bytes above are sent.
				if(file.exists())
				{
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String line = reader.readLine();
					while(line != null)
					{
						// Each file line holds decimal numbers separated by '*', and each one is
						// sent as one byte. For example "27*97*1" sends 27, 97 and 1. A
						// non-numeric piece ends the method through the generic catch. A write
						// error on one byte is only printed.
						split = line.split("\\*");
						for(String s : split)
						{
							try 
							{
								output.write(Integer.parseInt(s));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						line = reader.readLine();
						// There is a 120 ms pause after each file line.
						Thread.sleep(120);
					}
				}
			}
			else
				JBInterface.printQRCodeWithPath(qrCode);
		}
		catch(TelleviaComunicacaoException dce)
		{
			log(65536, dce.getMessage());
			throw dce;
		}
		catch(Exception e)
		{
			log(65536, "N\u00e3o foi poss\u00edvel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException("N\u00e3o foi poss\u00edvel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
		}
	}
	
	/**
	 * Imprime uma linha horizontal em modo grafico.
	 */
	private void printLine()
	{
		try
		{
			output.write(27);
			output.write(75);
			output.write(128);
			output.write(1);
			// There are 384 bytes of column data after the four header bytes.
			for(int i=0;i<384;i++)
				output.write(0x04);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
