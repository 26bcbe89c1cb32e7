package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.Map;

/**
 * Single entry point for NFCe, NFSe and SAT. Each engine is built the first time it is needed,
 * guarded by its iniciado flag. Results are reported through the static NFCe.erro, and
 * TRATAEXCECAO chooses between returning a code and throwing.
 */
public class TelleviaMobile {
// <editor-fold defaultstate="" desc="Variaveis Globais">
	private Context context;
	private AComunicacao comm;
    private NFCe nf;
    private NFSe ns;
    private Sat sat;
    private Map<String,String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;
    
    /**
     * These builders are filled by memorizarInformacoesEnvioNfce or memorizarInformacoesEnvioNfse
     * before they are read.
     */
    private StringBuilder nomeImpressora_Nfce;
    private StringBuilder tipoAmbiente_Nfce;
    private StringBuilder empCK_Nfce;
    private StringBuilder empPK_Nfce;
    private StringBuilder empCO_Nfce;  
    
    private StringBuilder empCK_Nfse;
    private StringBuilder empPK_Nfse;
    private StringBuilder empCO_Nfse;
    
    /**
     * While either flag is set, send responses are not parsed into retWS.
     */
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;
    
    private String tipoEnvio = "";
// </editor-fold>

// <editor-fold defaultstate="" desc="Função de Envio de dados para o equipamento SAT">
    /**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para o envio de dados para o equipamento SAT.<br>
	 * Permitirá a emissão de notas com a mesma sequência utilizada na Retaguarda.
     * @param strDadosEnvio Parâmetro utilizado para determinar comando de envio
	 * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return 1 (SUCCESS)
     */	
	public int envioSATDadosXMLAuxiliar(String strDadosEnvio)
	{
		
		
		if(!iniciadoSAT)
		{
			construtorSAT();	
		}	
		

		try {
			Log.d("GERANDO XML AUXILIAR", "ok");
			sat.GerarXmlAuxiliar();
			Log.d("ABRINDO COMUNICACAO","");
			sat.abrirComunicacao(context);
			
			Log.d("DADOS ENVIADO","");
			//ENVIANDO REQUISICAO AO SAT
			sat.enviarDados(strDadosEnvio);
			
            //GERAR ARQUIVO FORMATADO REQUISICAO SAT
			
			StringBuffer strBufferImpressao = new StringBuffer();
			// The print file name is the stored consultation key followed by ".xml".
			String nomeArq = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2) + ".xml";
			sat.gerarArquivoFormatado_Sat(nomeArq, strBufferImpressao);
			Log.d("Layout Gerado","OK");
            //IMPRESSAO FORMATADA
			enviarComando(strBufferImpressao.toString());
			// Sent as its own command, only after the formatted layout.
			enviarComando("\u001bm");
			return 1;
		} catch (TelleviaException ex)
		{
			Log.d("ERRO CONVERTER NFCE SAT",ex.getMessage());
			log(16, "envioSATDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
			// Always rethrown, whatever TRATAEXCECAO holds.
			throw ex;
		}
	}	
// </editor-fold>
	
	// <editor-fold defaultstate="" desc="Contingencias NFCe">	
	
