package br.com.tellevia.framework.mobile.gne;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.kobjects.base64.Base64;

public class Utils {
	public static final String D_ASTERISCO = String.valueOf('\u00A4');
	public static final String D_CERQUILHA = String.valueOf('\u00A5');

	public static HashMap<String, String> identificaTagsReg(String pszTagNFCe) {
		HashMap<String, String> mapaTags = new HashMap<String, String>();
		int qtdTags = 0;
		ArrayList<String> listaTags = new ArrayList<String>();
		  
		pszTagNFCe = pszTagNFCe.replace("\\", D_ASTERISCO);
		pszTagNFCe = pszTagNFCe.concat(D_ASTERISCO);
    
    		Pattern p = Pattern.compile("(.*?)\\" + D_ASTERISCO + "(.*?)"); // Regex
    		Matcher m = p.matcher(pszTagNFCe); // get a matcher object

		while (m.find()) {
		    listaTags.add(m.group().replace(D_ASTERISCO, ""));
		    qtdTags++;
		}

		if (listaTags.size() == 3){ // quantidade de tags igual a três
			mapaTags.put("INICIAL", listaTags.get(1));
		}else{
			if (listaTags.size() == 4){ // quantidade de tags igual a quatro
				mapaTags.put("INICIAL", listaTags.get(2));
			}else{
				mapaTags.put("INICIAL", listaTags.get(0));
			}
		}
		
		mapaTags.put("FINAL", listaTags.get(qtdTags - 1));
            return mapaTags;
	}
	
	public static String gravarArquivoXml(String nomeArquivo, Document doc) {
		try {
			XMLOutputter xout = new XMLOutputter();
			try {
				File xmlMap = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				if (!xmlMap.exists()) {
					xmlMap.createNewFile();
				} else {
					xmlMap.delete();
					xmlMap.createNewFile();
				}
			
				FileWriter arquivo = new FileWriter(xmlMap);
				xout.output(doc, arquivo);
			} catch (Exception exc) {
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

			if (!xmlMap.canRead() || !xmlMap.canWrite() || xmlMap.length() == 0) {
				xmlMap.delete();
			}
		} catch (Exception exc) {
		}
	}

	public static int fnGravarLocalArquivo(String pszTexto, String pszNomeArquivo, String pszExtensaoArquivo, String pszPath, int pszTipo) {

		int iRetorno = 1;
		File fArquivo = null;
		
		if (pszPath.equals("./")) { // No caso de "./", utilize o caminho padrão.
			pszPath = "";
		}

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

		try {
			FileOutputStream fosArquivo = new FileOutputStream(fArquivo);  
		    fosArquivo.write(pszTexto.getBytes());  
		    fosArquivo.close();
		} catch (IOException e) {
			iRetorno = -1;
		}
		
		return iRetorno;
	}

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

		return pszRetorno;
	}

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

