/*
 * Static and instance helpers for an Android fiscal-document framework covering the NFC-e, NFS-e
 * and SAT types. They build printer escape sequences for bar codes, QR codes and PDF417, and lay
 * receipt lines out in fixed columns using '*' as a spacing marker. They also read and write
 * persistence, XML and PDF files on external storage, read and edit the auxiliary XML through
 * backslash tag paths, parse web-service and SAT replies, and compute MD5 and SHA-1 digests. The
 * column path runs escrever, then verificaInicio, then escreveRestante, then escreverVenda. Parsed
 * replies land in public static arrays (retWS, indicesInfoEst, indicesInfoEstSAT) and static
 * counters shared by every instance. Each tag-path method loads the auxiliary XML with
 * lerXmlAuxiliar before choosing an object, and edits are written back with
 * registrarInfoXmlAuxiliar.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.kobjects.base64.Base64;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Utils {
	
	/**
	 * Source name that log() hands to the logger with every message from this class.
	 */
	private String originLog		= "Utils";
	
	public static final int CFE_ESTADO_INATIVO 			= 0;
	public static final int CFE_ESTADO_ABERTO			= 1;
	public static final int CFE_ESTADO_VENDA_ITEM 		= 2;
	public static final int CFE_ESTADO_TOTALIZACAO		= 3;
	public static final int CFE_ESTADO_PAGAMENTO 		= 4;
	public static final int CFE_ESTADO_ENCERRADO		= 5;
	public static final int CFE_ESTADO_CANCELAMENTO		= 6;
	
	/**
	 * Printer model codes 0 to 6; they are plain ints, so any code outside this set is not
	 * rejected by the type.
	 */
	public static final int IMPRESSORA_TELLEVIA			= 0;
	public static final int IMPRESSORA_DATEC350			= 1;
	public static final int IMPRESSORA_DATEC250			= 2;
	public static final int IMPRESSORA_NONUS			= 3;
	public static final int IMPRESSORA_TELLEVIA250		= 4;
	public static final int IMPRESSORA_DASCOM			= 5;
	public static final int IMPRESSORA_TELLEVIA350		= 6;
	
	/**
	 * Document type codes passed as the tipo argument; verificarMaquinStatus, RegAlterarValor,
	 * retornarValorTag, pesquisarValor and preencherInfoRetWS use them to pick the NFC-e, NFS-e or
	 * SAT auxiliary XML classes.
	 */
	public static final int TIPO_NFSE					= 0;
	public static final int TIPO_NFCE					= 1;
	public static final int TIPO_SAT					= 2;
	
	public static String textoPersistencia 					= "";
	
	protected boolean persistenciaMemoria_flag 				= false;
	
	/**
	 * Static, so every instance shares them; retornarNumProxItemPersistencia sets each to the next
	 * index to use, derived from the persistence lines.
	 */
	protected static int contadorItens						= 0;
	protected static int contadorPagamento					= 0;
	static int contadorImposto								= 0;
	
	public static int erro                                  = 0;
	
	/**
	 * Nine text slots each. preencherInfoRetWS writes slots 1, 4, 6 and 7 of indicesInfoEst, and
	 * preencherInfoRetSAT writes all nine of indicesInfoEstSAT.
	 */
	public static String[] indicesInfoEst 					= new String[9];
	public static String[] indicesInfoEstSAT				= new String[9];
	/**
	 * Copied as text into indicesInfoEst[1] at the end of preencherInfoRetWS, so it must be set
	 * before that call.
	 */
	public double totalInfoEst								= 0;
	
	public double valorPago									= 0;

	/**
	 * Eleven static slots filled by preencherInfoRetWS: 0 digest, 1 protocol, 2 access key, 3
	 * authorization time, 4 link, 5 status description, 9 status code. Only slot 5 is cleared per
	 * call, so the other slots keep values from earlier replies until overwritten.
	 */
	public static String[] retWS							= new String[11];
	
	
	/**
	 * Each replaceAll maps an alternation of accented Latin vowels, or the cedilla, to the bare
	 * letter while keeping case. Letters not listed pass through unchanged. Example: "Ação"
	 * becomes "Acao". A null text throws NullPointerException.
	 */
	public String retirarAcentuacao(String texto){
		
		texto = texto.replaceAll("À|Á|Â|Ã|Ä", "A");
		texto = texto.replaceAll("à|á|â|ã|ä", "a");
		
		texto = texto.replaceAll("È|É|Ê|Ë", "E");
		texto = texto.replaceAll("è|é|ê|ë", "e");
		
		texto = texto.replaceAll("Ì|Í|Î|Ï", "I");
		texto = texto.replaceAll("ì|í|î|ï", "i");
		
		texto = texto.replaceAll("Ò|Ó|Ô|Õ|Ö", "O");
		texto = texto.replaceAll("ò|ó|ô|õ|ö", "o");
		
		texto = texto.replaceAll("Ù|Ú|Û|Ü", "U");
		texto = texto.replaceAll("ù|ú|û|ü", "u");
		
		texto = texto.replaceAll("Ç", "C");
		texto = texto.replaceAll("ç", "c");
		
		return texto;
	}
	
	
	/**
	 * Builds an ESC command for a linear bar code. The command is ESC, 'a' or 'b', the type index,
	 * width, height, a 1 or 0 print-text flag, the data, then NUL and LF. Example: type "EAN13",
	 * config "H|3|60|S" and twelve digits give ESC 'b' 0x01 0x03 0x3C 0x01, the digits, 0x00,
	 * 0x0A. Types outside the accepted list, including QRCODE and PDF417, return an empty string.
	 */
	public String ImprimeCodBarras(String StrTipoCodigo, String strDados, String strTextoLivre, String strConfigCodigo) throws TelleviaException{
		
		log(1,
				new StringBuilder("ImprimeCodBarras(")
				.append(StrTipoCodigo).append(",")
				.append(strDados).append(",")
				.append(strTextoLivre).append(",")
				.append(strConfigCodigo).append(")").toString());

		StringBuffer comando = new StringBuffer();

		// The array index is the type code sent to the printer; slot 0 stays empty so codes start
		// at 1.
		String[] tipos = new String[20];
		String[] digitos = new String[20];
		String carac = "";
		int i = 0, altura = 0, largura = 0, colunas = 0;
		String correcao = "";
		char[] dados = new char[40];		


		String[] retornoConfig = new String[10];
		char[] bytesHexa = new char[2];		
		Boolean qrcodeopcional = false;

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

			// Regex per type index. The empty pattern for CODE128 means its data is not checked,
			// and types 12 and 13 have no pattern.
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


			// The config has four '|' fields: orientation V or H, width, height, and S or N for
			// printing the text.
			String[] conf = strConfigCodigo.split("\\|");


			

			// Only these eleven linear types produce a command; any other type skips to the return
			// with an empty buffer.
			if ( ((StrTipoCodigo.equals("EAN13"))) || ((StrTipoCodigo.equals("EAN8"))) || ((StrTipoCodigo.equals("CODE128"))) || 
					((StrTipoCodigo.equals("CODE39"))) || ((StrTipoCodigo.equals("CODE93"))) || ((StrTipoCodigo.equals("CODE11"))) || 
					((StrTipoCodigo.equals("UPC_A"))) || ((StrTipoCodigo.equals("CODABAR"))) || 
					((StrTipoCodigo.equals("MSI"))) || ((StrTipoCodigo.equals("S2OF5"))) || ((StrTipoCodigo.equals("I2OF5"))) ) {

				// Exactly four fields are required; Integer.valueOf on a non-numeric width or
				// height throws, and the catch below wraps it.
				if (conf.length != 4) {
					throw new TelleviaException("Erro na quantidade de parametros de configuração.");
				} else {					
					largura = Integer.valueOf(conf[1]);
					altura = Integer.valueOf(conf[2]);
				}

				String orientacao = conf[0];
				// A width of 0 or 2 to 5 and a height of 0 or 50 to 90 are accepted; 0 selects the
				// defaults applied in the loop below.
				if ( (!orientacao.equals("V") && !orientacao.equals("H") ) || ((largura != 0)  && (largura < 2 || largura > 5)) 
						|| ((altura != 0)  && (altura < 50 || altura > 90)) 
						|| ((!conf[3].equals("S")  && (!conf[3].equals("N"))) ))  {
					throw new TelleviaException("Erro no(s) parametro(s) enviado(s).");
				}			

				comando.append((char)(27));

				// Orientation V selects 'a' and H selects 'b' after the ESC byte.
				if (orientacao.equals("V")) 
					comando.append("a");
				else
					comando.append("b");

				// Finds the type's index j, which is both the code byte appended next and the slot
				// of its validation pattern.
				for (int j = 1; j < tipos.length; j++) {
					if (StrTipoCodigo.equals(tipos[j])) {
						comando.append((char)j);
						// Zero width or height becomes the defaults 2 and 50 before being appended
						// as raw char values.
						largura = (largura == 0) ? largura = 2 : largura;
						altura = (altura == 0) ? altura = 50 : altura; 
						comando.append((char)largura);
						comando.append((char)altura);

						char imp = (conf[3].equals("S")) ? (char)1 : (char)0;
						comando.append(imp);	

						Pattern p = Pattern.compile(digitos[j]);
						Matcher m = p.matcher(strDados);

						if (!digitos[j].equals("")) {

							if (!m.matches()) {
								throw new TelleviaException("Erro no formato do texto inserido.");
							} else if ((j == 4) && ((strDados.length() % 2) != 0)) {
								throw new TelleviaException("Erro no formato do texto inserido.");
							} else 
								comando.append(strDados);	

						} else {
							comando.append(strDados);
						}
						
						// NUL closes the data field and LF ends the command line.
						comando.append((char)0);
						comando.append((char)10);
						
						break;
					}
				}				
			}	

			
		}  catch (Exception ee) {
			
			// Any failure, whether a parameter error or a NumberFormatException, leaves as a
			// TelleviaException carrying the cause's message.
			throw new TelleviaException(ee.getMessage());
		}
		

		return String.valueOf(comando);

	}

	/**
	 * Hashes the text's bytes in the platform default charset. It returns null when the algorithm
	 * name is unknown, so callers must check for null.
	 */
	static byte[] gerarHash(String texto_conversao , String algoritmo) {
		byte[] buffer;
		try {
			MessageDigest md = MessageDigest.getInstance(algoritmo);
			md.update(texto_conversao.getBytes());
			buffer = md.digest();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return buffer;
	}

	/**
	 * Splits the data length plus 2 into a high part [0] and a low byte [1]; both branches yield
	 * the same value as the shifted or masked expression. Example: 300 characters gives 302 =
	 * 0x012E, so [0] = 0x01 and [1] = 0x2E.
	 */
	public static char[] maiorMenorByte(String dados) {		

		char[] retorno = new char[2];

		if (((dados.length() + 2) >> 8) == 0) {
			retorno[0] = (char)0;			
		} else 
			retorno[0] = (char) ((dados.length() + 2) >> 8);

		if (((dados.length() + 2) & 0xFF) == 0) {
			retorno[1] = (char)0;
		} else
			retorno[1] = (char) ((dados.length() +2) & 0xFF);

		return retorno;
	}	

	/**
	 * Builds the QR code command ESC 0x81, low length byte, high length byte, module size,
	 * error-correction character, then the data. Example: 100 data characters give a length of
	 * 102, so 0x66 and then 0x00. An empty tCorrecao or a non-numeric lModulo throws.
	 */
	public static String montaQrCode(String dados, String tCorrecao, String lModulo) {

		String qrcode = "";
		char[] correcao = new char[1]; 
		char[] modulo = new char[1];

		correcao = tCorrecao.toCharArray();

		modulo[0] = (char)Integer.parseInt(lModulo);

		char[] retMMsig = maiorMenorByte(dados);

		qrcode = (char)(0x1B) +""+ (char)(0x81) + retMMsig[1] + retMMsig[0] + modulo[0] + correcao[0] + dados;

		return qrcode;
	}

	/**
	 * Pads text to exactly qtdColunas by turning each '*' into spaces. The regex counts one match
	 * per '*', and the count is at least 1. Free space is split evenly, and the remainder adds one
	 * extra space per step at the first marker until it runs out. Example: "A*B*C" in 8 columns
	 * has 3 letters, so 5 spaces, 2 per marker with 1 left over, giving "A   B  C". Text longer
	 * than the width gets no spaces at its markers.
	 */
	public static void escreverPadrao(String texto, StringBuffer bufferimpressao, int qtdColunas) {
		String procura1 = "(.*?)\\*(.*?)";

		int contagem = 0;

		Pattern p = Pattern.compile(procura1);
		Matcher m = p.matcher(texto);
		while(m.find()){
			contagem++;
		}

		contagem = (contagem == 0) ? 1 : contagem;

		String[] palavras = texto.split("\\*");

		char[] letraLetra = texto.toCharArray();

		int qtdPalavras = palavras.length - 1;
		int qtdLetras = texto.replace("*", "").length();
		qtdPalavras = qtdPalavras == 0 ? 1 : qtdPalavras;

		int qtdEspacos = qtdColunas - qtdLetras;

		int qtdPula = (qtdEspacos) / contagem;
		int qtdPulaFalta = (qtdColunas - (qtdPula * contagem)) - qtdLetras;

		for (int i = 0; i < texto.length(); i++) {
			char letra = letraLetra[i];
			if (letra == '*') {
				for (int j = 0; j < qtdPula; j++) {

					bufferimpressao.append(" ");
					if (qtdPulaFalta > 0){
						bufferimpressao.append(" ");
						qtdPulaFalta--;
					}
				}

			} else 
				bufferimpressao.append(letra);
		}
	}

	/**
	 * Writes the item code and description. If they fit on one line with one space and 5 columns
	 * to spare, it writes "code desc" and adds a newline when that reaches 26 characters.
	 * Otherwise the pair goes through escreveRestante joined by '*', with the description's spaces
	 * also made markers when the pair is wider than a line. Example: 32 columns, code "001" and
	 * description "ARROZ 5KG" write "001 ARROZ 5KG" with no newline and return 13. The returned
	 * length is what escrever compares with 26.
	 */
	public static int verificaInicio(String codigo, String desc, StringBuffer strBuf, int qtdColunas) {
		int qtdCod = codigo.length();
		int qtdDesc = desc.length();

		int total = (qtdCod + qtdDesc);

		int qtdECD = 1;

		if (qtdCod <= qtdColunas) {
			if (((total + qtdECD) + 5) <= qtdColunas) {
				strBuf.append(codigo);

				for (int i = 0; i < qtdECD; i++) {
					strBuf.append(" ");
				}

				strBuf.append(desc);

				if ((qtdCod + qtdECD + qtdDesc) >= 26) 
					strBuf.append("\n");

			} else {

				if ((codigo + "*" + desc).length() > qtdColunas) {

					Utils.escreveRestante(qtdColunas, 0, codigo + "*" + desc.replace(" ", "*"), strBuf);

				} else {
					Utils.escreveRestante(qtdColunas, 0, codigo + "*" + desc, strBuf);
				}
			}
		} else {
			Utils.escreveRestante(qtdColunas, 0, codigo + "*" + desc, strBuf);
		}

		return (qtdCod + qtdECD + qtdDesc);
	}

	/**
	 * Cuts the text into slices of qtdColunas characters and lays out each with escreverVenda.
	 * Only the first slice is offset by qtdJaEscrita. Example: 23 characters in 10 columns give
	 * slices [0,10), [10,20) and [20,23). The trailing call passes an empty string, for which
	 * escreverVenda appends nothing.
	 */
	public static void escreveRestante(int qtdColunas, int qtdJaEscrita, String texto, StringBuffer strBuf) {
		String restante = "";

		int j = qtdColunas;
		int qtdLetras = texto.length();

		for (int i = 0; i < qtdLetras; i+=qtdColunas) {

			if (j > qtdLetras) 
				j = qtdLetras;

			Utils.escreverVenda(texto.substring(i, j), strBuf, qtdJaEscrita, qtdColunas);
			j += qtdColunas;
			qtdJaEscrita = 0;

		}

		Utils.escreverVenda(restante, strBuf, qtdJaEscrita, qtdColunas);
	}	

	/**
	 * Lays out one line whose '*'-separated pieces are spread with spaces to fill qtdColunas after
	 * qtdEscrito columns already used. Example: "*10*5,00" with 13 used of 32 has 6 letters and 13
	 * free columns over 2 gaps. That gives 6 spaces per gap plus 1 extra from the second gap on,
	 * so the line reaches exactly 32 and then gets a newline. When no gap can get a space, it
	 * starts a new line and recurses with the first '*' removed, merging two pieces.
	 */
	public static void escreverVenda(String texto, StringBuffer bufferImpressao, int qtdEscrito, int qtdColunas) {
		String textoSemEspaco = texto.replace("*", "");
		String[] palavras = texto.split("\\*");

		int qtdEspacosPular = 0;
		int alinhamento = 0;
		int qtdEspacos = 0, inicio = 0;

		int qtdPalavras = palavras.length - 1;
		boolean quebraLinha = false;

		qtdEspacos = qtdColunas - qtdEscrito - textoSemEspaco.length();

		// The pieces do not fit in what is left of the line, so the output moves to a fresh line,
		// recomputes free space for the full width and starts from piece 1.
		if (qtdEspacos < 0) {
			bufferImpressao.append("\n");
			qtdEspacos = qtdColunas - textoSemEspaco.length();
			inicio = 1;
			quebraLinha = true;
		}

		qtdPalavras = qtdPalavras == 0 ? 1 : qtdPalavras;

		// An empty text splits into one empty piece, and nothing is written for it.
		if (palavras[0].equals("") && palavras.length == 1) {

		} else {

			// With exactly zero free columns each gap still gets one space; after a wrap the space
			// is divided over one gap fewer.
			if (qtdEspacos == 0)
				qtdEspacosPular = 1;
			else
				if (quebraLinha) {
					qtdEspacosPular = qtdEspacos / Math.max(qtdPalavras - 1, 1);
				} else
					qtdEspacosPular = qtdEspacos / qtdPalavras;
			if (qtdEspacosPular != 0) {
				int qtdCompletar = 0;
				if (quebraLinha)
					qtdCompletar = qtdColunas - (textoSemEspaco.length() + ((qtdPalavras - 1) * qtdEspacosPular));
				else
					qtdCompletar = qtdColunas - (((qtdEspacosPular * qtdPalavras) + textoSemEspaco.length()) + qtdEscrito);				

				for (int i = inicio; i < palavras.length; i++) {				
					bufferImpressao.append(palavras[i]);
					if ((i + 1) != palavras.length) {
						alinhamento++;
						for (int j = 0; j < qtdEspacosPular; j++) {
							bufferImpressao.append(" ");
							// Leftover columns are handed out one per space, starting at the
							// second gap, until qtdCompletar reaches 0.
							if ((qtdCompletar > 0) && (alinhamento >= 2)) {
								bufferImpressao.append(" ");
								qtdCompletar--;
							}
						}
					}
				}
				bufferImpressao.append("\n");
			} else {
				bufferImpressao.append("\n");
				Utils.escreverVenda(texto.replaceFirst("\\*", ""), bufferImpressao, 0, qtdColunas);			
			}
		}


	}

	/**
	 * Expects "code*description*rest", so at least one '*' is required, otherwise palavras[1]
	 * throws. The start goes through verificaInicio, and the remaining pieces are rejoined with a
	 * leading '*' so escreverVenda treats the first gap as the space after the description.
	 * Example: "001*ARROZ 5KG*10*5,00" in 32 columns writes "001 ARROZ 5KG" and then lays out
	 * "*10*5,00" from column 13.
	 */
	public static void escrever(String texto, StringBuffer strBuf, int qtdColunas) {
		String[] palavras = texto.split("\\*");

		int i = 2;
		int jaEscrito = 0;
		String txtFinal = "";

		jaEscrito = Utils.verificaInicio(palavras[0], palavras[1], strBuf, qtdColunas);

		for (i = 2; i < palavras.length; i++) {

			txtFinal += "*" + palavras[i];
		}

		// A start longer than 26 characters already ended its line, so the rest begins at column 0
		// without the leading '*'.
		if (jaEscrito > 26) {
			jaEscrito = 0;
			txtFinal = txtFinal.length() > 0 ? txtFinal.substring(1, txtFinal.length()) : txtFinal;
		}

		Utils.escreverVenda(txtFinal, strBuf, jaEscrito, qtdColunas);
	}

	/**
	 * Reads only the first element of the list, and an empty list throws before the loop. Child
	 * text is appended in tag order; a missing child throws at toString and is silently skipped,
	 * so later values shift to earlier buffer positions.
	 */
	protected void completarLista(List<Element> lista, String[] nomeTag, ArrayList<String> buffer, Namespace name) {

		Element b1 = lista.get(0);

		for (int j = 0; j < nomeTag.length; j++) {

			try {
				
				buffer.add(b1.getChildText(nomeTag[j], name).toString());

			} catch (Exception e) {

			}
		}
	}	

	/**
	 * Same lookup on a single element, but missing children are skipped by the null check instead
	 * of by an exception.
	 */
	protected void completarLista(Element e, String[] nomeTag, ArrayList<String> buffer, Namespace name) {

		for (int j = 0; j < nomeTag.length; j++) {

			try {
				String tag = e.getChildText(nomeTag[j], name);

				if (tag != null)
					buffer.add(tag);

			} catch (Exception e2) {

			}
		}
	}

	/**
	 * Two decimals using the default locale, so the separator may be a comma: 3.456 gives "3.46"
	 * or "3,46".
	 */
	protected String formatarValor(double valor) {
		String valorFormatado = "";

		valorFormatado = String.format("%.2f",valor);

		return valorFormatado;
	}
	
	/**
	 * Zero-pads to at least three digits: 7 gives "007"; 1234 keeps all four digits.
	 */
	String formatarValor(int valor) {
		String valorFormatado = "";

		valorFormatado = String.format("%03d",valor);

		return valorFormatado;
	}

	/**
	 * Returns true when the text is invalid. If the text fits maxQtdDigitos, numeric types (1, 2,
	 * 3, 4, 8, 10, 11) must be all digits. Types 6 and 7 only reject ASCII punctuation outside - .
	 * % / $ , + and space. Type 9 checks each character, and any other type passes. If the text is
	 * longer, only QRCODE under 600 bytes and PDF417 under 900 bytes pass. Example: type 1 with
	 * "78912345678A" and a maximum of 12 returns true.
	 */
	protected boolean validarTextoCodBarras(int tipo, int maxQtdDigitos, String textoCodBarras) {
		//tipos
		//EAN13 = 1;
		//EAN8 = 2;
		//S2OF5 = 3;
		//I2OF5 = 4;
		//CODE128 = 5;
		//CODE39 = 6;
		//CODE93 = 7;			
		//UPC_A = 8;
		//CODABAR = 9;		
		//MSI = 10;		
		//CODE11 = 11;
		//QRCODE = 12;		
		//PDF417 = 13;	

		char[] textoCodBarras_array = textoCodBarras.toCharArray();
		// The quantifier "{0,n}" uses the text's own length n, so the regexes never limit length;
		// maxQtdDigitos does.
		String maximo = String.valueOf(textoCodBarras_array.length);
		maximo = "{0,"+maximo+"}";
		// Bytes in the default charset, used only for the QRCODE and PDF417 size limits.
		byte bt[] = textoCodBarras.getBytes();
		int qtdBytes = bt.length;

		boolean byteSimboloPermitido = false;
		boolean byteNumero = false;
		boolean byteLetraPermitida = false;
		boolean byteSimboloProibido = false;
		boolean byteCaraterOuNumero = false;
		boolean apenasNumeros = false;
		boolean apenasNumeroLetra = false;
		boolean erro = false;						

		if (textoCodBarras.length() <= maxQtdDigitos){

			//Código de barras só aceitam números
			if (tipo == 1 || tipo == 2 || tipo == 8 || tipo == 11 ||
					tipo == 3 || tipo == 4 || tipo == 10) {

				apenasNumeros = textoCodBarras.matches("\\d"+maximo);
				
				if (!apenasNumeros)
					erro = true;	

				//Código de barras só aceitam números e letras
			} else if (tipo == 6 || tipo == 7) {

				apenasNumeroLetra = textoCodBarras.matches("\\w"+maximo);
				if (!apenasNumeroLetra) {

					for (int i = 0; i < textoCodBarras_array.length; i++) {

						String letra = String.valueOf(textoCodBarras_array[i]);

						// Each character is tested alone; only one that is forbidden punctuation
						// and not a word character marks an error.
						byteSimboloProibido = letra.matches("[\\p{Punct}&&[^-.%/$,+ ]]"+maximo);
						byteCaraterOuNumero = letra.matches("\\w"+maximo);

						if (byteSimboloProibido && !byteCaraterOuNumero) {
							erro = true;
							break;
						}
					}
				}

			} else if (tipo == 9) {

				for (int i = 0; i < textoCodBarras_array.length; i++) {

					String letra = String.valueOf(textoCodBarras_array[i]);

					// A CODABAR character must be in the symbol class, a digit or an uppercase A
					// to D; the first one that is none of these stops the scan.
					byteSimboloPermitido = letra.matches("[$-:/.+]"+maximo);
					byteNumero = letra.matches("\\d"+maximo);
					byteLetraPermitida = letra.matches("[ABCD]"+maximo);

					if (!byteSimboloPermitido && !byteNumero && !byteLetraPermitida){
						erro = true;
						break;
					}

				}
			}

		} else {
			
			if ((tipo == 12 && qtdBytes < 600) || (tipo == 13 && qtdBytes < 900)) {
				erro = false;
			} else {
				erro = true;
			}	
			
		}		

		return erro;

	}

	/**
	 * Counts '|' characters and returns true when the count differs from the one required.
	 * Example: "V|2|50|S" with 3 required returns false.
	 */
	protected boolean verificarQtdePipes(String textoCodBarras, int numPipesNecessarios) {	

		char[] dados = textoCodBarras.toCharArray();

		int qtdeLetrasTexto = textoCodBarras.length();
		boolean erro = false;
		int contadorWhile = 0, contadorPipes = 0;

		String caracterVerificado = "";

		while(contadorWhile < qtdeLetrasTexto) {

			caracterVerificado = String.valueOf(dados[contadorWhile]);

			if (caracterVerificado.equals("|")) {
				contadorPipes++;
				contadorWhile++;
			} else
				contadorWhile++;
		}

		if (contadorPipes != numPipesNecessarios) 
			erro = true;

		return erro;
	}
	
	/**
	 * Splits on '|', drops empty fields, trims the rest and packs them from slot 0 of the caller's
	 * array. Example: "V||2| 50 " fills "V", "2", "50". Slots past the last field keep their old
	 * contents, and more fields than slots throw ArrayIndexOutOfBoundsException.
	 */
	protected String[] retornarArrayConfig(String textoConfig, String[] retornoConfig) throws TelleviaException {	

		try {

			String[] textoConfig_array = textoConfig.split("\\|");


			int contadorArray = 0;

			for (int i = 0; i < textoConfig_array.length; i++) {

				if (textoConfig_array[i].equals("") || textoConfig_array[i].equals("|")) {
					continue;
				} else {
					retornoConfig[contadorArray] = textoConfig_array[i].trim();
					contadorArray++;
				}
			}
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}

		return retornoConfig;

	}
	
	/**
	 * Builds the PDF417 command ESC 0x80, then low and high bytes of the data length plus 6, then
	 * columns, 0, height, 0, width, 0, and the data. The byte order differs from the parameter
	 * order. Example: 250 data characters give 256, so a low byte of 0x00 and a high byte of 0x01.
	 */
	protected String montaPDF(String dados, String largura, String altura, String colunas) {		

		String pdf = "";

		char[] alt = new char[1]; 
		char[] larg = new char[1];
		char[] col = new char[1];
		char[] bMSB = new char[1];
		char[] bLSB = new char[1];


		alt[0] = (char)Integer.parseInt(altura);

		larg[0] = (char)Integer.parseInt(largura);

		col[0] = (char)Integer.parseInt(colunas);

		if (((dados.length() + 6) >> 8) == 0) {
			bMSB[0] = (char)0;			
		} else 
			bMSB[0] = (char) ((dados.length()+6) >> 8);

		if (((dados.length()+6) & 0xFF) == 0) {
			bLSB[0] = (char)0;
		} else
			bLSB[0] = (char) ((dados.length()+6) & 0xFF);

		pdf = (char)(0x1B) + "" + (char)(0x80) + bLSB[0] + bMSB[0] + col[0] + (char)00 + alt[0] + (char)00 + larg[0] +(char)00 + dados;		

		return pdf;
	}	
	
	/**
	 * NFC-e goes to the NFC-e auxiliary object and any other tipo, SAT included, goes to the NFS-e
	 * one. Each first reloads its auxiliary XML and then records the status.
	 */
	protected static void verificarMaquinStatus(String status, int tipo) throws TelleviaException {
		if (tipo == TIPO_NFCE) {
			Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar)Objetos.getInstance(74);
			Op_XmlAuxiliar.lerXmlAuxiliar();	
			xmlAuxi.maquinaStatus(status);
		} else {
			br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar xmlAuxi = (br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar)
					br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5);
			br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
			xmlAuxi.maquinaStatus(status);
		}

	}
	

	/**
	 * Replaces a file under the external storage root with the text in the default charset. If the
	 * old file's first line is longer than 85 characters and starts with "00*", that line replaces
	 * the new text's first line and every line gets a newline. Example: such an old line with new
	 * text "A\nB\nC" writes the old line, then "B" and "C".
	 */
	public static void gerarArquivo(String texto, String nomeArquivo) throws TelleviaException{



		// Cria um arquivo
		try {
			
			File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				
			BufferedReader arquivoSalvo = null;			
			
			String primeiraLinha = "";
			
			// The first line has to be read before the delete, since the file is recreated below;
			// an empty file yields null, which the check below handles.
			if (arquivo.exists()) {
				arquivoSalvo = new BufferedReader(new FileReader(arquivo));
				
				primeiraLinha = arquivoSalvo.readLine();
				
				arquivo.delete();
			}
			
			
			FileOutputStream fos = new FileOutputStream(arquivo);
			
			
			if (primeiraLinha != null && primeiraLinha.length() > 85 && primeiraLinha.startsWith("00*")) {
				
				String[] quebraTexto = texto.split("\n");
								
				for (int i = 0; i < quebraTexto.length; i++) {
					
					if (i == 0) {
						texto = primeiraLinha + "\n";
					} else
						texto += quebraTexto[i] + "\n";
				}		
				
			}		
			
			 
			
			fos.write(texto.getBytes());	
			// Fecha o arquivo
			fos.close();
		} catch (Exception erro) {
			throw new TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
		} 

	}	
	
	/**
	 * Writes the bytes as given, replacing any file of that name under the storage root.
	 */
	public void gerarArquivoBytes(byte[] texto, String nomeArquivo) throws TelleviaException{

		// Cria um arquivo
		try {
			File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			FileOutputStream fos = new FileOutputStream(arquivo);
			fos.write(texto);	
			// Fecha o arquivo
			fos.close();
		} catch (Exception erro) {
			throw new TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
		} 

	}
	
	/**
	 * Renders url as a w by h QR bitmap in black and white and, when nome is not empty, also saves
	 * it there as a JPEG at quality 90. Any failure, including a null nome, becomes a
	 * TelleviaException.
	 */
	public static Bitmap gerarQrCode(String url, String nome, int h, int w){
		
		String data = "";
		
		Charset charset = Charset.forName("UTF-8");
		CharsetEncoder encoder = charset.newEncoder();
		byte[] b = null;
		try {
	
			// Round-trips the text through a UTF-8 encoder; limit() marks the encoded bytes, since
			// the backing array can be longer. Unmappable input throws here.
			ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(url));
			
			b = bbuf.array();
			
			data = new String(b, 0, bbuf.limit(), charset); 
			
			BitMatrix matrix = null;

			Writer writer = new QRCodeWriter();
			
			matrix = writer.encode(data,
					BarcodeFormat.QR_CODE, w, h);

			// Row-major pixel array: cell (x, y) sits at y * w + x, set black for a dark module
			// and white otherwise.
			int[] pixels = new int[w * h];
			
			for (int y = 0; y < h; y++) {
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			
			if (!nome.equals("")){
			File arquivo = new File(Environment.getExternalStorageDirectory(), nome);
				FileOutputStream fos = new FileOutputStream(arquivo);			
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);			
			}
			return bitmap;
			
		} catch (Exception exc) {
			throw new TelleviaException("Erro ao geral qrCode: " + exc.getMessage());
		}

			
	}
	
	/**
	 * Reads the whole file under the storage root in one read into a buffer sized to the file and
	 * decodes it as UTF-8. A missing file and other read failures raise TelleviaException with
	 * different messages.
	 */
	public static String lerArquivoTexto(String nomeArquivo, boolean interno) throws TelleviaException{

		File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
		
		String persistencia = "";
		
			try {
				FileInputStream fis = new FileInputStream(arquivo);
				
				byte[] buffer = new byte[(int) arquivo.length()];
				
				try {
					
					fis.read(buffer);
					persistencia = new String(buffer, "UTF-8");
					fis.close();
				} catch(Exception e) {
					throw new TelleviaException("Erro na leitura.");
				}
				
			} catch (FileNotFoundException e) {
				
				throw new TelleviaException("Falha ao ler persistencia: " + e.getMessage());
				
			}
			
		return persistencia;
	}
	
	/**
	 * Same as lerArquivoTexto, but it returns the raw bytes without decoding them.
	 */
	public static byte[] lerArquivoBytes(String nomeArquivo) throws TelleviaException{

		File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
		
			try {
				FileInputStream fis = new FileInputStream(arquivo);
				
				byte[] buffer = new byte[(int) arquivo.length()];
				
				
				try {
					
					fis.read(buffer);
					
					fis.close();
					
					return buffer; 
				} catch(Exception e) {
					throw new TelleviaException("Erro na leitura.");
				}
			} catch (FileNotFoundException e) {
				throw new TelleviaException("Falha ao ler persistencia: " + e.getMessage());
			}
		
	}
	
	/**
	 * Scans the storage root. For each path ending with tipoExtensao it stores the name in the
	 * next slot and appends the contents to respFinal, so the two stay in the same order. The
	 * array is sized to every entry in the folder, so slots after the last match stay null. The
	 * test is a plain suffix, so "xml" also matches a name ending in "axml".
	 */
	public static String[] lerArquivosMesmaExt(String tipoExtensao, ArrayList<byte[]> respFinal){
		try {
			
			File baseFolder = new File(Environment.getExternalStorageDirectory().toString());
				
			String resp = "";
				
			int indexNomes = 0; 
				
			File[] files = baseFolder.listFiles();
			
			String[] nomeArquivos = new String[files.length];
							
			for (int i=0; i < files.length; i++){

				File file = files[i];
					
				if (file.getPath().endsWith(tipoExtensao)) {
					
					nomeArquivos[indexNomes] = file.getName();	
					
					FileInputStream fis = new FileInputStream(file);
						
					byte[] buffer = new byte[(int) file.length()];
					
					fis.read(buffer);
						
					respFinal.add(buffer);
					indexNomes++;					
				}										
			}
			
			return nomeArquivos;
		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}	
				
		
	}
	
	/**
	 * Deletes the named file under the storage root; a missing file is not reported and the delete
	 * result is ignored.
	 */
	public static void apagarArquivo(String nomeArquivo) {
		
		File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
		
		arquivo.delete();
		
	}

	/**
	 * Appends each line of Persistencia.txt to the caller's list, keeping any entries already
	 * there; failures are wrapped in TelleviaException.
	 */
	public void lerPersistenciaPorLinha( ArrayList<String> persistencia ) throws TelleviaException{

		File arquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");

		try {
			FileReader reader = new FileReader(arquivo);
			BufferedReader leitor = new BufferedReader(reader);

			String linha = null;

			while ((linha = leitor.readLine()) != null) {
				persistencia.add(linha);
			}

			persistencia.trimToSize();
			
			leitor.close();

		} catch (Exception e) {
			throw new TelleviaException("Erro ao ler persistencia: " + e.getMessage());
		}	  
	}

	
	/**
	 * For each line containing '*', the first character is the record type and the text up to the
	 * '*' is its index. Type 1 lines are sales and type 3 lines are payments. The matching counter
	 * becomes the last listed index plus 1, or 1 when there is none. Example: "10*", "12*" and
	 * "31*" give contadorItens 3 and contadorPagamento 2. A non-numeric prefix throws
	 * NumberFormatException, which is not caught here.
	 */
	public void retornarNumProxItemPersistencia(ArrayList<String> persistencia_lido, int tipo) throws TelleviaException {
		try {
			ArrayList<Integer> listaIndexVenda = new ArrayList<Integer>();
			ArrayList<Integer> listaIndexPag = new ArrayList<Integer>();

			int indexDelimitador, tipoIndex, index;

			for (int i = 0; i < persistencia_lido.size(); i++) {
				//localiza index
				indexDelimitador = persistencia_lido.get(i).indexOf("*");

				if (indexDelimitador != -1) {
					tipoIndex = Integer.valueOf(persistencia_lido.get(i).substring(0, 1));
					index = Integer.valueOf(persistencia_lido.get(i).substring(1, indexDelimitador));

					switch (tipoIndex) {
					case 1:
						listaIndexVenda.add(index);
						break;

					case 3:
						listaIndexPag.add(index);
						break;
					}

				}
			}

			switch (tipo) {

			case 1:	
				contadorItens = listaIndexVenda.size() == 0 ? 1 : listaIndexVenda.get(listaIndexVenda.size() - 1) + 1;
				break;
			case 3:	
				contadorPagamento = listaIndexPag.size() == 0 ? 1 : listaIndexPag.get(listaIndexPag.size() - 1) + 1;
				break;
			}
			
		} catch (TelleviaException exc) {
			throw new TelleviaException("Erro identificar próximo index persistencia: " + exc.getMessage());
		}


	}

	
	/**
	 * Splits the path into an object name (INICIAL) and a tag (FINAL), then reads, edits and saves
	 * the auxiliary XML of the chosen type. Example: "NFCE\ChaveAcesso" sets tag ChaveAcesso in
	 * object NFCE. An unknown tipo changes nothing, and 1 is returned either way.
	 */
	public static int RegAlterarValor(String pszTagNFCe, String pszValorTagNFCe, int tipo) throws TelleviaException {
		 		
		try {
			
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			
			String tagInic = mapaTags.get("INICIAL");
			
			String tagFinal = mapaTags.get("FINAL");
			
			if (tipo == Utils.TIPO_NFCE) {
				Op_XmlAuxiliar.lerXmlAuxiliar();
				Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);			
				
				Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
			} else if (tipo == Utils.TIPO_NFSE) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
			} else if (tipo == Utils.TIPO_SAT) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
			}
			
			
			return 1;
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}
		
		
		
	}
	
	/**
	 * MD5 of the key followed by the trimmed, accent-stripped XML in UTF-8, written as lowercase
	 * hex with two digits per byte, 32 characters in all. Example: byte 0x0A gives "a", padded to
	 * "0a". Any exception is swallowed, and the hex built so far, usually empty, is returned.
	 */
	public String gerarMD5(String empCK, String xml) {		
		
		StringBuffer buff = new StringBuffer();
		try{

			String xmlEmp2 = empCK + retirarAcentuacao(xml.trim());
			
			byte[] UTF = xmlEmp2.getBytes("UTF-8");
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
						
			md5.update(UTF);
			
			byte[] ret = md5.digest();
			
			for (int i = 0; i < ret.length; ++i) {				
				 
				String convert = Integer.toHexString(ret[i]&0xFF);
				
				String resp = (convert.length() == 1) ? resp = "0" + convert : convert;
							
				buff.append(resp);
			}

		}catch(Exception e){

		}

		return String.valueOf(buff);

	}
	
	/**
	 * The printer name is read from configuration only for NFC-e, and other types report "TELLEVIA".
	 */
	public String gerarXmlInfo(Context cont, int major, int minor, int build, int tipo) { 
		String impressora = "";
		// The MAC comes from the Wi-Fi connection info.
		WifiManager wifiMan = (WifiManager) cont.getSystemService(android.content.Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		
		if (tipo == TIPO_NFCE)
			impressora = pesquisarValor("CONFIGURACAO\\Impressora", tipo);
		else
			impressora = "TELLEVIA";
		
		// Values are concatenated as is, giving a fragment of sibling elements with no root
		// element.
		String xmlRetornoInfo = "<VersaoFramework>" + major + "." + minor + "." + build +"</VersaoFramework>" + 
				                "<Plataforma>Android</Plataforma>" + 
				                "<Impressora>"+ impressora +"</Impressora>" +
				                "<MAC>" + macAddr + "</MAC>";
		
		return xmlRetornoInfo;
		
	}
	
	/**
	 * Looks up a tag's value and copies its characters into the caller's buffer, which must be at
	 * least as long; nothing marks the end of the copied text. An unrecognized tipo leaves retorno
	 * null, and the copy loop then throws NullPointerException.
	 */
	public static int retornarValorTag(String pszTagNFCe, char[] valorRetornoTag, int tipo) throws TelleviaException {
		
		try {
			
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			
			String tagInic = mapaTags.get("INICIAL");
			
			String tagFinal = mapaTags.get("FINAL");
			
			char[] retorno = null;
			
			if (tipo == Utils.TIPO_NFCE) {
				Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			} else if (tipo == Utils.TIPO_NFSE) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			} else if (tipo == Utils.TIPO_SAT) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			}
			
			for (int i = 0; i < retorno.length; i++) {
				valorRetornoTag[i] = retorno[i];
			}
			
			return 1;
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}
		
	}
	
	
	
	
	/**
	 * Same lookup as retornarValorTag, returning the value as a String instead of copying it into
	 * a buffer.
	 */
	public static String pesquisarValor(String pszTagNFCe, int tipo) {
		
		try {
			
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			
			String tagInic = mapaTags.get("INICIAL");
			
			String tagFinal = mapaTags.get("FINAL");
			
			char[] retorno = null;
			
			if (tipo == Utils.TIPO_NFCE) {
				Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			} else if (tipo == Utils.TIPO_NFSE) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			} else if (tipo == Utils.TIPO_SAT) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			}			
			
			return String.valueOf(retorno);
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}
		
		
	}
	
	/**
	 * Turns each backslash into '*' and appends a final '*', so each regex match is one path
	 * segment. Example: "NFCE\ChaveAcesso" gives "NFCE" and "ChaveAcesso". Three or four segments
	 * go under keys "0" to "3"; any other count keeps only keys "0" and "1", and a single segment
	 * throws IndexOutOfBoundsException.
	 */
	public static HashMap<String, String> identificaTags(String pszTagNFCe) {
		
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		
		int qtdTags = 0;
		ArrayList<String> listaTags = new ArrayList<String>();
		
		pszTagNFCe = pszTagNFCe.replace("\\", "*").concat("*");
		
		Pattern p = Pattern.compile("(.*?)\\*(.*?)");
		Matcher m = p.matcher(pszTagNFCe);
		
		
		while(m.find()){
			listaTags.add(m.group().replace("*", ""));			
			qtdTags++;
		}
		
		if (listaTags.size() == 3) {
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
			mapaTags.put("2", listaTags.get(2));
		} else if (listaTags.size()== 4) {
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
			mapaTags.put("2", listaTags.get(2));
			mapaTags.put("3", listaTags.get(3));
		} else {
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
		}		

		return mapaTags;
		
	}
	
	/**
	 * Same segmentation as identificaTags. INICIAL is the second of three segments, the third of
	 * four, or else the first; FINAL is always the last segment. Example:
	 * "CONFIGURACAO\Impressora" gives INICIAL "CONFIGURACAO" and FINAL "Impressora", and "A\B\C"
	 * gives B and C.
	 */
	public static HashMap<String, String> identificaTagsReg(String pszTagNFCe) {
		
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		
		int qtdTags = 0;
		ArrayList<String> listaTags = new ArrayList<String>();
		
		pszTagNFCe = pszTagNFCe.replace("\\", "*").concat("*");
		
		Pattern p = Pattern.compile("(.*?)\\*(.*?)");
		Matcher m = p.matcher(pszTagNFCe);
		
		
		while(m.find()){
			listaTags.add(m.group().replace("*", ""));			
			qtdTags++;
		}
		
		if (listaTags.size()== 3) {
			mapaTags.put("INICIAL", listaTags.get(1));
		} else if (listaTags.size()== 4) {
			mapaTags.put("INICIAL", listaTags.get(2));
		} else {
			mapaTags.put("INICIAL", listaTags.get(0));
		}
		
		mapaTags.put("FINAL", listaTags.get(qtdTags -1));
		

		return mapaTags;
		
	}
	

	/**
	 * Recreates the file under the storage root and writes the document in XMLOutputter's default
	 * raw format. If any step fails, it repeats the write under "/storage/extSdCard". Either way
	 * it returns the serialized XML, and a failed retry becomes a TelleviaException.
	 */
	public static String gravarArquivoXml(String nomeArquivo, Document doc) {

		try {

			XMLOutputter xout = new XMLOutputter();

			// Gerar xml em arquivo
			try {
				// create the File
				File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);

				// if it doesn't exist, then create it
				if (!xmlMap.exists()) {
					
					xmlMap.createNewFile();
					
				} else {					
					
					xmlMap.delete();
					xmlMap.createNewFile();
				}
				
				FileWriter arquivo = new FileWriter(xmlMap);
				
				// gravar 
				xout.output(doc, arquivo);	

			} catch (Exception exc) {
				File xmlMap = new File("/storage/extSdCard", nomeArquivo);
				// if it doesn't exist, then create it
				if (!xmlMap.exists()) {
					
					xmlMap.createNewFile();
					
				} else {					
					
					xmlMap.delete();
					xmlMap.createNewFile();
				}
				
				FileWriter arquivo = new FileWriter(xmlMap);
				
				// gravar 
				xout.output(doc, arquivo);
			}


			return xout.outputString(doc);			

		} catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar encerramento no xml." +exc.getMessage());
		}		

	}
	
	/**
	 * Same as the Document overload, but wraps root in a new Document. JDOM rejects a root that
	 * already has a parent, and then both attempts fail.
	 */
	public static String gravarArquivoXml(Element root, String nomeArquivo) {

		try {

			// Gerar xml em arquivo
			XMLOutputter xout = new XMLOutputter();

			Document doc = new Document();

			try {
				// create the File
				File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);

				// if it doesn't exist, then create it
				if (!xmlMap.exists()) {
					
					xmlMap.createNewFile();
					
				} else {					
					
					xmlMap.delete();
					xmlMap.createNewFile();
				}

				// Utilizar o elemento root que foi passado por parametro
				doc.setRootElement(root);					
				FileWriter arquivo = new FileWriter(xmlMap);
				
				// gravar 
				xout.output(doc, arquivo);	
			} catch (Exception exc) {
				File xmlMap = new File("/storage/extSdCard", nomeArquivo);
				// if it doesn't exist, then create it
				if (!xmlMap.exists()) {
					
					xmlMap.createNewFile();
					
				} else {					
					
					xmlMap.delete();
					xmlMap.createNewFile();
				}

				// Utilizar o elemento root que foi passado por parametro
				doc.setRootElement(root);					
				FileWriter arquivo = new FileWriter(xmlMap);
				
				// gravar 
				xout.output(doc, arquivo);
			}			

			return xout.outputString(doc);			

		} catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar encerramento no xml." +exc.getMessage());
		}		

	}
	
	/**
	 * Deletes the file if it exists but is empty, unreadable or unwritable. The SD card path is
	 * used only if building the storage-root path throws, and every exception is swallowed.
	 */
	public static void verificaArqErroGne(String nomeArquivo) {

		try {

			File xmlMap;

			try {
				xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);

			} catch (Exception exc) {
				xmlMap = new File("/storage/extSdCard", nomeArquivo);

			}			

			// apaga o arquivo se estiver vazio ou inacessivel
			if ((xmlMap.exists()) && ((!xmlMap.canRead()) || (!xmlMap.canWrite()) || (xmlMap.length() == 0))) {

				xmlMap.delete();

			}


		}	catch (Exception e) {

		}

	}
	

	/**
	 * Parses the text as XML; if that fails, for example with several top-level elements, it wraps
	 * them in an <XML> root. Example: "<a/><b/>" becomes "<XML><a/><b/></XML>". armazInterno picks
	 * the storage root instead of the SD card path, and the file is recreated before writing.
	 */
	public void gravarArquivoTXTXml(String texto, String nomeArquivo, boolean armazInterno) {	

		try {

			SAXBuilder builder = criarSAXBuilder();

			XMLOutputter xout = new XMLOutputter();

			Document doc = null;

			try {
				doc = builder.build(new StringReader(texto));
			} catch (Exception exc) {
				doc = builder.build(new StringReader("<XML>"+texto + "</XML>"));
			}			

			// Gerar xml em arquivo
			File xmlMap;


			if (armazInterno)
				xmlMap =new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			else
				xmlMap =new File("/storage/extSdCard", nomeArquivo);

			// if it doesn't exist, then create it
			if (!xmlMap.exists()) {

				xmlMap.createNewFile();

			} else {					

				xmlMap.delete();
				xmlMap.createNewFile();
			}

			FileWriter arquivo = new FileWriter(xmlMap);

			// gravar 
			xout.output(doc, arquivo);	

		} catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar encerramento no xml." +exc.getMessage());
		}



	}

	/**
	 * Computes the Base64 SHA-1 digest of the infNFe block. It cuts from "<infNFe" up to
	 * "<Signature" or the end, adds the NF-e namespace to the opening tag and drops "</NFe>" and
	 * line breaks. It also puts double quotes on nItem attributes and expands empty elements to
	 * open and close pairs, then hashes the UTF-8 bytes.
	 */
	protected static String tratarDigValue(String xmlMemoria) {
		String digestValue = "", linha = "", nomeTag = "", procuraTag = "\\<(.*?)\\>", procuraDetItem = "nItem='(.*?)'";
		// Needs "<infNFe" in the input. If it is absent, indexOf gives -1 and substring throws,
		// which becomes a TelleviaException.
		int posicaoSig = xmlMemoria.indexOf("<Signature"), posicaoInfNfe = xmlMemoria.indexOf("<infNFe");
		Pattern p;
		Matcher m;

		try {
			if (posicaoSig != -1) {
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe, posicaoSig);
			} else
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe);

			// Every "<infNFe " occurrence gets the namespace declaration.
			xmlMemoria = xmlMemoria.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ");
			xmlMemoria = xmlMemoria.replace("</NFe>", "");		

			//retirar quebra de linha
			xmlMemoria = xmlMemoria.replace("\n", "");
			xmlMemoria = xmlMemoria.replace("\r\n", "");		 


			p = Pattern.compile(procuraDetItem);
			m = p.matcher(xmlMemoria);

			while (m.find()) {	
				linha = m.group();
				// nItem='1' becomes nItem="1", wherever that exact text appears.
				String linhaNova = linha.replace("\'", "\"");
				xmlMemoria = xmlMemoria.replace(linha, linhaNova);
			}		

			p = Pattern.compile(procuraTag);
			m = p.matcher(xmlMemoria);


			while(m.find()){
				// The tag name drops '<', '/', '>' and spaces, so a tag with attributes yields a
				// merged name; the replacements below then only match tags without attributes.
				nomeTag = m.group().replace("<", "").replace("/", "").replace(">", "").replace(" ", "");

				if (!m.group().equals("</"+nomeTag+">")) {
					// Example: "<xPed> </xPed>" and "<xPed />" both become "<xPed></xPed>".
					xmlMemoria = xmlMemoria.replace("<"+nomeTag+"> </"+nomeTag+">", "<"+nomeTag+"></"+nomeTag+">");	
					xmlMemoria = xmlMemoria.replace("<"+nomeTag+" />", "<"+nomeTag+"></"+nomeTag+">");
				}
			}							

			xmlMemoria = xmlMemoria.replace("\r", "");
			xmlMemoria = xmlMemoria.replace("\n", "");
			xmlMemoria = xmlMemoria.replace("\r\n", "");

			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

			sha1.update(xmlMemoria.getBytes("UTF-8"));

			byte[] output = sha1.digest();

			digestValue = Base64.encode(output);	

		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}

		return digestValue;

	}

	/**
	 * Returns the text after the first '#' (up to any next '#') in the first entry containing
	 * nomeTag. Example: "vNF#12,50" gives "12,50". It returns "" when nothing matches or the entry
	 * has no '#'. nomeTag is used inside a regex, so its special characters act as regex syntax.
	 */
	public static String procurarTagPersistencia(String nomeTag, String[] arrayTags){
		boolean encontrouTag = false;
		String valorTag = "";

		int tamArrayTag = arrayTags.length;
		int contador = 0;

		while(contador < tamArrayTag) {
			encontrouTag = arrayTags[contador].matches("(.*)"+nomeTag+"(.*)");

			if (encontrouTag) {
				String[] valorArray = arrayTags[contador].split("#");
				if(valorArray.length > 1)
					valorTag = valorArray[1];
				break;
			}
			contador++;
		}
		return valorTag;
	}

	/**
	 * Saves the raw reply through gerarArquivo, so its first-line rule applies. It then decodes
	 * DocXML from Base64 into XML, decodes an optional event under Eventos/EventosItem/DocEveXML
	 * into XMLEVEN, and copies the access key and status code. A missing Eventos element throws,
	 * and every failure gives the same generic TelleviaException.
	 */
	public HashMap<String, String> xmlBase64ParaUTF(String xmlRet){
		try {

			gerarArquivo(xmlRet, "InfoCon.txt");

			HashMap<String, String> retorno = new HashMap<String, String>();



			SAXBuilder builder = criarSAXBuilder();

			Document doc = builder.build(new StringReader(xmlRet));

			Element elementMigrate = doc.getRootElement();  

			String xml = elementMigrate.getChild("DocXML").getText();			
			byte[] xmlConvertido = Base64.decode(xml);		

			if (elementMigrate.getChild("Eventos").getChild("EventosItem") != null) {

				String xmlEvent = elementMigrate.getChild("Eventos").getChild("EventosItem").getChildText("DocEveXML");	

				byte[] xmlConvertidoCanc = Base64.decode(xmlEvent);		  	


				retorno.put("XMLEVEN", new String(xmlConvertidoCanc));

			}	     

			retorno.put("XML", new String(xmlConvertido));		  	
			retorno.put("CHAVE", elementMigrate.getChildText("DocChaAcesso"));
			retorno.put("COD", elementMigrate.getChildText("DocSitCodigo"));

			return retorno;
		} catch(Exception exc) {
			throw new TelleviaException("Erro ao ler DocXML");
		}
	}
	
	/**
	 * Slots: 0 full XML, 1 the protNFe block from its version-3.10 opening tag up to just before
	 * "</nfeProc>", 2 access key, 3 event XML or null, 4 status code. A missing marker makes
	 * substring throw, which is wrapped.
	 */
	public String[] seprarXmlRet64(String xmlRet){
		try {

			String[] xmlSeparado = new String[5];
			
			HashMap<String, String> retorno = xmlBase64ParaUTF(xmlRet);		
	     
			xmlSeparado[0] = retorno.get("XML");
			xmlSeparado[2] = retorno.get("CHAVE");
			xmlSeparado[3] = retorno.get("XMLEVEN");
			xmlSeparado[4] = retorno.get("COD");  	
			
			int inicioXML;
			int finalXML;
	     	     
			inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\"3.10\">");
			finalXML = xmlSeparado[0].indexOf("</nfeProc>");
			
			xmlSeparado[1] =  xmlSeparado[0].substring(inicioXML, finalXML);
				  	 
			return xmlSeparado;
		} catch(Exception exc) {
			throw new TelleviaException("Erro ao ler DocXML");
		}
	}
	
