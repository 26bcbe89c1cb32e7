package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Arrays;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TelleviaMobile {
    private AComunicacao comm;
    private NFCe nf;
    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private StringBuilder nomeImpressora_Nfce;
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;

    /**
     * Totaliza o Cupom Fiscal Aplicando o Desconto/Acrescimo.
     * @param pszTipoDescAcresc indica se e desconto/acrescimo/isencao em valor (D$|A$|I$)
     *                          ou em percentual (D%|A%|I%)
     * @param pszValorDescAcresc valor do desconto/acrescimo
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFTotalizar_NFCe(String pszTipoDescAcresc, String pszValorDescAcresc) throws TelleviaException{
        log(1,"aCFTotalizar_NFCe("+pszTipoDescAcresc+", "+pszValorDescAcresc+")");
        int iRetorno = -1;
        try{                    
            // Lazy initialisation: the first call of any method here builds the NFC-e objects.
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            // The auxiliary XML is generated before every persistence call so the step writes into
            // a current document.
            nf.GerarXmlAuxiliar();

            // Position in the array is the contract with fnTotalizarNFCePersistencia: type first,
            // then value.
            String[] valor = {pszTipoDescAcresc, pszValorDescAcresc};
            iRetorno = nf.fnTotalizarNFCePersistencia(valor);
            
            log(16,"aCFTotalizar_NFCe("+iRetorno+")");
            return iRetorno;                    
        }catch(TelleviaException e){
            // TRATAEXCECAO must exist in mpConstFramework. Only the exact text FALSE turns the
            // exception into a returned code.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"aCFTotalizar_NFCe("+e.getCode()+")");
                return e.getCode();
            }
            log(16,"aCFTotalizar_NFCe("+e.getMessage()+")");
            throw e;
        }
    }
        
    /**
     * Identifica a transportadora na venda.
     * @param pszCPF_CNPJ CNPJ/CPF da transportadora a ser identificado na NFC-e.
     * @param pszNome Nome da transportadora a ser identificado na NFC-e.
     * @param pszIE Inscri&ccedil;&atilde;o estadual da transportadora a ser identificado na NFC-e.
     * @param pszEndereco Endere&ccedil;o da transportadora a ser identificado na NFC-e.
     * @param pszMunicipio Munic&iacute;pio da transportadora a ser identificado na NFC-e.
     * @param pszUF UF do Endere&ccedil;o da transportadora a ser identificado na NFC-e.
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFIdentificarTransportadora_NFCe(String pszCPF_CNPJ, String pszNome, String pszIE, String pszEndereco, String pszMunicipio, String pszUF) throws TelleviaException{
        log(1,"aCFIdentificarTransportadora_NFCe("+pszCPF_CNPJ+", "+pszNome+", "+pszIE+", "+pszEndereco+", "+
        		pszMunicipio+", "+pszUF+")");
        int iRetorno = -1;
        try{            
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Field order in the array must match what fnIdentificarTranspNFCePersistencia
            // expects.
            String[] valor = {pszCPF_CNPJ, pszNome, pszIE, pszEndereco, pszMunicipio, pszUF};
            iRetorno = nf.fnIdentificarTranspNFCePersistencia(valor);
            
            log(16,"aCFIdentificarTransportadora_NFCe("+iRetorno+", Transportadora identificada: "+pszNome+")");
            return iRetorno; 
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFIdentificarTransportadora_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFIdentificarTransportadora_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Efetua o pagamento do Cupom Fiscal
     * @param pszFormaPgto forma de pagamento a ser identificada na NFC-e
     * @param pszValor valor do pagamento a ser identificado na NFC-e especificada
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEfetuarPagamento_NFCe(String pszFormaPgto, String pszValor) throws TelleviaException{
        log(1,"aCFEfetuarPagamento_NFCe("+pszFormaPgto+", "+pszValor+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String[] valor = {pszFormaPgto, pszValor};
            iRetorno = nf.fnPagarNFCePersistencia(valor);
            
            log(16,"aCFEfetuarPagamento_NFCe("+iRetorno+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEfetuarPagamento_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEfetuarPagamento_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }
    
    /**
     * Efetua o pagamento do Cupom Fiscal com cart&atilde;o.
     * @param pszTipoCartao tipo do cart&atilde;o a ser identificado na NFC-e.
     * @param pszValorPgto valor do pagamento a ser identificado na NFC-e especificada.
     * @param pszTipoIntegracao tipo de integra&ccedil;&atilde;o do pagamento.
     * @param pszCNPJCred CNPJ da credenciadora do cart&atilde;o.
     * @param pszCodBandeira c&oacute;digo da bandeira do cart&atilde;o.
     * @param pszAutorizacao c&oacute;digo de autoriza&ccedil;&atilde;o da opera&ccedil;&atilde;o do cart&atilde;o.
     * @param pszUsoFuturo n&atilde;o utilizado.
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEfetuarPagamentoCartao_NFCe(String pszTipoCartao, String pszValorPgto, String pszTipoIntegracao, String pszCNPJCred, String pszCodBandeira, String pszAutorizacao, String pszUsoFuturo) throws TelleviaException{
        log(1,"aCFEfetuarPagamentoCartao_NFCe("+pszTipoCartao+", "+pszValorPgto+", "+pszTipoIntegracao+", "+pszCNPJCred+", "+pszCodBandeira+
        		", "+pszAutorizacao+", "+pszUsoFuturo+")");
        int iRetorno = -1;
        try{            
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            
            // pszUsoFuturo is not passed on.
            String[] valor = {pszTipoCartao, pszValorPgto, pszTipoIntegracao, pszCNPJCred, pszCodBandeira, pszAutorizacao};
            iRetorno = nf.fnPagarCartaoNFCePersistencia(valor);
            
            log(16,"aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEfetuarPagamentoCartao_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEfetuarPagamentoCartao_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }
    
    /**
     * Estorna um pagamento do Cupom Fiscal
     * @param pszFormaPgtoEstornado forma de pagamento a ser estornada
     * @param pszFormaPgtoEfetivado forma de pagamento efetivada
     * @param pszValor valor a ser estornado da forma de pagamento especificada
     * @throws TelleviaException 
     * @return Retorno do m&eacute;todo:
     *	Valor <= 0 -> Codigo de erro padrao
     *	Valor > 0 -> Sucesso
     * A exce&ccedil;&atilde;o &eacute; lan&ccedil;ada quando a propriedade <i>TRATAEXCECAO</i>
     * n&atilde;o est&aacute; configurada com o valor FALSE.
     */
    public int aCFEstornarPagamento_NFCe(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValor) throws TelleviaException{
        log(1,"aCFEstornarPagamento_NFCe("+pszFormaPgtoEstornado+", "+pszFormaPgtoEfetivado+", "+pszValor+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            
            iRetorno = nf.fnEstornarPagamentoNFCePersistencia(pszFormaPgtoEstornado, pszFormaPgtoEfetivado, pszValor);
            
            log(16,"aCFEstornarPagamento_NFCe("+iRetorno+", Estorno do pagamento: "+pszFormaPgtoEstornado+")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"aCFEstornarPagamento_NFCe("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"aCFEstornarPagamento_NFCe("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Gera o XML da NF e o envia ao SAT ou ao web service, tratando o retorno
     * @throws TelleviaException 
     * @return c&oacute;digo de retorno do envio
     */
    private int fnGerarXML(int iTipoEmissao) throws TelleviaException {
        log(1,"fnGerarXML("+iTipoEmissao+")");
        int iRetorno = -1;
        try{
            if(!iniciadoNFCe){
                construtorNFCe();
            }
            String strAux = "";
            String[] strXmlResp = new String[1];

            String nnf = "";
            StringBuffer bufferenvio = new StringBuffer();
            // Reset on every call so that a flag left from an earlier send cannot suppress the
            // printout at 280.
            contingenciaOnline = false;
            String[] xmlResp = new String[1];
            
            String xmlEnvio = this.nf.fnGerarXMLEnvio(iTipoEmissao);
            log(16,"XML gerado [ "+xmlEnvio+" ]");
            
            /** Verifica se o tipo de envio e SAT **/
            String pszHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            // The SAT path returns early and skips XML history, automatic numbering and the
            // formatted printout. A return of -51 is turned into an exception so TRATAEXCECAO
            // decides how it surfaces.
            if(pszHabilitarSAT.equals("1")){
            	log(16,"HabilitarSAT [ 1 ]");
            	iRetorno = envioSATDadosXMLAuxiliar(xmlEnvio, 1);
            	if(iRetorno == -51){
            		throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
            	}
            	return iRetorno;  
            }     
            
            strAux = this.nf.fnRetornarDescarteSubstituicao();
            strXmlResp = envioWSDadosXMLAuxiliar(xmlEnvio, strAux, xmlResp, true, true);
            
            /** Verifica se existe a configuracao para gravar o XML de retorno **/
            String pszHistoricoXML = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
            if(pszHistoricoXML.trim().equals("1")){
            	log(16,"HistoricoXML [ 1 ]");
            	// The Base64 document is decoded with the platform default charset and written as
            	// "<DocChaAcesso>.xml".
            	if(strXmlResp != null){
            		String pszXMLBase64 = Utils.fnRetornarValorTagXML(strXmlResp[0].trim(), "DocXMLBase64");
            		
            		if(!pszXMLBase64.trim().isEmpty()){
            			byte[] bXMLConvertido = Base64.decode(pszXMLBase64);
            			
            			String pszXMLUTF = new String(bXMLConvertido);
            			
            			String pszChaveAcesso = Utils.fnRetornarValorTagXML(strXmlResp[0].trim(), "DocChaAcesso");	
            			log(16,"Resposta do webservice OK, gravando arquivo [ "+pszChaveAcesso+".xml ]");
            			Utils.fnGravarLocalArquivo(pszXMLUTF, pszChaveAcesso, ".xml", "", 1);
            		}	
                }
            }
            
            // nNF is advanced after every web service send, whatever the result, before the
            // printout runs. For example "41" is stored as "42". A non-numeric nNF throws
            // NumberFormatException, which the TelleviaException catch does not handle.
            String pszNumeracaoAuto = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			if(pszNumeracaoAuto.equals("1")){
				log(16,"Numeracao automatica [ 1 ]");
				nnf = Utils.pesquisarValor("IDE\\nNF", 1);
				int nnfIncrementado = Integer.valueOf(nnf);
				nnfIncrementado++;
				this.nf.RegAlterarValor("IDE\\nNF",String.valueOf(nnfIncrementado), 1);
				log(16,"Numero da proxima nota [ "+nnfIncrementado+" ]");
			}
            
            if((!contingenciaOffline) && (!contingenciaOnline)){
            	// The formatted printout is only produced when neither contingency flag is set.
            	iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strXmlResp[0], 48, 1, bufferenvio, nomeImpressora_Nfce.toString(), "");
            }
            // 1 means the printout succeeded. -1 is either a printout failure or the untouched
            // initial value when printing was skipped. In both cases the final status comes from
            // the web service code kept in retWS[9].
            if((iRetorno == 1) || (iRetorno == -1)) {
                iRetorno = this.nf.fnTrataRetornoNFCe(Utils.retWS[9]);
            }

            log(16,"fnGerarXML("+ iRetorno +")");
            return iRetorno;
        }catch(TelleviaException e){
        	if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
        		log(16,"fnGerarXML("+e.getCode()+")");
        		return e.getCode();
        	}
        	log(16,"fnGerarXML("+e.getMessage()+")");
        	throw e;
        }
    }

    /**
     * Envia os documentos da NFCe ao web service e grava o retorno
     * @throws TelleviaWebServiceException 
     * @return '1' caso o envio tenha sido efetuado com sucesso</br>
     * 'codigo de erro' caso o envio tenha sido efetuado sem sucesso
     */
    private int wsEnviarCupomNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK,
    		String strParam, String pszVersaoGNE, int iQtdeDoc, String[] strXmlResp, int tipoAmbiente, 
    		boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException{
        // EmpCK is masked in the log.
        log(1,"wsEnviarCupomNFCe("+ Arrays.toString(strXmlDadosEnvio)+", "+strEmpPK+", "+strEmpCO+
        		", "+"****"+", "+strParam+", "+pszVersaoGNE+", "+iQtdeDoc+", , "+tipoAmbiente+", "+lerRetorno+
                ", "+throwErro+")");
        int iRetorno = -1;
        SoapSerializationEnvelope envelope = null;       
        try{
            log(1,"Iniciando conexao ao webservice");
            // Parameter errors are thrown inside the try, so they also pass through the catch
            // below and fnVerificarExceptionWS.
            if(strEmpPK == null || strEmpPK.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
            }
            if(strEmpCO == null || strEmpCO.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
            }
            if(pszVersaoGNE == null || pszVersaoGNE.trim().equals("")){
                throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
            }
            if(iQtdeDoc <= 0){
                throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
            }
            if(getContext() == null){
                iRetorno = -14;
                // The marker document routes the catch block to the printer-reconnect branch
                // instead of fnVerificarExceptionWS, so the caller gets -14 rather than a
                // translated network error.
                strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                throw new TelleviaException(-14, "Erro encontrado: Nao existe Context setado para conexao com webservice");
            }
            
            // The checksum is taken from the first document as received, with CRLF removed, before
            // the accent stripping and truncation at 380. The text sent can therefore differ from
            // the text hashed.
            String empCKMD5 = this.nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));
            String xmlInformacoes = this.nf.gerarXmlInfo(getContext(), 5, 10, 0, 1);
            
            // Index 0 is empty so that tipoAmbiente 1, 2 and 3 select production, homologation and
            // simulation. Any other index throws ArrayIndexOutOfBoundsException, which the catch
            // below handles as a send error.
            String[] URL_WSDL = new String[]{
                "",
                //Producao
                "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
                //Homologacao
                "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
                //Simulacao
                "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"
            };
            
            String endServidorWS = this.nf.pesquisarValor("CONFIGURACAO\\EnderecoServidor",1);
            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
            
            HttpTransportSE androidHttpTransport;
            // A non-empty CONFIGURACAO\EnderecoServidor overrides the URL chosen by tipoAmbiente.
            if(endServidorWS.equals("")){
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], getTimeout());
                log(1,"Endpoint de envio [ "+URL_WSDL[tipoAmbiente]+" ]");
            }else{
                androidHttpTransport = new HttpTransportSE(endServidorWS, getTimeout());
                log(1,"Endpoint de envio [ "+endServidorWS+" ]");
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            
            SoapObject InvoiCy = new SoapObject(NAMESPACE,"InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE,"Informacoes");
            
            Informacoes.addProperty("Texto", xmlInformacoes);
            
            SoapObject Cabecalho = new SoapObject(NAMESPACE,"Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);
            InvoiCy.addProperty("Cabecalho", Cabecalho);
            
            InvoiCy.addProperty("Informacoes", Informacoes);
            
            SoapObject Dados = new SoapObject(NAMESPACE,"Dados");

            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE,"DadosItem");

                strXmlDadosEnvio[i] = this.nf.retirarAcentuacao(strXmlDadosEnvio[i]);
                int pulaLinha = strXmlDadosEnvio[i].indexOf("\r");

                // Everything from the first carriage return onwards is dropped. For example
                // "<NFe>...</NFe>\r\n" is sent as "<NFe>...</NFe>".
                strXmlDadosEnvio[i] = ((pulaLinha == -1) ? (strXmlDadosEnvio[i]) : (strXmlDadosEnvio[i].substring(0, pulaLinha)));
                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);

                DadosItem.addProperty("Parametros", strParam);
                
                Dados.addProperty("DadosItem", DadosItem);
            }
            InvoiCy.addProperty("Dados", Dados);
            
            // Simulation (3) wraps the payload under a different property name than the other
            // environments.
            if(tipoAmbiente == 3){
                request.addProperty("Recepcaows", InvoiCy);
            }else{
                request.addProperty("Invoicyrecepcao", InvoiCy);
            }

            // 110 is the ksoap2 SOAP 1.1 envelope version. dotNet makes ksoap2 emit .NET-style
            // qualified elements.
            envelope = new SoapSerializationEnvelope(110);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            log(16,"Enviando XML ao webservice");
            /*Envio do XML via WebService*/
            Object objResponse = null;
            boolean conected = false;
            boolean flagConexao = false;
            String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
            // Over Bluetooth the printer link is closed for the SOAP call and reopened afterwards,
            // but only if it was open beforehand. A failed reopen is ignored, so the send result
            // does not depend on the printer.
            if(pszTipoConexaoImpressora.equals("BLUETOOTH")){
	            if(comm.isConnected()){
	                comm.fechar();
	                flagConexao = true;
	            }
	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            if(flagConexao){
	                try{
	                    comm.iniciar();
	                }catch(TelleviaException e){
	                    //falha ao reconectar a impressora e ignorada
	                }
	            }
            }else{
            	androidHttpTransport.call(SOAP_ACTION, envelope);
            }
            objResponse = envelope.getResponse();
            log(16, "Envio realizado com sucesso");
            SoapPrimitive resultsRequestSOAP = null;
            if(objResponse == null){
                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
            } else if(!(objResponse instanceof SoapObject)){
                log(16, "Erro ao obter resposta do webservice");
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ "+objResponse.toString()+" ]") ;
            }

            SoapObject objSoap = (SoapObject) ((SoapObject) objResponse).getProperty("Mensagem");
            
            log(16, "Retorno do webservice [ "+objSoap.toString()+" ]");

            //Pega a propriedade "MensagemItem" na Resposta Soap
            objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

            //Pega o codigo de retorno
            SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
            // Codigo and description are read by position 0 and 1 of MensagemItem, so the response
            // must keep that element order. retWS[9] is read again by fnGerarXML after this method
            // returns.
            String objCodigo = objSoap.getProperty(0).toString();
            Utils.retWS[9] = objCodigo;
            
            //Pega a descricao do erro
            String objDescricao = objSoap.getProperty(1).toString();
            Utils.retWS[5] = objDescricao;

            if(codigo.toString().equals("100")){
                String pszXMLRetorno = objSoap.toString();
                String pszSitCodigo = Utils.fnRetornarValorTagXML(pszXMLRetorno, "SitCodigo");
                String pszSitDescricao = Utils.fnRetornarValorTagXML(pszXMLRetorno, "SitDescricao");

                if(pszSitCodigo.equals("105")){
                    // Replacing the first document with the marker sends the following exception
                    // down the marker branch of the catch, so SitCodigo 105 is reported as -1.
                    strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                    throw new TelleviaException(-1, "Erro ao enviar: Codigo "+pszSitCodigo+", "+pszSitDescricao);
                }

                if(pszSitCodigo.equals("501")){
                    strXmlDadosEnvio[0] = "<Consulta></Consulta>";
                    throw new TelleviaException(-1, "Erro ao enviar: Codigo "+pszSitCodigo+", "+pszSitDescricao);
                }

				String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
				// A successful send while tpEmis is 9 clears the offline contingency flag and sets
				// the emission type back to 1.
				if(tpEmis.equals("9")){
					contingenciaOffline = false;
					this.nf.RegAlterarValor("IDE\\tpEmis", "1", 1);
				}
            }else if(codigo.toString().equals("109")){
            	iRetorno = fnIniciarContingencia(109, "");
            }else if(codigo.toString().equals("108")){
            	iRetorno = fnIniciarContingencia(108, "");
            }else if(codigo.toString().equals("999")){
                log(16, "Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                    throw new TelleviaException("Read timed out");
            }else if(!codigo.toString().equals("0")){
                iRetorno = Integer.valueOf(codigo.toString());
                SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                if(throwErro){
                    throw new TelleviaException(iRetorno, "Erro encontrado: " + descricao.toString());
                }
            }
            
            String pszDocumentos = objSoap.getProperty("Documentos").toString();
            
            // With no Documentos the raw MensagemItem is saved and 1 is returned, whatever
            // iRetorno was set to above.
            if(pszDocumentos.trim().isEmpty()){
            	Utils.apagarArquivo("RetornoWS.xml");
                Utils.gerarArquivo(objSoap.toString(), "RetornoWS.xml");
                
				return 1;
			}
            objSoap = (SoapObject) objSoap.getProperty("Documentos");
            int qtdRetornos = objSoap.getPropertyCount();
            
            // strXmlResp needs a slot for each returned document. A shorter array throws, and the
            // catch handles that as a send error.
            for(int i=0; i<qtdRetornos; i++) {
            	SoapObject obj = (SoapObject) objSoap.getProperty(i);
                resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                strXmlResp[i] = resultsRequestSOAP.toString();
            }
            

            log(16, "Gravando resposta do webservice");
            Utils.apagarArquivo("RetornoWS.xml");            
            Utils.gerarArquivo(strXmlResp[0].trim(), "RetornoWS.xml");

            log(16, "Finalizando conexao com webservice");
            contingenciaOffline = false;
            iRetorno = 1;
        } catch(Exception e){
            // Documents holding the Consulta marker (set at 329, 456 and 461) skip exception
            // translation and keep the code set before the throw: -14 for a missing Context,
            // otherwise -1. Only this branch reopens the printer link, and only if it is closed.
            if((strXmlDadosEnvio[0].contains("<Consulta>")) || (strXmlDadosEnvio[0].contains("</Consulta>"))){
                if(!comm.isConnected()) {
                    this.iniciarComunicacao();
                }
            }else{
            	iRetorno = fnVerificarExceptionWS(e, throwErro);
            }

            // With TRATAEXCECAO FALSE the code is returned. Otherwise it is rethrown wrapped in a
            // TelleviaException carrying the same code.
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16,"wsEnviarCupomNFCe("+iRetorno+")");
                return iRetorno;
            }
            log(16,"wsEnviarCupomNFCe("+iRetorno+")");
            throw new TelleviaException(iRetorno, "Erro de comunicacao com o webservice: " + e.getMessage());
        }
        log(16,"wsEnviarCupomNFCe("+iRetorno+")");
        return iRetorno;
    }
}
