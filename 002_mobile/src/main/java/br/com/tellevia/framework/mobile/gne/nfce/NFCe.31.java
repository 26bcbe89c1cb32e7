package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

public class NFCe extends Utils{

	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	
	public char[] consultaInfoRetorno(String xmlRet, String codigoStr, boolean contingencia) 
	{
		try 
		{
			/* Recebe o conjunto de codigos separados por +*/
			String[] codigosSeparados = codigoStr.split("\\+");
			int qtdCodigosPassado = codigosSeparados.length;
			
			// Wrapping in "+" lets every code, including the first and last, be matched as
			// "+code+", so "1" never matches inside "11".
			codigoStr = "+"+codigoStr+"+";
			int ocorrencia = 0;
			StringBuilder retornostr = new StringBuilder();
			
			/*procRepita: Vai verificar se foi passado (0)*/
			String procRepita = "(.*?)\\+0\\+(.*?)";
			
			Pattern p = Pattern.compile(procRepita);
			Matcher m = p.matcher(codigoStr);
			
			/*Vai verificar se algum dos cods eh igual a 0, se tiver retorna todas as tags*/
			if(m.find()) 
			{  
				/*Todas as tags*/
				if(contingencia == false) 
				{
					for (int i = 1; i <= 14; i++) 
					{
						retornostr.append(separarCod(i, xmlRet));
					}
				}
				else 
				{
					for (int i = 1; i <= 8; i++) 
					{
						retornostr.append(separarCodCont(i, xmlRet));
					}
				}
			}
			else 
			{					
				for(int i = 0; i < qtdCodigosPassado; i++) 
				{				
					
					// The code text goes into the pattern unchanged. A non-numeric entry makes
					// Integer.valueOf below throw NumberFormatException, which the catch of this
					// method does not convert.
					procRepita = "(.*?)\\+"+codigosSeparados[i]+"\\+(.*?)";
					p = Pattern.compile(procRepita);
					m = p.matcher(codigoStr);
					
					// Counts how often this code appears. From the second hit on, every "+code+"
					// is collapsed to "+", so later entries of the same code no longer match and
					// its tag is emitted once. Example: "1+2+1" becomes "+1+2+1+", then "+2+"
					// after code 1, so the output is tag 1 then tag 2.
					while(m.find()) 
					{  
						ocorrencia++;
						
						if(ocorrencia > 1) 
						{
							codigoStr = codigoStr.replace("+"+codigosSeparados[i]+"+", "+");
						}
					}
					
					/*Algumas das tags desejadas*/
					if(ocorrencia!=0) 
					{
						// Reset so the next code starts counting from zero.
						ocorrencia = 0;
						if(contingencia == false) 
						{
							retornostr.append(separarCod(Integer.valueOf(codigosSeparados[i]).intValue(), xmlRet));
						}
						else 
						{
							retornostr.append(separarCodCont(Integer.valueOf(codigosSeparados[i]).intValue(), xmlRet));
						}
					}
					
				}
				
				
			}
			
			// Tags are joined without separators. trim only drops surrounding whitespace.
			char[] resp1 = retornostr.toString().trim().toCharArray();
			return resp1;
		}
		catch(TelleviaException e) 
		{
			// Rewraps with code -1, keeping only the message.
			throw new TelleviaException(-1, e.getMessage());
		}
	}