/**
 * Decodes a whole Base64 document. Slot 0 is the XML, slot 1 the protNFe block cut as in
 * seprarXmlRet64, and slot 2 the text between the first 'Id="' and the first 'versao="3.10">'.
 * Slot 2 has 'Id="NFe' and all quotes removed, keeping whatever else lies between, such as a
 * separating space.
 */
public String[] XmlBase64ParaUtf_Completo(String xmlRet){
	try {
		
		String[] xmlSeparado = new String[3];	
		int inicioXML;
		int finalXML;			
		
		byte[] xmlConvertido = Base64.decode(xmlRet);		
	     
	  	xmlSeparado[0] = new String(xmlConvertido);
	  	
	  	inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\"3.10\">");
		finalXML = xmlSeparado[0].indexOf("</nfeProc>");
		
		xmlSeparado[1] =  xmlSeparado[0].substring(inicioXML, finalXML);
		
		inicioXML = xmlSeparado[0].indexOf("Id="+"\"");
		finalXML = xmlSeparado[0].indexOf("versao=\"3.10\">");	  	 
		
		//NFe e aspas
		xmlSeparado[2] = (xmlSeparado[0].substring(inicioXML, finalXML).replace("Id=\"NFe", "").replace("\"", ""));
		
	     
		return xmlSeparado;
	} catch(Exception exc) {
		throw new TelleviaException("Erro ao ler DocXML");
	}
}

