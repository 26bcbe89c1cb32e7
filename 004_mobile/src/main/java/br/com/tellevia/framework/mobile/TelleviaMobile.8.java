package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TelleviaMobile {

    //<editor-fold defaultstate="collapsed" desc=" Atributos ">
    private Context context;
    //Interface com a comunicacao com o equipamento
    private AComunicacao comm;
    private NFCe nf; // Objeto para NFCe
    private NFSe ns; // Objeto para NFSe
    private Map<String, String> mpConstFramework;
    private String nomeFachada;
    private LogMemoria logMemoria;
    private StringBuilder nomeImpressora_Nfce;
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;
    /**
     * Timeout in milliseconds, passed to every HttpTransportSE.
     */
    private int timeOutWS = 10000;
    //</editor-fold>

    // Fila circular em memoria com as linhas de log recebidas do TelleviaLogger
    private class LogMemoria implements ITraceListener {

        private boolean active;
        private int iniFila = 0, finFila = 0, capacidade;
        private String[] logs;

        LogMemoria() {
            active = false;
        }

        void iniciaLog(int capacidade) {
            // A second call on an active log only resizes it; the listener is registered once.
            if (active) {
                if (this.capacidade != capacidade) {
                    modificaCapacidade(capacidade);
                }
                return;
            }
            logs = new String[capacidade];
            TelleviaLogger.getReference().addTraceListener(this);
            active = true;
            TelleviaLogger.getReference().setActive(active);
            this.capacidade = capacidade;
        }

        void fechaLog() {
            if (!active) {
                return;
            }
            // Stops receiving traces, and stored lines are dropped by resetting the indices.
            TelleviaLogger.getReference().removeTraceListener(this);
            iniFila = 0;
            finFila = 0;
            active = false;
        }

        int mostrarLog(String[] log) throws TelleviaException {
            if (isVazio()) {
                throw new TelleviaException("Lista de Logs está Vazia.");
            }
            // A full queue requires an array of capacidade entries, although only capacidade - 1
            // of them are filled. Otherwise the required size is finFila - iniFila.
            if (isCheio()) {
                if (log.length < capacidade) {
                    throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente. ["
                            + log.length + " < " + capacidade + "]");
                }
            } else if (log.length < finFila - iniFila) {
                throw new TelleviaException("Array passado por parâmetro não tem tamanho suficiente. ["
                        + log.length + " < " + (finFila - iniFila) + "]");
            }
            int inicial = iniFila, count = 0;
            // The empty case was rejected above, so at least one line is copied. Lines go out
            // oldest first, starting at log[0].
            do {
                log[count] = logs[inicial];
                ++count;
                inicial = (inicial + 1) % capacidade;
            } while (inicial != finFila);
            return 0;
        }

        int resetarLog() {
            // Before iniciaLog there is no array, so there is nothing to clear, and 0 is still
            // returned.
            if (logs == null) {
                return 0;
            }
            iniFila = 0;
            finFila = 0;
            for (int i = 0; i < logs.length; i++) {
                logs[i] = null;
            }
            return 0;
        }

        private void modificaCapacidade(int nCapacidade) {
            String[] aux = logs;

            logs = new String[nCapacidade];
            int inicio = iniFila;
            for (int i = 0; i < nCapacidade; ++i) {
                logs[i] = aux[inicio];
                // This wraps with the old capacity, so capacidade must only be updated after this
                // loop. Copying goes oldest first and stops at the new size or at the end of the
                // queue.
                inicio = (inicio + 1) % capacidade;
                if (inicio == finFila) {
                    break;
                }
            }
            capacidade = nCapacidade;
        }

        private boolean isCheio() {
            // One slot always stays empty so that full and empty can be told apart. With
            // capacidade 4 the queue holds at most 3 lines, and it is full when ini=0 and fin=3,
            // since (3+1)%4 = 0.
            if (iniFila == (finFila + 1) % capacidade) {
                return true;
            }
            return false;
        }

        private boolean isVazio() {
            if (iniFila == finFila) {
                return true;
            }
            return false;
        }

        private void enfileira(String linhaLog) {
            if (isCheio()) {
                // When the queue is full, the start advances before the write, so the oldest line
                // is dropped and the newest are always kept.
                iniFila = (iniFila + 1) % capacidade;
            }
            logs[finFila] = linhaLog;
            finFila = (finFila + 1) % capacidade;
        }

        @Override
        public void traceOcurred(int level, String origem, String logMessage, Date timestamp) {
            // The date part of the line follows the device locale.
            enfileira(timestamp.toLocaleString() + ": [" + origem + "] - " + logMessage);
        }

        @Override
        public boolean check(int level, String origem) {
            if (!origem.equals(nomeFachada)) {
                return false;
            } else if (((level & 1) == 0) && ((level & 0x10) == 0)) {
                return false;
            }
            return active;
        }
    }

    private String tipoEnvio = "";

    //<editor-fold defaultstate="collapsed" desc=" Tipo de Envio ">
    /**
     * Web Services
     */
    private int wsEnviarCupomNFCe(String[] strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK, String strParam, String pszVersaoGNE, int iQtdeDoc,
            String[] strXmlResp, int tipoAmbiente, boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {
        String METHOD_NAME = null;
        String SOAP_ACTION = null;
        String NAMESPACE = null;
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = null;
        String empCKMD5 = "";

        try {
            log(1, "Inicia Web services!");

            // Gerando MD5
            empCKMD5 = nf.gerarMD5(strEmpCK, strXmlDadosEnvio[0].replaceAll("\r\n", ""));
            String xmlInformacoes = nf.gerarXmlInfo(context, 3, 18, 85, 1);

            // Verificar parâmetro EmpPK
            if (strEmpPK == null || strEmpPK.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Chave da Empresa está vazia ou inválida.");
            }

            // Verificar parâmetro EmpCO
            if (strEmpCO == null || strEmpCO.trim().equals("")) {
                throw new TelleviaWebServiceException("O par\ufffdmetro de Identifica\ufffd\ufffdo de PDV est\ufffd vazio ou inv\ufffdlido.");
            }

            // Verificar parâmetro VersaoGNE
            if (pszVersaoGNE == null || pszVersaoGNE.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Versão do GNE está vazio ou inválido.");
            }
            if (iQtdeDoc <= 0) {
                throw new TelleviaWebServiceException("O parâmetro de Quantidade de Documentos está inválido.");
            }

            // Index 0 is empty, so tipoAmbiente must be 1, 2 or 3 to pick a URL. A configured
            // EnderecoServidor overrides this choice.
            final String URL_WSDL[] = {"", "https://app.invoicy.com.br/arecepcao.aspx?wsdl", "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"};
            NAMESPACE = "InvoiCy";
            METHOD_NAME = "Execute";
            SOAP_ACTION = "InvoiCy/Execute";

            String endServidorWS = NFCe.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1);

            if (endServidorWS.equals("")) {
                androidHttpTransport = new HttpTransportSE(URL_WSDL[tipoAmbiente], timeOutWS);
            } else {
                androidHttpTransport = new HttpTransportSE(endServidorWS, timeOutWS);
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
            Informacoes.addProperty("Texto", xmlInformacoes);
            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);

            InvoiCy.addProperty("Cabecalho", Cabecalho);
            InvoiCy.addProperty("Informacoes", Informacoes);

            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");
            for (int i = 0; i < iQtdeDoc; i++) {
                SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");
                // Documents are rewritten in the caller's array: accents are removed and each is
                // cut at the first '\r', so only its first line is sent. The array needs at least
                // iQtdeDoc entries.
                strXmlDadosEnvio[i] = nf.retirarAcentuacao(strXmlDadosEnvio[i]);

                int pulaLinha = strXmlDadosEnvio[i].indexOf('\r');
                strXmlDadosEnvio[i] = (pulaLinha == -1) ? strXmlDadosEnvio[i] : strXmlDadosEnvio[i].substring(0, pulaLinha);

                DadosItem.addProperty("Documento", strXmlDadosEnvio[i]);
                DadosItem.addProperty("Parametros", strParam);
                Dados.addProperty("DadosItem", DadosItem);
            }
            InvoiCy.addProperty("Dados", Dados);

            // Environment 3 expects the payload wrapped in Recepcaows instead of Invoicyrecepcao.
            if (tipoAmbiente == 3) {
                request.addProperty("Recepcaows", InvoiCy);
            } else {
                request.addProperty("Invoicyrecepcao", InvoiCy);
            }

            //Monta envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            //Envio da NFCe
            log(1, "Inicia envio ");
            Object objResponse = null;
            boolean conected = false;
            // For DATEC250 the device communication is closed during the HTTP call and reopened
            // after it. If the call throws, it stays closed until verificarExceptionWS tries
            // iniciar again.
            if (nomeImpressora_Nfce.toString().equals("DATEC250")) {
                comm.fechar();
                androidHttpTransport.call(SOAP_ACTION, envelope);
                comm.iniciar();
            } else {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            }

            objResponse = envelope.getResponse();

            log(1, "NFCe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null) {
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
            }
            if (objResponse instanceof SoapObject) {
                SoapObject objSoap = ((SoapObject) objResponse);
                objSoap = (SoapObject) objSoap.getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");
                // 100 is success, and 109 and 108 lead to contingency handling. Any other code is
                // stored in NFCe.erro and is only thrown when throwErro is set; otherwise the
                // returned documents are still read.
                if (!codigo.toString().equals("100")) {

                    if (codigo.toString().equals("109")) {
                        contingenciaOnline = true;
                        String tpEmis = NFCe.pesquisarValor("IDE\\tpEmis", 1);
                        // tpEmis "9" means contingency is already running, so it is not started
                        // again.
                        if (!tpEmis.equals("9")) {
                            iniciarContingenciaOnline(109);
                        }
                    } else if (codigo.toString().equals("108")) {
                        rotina108(strXmlDadosEnvio);
                    } else {
                        NFCe.erro = Integer.valueOf(codigo.toString());
                        SoapPrimitive descricao = (SoapPrimitive) objSoap.getProperty("Descricao");
                        if (throwErro) {
                            throw new TelleviaException(descricao.toString());
                        }
                    }
                } else {
                    String tpEmis = NFCe.pesquisarValor("IDE\\tpEmis", 1);
                    // A successful send after contingency sets tpEmis back to "1".
                    if (tpEmis.equals("9")) {
                        NFCe.RegAlterarValor("IDE\\tpEmis", "1", 1);
                    }
                }

                objSoap = (SoapObject) objSoap.getProperty("Documentos");
                int qtdRetornos = objSoap.getPropertyCount();
                SoapObject obj;

                for (int i = 0; i < qtdRetornos; i++) {
                    obj = (SoapObject) objSoap.getProperty(i);
                    resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                    log(1, "Pegando resposta webService");
                    // strXmlResp needs one slot per returned document. After the loop, slot 0 is
                    // overwritten with the last one.
                    strXmlResp[i] = resultsRequestSOAP.toString();

                }
                tipoEnvio = "";
                strXmlResp[0] = resultsRequestSOAP.toString();
                Utils.gerarArquivo(strXmlResp[0].trim(), "RetornoWS.xml");
                log(16, "Web Service Executado com sucesso!");
                return 0;
            }

            log(1, "Erro ao pegar resposta");
            throw new TelleviaWebServiceException("Erro ao pegar a resposta. (" + objResponse.toString() + ")");

        } catch (TelleviaWebServiceException dwse) {
            // With TRATAEXCECAO "FALSE" errors return -1; otherwise they become exceptions.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            log(1, "Erro webservice");
            throw new TelleviaException("ERRO!");
        } catch (Exception e) {
            // verificarExceptionWS may throw. If it does not and TRATAEXCECAO is not "FALSE", the
            // method returns 0, as after an HTTP 500.
            verificarExceptionWS(e, throwErro);
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }

        }
        return 0;
    }

    private int wsEnviarCupomNFSe(String strXmlDadosEnvio, String strEmpPK, String strEmpCO, String strEmpCK, String[] strXmlResp, String param,
            boolean lerRetorno, boolean throwErro) throws TelleviaWebServiceException {
        String METHOD_NAME = null;
        String SOAP_ACTION = null;
        String NAMESPACE = null;
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = null;
        String empCKMD5 = "";

        try {
            log(1, "Inicia Web services!");

            // Gerando MD5
            empCKMD5 = ns.gerarMD5(strEmpCK, strXmlDadosEnvio.replaceAll("\r\n", ""));
            ns.gerarXmlInfo(context, 3, 18, 85, 0);

            // Verificar parâmetro EmpPK
            if (strEmpPK == null || strEmpPK.trim().equals("")) {
                throw new TelleviaWebServiceException("O parâmetro de Chave da Empresa está vazia ou inválida.");
            }

            NAMESPACE = "InvoiCy";
            METHOD_NAME = "Execute";
            SOAP_ACTION = "InvoiCy/Execute";

            // NFSe always goes to the homologation endpoint with an empty Informacoes text; the
            // generated info is not sent.
            androidHttpTransport = new HttpTransportSE("https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", timeOutWS);

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject InvoiCy = new SoapObject(NAMESPACE, "InvoiCy");
            SoapObject Informacoes = new SoapObject(NAMESPACE, "Informacoes");
            Informacoes.addProperty("Texto", "");
            SoapObject Cabecalho = new SoapObject(NAMESPACE, "Cabecalho");
            Cabecalho.addProperty("EmpPK", strEmpPK);
            Cabecalho.addProperty("EmpCK", empCKMD5);
            Cabecalho.addProperty("EmpCO", strEmpCO);

            InvoiCy.addProperty("Cabecalho", Cabecalho);
            InvoiCy.addProperty("Informacoes", Informacoes);

            SoapObject Dados = new SoapObject(NAMESPACE, "Dados");
            SoapObject DadosItem = new SoapObject(NAMESPACE, "DadosItem");
            DadosItem.addProperty("Documento", strXmlDadosEnvio);
            DadosItem.addProperty("Parametros", param);
            Dados.addProperty("DadosItem", DadosItem);

            InvoiCy.addProperty("Dados", Dados);

            request.addProperty("Invoicyrecepcao", InvoiCy);

            //Monta envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            //Envio da NFSe
            log(1, "Inicia envio ");
            Object objResponse = null;
            boolean conected = false;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            objResponse = envelope.getResponse();
            // This is written before the null check, so a null response is saved as "null".
            NFSe.gerarArquivo(String.valueOf(objResponse), "retns.txt");

            log(1, "NFCe enviada com sucesso");

            SoapPrimitive resultsRequestSOAP = null;
            if (objResponse == null) {
                throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
            }
            if (objResponse instanceof SoapObject) {
                SoapObject objSoap = ((SoapObject) objResponse);
                objSoap = (SoapObject) objSoap.getProperty("Mensagem");
                objSoap = (SoapObject) objSoap.getProperty("MensagemItem");

                SoapPrimitive codigo = (SoapPrimitive) objSoap.getProperty("Codigo");

                objSoap = (SoapObject) objSoap.getProperty("Documentos");
                int qtdRetornos = objSoap.getPropertyCount();
                SoapObject obj;

                for (int i = 0; i < qtdRetornos; i++) {
                    obj = (SoapObject) objSoap.getProperty(i);
                    resultsRequestSOAP = (SoapPrimitive) obj.getProperty("Documento");
                    log(1, "Pegando resposta webService");
                    strXmlResp[i] = resultsRequestSOAP.toString();

                }
                tipoEnvio = "";
                strXmlResp[0] = resultsRequestSOAP.toString();
                log(16, "Web Service Executado com sucesso!");
                return 0;
            }

            log(1, "Erro ao pegar resposta");
            throw new TelleviaWebServiceException("Erro ao pegar a resposta. (" + objResponse.toString() + ")");

        } catch (TelleviaWebServiceException dwse) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            log(1, "Erro webservice");
            throw new TelleviaException("ERRO!");
        } catch (Exception e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return -1;
            }
            // Any other failure is reported as a communication contingency.
            throw new TelleviaComunicacaoException("Contingencia");
        }
    }

    private void rotina108(String[] xml) {
        String reenviarCont = NFCe.pesquisarValor("NFCE\\NaoReenvioCont", 1);
        for (int i = 0; i < xml.length; i++) {

        }
        // NaoReenvioCont "0" starts online contingency. Any other value discards the current
        // number and series with "CI".
        if (reenviarCont.equals("0")) {
            iniciarContingenciaOnline(108);
        } else {
            String nnf = NFCe.pesquisarValor("IDE\\nNF", 1);
            String serie = NFCe.pesquisarValor("IDE\\Serie", 1);
            tDescartarNota_NFCe(nnf, serie, "CI");
        }
    }

    private void verificarExceptionWS(Exception e, boolean throwErro) {
        // -6 is set first and replaced below depending on the kind of failure.
        NFCe.erro = -6;
        log(1, "Erro webservice");
        String msgErro = e.toString(), procuraErro = "(.*?)Unable to resolve host(.*?)";

        // The device connection is retried once after 300 ms. A failure here is ignored, so the
        // original error still decides the outcome.
        if (comm != null && !((AComunicacao) comm).originLog.equals("NAO_IMPLEMENTADA") && !comm.isConnected()) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception ex) {
            }
        }

        // The pattern is used with find(), so it works as a substring test on the exception text.
        Pattern p = Pattern.compile(procuraErro);
        Matcher m = p.matcher(msgErro);
        // On a DNS failure without throwErro, erro is set to -14 and the error is thrown. With
        // throwErro, offline contingency starts and nothing is thrown.
        if (m.find()) {
            if (!throwErro) {
                NFCe.erro = -14;
                throw new TelleviaException(msgErro);
            }
            contingenciaOffline = true;
            iniciarContingenciaOffline();
        } else if (msgErro.equals("illegal property: Documentos") && throwErro) {
            throw new TelleviaException("NFCe não autorizada.");
        } else {
            // HTTP 500 sets erro to 1 and is not thrown.
            if (msgErro.equals("HTTP request failed, HTTP status: 500")) {
                NFCe.erro = 1;
            } else if (throwErro) {
                procuraErro = "(.*?)SocketTimeoutException(.*?)";
                p = Pattern.compile(procuraErro);
                m = p.matcher(e.toString());
                // A timeout with throwErro enters offline contingency and still throws, so the
                // caller learns the sale was closed offline.
                if (m.find()) {
                    contingenciaOffline = true;
                    iniciarContingenciaOffline();
                    throw new TelleviaException("Encerramento foi feito em Contingência Offline");
                }
                throw new TelleviaWebServiceException("Falha ao realizar o serviço. [CAUSE: " + e.getMessage() + "]");
            } else {
                // Without throwErro, other failures only set erro to -14.
                NFCe.erro = -14;
            }
        }
    }

    public int resetarLog() {
        return logMemoria.resetarLog();
    }

    public int mostrarLog(String[] logs) {
        return logMemoria.mostrarLog(logs);
    }
}