	/**
	 * Método que separar os códigos conforme solicitação do usuario.
	 * @param codigo
	 * @param xmlRet
	 * @return String
	 */
	public String separarCod(int codigo, String xmlRet) 
	{
		String retornostr = "";
		
		try 
		{
			SAXBuilder builder = new SAXBuilder();
			// The XML is parsed again on every call, so asking for all tags parses it 14 times.
			Document doc = builder.build(new StringReader(xmlRet));
			Element elementMigrate = doc.getRootElement();
			
			// Code 5 and anything above 14 fall to default and yield an empty string. A missing
			// child text becomes the word "null" inside the tag. A missing Resumo element ends in
			// the generic error below.
			switch (codigo) 
			{
				case 1:/* Descricao da situacao */
					retornostr = "<DocSitDescricao>"+elementMigrate.getChildText("DocSitDescricao")+"</DocSitDescricao>";							
					break;
				case 2:
					retornostr = "<DocSitCodigo>"+elementMigrate.getChildText("DocSitCodigo")+"</DocSitCodigo>";
					break;
				case 3:
					retornostr = "<DocXML>"+elementMigrate.getChildText("DocXML")+"</DocXML>";
					break;
				case 4:
					retornostr = "<DocDataEmissao>"+ elementMigrate.getChild("Resumo").getChildText("DocDataEmissao")+"</DocDataEmissao>";
					break;
				case 6:
					retornostr = "<DocCNPJDestinatario>"+ elementMigrate.getChild("Resumo").getChildText("DocCNPJDestinatario")+"</DocCNPJDestinatario>";
					break;
				case 7:
					retornostr = "<DocVlrTotal>" + elementMigrate.getChild("Resumo").getChildText("DocVlrTotal") + "</DocVlrTotal>";
					break;
				case 8:
					retornostr = "<DocModelo>" + elementMigrate.getChildText("DocModelo") + "</DocModelo>";
					break;
				case 9:
					retornostr = "<DocNumero>" + elementMigrate.getChildText("DocNumero") + "</DocNumero>";
					break;
				case 10:
					retornostr = "<DocSerie>" + elementMigrate.getChildText("DocSerie") + "</DocSerie>";
					break;
				case 11:
					retornostr = "<DocChaAcesso>" + elementMigrate.getChildText("DocChaAcesso") + "</DocChaAcesso>";
					break;
				case 12:
					retornostr = "<dhRecbto>"+ elementMigrate.getChildText("dhRecbto") + "</dhRecbto>";
					break;
				case 13:
					retornostr = "<DocProtocolo>"+ elementMigrate.getChildText("DocProtocolo") + "</DocProtocolo>";
					break;
				// Writes files and PDFs as a side effect and returns an empty string. xml[2] is
				// the file name prefix for both PDFs.
				case 14:
					/* Gera os PDFs do DANFE e do XML */
					StringBuffer buf = new StringBuffer();
					String[] xml = separarXmlRet64(xmlRet);
					// The file written here is the one read back by name on the next line.
					gerarArquivo(xml[0], "EnvioWSConsulta.xml");
					String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", xml[1],buf);
					gerarPdf(String.valueOf(buf), xml[2]+"_DANFE", qrCode,1);
					gerarPdf(xml[0], xml[2]+"_XML");
					break;
				default:
					break;
			}
		}
		catch (Exception e) 
		{
			// Any failure, including parse errors and missing elements, gets the same message and
			// code -1.
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
				
		return retornostr;
	}
	
	/**
	 * Método que separar os códigos conforme solicitação do usuario.
	 * @param codigo
	 * @param xmlCont
	 * @return String
	 */
	public String separarCodCont(int codigo, String xmlCont) 
	{
		String retornostr = "";
		String pszCPF ="";
		String pszCNPJ ="";
		String pszId = "";
		String pszxNome ="";
		
		try 
		{	
			
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlCont));
			Element elementMigrate = doc.getRootElement();
			
			// Children are looked up in the root's namespace. Without it, getChild only finds
			// elements with no namespace.
			Namespace namespace = elementMigrate.getNamespace();
			elementMigrate = elementMigrate.getChild("infNFe",namespace);

			switch (codigo) {
				case 1:									
					// Removes "NFe" from the Id attribute to leave only the access key.
					retornostr = "<DocChaAcesso>"+elementMigrate.getAttributeValue("Id").replace("NFe", "").replace("[Attribute: Id=\"","").replace("\"]","")+"</DocChaAcesso>";
					break;
				case 2:
					retornostr = "<DocNumero>"+elementMigrate.getChild("ide",namespace).getChildText("nNF", namespace) + "</DocNumero>";
					break;
				case 3:
					retornostr = "<DocSerie>"+elementMigrate.getChild("ide",namespace).getChildText("serie", namespace) + "</DocSerie>";
					break;
				case 4:
					retornostr = "<DocDataEmissao>"+elementMigrate.getChild("ide",namespace).getChildText("dhEmi", namespace) + "</DocDataEmissao>";
					break;
				// When several recipient identifiers exist, the last non-null one wins:
				// idEstrangeiro over CNPJ over CPF. With none of them present, the result is
				// empty.
				case 5:
					if(null != elementMigrate)
					{
						pszCPF = elementMigrate.getChild("dest",namespace).getChildText("CPF",namespace);
						pszCNPJ = elementMigrate.getChild("dest",namespace).getChildText("CNPJ",namespace);
						pszId = elementMigrate.getChild("dest",namespace).getChildText("idEstrangeiro",namespace);
						retornostr = (null != pszCPF ? "<DestCPF>"+pszCPF+"</DestCPF>" : retornostr);
						retornostr = (null != (pszCNPJ) ? "<DestCNPJ>"+pszCNPJ+"</DestCNPJ>" : retornostr);
						retornostr = (null != (pszId) ? "<DestID>"+pszId+"</DestID>" : retornostr);
					}
					break;
				case 6:
					if(null != elementMigrate)
					{
						pszxNome = elementMigrate.getChild("dest",namespace).getChildText("xNome",namespace);
						retornostr = ((null != (pszxNome)) ? "<DestxNome>"+pszxNome+"</DestxNome>" : retornostr);
					}
					break;
				case 7:
					// Takes the first child of the first total element, whatever its name, and
					// reads vNF from it.
					retornostr = "<DocVlrTotal>"+((Element)((Element)elementMigrate.getChildren("total", namespace).get(0)).getChildren().get(0)).getChildText("vNF", namespace) + "</DocVlrTotal>";
					break;
				case 8:
					// Read from the raw XML text rather than from the parsed tree.
					String pszLinkQRCODE = fnRetornarValorTagXML(xmlCont,"qrCode");
					retornostr = "<LinkQRCode>"+pszLinkQRCODE+"</LinkQRCode>";
					break;
				default:
					break;
			}
		}
		catch (Exception exc) 
		{
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
				
		return retornostr;
	}
	