/**
 * Writes the text up to the first "QRCODE" marker as a paragraph, then the QR image, then the rest
 * with the marker removed. A text without the marker makes substring throw, and every exception is
 * swallowed, so no complete PDF is produced.
 */
public static void gerarPdf(String danfe, String nome, String qrCode){

	try {

		com.itextpdf.text.Document document = new com.itextpdf.text.Document();

		File arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
		OutputStream pdfMap = null;
		pdfMap = new FileOutputStream(arquivo);

		Font font = FontFactory.getFont("Consolas", 10);

		PdfWriter.getInstance(document, pdfMap);
		document.open();

		document.addTitle("Danfe NFCe");
		document.addCreationDate();
		document.addAuthor("Tellevia Mobile Framework");


		int antesQR = danfe.indexOf("QRCODE");		

		document.add(new Paragraph(danfe.substring(0, antesQR), font));		

		BarcodeQRCode qrcode = new BarcodeQRCode(qrCode, 6, 6, null);
		Image img = qrcode.getImage();		
		document.add(img);

		document.add(new Paragraph(danfe.substring(antesQR).replace("QRCODE", ""), font));

		document.close();



	} catch (Exception e) {

	}
}

/**
 * Pretty-prints the XML with JDOM and writes it character by character in color. The first line is
 * blue, and '<', '/' and a closing '>' are blue. Tag names and attributes are red, while quoted
 * values and text between tags use the plain font. Each '\r' of the pretty format's line ends
 * starts a new paragraph.
 */
