/*
 * Holds the scanner settings on top of ZXingLibConfig and turns textual key/value pairs into them.
 * TelleviaScanner.initConfs splits an @SCAN(...) string and calls defineConfiguracao once per
 * pair, in order, on the same instance. TelleviaDecoder reads idBeepCode, tipoCodigo and the
 * inherited flags when it is built, and TelleviaScanner reads trataExcecao to choose between
 * throwing and returning -1. Every rejected pair is logged and then surfaces as a
 * TelleviaScanException.
 */
package br.com.tellevia.framework.mobile.camera;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.ArrayList;
import java.util.List;

public class TelleviaConfigScanner extends ZXingLibConfig {
	private static final long serialVersionUID = 2576460853721185154L;

	/**
	 * Serves as the tag for every log call made by this class.
	 */
	public static final String INTENT_KEY = "TelleviaConfigScanner";

	//Seta se trata ou não exceção
	public boolean trataExcecao = false;
	//Identificador do arquivo de som do "Beep".
	public int idBeepCode = 0;	
	//Timeout para a leitura.
	public int timeoutLeitura = 10000;
	//Define o tipo de código que a leitura irá ser realizada.
	public String tipoCodigo = "";
	
	/**
	 * Turns the beep off by default, so a beep only plays when PLAYBEEPONDECODED=TRUE is given.
	 */
	public TelleviaConfigScanner() {		
		playBeepOnDecoded = false;
	}
	
	/**
	 * Holds the accepted code names, which match ZXing's BarcodeFormat constant names.
	 * TelleviaDecoder passes tipoCodigo on as the SCAN_FORMATS extra.
	 */
	private static List<String> lsCodigos = new ArrayList<String>(); 
	static {
		lsCodigos.add("AZTEC");
		lsCodigos.add("CODABAR");
		lsCodigos.add("CODE_39");
		lsCodigos.add("CODE_93");
		lsCodigos.add("CODE_128");
		lsCodigos.add("DATA_MATRIX");
		lsCodigos.add("EAN_8");
		lsCodigos.add("EAN_13");
		lsCodigos.add("ITF");
		lsCodigos.add("PDF_417");
		lsCodigos.add("QR_CODE");
		lsCodigos.add("RSS_14");
		lsCodigos.add("RSS_EXPANDED");
		lsCodigos.add("UPC_A");
		lsCodigos.add("UPC_E");
		lsCodigos.add("UPC_EAN_EXTENSION");
	}
	
	private void log(int level, String msgLog) {
		TelleviaLogger.getReference().log(level, INTENT_KEY, msgLog);
	}
	