	/*Geraçâo de Arquivo Contingencia Online NFCe*/
	private void iniciarContingenciaOnline(int nResultado)
	{		
		try 
		{			
			log(1, "Contingencia Online");
			if(!iniciadoNFCe)
				construtorNFCe();
			memorizarInformacoesEnvioNfce();
			String[] strXmlResp = new String[1];
			StringBuffer bufferenvio = new StringBuffer();	
			String xml = "";
			String[] xmlResp = new String[1];
			String nnf = nf.pesquisarValor("IDE\\nNF",1);
			int nnfIncrementado = Integer.valueOf(nnf);
			String cancAutoma;
			
			if(tipoEnvio.equals("CANC"))
			{
				iniciarContingenciaOnlineCanc(nResultado, xml);		
			}
			else
			{	
				if(nResultado == 108)
				{		
					cancAutoma = nf.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1);
					nf.gerarXmlEnvio();				
					xml = nf.contingencia(false);
					
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
					// Drops the last two characters after the XML declaration is removed. A string
					// shorter than two characters throws StringIndexOutOfBoundsException.
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
					
					// "0" sends the contingency XML alone. Any other value also sends a
					// SubstituirDocumento carrying the next number and the series.
					if(cancAutoma.equals("0"))
					{
						envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
					}
					else /*Caso 108 for automático*/
					{
						String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
						// Caso esteja habilitado a numeraçâo automatica de notas
						if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
						{
							// When CancInutilizaAutomatico is not "0" and NumeracaoAutomatica is
							// "1", nNF moves up twice on this path. With nNF 10, the substitute
							// document carries 11 and 11 is stored, then the step further down
							// stores 12.
							nnfIncrementado++;
							NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
						}						
						String serie = nf.pesquisarValor("IDE\\Serie",1);

						envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>" + nnfIncrementado + "</nNF><serie>" + serie + "</serie></SubstituirDocumento>", xmlResp, true, true);
					}			
				}
				else
				{
					nf.gerarXmlEnvio();				
					xml = nf.contingencia(false);
					
					String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
					xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
					envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
				} 
					
				// ImpressaoCompleta "2" suppresses the printed layout.
				if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
				{ 
					GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(),"");
				} 
				
				String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
				// Caso esteja habilitado a numeraçâo automatica de notas
				if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
				{
					nnfIncrementado++;
					NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
				}
					
			}
			
			// Reset after the online path so the next contingency is not handled as a
			// cancellation. The offline routine does not reset it.
			tipoEnvio = "";
			
			/*Verificando se é para emitir msg de aviso*/
			String msgAviso = NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
			if(msgAviso.equals("1"))
			{
				// Code 3 marks an online contingency closure. envioWSDadosXMLAuxiliar keeps this
				// code and does not overwrite it.
				NFCe.erro = 3;
				throw new TelleviaException("Encerramento foi feito em Contingência Online");
			}
				
		}
		catch(Exception exc)
		{
			exc.getMessage();		
		}
	}
	
	private void iniciarContingenciaOnlineCanc(int nResultado, String xml)
	{
	        String[] xmlResp = new String[1];
			xml = nf.contingenciaCanc("XMl_Cancelamento.xml");
			
			String xmlContingencia = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			xmlContingencia = xmlContingencia.substring(0, xmlContingencia.length()-2);
			if(nResultado == 108){
				
				envioWSDadosXMLAuxiliar(xmlContingencia,"<SubstituirDocumento><nNF>numero da nota anterior</nNF><serie>Serie da nota anterior</serie></SubstituirDocumento>", xmlResp, true, true);
			}
			else
			{
				envioWSDadosXMLAuxiliar(xmlContingencia,"", xmlResp, true, true);
			}
			if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
			{ 
				GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), true);
			} 
			 
	}
	
	/*Geraçâo de Arquivo Contingencia Offiline NFCe*/
	private void iniciarContingenciaOffline()
	{		
		log(1, "Contingencia Offiline");
		if(!iniciadoNFCe)
			construtorNFCe();
		String[] strXmlResp = new String[1];
		StringBuffer bufferenvio = new StringBuffer();
		
		if(tipoEnvio.equals("CANC"))
		{
			nf.contingenciaCanc("XMl_Cancelamento.xml");
			//Gerando Layout de impressão Cancelamento
			GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", strXmlResp[0], nomeImpressora_Nfce.toString(), true);
		}
		else
		{
			nf.contingencia(true);
			
			String nGerenciarNumeracaoAutomaticaNotas = NFCe.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			// Caso esteja habilitado a numeraçâo automatica de notas
			if(nGerenciarNumeracaoAutomaticaNotas.equals("1"))
			{
					String nnf = NFCe.pesquisarValor("IDE\\nNF",1);
					int nnfIncrementado = Integer.valueOf(nnf);
		            nnfIncrementado++;
					NFCe.RegAlterarValor("IDE\\nNF", String.valueOf(nnfIncrementado), 1);
			}
			
			if(!NFCe.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1).equals("2"))
			{ 
				GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 0, bufferenvio, nomeImpressora_Nfce.toString(),"");
			} 
			
			
			// Back to emission type "1" with the offline flag cleared, so later notes are not
			// generated in offline contingency. This happens only on the non-cancellation branch.
			NFCe.RegAlterarValor("IDE\\tpEmis", "1", 1);
			contingenciaOffline = false;
		}
		/*Verificando se é para emitir msg de aviso*/
		String msgAviso = NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
		if(msgAviso.equals("1"))
		{
			// Code 2 marks an offline contingency closure. The caller sees it through NFCe.erro.
			NFCe.erro = 2;
			throw new TelleviaException("Encerramento foi feito em Contingência Offline");
		}
	}