public static void gerarPdf(String xml, String nome){

	try {

		boolean abriuTag = false, fechouTag = false, entreaspas = false;
		int linha = 0;
		com.itextpdf.text.Document document = new com.itextpdf.text.Document();

		File arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
		OutputStream pdfMap = null;
		pdfMap = new FileOutputStream(arquivo);

		Font font = FontFactory.getFont("Consolas", 10);
		Font fontSimbolo = FontFactory.getFont("Consolas", 10, BaseColor.BLUE);
		Font fontEntreSimb = FontFactory.getFont("Consolas", 10, BaseColor.RED);

		SAXBuilder builder = criarSAXBuilder();
		Document doc = builder.build(new StringReader(xml));		
		XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
		xml = xout.outputString(doc);		

		PdfWriter.getInstance(document, pdfMap);
		document.open();

		document.addTitle("Danfe NFCe");
		document.addCreationDate();
		document.addAuthor("Tellevia Mobile Framework");


		char[] arrayXMl = xml.toCharArray();

		for (int i=0;i<arrayXMl.length;i++){

			String charXML = String.valueOf(arrayXMl[i]);						

			if (charXML.equals("\r")){//quebra de linha

				linha++;

				document.add(new Paragraph());

			} else if (linha == 0)	{				

				document.add(new Chunk(charXML, fontSimbolo));

			} else if (charXML.equals("\"")) {

				// Toggles on each quote, so characters between a pair are written in the plain
				// font.
				entreaspas = (entreaspas) ? false : true;

				document.add(new Chunk(charXML, font));

			} else if (charXML.equals("<")) {

				abriuTag = true;
				fechouTag = false;

				document.add(new Chunk(charXML, fontSimbolo));

			} else if (charXML.equals(">") && abriuTag == true) {				

				// abriuTag stays true after '>', so text up to the next '<' falls into the last
				// branch and is written in the plain font.
				abriuTag = true;
				fechouTag = true;

				document.add(new Chunk(charXML, fontSimbolo));

			}  else if (charXML.equals("/")){

				document.add(new Chunk(charXML, fontSimbolo));

			} else if (entreaspas) {				

				document.add(new Chunk(charXML, font));

			} else	if (abriuTag == true && fechouTag != true) {				

				document.add(new Chunk(charXML, fontEntreSimb));

			} else	if (abriuTag == true && fechouTag == true) {				

				document.add(new Chunk(charXML, font));

			}			

		}														

		document.close();	

	} catch (Exception exc) {
		
		// Any failure, including XML that does not parse, ends the method silently.
		exc.getMessage();
	}

}
/**
 * Maps a payment code to its label; 99 and any unknown code give "Outros".
 */