	/**
	 * Define um parâmetro.
	 * @param chave = Nome do parâmetro.
	 * @param valor = Valor a ser configurado.
	 * @throws TelleviaScanException
	 */
	public void defineConfiguracao(String chave,String valor) throws TelleviaScanException {
		// Records which key was being handled, so the generic catch can name it. It stays empty if
		// chave is null or unknown.
		String paramConfig = "";
		try {
			log(110, "Definindo um parametro [" + valor +"]");
			// Keys must already be upper case, because equals is case-sensitive. initConfs
			// upper-cases them before calling this method.
			if (chave.equals("COPYTOCLIPBOARD")) {
				paramConfig = "CopyToClipBoard";
				// Boolean.parseBoolean yields false for any text other than "true", so a typo
				// turns the option off instead of failing. A null valor throws here, and the
				// generic catch wraps it.
				copyToClipboard = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("VIBRATEONDECODED")) {
				paramConfig = "VibrateOnDecoded";
				vibrateOnDecoded = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("PLAYBEEPONDECODED")) {
				paramConfig = "PlayBeepOnDecoded";
				playBeepOnDecoded = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("REVERSEIMAGE")) {
				paramConfig = "ReverseImage";
				reverseImage = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("LUZFRONTAL")) {
				paramConfig = "LuzFrontal";
				useFrontLight = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("TRATAEXCECAO")) {
				paramConfig = "TrataExcecao";
				trataExcecao = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("CAMERAFRONTAL")) {
				paramConfig = "CameraFrontal";
				useFrontCam = Boolean.parseBoolean(valor.toLowerCase());
			}
			else if(chave.equals("IDBEEPCODE")) {
				paramConfig = "IdBeepCode";
				// A non-numeric value throws NumberFormatException, which the generic catch wraps
				// as a TelleviaScanException naming IdBeepCode.
				idBeepCode = Integer.parseInt(valor);
				// Zero is allowed, and TelleviaDecoder then uses its silent beep manager.
				if(idBeepCode < 0)
					throw new TelleviaScanException("[TelleviaScaner] Parametro IDBEEPCODE["+idBeepCode+"] está mal formatado!");
			}
			else if(chave.equals("TIMEOUTLEITURA")) {
				paramConfig = "TimeoutLeitura";
				timeoutLeitura = Integer.parseInt(valor);
				if(timeoutLeitura <= 0)
					throw new TelleviaScanException("[TelleviaScaner] Parametro TIMEOUTLEITURA["+timeoutLeitura+"] está mal formatado!");
			}
			else if(chave.equals("TIPOCODIGO")) {
				paramConfig = "TipoCodigo";
				valor = valor.replaceAll("\\s",""); //Remove os espaços digitados antes do tratamento
				// For example, "[QR_CODE, EAN_13]" becomes "[QR_CODE,EAN_13]" and is checked entry
				// by entry, and "QR_CODE,EAN_13" is stored. An empty value is accepted and stored
				// as "".
				if(validaTipoCodigo(valor))
					tipoCodigo = valor.replaceAll("\\[|\\]","");
				else
					throw new TelleviaScanException("[TelleviaScaner] Parametro TIPOCODIGO >> " + valor + " << está inválido!");
			}
			else
				throw new TelleviaScanException("[TelleviaScaner] Parâmetro '"+chave+"' não reconhecido.");
			log(111, "Novo parametro definido!");
			
		} catch(TelleviaScanException dse){
			log(0, "Novo parametro não pode ser definido! [Causa: "+ dse.getMessage() + "]");
			throw dse;
			
		} catch(Exception e) {
			log(0, "Erro nos parametros de configuração " + paramConfig + "! [Causa: "+ e.getMessage() + "]");
			throw new TelleviaScanException("Erro nos parametros de configuração " + paramConfig + "! [Causa: "+ e.getMessage() + "]");
		}
	}
	private boolean validaTipoCodigo(String tipoCodigo) throws TelleviaScanException {
		// Any non-empty value needs both brackets, or this method throws rather than returning
		// false.
		if(tipoCodigo == null ) return false;
		if(tipoCodigo.equals("")) return true;
		if(tipoCodigo.indexOf("[") != -1 && tipoCodigo.indexOf("]") != -1) {
			// Splitting "[QR_CODE,EAN_13]" gives ["", "QR_CODE", "EAN_13"]. Index 0 holds any text
			// before "[", so the check starts at 1.
			String[] argsTpBarCode = tipoCodigo.split("\\[|\\]|,");
			
			for (int i = 1; i < argsTpBarCode.length; i++) {
				if(!lsCodigos.contains(argsTpBarCode[i]))
					throw new TelleviaScanException("O código '" + argsTpBarCode[i] + "' não é um código válido para leitura!");
			}
			return true;
		}
		else {
			throw new TelleviaScanException("Formatação incorreta. Não foi identificado o '[' e o ']' que delimitam o identificador de configuração do Tipo do Codigo de Barras que será lido");
		}
	}
	/**
	 * TelleviaScanner uses this to decide whether a failure is thrown or reported as a return of
	 * -1.
	 */
	public boolean isTrataExcecao() {
		return trataExcecao;
	}	
}
