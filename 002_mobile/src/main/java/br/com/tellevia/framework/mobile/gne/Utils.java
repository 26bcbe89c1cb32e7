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

public class Utils {
	private String originLog = "Utils";
	
	public static int erro = 0;
	public static String pszConfiguracaoCombustivel = "",
			 textoPersistencia = "",
			 pszValorImpostoMemoria = "",
			 pszImpostoCOFINS = "",
			 pszImpostoICMS = "",
			 pszImpostoPIS = "",
			 pszLeiImposto = ""
	;
	
	public static boolean bConfiguracaoCombistivel = false,
			 bImpostoCOFINS = false,
			 bImpostoICMS = false,
			 bImpostoPIS = false,
			 bLeiImposto = false
	;
	
	public static int contadorItens = 0;
	protected boolean persistenciaMemoria_flag = false;
	public static String[] indicesInfoEst = new String[9];
	public static String[] indicesInfoEstSAT = new String[9];
	public double totalInfoEst = 0;
	public double valorPago = 0;
	public static String[] retWS = new String[11];
	public static final ArrayList<String> valoresConfCombustivel = new ArrayList<>();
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
	
	public static final int GERAR_ABERTURA = 1,
			 GERAR_VENDA_ITEM = 2,
			 GERAR_TOTALIZACAO = 3,
			 GERAR_TRANSPORTE = 4,
			 GERAR_PAGAMENTO = 5,
			 GERAR_ENCERRAMENTO = 6
	;					
	
	public static final int IMPRESSORA_TELLEVIA = 0,
			 IMPRESSORA_DATEC350 = 1,
			 IMPRESSORA_DATEC250 = 2,
			 IMPRESSORA_NONUS = 3,
			 IMPRESSORA_TELLEVIA250 = 4,
			 IMPRESSORA_DASCOM = 5,
			 IMPRESSORA_TELLEVIA350 = 6,
			 IMPRESSORA_DARUMADR2100 = 7
	;
	
	public static final int TIPO_NFSE = 0,
			 TIPO_NFCE = 1,
			 TIPO_SAT = 2
	;
	
	/**
	 * These counters are static, so every instance shares one sale's numbering.
	 */
	private static int iNumeroItensVenda = 0,
			 iNumeroPagamento = 0,
			 iTotalItens = 0
	;
	
	public static final String D_ASTERISCO = String.valueOf('¤'),
			 D_CERQUILHA = String.valueOf('¥'),
			 D_PIPE = String.valueOf('¦')
	;
	