protected static String indicesPagamento(int idTipoPag) {
	String texto = "";
	
	switch (idTipoPag) {
	
		case 1:
			texto = "Dinheiro";
			break;
		
		
			
		case 2:
			texto = "Cheque";
			break;
		
		case 3:
			texto = "Cartão de Crédito";
			break;
		
		case 4:
			texto = "Cartão de Débito";
			break;
		
		case 5:
			texto = "Crédito Loja";
			break;
		
		case 10:
			texto = "Vale alimentação";
			break;
		case 11:
			texto = "Vale Refeição";
			break;
		
		case 12:
			texto = "Vale presente";
			break;
		case 13:
			texto = "Vale combustivel";
			break;
		
		case 99:
			texto = "Outros";
			break;
			
		default: 
			texto = "Outros";
			break;
	}
	
	return texto;
}

/**
 * Upper-cases with the default locale and matches whole labels exactly. Example: "Cartão de
 * Crédito" gives 3, and anything unmatched gives 99.
 */
public static int indicesPagamento(String pagamento) {
	
	String tipoPag = pagamento.toUpperCase();
	
	if (tipoPag.equals("DINHEIRO")) {
		return 1;
	}	
	
	if (tipoPag.equals("CHEQUE")) {
		return 2;		
	}	
	
	if (tipoPag.equals("CARTÃO DE CRÉDITO")) {
		return 3;
	}
	
	if (tipoPag.equals("CARTÃO DE DÉBITO")) {
		return 4;
	}
	
	if (tipoPag.equals("CRÉDITO LOJA")) {
		return 5;
	}
	
	if (tipoPag.equals("VALE ALIMENTAÇÃO")) {
		return 10;
	}
	
	if (tipoPag.equals("VALE REFEIÇÃO")) {
		return 11;
	}
	
	if (tipoPag.equals("VALE PRESENTE")) {
		return 12;
	}
	
	if (tipoPag.equals("VALE COMBUSTÍVEL")) {
		return 13;
	}
	
	if (tipoPag.equals("OUTROS")) {
		return 99;
	}
	
	return 99;
}