		return fArquivo;
	}

	public void gravarArquivoTXTXml(String texto, String nomeArquivo, boolean armazInterno) {
		try {
			SAXBuilder builder = new SAXBuilder();
			XMLOutputter xout = new XMLOutputter();
			Document doc;
			try {
				doc = builder.build(new StringReader(texto));
			} catch (Exception exc) {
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

	public static String tratarDigValue(String xmlMemoria) {
		int posicaoSig = xmlMemoria.indexOf("<Signature");
		int posicaoInfNfe = xmlMemoria.indexOf("<infNFe");
		String linha = "";
		String nomeTag = "";
		String digestValue = "";
		String procuraTag = "\\<(.*?)\\>"; // Regex para tag ou abertura ou fechamento.
		String procuraDetItem = "nItem='(.*?)'"; // Regex para o atributo nItem entre aspas simples.

		try {
			if (posicaoSig != -1) {
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe, posicaoSig);
			} else {
				xmlMemoria = xmlMemoria.substring(posicaoInfNfe);
			}
			xmlMemoria = xmlMemoria.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ").replace("</NFe>", "");
			xmlMemoria = xmlMemoria.replace("\n", "").replace("\r\n", "");
			
			Pattern p = Pattern.compile(procuraDetItem); // Regex
			Matcher m = p.matcher(xmlMemoria); // get a matcher object
			while (m.find()) {
				linha = m.group();
				String linhaNova = linha.replace("'", "\"");
				xmlMemoria = xmlMemoria.replace(linha, linhaNova);
			}

			p = Pattern.compile(procuraTag); // Regex
			m = p.matcher(xmlMemoria); // get a matcher object
			while (m.find()) {
				nomeTag = m.group().replace("<", "").replace("/", "").replace(">", "").replace(" ", "");
				if (!m.group().equals("</" +  nomeTag + ">")) {
					xmlMemoria = xmlMemoria.replace("<" + nomeTag + "> </" + nomeTag + ">","<" + nomeTag + "></" + nomeTag + ">");
					xmlMemoria = xmlMemoria.replace("<" + nomeTag + " />","<" + nomeTag + "></" + nomeTag + ">");
				}
			}
			
			xmlMemoria = xmlMemoria.replace("\r", "").replace("\n", "").replace("\r\n", "");
			
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(xmlMemoria.getBytes("UTF-8")); 
			byte[] output = sha1.digest();
			digestValue = Base64.encode(output);
		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}
		return digestValue;
	}
	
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
			encontrouTag = arrayTags[contador].matches("(.*)" + nomeTag + "(.*)");
			if (encontrouTag) {
				// Para na primeira linha que contem o nome da tag
				String[] valorArray = arrayTags[contador].split(D_CERQUILHA);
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


	public HashMap<String, String> xmlBase64ParaUTF(String xmlRet) {
		try {
			gerarArquivo(xmlRet, "InfoCon.txt");

			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlRet));
			Element elementMigrate = doc.getRootElement();

			HashMap<String, String> retorno = new HashMap<String, String>();
			String xml = elementMigrate.getChild("DocXML").getText();
			byte[] xmlConvertido = Base64.decode(xml);
			if (null != elementMigrate.getChild("Eventos").getChild("EventosItem")) {
				String xmlEvent = elementMigrate.getChild("Eventos").getChild("EventosItem").getChildText("DocEveXML");
				byte[] xmlConvertidoCanc = Base64.decode(xmlEvent);
				retorno.put("XMLEVEN", new String(xmlConvertidoCanc));
			}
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

		try {
			String[] xmlSeparado = new String[5];

			HashMap<String, String> retorno = xmlBase64ParaUTF(xmlRet);

			xmlSeparado[0] = retorno.get("XML");
			xmlSeparado[2] = retorno.get("CHAVE");
			xmlSeparado[3] = retorno.get("XMLEVEN");
			xmlSeparado[4] = retorno.get("COD");

			int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=");
			int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

			xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);

			return xmlSeparado;
		} catch (Exception exc) {
			throw new TelleviaException("Erro ao ler DocXML");
		}
	}
	
	public String[] XmlBase64ParaUtf_Completo(String xmlRet) {
			
		try {
		
			String[] xmlSeparado = new String[3];

			byte[] xmlConvertido = Base64.decode(xmlRet);

			xmlSeparado[0] = new String(xmlConvertido);
	
			String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
			if(strVersaoNT.equals("15002"))
				strVersaoNT = "3.10";
			else if(strVersaoNT.equals("400"))
				strVersaoNT = "4.00";
			
			int inicioXML = xmlSeparado[0].indexOf("<protNFe versao=\""+ strVersaoNT +"\">");
			int finalXML = xmlSeparado[0].indexOf("</nfeProc>");

			if (inicioXML != -1 && finalXML != -1) {
			xmlSeparado[1] = xmlSeparado[0].substring(inicioXML, finalXML);
			inicioXML = xmlSeparado[0].indexOf("Id=\"");
            finalXML = xmlSeparado[0].indexOf("versao=\""+ strVersaoNT +"\">");
            xmlSeparado[2] = xmlSeparado[0].substring(inicioXML, finalXML).replace("Id=\"NFe", "").replace("\"", "");
			}	
			
			return xmlSeparado;
		} catch (TelleviaException e) {
			throw new TelleviaException(-131, "Erro ao ler DocXML");
		}
	}
	
}
