/*
 * Sends sales and cancellations to a SAT device through TelleviaMobileSAT and queries its status.
 * Each operation reads the activation code from configuration, makes the device call with a new
 * session number, splits the reply on '|' and throws TelleviaException unless the status code is
 * the expected success value. For sales and cancellations, field 6 holds base64 XML, which is
 * decoded and returned, and field 8 holds a key that is saved as chaveConsulta. Files are then
 * written according to CopiaSeguranca. A cancellation sends whatever key the last successful sale
 * or cancellation saved, so the order of calls matters.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.frameworksat.mobile.TelleviaMobileSAT;

import org.kobjects.base64.Base64;

/**
 * Sends sales and cancellations to the SAT and queries its status through TelleviaMobileSAT. Call
 * abreComunicacao first, because the other methods use TELLEVIA.
 */
public class Tellevia extends Interface_Sat {

	/**
	 * Stays null until abreComunicacao succeeds; calling another method first raises a
	 * NullPointerException inside the device-call try, which surfaces as TelleviaException -7.
	 */
	private TelleviaMobileSAT TELLEVIA = null;
	
	@Override
	public boolean abreComunicacao(Context context){
		boolean	bRetorno = false;
		try{
			TELLEVIA  = new TelleviaMobileSAT(context);
			bRetorno = true;
		} catch (Exception e) {
			// Any construction failure becomes error -7, so this method returns true or throws and
			// never returns false.
			throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
		}
		return bRetorno;
	}
	
	@Override
	public String enviaDados(String pszXML, int iTipoEnvio) {
		String pszXMLUTF = null;
		try{
			String pszXMLEnvioSAT = null;
			// A type of 0 sends the caller's XML unchanged; any other value converts NFC-e XML to
			// the SAT layout first.
			if (iTipoEnvio == 0) { //Diretamente do Métdo ENVIA DADOS
				pszXMLEnvioSAT = pszXML;
			}else{
				try { pszXMLEnvioSAT = ParseNFCe_2_SAT.parseNFCe2Sat(pszXML); } catch (Exception e) { throw e; }
			}
			
			fnAuditar("XML de envio para o SAT [ "+ pszXMLEnvioSAT +" ]");
			
			String pszCodigoAtivacao = pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2);
			String pszRetornoSAT = null;
			
			try{
				pszRetornoSAT = TELLEVIA.EnviarDadosVenda(numeroSessao(), pszCodigoAtivacao, pszXMLEnvioSAT);
			} catch (Exception e) {
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e);
			}
			
			// Runs as soon as the device answers, before the reply is checked, so the file is
			// removed even when the SAT reports an error.
			Utils.apagarArquivo("EnvioWS.xml");
			
			int iNumeroSessao = 0;
			// Reply fields: 0 session, 1 status code, 3 description. Too few fields or a
			// non-numeric code raises a runtime exception that is not TelleviaException, so it
			// passes through the catch below unchanged.
			iNumeroSessao = Integer.parseInt(pszRetornoSAT.split("\\|")[0]);
			
			int iCodigoSAT = 0;
			iCodigoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
			
			String pszDescricao = pszRetornoSAT.split("\\|")[3];
			
			fnAuditar("Retorno do SAT [ "+ iNumeroSessao +" | "+ iCodigoSAT +" | "+ pszDescricao +" ]");
			
			//Verifica se houve sucesso no envio de dados para o SAT
			if (iCodigoSAT != 6000) {
				// The SAT's own status code becomes the exception code, so callers can tell device
				// errors apart from communication error -7.
				throw new TelleviaException(iCodigoSAT, "Erro retornado pelo SAT: " + pszDescricao);
			}
			
			String pszXML64 = pszRetornoSAT.split("\\|")[6];
			byte []bXMLConvertido = Base64.decode(pszXML64); //Converte a String base64 de retorno para um vetor de bytes
			pszXMLUTF = new String(bXMLConvertido); //Converte o vetor de Bytes para String, no formato UTF-8
			
			String pszChave = pszRetornoSAT.split("\\|")[8];
			
			// Saved so that a later cancelaUltimaVenda sends this sale's key.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", pszChave, 2);
			
			//NOMEAÇÃO DOS ARQUIVOS COM AS RESPOSTAS DO SAT
			String pszNomeArq 	 = pszChave +".xml";
			// Every "CFe" in the name is replaced, e.g. "CFe3519.xml" becomes "AD3519.xml".
			String pszNomeArqAD  = pszNomeArq.replace("CFe", "AD");

