package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class Utils {
	public static String ImprimeCodBarras(String StrTipoCodigo, String strDados, String strTextoLivre, String strConfigCodigo) throws TelleviaException{
	 	 
		 StringBuffer comando = new StringBuffer();
		 
		 String[] tipos 	= new String[20]; 
		 String[] digitos 	= new String[20];
		 String carac 		= ""; 
		 int i 				= 0; 
		 int altura 		= 0; 
		 int largura 		= 0; 
		 int colunas 		= 0; 
		 String correcao 	= "";  //m - L
		 char[] dados 		= new char[40]; 
		 
		 String[] retornoConfig = new String[10]; 
		 char[] bytesHexa = new char[2];
		 Boolean conClonado = false;
		 
		 
		 try {
			 
		   tipos[1] = "EAN13";
		   tipos[2] = "EAN8";
		   tipos[3] = "S2OF5";
		   tipos[4] = "I2OF5";
		   tipos[5] = "CODE128";
		   tipos[6] = "CODE39";
		   tipos[7] = "CODE93";
		   tipos[8] = "UPC_A";
		   tipos[9] = "CODABAR";
		   tipos[10] = "MSI";
		   tipos[11] = "CODE11";
		   tipos[12] = "QRCODE";
		   tipos[13] = "PDF417";

		   
		   digitos[1] = "[0-9]{12}";
		   digitos[2] = "[0-9]{7}";
		   digitos[3] = "[0-9]*";
		   digitos[4] = "[0-9]*";
		   digitos[5] = "";
		   digitos[6] = "[0-9A-Za-z[-. %/$+]]*";
		   digitos[7] = "[0-9A-Za-z[-. %/$+]]*";
		   digitos[8] = "[0-9]{11}";
		   digitos[9] = "[[$-:/.+][ABCDabcd][0-9]]*";
		   digitos[10] = "[0-9]*";
		   digitos[11] = "[0-9]*";		   
		   
		   //Quebra o array de configurações 
		   String[] conf = strConfigCodigo.split("\\|");
		   
		   // These types need exactly four fields: V or H, width 0 or 2–5, height 0 or 50–90, and
		   // S or N.
		   if( StrTipoCodigo.equals("EAN13") || StrTipoCodigo.equals("EAN8") || 
				   StrTipoCodigo.equals("CODE128") || StrTipoCodigo.equals("CODE39") ||
				   StrTipoCodigo.equals("CODE93") || StrTipoCodigo.equals("CODE11") ||
				   StrTipoCodigo.equals("UPC_A") || StrTipoCodigo.equals("CODABAR") ||
				   StrTipoCodigo.equals("MSI") || StrTipoCodigo.equals("S2OF5") ||
				   StrTipoCodigo.equals("I2OF5") ){
		   
			   if (conf.length == 4 )
			   {		   
		   			 largura = Integer.valueOf(conf[1]);
		   			 altura = Integer.valueOf(conf[2]);
		   		   
		   			 if( ((conf[0].equals("V")) || (conf[0].equals("H"))) &&
		   		       ((largura == 0)||((largura>=2) && (largura<=5))) &&
			               ((altura == 0)||((altura>=50) && (altura<=90))) &&
			               ((conf[3].equals("S")||conf[3].equals("N"))) )
		   			 {

		   				 comando.append((char)27);
		   				 if (conf[0].equals("V") ){
		   					 comando.append("a");
		   				 }
		   				 else{
		   					 comando.append("b");
		   				 }
			   
				   	// The array index of each type is the code sent to the printer, and digitos
				   	// uses the same index for that type's pattern, so reordering tipos changes
				   	// both. Index 0 is left empty and skipped.
				   	for (i = 1; i < tipos.length; i++)
			   			{
			   				if( StrTipoCodigo.equals(tipos[i]))
			   				{
			   					comando.append( (char)i);
			   					// Zero selects the defaults, width 2 and height 50.
			   					largura  = (largura == 0)? largura = 2 : largura;
			   					altura	 = (altura == 0)? altura = 50 : altura;
			   					comando.append((char)largura);
			   					comando.append((char)altura);
			   					char imp = conf[3].equals("S") ? (char)1 : (char)0;		   					   
			   					comando.append(imp);
			   					Pattern p;
			       			 	Matcher m;
			       			 	p = Pattern.compile(digitos[i]);
			   		     
			   					m = p.matcher(strDados);
			   					
			   					// CODE128 has an empty pattern, so its data is sent unchecked.
			   					if (!digitos[i].equals("")){			   					
			   						if (m.matches()){    //verifica se os dados passados estao de acordo com o tipo de codigo
			   							// Index 4 is I2OF5, which needs an even number of digits.
			   							if(i==4 && strDados.length()%2 !=0){
			   								throw new TelleviaException("Erro no formato do texto inserido.");			   							
			   							}
			   							else{
			   								comando.append(strDados);			    				
			   							}
			   						}
			   						else{
			   							throw new TelleviaException("Erro no formato do texto inserido.");					
			   						}
			   					}
			   					else{
			   						comando.append(strDados);			   					
			   					}
			   					// A 0 ends the barcode data. In vertical mode, a 255 also ends the
			   					// free text.
			   					comando.append((char)0);		   					
			   					
			   					if (conf[0].equals("V")){  //se a impressão for vertical ira imprimir codigo de barras mais o texto	
			   						if (!fnTaVazio(strTextoLivre))
			   							comando.append(strTextoLivre );
			   						comando.append((char)255);
			   					}
			   					comando.append((char)10);				   				
			   					break;
					
			   				}
			   			}//for  
		   			 }
		   			 else{
		   				 throw new TelleviaException("Erro no(s) parametro(s) enviado(s).");
		   			 }
			   }//if config 
			   else{
				   throw new TelleviaException("Erro na quantidade de parametros de configuracao.");
				}
		   }
		   else if( StrTipoCodigo.equals("QRCODE")){
			   String strCorrecao = conf[1];
		   	   String strModulo   = conf[0];
		   
		   	   String strQRCODE = montaQrCode(strDados, strCorrecao, strModulo);
		   	   comando.append(strQRCODE);
		   }
		   
		 } catch (Exception e) {
		 	// Every failure, including bad numbers and missing fields, is rethrown with only its
		 	// message.
		 	throw new TelleviaException(e.getMessage());
		 }

		 
		 
		 return String.valueOf(comando);		 		 
 
 
	 }
	 
	 
	 /**
	  * Marks the places where spaces are inserted while aligning. Ordinary spaces in the text are
	  * kept as they are.
	  */
	 public static final String D_ASTERISCO = String.valueOf((char)164);

	 
	 
	 //MTODO PARA RETORNAR HASH
		static byte[] gerarHash(String texto_conversao, String algoritmo) {
	        try {
	            MessageDigest md = MessageDigest.getInstance(algoritmo);
	            // getBytes uses the platform default charset, so non-ASCII text may hash
	            // differently between platforms. An unknown algorithm returns null.
	            md.update(texto_conversao.getBytes());
		    return md.digest();
	        } catch (NoSuchAlgorithmException e) {
	            return null;
	        }
	    }
	 
	 public static char[] maiorMenorByte(String dados){
			char[] retorno = new char[2];
			
			// Length plus 2, split into high and low byte: 300 characters give 302 = 0x012E, so
			// MSB 1 and LSB 46.
			if ((dados.length()+2)>>8 == 0)
				retorno[0] = 0;
			else
				retorno[0] = (char)((dados.length()+2) >> 8); //MSB	
			if (((dados.length()+2) & 0x00FF) == 0)
				retorno[1] = 0;
			else
				retorno[1] = (char)((dados.length()+2) & 0x00FF); //LSB
			return retorno;
		}
		
		public static char[] maiorMenorByteDR2100(String dados){
			char[] retorno = new char[2];
			
			// Length plus 3: 253 characters give 256, so MSB 1 and LSB 0.
			if ((dados.length()+3)>>8 == 0)
				retorno[0] = 0;
			else
				retorno[0] = (char)((dados.length()+3) >> 8); //MSB	
			if (((dados.length()+3) & 0x00FF) == 0)
				retorno[1] = 0;
			else
				retorno[1] = (char)((dados.length()+3) & 0x00FF); //LSB
			return retorno;
		}
		
		public static String montaQrCode(String dados, String tCorrecao, String lModulo) {

			String qrcode = "";
			
			char[] correcao = new char[1];
			char[] modulo = new char[1];
			correcao = tCorrecao.toCharArray();
			modulo[0] = (char) Integer.parseInt(lModulo);
			
			//calcula MSB E LSB
			char[] retMMsig = maiorMenorByte(dados);
			// The length goes out low byte first, then high byte. Only the first character of
			// tCorrecao is sent, and lModulo is parsed as a decimal number into a single char.
			qrcode = (char) 27 + "" + (char) 129 +"" + retMMsig[1]+ retMMsig[0] +modulo[0]+ correcao[0] +dados;
			return qrcode;
		}
		
		
		public static void escreverPadrao(String texto, StringBuffer bufferimpressao, int qtdColunas){
			String procura1 = "(.*?)\\" + D_ASTERISCO + "(.*?)";

			int contagem = 0;
			Pattern p = Pattern.compile(procura1);
	        Matcher m = p.matcher(texto);
			while (m.find()) 
			{   
				contagem++;
			}
			
			// Forced to 1 so text without markers does not divide by zero. When the text is longer
			// than qtdColunas, qtdPula goes negative and the markers print no spaces.
			contagem = (contagem == 0)? 1 : contagem;

			String[] palavras = texto.split("\\" + D_ASTERISCO);
			char[] letraletra = texto.toCharArray(); 
			int qtdPalavras = palavras.length - 1;
			int qtdLetras   = texto.replace(D_ASTERISCO,"").length();
			qtdPalavras = (qtdPalavras == 0)? 1 : qtdPalavras;
			int qtdEspacos = qtdColunas - qtdLetras;
			// The spaces are spread evenly over the D_ASTERISCO markers, and the leftover goes one
			// extra space per step to the first markers. With 10 columns and "AB¤CD¤E" (5 letters,
			// 2 markers), qtdPula is 2 and qtdPulaFalta is 1, so the first marker gets 3 spaces
			// and the second gets 2.
			int qtdPula = (qtdEspacos/contagem);
			int qtdPulaFalta = qtdColunas - ((qtdPula*contagem)) - qtdLetras;
			
	        for( int i = 0; i < texto.length(); i++){  
	        	char letra = letraletra[i];
	        	if(letra == D_ASTERISCO.charAt(0)){
	        		    for(int j=0; j<qtdPula; j++)
	        		    {
	        		    	bufferimpressao.append(" ");
	        		    	if(qtdPulaFalta>0){
	        		    		bufferimpressao.append(" ");
	        		    		qtdPulaFalta--;
	        		    	}    	
	        		    }
	        	}
	        	else{
	        		bufferimpressao.append(letra);
	        	}
	        }	
		}
		
		
		
		public static int verificaInicio(String codigo, String desc, StringBuffer strBuf, int qtdColunas){
			
			int qtdCod = codigo.length();
			int qtdDesc = desc.length();
			int total = qtdCod + qtdDesc; 
			
			int qtdECD = 1;
				
			if(qtdCod <= qtdColunas){
				// Code and description go on one line only when they leave at least 5 free
				// columns. At 26 characters or more a newline is added.
				if((total+qtdECD+5) <= qtdColunas){
					strBuf.append(codigo);
					for (int i=0; i<qtdECD; i++){strBuf.append(" ");}
					strBuf.append(desc);
					if((qtdCod + qtdECD + qtdDesc) >= 26){strBuf.append("\n");}
				}
				else{
					if((codigo + D_ASTERISCO + desc).length() > qtdColunas){
						// This notice is laid out with escreverPadrao instead of being split word
						// by word.
						if(desc.equals("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL")){
							escreverPadrao(codigo + " " + desc + "\n", strBuf, qtdColunas);
						}
						else{
							escreveRestante(qtdColunas, 0, (codigo + D_ASTERISCO + desc.replace(" ", D_ASTERISCO)), strBuf);
						}
					}
					else{
						escreveRestante(qtdColunas, 0, (codigo + D_ASTERISCO + desc), strBuf);
					}
				}	
			}
			else{
				escreveRestante(qtdColunas, 0, (codigo + D_ASTERISCO + desc), strBuf);
			}
		

			// Always code length + 1 + description length, whichever branch wrote it.
			return (qtdCod + qtdECD + qtdDesc);

		}
		
		
		public static void escreveRestante(int qtdColunas, int qtdJaEscrita, String texto, StringBuffer strBuf){
			String restante = "";
			int j = qtdColunas;
			int qtdLetras = texto.length();
			
			// The text is cut into chunks of qtdColunas characters. qtdJaEscrita counts only for
			// the first chunk, and a chunk's leading marker is dropped.
			for(int i=0; i<qtdLetras; i+=qtdColunas){
				if(j>qtdLetras){
					j = qtdLetras;
				}
				String pszTextoQtdColunas = texto.substring(i, j);	
				
				if(pszTextoQtdColunas.startsWith(D_ASTERISCO)){
					pszTextoQtdColunas = pszTextoQtdColunas.replaceFirst(D_ASTERISCO, "");
				}
				escreverVenda(pszTextoQtdColunas, strBuf, qtdJaEscrita, qtdColunas);
				j+=qtdColunas;
				qtdJaEscrita=0;
			}	
			
			escreverVenda(restante, strBuf, qtdJaEscrita, qtdColunas);	
		}
		
		public static void escreverVenda(String texto, StringBuffer bufferImpressao, int qtdEscrito,int qtdColunas){
			
			String textoSemEspaco 		= texto.replace(D_ASTERISCO, "");
			String[] palavras 			= texto.split("\\" + D_ASTERISCO);
			int qtdEspacosPular 		= 0;
			int alinhamento   			= 0;
			int qtdEspacos    			= 0;
			int inicio        			= 0;
			int qtdPalavras 			= palavras.length - 1;
			boolean quebraLinha         = false;
			qtdEspacos = (qtdColunas - qtdEscrito - textoSemEspaco.length());
			//Se o restante for negativo, ele vai dar 'Enter" e preenche a linha toda
			if(qtdEspacos < 0){
				bufferImpressao.append("\n");
				qtdEspacos = qtdColunas - textoSemEspaco.length();
				// After the wrap, writing starts at palavras[1], so palavras[0] is not appended.
				inicio = 1;
				quebraLinha = true;
			}
			
			qtdPalavras = (qtdPalavras == 0)? 1 : qtdPalavras;
			
			// Empty text with no markers writes nothing, not even the newline.
			if(!palavras[0].equals("") || palavras.length != 1){
				
				if(qtdEspacos == 0){
					qtdEspacosPular = 1;
				}
				else{
					if(quebraLinha){
						qtdEspacosPular = (qtdEspacos/(qtdPalavras - 1));
					}
					else{
						qtdEspacosPular = (qtdEspacos/qtdPalavras); 
					}
				}
				
				// When the spacing rounds to zero, the first marker is removed (joining the first
				// two words) and the line is retried on a new line. This repeats until a gap fits.
				if(qtdEspacosPular == 0){
					bufferImpressao.append("\n");
					escreverVenda(texto.replaceFirst("\\" + D_ASTERISCO, ""), bufferImpressao, 0, qtdColunas);
				}
				else{
					
					int qtdCompletar = 0;
					//Se ja tiver dado a quebra de linha, faça isso ...
					if(quebraLinha){
						qtdCompletar = (qtdColunas - ((textoSemEspaco.length()) + ((qtdPalavras- 1 )*qtdEspacosPular)));
					}
					else{
						qtdCompletar = (qtdColunas - ((qtdEspacosPular*qtdPalavras) + textoSemEspaco.length() + qtdEscrito));	
					}
					
					for(int i=inicio; i<palavras.length; i++){
						
						bufferImpressao.append(palavras[i]);
						
						if(i+1 != palavras.length){
							alinhamento++;
							for(int j=0; j<qtdEspacosPular; j++)
							{
								bufferImpressao.append(" ");
								if(qtdCompletar>0){
									// The extra padding spaces go only into the second and later
									// gaps.
									if(alinhamento >= 2){
										bufferImpressao.append(" ");
										qtdCompletar = qtdCompletar-1;
									}
							    }   	
						}    				
					}

				}
				bufferImpressao.append("\n");
			}
			
			}		
		}
		
		 /**
		 * Metodo para Retirar &amp;; &quot;, &apos;, &gt; e &lt; de uma String palavra
		 * @param String 
		 * @return String
		 * */
		public static String fnRetiraCaracteresEspeciais(String pszBuffer) {
			if(pszBuffer.contains("&amp;"))
				pszBuffer = pszBuffer.replace("&amp;", "&");
			if(pszBuffer.contains("&quot;"))
				pszBuffer = pszBuffer.replace("&quot;", "\"");
			if(pszBuffer.contains("&apos;"))
				pszBuffer = pszBuffer.replace("&apos;", "'");
			if(pszBuffer.contains("&gt;"))
				pszBuffer = pszBuffer.replace("&gt;", ">");
			if(pszBuffer.contains("&lt;"))
				pszBuffer = pszBuffer.replace("&lt;", "<");
			return pszBuffer;
		}
		
		public static void escrever(String texto, StringBuffer strBuf, int qtdColunas){
			String[] palavras = texto.split("\\" + D_ASTERISCO); //divide o array de acordo com os espaços
			int jaEscrito = 0;
			int indiceFor = 0;
			
			// When this setting is "1", the first two fields form the code and the third is the
			// description. Otherwise there are two fields. Fewer fields than that throw an index
			// exception.
			if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("1")){
			    jaEscrito = verificaInicio(palavras[0] + " " + palavras[1],palavras[2], strBuf, qtdColunas);
			    indiceFor=3;
		    }
		    else{
		        jaEscrito = verificaInicio(palavras[0], palavras[1], strBuf, qtdColunas);
		        indiceFor=2;
		    }
		    String txtFinal = "";
		    
		    for(; indiceFor<palavras.length; indiceFor++){
		    	    txtFinal = txtFinal + D_ASTERISCO + palavras[indiceFor];
		    }
			    
		    // verificaInicio already ended the line, so the column count restarts and the leading
		    // marker is dropped.
		    if(jaEscrito >= 26){
			    	jaEscrito = 0;
			    	txtFinal = txtFinal.substring(1, txtFinal.length());
			}
			    
		    escreverVenda(txtFinal, strBuf, jaEscrito, qtdColunas);
		
		}
		
		

	protected void completarLista(List<Element> lista, String[] nomeTag, ArrayList<String> buffer, Namespace name) {
		// Only the first element is read, and an empty list throws outside the try. A missing
		// child throws on toString, is caught, and is skipped, so later values move up in buffer.
		Element primeiro = lista.get(0);
		for (int j = 0; j < nomeTag.length; j++){
			try {				
				buffer.add(primeiro.getChildText(nomeTag[j], name).toString());
			} catch (Exception e) {}
		}

	}

	protected void completarLista(Element e, String[] nomeTag, ArrayList<String> buffer, Namespace name) {
		for (int j = 0; j < nomeTag.length; j++) {
			try {
				String tag = e.getChildText(nomeTag[j], name);
				if(tag != null){
					buffer.add(tag);
				}
				
			} catch (Exception e1) {
			}
		}
	}

	protected String formatarValor(double valor) {
		// %.2f follows the default locale, so a decimal comma is turned into a dot. For example,
		// 3.5 gives "3.50".
		String valorFormatado = String.format("%.2f", valor).replace(",", ".");
		return valorFormatado;
	}

	protected String fnFormatarValor(String parametro, Object valorChave) {
		String pszRetorno = String.format(parametro, valorChave);
		// Every comma is replaced, including any produced by the format itself.
		if (pszRetorno.contains(","))
			pszRetorno = pszRetorno.replace(",", ".");
		return pszRetorno;
	}

	String formatarValor(int valor) {
		// Zero-padded to three digits: 7 gives "007".
		String valorFormatado = String.format("%03d", valor);
		return valorFormatado;
	}
	
	
	/**
	 * Verifica se o texto passado é válido para o tipo de código de barras informado em "int tipo".
	 * Acima de "maxQtdDigitos" só são aceitos QRCODE (menos de 600 bytes) e PDF417 (menos de 900 bytes).
	 * @param tipo
	 * @param maxQtdDigitos
	 * @param textoCodBarras
	 * @return true se o texto for inválido
	 */
	protected boolean validarTextoCodBarras(int tipo, int maxQtdDigitos, String textoCodBarras) {
		
		char[] textoCodBarras_array = textoCodBarras.toCharArray();		
		String maximo = String.valueOf(textoCodBarras_array.length);
		// The quantifier {0,n} uses the text's own length, so the checks below limit the
		// characters, not the count.
		maximo = ("{0," + maximo + "}");
		byte[] bt = textoCodBarras.getBytes();
		int qtdBytes = bt.length;
		
		boolean erro = false;
		
		// Within maxQtdDigitos, types not listed below (CODE128, QRCODE, PDF417) pass unchecked.
		// Above it, only QRCODE under 600 bytes and PDF417 under 900 bytes pass, counted in the
		// default charset.
		if (textoCodBarras.length() <= maxQtdDigitos) {

			if (tipo == 1 /* EAN13 */|| tipo == 2 /* EAN8 */|| tipo == 8 /* UPC_A */|| tipo == 11 /* Code 11 */|| tipo == 3 /* S2OF5 */||
					tipo == 4 /* I2OF5 */|| tipo == 10 /* MSI */) {
				// Verifica se o código contém apenas números
				boolean apenasNumeros = textoCodBarras.matches("\\d" + maximo);
				if (!apenasNumeros) 
					erro = true;
			} else if (tipo == 6 /* Code 39 */|| tipo == 7 /* Code 93 */) {
				// Verifica se o código contém apenas números e letras
				boolean apenasNumeroLetra = textoCodBarras.matches("\\w" + maximo);
				if (!apenasNumeroLetra) {
					for (int i = 0; i < textoCodBarras_array.length; i++) {
						String letra = String.valueOf(textoCodBarras_array[i]);
						boolean byteSimboloProibido = letra.matches(
								"[\\p{Punct}&&[^-.%/$,+ ]]" + maximo);
						boolean byteCaraterOuNumero = letra.matches("\\w" + maximo);
						// A character is rejected only when it is punctuation outside - . % / $ ,
						// + and space.
						if ((byteSimboloProibido == true) && (byteCaraterOuNumero == false)) {
							erro = true;
							break;
						}
					}
				}
			} else if (tipo == 9 /* Codabar */) {
				// Verifica se o byte é número ou símbolo
				for (int i = 0; i < textoCodBarras_array.length; i++) {
					String letra = String.valueOf(textoCodBarras_array[i]);
					boolean byteSimboloPermitido = letra
							.matches("[$-:/.+]" + maximo);
					boolean byteNumero = letra.matches("\\d" + maximo);
					boolean byteLetraPermitida = letra
							.matches("[ABCD]" + maximo);
					if ((byteSimboloPermitido == false) && (byteNumero == false)
							&& (byteLetraPermitida == false)) {
						erro = true;
						break;
					}
				}
			} 
		} 
		else if ((tipo == 12 && qtdBytes < 600 /*QRCODE*/)||(tipo == 13 && qtdBytes < 900 /*PDF417*/))
			erro = false;
		else
			erro = true;
		

		return erro;
	}

	
	/**
	 *  Verifica se a quantidade de pipes passados no parametro "String textoCodBarras" é igual ao valor
	 *      passado em "numPipesNecessarios".
	 *      Se for diferente será retornado um erro.
	 *  
	 * @param textoCodBarras Recebe um texto que deve conter pipe ('|'), mas diferente de null e vazio.
	 * @param numPipesNecessarios Deve conter um número com a quantidade de pipes esperada no texto.
	 * @return true se a quantidade de pipes for diferente da esperada
	 */
	protected boolean verificarQtdePipes(String textoCodBarras, int numPipesNecessarios) {

		char[] dados = textoCodBarras.toCharArray();
		int qtdeLetrasTexto = textoCodBarras.length();
		boolean erro = false;
		int contadorWhile = 0;
		int contadorPipes = 0;
		String caracterVerificado = "";

		while (contadorWhile < qtdeLetrasTexto) {
			// Verifica se o caracter em questão é um pipe
			caracterVerificado = String.valueOf(dados[contadorWhile]);
			if (caracterVerificado.equals("|")) {
				//se for, contadorPipes irá ter 1 incrementado
				contadorPipes++;
				contadorWhile++;
			} else
				contadorWhile++;
		}

		// Returns true when the count differs. Empty text counts zero pipes.
		if (contadorPipes != numPipesNecessarios) {
			erro = true;
		}

		return erro;
	}


	/**
	 * Com base no parametro textoConfig, inserir os dados no Array "retornoConfig"
	 * 
	 * @param textoConfig
	 * @param retornoConfig
	 * @return o array "retornoConfig" preenchido
	 */
	protected String[] retornarArrayConfig(String textoConfig,String[] retornoConfig) throws TelleviaException {
		try{
		// array recebendo o array de string "config"
		String[] textoConfig_array = textoConfig.split("|");
		int contadorArray = 0;
		
		for (int i = 0; i < textoConfig_array.length; i++) {

			if (textoConfig_array[i].equals("") || textoConfig_array[i].equals("|")) {
				continue;
			} else {
				retornoConfig[contadorArray] = textoConfig_array[i].trim();
				contadorArray++;

			}

			
		}
		}catch(TelleviaException exc){
			throw new TelleviaException(exc.getMessage());
		}
	
		return retornoConfig;

	}
	
	
	protected String montaPDF(String dados, String largura, String altura, String colunas)
	{
		     	
	  	 String pdf = "";
		 
		 char[] alt = new char[1];		 
		 char[] larg = new char[1];
		 char[] col = new char[1];
		 char[] bMSB= new char[1];
		 char[] bLSB= new char[1];
						
		 alt[0] = (char) Integer.parseInt(altura);
		 larg[0] = (char) Integer.parseInt(largura);
		 col[0] = (char) Integer.parseInt(colunas);
		    
		 // Length plus 6 is sent LSB first, then MSB, then columns, height and width, each
		 // followed by a 0. For example, 250 characters give 256, so LSB 0 and MSB 1.
		 if ((dados.length()+6)>>8 == 0)
		 	bMSB[0] = 0;
		 else
		 	bMSB[0] = (char)((dados.length()+6) >> 8); //MSB
		 if (((dados.length()+6) & 0x00FF) == 0)
		 	bLSB[0] = 0;
		 else
		 	bLSB[0] = (char)((dados.length()+6) & 0x00FF); //LSB	 			 
				
		 pdf = (char) 27 + "" + (char) 128 +  bLSB[0] + "" +  bMSB[0] + col[0]  + (char) 0 + alt[0] + (char) 0 + larg[0] + (char) 0 + dados;
		 return pdf;
	 
	}
	
}
