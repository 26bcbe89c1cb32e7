package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Front end for NFC-e and SAT operations. Results are int codes, or a TelleviaException when
 * exception handling is enabled.
 */
public class TelleviaMobile {

    private AComunicacao comm;

    private NFCe nf;

    private Sat sat;

    /**
     * The value of TRATAEXCECAO decides whether errors become return codes ("FALSE") or thrown
     * TelleviaException.
     */
    private Map<String , String> mpConstFramework;

    /**
     * The NFC-e and SAT parts are built on first use and only once.
     */
    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT  = false;

    private StringBuilder nomeImpressora_Nfce;
    private StringBuilder empCK_Nfce;
    private StringBuilder empPK_Nfce;
    private StringBuilder empCO_Nfce;

    /**
     * Set while a timeout is turned into a contingency emission, and cleared once the contingency
     * file has been generated.
     */
    private boolean contingenciaOnline = false;

    /**
     * Set whenever a failure has led to an offline contingency emission.
     */
    private boolean contingenciaOffline = false;

    private int wsVerificaStatusNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO,
            String strEmpCK, String strParam, String pszVersaoGNE, int iQtdeDoc,
            String[] strXmlResp, int tipoAmbiente, boolean lerRetorno, boolean throwErro)
            throws TelleviaWebServiceException {

        SoapSerializationEnvelope envelope = null;
        try {
            log(1, "Verificacao de Status Web Service");

            // Gerando a chave de codificação para a mensagem
            String empCKMD5 = nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));

            // Montando o XML de informações
            String xmlInformacoes = nf.gerarXmlInfo(getContext(), 5, 10, 0, 1);

            if (strEmpPK == null || strEmpPK.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Chave da Empresa esta vazia ou invalida.");

            if (strEmpCO == null || strEmpCO.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Identificacao de PDV esta vazio ou invalido.");

            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals(""))
                throw new TelleviaWebServiceException(
                        "O parametro de Versao do GNE esta vazio ou invalido.");

            if (iQtdeDoc <= 0)
                throw new TelleviaWebServiceException(
                        "O parametro de Quantidade de Documentos esta invalido.");

            // -------------------------------------------------------------------------------------
            // CRIAÇÃO DO ENVELOPE DA REQUISIÇÃO
            // -------------------------------------------------------------------------------------
            // Variaveis uteis
            final String[] URL_WSDL = { "",
                    "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
                    "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
                    "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };
            final String NAMESPACE = "InvoiCy";
            final String METHOD_NAME = "Execute";
            final String SOAP_ACTION = "InvoiCy/Execute";

            // Responsavel por comunicacao
            HttpTransportSE androidHttpTransport;
            // An empty configured address falls back to the built-in table, so tipoAmbiente must
            // then be 1, 2 or 3. Index 0 has no address.
            String endServidorWS = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1);
            if (endServidorWS.equals(""))
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], getTimeout());
            else
                androidHttpTransport = new HttpTransportSE(endServidorWS, getTimeout());

            // App de solicitacao
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // CABEÇALHO
            // ---------------------------------------------------------------------------------
            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");

            // Informacoes
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
            Informacoes.addProperty("Texto", xmlInformacoes);

            // Cabecalho
            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);
            InvoiCy.addProperty("Cabecalho", Cabecalho);

            // Item
            InvoiCy.addProperty("Informacoes", Informacoes);

            // DADOS
            // ---------------------------------------------------------------------------------
            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");

            // QTDE de Documento
            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");

                // remove a acentuacao
                strXmlDadosEnvio[i] = Utils.retirarAcentuacao(strXmlDadosEnvio[i]);

                // mantem apenas o conteudo anterior ao primeiro "\r"
                int pulaLinha = strXmlDadosEnvio[i].indexOf("\r");
                // The caller's array is changed in place, so after the call it holds the stripped
                // and truncated documents. It must hold at least iQtdeDoc entries.
                strXmlDadosEnvio[i] = pulaLinha == -1 ? strXmlDadosEnvio[i]
                        : strXmlDadosEnvio[i].substring(0, pulaLinha);

                // adiciona o itens
                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);
                DadosItem.addProperty("Parametros", strParam);
                Dados.addProperty("DadosItem", DadosItem);
            }

            InvoiCy.addProperty("Dados", Dados);

            // ADICIONA TODOS OS ITENS
            if (tipoAmbiente == 3)
                request.addProperty("Recepcaows", InvoiCy);
            else
                request.addProperty("Invoicyrecepcao", InvoiCy);

            // -------------------------------------------------------------------------------------
            // REQUISICAO DO ENVELOPE
            // -------------------------------------------------------------------------------------
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // VER11
            envelope.setOutputSoapObject(request); // setOutputSoapObject
            // Encode the body the way .NET SOAP services expect.
            envelope.dotNet = true;

            log(1, "Inicia verificacao");
            // Chamada WebService
            Object objResponse = null;
            androidHttpTransport.call(SOAP_ACTION, envelope);

            // ------------------------------------------
            // Mensagens
            // ------------------------------------------
            objResponse = envelope.getResponse();

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null)
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");

            // Verificação Objeto Saop
            if (objResponse instanceof SoapObject) {

                SoapObject objSoap;
                // Expected response path is Mensagem/MensagemItem/Codigo. A missing node throws
                // here and is handled by the generic catch.
                objSoap = (SoapObject) ((SoapObject) objResponse).getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                // Código de retorno
                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
                // Only "999" counts as a good answer. With throwErro false any other server code
                // is returned as is, so callers map codes such as 606, 607 and 203 themselves.
                if (!codigo.toString().equals("999")) {
                    if (throwErro) {
                        SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                        // This exception does not leave the method as it is: it reaches one of the
                        // catch blocks below and is handled like any other failure.
                        throw new TelleviaException(descricao.toString());
                    }
                    else
                        return Integer.parseInt(codigo.toString());
                }
            }

        } catch (TelleviaWebServiceException dwse) {
            // With TRATAEXCECAO "FALSE" failures come back as return codes; otherwise a
            // TelleviaException is thrown.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            else {
                log(1, "Erro webservice");
                throw new TelleviaException("ERRO!");
            }
        } catch (Exception e) {
            String msgErro = e.toString();
            // Any exception whose text contains "500" ends the check here with 0, before
            // contingency handling runs; rStatusWS_NFCe then turns that 0 into 1.
            if (msgErro.contains("500"))
                return 0;
            // The return value is ignored. If this returns without throwing and TRATAEXCECAO is
            // not FALSE, execution falls through to the success log and 0 is returned.
            fnVerificarExceptionWS(e, throwErro);
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
        }
        log(1, "Verificacao de Status feita com sucesso");
        return 0;
    }

    // Trata a excecao da comunicacao com o WebService, entrando em contingencia quando for o caso
    private int fnVerificarExceptionWS(Exception e, boolean throwErro) {
        log(1, "Verificando erro ao emitir a nota");
        int iRetorno = -1;
        log(16, "Exception retornada para tratamento = " + e.getMessage());
        String strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // An SP emitter never enters contingency. Every failure from there ends in code -301,
        // before any of the checks below.
        if (strUF.equals("SP"))
            throw new TelleviaException(-301,
                    "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        String msgErro = e.toString();
        String procuraErro = "(.*?)Unable to resolve host(.*?)";
        // Try to reconnect before the error is classified. Failures are ignored, and the 300 ms
        // pause runs first.
        if (!comm.isConnected()) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception e1) {
            }
        }
        // The lazy prefix and suffix make find() act like a plain "contains" test on the message.
        Pattern p = Pattern.compile(procuraErro);
        Matcher m = p.matcher(msgErro);

        // ==========================================================================================
        // Erro de resolucao de host
        // ==========================================================================================
        if (m.find()) {
            if (throwErro) {
                contingenciaOffline = true;
                iRetorno = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
            }
            else
                throw new TelleviaException(-14, msgErro);
        }

        if (msgErro.contains("Encerramento com descarte gerado"))
            throw new TelleviaException(7, msgErro);

        // Exact match, and only when errors are to be thrown.
        if (throwErro && msgErro.equals("illegal property: Documentos"))
            throw new TelleviaException(-1, "NFCe nao autorizada");

        // ==========================================================================================
        // HTTP request failed, HTTP status: 500
        // ==========================================================================================
        if (msgErro.equals("HTTP request failed, HTTP status: 500"))
            iRetorno = 1;
        // ==========================================================================================
        // TIMEOUT
        // ==========================================================================================
        else if (e.toString().contains("Read timed out")
                || e.toString().contains("I/O error during system call, Connection timed out")) {
            // On a cancellation timeout, the data is read back from the stored cancellation XML
            // and the note is cancelled offline. Success (1) is reported as -16.
            if (getTipoEnvio().equals("CANC")) {
                log(16, "TIMEOUT do servidor, resposta nao encontrada");

                String pszLocalArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
                String pszCancelamentoXML = Utils.fnLerLocalArquivo("XMl_Cancelamento.xml",
                        pszLocalArquivos, 1);

                String pszNNF = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "NtfNumero");
                String pszSerie = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "NtfSerie");
                String pszChaAcesso = Utils.fnRetornarValorTagXML(pszCancelamentoXML, "ChaAcesso");
                String pszJustificativa = Utils.fnRetornarValorTagXML(pszCancelamentoXML,
                        "EvexJust");

                iRetorno = tCFCancelarOffLine_NFCe(pszNNF, pszSerie, pszChaAcesso, pszJustificativa);

                if (iRetorno == 1)
                    iRetorno = -16;
                log(16, "Cancelamento gerado em contingencia offline");
            }
            else {
                // When the sender is already in offline contingency, no new contingency file is
                // made and -16 is returned.
                if (!nf.bEnvioContingenciaOffline) {
                    log(16, "TIMEOUT do servidor, resposta nao encontrada");

                    int iAux = 0;

                    contingenciaOnline = true;
                    // Seta o processo como contingencia
                    String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
                    String pszNNF = Utils.pesquisarValor("IDE\\nNF",
                            1);
                    String pszSerie = Utils.pesquisarValor("IDE\\Serie", 1);
                    String strtpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    String strNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
                    String strNaoReenvioCont = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1);

                    // With NaoReenvioCont "1", a note already in tpEmis 9 is written as an offline
                    // file. Otherwise a discard for the current number is stored and tpEmis is
                    // switched to 9, with code 7.
                    if (strNaoReenvioCont.equals("1")) {
                        if (strtpEmis.equals("9")) {
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                            StringBuffer strBufferImpressao = new StringBuffer();
                            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, strBufferImpressao, nomeImpressora_Nfce.toString(), "");
                        } else {
                            log(16, "NaoReenvioCont [ 1 ]");
                            String strDescarte = nf.fnGerarDescarte(pszNNF, pszSerie);
                            nf.fnCriptografarContOff(strDescarte, "DescarteNum" + pszNNF + pszSerie + ".tmp", pszCNPJ);
                            log(16, "Gerando descarte temporario para nota " + pszNNF + " da serie " + pszSerie);
                            Utils.RegAlterarValor("IDE\\tpEmis", "9", 1);
                            iRetorno = 7;
                        }

                        //Incrementando numeracão da nota
                        if (strNumeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            // Integer.valueOf throws NumberFormatException if nNF in the registry
                            // is not numeric.
                            iAux = Integer.valueOf(pszNNF) + 1;
                            Utils.RegAlterarValor("IDE\\nNF", "" + iAux,
                                    1);
                            log(16, "Numero da proxima nota [ " + iAux + " ]");
                        }
                    }
                    else {
                        // Verifica se é substituição
                        if (strtpEmis.equals("1")) {
                            // Built from pszNNF as read above, so the substitution names the
                            // original number even if nNF is advanced next.
                            String pszParametroEnvio = "<SubstituirDocumento><CNPJ_emit>" + pszCNPJ + "</CNPJ_emit><nNF>"
                                    + pszNNF + "</nNF><serie>" + pszSerie + "</serie></SubstituirDocumento>";

                            String strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
                            //Incrementando somente se estiver com a opção de mudar a numeração da série da contingencia
                            if(strAux.equals("N")) {
                                iAux = Integer.valueOf(pszNNF) + 1;
                                Utils.RegAlterarValor("IDE\\nNF", "" + iAux, 1);
                                log(16, "Alterando o numero da nota para geracao em contingencia..");
                            }
                            else
                                iAux = Integer.valueOf(pszNNF);

                            String pszContingenciaXML = nf.fnIniciarContingencia(true);
                            log(16, "Gerado arquivo de contingencia");
                            log(16, "XML gerado em contingencia [ " + pszContingenciaXML + " ]");

                            String pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
                            nf.fnCriptografarContOff(pszParametroEnvio, pszChaveAcesso + ".ctgParam", pszCNPJ);
                            log(16, "Gerado arquivo com parametros de substituicao de nota");
                        }
                        else {
                            iAux = Integer.valueOf(pszNNF);
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                        }

                        //Incrementando numeracão da nota
                        if (strNumeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            iAux++;
                            Utils.RegAlterarValor("IDE\\nNF", "" + iAux,
                                    1);
                            log(16, "Numero da proxima nota [ " + iAux + " ]");
                        }

                        StringBuffer strBufferImpressao = new StringBuffer();
                        iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, strBufferImpressao, nomeImpressora_Nfce.toString(), "");
                        contingenciaOnline = false;
                    }
                    String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
                    // AvisoContingencia "1" turns a successful contingency (1) into 5, so the
                    // caller can show a warning.
                    if (pszAvisoContingencia.equals("1") && iRetorno == 1)
                        iRetorno = 5;
                    // Every timeout outside cancellation that is not already offline ends here
                    // with an exception, carrying 1, 5 or the file generation result.
                    throw new TelleviaException(iRetorno,
                            "Encerramento realizado em Contingencia Offline devido Timeout de conexao");
                }
                else
                    iRetorno = -16;
            }
        }
        // ==========================================================================================
        // ERROS RELACIONADOS A COMUNICACAO COM A INTERNET
        // ==========================================================================================
        else if (msgErro.contains("O Stream nao pode ser fechado corretamente")
                || msgErro.toString().contains("SSL handshake aborted")) {
            contingenciaOffline = true;
            iRetorno = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
        }
        // ==========================================================================================
        // ERROS DE EXCECAO
        // ==========================================================================================
        else {
            procuraErro = "O parametro de (.*?) esta vazia ou (.*?)";
            p = Pattern.compile(procuraErro);
            m = p.matcher(e.toString());
            // Parametro de envio vazio ou invalido
            if (m.find()) {
                // -99 marks an empty or invalid parameter rather than a communication error.
                return -99;
            }
            else {
                if (throwErro) {
                    procuraErro = "(.*?)SocketTimeoutException(.*?)";
                    p = Pattern.compile(procuraErro);
                    m = p.matcher(e.toString());
                    // Timeout de socket
                    if (m.find()) {
                        contingenciaOffline = true;
                        iRetorno = fnIniciarContingencia(-14, "");
                        throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
                    }
                    procuraErro = "(.*?)Network is unreachable(.*?)";
                    p = Pattern.compile(procuraErro);
                    m = p.matcher(e.toString());
                    if(m.find()) {
                        contingenciaOffline = true;
                        iRetorno = fnIniciarContingencia(-14, "");
                        throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia offline");
                    }
                    String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
                    // Same switch for online contingency: 3 with the warning enabled, 1 without.
                    if (pszAvisoContingencia.equals("1"))
                        iRetorno = 3;
                    else
                        iRetorno = 1;
                    throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia online");
                }
                else
                    iRetorno = -14;
            }
        }
        // Reached only with throwErro false or for a 500 status. Results are -14 (host or
        // network), 1 (status 500), -16 (timeout while already offline) or -1.
        return iRetorno;
    }

    /**
     * General: Consultar se a NFC-e esta disponivel para utilizacao.
     * 
     **/
    public int rStatusWS_NFCe() {
        log(1, "rStatusWS_NFCe()");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            String HabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            // With SAT enabled, the web service is not contacted. Status 10000 from the SAT means
            // operational and is reported as 1.
            if (HabilitarSAT.equals("1")) {
                if (!iniciadoSAT)
                    construtorSAT();

                sat.abrirComunicacao(getContext());
                iRetorno = sat.ConsultarStatusOperacional();

                log(16, "Status retornado pelo SAT [ " + iRetorno + " ]");

                if (iRetorno != 10000)
                    throw new TelleviaException(iRetorno, "Erro de Comunicacao com o SAT");

                iRetorno = 1;
            }
            else {
                nf.GerarXmlAuxiliar();
                // A fixed test document is enough to check that the service answers. resp receives
                // nothing that is read.
                String[] xml = { "<teste>testaComunicacao</teste>" }, resp = new String[2];
                memorizarInformacoesEnvioNfce();
                String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
                // A non-numeric TipoAmbiente throws NumberFormatException, which the
                // TelleviaException handler below does not catch.
                int tipoAmb = Integer.valueOf(pszTipoAmbiente);
                // throwErro false makes server codes come back as numbers instead of exceptions,
                // and keeps the timeout and host branches from starting contingency.
                iRetorno = wsVerificaStatusNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(),
                        empCK_Nfce.toString(), "", "1.0", 1, resp, tipoAmb, false, false);
    
                // Server codes are translated into this library's negative return codes. Other
                // values pass through.
                if (iRetorno == 606)
                    iRetorno = -8;
                else if (iRetorno == 607)
                    iRetorno = -9;
                else if (iRetorno == 203)
                    iRetorno = -2;
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rStatusWS_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
            else {
                log(16, "rStatusWS_NFCe (" + e.getMessage() + ")");
                throw e;
            }
        }
        // 0 means the service answered without a server error code, so it is reported as
        // available.
        if (iRetorno==0)
            iRetorno = 1;
        log(16, "rStatusWS_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * General Informar qual a data e quantos dias faltam para o vencimento do certificado digital
     * utilizado na emissao das NFC-e.
     * 
     */
    public int rValidadeCertificado_NFCe(char[] szDataVenc, char[] szDiasRestante)
            throws TelleviaException, UnsupportedEncodingException {
        log(1, "rValidadeCertificado_NFCe( , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            String pszTipoAmbiente = NFCe.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
            String pszCNPJEmitente = NFCe.pesquisarValor("EMIT\\CNPJ", 1);
            String pszUF = NFCe.pesquisarValor("IDE\\cUF", 1);
            String pszXMLConsultaValidadeCertificado[] = new String[1];

            String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Internal codes become the version text the query expects. Any other value is sent
            // unchanged.
            if (strVersaoNT.equals("15002"))
                strVersaoNT = "3.10";
            else if (strVersaoNT.equals("400"))
                strVersaoNT = "4.00";

            pszXMLConsultaValidadeCertificado[0] = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>"+ strVersaoNT + "</Versao><tpAmb>" + pszTipoAmbiente
                    + "</tpAmb><CnpjEmissor>" + pszCNPJEmitente
                    + "</CnpjEmissor><NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal>"
                    + "<Serie></Serie><ChaveAcesso></ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial><DataEmissaoFinal></DataEmissaoFinal><dhUF>"
                    + pszUF + "</dhUF></Consulta>";

            String xmlResp[] = new String[2];
            // Uses the credentials already held in empPK_Nfce, empCO_Nfce and empCK_Nfce; this
            // method does not refresh them.
            iRetorno = wsEnviarCupomNFCe(pszXMLConsultaValidadeCertificado, empPK_Nfce.toString(),
                    empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, xmlResp,
                    Integer.parseInt(pszTipoAmbiente), true, true);

            if (iRetorno == 1) {
                // The answer is read back from the file written by the send, decoded as
                // ISO-8859-1.
                byte[] byteRetornoWS = Utils.lerArquivoBytes("RetornoWS.xml");
                String pszRetornoWS = new String(byteRetornoWS, "ISO-8859-1");

                String pszCertDtaVencimento = Utils.fnRetornarValorTagXML(pszRetornoWS, "CertDtaVencimento");
                String pszCertDiasValido = Utils.fnRetornarValorTagXML(pszRetornoWS, "CertDiasValido");
                if (pszCertDtaVencimento.isEmpty() || pszCertDiasValido.isEmpty())
                    throw new TelleviaException(-1,
                            "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");

                // The expiry arrives as yyyy-MM-dd and is written as dd-MM-yyyy. szDataVenc needs
                // room for 10 chars, and no terminator is added.
                String pszDia = pszCertDtaVencimento.split("-")[2];
                String pszMes = pszCertDtaVencimento.split("-")[1];
                String pszAno = pszCertDtaVencimento.split("-")[0];

                szDataVenc[0] = pszDia.charAt(0);
                szDataVenc[1] = pszDia.charAt(1);
                szDataVenc[2] = '-';
                szDataVenc[3] = pszMes.charAt(0);
                szDataVenc[4] = pszMes.charAt(1);
                szDataVenc[5] = '-';
                szDataVenc[6] = pszAno.charAt(0);
                szDataVenc[7] = pszAno.charAt(1);
                szDataVenc[8] = pszAno.charAt(2);
                szDataVenc[9] = pszAno.charAt(3);

                Utils.fnStringToChar(pszCertDiasValido,szDiasRestante);
                if (iRetorno==0)
                    iRetorno = 1;
            }
            else
                throw new TelleviaException(-1, "Erro na consulta ao WebService");
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
            else {
                log(16, "rValidadeCertificado_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rValidadeCertificado_NFCe(" + iRetorno + ")");
        return iRetorno;
    }
}