	protected String getContadorItens2String(){
		// Pads to three digits: 7 gives "007". 1000 and above print in full, for example "1000".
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
	
	protected void fnIncrementarTotalItens(){
		iTotalItens++;
	}
	
	protected int getTotalItens(){
		return iTotalItens;
	}
	
	protected void fnSubtrairTotalItens(){
		iTotalItens--;
	}
	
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
	 * True for null, empty or whitespace-only text.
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
	
	protected static String fnNormalizarDecimais(String strParametro){
		double dbAux = 0;
		String strAux = null;
		try {
			if (!fnTaVazio(strParametro)){
				if (strParametro.contains(",")){
					strParametro = strParametro.replaceAll(",", ".");
				}
				// Any text that contains a dot and does not end in a dot plus exactly one digit is
				// returned unchanged. Otherwise it is parsed and reformatted to two decimals. For
				// example, "12,5" becomes "12.5" and then "12.50", "7" becomes "7.00", and "3.456"
				// stays "3.456". Non-numeric text reaching Double.valueOf throws
				// NumberFormatException, which the catch below does not intercept.
				if (!strParametro.matches("^(.*?)\\.(.*?)$") || strParametro.matches("^(.*?)\\.[0-9]{1}$")){
					dbAux = Double.valueOf(strParametro);
					// String.format follows the default locale, so the comma it may emit under
					// pt-BR is turned back into a dot.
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
	
	protected static boolean fnValidarParametro(String strParametro, int iTamanhoMinimo, int iTamanhoMaximo){
		// The whole string must match. "." does not match line terminators, so a value holding a
		// newline fails. With a minimum of 1 and a maximum of 3, "abcd" is rejected.
		String strMatches = ".{" + iTamanhoMinimo + "," + iTamanhoMaximo + "}";
		return strParametro.matches(strMatches);
	}
	
	public static String fnRetornarValorTagXML(String pszXML, String pszNomeTag){
		String pszRetorno = "";
		String pszTagIni = "<" + pszNomeTag + ">";
		String pszTagFin = "</" + pszNomeTag + ">";
		
		// Only the first opening and first closing tag are used, so nested or repeated tags are
		// not told apart. A tag written with attributes is not found. A missing tag gives "".
		int iInicio = pszXML.indexOf(pszTagIni);
		int iFinal = pszXML.indexOf(pszTagFin);
		
		if(iInicio != -1 && iFinal != -1){
			pszRetorno = pszXML.substring(iInicio + pszTagIni.length(), iFinal);
		}else{
			pszRetorno = "";
		}
		
		return pszRetorno;
	}
	
	public static String fnAlterarValorTagXML(String pszXML, String pszNomeTag, String pszValor){
		String pszRetorno = "";
		String pszTagIni = "<" + pszNomeTag + ">";
		String pszTagFin = "</" + pszNomeTag + ">";
		
		String pszValorAntigo = pszTagIni + fnRetornarValorTagXML(pszXML, pszNomeTag) + pszTagFin;
		String pszValorAtual = pszTagIni + pszValor + pszTagFin;
		
		// Every occurrence of the old element text is replaced. If the tag is absent, only a
		// literal empty element "<tag></tag>" would match; otherwise the XML comes back unchanged.
		pszRetorno = pszXML.replace(pszValorAntigo, pszValorAtual);
		
		return pszRetorno;
	}
	
	/**
	 * szSaida must be at least as long as pszEntrada, or the copy throws
	 * ArrayIndexOutOfBoundsException. Blank input writes nothing into szSaida.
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
	
	public static void fnCharToChar(char[] szEntrada, char[] szSaida){
		if(szEntrada.length > 0){
			for (int i = 0; i < szEntrada.length; i++) {
				szSaida[i] = szEntrada[i];
			}			
		}else{
			szSaida = null;
		}
	}
	
	public static String fnCharToString(char[] szEntrada){
		String pszSaida = "";
		// trim also drops trailing '\0' characters, so zero-filled buffer tails disappear.
		pszSaida = new String(szEntrada).trim();
		return pszSaida;
	}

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
		
		// The result is trimmed only when a replacement happened. Unchanged input is returned
		// before this point with its spaces intact.
		return pszRetorno.trim();
	}
	
	protected String fnFormatarMoeda(int iCasas, Object objValor){
		String pszRetorno = null;
		
		DecimalFormat df = null;
		
		// This changes the default locale for the whole process before the DecimalFormat below
		// picks up its symbols. With pt-BR, 1234.5 formats as "1.234,50" for two places and
		// "1.234,5000" for four.
		Locale.setDefault(new Locale("pt", "BR"));
		
		if(iCasas == 2){
			df = new DecimalFormat("###,###,###,###,##0.00");
			pszRetorno = df.format(objValor);
		}else if(iCasas == 4){
			df = new DecimalFormat("###,###,###,###,##0.0000");
			pszRetorno = df.format(objValor);
		}
		
		return pszRetorno;
	}
	
	protected void fnAbrirFuncao(String pszFuncao, String... pszParametros){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append(">>> ");
		strBufferWriter.append(pszFuncao);
		strBufferWriter.append("(");
		
		// Empty parameters are left out of the logged call text.
		for (int i = 0; i < pszParametros.length; i++) {
			if(!pszParametros[i].isEmpty()){
				strBufferWriter.append(pszParametros[i]);
				if(i == pszParametros.length - 1){
					break;
				}
				strBufferWriter.append(", ");
			}
		}
		
		strBufferWriter.append(")");
		log(1, strBufferWriter.toString());
	}
	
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
	
	protected void fnAuditar(String pszLog){
		StringBuffer strBufferWriter = new StringBuffer();
		strBufferWriter.append(pszLog);
		
		log(1, strBufferWriter.toString());	
	}
	
	public String fnRetornarMetaparametro(String strMetaparametro, String strNomeParametro){
		String strRetorno = "";
		String[] strAux = null;
		String[] strParametros = null;
		try {
			if (!fnTaVazio(strMetaparametro) && !fnTaVazio(strNomeParametro)){
				// Expects "key=value" pairs separated by ";". For example, "PORTA=COM1;VEL=9600"
				// with "VEL" gives "9600". Keys must match exactly, pairs holding more than one
				// "=" are ignored, and if a key repeats the last match wins. No match gives "".
				strParametros = strMetaparametro.split("\\;");
				for (String strAuxParametro : strParametros) {
					if (!fnTaVazio(strAuxParametro)){
						if (strAuxParametro.contains(strNomeParametro)){
							strAux = strAuxParametro.split("\\=");
							if (strAux.length == 2){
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
	
	public String fnTratarSeparadorDecimais(String strParametro){
		double dbAux = 0;
		String strAux = "";
		String strRetorno = "";
		try {
			if (!strParametro.contains(","))
				return strParametro;
			
			strAux = strParametro.replace(",", ".");
			dbAux = Double.valueOf(strAux);
			
			// A negative value yields "", for example "-1,5". "1,5" yields "1.5", and text that
			// does not parse comes back unchanged from the catch.
			if(dbAux >= 0){
				strRetorno = strParametro.replace(",", ".");
			}
			
			return strRetorno;
		} catch (Exception e) {
			return strParametro;
		}
	}
	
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

		return objFormat.status;
	}
	
	/**
	 * Each pattern is a single literal accented letter, so replaceAll behaves like a plain
	 * replace. Letters that are not listed pass through.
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
	
	public static String fnLerArquivoTexto(String nomeArquivo) throws TelleviaException{
        File arquivo = null;
    	// A name containing "/" is used as a path as given. Any other name is resolved under the
    	// external storage root.
    	if (nomeArquivo.contains("/")){
    		arquivo = new File(nomeArquivo);
    	}
    	else{
    		arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
    	}
    	String persistencia = "";
        try {
			FileInputStream fis = new FileInputStream(arquivo);
			// The buffer is sized from the file length cast to int.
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
}