// </editor-fold>		
	
// <editor-fold defaultstate="" desc="Abrir NFSe">
    /**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para abrir uma nova NFSe para preenchimento.
     * @param cpfCnpjEst Parâmetro utilizado para informar CPF/CNPJ do estabelecimento
     * @param razao Parâmetro utilizado para informar razão social do estabelecimento 
     * @param lgr Parâmetro utilizado para informar logradouro do estabelecimento
     * @param tipoLgr Parâmetro utilizado para informar tipo de logradouro do estabelecimento
     * @param nro Parâmetro utilizado para informar o número estabelecimento
     * @param cpl Parâmetro utilizado para informar o complemento do estabelecimento
     * @param bairro Parâmetro utilizado para informar o bairro do estabelecimento
     * @param cMun Parâmetro utilizado para informar o código do município do estabelecimento
     * @param xMun Parâmetro utilizado para informar o nome do município do estabelecimento
     * @param uf Parâmetro utilizado para informar a unidade federativa do estabelecimento
     * @param cep Parâmetro utilizado para informar o CEP do estabelecimento
     * @param email Parâmetro utilizado para informar o e-mail do estabelecimento
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return código de erro de NFCe.erro
     */	
	public int aCFAbrir_NFSe(String cpfCnpjEst,
    String razao,
    String lgr,
    String tipoLgr,
    String nro,
    String cpl,
    String bairro,
    String cMun,
    String xMun,
    String uf,
    String cep,
    String email) throws TelleviaException
	{
		 /*
		   Guardar variáveis em XML Temporário
		 */
		try {

		/*
		   Construtor Auxiliar caso esteja desligado.
		 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}

		    /*
		   Inicializando XML invormações Auxiliar
		 */
		ns.GerarXmlAuxiliar();

		ns.abrirNFSePersistencia(new String[]{cpfCnpjEst,razao,lgr,tipoLgr,nro,cpl,bairro,cMun,xMun,uf,cep,email});

		log(16, "aCFAbrir_NFSe [ Registrado com sucesso ]");
		// NFSe operations also report through the shared NFCe.erro.
		return NFCe.erro;

		} catch (TelleviaException ex) {
		    /* 
				Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. 
			*/
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
			return NFCe.erro;
		}
		log(16, "aCFAbrir_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
		}
	}		
// </editor-fold>
	
// <editor-fold defaultstate="" desc="Método VENDER ITEM">
    public int acfVender_NFSe(String disc,
    String valServ,
    String ValISSRetido,
    String valIss,
    String issRetido,
    String descCond,
    String descInc,
    String valDed,
    String valPis,
    String valCofins,
    String valINSS,
    String valIR,
    String valCSLL) throws TelleviaException 
	{
		 /*
		   Guardar variáveis em XML Temporário
		 */
	  try {
			/*
			   Construtor Auxiliar caso esteja desligado.
			 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}


		ns.GerarXmlAuxiliar();	


		ns.venderNFCePersistencia(new String[]{
		    disc,
		    valServ,
		    ValISSRetido,
		    valIss,
		    issRetido,
		    descCond,
		    descInc,
		    valDed,
		    valPis,
		    valCofins,
		    valINSS,
		    valIR,
		    valCSLL});

		log(16, "acfVender_NFSe [ Registrado com sucesso ]");
		return NFCe.erro;
	    } catch (TelleviaException ex) {
		    /* 
			Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. 
		    */
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
		    return NFCe.erro;
		}

		log(16, "acfVender_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
	    }
	}
