package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	public static int erro = 0;

	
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
	
	public static void gerarArquivo(String texto, String nomeArquivo) throws br.com.tellevia.framework.mobile.exception.TelleviaException {
		try {
			File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			
			// Appends, adding a newline after each text, so repeated calls build a line-per-record
			// file such as Persistencia.txt.
			FileOutputStream fos = new FileOutputStream(arquivo, true);
			fos.write(texto.concat("\n").getBytes());
			fos.close();
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro ao gerar arquivo " + nomeArquivo);
		}
	}
	
	public static void gerarArquivoSAT(String texto, String nomeArquivo) throws TelleviaException{
		 
		File arquivo;
		FileOutputStream fos;
		
		try {
			
			String pszValorTagLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2);
			// "./" and blank both mean the root of external storage. Unlike gerarArquivo, this
			// overwrites the file instead of appending.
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
	
	public void gerarArquivoBytes(byte[] texto, String nomeArquivo) throws TelleviaException{
		File arquivo;
		FileOutputStream fos;
		
		try {
			
			// Always uses the nfce folder setting (tipo 1), even when sat is enabled.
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

			ByteBuffer bbuf = utf8Encoder.encode(CharBuffer.wrap(url));
			myArray = bbuf.array();
		
			String data = new String(myArray,UTF8_CHARSET);
			BitMatrix matrix = null;
			Writer writer = new QRCodeWriter();

			matrix = writer.encode(data, BarcodeFormat.QR_CODE, w, h);		
			// The pixels are laid out row-major, one int per pixel: pixel (x, y) sits at y*w + x.
			// A set module becomes opaque black and a clear one opaque white. For example, 300x300
			// needs 90000 ints.
			int[] pixels = new int[w * h]; 
			for (int y = 0; y < h; y++) { 
			    int offset = y * w; 
			    for (int x = 0; x < w; x++) { 
			        pixels[offset + x] = matrix.get(x, y) ?
			                    0xFF000000 : 0xFFFFFFFF; 
			    } 
			} 
			
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			
			// An empty nome returns the bitmap without saving it. Otherwise it is written as a
			// JPEG at quality 90 to the root of external storage.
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
	
	public static byte[] lerArquivoBytes(String nomeArquivo)throws TelleviaException{
		
		byte[] buffer = null;
		File arquivo = null;
		
		final String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
		
		// When HabilitarSAT is "1", the folder comes from the sat config (tipo 2), otherwise from
		// nfce (tipo 1). Empty or "./" means the root of external storage.
		if(pszHabilitarSAT.equals("1")){
			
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
			// The whole file is read in one call into a buffer sized from its length. The cast
			// limits this to files under 2 GB.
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
			
			File[] files = baseFolder.listFiles();
			// The array is sized for every file in the folder, but only matching names are stored
			// from index 0. Trailing entries stay null, and name i matches respFinal entry i.
			String[] nomeArquivos = new String[files.length];
			
			// The code-0 exception thrown here is caught below and rethrown with only its message,
			// so callers never see code 0.
			if(files.length <= 0){
				throw new br.com.tellevia.framework.mobile.exception.TelleviaException(0, "Nao existem arquivos com a extensao " + tipoExtensao);
			}
			
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				// This is a plain suffix test on the path and is case-sensitive, so "xml" would
				// also match a name ending in "fooxml".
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
		// The boolean result of delete is ignored, so a missing file or a failed delete passes
		// silently.
		arquivo.delete();
	}
	
	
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
	
	 public void lerPersistenciaPorLinha(ArrayList<String> persistencia) throws br.com.tellevia.framework.mobile.exception.TelleviaException{
			
			FileReader leitura;
			BufferedReader leitor;
			File arquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
			String linha = null;
			
			try {
				leitura = new FileReader(arquivo);
				leitor = new BufferedReader(leitura);
				
				// Lines are appended to the caller's list. Existing entries are kept, not cleared.
				while((linha = leitor.readLine()) != null){
					persistencia.add(linha);
				}
				
				persistencia.trimToSize();
				leitor.close();
				
			} catch (Exception e) {
				throw new br.com.tellevia.framework.mobile.exception.TelleviaException("Erro ao ler persistencia: " + e.getMessage());
			}
			
		}	
	 	
	public static int RegAlterarValor(String pszTagNFCe, String pszValorTagNFCe, int tipo) throws TelleviaException {

		try {	
		
			HashMap<String, String> mapaTags = identificaTagsReg(pszTagNFCe);
			String tagInic = mapaTags.get("INICIAL");
			String tagFinal = mapaTags.get("FINAL");
					
			// Each branch reloads the auxiliary XML before changing the tag and writes it back
			// afterwards. A tipo other than 0, 1 or 2 changes nothing but still returns 1.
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
				br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML();
				
			}
			
		} catch (TelleviaException e) {
			throw new br.com.tellevia.framework.mobile.exception.TelleviaException(-99, e.getMessage());
		}
		return 1;
	}
	
	public String gerarMD5(String empCK, String xml){
		
		StringBuffer buff = new StringBuffer();
		
		try{
	 
			// The key is prefixed to the trimmed XML before hashing, so both sides must build the
			// string in this same order.
			String xmlEmp2 = empCK + retirarAcentuacao(xml.trim());
			byte[] UTF = xmlEmp2.getBytes("UTF-8");
	 
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(UTF);
	 
			byte[] ret = md5.digest();
			
			for (int i = 0; i < ret.length; i++) {
				// Masking with 0xff stops negative bytes from sign-extending, and padding keeps
				// two digits per byte. For example, -1 gives "ff" and 5 gives "05", for 32 hex
				// chars in total.
				String convert = Integer.toHexString(0xff & ret[i]);
				String resp = convert.length() == 1 ? "0" + convert : convert;
				buff.append(resp);
			}
												
		}
						
		catch(Exception ex){} 
		
		return String.valueOf(buff); 
		
	}
	
	public String gerarXmlInfo(Context cont,int major, int minor, int build, int tipo){
		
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
			
			// The result is a sequence of elements with no root element. When sat is enabled, the
			// emitter CNPJ and sat brand are appended.
			final String xmlRetornoInfo = "<VersaoFramework>" + major + "." + minor +  "." + build + "</VersaoFramework>" +
					  "<Plataforma>Android</Plataforma>" + "<Impressora> " + impressora +  "</Impressora>" + "<MAC>" + macAddr + "</MAC>" +
					  "<CNPJEmissor>" + pszCNPJEmissor + "</CNPJEmissor>" + "<FabricanteSAT>" + pszMarcaSAT + "</FabricanteSAT>";
			
			return xmlRetornoInfo;
			
		}
		
		final String xmlRetornoInfo = "<VersaoFramework>" + major + "." + minor +  "." + build + "</VersaoFramework>" +
									  "<Plataforma>Android</Plataforma>" + "<Impressora>" + impressora +  "</Impressora>" + "<MAC>" + macAddr + "</MAC>";
		return xmlRetornoInfo;
	}
	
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
			
			// The caller's array must be at least as long as the tag value or this throws. No
			// terminator is written, so any chars past the value keep their old contents.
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
		String retornoPesquizaValor = null;
		
 		try	{
			
			HashMap<String, String> mapaTagsPesqValor = identificaTagsReg(pszTagNFCe);
			String tagInicPesq = mapaTagsPesqValor.get("INICIAL");
			String tagFinalPesq = mapaTagsPesqValor.get("FINAL");
			char[] retorno = null;
			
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
			retornoPesquizaValor = String.valueOf(retorno);		
			
		}catch (TelleviaException exc) {
			
			throw new TelleviaException(exc.getMessage());
		}
		return retornoPesquizaValor;
	}

	public static final String D_ASTERISCO = String.valueOf((char) 164);
	public static HashMap<String, String> identificaTags(String pszTagNFCe) {
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		int qtdTags = 0;
		String pszExpReg;
		Pattern p;
		Matcher m;
		ArrayList<String> listaTags = new ArrayList<String>();
		// The path is split on backslashes. Each backslash becomes marker character 164, and one
		// more marker is appended so the last segment is terminated too. For example,
		// "CONFIGURACAO\LocalArquivos" becomes two entries, "CONFIGURACAO" and "LocalArquivos",
		// under keys "0" and "1".
		pszTagNFCe = pszTagNFCe.replace("\\", D_ASTERISCO).concat(D_ASTERISCO); // Acrescentando um "CIFRAO" no final para utilizar a expressao regular do padrao
		pszExpReg = "(.*?)\\" + D_ASTERISCO + "(.*?)";
		p = Pattern.compile(pszExpReg);
		m = p.matcher(pszTagNFCe);
		while (m.find()){
			listaTags.add(m.group().replace(D_ASTERISCO, ""));
			qtdTags = qtdTags + 1;
		}
		// Only paths of 2, 3 or 4 segments fill the map completely. A path of more than 4 keeps
		// only the first two, and a path of a single segment fails on get(1).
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
	

}