	/**
	 * Retorna informações específicas de uma solicitada NCM de uma Tabela.
	 *
	 * @param ncm 
	 *           NCM. (String)
	 * @param tabela
	 *           Tabela inteira. (String[][])
	 * @param posicoes
	 *           A ordem de onde cada dado está localizado. (String[])
	 *
	 * @return retornoInfo
	 *           Com a informação da imposto de cada ncm. (HashMap)
	 * */
	public static HashMap<String, String> retInfoNcm(String ncm, String[][] tabela, String[] posicoes){
		// When no row matches, the map is returned empty.
		HashMap<String, String> retornoInfo = new HashMap<String, String>();
		int posicao = Integer.valueOf(posicoes[0]);
		
		// Row 0 is skipped as a header, and only the first matching row is used. posicoes[0] is
		// the NCM column and posicoes[1] to [4] are the rate columns, all as numeric strings.
		for(int i=1; i<tabela.length; i++){
			if(tabela[i][posicao].equals(ncm)){
				retornoInfo.put("ALIQNAC", tabela[i][Integer.valueOf(posicoes[1])]);
				retornoInfo.put("ALIQIMP", tabela[i][Integer.valueOf(posicoes[2])]);
				retornoInfo.put("ALIQEST", tabela[i][Integer.valueOf(posicoes[3])]);
				retornoInfo.put("ALIQMUN", tabela[i][Integer.valueOf(posicoes[4])]);
				break;
			}
		}
		return retornoInfo;
	}
	
	/**
	 * Uses the same keys as the table overload, filled from persisted values instead.
	 */
	public static HashMap<String, String> retInfoNcm(String[] tabela){
		HashMap<String, String> retornoInfo = new HashMap<String, String>();
		
		retornoInfo.put("ALIQNAC", procurarTagPersistencia("strNacionalFed", tabela));
		retornoInfo.put("ALIQIMP", procurarTagPersistencia("strImportadoFed", tabela));
		retornoInfo.put("ALIQEST", procurarTagPersistencia("strEstadual", tabela));
		retornoInfo.put("ALIQMUN", procurarTagPersistencia("strMun", tabela));
		
		return retornoInfo;
	}
	
