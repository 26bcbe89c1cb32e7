/*
 * Collects the shared state and helper routines that the document-emission classes lean on. The
 * static fields carry return codes, document-state constants, per-sale counters and result arrays
 * that hold web service and SAT responses. Most file, tax and formatting helpers first call
 * pesquisarValor or retornarValorTag, which split a backslash tag path with identificaTagsReg and
 * read the auxiliary XML store chosen by a tipo of 1, 0 or 2. Other methods build raw printer byte
 * sequences for barcodes, QR and PDF417 codes, and justify receipt text into fixed columns using
 * the D_ASTERISCO marker. The rest parse returned XML, write PDFs and send mail.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jdom2.Element;
import org.jdom2.Namespace;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.kobjects.base64.Base64;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.jdom2.output.Format;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

public class Utils {
	/**
	 * Tag that log() passes to the shared logger, so every trace line from this class carries the
	 * same origin.
	 */
	private String originLog = "Utils";
	
	public static int erro = 0;
	/**
	 * These fields are static, so every instance and every caller in the process reads and writes
	 * the same single value.
	 */
	public static String pszConfiguracaoCombustivel = "",
			 textoPersistencia = "",
			 pszValorImpostoMemoria = "",
			 pszImpostoCOFINS = "",
			 pszImpostoICMS = "",
			 pszImpostoPIS = "",
			 pszLeiImposto = ""
	;
	
	/**
	 * Static flags shared across all instances, the same as the string fields above.
	 */
	public static boolean bConfiguracaoCombistivel = false,
			 bImpostoCOFINS = false,
			 bImpostoICMS = false,
			 bImpostoPIS = false,
			 bLeiImposto = false
	;
	
	/**
	 * A public static count that is separate from the private iNumeroItensVenda, so the two can
	 * hold different values.
	 */
	public static int contadorItens = 0;
	protected boolean persistenciaMemoria_flag = false;
	/**
	 * Nine slots shared process-wide. preencherInfoRetWS writes slots 1, 4, 6, 7 and 8, and no
	 * method here writes the others.
	 */
	public static String[] indicesInfoEst = new String[9];
	/**
	 * preencherInfoRetSAT fills slots 1 to 6 of this shared array with number, series, date-time,
	 * key, QR text and total. No method here writes slots 0, 7 or 8.
	 */
	public static String[] indicesInfoEstSAT = new String[9];
	/**
	 * An instance value that preencherInfoRetWS copies as text into indicesInfoEst[1] after it
	 * reads each response.
	 */
	public double totalInfoEst = 0;
	public double valorPago = 0;
	/**
	 * Eleven shared slots. preencherInfoRetWS writes 0 (digest), 1 (protocol), 2 (key), 3
	 * (authorization time), 4 (link), 5 (description) and 9 (status code). Values from an earlier
	 * call stay until they are overwritten.
	 */
	public static String[] retWS = new String[11];
	/**
	 * Only the reference is final, so any caller can still add to or clear the list that every
	 * instance shares.
	 */
	public static final ArrayList<String> valoresConfCombustivel = new ArrayList<>();
	/**
	 * These static fields are shared by every instance, so a value one caller sets here is the
	 * value every other caller sees.
	 */
	public static String pszTipoDescAcres = "";
	public static boolean bLerGNE = false;
	public static String pszRetornoSAT = "";
	public static String pszGuardaValorpICMS = "";
	public static boolean bConfiguradoImpostoMetodoEspecificoICMS = false;
	public static boolean bConfiguradoImpostoMetodoEspecificoCOFINS = false;
	public static boolean bConfiguradoImpostoMetodoEspecificoPIS = false;
	public static String escolha_cofins = "",
			 escolha_icms = "",
			 escolha_iss = "",
			 escolha_pis = ""
	;
	
	/**
	 * D_RET_OK is 1 and the two contingency results are above it, while failures are zero or
	 * negative. Several methods below pass the literals -52, -99 and -1 to TelleviaException,
	 * which equal D_RET_ERRO_ARQUIVO, D_RET_PONTEIRO_NULO and D_RET_ERRO_METODO.
	 */
	public static final int D_RET_CONT_ONLINE = 3,
			 D_RET_CONT_OFFLINE = 2,
			 D_RET_OK = 1,
			 D_RET_ERRO = 0,
			 D_RET_ERRO_METODO = -1,
			 D_RET_ERRO_CHAVE_INVALIDA = -2,
			 D_RET_ERRO_FALHA_SCHEMA = -3,
			 D_RET_ERRO_TIMEOUT_SAT = -7,
			 D_RET_ERRO_USER_AUTORIZED = -8,
			 D_RET_ERRO_PADRAO_XML = -4,
			 D_RET_ERRO_USER_LICENCE = -9,
			 D_RET_ERRO_INDICE_NULL = -11,
			 D_RET_ERRO_CONEXAO = -14,
			 D_RET_ERRO_DESCACRES_APLIC = -20,
			 D_RET_ERRO_DESCACRES_CANC = -21,
			 D_RET_ERRO_QTD_ITEM = -31,
			 D_RET_ERRO_DESC_ACRESC = -35,
			 D_RET_ERRO_ARQUIVO = -52,
			 D_RET_PONTEIRO_NULO  = -99,
			 D_RET_ERRO_ESTADO_INVALIDO  = -100,
			 D_RET_ERRO_IDE_TRANSP = -109,
			 D_RET_ERRO_TAG_INVALIDA = -120,
			 D_RET_ERRO_TAG_OBRIGATORIA = -123,
			 D_RET_ERRO_TAG_SERIE = -124,
			 D_RET_ERRO_TAG_SERIE_CTG = -125,
			 D_RET_ERRO_NCFE_JA_ABERTA = -130,
			 D_RET_ERRO_ABERTURA = -131,
			 D_RET_ERRO_VENDA = -132,
			 D_RET_ERRO_TOTALIZACAO = -133,
			 D_RET_ERRO_PAGAMENTO = -134,
			 D_RET_ERRO_ENCERRAMENTO = -135
	;
	
	/**
	 * The sub-states 21 and 61 to 65 reuse the leading digit of states 2 and 6. A range check such
	 * as "state < 3" therefore does not hold for them.
	 */
	public static final int CFE_ESTADO_INATIVO = 0,
			 CFE_ESTADO_ABERTO  = 1,
			 CFE_ESTADO_VENDA_ITEM  = 2,
			 CFE_ESTADO_CONF_IMPOSTO = 21,
			 CFE_ESTADO_TOTALIZACAO = 3,
			 CFE_ESTADO_PAGAMENTO = 4,
			 CFE_ESTADO_ENCERRADO  = 5,
			 CFE_ESTADO_CANCELAMENTO  = 6,
			 CFE_ESTADO_CANCELAMENTO_OFF = 61,
			 CFE_ESRADO_CANCELAMENTO_ITEM = 62,
			 CFE_ESTADO_CANCELAMENTO_PARCIAL_ITEM = 63,
			 CFE_ESTADO_CANCELAMENTO_DESC_ACRESC_ITEM = 64,
			 CFE_ESTADO_LANCAR_DESC_ACRESC_ITEM = 65
	;
	
	/**
	 * Step codes numbered 1 to 6 in the order the steps are listed.
	 */
	public static final int GERAR_ABERTURA = 1,
			 GERAR_VENDA_ITEM = 2,
			 GERAR_TOTALIZACAO = 3,
			 GERAR_TRANSPORTE = 4,
			 GERAR_PAGAMENTO = 5,
			 GERAR_ENCERRAMENTO = 6
	;					
	
	/**
	 * Numeric printer identifiers. fnStatusImpressora in this class chooses a formatter by a name
	 * string, not by these numbers.
	 */
	public static final int IMPRESSORA_TELLEVIA = 0,
			 IMPRESSORA_DATEC350 = 1,
			 IMPRESSORA_DATEC250 = 2,
			 IMPRESSORA_NONUS = 3,
			 IMPRESSORA_TELLEVIA250 = 4,
			 IMPRESSORA_DASCOM = 5,
			 IMPRESSORA_TELLEVIA350 = 6,
			 IMPRESSORA_DARUMADR2100 = 7
	;
	
	/**
	 * The same 0, 1 and 2 appear as the tipo argument of pesquisarValor, retornarValorTag,
	 * RegAlterarValor and the file-location helpers, which use it to pick the nfse, nfce or sat
	 * configuration.
	 */
	public static final int TIPO_NFSE = 0,
			 TIPO_NFCE = 1,
			 TIPO_SAT = 2
	;
	
	/**
	 * These counters are private but static, so a reset or increment made through any instance
	 * changes them for all instances.
	 */
	private static int iNumeroItensVenda = 0,
			 iNumeroPagamento = 0,
			 iTotalItens = 0
	;
	
	/**
	 * Single-character markers that plain text is unlikely to contain. D_ASTERISCO marks where
	 * spaces may be added when text is justified, and it stands in for the backslash in tag paths.
	 * D_CERQUILHA separates a name from its value in persistence lines.
	 */
	public static final String D_ASTERISCO = String.valueOf('¤'),
			 D_CERQUILHA = String.valueOf('¥'),
			 D_PIPE = String.valueOf('¦')
	;
	
	/**
	 * %03d pads to at least three digits without cutting longer numbers, so 7 gives "007" and 1234
	 * gives "1234".
	 */
	protected String getContadorItens2String(){
		String pszNumeroItem = String.format("%03d", iNumeroItensVenda);
		return pszNumeroItem;
	}
	
	protected void fnIncrementarContadorItens(){
		iNumeroItensVenda++;
	}
	
	protected int getContadorItens(){
		return iNumeroItensVenda;
	}
	
	protected void fnZerarContadorItem(){
		iNumeroItensVenda = 0;
	}
	
	/**
	 * No bound is checked in either direction. Callers must pair each decrement with an earlier
	 * increment, or the total can go below zero.
	 */
	protected void fnIncrementarTotalItens(){
		iTotalItens++;
	}
	
	protected int getTotalItens(){
		return iTotalItens;
	}
	
	protected void fnSubtrairTotalItens(){
		iTotalItens--;
	}
	
	/**
	 * Same padding rule as the item counter: 5 gives "005".
	 */
	protected String getContadorPagamento2String(){
		String pszNumeroPagamento = String.format("%03d", iNumeroPagamento);
		return pszNumeroPagamento;
	}
	
	protected int getContadorPagamento(){
		return iNumeroPagamento;
	}
	
	protected void fnIncrementarContadorPagamentos(){
		iNumeroPagamento++;
	}
	
	protected void fnZerarContadorPagamento(){
		iNumeroPagamento = 0;
	}
		
	/**
	 * Returns true for null, for "" and for whitespace-only text such as "   ". Text such as " a "
	 * returns false.
	 */
	protected static boolean fnTaVazio(String valor){
		boolean bRetorno = false;
		if (valor == null){
			bRetorno = true;
		}
		else if (valor.trim().isEmpty()){
			bRetorno = true;
		}
		else{
			bRetorno = false;
		}
		
		return bRetorno;
	}
	
	/**
	 * With no dot, or with exactly one digit after a final dot, the value is parsed and printed
	 * with two decimals. For example "5" gives "5.00" and "3,5" gives "3.50", while "1.25" and
	 * "1.234" are returned as they are. Null and blank input come back unchanged.
	 */
	protected static String fnNormalizarDecimais(String strParametro){
		double dbAux = 0;
		String strAux = null;
		try {
			if (!fnTaVazio(strParametro)){
				// Commas become dots first, so both separators go through the same regex and parse
				// below.
				if (strParametro.contains(",")){
					strParametro = strParametro.replaceAll(",", ".");
				}
				// The first test is true for any string that contains a dot. The second matches
				// text ending in a dot and one digit, such as "10.5". Non-numeric text without a
				// dot reaches Double.valueOf and throws NumberFormatException, which the
				// TelleviaException catch does not handle.
				if (!strParametro.matches("^(.*?)\\.(.*?)$") || strParametro.matches("^(.*?)\\.[0-9]{1}$")){
					dbAux = Double.valueOf(strParametro);
					// String.format follows the default locale, which fnFormatarMoeda switches to
					// pt-BR. That locale prints a comma, and the replace turns it back into a dot.
					strAux = String.format("%.2f", dbAux).replace(",", ".");
				}
				else{
					strAux = strParametro;
				}
			}
			else{
				strAux = strParametro;
			}
			
			return strAux;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Builds a regex such as ".{1,3}", so "abc" passes and "abcd" fails. "." does not match line
	 * terminators, so any text that contains a newline fails. A null parameter throws
	 * NullPointerException.
	 */
	protected static boolean fnValidarParametro(String strParametro, int iTamanhoMinimo, int iTamanhoMaximo){
		// The bounds are pasted into the pattern unchecked. A minimum above the maximum makes
		// Pattern throw PatternSyntaxException.
		String strMatches = ".{" + iTamanhoMinimo + "," + iTamanhoMaximo + "}";
		return strParametro.matches(strMatches);
	}
	
	/**
	 * Plain text search with no XML parsing: the tag must appear exactly as "<name>" with no
	 * attributes. For "<a><b>1</b></a>" and "b" it returns "1". A missing opening or closing tag
	 * gives "". If the first closing tag comes before the first opening tag, substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String fnRetornarValorTagXML(String pszXML, String pszNomeTag){
		String pszRetorno = "";
		String pszTagIni = "<" + pszNomeTag + ">";
		String pszTagFin = "</" + pszNomeTag + ">";
		
		// Both searches take the first occurrence. With nested or repeated elements of the same
		// name, the value runs from the first opening tag to the first closing tag.
		int iInicio = pszXML.indexOf(pszTagIni);
		int iFinal = pszXML.indexOf(pszTagFin);
		
		if(iInicio != -1 && iFinal != -1){
			pszRetorno = pszXML.substring(iInicio + pszTagIni.length(), iFinal);
		}else{
			pszRetorno = "";
		}
		
		return pszRetorno;
	}
	
	/**
	 * Reads the current value with fnRetornarValorTag, rebuilds the whole old element and swaps in
	 * the new one. "<v>1</v>" with "2" becomes "<v>2</v>".
	 */
	public static String fnAlterarValorTagXML(String pszXML, String pszNomeTag, String pszValor){
		String pszRetorno = "";
		String pszTagIni = "<" + pszNomeTag + ">";
		String pszTagFin = "</" + pszNomeTag + ">";
		
		// If the tag is absent the rebuilt old element is "<name></name>". The replace then
		// matches only an empty element of that name, and otherwise the XML comes back unchanged.
		String pszValorAntigo = pszTagIni + fnRetornarValorTagXML(pszXML, pszNomeTag) + pszTagFin;
		String pszValorAtual = pszTagIni + pszValor + pszTagFin;
		
		// String.replace swaps every occurrence of the exact old element, so repeated identical
		// elements all receive the new value.
		pszRetorno = pszXML.replace(pszValorAntigo, pszValorAtual);
		
		return pszRetorno;
	}
	
	/**
	 * Copies each character into the caller's array by index. The array must be at least as long
	 * as the input, or ArrayIndexOutOfBoundsException is thrown, and slots beyond the input keep
	 * their earlier content. For blank input the caller's array is left as it was.
	 */
	public static void fnStringToChar(String pszEntrada, char[] szSaida){
		if(!pszEntrada.trim().isEmpty()){
			for (int i = 0; i < pszEntrada.length(); i++) {
				szSaida[i] = pszEntrada.charAt(i);
			}			
		}else{
			szSaida = null;
		}
	}
	
	/**
	 * Element-by-element copy with the same length rule: szSaida must be at least as long as
	 * szEntrada. For an empty input the caller's array is left as it was.
	 */
	public static void fnCharToChar(char[] szEntrada, char[] szSaida){
		if(szEntrada.length > 0){
			for (int i = 0; i < szEntrada.length; i++) {
				szSaida[i] = szEntrada[i];
			}			
		}else{
			szSaida = null;
		}
	}
	
	/**
	 * trim() removes every leading and trailing char up to and including space, which covers the
	 * '\0' padding left in fixed-size buffers. For example a char[20] holding "12" returns "12".
	 */
	public static String fnCharToString(char[] szEntrada){
		String pszSaida = "";
		pszSaida = new String(szEntrada).trim();
		return pszSaida;
	}

	/**
	 * Input that needs no change comes back as it is, untrimmed. Only converted text is trimmed,
	 * so " a&b " gives "a&amp;b" while " ab " gives " ab ".
	 */
	public static String fnTratarCaracteresEspeciais(String pszEntrada, int iConversao){
		String pszRetorno = "";
		if(iConversao == 1){
			if(pszEntrada.contains("<") || pszEntrada.contains(">") || pszEntrada.contains("&") || pszEntrada.contains("\"") || pszEntrada.contains("\'")){
				// "&" is replaced first so that the entities added after it are not escaped again.
				// For example, "<" becomes "&amp;lt;".
				pszRetorno = pszEntrada.replace("&", "&amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;").replace("\"", "&amp;quot;").replace("\'", "&amp;#39;");
			}else{
				return pszEntrada;
			}
		}else{
			// Any iConversao other than 1 unescapes. "&amp;" is decoded last, so "&amp;lt;" turns
			// into "&lt;" and not "<".
			if(pszEntrada.contains("&lt;") || pszEntrada.contains("&gt;") || pszEntrada.contains("&amp;") || pszEntrada.contains("&quot;") || pszEntrada.contains("&#39;")){
				pszRetorno = pszEntrada.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "\'").replace("&amp;", "&");
			}else{
				return pszEntrada;
			}
		}
		
		return pszRetorno.trim();
	}
	
	/**
	 * Only 2 or 4 decimals are supported, and any other iCasas returns null. objValor must be a
	 * Number or DecimalFormat throws IllegalArgumentException.
	 */
	protected String fnFormatarMoeda(int iCasas, Object objValor){
		String pszRetorno = null;
		
		DecimalFormat df = null;
		
		// This changes the JVM-wide default locale as a side effect, so every later String.format
		// in the process prints decimal commas. That is why other helpers here replace "," with
		// "." after formatting.
		Locale.setDefault(new Locale("pt", "BR"));
		
		// DecimalFormat is built after the locale switch, so it uses pt-BR symbols: 1234.5 gives
		// "1.234,50". Its default rounding is HALF_EVEN.
		if(iCasas == 2){
			df = new DecimalFormat("###,###,###,###,##0.00");
			pszRetorno = df.format(objValor);
		}else if(iCasas == 4){
			df = new DecimalFormat("###,###,###,###,##0.0000");
			pszRetorno = df.format(objValor);
		}
		
		return pszRetorno;
	}
	
	/**
	 * Logs the call as ">>> name(a, b)". Empty parameters are skipped, and a null parameter throws
	 * NullPointerException.
	 */
	protected void fnAbrirFuncao(String pszFuncao, String... pszParametros){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append(">>> ");
		strBufferWriter.append(pszFuncao);
		strBufferWriter.append("(");
		
		for (int i = 0; i < pszParametros.length; i++) {
			if(!pszParametros[i].isEmpty()){
				strBufferWriter.append(pszParametros[i]);
				// The break stops the separator after the last parameter. If the last parameter is
				// empty the loop never reaches it, so ("f", "a", "") logs ">>> f(a, )".
				if(i == pszParametros.length - 1){
					break;
				}
				strBufferWriter.append(", ");
			}
		}
		
		strBufferWriter.append(")");
		log(1, strBufferWriter.toString());
	}
	
	/**
	 * Returns its argument unchanged so callers can write "return fnSairFuncao(name, value)". An
	 * empty value logs "<<< name()".
	 */
	protected String fnSairFuncao(String pszFuncao, String pszRetorno){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append("<<< ");
		strBufferWriter.append(pszFuncao);
		strBufferWriter.append("(");
		
		if(!pszRetorno.isEmpty()){
			strBufferWriter.append(pszRetorno);			
		}
		
		strBufferWriter.append(")");
		log(1, strBufferWriter.toString());		
		
		return pszRetorno;
	}
	
	/**
	 * Integer version of the exit trace. The value is always printed, so 0 logs "<<< name(0)".
	 */
	protected int fnSairFuncao(String pszFuncao, int iRetorno){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append("<<< ");
		strBufferWriter.append(pszFuncao);
		strBufferWriter.append("(");
		strBufferWriter.append(iRetorno);
		strBufferWriter.append(")");
		log(1, strBufferWriter.toString());		
		
		return iRetorno;
	}
	
	/**
	 * Writes the text as given at level 1, without the ">>>" or "<<<" framing.
	 */
	protected void fnAuditar(String pszLog){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append(pszLog);
		
		log(1, strBufferWriter.toString());	
	}
	
	/**
	 * Parses "key=value" pairs separated by ';'. For "a=1;b=2" and "b" it returns "2". A missing
	 * name or blank input gives "".
	 */
	public String fnRetornarMetaparametro(String strMetaparametro, String strNomeParametro){
		String strRetorno = "";
		String[] strAux = null;
		String[] strParametros = null;
		try {
			if (!fnTaVazio(strMetaparametro) && !fnTaVazio(strNomeParametro)){
				// Both separators are escaped inside the regex so they are split on literally.
				strParametros = strMetaparametro.split("\\;");
				for (String strAuxParametro : strParametros) {
					if (!fnTaVazio(strAuxParametro)){
						// contains() only filters candidates. The exact key match comes below, so
						// asking for "a" does not return the value of "ab=5".
						if (strAuxParametro.contains(strNomeParametro)){
							strAux = strAuxParametro.split("\\=");
							// Pairs with no '=' or more than one, such as "url=x=y", are ignored.
							// "b=" also splits to a single part and is ignored.
							if (strAux.length == 2){
								// The loop never breaks, so if a key repeats the last matching
								// pair wins.
								if (strAux[0].equals(strNomeParametro)){
									strRetorno = strAux[1]; 
								}
							}
						}
					}
				}
			}
			
			return strRetorno;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Text with no comma comes back unchanged and null gives "". With a comma, "12,5" gives "12.5"
	 * and "-1,0" gives "". Unparseable text such as "1,2,3" makes Double.valueOf throw, and the
	 * catch returns the original text.
	 */
	public String fnTratarSeparadorDecimais(String strParametro){
		double dbAux = 0;
		String strAux = "";
		String strRetorno = "";
		try {
			// An absent XML tag gives null, which is kept as no value rather than the text "null".
			if (strParametro == null)
				return "";
			if (!strParametro.contains(","))
				return strParametro;
			
			strAux = strParametro.replace(",", ".");
			// The parse result is only used for the sign test below. The returned text is the
			// original string with commas replaced, not a reformatted number.
			dbAux = Double.valueOf(strAux);
			
			if(dbAux >= 0){
				strRetorno = strParametro.replace(",", ".");
			}
			
			return strRetorno;
		} catch (Exception e) {
			return strParametro;
		}
	}
	
	/**
	 * Maps five accepted names onto three formatter classes: the first name has its own class and
	 * each of the two later pairs shares one. The method returns the status field of a newly built
	 * formatter.
	 */
	public static String fnStatusImpressora(String strNomeImpressora){
		Formatacao objFormat = null;

		if (strNomeImpressora.equals("TELLEVIA")) {
			Tellevia objTellevia = new Tellevia();
			objFormat = objTellevia;
		} else if (strNomeImpressora.equals("DATEC250") || strNomeImpressora.equals("DATEC350")) {
			Datec_350 objDatec = new Datec_350();
			objFormat = objDatec;
		} else if (strNomeImpressora.equals("DARUMADR2100")) {
			Tellevia_2100 objTellevia2100 = new Tellevia_2100();
			objFormat = objTellevia2100;
		} else if (strNomeImpressora.equals("DRM380")) {
			Tellevia_2100 objTellevia2100 = new Tellevia_2100();
			objFormat = objTellevia2100;
		}

		// Any other name leaves objFormat null, and reading status then throws
		// NullPointerException.
		return objFormat.status;
	}
	
	/**
	 * Each accented vowel or cedilla in the list becomes its plain letter: "Ação" gives "Acao".
	 * Characters not listed, such as "Ä" or "ñ", pass through unchanged. gerarMD5 calls this
	 * method, so its hash depends on this exact mapping.
	 */
	public static String retirarAcentuacao(String pszTexto){
		pszTexto = pszTexto.replaceAll("À","A");
		pszTexto = pszTexto.replaceAll("Á","A");
		pszTexto = pszTexto.replaceAll("Â","A");
		pszTexto = pszTexto.replaceAll("Ã","A");
		pszTexto = pszTexto.replaceAll("Ã","A");

		pszTexto = pszTexto.replaceAll("à","a");
		pszTexto = pszTexto.replaceAll("á","a");
		pszTexto = pszTexto.replaceAll("â","a");
		pszTexto = pszTexto.replaceAll("ã","a");
		pszTexto = pszTexto.replaceAll("ä","a");

		pszTexto = pszTexto.replaceAll("È","E");
		pszTexto = pszTexto.replaceAll("É","E");
		pszTexto = pszTexto.replaceAll("Ê","E");
		pszTexto = pszTexto.replaceAll("Ë","E");

		pszTexto = pszTexto.replaceAll("è","e");
		pszTexto = pszTexto.replaceAll("é","e");
		pszTexto = pszTexto.replaceAll("ê","e");
		pszTexto = pszTexto.replaceAll("ë","e");

		pszTexto = pszTexto.replaceAll("Ì","I");
		pszTexto = pszTexto.replaceAll("Í","I");
		pszTexto = pszTexto.replaceAll("Î","I");
		pszTexto = pszTexto.replaceAll("Ï","I");

		pszTexto = pszTexto.replaceAll("ì","i");
		pszTexto = pszTexto.replaceAll("í","i");
		pszTexto = pszTexto.replaceAll("î","i");
		pszTexto = pszTexto.replaceAll("ï","i");

		pszTexto = pszTexto.replaceAll("Ò","O");
		pszTexto = pszTexto.replaceAll("Ó","O");
		pszTexto = pszTexto.replaceAll("Ô","O");
		pszTexto = pszTexto.replaceAll("Õ","O");
		pszTexto = pszTexto.replaceAll("Ö","O");

		pszTexto = pszTexto.replaceAll("ò","o");
		pszTexto = pszTexto.replaceAll("ó","o");
		pszTexto = pszTexto.replaceAll("ô","o");
		pszTexto = pszTexto.replaceAll("õ","o");
		pszTexto = pszTexto.replaceAll("ö","o");

		pszTexto = pszTexto.replaceAll("Ù","U");
		pszTexto = pszTexto.replaceAll("Ú","U");
		pszTexto = pszTexto.replaceAll("Û","U");
		pszTexto = pszTexto.replaceAll("Ü","U");

		pszTexto = pszTexto.replaceAll("ù","u");
		pszTexto = pszTexto.replaceAll("ú","u");
		pszTexto = pszTexto.replaceAll("û","u");
		pszTexto = pszTexto.replaceAll("ü","u");

		pszTexto = pszTexto.replaceAll("Ç","C");
		pszTexto = pszTexto.replaceAll("ç","c");

		return pszTexto;
	}
	
	/**
	 * A name that contains '/' is used as a path. Any other name is resolved under external
	 * storage. A missing file returns "", and a read failure raises TelleviaException with code
	 * -52.
	 */
	public static String fnLerArquivoTexto(String nomeArquivo) throws TelleviaException{
        File arquivo = null;
    	if (nomeArquivo.contains("/")){
    		arquivo = new File(nomeArquivo);
    	}
    	else{
    		arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
    	}
    	String persistencia = "";
        try {
			FileInputStream fis = new FileInputStream(arquivo);
			// The buffer is sized from the file length cast to int, and one read() fills it. The
			// bytes are decoded as UTF-8.
			byte[] buffer = new byte[(int) arquivo.length()];
			
			try {
				fis.read(buffer);
				persistencia = new String(buffer, "UTF-8");
				fis.close();
			} catch (Exception e) {
				throw new TelleviaException(D_RET_ERRO_ARQUIVO, "Erro encontrado: Erro na leitura do arquivo " + nomeArquivo);
			}
		} catch (FileNotFoundException e) {}
        return persistencia;
    }

	/**
	 * Builds the printer byte sequence for a barcode. Linear types need strConfigCodigo as
	 * "orientation|width|height|S or N". QRCODE uses "module|correction" and goes to montaQrCode.
	 * Any other type name, including PDF417, returns "".
	 */
	public static String ImprimeCodBarras(String StrTipoCodigo, String strDados, String strTextoLivre, String strConfigCodigo) throws TelleviaException{
	 	 
		 StringBuffer comando = new StringBuffer();
		 
		 // Both tables start at index 1, and that index is the type byte written to the printer.
		 // digitos[5] is empty, so CODE128 data is not pattern-checked. Slots 12 and 13 stay null,
		 // but the linear-code branch never reaches them.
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
		   
		   // This list holds only linear codes. QRCODE has its own branch below, and names outside
		   // both branches produce an empty command.
		   if( StrTipoCodigo.equals("EAN13") || StrTipoCodigo.equals("EAN8") || 
				   StrTipoCodigo.equals("CODE128") || StrTipoCodigo.equals("CODE39") ||
				   StrTipoCodigo.equals("CODE93") || StrTipoCodigo.equals("CODE11") ||
				   StrTipoCodigo.equals("UPC_A") || StrTipoCodigo.equals("CODABAR") ||
				   StrTipoCodigo.equals("MSI") || StrTipoCodigo.equals("S2OF5") ||
				   StrTipoCodigo.equals("I2OF5") ){
		   
			   // Exactly four fields are required. Any other count raises the "quantidade de
			   // parametros" error.
			   if (conf.length == 4 )
			   {		   
		   			 // Non-numeric width or height throws NumberFormatException. The outer catch
		   			 // turns it into a TelleviaException that carries only the message.
		   			 largura = Integer.valueOf(conf[1]);
		   			 altura = Integer.valueOf(conf[2]);
		   		   
		   			 // Accepted values: orientation V or H, width 0 or 2 to 5, height 0 or 50 to
		   			 // 90, text flag S or N. A zero width or height means the defaults of 2 and 50
		   			 // set below.
		   			 if( ((conf[0].equals("V")) || (conf[0].equals("H"))) &&
		   		       ((largura == 0)||((largura>=2) && (largura<=5))) &&
			               ((altura == 0)||((altura>=50) && (altura<=90))) &&
			               ((conf[3].equals("S")||conf[3].equals("N"))) )
		   			 {

		   				 // The sequence starts with ESC (27), followed by 'a' for V or 'b' for H.
		   				 comando.append((char)27);
		   				 if (conf[0].equals("V") ){
		   					 comando.append("a");
		   				 }
		   				 else{
		   					 comando.append("b");
		   				 }
			   
				   	// Looks up the type index, then appends index, width, height, text flag, data
				   	// and a NUL byte. "EAN13" with "V|0|0|S" and twelve digits gives ESC 'a', 1,
				   	// 2, 50, 1, the digits, 0, any free text, 255 and a line feed.
				   	for (i = 1; i < tipos.length; i++)
			   			{
			   				if( StrTipoCodigo.equals(tipos[i]))
			   				{
			   					comando.append( (char)i);
			   					largura  = (largura == 0)? largura = 2 : largura;
			   					altura	 = (altura == 0)? altura = 50 : altura;
			   					comando.append((char)largura);
			   					comando.append((char)altura);
			   					// The S/N flag is sent as the byte 1 or 0.
			   					char imp = conf[3].equals("S") ? (char)1 : (char)0;		   					   
			   					comando.append(imp);
			   					Pattern p;
			       			 	Matcher m;
			       			 	p = Pattern.compile(digitos[i]);
			   		     
			   					m = p.matcher(strDados);
			   					
			   					// The pattern is applied only when one is defined, so CODE128 data
			   					// (empty pattern) is appended unchecked.
			   					if (!digitos[i].equals("")){			   					
			   						if (m.matches()){    //verifica se os dados passados estao de acordo com o tipo de codigo
			   							// Index 4 is I2OF5, which also needs an even digit count:
			   							// "1234" passes and "123" is rejected.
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
			   					// A NUL byte ends the data field before the optional text and the
			   					// line feed.
			   					comando.append((char)0);		   					
			   					
			   					// Only vertical codes carry the free text, closed by byte 255.
			   					// Horizontal codes go straight to the line feed.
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
			   // conf[0] is the module size and conf[1] the correction level. A configuration with
			   // fewer than two fields throws ArrayIndexOutOfBoundsException, which is wrapped
			   // below.
			   String strCorrecao = conf[1];
		   	   String strModulo   = conf[0];
		   
		   	   String strQRCODE = montaQrCode(strDados, strCorrecao, strModulo);
		   	   comando.append(strQRCODE);
		   }
		   
		 } catch (Exception e) {
		 	// Every failure, including the TelleviaExceptions raised above, is rethrown as a new
		 	// TelleviaException with only the message, so any error code is lost.
		 	throw new TelleviaException(e.getMessage());
		 }

		 
		 
		 return String.valueOf(comando);		 		 
 
 
	 }

	 
	 
	 //MTODO PARA RETORNAR HASH
		static byte[] gerarHash(String texto_conversao, String algoritmo) {
	        // getBytes() uses the platform default charset, so the same text can hash differently
	        // under other encodings. An unknown algorithm name returns null instead of throwing.
	        try {
	            MessageDigest md = MessageDigest.getInstance(algoritmo);
	            md.update(texto_conversao.getBytes());
		    return md.digest();
	        } catch (NoSuchAlgorithmException e) {
	            return null;
	        }
	    }
	 
	 /**
	  * Splits length + 2 into high and low bytes. A 300-character string gives 302 = 0x012E, so
	  * [0x01, 0x2E]. The zero branches store the same value the expression would, and above 0xFFFF
	  * the high part is not masked to one byte.
	  */
	 public static char[] maiorMenorByte(String dados){
			char[] retorno = new char[2];
			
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
		
		/**
		 * Same split as maiorMenorByte with 3 added instead of 2, so a 300-character string gives
		 * 303 = 0x012F, which is [0x01, 0x2F].
		 */
		public static char[] maiorMenorByteDR2100(String dados){
			char[] retorno = new char[2];
			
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
		
		/**
		 * Assembles ESC, byte 129, low length byte, high length byte, module size, first
		 * correction character and then the data. The low byte is placed before the high byte.
		 */
		public static String montaQrCode(String dados, String tCorrecao, String lModulo) {

			String qrcode = "";
			
			char[] correcao = new char[1];
			char[] modulo = new char[1];
			correcao = tCorrecao.toCharArray();
			// lModulo must be an integer or Integer.parseInt throws. An empty tCorrecao makes
			// correcao[0] throw ArrayIndexOutOfBoundsException.
			modulo[0] = (char) Integer.parseInt(lModulo);
			
			//calcula MSB E LSB
			char[] retMMsig = maiorMenorByte(dados);
			qrcode = (char) 27 + "" + (char) 129 +"" + retMMsig[1]+ retMMsig[0] +modulo[0]+ correcao[0] +dados;
			return qrcode;
		}
		
		
		/**
		 * Justifies one line to qtdColunas by turning each D_ASTERISCO into spaces. "AB¤CD¤EF" at
		 * 20 columns gives 6 letters, 14 spaces and 2 markers, so 7 spaces per marker: "AB
		 * CD       EF".
		 */
		public static void escreverPadrao(String texto, StringBuffer bufferimpressao, int qtdColunas){
			String procura1 = "(.*?)\\" + D_ASTERISCO + "(.*?)";

			// Each regex match ends at one marker, so contagem equals the number of markers in the
			// text.
			int contagem = 0;
			Pattern p = Pattern.compile(procura1);
	        Matcher m = p.matcher(texto);
			while (m.find()) 
			{   
				contagem++;
			}
			
			// With no marker, contagem becomes 1 so the division below cannot divide by zero, and
			// the text is copied without padding.
			contagem = (contagem == 0)? 1 : contagem;

			String[] palavras = texto.split("\\" + D_ASTERISCO);
			char[] letraletra = texto.toCharArray(); 
			int qtdPalavras = palavras.length - 1;
			int qtdLetras   = texto.replace(D_ASTERISCO,"").length();
			qtdPalavras = (qtdPalavras == 0)? 1 : qtdPalavras;
			// If the letters already exceed qtdColunas these values go negative, no spaces are
			// written and the markers simply disappear.
			int qtdEspacos = qtdColunas - qtdLetras;
			int qtdPula = (qtdEspacos/contagem);
			// The remainder left by the integer division. At 21 columns the example above gives
			// qtdPula 7 and qtdPulaFalta 1.
			int qtdPulaFalta = qtdColunas - ((qtdPula*contagem)) - qtdLetras;
			
	        for( int i = 0; i < texto.length(); i++){  
	        	char letra = letraletra[i];
	        	// The extra spaces go to the earliest gaps, at most one per normal space, so the
	        	// 21-column example gets 8 spaces in its first gap and 7 in its second.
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
		
		
		
		/**
		 * Writes a code and a description at the start of a receipt line. It always returns code
		 * length + 1 + description length, whatever branch wrote the text. "001" and "ARROZ" at 48
		 * columns write "001 ARROZ" and return 9.
		 */
		public static int verificaInicio(String codigo, String desc, StringBuffer strBuf, int qtdColunas){
			
			int qtdCod = codigo.length();
			int qtdDesc = desc.length();
			int total = qtdCod + qtdDesc; 
			
			int qtdECD = 1;
				
			// The short path needs five spare columns beyond code, one space and description.
			// Otherwise the text is joined with markers and wrapped through escreveRestante.
			if(qtdCod <= qtdColunas){
				if((total+qtdECD+5) <= qtdColunas){
					strBuf.append(codigo);
					for (int i=0; i<qtdECD; i++){strBuf.append(" ");}
					strBuf.append(desc);
					// At 26 or more written characters the line is closed here. escrever checks
					// the same 26 on the returned count before it continues.
					if((qtdCod + qtdECD + qtdDesc) >= 26){strBuf.append("\n");}
				}
				else{
					// When even the marker-joined text is wider than a line, spaces in the
					// description become markers so that wrapping breaks between words.
					if((codigo + D_ASTERISCO + desc).length() > qtdColunas){
						// One fixed description goes through escreverPadrao and is justified as a
						// single block instead of word-wrapped.
						if(desc.equals("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL")){
							escreverPadrao(codigo + " " + desc + "\n", strBuf, qtdColunas);
						}
						else{
							// The description's spaces become markers and the text is split into
							// chunks by escreveRestante.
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
		

			return (qtdCod + qtdECD + qtdDesc);

		}
		
		
		/**
		 * Cuts the text into qtdColunas-wide slices and justifies each with escreverVenda. Only
		 * the first slice is offset by qtdJaEscrita. 100 characters at 48 columns become slices
		 * 0-48, 48-96 and 96-100.
		 */
		public static void escreveRestante(int qtdColunas, int qtdJaEscrita, String texto, StringBuffer strBuf){
			String restante = "";
			int j = qtdColunas;
			int qtdLetras = texto.length();
			
			// j is the end of the current slice, and it is clamped to the text length so the last
			// slice cannot overrun.
			for(int i=0; i<qtdLetras; i+=qtdColunas){
				if(j>qtdLetras){
					j = qtdLetras;
				}
				String pszTextoQtdColunas = texto.substring(i, j);	
				
				// A slice that begins with a marker loses that marker, so the new line does not
				// start with a gap.
				if(pszTextoQtdColunas.startsWith(D_ASTERISCO)){
					pszTextoQtdColunas = pszTextoQtdColunas.replaceFirst(D_ASTERISCO, "");
				}
				// After the first slice qtdJaEscrita is 0, so later slices justify over the full
				// width.
				escreverVenda(pszTextoQtdColunas, strBuf, qtdJaEscrita, qtdColunas);
				j+=qtdColunas;
				qtdJaEscrita=0;
			}	
			
			// This final call receives an empty string and writes nothing, unless the carried
			// count exceeds qtdColunas, in which case it writes one line break.
			escreverVenda(restante, strBuf, qtdJaEscrita, qtdColunas);	
		}
		
		/**
		 * Justifies marker-separated words into the columns left after qtdEscrito and ends with a
		 * line break. "A¤B¤C" at 10 columns has 7 spare spaces over 2 gaps, so 3 spaces each plus
		 * 1 extra in the second gap: "A   B    C".
		 */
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
				// When the text does not fit the rest of the line, the line is broken first and
				// the whole width is used. Output then starts at the second split element, which
				// is the empty string before a leading marker.
				bufferImpressao.append("\n");
				qtdEspacos = qtdColunas - textoSemEspaco.length();
				inicio = 1;
				quebraLinha = true;
			}
			
			// Text with no marker still counts as one gap, which keeps the divisions below from
			// dividing by zero.
			qtdPalavras = (qtdPalavras == 0)? 1 : qtdPalavras;
			
			// A text that splits to a single empty element, such as "", writes nothing and no
			// final line break.
			if(!palavras[0].equals("") || palavras.length != 1){
				
				// With no spare columns each gap still gets one space, so the line runs past
				// qtdColunas by one column per gap.
				if(qtdEspacos == 0){
					qtdEspacosPular = 1;
				}
				else{
					if(quebraLinha){
						qtdEspacosPular = (qtdEspacos/Math.max(qtdPalavras - 1, 1));
					}
					else{
						qtdEspacosPular = (qtdEspacos/qtdPalavras); 
					}
				}
				
				// Fewer spare spaces than gaps gives a gap width of 0. The line is broken, the
				// first marker removed so the first two words join, and the text is justified
				// again from column 0.
				if(qtdEspacosPular == 0){
					bufferImpressao.append("\n");
					escreverVenda(texto.replaceFirst("\\" + D_ASTERISCO, ""), bufferImpressao, 0, qtdColunas);
				}
				else{
					
					// qtdCompletar counts the columns left over after the integer division. They
					// are handed out one per space, starting from the second gap.
					int qtdCompletar = 0;
					//Se ja tiver dado a quebra de linha, faça isso ...
					if(quebraLinha){
						qtdCompletar = (qtdColunas - ((textoSemEspaco.length()) + ((qtdPalavras- 1 )*qtdEspacosPular)));
					}
					else{
						qtdCompletar = (qtdColunas - ((qtdEspacosPular*qtdPalavras) + textoSemEspaco.length() + qtdEscrito));	
					}
					
					// alinhamento counts gaps written so far, and the extra spaces only start once
					// it reaches 2.
					for(int i=inicio; i<palavras.length; i++){
						
						bufferImpressao.append(palavras[i]);
						
						if(i+1 != palavras.length){
							alinhamento++;
							for(int j=0; j<qtdEspacosPular; j++)
							{
								bufferImpressao.append(" ");
								if(qtdCompletar>0){
									if(alinhamento >= 2){
										bufferImpressao.append(" ");
										qtdCompletar = qtdCompletar-1;
									}
							    }   	
						}    				
					}

				}
				// Each justified line ends with a line break, so a recursive call above leads to
				// two breaks in a row.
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
			// "&amp;" is decoded first, so "&amp;lt;" ends as "<". fnTratarCaracteresEspeciais
			// decodes it last and stops at "&lt;". This method handles "&apos;" but not "&#39;".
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
		
		/**
		 * Splits a marker-separated item line, writes its opening fields through verificaInicio
		 * and justifies the rest with escreverVenda. With SAT enabled at least three fields are
		 * needed, and otherwise two, or indexing throws ArrayIndexOutOfBoundsException.
		 */
		public static void escrever(String texto, StringBuffer strBuf, int qtdColunas){
			String[] palavras = texto.split("\\" + D_ASTERISCO); //divide o array de acordo com os espaços
			int jaEscrito = 0;
			int indiceFor = 0;
			
			// The SAT switch is read from the nfce store (tipo 1). With it set, the first two
			// fields are joined by a space into one code.
			if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1).equals("1")){
			    jaEscrito = verificaInicio(palavras[0] + " " + palavras[1],palavras[2], strBuf, qtdColunas);
			    indiceFor=3;
		    }
		    else{
		        jaEscrito = verificaInicio(palavras[0], palavras[1], strBuf, qtdColunas);
		        indiceFor=2;
		    }
		    String txtFinal = "";
		    
		    // The remaining fields are joined back with a leading marker, so escreverVenda treats
		    // each as a word after the opening text.
		    for(; indiceFor<palavras.length; indiceFor++){
		    	    txtFinal = txtFinal + D_ASTERISCO + palavras[indiceFor];
		    }
			    
		    // verificaInicio has already broken the line at 26 or more characters, so the count
		    // restarts at 0 and the leading marker is dropped.
		    if(jaEscrito >= 26){
			    	jaEscrito = 0;
			    	txtFinal = txtFinal.length() > 0 ? txtFinal.substring(1, txtFinal.length()) : txtFinal;
			}
			    
		    escreverVenda(txtFinal, strBuf, jaEscrito, qtdColunas);
		
		}
		
		

	/**
	 * Reads only the first element of the list, so an empty list throws IndexOutOfBoundsException,
	 * which is outside the try.
	 */
	protected void completarLista(List<Element> lista, String[] nomeTag, ArrayList<String> buffer, Namespace name) {
		Element primeiro = lista.get(0);
		for (int j = 0; j < nomeTag.length; j++){
			try {				
				// A missing child gives null, and toString() throws. The catch then skips that tag
				// silently, so later values shift left and no longer line up with their positions
				// in nomeTag.
				buffer.add(primeiro.getChildText(nomeTag[j], name).toString());
			} catch (Exception e) {}
		}

	}

	/**
	 * Same as the list version but with an explicit null check. Missing tags are still skipped, so
	 * buffer positions do not match nomeTag positions.
	 */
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
		String valorFormatado = String.format("%.2f", valor).replace(",", ".");
		return valorFormatado;
	}

	/**
	 * Every comma is replaced, including grouping commas. A "%,.2f" pattern for 1234.5 under pt-BR
	 * gives "1.234,50", which becomes "1.234.50".
	 */
	protected String fnFormatarValor(String parametro, Object valorChave) {
		String pszRetorno = String.format(parametro, valorChave);
		if (pszRetorno.contains(","))
			pszRetorno = pszRetorno.replace(",", ".");
		return pszRetorno;
	}

	/**
	 * Package-private variant for integers, padded to three digits: 12 gives "012".
	 */
	String formatarValor(int valor) {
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
		// maximo becomes "{0,n}" with n the full text length. Used on a whole string it allows any
		// length, and on single characters below it allows the one character.
		maximo = ("{0," + maximo + "}");
		byte[] bt = textoCodBarras.getBytes();
		int qtdBytes = bt.length;
		
		boolean erro = false;
		
		// Within maxQtdDigitos the type-specific checks apply, and types with none, such as 5, 12
		// and 13, are accepted. Above it only type 12 under 600 bytes and type 13 under 900 bytes
		// pass. Bytes are counted in the platform default charset.
		if (textoCodBarras.length() <= maxQtdDigitos) {

			// These type numbers follow the indexes in ImprimeCodBarras. These types accept only
			// ASCII digits, so "12a" is invalid.
			if (tipo == 1 /* EAN13 */|| tipo == 2 /* EAN8 */|| tipo == 8 /* UPC_A */|| tipo == 11 /* Code 11 */|| tipo == 3 /* S2OF5 */||
					tipo == 4 /* I2OF5 */|| tipo == 10 /* MSI */) {
				// Verifica se o código contém apenas números
				boolean apenasNumeros = textoCodBarras.matches("\\d" + maximo);
				if (!apenasNumeros) 
					erro = true;
			} else if (tipo == 6 /* Code 39 */|| tipo == 7 /* Code 93 */) {
				// Verifica se o código contém apenas números e letras
				boolean apenasNumeroLetra = textoCodBarras.matches("\\w" + maximo);
				// The per-character scan runs only when the whole string is not made of word
				// characters. A character fails only if it is punctuation outside "-.%/$,+ " and
				// also not a word character.
				if (!apenasNumeroLetra) {
					for (int i = 0; i < textoCodBarras_array.length; i++) {
						String letra = String.valueOf(textoCodBarras_array[i]);
						boolean byteSimboloProibido = letra.matches(
								"[\\p{Punct}&&[^-.%/$,+ ]]" + maximo);
						boolean byteCaraterOuNumero = letra.matches("\\w" + maximo);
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
					// Each character must be a digit, one of the listed symbols or an uppercase A
					// to D. Lowercase a to d are rejected here, although the ImprimeCodBarras
					// pattern accepts them.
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

		// Counts every '|' in the text and returns true when the count differs: "a|b|c" with 2
		// gives false, and with 3 gives true.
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
		// Copies the non-empty fields into retornoConfig from index 0, so "A||B" fills [A, B].
		// split drops trailing empty fields, each value is trimmed, and entries past the last
		// field keep their earlier content.
		try{
		// array recebendo o array de string "config"
		String[] textoConfig_array = textoConfig.split("\\|");
		int contadorArray = 0;
		
		for (int i = 0; i < textoConfig_array.length; i++) {

			if (textoConfig_array[i].equals("") || textoConfig_array[i].equals("|")) {
				continue;
			} else {
				// retornoConfig must have room for every non-empty field. Otherwise
				// ArrayIndexOutOfBoundsException is thrown, which the TelleviaException catch does
				// not handle.
				retornoConfig[contadorArray] = textoConfig_array[i].trim();
				contadorArray++;

			}

			
		}
		}catch(TelleviaException exc){
			throw new TelleviaException(exc.getMessage());
		}
	
		return retornoConfig;

	}
	
	
	/**
	 * Builds ESC, byte 128, low and high bytes of length + 6, then column count, 0, height, 0,
	 * width, 0 and the data. Ten data characters give 16, so the bytes are 16 and 0. Non-numeric
	 * sizes throw NumberFormatException.
	 */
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
		    
		 // The zero branches store the same value the expression would. The high byte is not
		 // masked, so very long data gives a value above 255.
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


	
	/**
	 * Reloads the auxiliary XML, then records the status in it. Tipo 1 uses the nfce registry, and
	 * every other value, including 2, uses the nfse registry.
	 */
	protected static void verificarMaquinStatus(String status, int tipo) throws TelleviaException{
		Op_XmlAuxiliar xmlAuxi;
		
		if(tipo == 1){
			xmlAuxi = (Op_XmlAuxiliar)Objetos.getInstance(74);
			xmlAuxi.lerXmlAuxiliar();
			xmlAuxi.maquinaStatus(status);
		}else{
			br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar xmlAuxiS;
			xmlAuxiS = (br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar)br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5);
			xmlAuxiS.lerXmlAuxiliar();
			xmlAuxiS.maquinaStatus(status);
		}
	}
	
	/**
	 * Appends the text and a line feed to a file at the external storage root, ignoring any
	 * configured location. Text is encoded in the platform default charset, and any failure
	 * becomes TelleviaException code -52.
	 */
	public static void gerarArquivo(String texto, String nomeArquivo) throws br.com.tellevia.framework.mobile.exception.TelleviaException {
		try {
			File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			
			FileOutputStream fos = new FileOutputStream(arquivo, true);
			fos.write(texto.concat("\n").getBytes());
			fos.close();
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro ao gerar arquivo " + nomeArquivo);
		}
	}
	
	/**
	 * Overwrites the file in the directory configured for sat (tipo 2). "./" and blank values fall
	 * back to the external storage root. Failures carry only the message, with no code.
	 */
	public static void gerarArquivoSAT(String texto, String nomeArquivo) throws TelleviaException{
		 
		File arquivo;
		FileOutputStream fos;
		
		try {
			
			String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
			if (pszValorTagLocalArquivos.equals("./")) {
				pszValorTagLocalArquivos = "";
			}
			
			if (pszValorTagLocalArquivos.trim().isEmpty()){
				arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			} else {
				arquivo = new File(pszValorTagLocalArquivos, nomeArquivo);
			}
			
			fos = new FileOutputStream(arquivo);
			fos.write(texto.getBytes());
			fos.close();
		}catch(Exception erro) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
		}
	}
	
	/**
	 * Same directory rule as gerarArquivoSAT but read from the nfce store (tipo 1). The bytes are
	 * written as given, replacing any existing file.
	 */
	public void gerarArquivoBytes(byte[] texto, String nomeArquivo) throws TelleviaException{
		File arquivo;
		FileOutputStream fos;
		
		try {
			
			String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
			if (pszValorTagLocalArquivos.equals("./")) {
				pszValorTagLocalArquivos = "";
			}
			
			if (pszValorTagLocalArquivos.trim().isEmpty()) {
				arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				fos = new FileOutputStream(arquivo);
				fos.write(texto);
				fos.close();
			} else {
				arquivo = new File(pszValorTagLocalArquivos, nomeArquivo);
				fos = new FileOutputStream(arquivo);
				fos.write(texto);
				fos.close();
			}
		}catch(Exception erro) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException("Erro ao gerar arquivo de persistencia: " + erro.getMessage());
		}
	}
	
	/**
	 * TelleviaException is unchecked: this method throws it without declaring it. Any failure,
	 * including a null nome, ends up as code -1.
	 */
	public static Bitmap fnGerarQrCode(String url, String nome, int h, int w) {
		
		Charset UTF8_CHARSET = Charset.forName("UTF-8");
		CharsetEncoder utf8Encoder = UTF8_CHARSET.newEncoder();
		byte myArray[] = null;
		
		try {

			// The text is encoded to UTF-8 and decoded back. Unpaired surrogates make encode
			// throw, which surfaces as code -1.
			ByteBuffer bbuf = utf8Encoder.encode(CharBuffer.wrap(url));
			myArray = bbuf.array();
		
			// The backing array can be longer than the encoded data, so only the bytes up to
			// limit() are decoded.
			String data = new String(myArray, 0, bbuf.limit(), UTF8_CHARSET);
			BitMatrix matrix = null;
			Writer writer = new QRCodeWriter();

			// ZXing sizes the matrix to w by h, so both must be positive. The loops below read
			// every cell of it.
			matrix = writer.encode(data, BarcodeFormat.QR_CODE, w, h);		
			int[] pixels = new int[w * h]; 
			// Row-major fill: set cells become opaque black and the others opaque white.
			for (int y = 0; y < h; y++) { 
			    int offset = y * w; 
			    for (int x = 0; x < w; x++) { 
			        pixels[offset + x] = matrix.get(x, y) ?
			                    0xFF000000 : 0xFFFFFFFF; 
			    } 
			} 
			
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			
			// An empty nome only returns the bitmap. Otherwise a JPEG at quality 90 is also
			// written to the external storage root.
			if (!nome.equals("")) {
				File arquivo = new File(Environment.getExternalStorageDirectory(), nome);
				FileOutputStream fos = new FileOutputStream(arquivo);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			}
			
			return bitmap;
		}catch (Exception error) {
			throw new TelleviaException(-1, "Erro ao geral qrCode");
		}
	}
	
	/**
	 * Chooses the directory from the sat configuration when HabilitarSAT is "1", and otherwise
	 * from the nfce one. Empty or "./" maps to external storage. A missing file returns null, and
	 * a read error raises code -52.
	 */
	public static byte[] lerArquivoBytes(String nomeArquivo)throws TelleviaException{
		
		byte[] buffer = null;
		File arquivo = null;
		
		// As everywhere in this class, the SAT switch itself is read from the nfce store (tipo 1).
		final String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		
		if(pszHabilitarSAT.equals("1")){
			
			// Here emptiness is tested without trim, so a value of only spaces is used as a
			// directory name.
			final String pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);			
			if(!pszLocalArquivos.isEmpty()){
				
				String local = "";
				if(pszLocalArquivos.equals("./")){
					local = Environment.getExternalStorageDirectory().toString();
				}else{
					local = pszLocalArquivos;
				}
				
				arquivo = new File(local, nomeArquivo);
			}else{
				arquivo = new File(Environment.getExternalStorageDirectory(),nomeArquivo);
			}
					
		}else{
		
			final String pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
			
			if(!pszLocalArquivos.isEmpty()){
				
				String local = "";
				if(pszLocalArquivos.equals("./")){
					local = Environment.getExternalStorageDirectory().toString();
				}else{
					local = pszLocalArquivos;
				}
				
				arquivo = new File(local, nomeArquivo);
			}
				
			else
				arquivo = new File(Environment.getExternalStorageDirectory(),nomeArquivo);
		
		}
		
		FileInputStream fis;
		try {
			fis = new FileInputStream(arquivo);
			// The buffer is sized from the file length and filled by a single read().
			buffer = new byte[(int) arquivo.length()];
			
			try{
				fis.read(buffer);
				fis.close();
			}catch(Exception e){
				throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-52,"Erro na leitura");
			}
			
		} catch (FileNotFoundException e) {
			
		}
		
		return buffer;
	}
	
	/**
	 * Reads every file in the configured directory whose path ends with tipoExtensao, such as
	 * ".xml". The file bytes go into respFinal in the same order as the returned names.
	 */
	public static String[] lerArquivosMesmaExt(String tipoExtensao, ArrayList<byte[]> respFinal){
		
		byte[] buffer = null;
		File file = null;
		File baseFolder = null;
		int indexNomes = 0;
		
		try {
			
			baseFolder = new File(Environment.getExternalStorageDirectory().toString());
			final String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
			
			if(pszHabilitarSAT.equals("1")){
				String pszValorTagLocalArquivosSAT = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
				if (pszValorTagLocalArquivosSAT.equals("./")) {
					pszValorTagLocalArquivosSAT = "";
				}
				if(pszValorTagLocalArquivosSAT.trim().isEmpty()) {
					baseFolder = new File(Environment.getExternalStorageDirectory().toString());
				}
				else {
					baseFolder = new File(pszValorTagLocalArquivosSAT.toString());
				}
			}else{
				String pszValorTagLocalArquivosNFCe = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
				if(pszValorTagLocalArquivosNFCe.equals("./")){
					pszValorTagLocalArquivosNFCe = "";
				}
				
				if (pszValorTagLocalArquivosNFCe.trim().isEmpty()) {
					baseFolder = new File(Environment.getExternalStorageDirectory().toString());
				}
				else {
					baseFolder = new File(pszValorTagLocalArquivosNFCe.toString());
				}
			}
			
			// A missing directory makes listFiles() return null. The length access below then
			// throws NullPointerException, which the outer catch wraps with a null message.
			File[] files = baseFolder.listFiles();
			// The name array is sized to all files, not just matches, so slots after the last
			// match stay null.
			String[] nomeArquivos = new String[files.length];
			
			// The code-0 exception thrown for an empty folder is caught below and rethrown without
			// its code.
			if(files.length <= 0){
				throw new br.com.tellevia.framework.mobile.exception.TelleviaException(0, "Nao existem arquivos com a extensao " + tipoExtensao);
			}
			
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				// Matching uses a suffix test on the full path, so ".xml" also matches a file
				// named "a.backup.xml".
				if (file.getPath().endsWith(tipoExtensao)) {			
					nomeArquivos[indexNomes] = file.getName();
					FileInputStream fis = new FileInputStream(file);
					buffer = new byte[(int) file.length()];
					fis.read(buffer);
					respFinal.add(buffer);
					indexNomes ++;
				}
			}
			
			return nomeArquivos;
		
		} catch (Exception e) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException(e.getMessage());
		}
		
	}

	/**
	 * Uses the same directory rule as lerArquivosMesmaExt. The result of delete() is ignored, so a
	 * missing file or a failed delete goes unnoticed.
	 */
	public static void fnApagarLocalArquivo(String nomeArquivo) {
		File arquivo ;
		final String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		
		if(pszHabilitarSAT.equals("1")){

			String pszValorTagLocalArquivosSAT = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
			if (pszValorTagLocalArquivosSAT.equals("./")) {
				pszValorTagLocalArquivosSAT = "";
			}
			
			if (pszValorTagLocalArquivosSAT.trim().isEmpty()) {
				arquivo = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
			}
			else {
				arquivo = new File(pszValorTagLocalArquivosSAT.toString(), nomeArquivo);
			}

		}else{
			String pszValorTagLocalArquivosNFCe = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
			if (pszValorTagLocalArquivosNFCe.equals("./")) {
				pszValorTagLocalArquivosNFCe = "";
			}
			
			if (pszValorTagLocalArquivosNFCe.trim().isEmpty()) {
				arquivo = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
			}
			else {
				arquivo = new File(pszValorTagLocalArquivosNFCe.toString(), nomeArquivo);
			}
			
		}
		arquivo.delete();
	}
	
	
	/**
	 * Deletes from the external storage root only, ignoring any configured location. delete()
	 * returns false instead of throwing, so this catch is not reached by a failed delete.
	 */
	public static void apagarArquivo(String nomeArquivo) {

		File arquivo;

		try {

			arquivo = new File(Environment.getExternalStorageDirectory()
					.toString(), nomeArquivo);
			arquivo.delete();

		} catch (br.com.tellevia.framework.mobile.exception.TelleviaException e) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException(
					-52, "Erro ao apagar arquivo" + nomeArquivo);
		}

	}
	
	 /**
	  * Appends each line of Persistencia.txt at the external storage root to the caller's list
	  * without clearing it first. FileReader uses the platform default charset.
	  */
	 public void lerPersistenciaPorLinha(ArrayList<String> persistencia) throws br.com.tellevia.framework.mobile.exception.TelleviaException{
			
			FileReader leitura;
			BufferedReader leitor;
			File arquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
			String linha = null;
			
			try {
				leitura = new FileReader(arquivo);
				leitor = new BufferedReader(leitura);
				
				while((linha = leitor.readLine()) != null){
					persistencia.add(linha);
				}
				
				// trimToSize only shrinks the list's spare capacity, and the content is unchanged.
				persistencia.trimToSize();
				leitor.close();
				
			} catch (Exception e) {
				throw new br.com.tellevia.framework.mobile.exception.TelleviaException("Erro ao ler persistencia: " + e.getMessage());
			}
			
		}	
	 	
	/**
	 * Writes one value into the store picked by tipo: 1 nfce, 0 nfse, 2 sat. Any other tipo does
	 * nothing and still returns 1. TelleviaException comes back with code -99.
	 */
	public static int RegAlterarValor(String pszTagNFCe, String pszValorTagNFCe, int tipo) throws TelleviaException {

		try {	
		
			// "NFCE\ChaveAcesso" gives INICIAL "NFCE" and FINAL "ChaveAcesso". INICIAL picks the
			// object in the store and FINAL names the tag.
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			String tagInic = mapaTags.get("INICIAL");
			String tagFinal = mapaTags.get("FINAL");
					
			// Each branch reloads the XML, changes the tag and then saves, so the change is
			// applied to the stored content and written back before the call returns.
			if (tipo == 1) {
				Op_XmlAuxiliar.lerXmlAuxiliar();
				Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);
				Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
			}else if (tipo == 0) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
				
			}else if (tipo == 2) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInic).inserirTag(tagFinal, pszValorTagNFCe);
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
				
			}
			
		} catch (TelleviaException e) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-99, e.getMessage());
		}
		return 1;
	}
	
	/**
	 * Prepends empCK to the trimmed, accent-stripped XML, hashes the UTF-8 bytes with MD5 and
	 * returns 32 lowercase hex digits. Any exception, such as a null xml, returns "".
	 */
	public String gerarMD5(String empCK, String xml){
		
		StringBuffer buff = new StringBuffer();
		
		try{
	 
			String xmlEmp2 = empCK + retirarAcentuacao(xml.trim());
			byte[] UTF = xmlEmp2.getBytes("UTF-8");
	 
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(UTF);
	 
			byte[] ret = md5.digest();
			
			for (int i = 0; i < ret.length; i++) {
				// Masking with 0xff makes negative bytes positive, and the padding keeps two
				// digits per byte: 0x0A gives "0a", not "a".
				String convert = Integer.toHexString(0xff & ret[i]);
				String resp = convert.length() == 1 ? "0" + convert : convert;
				buff.append(resp);
			}
												
		}
						
		catch(Exception ex){} 
		
		return String.valueOf(buff); 
		
	}
	
	/**
	 * Builds a rootless XML fragment with version, platform, printer and MAC address. When
	 * HabilitarSAT is "1", the issuer CNPJ and SAT maker are added.
	 */
	public String gerarXmlInfo(Context cont,int major, int minor, int build, int tipo){
		
		// Reads the MAC address from the Wi-Fi service of the given Context before anything else,
		// so a failure there stops the method before any configuration is read.
		WifiManager wifiMan = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		String impressora = "";
		
		// Only nfce reads the printer from configuration; every other tipo reports "TELLEVIA".
		if (tipo == 1){ // caso NFCe
			impressora = pesquisarValor("CONFIGURACAO\\Impressora", tipo);
		}
		else {
			impressora = "TELLEVIA";
		}
		
		final String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		
		if(pszHabilitarSAT.equals("1")){
			
			String pszMarcaSAT = pesquisarValor("CONFIGURACAO\\marcaSAT", 2);
			String pszCNPJEmissor = pesquisarValor("EMIT\\CNPJ", 1);
			
			// The version is "major.minor.build": 2, 5 and 13 give "2.5.13".
			final String xmlRetornoInfo = "<VersaoFramework>" + major + "." + minor +  "." + build + "</VersaoFramework>" +
					  "<Plataforma>Android</Plataforma>" + "<Impressora> " + impressora +  "</Impressora>" + "<MAC>" + macAddr + "</MAC>" +
					  "<CNPJEmissor>" + pszCNPJEmissor + "</CNPJEmissor>" + "<FabricanteSAT>" + pszMarcaSAT + "</FabricanteSAT>";
			
			return xmlRetornoInfo;
			
		}
		
		final String xmlRetornoInfo = "<VersaoFramework>" + major + "." + minor +  "." + build + "</VersaoFramework>" +
									  "<Plataforma>Android</Plataforma>" + "<Impressora>" + impressora +  "</Impressora>" + "<MAC>" + macAddr + "</MAC>";
		return xmlRetornoInfo;
	}
	
	/**
	 * Copies the stored value into the caller's buffer, so the buffer must be at least as long as
	 * the value or ArrayIndexOutOfBoundsException is thrown. Slots past the value keep their
	 * content, usually '\0', which String.valueOf(...).trim() later removes.
	 */
	public static int retornarValorTag(String pszTagNFCe, char[] valorRetornoTag, int tipo) throws br.com.tellevia.framework.mobile.exception.TelleviaException {

		try {	
			
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			String tagInic = mapaTags.get("INICIAL");
			String tagFinal = mapaTags.get("FINAL");
			char[] retorno = null;
			
			if (tipo == 1){
				Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			}else if (tipo == 0) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			}
			else if (tipo == 2) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInic).pesquisarTag(tagFinal);
			}
			
			// A tipo other than 0, 1 or 2 leaves retorno null, and this loop then throws
			// NullPointerException, which the catch does not handle.
			for(int i = 0; i < retorno.length; i++){
				valorRetornoTag[i] = retorno[i];
			}
			
		}catch (TelleviaException e) {
			throw new TelleviaException(-1, e.getMessage());
		}
		return 1;
	}
	
	/**
	 * The tipo argument picks the auxiliary XML: 1 for nfce, 0 for nfse, 2 for sat. Any other
	 * value leaves retorno null, and String.valueOf(char[]) then throws NullPointerException,
	 * which the TelleviaException catch does not handle.
	 */
	public static String pesquisarValor(String pszTagNFCe, int tipo){
		// Each call reloads the chosen store before searching it, so a lookup sees values written
		// by RegAlterarValor.
		String retornoPesquizaValor = null;
		
 		try	{
			
			HashMap<String, String> mapaTagsPesqValor = identificaTagsReg(pszTagNFCe);
			String tagInicPesq = mapaTagsPesqValor.get("INICIAL");
			String tagFinalPesq = mapaTagsPesqValor.get("FINAL");
			char[] retorno = null;
			
			// For tipo 1 the separate "if (tipo == 0)" chain below is skipped, so exactly one
			// store is read.
			if (tipo == 1){
				Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = Op_XmlAuxiliar.escolherObj(tagInicPesq).pesquisarTag(tagFinalPesq);
			}
			
			if (tipo == 0) {
				br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(tagInicPesq).pesquisarTag(tagFinalPesq);
			}
			
			else if (tipo == 2) {
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
				retorno = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(tagInicPesq).pesquisarTag(tagFinalPesq);
			}
			// The characters are returned as stored, without trimming. Callers compare the result
			// directly with values such as "1", "2" and "./".
			retornoPesquizaValor = String.valueOf(retorno);		
			
		}catch (TelleviaException exc) {
			
			throw new TelleviaException(exc.getMessage());
		}
		return retornoPesquizaValor;
	}
	/**
	 * Splits a backslash path into map keys "0", "1" and so on. Paths of three or four parts keep
	 * every part, and any other count keeps only the first two. A one-part path throws
	 * IndexOutOfBoundsException at get(1).
	 */
	public static HashMap<String, String> identificaTags(String pszTagNFCe) {
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		int qtdTags = 0;
		String pszExpReg;
		Pattern p;
		Matcher m;
		ArrayList<String> listaTags = new ArrayList<String>();
		pszTagNFCe = pszTagNFCe.replace("\\", D_ASTERISCO).concat(D_ASTERISCO); // Acrescentando um "CIFRAO" no final para utilizar a expressao regular do padrao
		pszExpReg = "(.*?)\\" + D_ASTERISCO + "(.*?)";
		p = Pattern.compile(pszExpReg);
		m = p.matcher(pszTagNFCe);
		while (m.find()){
			listaTags.add(m.group().replace(D_ASTERISCO, ""));
			qtdTags = qtdTags + 1;
		}
		// "A\B\C" gives {"0":"A", "1":"B", "2":"C"}. A five-part path keeps only "0" and "1".
		if(listaTags.size() == 3){
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
			mapaTags.put("2", listaTags.get(2));
		}else if(listaTags.size() == 4){
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
			mapaTags.put("2", listaTags.get(2));
			mapaTags.put("3", listaTags.get(3));
		}else{
			mapaTags.put("0", listaTags.get(0));
			mapaTags.put("1", listaTags.get(1));
		}
	    
	    return mapaTags;
	}


	/**
	 * Maps a backslash path to INICIAL, the object name, and FINAL, the last part.
	 * "IMPOSTO\ICMS\ICMS00\orig" gives ICMS00 and orig, and "CONFIGURACAO\NT\VersaoNT" gives NT
	 * and VersaoNT.
	 */
	public static HashMap<String, String> identificaTagsReg(String pszTagNFCe) {
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		int qtdTags = 0;
		ArrayList<String> listaTags = new ArrayList<String>();
		  
		// Backslashes become markers and one marker is appended, so each regex match ends at a
		// marker and holds one part.
		pszTagNFCe = pszTagNFCe.replace("\\", D_ASTERISCO);
		pszTagNFCe = pszTagNFCe.concat(D_ASTERISCO);
    
    		Pattern p = Pattern.compile("(.*?)\\" + D_ASTERISCO + "(.*?)"); // Regex
    		Matcher m = p.matcher(pszTagNFCe); // get a matcher object

		while (m.find()) {
		    listaTags.add(m.group().replace(D_ASTERISCO, ""));
		    qtdTags++;
		}

		// Three parts take the middle one, four parts take the third, and any other count takes
		// the first. "NFCE\ChaveAcesso" has two parts, so it gives NFCE.
		if (listaTags.size() == 3){ // quantidade de tags igual a três
			mapaTags.put("INICIAL", listaTags.get(1));
		}else{
			if (listaTags.size() == 4){ // quantidade de tags igual a quatro
				mapaTags.put("INICIAL", listaTags.get(2));
			}else{
				mapaTags.put("INICIAL", listaTags.get(0));
			}
		}
		
		// qtdTags equals the number of parts, so FINAL is always the last one.
		mapaTags.put("FINAL", listaTags.get(qtdTags - 1));
            return mapaTags;
	}
	
	/**
	 * Recreates the file at the external storage root and writes the document. If any step fails,
	 * the same steps are retried at a fixed secondary card path. It returns the document text in
	 * the default compact format.
	 */
	public static String gravarArquivoXml(String nomeArquivo, Document doc) {
		try {
			XMLOutputter xout = new XMLOutputter();
			try {
				File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				// Deleting and creating makes sure no old content remains in the file before the
				// new document is written.
				if (!xmlMap.exists()) {
					xmlMap.createNewFile();
				} else {
					xmlMap.delete();
					xmlMap.createNewFile();
				}
			
				FileWriter arquivo = new FileWriter(xmlMap);
				xout.output(doc, arquivo);
			} catch (Exception exc) {
				// Failures in this retry block reach the outer catch and become a
				// TelleviaException with the message appended.
				File xmlMap = new File("/storage/extSdCard",nomeArquivo); // Cartao de memoria secundario
				
				if (!xmlMap.exists()) {
					xmlMap.createNewFile();
				} else {
					xmlMap.delete();
					xmlMap.createNewFile();
				}
			
				FileWriter arquivo = new FileWriter(xmlMap);
				xout.output(doc, arquivo);
			}
			return xout.outputString(doc);
		} catch (Exception exc) {
			throw new TelleviaException("Erro ao gerar encerramento no xml." + exc.getMessage());
		}
	}

	/**
	 * Same write-and-fallback sequence as the overload above, but a new Document is built around
	 * the given root element first.
	 */
	public static String gravarArquivoXml(Element root, String nomeArquivo)
	{
		try 
		{
			XMLOutputter xout = new XMLOutputter();
			Document doc = new Document();
			try 
			{
				File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				if (!xmlMap.exists()) 
				{
					xmlMap.createNewFile();
				} 
				else 
				{
					xmlMap.delete();
					xmlMap.createNewFile();
				}
			
                // The root is attached only after the file is ready, and the retry block attaches
                // it again to the same Document.
                doc.setRootElement(root);
				FileWriter arquivo = new FileWriter(xmlMap);
				xout.output(doc, arquivo);
			} 
			catch (Exception exc)
            {
				
				File xmlMap = new File("/storage/extSdCard",nomeArquivo); // Cartao de memoria secundario
				
				if (!xmlMap.exists()) {
					xmlMap.createNewFile();
				} else {
					xmlMap.delete();
					xmlMap.createNewFile();
				}
			
                doc.setRootElement(root);
				FileWriter arquivo = new FileWriter(xmlMap);
				xout.output(doc, arquivo);
			}
			
			String pszXML = xout.outputString(doc);
			return pszXML;
		} 
		catch (Exception exc) 
		{
			throw new TelleviaException("Erro ao gerar encerramento no xml: " + exc.getMessage());
		}
	}

	/**
	 * A missing file raises an exception that the outer catch swallows. An existing file is
	 * deleted when it cannot be read or written, or is empty. The caller gets no result either
	 * way.
	 */
	public static void verificaArqErro(String nomeArquivo) {
		try {
			File xmlMap;
			
			try{
				xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			}catch(Exception exc){
				xmlMap = new File("/storage/extSdCard", nomeArquivo); // local do cartao secundario
			}
			
			if (!xmlMap.exists())
				throw new TelleviaException(-1, "Arquivo " + nomeArquivo + " nao existente");

			// Any one of the three conditions triggers the delete, so an empty file is removed
			// even when it is readable and writable.
			if (!xmlMap.canRead() || !xmlMap.canWrite() || xmlMap.length() == 0) {
				xmlMap.delete();
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Writes pszTexto to name + extension, for example "nota" and ".xml" give "nota.xml". A given
	 * path wins, and otherwise the tipo's configured location is used, with "./" or empty meaning
	 * the external storage root. It returns 1, or -1 on IOException.
	 */
	public static int fnGravarLocalArquivo(String pszTexto, String pszNomeArquivo, String pszExtensaoArquivo, String pszPath, int pszTipo) {

		int iRetorno = 1;
		File fArquivo = null;
		
		if (pszPath.equals("./")) { // No caso de "./", utilize o caminho padrão.
			pszPath = "";
		}

		// Tipo 1 and 2 read CONFIGURACAO\LocalArquivos from their own stores, and tipo 0 reads
		// NFSe\LocalArquivos from the nfse store.
		if (pszTipo == 1) {
			String pszLocalArquivos = "";
			if (pszPath.isEmpty())
			{
				pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",1);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.isEmpty())
			{
				
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNomeArquivo + pszExtensaoArquivo );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNomeArquivo + pszExtensaoArquivo );
			}
			
		} else if (pszTipo == 0) {
			String pszLocalArquivos = "";
			if (pszPath.isEmpty())
			{
				pszLocalArquivos = pesquisarValor("NFSe\\LocalArquivos",0);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.isEmpty())
			{
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNomeArquivo + pszExtensaoArquivo );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNomeArquivo + pszExtensaoArquivo );
			}
			
		} else if (pszTipo == 2) {
			String pszLocalArquivos = "";
			if (pszPath.isEmpty())
			{
				pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",2);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.isEmpty())
			{
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNomeArquivo + pszExtensaoArquivo );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNomeArquivo + pszExtensaoArquivo );
			}
			
		}

		// Any other tipo leaves fArquivo null, and the FileOutputStream constructor then throws
		// NullPointerException, which this IOException catch does not handle.
		try {
			// Text is encoded with the platform default charset, and an existing file is replaced.
			FileOutputStream fosArquivo = new FileOutputStream(fArquivo);  
		    fosArquivo.write(pszTexto.getBytes());  
		    fosArquivo.close();
		} catch (IOException e) {
			iRetorno = -1;
		}
		
		return iRetorno;
	}

	/**
	 * Uses the same path rule as fnGravarLocalArquivo but trims before the emptiness tests and
	 * does not add an extension. A missing file returns "", and a read error throws
	 * TelleviaException.
	 */
	public static String fnLerLocalArquivo(String pszNome, String pszPath, int iTipoEmissao) throws TelleviaException
	{
		String pszRetorno = "";
		File fArquivo = null;
		
		if (pszPath.equals("./")) { // No caso de "./", utilize o caminho padrão.
			pszPath = "";
		}

		if (iTipoEmissao == 1) 
		{
			String pszLocalArquivos = "";
			if (pszPath.trim().isEmpty())
			{
				pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",1);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.trim().isEmpty())
			{
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNome );
			}
			
		} 
		else if (iTipoEmissao == 0) 
		{
			String pszLocalArquivos = "";
			if (pszPath.trim().isEmpty())
			{
				pszLocalArquivos = pesquisarValor("NFSe\\LocalArquivos",0);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.trim().isEmpty())
			{
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNome);
			}
			
		} 
		else if (iTipoEmissao == 2) 
		{
			String pszLocalArquivos = "";
			if (pszPath.trim().isEmpty())
			{
				pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",2);
				if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
					pszLocalArquivos = "";
				}
			}
			else
			{
				pszLocalArquivos = pszPath;
			}
			
			if (pszLocalArquivos.trim().isEmpty())
			{
				fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
			}
			else
			{
				fArquivo = new File(pszLocalArquivos, pszNome);
			}
		}

		// A tipo outside 0 to 2 leaves fArquivo null, and the FileInputStream constructor then
		// throws NullPointerException.
		try {
			FileInputStream fis = new FileInputStream(fArquivo);
			byte[] buffer = new byte[(int) fArquivo.length()];
		    try {
				fis.read(buffer);
				pszRetorno = new String(buffer, "UTF-8");
				fis.close();
			} catch (Exception e) {
				throw new TelleviaException("Erro na leitura");
			}
		} catch (FileNotFoundException e) {

		}

		// The content is decoded as UTF-8 from a buffer sized to the file length and filled by one
		// read().
		return pszRetorno;
	}

	/**
	 * Resolves the File with the same rules as fnLerLocalArquivo but never opens it, so the file
	 * may not exist. A lookup failure or an unknown tipo returns null.
	 */
	public static File fnLerLocalArquivoRetornaFile(String pszNome, String pszPath, int iTipoEmissao) throws TelleviaException 
	{
		File fArquivo = null;
		try 
		{
			if (pszPath.equals("./")) { // No caso de "./", utilize o caminho padrão.
				pszPath = "";
			}
	
			if (iTipoEmissao == 1) 
			{
				String pszLocalArquivos = "";
				if (pszPath.trim().isEmpty())
				{
					pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",1);
					if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
						pszLocalArquivos = "";
					}
				}
				else
				{
					pszLocalArquivos = pszPath;
				}
				
				if (pszLocalArquivos.trim().isEmpty())
				{
					fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
				}
				else
				{
					fArquivo = new File(pszLocalArquivos, pszNome );
				}
				
			} 
			else if (iTipoEmissao == 0) 
			{
				String pszLocalArquivos = "";
				if (pszPath.trim().isEmpty())
				{
					pszLocalArquivos = pesquisarValor("NFSe\\LocalArquivos",0);
					if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
						pszLocalArquivos = "";
					}
				}
				else
				{
					pszLocalArquivos = pszPath;
				}
				
				if (pszLocalArquivos.trim().isEmpty())
				{
					fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
				}
				else
				{
					fArquivo = new File(pszLocalArquivos, pszNome);
				}
				
			} 
			else if (iTipoEmissao == 2) 
			{
				String pszLocalArquivos = "";
				if (pszPath.trim().isEmpty())
				{
					pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",2);
					if (pszLocalArquivos.equals("./")) { // No caso de "./", utilize o caminho padrão.
						pszLocalArquivos = "";
					}
				}
				else
				{
					pszLocalArquivos = pszPath;
				}
				
				if (pszLocalArquivos.trim().isEmpty())
				{
					fArquivo = new File(Environment.getExternalStorageDirectory().toString(), pszNome );
				}
				else
				{
					fArquivo = new File(pszLocalArquivos, pszNome);
				}
			}
		} catch (TelleviaException e) 
		{
		
		
		}

		// The caller gets a File object even when nothing exists at that path.
		return fArquivo;
	}

	/**
	 * Parses the text as XML and writes it out again. armazInterno true puts the file at the
	 * external storage root, and false treats nomeArquivo as a full path. Any failure becomes code
	 * -52.
	 */
	public void gravarArquivoTXTXml(String texto, String nomeArquivo, boolean armazInterno) {
		try {
			SAXBuilder builder = new SAXBuilder();
			XMLOutputter xout = new XMLOutputter();
			Document doc;
			try {
				// Text with several top-level elements, such as "<a/><b/>", fails this first
				// parse.
				doc = builder.build(new StringReader(texto));
			} catch (Exception exc) {
				// The retry wraps the text in an <XML> root, which makes such fragments one valid
				// document.
				doc = builder.build(new StringReader("<XML>" + texto + "</XML>"));
			}
			File xmlMap;
			if (armazInterno) {
				xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			} else {
				xmlMap = new File(nomeArquivo);
			}

			if (!xmlMap.exists()) {
				xmlMap.createNewFile();
			} else {
				xmlMap.delete();
				xmlMap.createNewFile();
			}
			FileWriter arquivo = new FileWriter(xmlMap);
			xout.output(doc, arquivo);
		} catch (Exception exc) {
			throw new TelleviaException(-52, "Erro ao gerar arquivo " + nomeArquivo);
		}
	}

	/**
	 * Cuts the infNFe section out of the XML, puts it into one fixed text layout and returns the
	 * Base64 of its SHA-1 digest. Without "<infNFe", substring(-1) throws and the message is
	 * rethrown.
	 */
	public static String tratarDigValue(String xmlMemoria) {
		int posicaoSig = xmlMemoria.indexOf("<Signature");
		int posicaoInfNfe = xmlMemoria.indexOf("<infNFe");
		String linha = "";
		String nomeTag = "";
		String digestValue = "";
		String procuraTag = "\\<(.*?)\\>"; // Regex para tag ou abertura ou fechamento.
		String procuraDetItem = "nItem='(.*?)'"; // Regex para o atributo nItem entre aspas simples.

		try {
			// The section ends before <Signature when that element is present, and otherwise runs
			// to the end of the text.
			if (posicaoSig != -1) {
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe, posicaoSig);
			} else {
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe);
			}
			// Adds the default namespace declaration to infNFe and removes the closing NFe tag.
			// The bytes hashed later depend on both changes.
			xmlMemoria = xmlMemoria.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ").replace("</NFe>", "");
			// "\n" is removed before "\r\n", so any "\r" survives until the final pass below
			// removes it.
			xmlMemoria = xmlMemoria.replace("\n", "").replace("\r\n", "");
			
			Pattern p = Pattern.compile(procuraDetItem); // Regex
			Matcher m = p.matcher(xmlMemoria); // get a matcher object
			// Turns nItem='1' into nItem="1" so the attribute quoting matches the rest of the
			// hashed text.
			while (m.find()) {
				linha = m.group();
				String linhaNova = linha.replace("'", "\"");
				xmlMemoria = xmlMemoria.replace(linha, linhaNova);
			}

			p = Pattern.compile(procuraTag); // Regex
			m = p.matcher(xmlMemoria); // get a matcher object
			while (m.find()) {
				nomeTag = m.group().replace("<", "").replace("/", "").replace(">", "").replace(" ", "");
				// For each non-closing tag, "<x> </x>" and "<x />" both become "<x></x>", so an
				// empty element is hashed in a single form.
				if (!m.group().equals("</" +  nomeTag + ">")) {
					xmlMemoria = xmlMemoria.replace("<" + nomeTag + "> </" + nomeTag + ">","<" + nomeTag + "></" + nomeTag + ">");
					xmlMemoria = xmlMemoria.replace("<" + nomeTag + " />","<" + nomeTag + "></" + nomeTag + ">");
				}
			}
			
			// Strips the remaining line-break characters, including any "\r" left by the earlier
			// pass.
			xmlMemoria = xmlMemoria.replace("\r", "").replace("\n", "").replace("\r\n", "");
			
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(xmlMemoria.getBytes("UTF-8")); 
			byte[] output = sha1.digest();
			// The digest is taken over UTF-8 bytes and encoded with the kobjects Base64 class.
			digestValue = Base64.encode(output);
		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}
		return digestValue;
	}
	
	/**
	 * Finds the first non-null entry that starts with the name plus D_CERQUILHA and returns the
	 * text after the separator. "CNPJ¥123" with "CNPJ" gives "123". If nothing matches, or the
	 * value is empty, it returns "".
	 */
	public static String procurarTagPersistencia(String nomeTag, String[] arrayTags) {
		boolean encontrouTag = false;
		String valorTag = "";
		
		int tamArrayTag = arrayTags.length;
		int contador = 0;
		while (contador < tamArrayTag) {
			if (arrayTags[contador] == null) {
				contador++;
				continue;
			}
			encontrouTag = arrayTags[contador].startsWith(nomeTag + D_CERQUILHA);
			if (encontrouTag) {
				// Para na primeira linha cujo nome e a tag
				String[] valorArray = arrayTags[contador].split(D_CERQUILHA);
				// split drops trailing empty strings, so "CNPJ¥" gives one element and the value
				// stays "". A value that contains the separator keeps only its first part.
				if (valorArray.length > 1) {
					if (valorArray[0].equals(nomeTag)) {
						valorTag = valorArray[1];
					}
				}
				break;
			}
			contador++;
		}
		return valorTag;
	}


	/**
	 * Returns the decoded XML ("XML"), the access key ("CHAVE"), the status code ("COD") and, when
	 * there is an event, the event XML ("XMLEVEN"). Any failure, such as a missing DocXML or
	 * Eventos child, becomes "Erro ao ler DocXML".
	 */
	public HashMap<String, String> xmlBase64ParaUTF(String xmlRet) {
		try {
			// The raw response is appended to InfoCon.txt before parsing, so even input that fails
			// to parse is recorded.
			gerarArquivo(xmlRet, "InfoCon.txt");

			SAXBuilder builder = new SAXBuilder();
			// The resolver turns every external entity into empty text, so parsing never fetches
			// outside content.
			builder.setEntityResolver(semEntidadesExternas);
			Document doc = builder.build(new StringReader(xmlRet));
			Element elementMigrate = doc.getRootElement();

			HashMap<String, String> retorno = new HashMap<String, String>();
			// DocXML is required, and a missing element gives a NullPointerException that the
			// catch turns into the DocXML error.
			String xml = elementMigrate.getChild("DocXML").getText();
			byte[] xmlConvertido = Base64.decode(xml);
			// Eventos must be present even when it has no EventosItem. Only then is XMLEVEN added.
			if (null != elementMigrate.getChild("Eventos").getChild("EventosItem")) {
				String xmlEvent = elementMigrate.getChild("Eventos").getChild("EventosItem").getChildText("DocEveXML");
				byte[] xmlConvertidoCanc = Base64.decode(xmlEvent);
				retorno.put("XMLEVEN", new String(xmlConvertidoCanc));
			}
			// new String(bytes) decodes with the platform default charset.
			retorno.put("XML", new String(xmlConvertido));
			retorno.put("CHAVE", elementMigrate.getChildText("DocChaAcesso"));
			retorno.put("COD", elementMigrate.getChildText("DocSitCodigo"));
			return retorno;
		} catch (Exception exc) {		
			throw new TelleviaException("Erro ao ler DocXML");
		}
	}

	/**
	 * Método utilizado para separar o XML que é retornado em Base64.
	 * Retorna: XML completo convertido em UTF-8. 0 
	 * 			XML do protocolo. 1
	 * 		  Chave da NFe 2
	 */
	public String[] separarXmlRet64(String xmlRet) {

		// Slot 0 is the full XML, slot 1 the protocol part, slot 2 the key, slot 3 the event XML
		// (which may be null) and slot 4 the status code.
		try {
			String[] xmlSeparado = new String[5];

			HashMap<String, String> retorno = xmlBase64ParaUTF(xmlRet);

			xmlSeparado[0] = retorno.get("XML");
			xmlSeparado[2] = retorno.get("CHAVE");
			xmlSeparado[3] = retorno.get("XMLEVEN");
			xmlSeparado[4] = retorno.get("COD");

			// The protocol part runs from the first "<protNFe versao=" up to but not including
			// "</nfeProc>". If either marker is missing, substring throws and the DocXML error
			// follows.
			int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=");
			int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

			xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);

			return xmlSeparado;
		} catch (Exception exc) {
			throw new TelleviaException("Erro ao ler DocXML");
		}
	}
	
	/**
	 * Decodes the Base64 XML into slot 0. Only when both protNFe and nfeProc markers are found are
	 * slot 1, the protocol part, and slot 2, the access key, filled, and otherwise they stay null.
	 */
	public String[] XmlBase64ParaUtf_Completo(String xmlRet) {
			
		try {
		
			String[] xmlSeparado = new String[3];

			byte[] xmlConvertido = Base64.decode(xmlRet);

			xmlSeparado[0] = new String(xmlConvertido);
	
			// The configured VersaoNT "15002" is matched as "3.10" and "400" as "4.00". Any other
			// value is used as it is.
			String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
			if(strVersaoNT.equals("15002"))
				strVersaoNT = "3.10";
			else if(strVersaoNT.equals("400"))
				strVersaoNT = "4.00";
			
			// The search needs the exact form <protNFe versao="4.00"> with that quoting, so a
			// different attribute order or quote style is not found.
			int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\""+ strVersaoNT +"\">");
			int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

			if (inicioXML != -1 && finalXML != -1) {
			xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);
			// The key is the text between the first Id=" and versao=" with 'Id="NFe' and the quote
			// marks removed, so Id="NFe123" versao="4.00"> gives "123" followed by the space that
			// stood before versao.
			inicioXML = xmlSeparado[0].indexOf("Id=\"");
            finalXML = xmlSeparado[0].indexOf("versao=\""+ strVersaoNT +"\">");
            xmlSeparado[2] = xmlSeparado[0].substring(inicioXML, finalXML).replace("Id=\"NFe", "").replace("\"", "");
			}	
			
			return xmlSeparado;
		} catch (TelleviaException e) {
			throw new TelleviaException(-131, "Erro ao ler DocXML");
		}
	}


    // Impede a leitura de entidades externas ao interpretar XML
    private static final EntityResolver semEntidadesExternas = new EntityResolver() {
        // Shared by every parser in this class that sets it, since the resolver keeps no state.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning an empty source makes each DTD or external entity resolve to empty text
            // instead of failing the parse.
            return new InputSource(new StringReader(""));
        }
    };


    /**
     * Writes the receipt text as a PDF, one paragraph per line. Any line containing "QRCODE" is
     * replaced by a QR image built from qrCode. Every exception is swallowed, so the caller never
     * learns whether the file was written.
     */
    public static void gerarPdf(String danfe, String nome, String qrCode, int iTpEmis) {
        try {
            String[] pszDanfe = danfe.split("\\n");

            // The page height follows the line count, 20 points per line and 30 when iTpEmis is 5,
            // so 40 lines give 800 points on a 400-point-wide page.
            int iTamanhoDANFe = pszDanfe.length * 20;

            if(iTpEmis == 5)
                iTamanhoDANFe = pszDanfe.length * 30;
            else
                iTamanhoDANFe = pszDanfe.length * 20;

            Paragraph paragrafo = null;
            com.itextpdf.text.Document document = new com.itextpdf.text.Document(new com.itextpdf.text.Rectangle(400,iTamanhoDANFe));
            File fArquivo = null;

            // An empty or "./" LocalArquivos writes to the external storage root.
            String pszLocalArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
            if (pszLocalArquivos.equals("./")) {
                pszLocalArquivos = "";
            }

            if (pszLocalArquivos.trim().isEmpty()) {
                fArquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            } else {
                fArquivo = new File(pszLocalArquivos, nome + ".pdf");
            }

            OutputStream pdfMap = new FileOutputStream(fArquivo);

            // FontFactory looks the font up by name in its registry.
            com.itextpdf.text.Font font = FontFactory.getFont("Consolas", 10);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");

            int iQtdVias = 1;

            if(iTpEmis == 9)
                iQtdVias = 2;

            // Lines are added in order, so the QR image appears where its placeholder line stood.
            for (int i = 0; i < pszDanfe.length; i++) {
                if (!pszDanfe[i].contains("QRCODE")) {
                    paragrafo = new Paragraph(pszDanfe[i], font);
                    // Lines of 48 to 56 characters are spread across the full width. Shorter and
                    // longer lines keep the default alignment.
                    if(pszDanfe[i].length() > 47 && pszDanfe[i].length() < 57){
                        paragrafo.setAlignment(com.itextpdf.text.Element.ALIGN_JUSTIFIED_ALL);
                    }
                    // With iTpEmis 9 an empty line becomes an explicit "\n" paragraph, which keeps
                    // the vertical space of a blank line.
                    if(iTpEmis == 9 && paragrafo.isEmpty() ){
                        paragrafo = new Paragraph("\n");
                        document.add(paragrafo);
                    } else {
                        document.add(paragrafo);
                    }
                }
                else {
                    // The two 6s are the width and height arguments of iText's BarcodeQRCode, and
                    // null passes no encoding hints.
                    BarcodeQRCode bcQrcode = new BarcodeQRCode(qrCode, 6, 6, null);

                    com.itextpdf.text.Image img = bcQrcode.getImage();

                    img.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

                    document.add(img);
                }
            }
            document.close();

        } catch (Exception exc) {
        }
    }

    /**
     * Pretty-prints the XML and writes it to a PDF character by character: markup symbols in blue,
     * tag content outside quotes in red, and everything else in the default colour. Errors are
     * swallowed.
     */
    public static void gerarPdf(String xml, String nome) {

        try {
            int linha = 0;
            boolean entreaspas = false;
            boolean abriuTag = false;
            boolean fechouTag = false;
            File arquivo;

            com.itextpdf.text.Document document = new com.itextpdf.text.Document();

            String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos",1);

            if (pszValorTagLocalArquivos.trim().isEmpty()) {
                arquivo = new File(Environment.getExternalStorageDirectory(), nome + ".pdf");
            } else {
                arquivo = new File(pszValorTagLocalArquivos, nome + ".pdf");
            }

            OutputStream pdfMap = new FileOutputStream(arquivo);

            com.itextpdf.text.Font font = FontFactory.getFont("Consolas", 10);
            com.itextpdf.text.Font fontSimbolo = FontFactory.getFont("Consolas", 10, BaseColor.BLUE);
            com.itextpdf.text.Font fontEntreSimb = FontFactory.getFont("Consolas", 10, BaseColor.RED);

            SAXBuilder builder = new SAXBuilder();
            builder.setEntityResolver(semEntidadesExternas);

            // The shared resolver keeps external entities out of this parse as well.
            Document doc = builder.build(new StringReader(xml));
            // JDOM's pretty format breaks lines with "\r\n", and the loop below starts a new
            // paragraph at each "\r".
            XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
            xml = xout.outputString(doc);

            PdfWriter.getInstance(document, pdfMap);
            document.open();
            document.addTitle("Danfe NFCe");
            document.addCreationDate();
            document.addAuthor("Tellevia Mobile Framework");
            char[] arrayXMl = xml.toCharArray();

            // One Chunk per character keeps each character in its own colour.
            for (int i = 0; i < arrayXMl.length; i++) {
                String charXML = String.valueOf(arrayXMl[i]);
                if (charXML.equals("\r")) {
                    linha++;
                    document.add(new Paragraph());
                    continue;
                } else if (linha == 0) {
                    // The first line, normally the XML declaration, is drawn entirely in blue.
                    document.add(new Chunk(charXML, fontSimbolo));
                } else if (charXML.equals("\"")) {
                    // A quote toggles the quoted state, so attribute values print in the default
                    // colour until the closing quote.
                    entreaspas = entreaspas == false ? true : false;
                    document.add(new Chunk(charXML, font));
                    continue;
                }else if (charXML.equals("<")) {
                    // After '<' every character up to '>' is drawn in red unless it is inside
                    // quotes or is a '/'.
                    abriuTag = true;
                    fechouTag = false;
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if (charXML.equals(">") && abriuTag) {
                    // A '>' that closes a tag switches later text, the element content, to the
                    // default colour.
                    abriuTag = true;
                    fechouTag = true;
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if (charXML.equals("/")) {
                    document.add(new Chunk(charXML, fontSimbolo));
                    continue;
                }else if(entreaspas){
                    document.add(new Chunk(charXML, font));
                }else if(abriuTag && (!fechouTag)){
                    document.add(new Chunk(charXML, fontEntreSimb));
                }else if(abriuTag && fechouTag){
                    document.add(new Chunk(charXML, font));
                }

            }
            document.close();
        } catch (Exception exc) {
            // The message is read and discarded, so a failure is not reported to the caller.
            exc.getMessage();
        }
    }

    /**
     * Maps a payment code to its label, and any code not listed gives "Outros". Uppercasing each
     * label gives the exact text indicesPagamento(String) expects, so label and code round-trip.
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
                texto = "Vale Alimentação";
                break;
            case 11:
                texto = "Vale Refeição";
                break;
            case 12:
                texto = "Vale presente";
                break;
            case 13:
                texto = "Vale combustível";
                break;
            case 14:
                texto = "Duplicata Mercantil";
                break;
            case 15:
                texto = "Boleto Bancário";
                break;
            case 90:
                texto = "Sem pagamento";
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
     * Reverse of the int version. The comparison is case-insensitive through toUpperCase, so
     * "dinheiro" gives 1. Unknown text gives 99, the same as "Outros".
     */
    public static int indicesPagamento(String pagamento) {
        // toUpperCase keeps the accents, so "Cartão de Crédito" must arrive with them and becomes
        // "CARTÃO DE CRÉDITO".
        String tipoPag = pagamento.toUpperCase();

        if (tipoPag.equals("DINHEIRO")) {
            return 1;
        } else if (tipoPag.equals("CHEQUE")) {
            return 2;
        } else if (tipoPag.equals("CARTÃO DE CRÉDITO")) {
            return 3;
        } else if (tipoPag.equals("CARTÃO DE DÉBITO")) {
            return 4;
        } else if (tipoPag.equals("CRÉDITO LOJA")) {
            return 5;
        } else if (tipoPag.equals("VALE ALIMENTAÇÃO")) {
            return 10;
        } else if (tipoPag.equals("VALE REFEIÇÃO")) {
            return 11;
        } else if (tipoPag.equals("VALE PRESENTE")) {
            return 12;
        } else if (tipoPag.equals("VALE COMBUSTÍVEL")) {
            return 13;
        } else if (tipoPag.equals("DUPLICATA MERCANTIL")) {
            return 14;
        } else if (tipoPag.equals("BOLETO BANCÁRIO")) {
            return 15;
        } else if (tipoPag.equals("SEM PAGAMENTO")) {
            return 90;
        } else if (tipoPag.equals("OUTROS")) {
            return 99;
        } else {
            return 99;
        }
    }

    /**
     * Sends a plain-text message with a fixed subject from the account to one recipient. Send
     * failures are only printed, and a non-numeric porta throws NumberFormatException to the
     * caller.
     */
    public static void sendEmail(String to, String mensagem, String host, String conta, String senha, String porta) {

        // These are the JVM-wide system properties, so the values put here stay set for the whole
        // process after the call.
        Properties properties = System.getProperties();

        properties.put("mail.smtp.host", host);
        properties.put("mail.user", conta);
        properties.put("mail.password", senha);
        properties.put("mail.smtp.port", porta);
        properties.put("mail.smtps.auth","true");

        // JavaMail's getDefaultInstance returns the session created by the first call, so later
        // calls reuse that first session and its properties.
        Session session = Session.getDefaultInstance(properties);
        session.setDebug(false);

        try {

            MimeMessage message = new MimeMessage(session);

            message.setFrom(new InternetAddress(conta));

            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

            message.setSubject("NFC-e Tellevia");

            message.setText(mensagem);

            Transport transport = session.getTransport("smtp");

            // Host, port and credentials are also passed straight to connect, and these values are
            // the ones used for the connection.
            transport.connect(host, Integer.valueOf(porta), conta, senha);

            transport.sendMessage(message, message.getAllRecipients());

            transport.close();
        } catch (MessagingException mex) {
            mex.printStackTrace();
        }
    }

    /**
     * Parses a web service response into retWS and indicesInfoEst and saves some values into the
     * auxiliary stores. Any failure becomes code -52 with the original message in brackets.
     */
    public void preencherInfoRetWS(String strBufferRetornoWS, int tipoAmb, int tipo) throws TelleviaException{
        try{
            // tipoAmb values other than 1 and 2 take the short path: the key comes from
            // configuration and only protocol, link and status are read.
            if(tipoAmb != 1 && tipoAmb != 2){
                retWS[2] = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1).trim();

                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(semEntidadesExternas);

                Document doc1;
                // The response is wrapped in a <migrate> root so that a list of sibling elements
                // parses as one document.
                doc1 = builder.build(new StringReader("<migrate>" + strBufferRetornoWS + "</migrate>"));

                Element element_migrate = doc1.getRootElement();
                List<Element> lista = element_migrate.getChildren();

                // Only the named children are read and others are ignored. A missing SitDescricao
                // or SitCodigo child stores null.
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
            }else {
                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(semEntidadesExternas);
                Document doc;

                // In this path the response must already be a complete document with a single
                // root.
                doc = builder.build(new StringReader(strBufferRetornoWS));

                Element elementMigrate = doc.getRootElement();
                List<Element> lista = elementMigrate.getChildren();

                for (Element e : lista) {
                    if (e.getName().equals("DocDigestValue")) {
                        retWS[0] = e.getText();
                        indicesInfoEst[7] = e.getText();
                    } else if (e.getName().equals("DocProtocolo")) {
                        // The protocol is saved to the nfce store (tipo 1) whatever the tipo
                        // argument. An empty protocol clears the slots and the stored tag.
                        if (!e.getText().trim().isEmpty()) {

                            retWS[1] = e.getText();

                            indicesInfoEst[4] = e.getText();

                            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao",retWS[1],1);
                        } else {

                            retWS[1] = "";
                            indicesInfoEst[4] = "";

                            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao","",1);
                        }
                    } else if (e.getName().equals("DocChaAcesso")) {

                        if (!e.getText().equals("")) {
                            retWS[2] = e.getText();

                            // The key goes to the store chosen by tipo. An empty DocChaAcesso
                            // keeps the earlier key in retWS[2].
                            Utils.RegAlterarValor("NFCE\\ChaveAcesso",retWS[2],tipo);
                        }
                    } else if (e.getName().equals("DocDhAut")) {
                        retWS[3] = e.getText();
                        indicesInfoEst[6] = e.getText();
                    } else if (e.getName().equals("Situacao")) {
                        retWS[5] = e.getChildText("SitDescricao");
                        retWS[9] = e.getChildText("SitCodigo");

                        // The copy uses indicesInfoEst[4] as it stands, so DocProtocolo must come
                        // before Situacao in the response for this response's protocol to be
                        // copied. A Situacao without SitCodigo throws NullPointerException here.
                        if(retWS[9].equals("101")){
                            indicesInfoEst[8] = indicesInfoEst[4];
                        }
                    } else if (e.getName().equals("DocSitCodigo")) {
                        retWS[9] = e.getText();
                    } else if (e.getName().equals("DocSitDescricao")) {
                        retWS[5] = e.getText();
                    } else if (e.getName().equals("DocXMLBase64")) {
                        if(!e.getValue().equals("")) {


                            String salvarXML = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", tipo);

                            // Only when SalvarXMLPDF is "1" is the Base64 XML decoded and drawn as
                            // a coloured PDF named key plus "_XML".
                            if (salvarXML.equals("1")) {
                                String[] retornos = this.XmlBase64ParaUtf_Completo(e.getValue());

                                if (retornos[2] != null) {
                                    // retornos[2] is null when the protNFe markers were not found,
                                    // and then no PDF is written.
                                    Utils.gerarPdf(retornos[0], retornos[2] + "_XML");

                                }
                            }
                        }
                    }else if(e.getName().equals("DocXMLLink")){
                        if(tipo == 0)
                        {
                            Utils.RegAlterarValor("NFSe\\xml",e.getText(), 0);
                        }
                    }
                }
            }
            // This runs after either path, so slot 1 always shows the current totalInfoEst as
            // text, such as "12.5".
            indicesInfoEst[1] = String.valueOf(totalInfoEst);
        } catch (Exception e) {
            throw new TelleviaException(-52, "Erro ao ler retorno WebService [ " + e.getMessage() + " ]");
        }
    }

    /**
     * Loads the SAT extract XML named by chaveConsulta and fills indicesInfoEstSAT slots 1 to 6.
     * Any failure, including missing elements, becomes TelleviaException code 0 with the original
     * message.
     */
    public void preencherInfoRetSAT() {
        try {
            String nomeArq = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);

            String pszCopiaSeguranca = pesquisarValor("CONFIGURACAO\\CopiaSeguranca",2);

            // A CopiaSeguranca of "2" adds an "AD" prefix, so key "123" gives "AD123.xml", and
            // otherwise "123.xml".
            if(pszCopiaSeguranca.equals("2")){
                nomeArq = "AD" + nomeArq + ".xml";
            }
            else {
                nomeArq += ".xml";
            }

            if (fnTaVazio(nomeArq)) {
                throw new Exception("Arquivo nao encontrado");
            }

            SAXBuilder builder = new SAXBuilder();
            builder.setEntityResolver(semEntidadesExternas);

            File xmlMap;
            Document doc = null;

            String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
            if (pszValorTagLocalArquivos.trim().isEmpty()) {
                // With no location set, the fixed secondary card path is tried first and the
                // external storage root second.
                try {
                    xmlMap = new File("/storage/extSdCard", nomeArq);
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArq);
                    doc = builder.build(xmlMap);
                }
            } else {
                try {
                    xmlMap = new File(pszValorTagLocalArquivos, nomeArq);
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(pszValorTagLocalArquivos, nomeArq);
                    doc = builder.build(xmlMap);
                }
            }

            Element raiz = doc.getRootElement();
            // The first child of the root is taken as the infCFe element, so the element order in
            // the file matters.
            Element infCfe = (Element) raiz.getChildren().get(0);
            Element ide = infCfe.getChild("ide");

            String pszNumeroExtrato = ide.getChildText("nCFe");
            String pszSerieExtrato = ide.getChildText("nserieSAT");

            String pszDataXML = ide.getChildText("dEmi");
            // dEmi in yyyyMMdd form becomes dd/MM/yyyy. A shorter value makes substring throw.
            String pszDataFinal = pszDataXML.substring(6, 8) + "/" + pszDataXML.substring(4, 6) + "/" + pszDataXML.substring(0, 4);

            String pszHoraXML = ide.getChildText("hEmi");
            // hEmi in HHmmss form becomes HH:mm:ss.
            String pszHoraFinal = pszHoraXML.substring(0, 2) + ":" + pszHoraXML.substring(2, 4) + ":" + pszHoraXML.substring(4, 6);

            // The key is the Id attribute with every "CFe" removed.
            String pszChaveAcesso = infCfe.getAttributeValue("Id").replace("CFe", "");

            String pszAssinaturaQRCode = ide.getChildText("assinaturaQRCODE");

            Element dest = infCfe.getChild("dest");
            Element CPF = dest.getChild("CPF");
            String pszCPF = null;

            if (null != CPF) {
                pszCPF = dest.getChildText("CPF");
            }

            // CNPJ is read after CPF, so when both are present the CNPJ replaces the CPF.
            Element CNPJ = dest.getChild("CNPJ");
            if (null != CNPJ) {
                pszCPF = dest.getChildText("CNPJ");
            }

            Element total = infCfe.getChild("total");
            String pszTotalXML = total.getChildText("vCFe");

            // QR text is "CFe" + key | date + time | total | then the document and a '|' when a
            // CPF or CNPJ was found, then the signature.
            String pszQRCODE = "CFe" + pszChaveAcesso + "|" + pszDataXML + pszHoraXML + "|" + pszTotalXML + "|";

            if (pszCPF != null) {
                pszQRCODE += pszCPF + "|";
            }

            pszQRCODE += pszAssinaturaQRCode;

            indicesInfoEstSAT[1] = pszNumeroExtrato;
            indicesInfoEstSAT[2] = pszSerieExtrato;
            indicesInfoEstSAT[3] = pszDataFinal + "-" + pszHoraFinal;
            indicesInfoEstSAT[4] = pszChaveAcesso;
            indicesInfoEstSAT[5] = pszQRCODE;
            indicesInfoEstSAT[6] = pszTotalXML;

        } catch (Exception e) {
            throw new TelleviaException(0, e.getMessage());
        }
    }

    /**
     * Forwards to the process-wide logger with this class's origin tag.
     */
    protected void log(int level, String msgTrace) {
        TelleviaLogger.getReference().log(level, originLog, msgTrace);
    }

    /**
     * Rounds or truncates valor to precisao decimals depending on configuration. "a" or "A"
     * rounds, and any other non-empty value truncates. An empty setting raises code -99.
     */
    public static double arredondarTruncar(double valor, int precisao) {
        try {
            double auxiliar = 0.0;
            String valorTag = null;
            // With SAT enabled the mode comes from PROD\indRegra in the sat store, and otherwise
            // from the nfce setting.
            String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);

            if(pszHabilitarSAT.equals("1")){
                valorTag = Utils.pesquisarValor("PROD\\indRegra", 2);
            } else {
                valorTag = Utils.pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1);
            }

            if (valorTag.isEmpty()) {
                throw new TelleviaException(-99, "Valor da tag 'CONFIGURACAO\\ArredondarTruncar' nao pode estar vazio");
            }

            if (valorTag.equalsIgnoreCase("a")){

                // NumberFormat rounds HALF_EVEN, so 0.125 with precisao 2 gives "0.12". The root
                // locale groups thousands with commas, which the next steps remove.
                NumberFormat doubleformat = NumberFormat.getNumberInstance(Locale.ROOT);
                doubleformat.setMinimumFractionDigits(precisao);
                doubleformat.setMaximumFractionDigits(precisao);
                String valorString = doubleformat.format(valor);

                // 1234.567 with precisao 2 formats as "1,234.57" and the replace makes it
                // "1.234.57".
                if (valorString.contains(",")){
                    valorString = valorString.replace(",", ".");
                }

                int iContadorDePontos = 0;

                // Counts the dots before the last character, and two or more means thousands dots
                // are present.
                for(int k = 0; k < valorString.length() - 1; k++){
                    if(valorString.charAt(k) == '.'){
                        iContadorDePontos++;
                    }
                }

                // Mantem apenas o ultimo ponto (separador decimal), removendo os de milhar
                if (iContadorDePontos > 1){
                    // Walks backwards and keeps only the first dot met, which is the decimal
                    // point, then reverses, so "1.234.57" becomes "1234.57".
                    boolean bAchouPonto = true;
                    String pszAuxiliar = "";

                    for (int i = valorString.length() - 1; i >= 0; i--)
                    {
                        if (valorString.charAt(i) == '.')
                        {
                            if (bAchouPonto)
                            {
                                pszAuxiliar += valorString.charAt(i);
                                bAchouPonto = false;
                            }
                        }
                        else
                        {
                            pszAuxiliar += valorString.charAt(i);
                        }
                    }

                    valorString = "";

                    for (int j = pszAuxiliar.length() - 1; j >= 0; j--){
                        valorString += pszAuxiliar.charAt(j);
                    }
                }

                auxiliar = Double.valueOf(valorString.trim());

                return auxiliar;
            }else {

                // The factor is 10 to the power precisao, but starts at 10, so precisao 0 or below
                // also uses 10 and keeps one decimal: 2.37 gives 2.3.
                int expoenteElevado = 10;

                for (int i = 1; i < precisao; i++) {
                    expoenteElevado *= 10;
                }

                // 2.349 with precisao 2 gives 234.9.
                auxiliar = valor * expoenteElevado;
                // Formatting to two decimals absorbs binary error, so 1.15 * 100 =
                // 114.99999999999999 becomes "115.00" and then 115 rather than 114.
                String pszFormatarDuasCasas = String.format("%.2f", auxiliar).replace(",", ".");

                auxiliar = Double.parseDouble(pszFormatarDuasCasas);
                // The int cast truncates toward zero and saturates at Integer.MAX_VALUE for very
                // large products.
                valor = (int) auxiliar;
                // valor is a double, so this division is floating point: 234 / 100 gives 2.34.
                auxiliar = valor/expoenteElevado;

                return auxiliar;
            }
        } catch (TelleviaException e) {
            throw e;
        }
    }




    /**
     * Reads the configured ICMS tax fields from the tag data and passes the first configured
     * group to the matching NFCe configuration method.
     */
    public static void fnProcuraImpostoGNE_ICMS(NFCe obj, String pszCargaTributaria){
        // Every probe buffer holds two characters, so a stored orig longer than two throws
        // ArrayIndexOutOfBoundsException before any group is chosen. All seventeen groups are
        // probed before any is used.
        char[] szImpostoConfiguradoICMS00   = new char[2];
        char[] szImpostoConfiguradoICMS10   = new char[2];
        char[] szImpostoConfiguradoICMS20   = new char[2];
        char[] szImpostoConfiguradoICMS30   = new char[2];
        char[] szImpostoConfiguradoICMS40   = new char[2];
        char[] szImpostoConfiguradoICMS51   = new char[2];
        char[] szImpostoConfiguradoICMS60   = new char[2];
        char[] szImpostoConfiguradoICMS70   = new char[2];
        char[] szImpostoConfiguradoICMS90   = new char[2];
        char[] szImpostoConfiguradoICMSPART = new char[2];
        char[] szImpostoConfiguradoICMSST   = new char[2];
        char[] szImpostoConfiguradoICMSSN101= new char[2];
        char[] szImpostoConfiguradoICMSSN102= new char[2];
        char[] szImpostoConfiguradoICMSSN201= new char[2];
        char[] szImpostoConfiguradoICMSSN202= new char[2];
        char[] szImpostoConfiguradoICMSSN500= new char[2];
        char[] szImpostoConfiguradoICMSSN900= new char[2];
        retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig",szImpostoConfiguradoICMS00,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig",szImpostoConfiguradoICMS10,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig",szImpostoConfiguradoICMS20,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig",szImpostoConfiguradoICMS30,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig",szImpostoConfiguradoICMS40,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig",szImpostoConfiguradoICMS51,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig",szImpostoConfiguradoICMS60,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig",szImpostoConfiguradoICMS70,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig",szImpostoConfiguradoICMS90,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig",szImpostoConfiguradoICMSPART,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig",szImpostoConfiguradoICMSST,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig",szImpostoConfiguradoICMSSN101,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig",szImpostoConfiguradoICMSSN102,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig",szImpostoConfiguradoICMSSN201,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig",szImpostoConfiguradoICMSSN202,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig",szImpostoConfiguradoICMSSN500,1);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig",szImpostoConfiguradoICMSSN900,1);

        // Each branch fills this array in its own order and hands it to the matching obj method.
        // pszCargaTributaria sits at index 3 or 4 depending on the group, and some groups do not
        // get it.
        String pszValoresImpostoConfigurado[] = null;


        // The chain sets the priority: the first group in this order with a non-blank orig wins.
        // With ICMS00 and ICMSSN102 both set, only ICMS00 is used.
        if(!String.valueOf(szImpostoConfiguradoICMS00).trim().isEmpty())
        {
            // Value buffers hold twenty characters, and the zero padding left after each read is
            // removed by trim().
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            // ICMS00 order: orig, CST, modBC, carga tributaria.
            pszValoresImpostoConfigurado[3] = pszCargaTributaria;
            // The catch rethrows the same TelleviaException unchanged, and other exceptions
            // propagate anyway, so this block does not change what the caller sees. If obj is
            // null, the call fails here, after all tag reads.
            try{
                obj.fnConfigIcms00(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if (!String.valueOf(szImpostoConfiguradoICMS10).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            // ICMS10 order: orig, CST, modBC, carga, modBCST, pMVAST, pRedBCST, vBCST, pICMSST.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            pszValoresImpostoConfigurado[3] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szpICMSST).trim();
            try{
                obj.fnConfigIcms10(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS20).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS20 order: orig, CST, modBC, pRedBC, carga, vICMSDeson, motDesICMS. Here the
            // carga moves to index 4.
            pszValoresImpostoConfigurado = new String[7];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] =  String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms20(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS30).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS30 reads no modBC and gets no carga. The order is orig, CST, modBCST, pMVAST,
            // pRedBCST, vBCST, pICMSST, vICMSDeson, motDesICMS.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms30(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS40).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS40 order: orig, CST, vICMSDeson, motDesICMS, with no carga.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms40(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS51).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szvICMSOp[] = new char[20];
            char szpDif[] = new char[20];
            char vICMSDif[] = new char[20];
            // ICMS51 order: orig, CST, modBC, pRedBC, carga, vICMSOp, pDif, vICMSDif.
            pszValoresImpostoConfigurado = new String[8];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\vICMSOp",szvICMSOp,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSOp).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\pDif",szpDif,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpDif).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\vICMSDif",vICMSDif,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(vICMSDif).trim();
            try{
                obj.fnConfigIcms51(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS60).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            // ICMS60 order: orig, CST, vBCSTRet, vICMSSTRet, with no carga.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            try{
                obj.fnConfigIcms60(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS70).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS70 has twelve values: orig, CST, modBC, pRedBC, carga, modBCST, pMVAST,
            // pRedBCST, vBCST, pICMSST, vICMSDeson, motDesICMS.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms70(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMS90).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szvICMSDeson[] = new char[20];
            char szmotDesICMS[] = new char[20];
            // ICMS90 uses the same twelve-slot order as ICMS70, read from its own tags.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson",szvICMSDeson,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szvICMSDeson).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\motDesICMS",szmotDesICMS,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szmotDesICMS).trim();
            try{
                obj.fnConfigIcms90(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSPART).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpBCOp[] = new char[20];
            char szUFST[] = new char[20];
            // ICMSPart follows ICMS70 up to pICMSST, then has pBCOp and UFST in the last two
            // slots.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\pBCOp",szpBCOp,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szpBCOp).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\UFST",szUFST,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szUFST).trim();
            try{
                obj.fnConfigIcmsPart(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSST).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCST[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            char szvBCSTDest[] = new char[20];
            char szvICMSSTDest[] = new char[20];
            // ICMSST order: orig, CST, vBCSTRet, vICMSSTRet, vBCSTDest, vICMSSTDest, with no
            // carga.
            pszValoresImpostoConfigurado = new String[6];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\CST",szCST,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest",szvBCSTDest,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szvBCSTDest).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest",szvICMSSTDest,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvICMSSTDest).trim();
            try{
                obj.fnConfigIcmsST(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN101).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            // Simples Nacional groups use CSOSN in slot 1 instead of CST. SN101 order: orig,
            // CSOSN, pCredSN, vCredICMSSN.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN101(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN102).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            // SN102 passes only orig and CSOSN.
            pszValoresImpostoConfigurado = new String[2];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            try{
                obj.fnConfigIcmsSN102(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN201).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            // SN201 order: orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, pCredSN,
            // vCredICMSSN, with no carga.
            pszValoresImpostoConfigurado = new String[9];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN201(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN202).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            // SN202 is SN201 without the two credit fields.
            pszValoresImpostoConfigurado = new String[7];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[4] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpICMSST).trim();
            try{
                obj.fnConfigIcmsSN202(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN500).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szvBCSTRet[] = new char[20];
            char szvICMSSTRet[] = new char[20];
            // SN500 order: orig, CSOSN, vBCSTRet, vICMSSTRet.
            pszValoresImpostoConfigurado = new String[4];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet",szvBCSTRet,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szvBCSTRet).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet",szvICMSSTRet,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szvICMSSTRet).trim();
            try{
                obj.fnConfigIcmsSN500(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else if(!String.valueOf(szImpostoConfiguradoICMSSN900).trim().isEmpty()){
            char szorig[] = new char[20];
            char szCSOSN[] = new char[20];
            char szmodBC[] = new char[20];
            char szpRedBC[] = new char[20];
            char szmodBCST[] = new char[20];
            char szpMVAST[] = new char[20];
            char szpRedBCST[] = new char[20];
            char szvBCST[] = new char[20];
            char szpICMSST[] = new char[20];
            char szpCredSN[] = new char[20];
            char szvCredICMSSN[] = new char[20];
            // SN900 order: orig, CSOSN, modBC, pRedBC, carga, modBCST, pMVAST, pRedBCST, vBCST,
            // pICMSST, pCredSN, vCredICMSSN.
            pszValoresImpostoConfigurado = new String[12];
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig",szorig,1);
            pszValoresImpostoConfigurado[0] = String.valueOf(szorig).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN",szCSOSN,1);
            pszValoresImpostoConfigurado[1] = String.valueOf(szCSOSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\modBC",szmodBC,1);
            pszValoresImpostoConfigurado[2] = String.valueOf(szmodBC).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC",szpRedBC,1);
            pszValoresImpostoConfigurado[3] = String.valueOf(szpRedBC).trim();
            pszValoresImpostoConfigurado[4] = pszCargaTributaria;
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\modBCST",szmodBCST,1);
            pszValoresImpostoConfigurado[5] = String.valueOf(szmodBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST",szpMVAST,1);
            pszValoresImpostoConfigurado[6] = String.valueOf(szpMVAST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST",szpRedBCST,1);
            pszValoresImpostoConfigurado[7] = String.valueOf(szpRedBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\vBCST",szvBCST,1);
            pszValoresImpostoConfigurado[8] = String.valueOf(szvBCST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST",szpICMSST,1);
            pszValoresImpostoConfigurado[9] = String.valueOf(szpICMSST).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN",szpCredSN,1);
            pszValoresImpostoConfigurado[10] = String.valueOf(szpCredSN).trim();
            retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN",szvCredICMSSN,1);
            pszValoresImpostoConfigurado[11] = String.valueOf(szvCredICMSSN).trim();
            try{
                obj.fnConfigIcmsSN900(pszValoresImpostoConfigurado);
            }catch (TelleviaException exc){throw exc;}
        }
        else{
            // Reached only when every probed orig trims to empty. The exception is thrown before
            // obj is used, so a null obj still yields this TelleviaException with code -1 rather
            // than a NullPointerException.
            throw new TelleviaException(-1, "Impossivel realizar a venda sem nenhum imposto configurado.");
        }
    }


	//////////////////////// Funções para PIS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_PIS(NFCe obj)
	{
		// Probes the four PIS groups by CST and configures only the first non-blank one, in the
		// order Aliq, Qtde, NT, Outr. If none is set the method returns without doing anything,
		// unlike the ICMS search, which throws.
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoPISAliq = new char[3];
		// CST buffers hold three characters, so a longer stored CST throws
		// ArrayIndexOutOfBoundsException during the probe.
		char[] szImpostoConfiguradoPISQtde = new char[3];
		char[] szImpostoConfiguradoPISNT = new char[3];
		char[] szImpostoConfiguradoPISOutr = new char[3];

		// Procura pelo CST para PISAliq, PISQtde, PISNT e PISOutr.
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", szImpostoConfiguradoPISAliq, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", szImpostoConfiguradoPISQtde, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", szImpostoConfiguradoPISNT, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", szImpostoConfiguradoPISOutr, 1);

		// The CST is read again into a new buffer instead of reusing the probe, so both reads must
		// succeed.
		if(!String.valueOf(szImpostoConfiguradoPISAliq).trim().isEmpty())
		{
			char[] szCST = new char[3];
			// pPIS must fit eight characters and vAliqProd seventeen, or the copy in
			// retornarValorTag throws.
			char[] szpPIS = new char[8];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpPIS).trim();
			// Any TelleviaException from the NFCe object is rethrown with code -1, keeping only its
			// message.
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisAliq(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISQtde).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisQtde(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISNT).trim().isEmpty())
		{
			char[] szCST = new char[3];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[1];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisNT(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISOutr).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[3];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[2] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisOutr(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}        
	}

	//////////////////////// Funções para PISST	///////////////////////////////////
	public static void fnProcuraImpostoGNE_PISST(NFCe obj)
	{
		// Both branches build the same two-value array (pPIS, vAliqProd) and call fnConfigPisst,
		// so either field being non-blank leads to the same call. If both are blank nothing
		// happens.
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoPISSTpPIS = new char[9];
		char[] szImpostoConfiguradoPISSTvAliqProd = new char[17];

		// Procura pela pPIS e vAliqProd.
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szImpostoConfiguradoPISSTpPIS, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szImpostoConfiguradoPISSTvAliqProd, 1);

		// The probe buffer has nine characters but the value is read below into eight, so the
		// stored pPIS must fit eight.
		if(!String.valueOf(szImpostoConfiguradoPISSTpPIS).trim().isEmpty())
		{
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISSTvAliqProd).trim().isEmpty())
		{
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}   
	}

	//////////////////////// Funções para COFINS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_COFINS(NFCe obj)
	{
		// Same search as the PIS method over the COFINS tags: the first non-blank CST among Aliq,
		// Qtde, NT and Outr wins, and none configured returns silently.
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoCOFINSAliq = new char[3];
		char[] szImpostoConfiguradoCOFINSQtde = new char[3];
		char[] szImpostoConfiguradoCOFINSNT = new char[3];
		char[] szImpostoConfiguradoCOFINSOutr = new char[3];

		// Procura pelo CST para COFINSAliq, COFINSQtde, COFINSNT e COFINSOutr.
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\CST", szImpostoConfiguradoCOFINSAliq, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\CST", szImpostoConfiguradoCOFINSQtde, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSNT\\CST", szImpostoConfiguradoCOFINSNT, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\CST", szImpostoConfiguradoCOFINSOutr, 1);

		// COFINSAliq passes CST and pCOFINS, and pCOFINS must fit eight characters.
		if(!String.valueOf(szImpostoConfiguradoCOFINSAliq).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpCOFINS = new char[8];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpCOFINS).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsAliq(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSQtde).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsQtde(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSNT).trim().isEmpty())
		{
			char[] szCST = new char[3];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[1];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSNT\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsNT(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSOutr).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[3];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[2] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsOutr(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		} 
	}

	//////////////////////// Funções para COFINSST	///////////////////////////////////
	public static void fnProcuraImpostoGNE_COFINSST(NFCe obj)
	{
		// Same two-branch pattern as PISST: either non-blank field gives the array (pCOFINS,
		// vAliqProd) for fnConfigCofinsst.
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoCOFINSSTpCOFINS = new char[9];
		char[] szImpostoConfiguradoCOFINSSTvAliqProd = new char[17];

		// Procura pela pCOFINS e vAliqProd.
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szImpostoConfiguradoCOFINSSTpCOFINS, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szImpostoConfiguradoCOFINSSTvAliqProd, 1);

		// The stored pCOFINS must fit the eight-character buffer read below, though the probe
		// buffer holds nine.
		if(!String.valueOf(szImpostoConfiguradoCOFINSSTpCOFINS).trim().isEmpty())
		{
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSSTvAliqProd).trim().isEmpty())
		{
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		} 
	}  

	//////////////////////// Funções para Taxas ISS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_ISS(NFCe obj, String pszValorAliquota)
	{
		// Inicializa variáveis para buscar as taxas conforme os valores configurados
		char[] szvBC = new char[16];
		// Each buffer size caps the stored value length, for example cMunFG at seven and
		// indIncentivo at one, and longer values throw ArrayIndexOutOfBoundsException. No probe is
		// done, so fnConfigIssqn is always called with all sixteen slots.
		char[] szvAliq = new char[10];
		char[] szvISSQN = new char[16];
		char[] szcMunFG = new char[7];
		char[] szcListServ = new char[5];
		char[] szvDeducao = new char[16];
		char[] szvOutro = new char[16];
		char[] szvDescIncond = new char[16];
		char[] szvDescCond = new char[16];
		char[] szvISSRet = new char[16];
		char[] szindISS = new char[2];
		char[] szcServico = new char[20];
		char[] szcMun = new char[7];
		char[] szcPais = new char[4];
		char[] sznProcesso = new char[30];
		char[] szindIncentivo = new char[1]; 
		// Slot order follows the reads below, from vBC at 0 to indIncentivo at 15.
		String[] pszValoresImpostoConfigurado = new String[16]; //Valores que serão passados para o objeto NFCe

		// Procura pelos valores que compoem o IMPOSTO ISSQN
		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vBC", szvBC, 1);
		pszValoresImpostoConfigurado[0] = String.valueOf(szvBC).trim();

		// A aliquota vem do parametro, nao da tag lida
		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vAliq", szvAliq, 1);
		// String.valueOf turns a null aliquota into the text "null" rather than throwing.
		pszValoresImpostoConfigurado[1] = String.valueOf(pszValorAliquota).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vISSQN", szvISSQN, 1);
		pszValoresImpostoConfigurado[2] = String.valueOf(szvISSQN).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cMunFG", szcMunFG, 1);
		pszValoresImpostoConfigurado[3] = String.valueOf(szcMunFG).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cListServ", szcListServ, 1);
		pszValoresImpostoConfigurado[4] = String.valueOf(szcListServ).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDeducao", szvDeducao, 1);
		pszValoresImpostoConfigurado[5] = String.valueOf(szvDeducao).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vOutro", szvOutro, 1);
		pszValoresImpostoConfigurado[6] = String.valueOf(szvOutro).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDescIncond", szvDescIncond, 1);
		pszValoresImpostoConfigurado[7] = String.valueOf(szvDescIncond).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDescCond", szvDescCond, 1);
		pszValoresImpostoConfigurado[8] = String.valueOf(szvDescCond).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vISSRet", szvISSRet, 1);
		pszValoresImpostoConfigurado[9] = String.valueOf(szvISSRet).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\indISS", szindISS, 1);
		pszValoresImpostoConfigurado[10] = String.valueOf(szindISS).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cServico", szcServico, 1);
		pszValoresImpostoConfigurado[11] = String.valueOf(szcServico).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cMun", szcMun, 1);
		pszValoresImpostoConfigurado[12] = String.valueOf(szcMun).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cPais", szcPais, 1);
		pszValoresImpostoConfigurado[13] = String.valueOf(szcPais).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\nProcesso", sznProcesso, 1);
		pszValoresImpostoConfigurado[14] = String.valueOf(sznProcesso).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\indIncentivo", szindIncentivo, 1);
		pszValoresImpostoConfigurado[15] = String.valueOf(szindIncentivo).trim();

		//Passa os valores lidos para o objeto NFCe.
		try { obj.fnConfigIssqn(pszValoresImpostoConfigurado); }
		catch (TelleviaException e ) { throw e; }
	}

	/**
	 * Text without ".xml" is returned unchanged as XML content. A name or path that contains
	 * ".xml" is read through fnLerLocalArquivo and returned without its declaration line. An empty
	 * read raises code -52.
	 */
	public static String fnVerificarPathArquivoXML(String pszPathXML, int iTipoEmissao){

		String pszCaminhoArquivo = null;

		//Verifica se existe ".xml" no conteudo passado
		if(!pszPathXML.contains(".xml")) pszCaminhoArquivo = pszPathXML;
		else // Se tiver ".xml" então procura por "/"
		{
			//Procura por "/"
			if(pszPathXML.contains("/"))
			{
				//Separa o nome do path atraves da barra
				String[] strPathXML = pszPathXML.split("/");

				//Pega o nome do arquivo, que está na ultima posição do array
				String pszConteudoArray = strPathXML[strPathXML.length - 1];

				//Pega o path sem o nome do arquivo
				String strPath = pszPathXML.replace(pszConteudoArray, "");

				// The path is whatever is left after every occurrence of the file name is removed,
				// so "dir/a.xml" gives "dir/" and "a.xml".
				pszCaminhoArquivo = fnLerLocalArquivo(pszConteudoArray, strPath, iTipoEmissao);

				if(pszCaminhoArquivo.trim().isEmpty()) throw new TelleviaException (-52, "Erro ao ler arquivo");

				// Only the exact UTF-8 declaration followed by CRLF is removed, so other forms
				// stay in the returned text.
				pszCaminhoArquivo = pszCaminhoArquivo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			}
			else
			{
				//Sem path, apenas o nome do arquivo
				pszCaminhoArquivo = fnLerLocalArquivo(pszPathXML, "", iTipoEmissao);

				if(pszCaminhoArquivo.trim().isEmpty()) throw new TelleviaException (-52, "Erro ao ler arquivo");

				pszCaminhoArquivo = pszCaminhoArquivo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			}
		}

		// The variable name says path, but what is returned is XML text, either the argument or
		// the file content.
		return pszCaminhoArquivo;
	}

	/**Função que separa o path do nome do arquivo original e os salva no array de String.
	 * @param pszCaminhoENomeDoArquivo - Caminho e nome do arquivo
	 * @return Array de String pronto com o path do arquivo já separado do nome do arquivo, ou null se vazio
	 */
	public static String[] fnTratarStringCaminhoNomeArquivo(String pszCaminhoENomeDoArquivo){

		// Every "./" in the string is removed, not just a leading one.
		if(pszCaminhoENomeDoArquivo.trim().isEmpty())
			return null;

		//Caso procure por ./Reimpressao/ ele já apaga o ./
		pszCaminhoENomeDoArquivo = pszCaminhoENomeDoArquivo.replace("./", "");

		String[] pszCaminhoNomeArquivo = new String[2];

		// Splits after the last '/', so "./Reimpressao/nota.xml" gives ["Reimpressao/",
		// "nota.xml"]. Without a slash the index is 0, the path is "" and the whole text is the
		// name.
		int iUltimaBarra = pszCaminhoENomeDoArquivo.lastIndexOf("/") + 1; //Para deixar a barra como escopo do path

		pszCaminhoNomeArquivo[0] = pszCaminhoENomeDoArquivo.substring(0, iUltimaBarra); //Salva path com barra

		pszCaminhoNomeArquivo[1] = pszCaminhoENomeDoArquivo.substring(iUltimaBarra, pszCaminhoENomeDoArquivo.length()); //Salva nome do arquivo

		return pszCaminhoNomeArquivo;
	}

	/**Função para ler o conteudo de um arquivo
	 * @param pszPathENome - Caminho e nome do arquivo
	 * @return String do que está no arquivo, ou vazio se não for possível ler
	 * */
	public static String fnLerArquivoIBPTAX(String pszPathENome) throws TelleviaException {

		//Remove os prefixos INTERNO/, EXTERNO/ e ./
		String pszPathPronto = pszPathENome.replace("INTERNO/", "").replace("EXTERNO/", "").replace("./", "");

		// The prefixes are removed wherever they appear, and "INTERNO/dados/tab.csv" becomes
		// "dados/tab.csv".
		String pszCaminhoArq = "";
		String pszNomeArq = "";

		File arquivo = null;

		FileInputStream fis = null;

		String persistencia = "";

		try {
			//Procura por "/" para separar o caminho do nome do arquivo
			if( pszPathPronto.contains("/") )
			{
				// The name is the text after the last '/', and the path is what remains after
				// every copy of the name is removed.
				pszNomeArq = pszPathPronto.substring(pszPathPronto.lastIndexOf("/")+1, pszPathPronto.length());
				// A relative path like "dados/" resolves against the process working directory,
				// not external storage.
				pszCaminhoArq = pszPathPronto.replace(pszNomeArq, "");
				arquivo = new File(pszCaminhoArq, pszNomeArq);
			}
			else
			{
				// Sem caminho: procura o arquivo no armazenamento externo
				arquivo = new File(Environment.getExternalStorageDirectory(), pszPathPronto);
			}

			// A missing file is swallowed by the outer catch and gives "". A read error is
			// swallowed as well and also leaves "".
			fis = new FileInputStream(arquivo);
			byte[] buffer = new byte[(int) arquivo.length()];
			try {
				fis.read(buffer);
				persistencia = new String(buffer, "UTF-8");
				fis.close();
			} catch (Exception e) { }
		} catch (FileNotFoundException ex) {  }

		// The content is decoded as UTF-8 from a buffer sized to the file length and filled by one
		// read().
		return persistencia;
	}
}