// </editor-fold>
	
// <editor-fold defaultstate="" desc="tcfEncerrar_NFSe">	
/**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para encerrar e enviar a NFSe em preenchimento.
     * @param forma Parâmetro utilizado para finalizar a emissão de uma nota.
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return código de erro de NFCe.erro
     */		
	public int tcfEncerrar_NFSe(String forma) throws TelleviaException
	{
		try {
		/*
		   Construtor Auxiliar caso esteja desligado.
		 */
		if(!iniciadoNFSe)
		{
			construtorNFSe();
		}

		String[] xmlResp = new String[1];
		
		    /*
		   Finalizando operaçâo com o cliente e fechando descriçâo da NF.
		 */
		ns.encerrarNFSePersistencia(forma);
		
		    /*
		   Gerando XML Envio.
		 */
		ns.GerarXmlAuxiliar();
		// The declaration and every CRLF are stripped so the XML is sent as a single line.
		String envio = ns.gerarXmlEnvio();
		envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
		envio = envio.replace("\r\n","");

		    //Memorizando Informações Auxiliar
		memorizarInformacoesEnvioNfse();
				
		String nnf;
		wsEnviarCupomNFSe(envio, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), xmlResp, "", true,false);
		
		nnf = NFSe.pesquisarValor("NFSe\\rpsNumero",0);
		String serie = NFSe.pesquisarValor("NFSe\\rpsSerie",0);
		
		envio = ns.consultaNFSe("NUM", nnf , nnf , serie , "");
		
		envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
		envio = envio.replace("\r\n","");
		
		// Asks for the status, a link to the XML and the events, with no full XML and no PDF.
		String opcoes = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
		
		String sitCanc = "100";
		int cont;
		int exe;
		// Cleared first so that a status left over from an earlier note cannot end the loop before
		// any query is made.
		NFSe.retWS[9] = "";
		String aux = NFSe.pesquisarValor("NFSe\\TimeoutRet", 0);
		// TimeoutRet counts query attempts, not seconds. Each attempt is followed by a 3 s pause,
		// so a value of 10 waits about 30 s plus request time. A non-numeric value throws
		// NumberFormatException, which the TelleviaException handler below does not catch.
		cont = Integer.valueOf(aux);		
		
		// Stops as soon as the status equals "100" or after cont attempts. With cont 0 or less no
		// query is sent, and execution falls through to the failure check.
		for(exe = 0; exe < cont && !NFSe.retWS[9].equals(sitCanc); exe++)
		{
			NFSe.retWS[9] = "";
			//Caso nao tenho recebido o código de retorno e nao tiver estourando o tempo
			envioLoopRetorno(envio, opcoes);
			try {
			    // A 3 s pause between queries. An interruption is printed and polling carries on.
			    Thread.sleep(3000);
			} catch (InterruptedException ex) {
			    ex.printStackTrace();
			}
		}
		//Retorno 100: incrementa a numeração do RPS e imprime a nota
		if(NFSe.retWS[9].equals(sitCanc))
		{
			// The RPS number is advanced only after status "100" is confirmed, so a note that was
			// not confirmed keeps its number.
			int nnfIncrementado = Integer.valueOf(nnf);
			nnfIncrementado++;
			NFSe.RegAlterarValor("NFSe\\rpsNumero", String.valueOf(nnfIncrementado), 0);
			GerarArquivoFormatadoNF_NFSe();
		}
		else if((exe == cont) && (NFSe.retWS[5].equals("")))
		{
			throw new TelleviaComunicacaoException("Não foi possivel obter retorno desta nota. Falha na comunicação com servidor.");
		}
		    
		log(16, "tcfEncerrar_NFSe [ Registrado com sucesso ]");
		return NFCe.erro;

		}  catch (TelleviaException ex) {
		    /* Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. */
		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
		{
			return NFCe.erro;
		}
		log(16, "tcfEncerrar_NFSe [ Erro: " + ex.getMessage() + "]");
		throw ex;
		}
	}
	
	/**
	 * One polling attempt. Any exception here is ignored so the loop in tcfEncerrar_NFSe simply
	 * tries again on its next pass.
	 */
	private void envioLoopRetorno(String envio, String opcoes)
	{
		try
		{
			String[] xmlResp = new String[1];
			wsEnviarCupomNFSe(envio, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), xmlResp, opcoes, true,false);                    
			
			ns.preencherInfoRetWS(xmlResp[0],2,0);
		}
		catch(Exception ex)
		{
		}
	}