	public int fnEnviarEmail(String emailEnviar) 
	{
		int iRetorno = -1;
		String  dataFinal = "";
		String valorFinal = "";
		
		try 
		{
			// Accepts addresses of 6 to 200 characters.
			if((emailEnviar.length() > 200) || (emailEnviar.length() < 6))
 			{
				throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");
 			}
			
			String servidor =  pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP",1);
			String conta =  pesquisarValor("CONFIGURACAO\\EMAIL\\Conta",1);
			String senha =  pesquisarValor("CONFIGURACAO\\EMAIL\\Senha",1);
			String porta =  pesquisarValor("CONFIGURACAO\\EMAIL\\Porta",1);
			String tipoEmi = pesquisarValor("IDE\\tpEmis", 1);
			String qrCode = pesquisarValor("NFCE\\urlQRCode", 1);
			String nnf = pesquisarValor("IDE\\nNF", 1);
			String serie = pesquisarValor("IDE\\Serie",1);
			String emissor = pesquisarValor("EMIT\\xNome",1);
			String tipoAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
			
			// When TipoAmbiente is "3", the date lookup is skipped and the message shows an empty
			// date.
			if(!tipoAmb.equals("3")){
				char[] data = new char[30];
				iRetorno = fnRetornarInfoEstendida("6", data);
				dataFinal = String.valueOf(data).trim();
			}
			
			char[] valor = new char[30];
			// This result replaces the one from the date lookup, so only it decides whether the
			// email is sent.
			iRetorno = fnRetornarInfoEstendida("1", valor);
			valorFinal = String.valueOf(valor).trim();
			
			/*Caso a configuração de email nao esteja preenchida, usa uma conta padrao 
			 * para o usuario nao ficar sem a notificação*/
			if(servidor.equals("") || conta.equals("") || senha.equals("") || porta.equals("")){
				servidor = "smtp.mail.example";
				conta = "account@mail.example";
				senha = "YOUR_SMTP_PASSWORD";
				porta = "587";
			}
			
			String mensagem = "Uma NFC-e foi emitida com o seu email! "
					+ "\r\n"+ "Estabelecimento emissor: "+emissor					
					+ "\r\n" + "Data/Hora emissao: "+dataFinal
					+ "\r\n" + "Tipo de emissao: "+tipoEmi
					+ "\r\n"+ "Numero da nota: "+nnf
					+ "\r\n"+ "Serie: "+serie
					+ "\r\n"+ "Valor: "+valorFinal
					+ "\r\n"+ "Link QrCode: "+qrCode ;
			
			// Any result other than 1 skips sending and is returned as is.
			if(iRetorno == 1){
				sendEmail(emailEnviar, mensagem, servidor, conta, senha, porta);
			}
			return iRetorno;
		}
		catch(TelleviaException e)
		{
			// Rethrown unchanged. Other exceptions are not caught here.
			throw e;
		}
	}
	
	/**
	 * Persists the generated key and also stores it in retWS[2].
	 */
	protected String montarChaveAcesso() {
		/*Build da Chave de acesso*/
		String chaveAcesso = xmlAuxi.gerarChaveAcesso();
		
		/*Envio chave para persistencia*/
		RegAlterarValor("NFCE\\ChaveAcesso", chaveAcesso, 1);
		retWS[2] = chaveAcesso;
		return chaveAcesso;
	}
	
	/**
	 * Método  responsável por Receber o retorno do webservice (NFCe) e verificar 
	 * o codigo de situacao retornado pela SEFAZ.
	 * @param pszSidCodigo
	 * @return retorno
	 */
	public static int fnTrataRetornoNFCe(String pszSidCodigo) 
	{
		int iRetorno = -1;
		
		try 
		{
			/* Converte o codigo de situacao no codigo de retorno do metodo */
			switch (Integer.valueOf(pszSidCodigo))
			{
				case 27:
				case 28:
				case 29:
				case 30:
				case 205:
				case 206:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 307:
				case 400:
				case 401:
				case 402:
				case 403:
				case 404:
				case 405:
				case 406:
				case 407:
				case 408:
				case 409:
				case 410:
				case 411:
				case 412:
				case 413:
				case 414:
				case 415:
				case 416:
				case 417:
				case 500:
				case 501:
				case 502:
				case 503:
				case 504:
				case 505:
					iRetorno = -14;
					break;
				case 100:
				case 101:
				case 102:
				case 105:
				case 107:
				case 108:
				case 109:
				case 150:
					iRetorno = 1;
					break;
				case 173:
				case 203:
					iRetorno = -2;
					break;
				case 174:
					iRetorno = -10;
					break;
				case 176:
					iRetorno = -13;
					break;
				case 204:
				case 539:
					iRetorno = -6;
					break;
				case 215:
					iRetorno = -3;
					break;
				case 243:
					iRetorno = -4;
					break;
				case 606:
					iRetorno = -8;
					break;
				case 607:
					iRetorno = -9;
					break;
				default:
					iRetorno = -1;		
					break;
			}
		}
		catch(Exception e)
		{
			throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
		}
		return iRetorno;
	}
}
