package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.util.Log;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for NFC-e and SAT operations. Each public method first checks its iniciado flag and
 * calls construtorNFCe or construtorSAT, so the engine is built on first use. Later calls reuse nf
 * or sat.
 */
public class TelleviaMobile
{
     
	
	private boolean iniciadoNFCe = false;
	private boolean iniciadoSAT = false;
	private NFCe nf;
	private Sat sat;
	private Context context;
	private StringBuilder nomeImpressora_Nfce;
	private Map<String, String>  mpConstFramework;

	
	/**
	 * Cancelar última venda SAT (CancelarUltimaVenda)
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int cancelarUltimaVenda_SAT( )throws TelleviaException
	{

		// Here the SAT constructor runs outside the try, so a failure in it is neither logged by
		// this method nor caught. This method also ignores TRATAEXCECAO and always rethrows.
		if(iniciadoSAT == false)
			construtorSAT();
		try
		{
		
			Log.d("GERANDO XML AUXILIAR","ok");
			sat.GerarXmlAuxiliar();
			
			Log.d("ABRINDO COMUNICACAO","");
			sat.abrirComunicacao(context);

			Log.d("CANCELANDO NOTA","");
			sat.cancelarUltimaVenda();

			StringBuffer strBufferImpressao = new StringBuffer();

			// The receipt file name is this key plus ".xml". It is read only after the cancel call
			// has returned.
			String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);

			String nomeArq = chave + ".xml";

			sat.gerarArquivoFormatadoCanc_Sat(nomeArq,strBufferImpressao);

			Log.d("Layout Gerado","OK");

			enviarComando(strBufferImpressao.toString());
			
			// Sent as its own command after the layout, so the cut comes after the printed
			// receipt.
			enviarComando("\u001Bm"); //guilhotina
			
			
			return 1;
		}
		catch(TelleviaException e)
		{
			Log.d("ERRO CONVERTER NFCE SAT",e.getMessage());
			log(16, "cancelarUltimaVenda_SAT[ Método interno - Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Cancelar Nota fiscal em modo OFFLINE (tCFCancelarOffLine_NFCe)
	 * @param pszNNF - Numero da nota a ser cancelada
	 * @param pszNSerie - Numero de serie
	 * @param pszChAcesso - chave de acesso da nota
	 * @param pszJustificativa - Justificativa do cancelamento
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	
	public int tCFCancelarOffLine_NFCe(String pszNNF, String pszNSerie, String pszChAcesso, String pszJustificativa)
	{
		
		// This method declares no throws yet rethrows e, so TelleviaException must be unchecked. The
		// constructor call sits inside the try, so its failures go through the same TRATAEXCECAO
		// handling.
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String layout =  nf.gerarXmlCancelamentoContingencia( pszNNF, pszNSerie,  pszChAcesso,   pszJustificativa);
			enviarComando(layout);
			log(16, "tCFCancelarOffLine_NFCe [NFCe cancelada com sucesso. Número nota: "+pszNNF+"]");
			return 1;
		}catch(TelleviaException e){	
			// With TRATAEXCECAO set to "FALSE" the error is swallowed and NFCe.erro is returned,
			// without logging. Any other value logs and rethrows. The map must hold TRATAEXCECAO
			// by the time an exception arrives, since get would otherwise return null before
			// equals.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "tCFCancelarOffLine_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Informa o valor da lei do imposto (aCFValorLeiImposto_NFCe)
	 * @param pszValorImposto - Valor do imposto
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int aCFValorLeiImposto_NFCe(String pszValorImposto) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			NFCe.anterarValorImposto(pszValorImposto);
			log(16, "aCFValorLeiImposto_NFCe [Valor lei imposto informado com sucesso: "+pszValorImposto+"]");
			// The success path and the swallowed-error path both return the current NFCe.erro. Any
			// difference between them comes only from what the NFCe code stored there.
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "aCFValorLeiImposto_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * enviar mensadem promocional / mensagem a contribuinte (aCFMsgPromocional_NFCe)
	 * @param pszMsgContribuinte - Mensagem para o contribuinte
	 * @param pszMsgPromocional - Mensagem promocional
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int aCFMsgPromocional_NFCe(String pszMsgContribuinte, String pszMsgPromocional) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.msgProm(pszMsgContribuinte,pszMsgPromocional);
			log(16, "aCFMsgPromocional_NFCe [Mensagem promocional configurada]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "aCFMsgPromocional_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Recupera a URL do Qrcode (rURLQrcode_NFCe)
	 * @param pszRetornourl - caracter para receber a URL do Qrcode
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rURLQrcode_NFCe(char[] pszRetornourl) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.urlQrCode(pszRetornourl);
			log(16, "rURLQrcode_NFCe [Realizado com sucesso: "+String.valueOf(pszRetornourl)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rURLQrcode_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Recupera informação sobre o aviso de erro (rAvisoErro_NFCe)
	 * @param pszCod - caracter para receber o código do erro
	 * @param pszDescricao - caracter para a descrição do erro
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rAvisoErro_NFCe(char[] pszCod, char[] pszDescricao) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			nf.avisoErro(pszCod, pszDescricao);
			log(16, "rAvisoErro_NFCe [Realizado com sucesso código "+String.valueOf(pszCod)+", descrição "+String.valueOf(pszDescricao)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rAvisoErro_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * compara a hora local com a do servidor(eCompararDataHora_NFCe)
	 * @param pszDif - caracter para receber o retorno e a diferença que a data/hora local tem com o servido
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int eCompararDataHora_NFCe(char[] pszDif) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[1];
			String xmlConsulta =  nf.consultaNFCe("","","","","");
			// The replacement matches only this exact declaration followed by "\r\n". A header
			// ending in another way is left in the string.
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		// Parameter blocks differ per method. This one has XMLLink N and Eventos S, the
    		// information queries use XMLLink S, and the XML recovery uses Eventos N.
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			nf.retornaConfHora(retorno[0], pszDif);
			log(16, "eCompararDataHora_NFCe [Realizado com sucesso  "+String.valueOf(pszDif)+"]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "eCompararDataHora_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Consulta informação de um cupom (rRetornarInformacao_NFCe)
	 * @param pszTipoIntervalo - tipo de pesquisa ("NOTA" ou "DATA")
	 * @param pszInic - NFCe inicial (caso o pszTipoIntervalo for por NOTA) ou DATAIni (caso o pszTipoIntervalo for por DATA)
	 * @param pszFim - NFCe final (caso o pszTipoIntervalo for por NOTA) ou DATAFim (caso o pszTipoIntervalo for por DATA)
	 * @param pszSerie - número da série.
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszResposta - parâmetro para dar o retorno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacao_NFCe(String pszTipoIntervalo, String pszInic,String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta,char[] pszResposta) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			// Up to 100 response slots. The loop below stops at the first null, so nothing after a
			// gap is read.
			String[] xmlResp = new String[100];
			StringBuilder respostaStr = new StringBuilder();
			String xmlConsulta =  nf.consultaNFCe( pszTipoIntervalo,  pszInic, pszFim, pszSerie, pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>S</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,false);
			// Results are trimmed and joined with ";". For example, "A" and "B" give "A;B".
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i]!=null){
					char[] resposta = nf.consultaInfoRetorno(retorno[i], pszInfoConsulta, false);
					if(respostaStr.length() == 0)
						respostaStr.append(String.valueOf(resposta).trim());
					else
					{
						StringBuilder trecho = new StringBuilder();
						trecho.append(String.valueOf(resposta).trim());
						
						respostaStr.append(";"+trecho);
					}
				}
				else break;
			}
			char[] respArray = respostaStr.toString().toCharArray();
			// pszResposta must be at least as long as the joined text, or an
			// ArrayIndexOutOfBoundsException escapes, which the TelleviaException handler does not
			// catch. Characters past the copied text keep their earlier contents, and no
			// terminator is written.
			for( int i=0; i<respArray.length; i++)
			{
				pszResposta[i] = respArray[i];
			}
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Gravar arquivos XML (rRecuperarXML_NFCe)
	 * @param pszDataIni - Data inicial para recuperar xml
	 * @param pszDataFim - Data final para recuperar o xml.
	 * @param pszStatusNF - Código de status das notas a gravar
	 * @param pszPath - "INTERNO" para gravar os arquivos no armazenamento interno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRecuperarXML_NFCe(String pszDataIni, String pszDataFim, String pszStatusNF,String pszPath) throws TelleviaException 
	{
		try{			
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			// Room for up to 50000 notes from the date range. Reading stops at the first null
			// slot.
			String[] xmlResp = new String[50000];
			String xmlConsulta =  nf.consultaNFCe("DATA", pszDataIni,pszDataFim, "", "");
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>N</Eventos>" +
    		"</ParametrosConsulta>";
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i] != null)
				{
					HashMap<String,String>  retornoUTF = nf.xmlBase64ParaUTF(retorno[i]);
					// Only notes whose COD equals pszStatusNF exactly are written, each to CHAVE +
					// ".xml".
					if (retornoUTF.get("COD").equals(pszStatusNF))
					{
						boolean armazInt = false;
						// The match is case-sensitive. Any value other than "INTERNO" passes
						// false.
						if(pszPath.equals("INTERNO"))
							armazInt = true;
						nf.gravarArquivoTXTXml(retornoUTF.get("XML"),retornoUTF.get("CHAVE")+".xml",armazInt);
					}
				}
				else break;
			}
			log(16, "rRecuperarXML_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){		
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRecuperarXML_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Atualizar XML ScanNFCe-Tellevia (eAtualizarEnviarXML_NFCe_Tellevia)
	 * @param pszPathArq - Path do arquivo XML
	 * @param pszParametrosAlterados - Parâmetros a alterar no XML
	 * @param pszEnvio - "1" para enviar o XML atualizado
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszPathArq, String pszParametrosAlterados, String pszEnvio) throws TelleviaException
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String xmlAtualizado = nf.atualizarXML(pszPathArq, pszParametrosAlterados);
			String[] resp = new String[1];
			// Only the exact string "1" sends. Any other value just builds the updated XML.
			if(pszEnvio.equals("1"))
			{
				// Here the declaration is removed without the line break, and then every "\r\n" in
				// the document is removed as well.
				xmlAtualizado = xmlAtualizado.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
				xmlAtualizado = xmlAtualizado.replace("\r\n", "");	    		
				envioWSDadosXMLAuxiliar(xmlAtualizado,"",resp, true, true);
			}
			
			log(16, "rRecuperarXML_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRecuperarXML_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * Consulta informação de um cupom (rRetornarInformacaoArq_NFCe)
	 * @param pszTipoIntervalo - tipo de pesquisa ("NOTA" ou "DATA")
	 * @param pszInic - NFCe inicial (caso o pszTipoIntervalo for por NOTA) ou DATAIni (caso o pszTipoIntervalo for por DATA)
	 * @param pszFim - NFCe final (caso o pszTipoIntervalo for por NOTA) ou DATAFim (caso o pszTipoIntervalo for por DATA)
	 * @param pszSerie - número da série.
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszPathArqResposta - parâmetro para dar o path onde será salvo a resposta
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo, String pszInic,String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta,String pszPathArqResposta) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[100];
			StringBuilder respostaStr = new StringBuilder();
			String xmlConsulta =  nf.consultaNFCe( pszTipoIntervalo,  pszInic, pszFim, pszSerie, pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>S</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
    		
    		// Unlike rRetornarInformacao_NFCe, the last argument here is true.
    		String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, false,true);
			for( int i=0; i<retorno.length; i++)
			{
				if(retorno[i]!= null)
				{
					char[] resposta = nf.consultaInfoRetorno(retorno[i], pszInfoConsulta, false);
					if(respostaStr.length() == 0)
						respostaStr.append(String.valueOf(resposta).trim());
					else
					{
						StringBuilder trecho = new StringBuilder();
						trecho.append(String.valueOf(resposta).trim());
						// Results are joined with a line break instead of ";". For example, "A"
						// and "B" become two lines in the file.
						respostaStr.append("\n"+trecho);
					}
				}
				else break;
			}
			nf.gravarArquivoTXTXml(String.valueOf(respostaStr),pszPathArqResposta,true);
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Consulta informação de uma nota emitida em contingência (rRetornarInformacaoContingencia_NFCe)
	 * @param pszChaveAcesso - chave de acesso
	 * @param pszNumNota - número da nota da NFCe.
	 * @param pszSerie - série da NFCe
	 * @param pszInfoConsulta - Informação sobre o xml retornado
	 * @param pszResposta - parâmetro para dar o retorno
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso, String pszNumNota, String pszSerie, String pszInfoConsulta,char[] pszResposta) throws TelleviaException 
	{
		try{	
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			String xmlConsulta = nf.consultaNFCeCont(pszNumNota, pszSerie, pszChaveAcesso);
			char[] ret = nf.consultaInfoRetorno(xmlConsulta, pszInfoConsulta, true);
			// pszResposta must be at least ret.length long. Otherwise the copy throws outside the
			// TelleviaException handling.
			for( int i=0; i<ret.length; i++)
				pszResposta[i] = ret[i];
			log(16, "rRetornarInformacao_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "rRetornarInformacao_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}	
	}
	
	/**
	 * Reimprime o cupom (iCFReImprimir_NFCe)
	 * @param psznNF - número da nota
	 * @param pszSerie - número da série
	 * @param pszChaveAcesso - chave de acesso
	 * @return Retorna 1 em caso de êxito e uma exceção do tipo TelleviaException em caso de erro.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFReImprimir_NFCe(String psznNF,String pszSerie,String pszChaveAcesso) throws TelleviaException 
	{
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] xmlResp = new String[1];
			StringBuffer buf = new StringBuffer();
			String xmlConsulta =  nf.consultaNFCe_ReImprimir(psznNF, pszSerie,pszChaveAcesso);
			xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    		String xmlParametro = "<ParametrosConsulta>" +
				"<Situacao>S</Situacao>" +
				"<XMLCompleto>S</XMLCompleto>" +
				"<XMLLink>N</XMLLink>" +
				"<PDFBase64>N</PDFBase64>" +
				"<PDFLink>N</PDFLink>" +
				"<Eventos>S</Eventos>" +
    		"</ParametrosConsulta>";
			// Only the first response is used for the reprint.
			String[] retorno = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp, true,true);
			// Index 0 holds the note XML, index 3 the cancellation XML and index 4 the status code
			// compared below.
			String[] xmlDescripto = nf.seprarXmlRet64(retorno[0]);
			NFCe.gerarArquivo(xmlDescripto[0], "EnvioWS.xml");
			// The reprint layout always uses 48 columns.
			GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",retorno[0], 48,0,buf,nomeImpressora_Nfce.toString(),"");
			// When the status at index 4 is "101", a cancellation receipt is printed after the
			// note. It is built from xmlResp[0] as filled by the call above.
			if(xmlDescripto[4].equals("101"))
			{
				NFCe.gerarArquivo(xmlDescripto[3], "XMl_Cancelamento.xml");
				GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml",xmlResp[0],nomeImpressora_Nfce.toString(),false);
			}
			log(16, "iCFReImprimir_NFCe [Realizado com sucesso]");
			return 1;
		}catch(TelleviaException e){			
			// This method returns 1 on success and -1 on a swallowed error, unlike the other NFCe
			// methods, which return NFCe.erro.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return -1;
			log(16, "iCFReImprimir_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * imprime o cupom (iCFImprimir_NFCe)
	 * @param pszPathXMLVenda - Path do xml enviado para a SEFAZ
	 * @param pszPathRetornoWS - path para o xml o retorno
	 * @param pszLinkQrCode - URL do Qrcode (Pode ser passado vazio "" que ele procurará o padrão do XML)
	 * @param iNumColunas - número de colunas
	 * @param iTipoNF - 1 - NF (Nota Fiscal)
					5 - Cancelamento
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFImprimir_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,int iTipoNF) throws TelleviaException 
	{
		try{
			// Empty parameters give the default print. An error rethrown from this call has
			// already been logged there and is logged again below.
			iCFImprimirParametrizado_NFCe( pszPathXMLVenda,  pszPathRetornoWS,  pszLinkQrCode,  iNumColunas, iTipoNF,  "");
			log(16, "iCFImprimir_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "iCFImprimir_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
	/**
	 * 
	 * @param pszPathXMLVenda - Path do xml enviado para a SEFAZ
	 * @param pszPathRetornoWS - path para o xml o retorno
	 * @param pszLinkQrCode - URL do Qrcode (Pode ser passado vazio "" que ele procurará o padrão do XML)
	 * @param iNumColunas - número de colunas
	 * @param iTipoNF - 1 - NF (Nota Fiscal)
					5 - Cancelamento
	 * @param pszParametros - Parâmetros de impressão.
	 * @return Retorna NFCe.erro; em caso de erro lança uma exceção do tipo TelleviaException.
	 * @throws TelleviaException Em caso de erro na operação.
	 */
	public int iCFImprimirParametrizado_NFCe(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas,int iTipoNF, String pszParametros) throws TelleviaException {
		
		try{
			if(iniciadoNFCe == false)
				construtorNFCe();			
			StringBuffer buf = new StringBuffer();
			nf.GerarXmlAuxiliar();
			// Runs before validaImpParam, so the memorized data is in place when the layout is
			// validated.
			memorizarInformacoesEnvioNfce();
			// Gerar layout
			String xmlRetornoWS = nf.validaImpParam(pszPathXMLVenda, pszPathRetornoWS, pszLinkQrCode, iNumColunas, nomeImpressora_Nfce.toString(), iTipoNF, pszParametros);
			// Any iTipoNF other than 1 or 5 prints nothing, yet the method still returns as on
			// success.
			if(iTipoNF == 1)
			{
				// The layout width passed here is 48, whatever iNumColunas was given to
				// validaImpParam.
				GerarArquivoFormatadoNF_NFCe(pszPathXMLVenda,xmlRetornoWS, 48,0,buf,nomeImpressora_Nfce.toString(),pszLinkQrCode);
			}//Cancelamento
			else if(iTipoNF == 5)
				GerarArquivoFormatadoCanc_NFCe(pszPathXMLVenda, xmlRetornoWS, nomeImpressora_Nfce.toString(), false);
			
			log(16, "iCFImprimirParametrizado_NFCe [Realizado com sucesso]");
			return NFCe.erro;		
		}catch(TelleviaException e){			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return NFCe.erro;
			log(16, "iCFImprimirParametrizado_NFCe [ Erro: "+e.getMessage()+"]");
			throw e;
		}
	}
	
}