// </editor-fold>	
	
// <editor-fold defaultstate="" desc="Impressão Formatada NFSe"> 
	private int GerarArquivoFormatadoNF_NFSe() throws TelleviaException
	{
		
		if(!iniciadoNFCe)
		{
			construtorNFSe();
		}
		

        try {
            
            ns.GerarXmlAuxiliar();
            StringBuffer buf = ns.gerarArquivoFormatado_Nfse();

			//Gerando layout para impressão
			String arquivoFormat = buf.toString();
			// The layout is saved to a file before it is sent to the printer.
			NFCe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            //Imprimindo
			enviarComando(arquivoFormat);
				
			log(16, "GerarArquivoFormatadoNF_NFSe [Arquivo gerado com sucesso]");
			return NFCe.erro;
				
        } catch (Exception ex) {
            String msgErro = ex.getMessage();
            
            // Code 1 with the printer disconnected is reported as a printer communication error,
            // and the code is reset to 0.
            if (!comm.isConnected() && NFCe.erro == 1) 
	    {
                NFCe.erro = 0;
                msgErro = "Erro de comunicação com a impressora";
            }
            
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
	    {
                return NFCe.erro;
            }
            
            log(16, "GerarArquivoFormatadoNF_NFSe [ Erro: " + ex.getMessage() + "]");
            
            throw new TelleviaException("Erro: " + msgErro);
        }
	}
// </editor-fold>
	
// <editor-fold defaultstate="" desc="Enviar Cupom WS_NFCe">
private String[] envioWSDadosXMLAuxiliar(String xmlEnvio, String strXmlParametros, String[] xmlResp, boolean lerRetorno, boolean throwError) throws TelleviaException
{
	
	try
	{
		if(iniciadoNFCe == false)
		{
			//Construtor Auxiliar caso esteja desligado.
			construtorNFCe();
		}

		String[] xml = new String[1];

		        //memorizando valores de auxiliar
		memorizarInformacoesEnvioNfce();

		// tipoAmbiente_Nfce must hold a number, otherwise NumberFormatException is thrown.
		int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());

		xml[0] = xmlEnvio;
		String versaoDados = "1.0";
			
		wsEnviarCupomNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), strXmlParametros, versaoDados, 1, xmlResp, tipoAmb, lerRetorno, throwError);

		// While either contingency flag is set, the response is not parsed and no authorization
		// protocol is stored.
		if(lerRetorno && !contingenciaOnline && !contingenciaOffline)
		{
			nf.preencherInfoRetWS(xmlResp[0],tipoAmb, 1);
			if(!NFCe.retWS[1].equals("")) //Protocolo de Aprovação diferente de ""
			{
				NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
			}
		}
		    
		log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
		return xmlResp;
	}
	catch (TelleviaException ex)
	{
				// Under TRATAEXCECAO "FALSE", error codes 0, 2 and 3 are kept, because 2 and 3
				// mark an offline or online contingency closure. Any other code becomes -1.
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE") && (NFCe.erro != 2 && NFCe.erro != 3) && NFCe.erro != 0)
				{
					NFCe.erro = -1;
				}
				
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
		    throw ex;
	}
}
	