public static void sendEmail(String to, String mensagem, String host, String conta, String senha, String porta) {
	//Get properties object    
	Properties properties = System.getProperties();    
	properties.put("mail.smtp.host", host);    
	properties.put("mail.user", conta);
	properties.put("mail.password", senha);
	properties.put("mail.smtp.port", porta);
	properties.put("mail.smtps.auth", "true");      
	
	//get Session   
	Session session = Session.getDefaultInstance(properties);    
	session.setDebug(false);    
	//compose message    
	
	try { 
	
		MimeMessage message = new MimeMessage(session);    
		message.setFrom(new InternetAddress(conta));    
		message.addRecipient(Message.RecipientType.TO,new InternetAddress(to));    
		message.setSubject("NFC-e Tellevia");    
    
		message.setText(mensagem);    

		Transport t = session.getTransport("smtp");    
		
		//connect to the smtp server using transport instance
		
		t.connect(host, Integer.valueOf(porta), conta, senha);    
					
		t.sendMessage(message,message.getAllRecipients());    
        
		t.close();    
		
	} catch (MessagingException mex) {         
		
		// Send failures are printed and swallowed, so the caller is not told the mail was not
		// sent.
		mex.printStackTrace();      
		    
	} 
}

/**
 * When tipoAmb is 1 or 2, the reply is a full document whose child elements fill retWS and
 * indicesInfoEst, and a non-empty access key is also saved into the auxiliary XML. For any other
 * tipoAmb the key is read from the NFC-e auxiliary XML and the reply is parsed as sibling
 * elements. Status codes 100, 101, 102 and 109, or an empty description, are accepted; anything
 * else throws.
 */
