/*
 * Performs SAT operations through the com.zpm SAT library: it opens a USB or concentrator channel,
 * sends sale XML, cancels the last sale and queries the operational status. Device replies are
 * pipe-delimited strings. Field 1 is the result code and field 3 the description; on success field
 * 6 holds the Base64 XML and field 8 the access key. A successful send or cancel stores that key
 * in chaveConsulta and writes XML files according to CopiaSeguranca. abreComunicacao must run
 * first, because URANO stays null until it does.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.zpm.sat.comunica.CanalConcentrador;
import com.zpm.sat.comunica.CanalUSB;
import com.zpm.sat.comunica.SAT;

import org.kobjects.base64.Base64;

public class Urano extends Interface_Sat {

	private SAT URANO = null;
	private boolean status = false;

	@Override
	public boolean abreComunicacao(Context context) {
		log(1, "abreComunicacao()");
		boolean bRetorno = false;
		try {
			// A Concentrador value of "0" opens USB with the Android context. Any other value
			// opens the concentrator channel.
			if(!this.status){
			String auxConcentrador = pesquisarValor("CONFIGURACAO\\Concentrador", 2);
			
				if(auxConcentrador.equals("0")){
					this.URANO = new SAT(new CanalUSB(context));
					log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
				}else{
					this.URANO = new SAT(new CanalConcentrador());
					log(1, "abreComunicacao(CANAL GERADO, CONCENTRADOR USB SAT)");
				}
			}
		}
		catch (Exception e)	{
			log(16, "abreComunicacao(-7)");
			throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
		}
		bRetorno = true;
		log(16, "abreComunicacao(1)");
		return bRetorno;
	}
	
	// Funcao para envio simples de XML
	@Override
	public String enviaDados(String pszXML, int iTipoEnvio)	{
		
		try	{
			
			String pszXMLEnvioSAT = null;
			// 0 sends the XML unchanged. Any other value converts it with ParseNFCe_2_SAT first.
			if (iTipoEnvio == 0)
				pszXMLEnvioSAT = pszXML;
			else
				pszXMLEnvioSAT = ParseNFCe_2_SAT.parseNFCe2Sat(pszXML);

			fnAuditar("XML de envio para o SAT [ " + pszXMLEnvioSAT + " ]");
			
			String pszCodigoAtivacao = pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2);
			String pszRetornoSAT = null;
            
			try {
				pszRetornoSAT = URANO.EnviarDadosVenda(numeroSessao(), pszCodigoAtivacao, pszXMLEnvioSAT);
			} catch (Exception e) {
				log(16, "enviaDados(-7)");
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
			}
			
			Utils.apagarArquivo("EnvioWS.xml");

			// The reply is split into fields. Example: "123|6000|x|ok|..." gives session 123, code
			// 6000 and description "ok". A reply with fewer fields raises
			// ArrayIndexOutOfBoundsException rather than TelleviaException.
			int iNumeroSessao = Integer.parseInt(pszRetornoSAT.split("\\|")[0]);
			int iCodigoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
			String pszDescricao = pszRetornoSAT.split("\\|")[3];
			
			log(16, "Retorno do SAT [ " + iNumeroSessao + " | " + iCodigoSAT + " | " + pszDescricao + " ] ");

			if (iCodigoSAT != 6000)
				throw new TelleviaException(iCodigoSAT, "Erro retornado pelo SAT: " + pszDescricao);

			String pszXML64 = pszRetornoSAT.split("\\|")[6];
			byte[] bXMLConvertido = Base64.decode(pszXML64);
			// new String uses the platform default charset, which is UTF-8 on Android.
			String pszXMLUTF = new String(bXMLConvertido);

			// The &amp; escapes are turned back into "&" in both the returned and the saved XML.
			if (pszXMLUTF.contains("&amp;"))	{
				pszXMLUTF = pszXMLUTF.replace("&amp;", "&");
			}
   			
			String pszChave = pszRetornoSAT.split("\\|")[8];
			
			// The key is stored before files are written, so a later cancel or InfoEstendida index
			// "4" reads it even if file writing fails.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", pszChave, 2);
			String pszNomeArq = pszChave + ".xml";

			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			// "0" writes both the key file and the AD copy, "1" writes only the key file, "2"
			// writes only the AD copy, and any other value writes nothing. Example: key "CFe123"
			// gives "CFe123.xml" and "AD123.xml".
			if (pszCopiaSeguranca.equals("0")) {
				Utils.gerarArquivoSAT(pszXMLUTF, pszNomeArq);
				log(16, "Arquivo gerado [ " + pszNomeArq + " ]");
				
				String pszNomeXMLComAD = "AD" + pszNomeArq.replace("CFe", "");
				Utils.gerarArquivoSAT(pszXMLUTF, pszNomeXMLComAD);
				log(16, "Arquivo gerado [ " + pszNomeXMLComAD + " ]");
			} else if (pszCopiaSeguranca.equals("1")) {
				log(16, "Arquivo gerado [ " + pszNomeArq + " ]");
				Utils.gerarArquivoSAT(pszXMLUTF, pszNomeArq);

			}else if (pszCopiaSeguranca.equals("2")) {
				String pszNomeXMLComAD = "AD" + pszNomeArq.replace("CFe", "");
				Utils.gerarArquivoSAT(pszXMLUTF, pszNomeXMLComAD);
				log(16, "Arquivo gerado [ " + pszNomeXMLComAD + " ]");
			}
			return  pszXMLUTF;
			}
		catch (TelleviaException e)	{
			throw e;
		}
		
	}
	
	@Override
	public String cancelaUltimaVenda(String xml) {
		try {
			log(16, "XML de envio para o SAT [ " + xml + " ] ");
			
			String pszCodigoAtivacao = pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2);
			String pszChaveConsulta = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			
			String retornoSAT = null;
			
			try{
            // The key sent comes from configuration, not from the XML.
            // Sat.gerarXmlCancelamentoUltimaVenda stores it just before.
            retornoSAT = URANO.CancelarUltimaVenda(numeroSessao(), pszCodigoAtivacao, pszChaveConsulta, xml);
			}catch (Exception e) {
				log(16, "cancelaUltimaVenda(-7)");
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
			}
			
			
			int iNumeroSessao = Integer.parseInt(retornoSAT.split("\\|")[0]);
			int iCodigoSAT = Integer.parseInt(retornoSAT.split("\\|")[1]);
			String pszDescricao = retornoSAT.split("\\|")[3];
			
			log(16, "Retorno do SAT [ " + iNumeroSessao + " | " + iCodigoSAT + " | " + pszDescricao + " ] ");
			if (iCodigoSAT != 7000)
				throw new TelleviaException(iCodigoSAT, "Erro retornado pelo SAT: " + pszDescricao);
			
			// 7000 cancelou a venda e espera um XMLResposta
			String xml64 = retornoSAT.split("\\|")[6];
			byte[] xmlConvertido = Base64.decode(xml64);
			String xmlUtf = new String(xmlConvertido);
			String chave = retornoSAT.split("\\|")[8];
			// The key from the cancel reply overwrites chaveConsulta, so a later cancel with an
			// empty key uses this new value.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2);
			
			String nomeArqCanc = chave + ".xml";
			
			String pszCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			if (pszCopiaSeguranca.equals("0")) {
				Utils.gerarArquivoSAT(xmlUtf, nomeArqCanc);
				log(16, "Arquivo gerado [ " + nomeArqCanc + " ]");
				
				// The cancel copy uses the "ADC" prefix. Example: "CFe123.xml" becomes
				// "ADC123.xml".
				String pszNomeXMLComAD = "ADC" + nomeArqCanc.replace("CFe", "");
				Utils.gerarArquivoSAT(xmlUtf, pszNomeXMLComAD);
				log(16, "Arquivo gerado [ " + pszNomeXMLComAD + " ]");
			} else if (pszCopiaSeguranca.equals("1")) {
				Utils.gerarArquivoSAT(xmlUtf, nomeArqCanc);
				log(16, "Arquivo gerado [ " + nomeArqCanc + " ]");

			}else if (pszCopiaSeguranca.equals("2")) {
				String pszNomeXMLComAD = "ADC" + nomeArqCanc.replace("CFe", "");
				Utils.gerarArquivoSAT(xmlUtf, pszNomeXMLComAD);
				log(16, "Arquivo gerado [ " + pszNomeXMLComAD + " ]");
			}
			return  xmlUtf;

		}catch (TelleviaException e)	{
			throw e;
		}
	}
	
	@Override
	public int ConsultarStatusOperacional()	{
		log(1, "ConsultarStatusOperacional()");
		
		String respostaStatus = null;
		
		// Library exceptions are not converted here and propagate unchanged.
		respostaStatus = URANO.ConsultarStatusOperacional(numeroSessao(), pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2));
		log(16, "Retorno do SAT [ " + respostaStatus + " ]");
		int respostaToInt = Integer.parseInt(respostaStatus.split("\\|")[1]);
		
		if (respostaToInt == 10000)	{
			String pszVersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2);
            // The version is filled only while unset, so a stored value is never replaced. It
            // comes from field 19 of the reply.
            if (pszVersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(pszVersaoDadosEnt))
            {
            	pszVersaoDadosEnt = respostaStatus.split("\\|")[19];
                RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszVersaoDadosEnt, 2);
            }
			log(16, "ConsultarStatusOperacional(" + respostaToInt + ")");
			return respostaToInt;
		}
		// Any code other than 10000 is raised with that code, so callers such as
		// fnVersaoDadosEnt_SAT_Tellevia see the failure.
		throw new TelleviaSatException(respostaToInt, "Falha na consulta do status operacional");
	}
	
}