			String pszCopiaSeguranca = pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			// "0" writes both files, "1" only the CFe file, "2" only the AD file; any other value
			// writes nothing. Both files receive the same XML.
			if (pszCopiaSeguranca.equals("0")) {
				fnAuditar("CopiaSeguranca [ 0 ]");
				fnAuditar("Gerando arquivo CFe [ "+ pszNomeArq +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArq);
                fnAuditar("Gerando arquivo AD [ "+ pszNomeArqAD +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArqAD);
			}else if (pszCopiaSeguranca.equals("1")){
				fnAuditar("CopiaSeguranca [ 1 ]");
				fnAuditar("Gerando arquivo CFe [ "+ pszNomeArq +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArq);
			}else if (pszCopiaSeguranca.equals("2")){
				fnAuditar("CopiaSeguranca [ 2 ]");
				fnAuditar("Gerando arquivo AD [ "+ pszNomeArqAD +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArqAD);
			}
		}catch(TelleviaException e){
			throw e;
		}
		return pszXMLUTF;
	}
	@Override
	public String cancelaUltimaVenda(String pszXML) {

		String pszXMLUTF = null;
		try{
			
			fnAuditar("XML de envio para o SAT [ "+ pszXML +" ]");
			
			String pszCodigoAtivacao = pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2);
			// Holds the key from the last successful sale or cancellation; if an earlier call
			// failed before saving its key, an older key is sent.
			String pszChaveConsulta = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			String pszRetornoSAT = null;
			
			try{
				pszRetornoSAT = TELLEVIA.CancelarUltimaVenda(numeroSessao(), pszCodigoAtivacao, pszChaveConsulta, pszXML);
			} catch (Exception e) {
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e);
			}

			int iNumeroSessao = 0;
			iNumeroSessao = Integer.parseInt(pszRetornoSAT.split("\\|")[0]);
			
			int iCodigoSAT = 0;
			iCodigoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
			
			String pszDescricao = pszRetornoSAT.split("\\|")[3];
			
			fnAuditar("Retorno do SAT [ "+ iNumeroSessao +" | "+ iCodigoSAT +" | "+ pszDescricao +" ]");
			
			//Verifica se houve sucesso no cancelamento pelo SAT
			if (iCodigoSAT != 7000) {
				// Cancellation succeeds only with status 7000, unlike 6000 for a sale.
				throw new TelleviaException(iCodigoSAT, "Erro retornado pelo SAT: " + pszDescricao);
			}
			
			String pszXML64 = pszRetornoSAT.split("\\|")[6];
			byte []bXMLConvertido = Base64.decode(pszXML64); //Converte a String base64 de retorno para um vetor de bytes
			pszXMLUTF = new String(bXMLConvertido); //Converte o vetor de Bytes para String, no formato UTF-8
			
			String pszChave = pszRetornoSAT.split("\\|")[8];
			
			// Overwrites the sale key with the cancellation's key, so a second cancel call sends
			// this new key rather than the sale's.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", pszChave, 2);
			
			//NOMEAÇÃO DOS ARQUIVOS COM AS RESPOSTAS DO SAT
			String pszNomeArq 	 = pszChave +".xml";
			// Same renaming as for sales but with the "ADC" prefix, e.g. "CFe3519.xml" becomes
			// "ADC3519.xml".
			String pszNomeArqADC  = pszNomeArq.replace("CFe", "ADC");

			String pszCopiaSeguranca = pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2);
			if (pszCopiaSeguranca.equals("0")) {
				fnAuditar("CopiaSeguranca [ 0 ]");
				fnAuditar("Gerando arquivo CFe [ "+ pszNomeArq +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArq);
                fnAuditar("Gerando arquivo ADC [ "+ pszNomeArqADC +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArqADC);
			}else if (pszCopiaSeguranca.equals("1")){
				fnAuditar("CopiaSeguranca [ 1 ]");
				fnAuditar("Gerando arquivo CFe [ "+ pszNomeArq +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArq);
			}else if (pszCopiaSeguranca.equals("2")){
				fnAuditar("CopiaSeguranca [ 2 ]");
				fnAuditar("Gerando arquivo ADC  [ "+ pszNomeArqADC +" ]");
                gerarArquivoSAT(pszXMLUTF, pszNomeArqADC);
			}
		}catch(TelleviaException e){
			throw e;
		}
		
		return pszXMLUTF;
	
	}
	@Override
	public int ConsultarStatusOperacional() {
		
		// The -1 default is never returned: the method either returns 10000 or throws.
		int iCodigoSAT = -1;
		String pszRetornoSAT = null;
		
		try{
			String pszCodigoAtivacao = pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2);
			
			try{
				pszRetornoSAT = TELLEVIA.ConsultarStatusOperacional(numeroSessao(), pszCodigoAtivacao);
			} catch (Exception e) {
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT: " + e);
			}
			
			fnAuditar("Retorno do SAT [ "+ pszRetornoSAT +"]");
			
			iCodigoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
			
			// The status reply keeps its description at index 2, not index 3 as in sale and
			// cancellation replies.
			String pszDescricao = pszRetornoSAT.split("\\|")[2];
		
			//Verifica se houve sucesso no retorno do SAT
			if (iCodigoSAT == 10000) {
				
				// Armazena VersaoDadosEnt retornada pelo SAT quando ainda nao configurada
				String pszVersaoDadosEnt = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2);
				// Takes field 19 of the reply only when the stored value is the "xx.xx"
				// placeholder or empty, so a version that is already configured is never replaced.
				if (pszVersaoDadosEnt.trim().equals("xx.xx") || fnTaVazio(pszVersaoDadosEnt)){
					pszVersaoDadosEnt = pszRetornoSAT.split("\\|")[19];
					fnAuditar("VersaoDadosEnt [ "+ pszVersaoDadosEnt +"]");
					RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszVersaoDadosEnt, 2);
				}
				
			}else{
				throw new TelleviaException(iCodigoSAT, "Erro retornado pelo SAT: " + pszDescricao);
			}

		}catch(TelleviaException e){
			throw e;
		}
		
		return iCodigoSAT;
		
	}

}