private String[] envioWSDadosXMLAuxiliar(String[] xmlEnvio, String strXmlParametros, int qtdDocumentos, boolean lerRetorno, boolean throwError) throws TelleviaException
{		
	try
	{
		if(iniciadoNFCe == false)
		{
			//Construtor Auxiliar caso esteja desligado.
			construtorNFCe();
		}		    
		    
		// One response slot is made per document.
		String[] strXmlResp = new String[qtdDocumentos];
			
		        //memorizando valores de auxiliar
		memorizarInformacoesEnvioNfce();
			
		int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
		
		String versaoDados = "1.0";
			
		wsEnviarCupomNFCe(xmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), strXmlParametros, versaoDados, qtdDocumentos, strXmlResp, tipoAmb, lerRetorno,throwError);
			
		// Unlike the single-document overload, this ignores the contingency flags. Only the first
		// document's response is parsed.
		if(lerRetorno)
		{
			nf.preencherInfoRetWS(strXmlResp[0],tipoAmb, 1);
			if(!NFCe.retWS[1].equals("")) //Protocolo de Aprovação diferente de ""
			{
				NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
			}
		}
		    
		log(16, "envioWSDadosXMLAuxiliar[ Método interno - Realizado com sucesso]");
		return strXmlResp;
	}
	catch (TelleviaException ex)
	{
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				{
					NFCe.erro = -1;
				}
				log(16, "envioWSDadosXMLAuxiliar[ Método interno - Erro: " + ex.getMessage() + "]");
		    throw ex;
	}
}
// </editor-fold>	
	
// <editor-fold defaultstate="" desc="Cancelar NFCe PASSO3">
/**
     * FUNÇÃO FRAMEWORK.<br>
     * Função utilizada para cancelar uma NFCe.
     * @param nNF Parâmetro utilizado para informar o número da nota
     * @param serie Parâmetro utilizado para informar a série da nota
     * @param chaveAcesso Parâmetro utilizado para informar chave de uma nota já emitida
     * @param protocolo Parâmetro utilizado para informar o protocolo de autorização da nota
     * @param justificativa Parâmetro utilizado para informar justificativa de cancelamento
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     * @return 1 (SUCCESS)
     */		
public int tCFCancelar_NFCe(String nNF,String serie,String chaveAcesso,String protocolo,String justificativa) throws TelleviaException {

    try {

	    //Construtor Auxiliar caso esteja desligado.
	if(!iniciadoNFCe)
		construtorNFCe();

			
	// With SAT enabled, the cancellation goes to the SAT device, and every argument is ignored.
	String confSat = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
        if(confSat.equals("1"))
		{
			return cancelarUltimaVenda_SAT();
		}
	
	
	
	nf.GerarXmlAuxiliar();

	StringBuffer bufferenvio = new StringBuffer();
	String[] xmlResp = new String[1];
			
	String xmlCanc = nf.gerarXmlCancelamento(nNF,serie,chaveAcesso,protocolo,justificativa);
	xmlCanc = xmlCanc.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n","");
    	// Set before sending so that the contingency routines, which branch on tipoEnvio, treat
    	// this operation as a cancellation.
    	tipoEnvio = "CANC";
	  //Envio WebService -------------------------------------------------------------
	if(!xmlCanc.equals(""))
	{
			envioWSDadosXMLAuxiliar(xmlCanc,"", xmlResp, true, true);
				
				String confImpressao = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
			// Only ImpressaoCompleta "0" or "1" prints the layout and sets EstadoCFe to "6". Other
			// values skip both steps.
			if(confImpressao.equals("0") || confImpressao.equals("1")) {
			GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlResp[0], nomeImpressora_Nfce.toString(), false);
					NFCe.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
			}

	}   
	log(16, "tCFCancelar_NFCe [NFCe cancelada com sucesso. Número nota: " + nNF + "]");
	    
	log(16, "tCFCancelar_NFCe [NFCe cancelada com sucesso. Número nota: " + nNF + "]");
	return 1;

    } catch (TelleviaException ex) {

	    /* Verificando se Framework está configurado para trazer Mensagens de Retono ou Exceçâo. */
	if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    return NFCe.erro;
	}
           
	log(16, "tCFCancelar_NFCe [ Erro: " + ex.getMessage() + "]");
	throw ex;
    }
}
// </editor-fold> 

}
