package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TelleviaMobile {

	public static int numInstances = 1;
	private Context context;
	private AComunicacao comm;
	private NFCe nf;
	private NFSe ns;
	private Sat sat;
	private Map<String, String> mpConstFramework;

	private int dispatchParametro = 30000;
	private boolean blFlagAplicaComunicacao = false; // indica se uma configuração de comunicação foi aplicada
	private LogMemoria logMemoria;
	private int timeOutWS = 10000;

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
	
	/**
	 * Each document handler is created on first use and kept for later calls.
	 */
	private boolean iniciadoNFCe = false; 
	private void construtorNFCe() {
		nf = new NFCe();
		iniciadoNFCe = true;
	}
	
	private boolean iniciadoNFSe = false; 
	private void construtorNFSe() {
		ns = new NFSe();
		iniciadoNFSe = true;
	}

	private boolean iniciadoSAT = false; 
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

}