public void preencherInfoRetWS(String strBufferRetornoWS, int tipoAmb, int tipo)throws TelleviaException {
	try {
		retWS[5] = "";			
		
		if (tipoAmb != 1 && tipoAmb != 2) {
			
			retWS[2] = pesquisarValor("NFCE\\ChaveAcesso", TIPO_NFCE).trim();
			
			SAXBuilder bldr = criarSAXBuilder();
			
			// The reply is wrapped in <migrate> because it may hold several top-level elements.
			Document doc1 = bldr.build(new StringReader("<migrate>" + strBufferRetornoWS + "</migrate>"));
			Element element_migrate = doc1.getRootElement();


			List<Element> lista = element_migrate.getChildren();

			for (Element e : lista) {

				if (e.getName().equals("DocProtocolo")) {
					retWS[1] = e.getText();
					indicesInfoEst[4] = e.getText();
				} else if (e.getName().equals("LinkXML")) {
					retWS[4] = e.getText();
				} else if (e.getName().equals("Situacao")) {
					retWS[5] = e.getChildText("SitDescricao");
					retWS[9] = e.getChildText("SitCodigo");
				}

			}
		} else {
		
		
		SAXBuilder builder = criarSAXBuilder();
		Document doc = builder.build(new StringReader(strBufferRetornoWS));

		Element elementMigrate = doc.getRootElement();  

		List<Element> lista = elementMigrate.getChildren();		    	

		for (Element e : lista){			

			if (e.getName().equals("DocDigestValue")) {
				retWS[0] = e.getText();
				indicesInfoEst[7] = e.getText();
			} else if (e.getName().equals("DocProtocolo")) {
				retWS[1] = e.getText();
				indicesInfoEst[4] = e.getText();
			} else if (e.getName().equals("DocChaAcesso")) {
				
				if (!e.getText().equals("")) {
					retWS[2] = e.getText();			
					RegAlterarValor("NFCE\\ChaveAcesso", retWS[2], tipo);
				}
			} else if (e.getName().equals("DocDhAut")) {
				retWS[3] = e.getText();
				indicesInfoEst[6] = e.getText();
			} else if (e.getName().equals("Situacao")) {
				retWS[5] = e.getChildText("SitDescricao");
				retWS[9] = e.getChildText("SitCodigo");
			} else if (e.getName().equals("DocSitCodigo")) {
				retWS[9] = e.getText();
			} else if (e.getName().equals("DocSitDescricao")) {
				retWS[5] = e.getText();
			} else if (e.getName().equals("DocXMLBase64")) {	
				
				if (!e.getValue().equals("")) {
					// Only a SalvarXMLPDF setting of exactly "1" renders the decoded XML as a
					// colored PDF named after the access key plus "_XML".
					String salvarXML = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", tipo);
					
					if (salvarXML.equals("1")) {
						String[] retornos = XmlBase64ParaUtf_Completo(e.getValue());
						gerarPdf(retornos[0], retornos[2] + "_XML");
					}
				}
			} else if (e.getName().equals("DocXMLLink") && tipo == TIPO_NFSE) {
				RegAlterarValor("NFSe\\xml", e.getText(), TIPO_NFSE);
			}

		}
		}
		
		if (retWS[9].equals("100") || retWS[9].equals("101") || retWS[9].equals("102") || retWS[9].equals("109") || retWS[5].equals("")) {
			
		} else
			throw new TelleviaException("Erro na validação do xml: " +retWS[5]);
		
		
		// The double is stored in Java's default text form, for example 12.5 becomes "12.5".
		indicesInfoEst[1] = String.valueOf(totalInfoEst);
	
	} catch (Exception exc) {
		throw new TelleviaException("Erro ao ler retorno WebService: " + exc.getMessage());
	}
}

