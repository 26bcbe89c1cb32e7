package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class  TelleviaMobile
{		
	/** Numeros de instancias de TelleviaMobile. Usado para compor o NOME padrao da comunicacao. */
    public static int numInstances = 1;
    
    private AComunicacao comm;
    private NFCe nf;
	private Map<String, String> mpConstFramework;
    /** Parametro passado ao posDispatch ao final da configuracao */
    private int dispatchParametro = 30000;  
	private boolean blFlagAplicaComunicacao = false;
	private LogMemoria logMemoria;	
	private boolean iniciadoNFCe = false;
	private Context context;
	private String nomeFachada;
	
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
			
			// The whole file size, header included, is divided by the height. A height of 0 throws
			// ArithmeticException.
			int iTamanhoColuna = iFileSize/height;     // obtem o numero de bytes por coluna 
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
				// comm is built from the map only once. Later calls pass every key, TIPO and NOME
				// included, to setParameter on the existing object.
				if( comm == null ){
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
			
			for(int i=0; i < nCapacidade;i++){
				logs[i]=aux[inicio];
				inicio = (inicio + 1) % capacidade;
				if(inicio == finFila)
					break;
			}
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
	
}