/**
 * Loads the SAT XML named by the chaveConsulta setting plus ".xml", trying the SD card path first
 * and then the storage root. It reads the elements by position: the root's first child is infCFe
 * and its second is Signature. Under Signature the first child is SignedInfo, whose third child is
 * Reference, whose third child is DigestValue. Extra or reordered children shift these positions.
 */
public void preencherInfoRetSAT() {
	try {
		
		String nomeArq = pesquisarValor("CONFIGURACAO\\chaveConsulta", Utils.TIPO_SAT);
		
		nomeArq = nomeArq + ".xml";
		
		if (nomeArq.equals("") && nomeArq == null)
			throw new Exception("Arquivo não encontrado");
		
		File xmlMap;
		SAXBuilder builder = criarSAXBuilder();
		Document doc = null;
		try {
		// Caminho do arquivo XML original
		    xmlMap = new File("/storage/extSdCard", nomeArq);
			doc = builder.build(xmlMap);
		} catch (Exception e) {
			// Caminho do arquivo XML original
		    xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArq);
			doc = builder.build(xmlMap);
		}
		    
		 
		Element raiz = doc.getRootElement();
				
		Element infCfe = (Element) raiz.getChildren().get(0);		
		
		// ide and total are looked up with no namespace, so they are found only when those
		// elements have none.
		Element ide = infCfe.getChild("ide");
						
		// Slot 3 is the Id attribute with "CFe" removed; slots 2, 1 and 7 take nCFe, vCFe and the
		// digest.
		indicesInfoEstSAT[3] = infCfe.getAttributeValue("Id").replace("CFe", "");
		
		indicesInfoEstSAT[2] = ide.getChildText("nCFe");
		
		Element total = infCfe.getChild("total");
		
		indicesInfoEstSAT[1] = total.getChildText("vCFe");
		
		Element signature = (Element) raiz.getChildren().get(1);
		
		Element signedInfo = (Element) signature.getChildren().get(0);
		
		Element reference = (Element) signedInfo.getChildren().get(2);
		
		Element digestValue = (Element) reference.getChildren().get(2);
		
		indicesInfoEstSAT[7] = digestValue.getText();
		
		indicesInfoEstSAT[0] = "";
		
		indicesInfoEstSAT[4] = "";
		
		// Slot 5 is fixed at "000" and slots 0, 4, 6 and 8 are cleared, so every slot holds a
		// value after a successful call.
		indicesInfoEstSAT[5] = "000";
		
		indicesInfoEstSAT[6] = "";
		
		indicesInfoEstSAT[8] = "";
				
	} catch (Exception e) {
		throw new TelleviaException(e.getMessage());
	}

}

// Cria um SAXBuilder que nao resolve entidades externas
private static SAXBuilder criarSAXBuilder() {
	SAXBuilder builder = new SAXBuilder();
	// Returning an empty InputSource instead of null stops the parser from opening the systemId
	// itself, so any DTD or external entity reads as empty text.
	builder.setEntityResolver(new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	});
	return builder;
}

/**
 * Sends the message to the shared logger tagged with originLog; ImprimeCodBarras logs its
 * arguments at level 1.
 */
protected void log(int level, String msgTrace)
{
	TelleviaLogger.getReference().log(level, originLog, msgTrace);
}

}
