package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for NFC-e operations. Each method below calls construtorNFCe when iniciadoNFCe is
 * false, so nf can be used right after that check. Most public methods follow TRATAEXCECAO: when
 * the setting is "FALSE", a TelleviaException is turned into its code as the return value.
 */
public class TelleviaMobile {
    private NFCe nf;
    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    // Parâmetros de envio da NFC-e lidos da configuração
    private StringBuilder nomeImpressora_Nfce, tipoAmbiente_Nfce, empCK_Nfce, empPK_Nfce, empCO_Nfce;

    /**
     * Lê da configuração o tipo de ambiente, os dados da empresa (EmpCK, EmpPK, EmpCO) e o nome da impressora
     * e os guarda em memória para o envio ao web service.
     */
    void memorizarInformacoesEnvioNfce() {
        char[] nomeImp = new char[100];
        char[] empCK = new char[100];
        char[] empCO = new char[100];
        char[] empPK = new char[100];
        char[] tipoAmb = new char[100];
        NFCe.retornarValorTag("CONFIGURACAO\\TipoAmbiente", tipoAmb, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1);
        NFCe.retornarValorTag("CONFIGURACAO\\Impressora", nomeImp, 1);
        // String.valueOf(char[]) keeps all 100 slots, and trim() drops characters up to ' ', which
        // includes the unused '\0' padding. A short value such as "2" comes back as "2".
        empCK_Nfce = new StringBuilder(String.valueOf(empCK).trim());
        empPK_Nfce = new StringBuilder(String.valueOf(empPK).trim());
        empCO_Nfce = new StringBuilder(String.valueOf(empCO).trim());
        tipoAmbiente_Nfce = new StringBuilder(String.valueOf(tipoAmb).trim());
        nomeImpressora_Nfce = new StringBuilder(String.valueOf(nomeImp).trim());
    }

    /**
     * Envia um documento XML ao web service.
     * @param xmlEnvio - XML a ser enviado.
     * @param xmlParametro - XML com os parâmetros da consulta.
     * @param xmlResp - Array que recebe as respostas do web service.
     * @param utilizarRespostaWS - Se verdadeiro, preenche as informações estendidas a partir da resposta.
     * @param throwError - Repassado ao envio para indicar se erros geram exceção.
     * @return String[] - As respostas recebidas (o próprio xmlResp).
     * @throws TelleviaException - Em caso de falha.
     */
    private String[] envioWSDadosXMLAuxiliar(String xmlEnvio, String xmlParametro, String[] xmlResp, boolean utilizarRespostaWS, boolean throwError) throws TelleviaException {
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            String[] strXmlEnvio = new String[1];
            // The configuration is read again on every send, so changes to the environment or
            // company keys apply to the next request without re-initialising.
            this.memorizarInformacoesEnvioNfce();
            // Integer.valueOf throws NumberFormatException when TipoAmbiente is empty or not
            // numeric. That exception is not a TelleviaException, so the public methods pass it on
            // whatever TRATAEXCECAO says.
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            // The single document is wrapped in a one-element array, and the count below is 1 to
            // match it.
            strXmlEnvio[0] = xmlEnvio;

            wsEnviarCupomNFCe(strXmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), xmlParametro, "1.0", 1, xmlResp, tipoAmb, utilizarRespostaWS, throwError);

            // Only the single-document path fills the extended info, and only after the send has
            // returned without an exception.
            if (utilizarRespostaWS) {
                nf.fnPreencherInfoEstendida();
            }
            return xmlResp;

        } catch (TelleviaException de) {
            throw de;
        }
    }

    /**
     * Envia vários documentos XML ao web service.
     * @param xmlEnvio - XMLs a serem enviados.
     * @param xmlParametro - XML com os parâmetros da consulta.
     * @param qtd - Quantidade de documentos.
     * @param utilizarRespostaWS - Se verdadeiro, lê a primeira resposta e grava o protocolo de autorização.
     * @param throwError - Repassado ao envio para indicar se erros geram exceção.
     * @return String[] - As respostas recebidas.
     * @throws TelleviaException - Em caso de falha.
     */
    private String[] envioWSDadosXMLAuxiliar(String[] xmlEnvio, String xmlParametro, int qtd, boolean utilizarRespostaWS, boolean throwError) throws TelleviaException {
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            // One response slot per document, so qtd must not exceed xmlEnvio.length.
            String[] strXmlResp = new String[qtd];
            this.memorizarInformacoesEnvioNfce();
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            wsEnviarCupomNFCe(xmlEnvio, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), xmlParametro, "1.0", qtd, strXmlResp, tipoAmb, utilizarRespostaWS, throwError);

            if (utilizarRespostaWS) {
                // Only the first response is used for the authorization return, even when qtd is
                // greater than 1.
                nf.preencherInfoRetWS(strXmlResp[0], tipoAmb, 1);
                // The protocol is stored only when retWS[1] is non-empty, so a response without
                // one keeps the previously stored value.
                if (!NFCe.retWS[1].equals("")) {
                    NFCe.RegAlterarValor("NFCE\\ProtocoloAutorizacao", NFCe.retWS[1], 1);
                }
            }
            return strXmlResp;

        } catch (TelleviaException de) {
            throw de;
        }
    }

    /**
     * Retorna o código e a descrição do último aviso de erro da NFC-e.
     * @param pszCod - Recebe o código do erro.
     * @param pszDescricao - Recebe a descrição do erro.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rAvisoErro_NFCe(char[] pszCod, char[] pszDescricao) throws TelleviaException {
        log(1, "rAvisoErro_NFCe( , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            StringBuilder strCodigoErro = new StringBuilder();
            StringBuilder strDescricaoErro = new StringBuilder();
            iRetorno = nf.fnAvisoErro(strCodigoErro, strDescricaoErro);
            Utils.fnStringToChar(String.valueOf(strCodigoErro), pszCod);
            Utils.fnStringToChar(String.valueOf(strDescricaoErro), pszDescricao);

        } catch (TelleviaException de) {
            // mpConstFramework must hold TRATAEXCECAO. get() returns null for a missing key, and
            // equals would then throw NullPointerException inside this handler.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rAvisoErro_NFCe(" + de.getCode() + ")");
                return (de.getCode());
            } else {
                log(16, "rAvisoErro_NFCe(" + de.getMessage() + ")");
                throw de;
            }

        }
        log(16, "rAvisoErro_NFCe(" + iRetorno + ", Codigo: " + Utils.fnCharToString(pszCod) + " | Descricao: " + Utils.fnCharToString(pszDescricao) + ")");

        return iRetorno;

    }

    /**
     * Consulta o servidor e retorna a diferença de data e hora em pszDif; grava também a versão da NT, a versão do
     * QR Code, os dados do responsável técnico e a série de contingência informados na resposta.
     * @param pszDif - Recebe a diferença de data e hora.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a TRUE ou FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é TRUE nem FALSE.
     */
    public int eCompararDataHora_NFCe(char[] pszDif) throws TelleviaException {
        log(1, "eCompararDataHora_NFCe()");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String xmlResp[] = new String[1];

            String strConsultaXML = nf.fnGerarConsulta("", "", "", "", "", 0);
            // Only the exact declaration followed by CRLF is removed. A declaration ending in LF
            // alone is sent unchanged inside the request.
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String[] retorno;
            // Sent with utilizarRespostaWS false, so extended info is not filled here. With
            // throwError true, failures arrive as TelleviaException.
            retorno = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, true);


            nf.retornaConfHora(retorno[0], pszDif);
            String strRetornoParam = "";
            String nomeTag = "";
            nomeTag = "NTEmVigor";
            // Each setting is written only when its tag is non-empty, so a response without the
            // tag keeps the stored value.
            strRetornoParam = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strRetornoParam.trim().isEmpty()) {
                // iRetorno holds the result of the last write. It stays -1 when neither NTEmVigor
                // nor VersaoQRCode is present, even if the request succeeded.
                iRetorno = NFCe.RegAlterarValor("CONFIGURACAO\\NT\\VersaoNT", strRetornoParam, 1);
            }
            nomeTag = "VersaoQRCode";
            strRetornoParam = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strRetornoParam.trim().isEmpty()) {
                iRetorno = NFCe.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", strRetornoParam, 1);
            }



            String strAux = null;
            String strResponsavelTecnico = null;
            nomeTag = "ResponsavelTecnico";
            strResponsavelTecnico = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            // Once the block exists, all six inner fields are written without an emptiness check,
            // so a missing inner tag stores an empty value.
            if (!strResponsavelTecnico.trim().isEmpty()) {
                nomeTag = "CNPJ";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);

                Utils.RegAlterarValor("infRespTec\\CNPJ", strAux, 1);
                nomeTag = "Contato";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\xContato", strAux, 1);
                nomeTag = "Email";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\email", strAux, 1);
                nomeTag = "Fone";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\Fone", strAux, 1);
                nomeTag = "IdCSRT";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\idCSRT", strAux, 1);
                nomeTag = "CSRT";
                strAux = Utils.fnRetornarValorTagXML(strResponsavelTecnico, nomeTag);
                Utils.RegAlterarValor("infRespTec\\CSRT", strAux, 1);
            }
            nomeTag = "SerieContingencia";
            strAux = Utils.fnRetornarValorTagXML(retorno[0], nomeTag);
            if (!strAux.trim().isEmpty()) {
                Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia", strAux, 1);
            }
            log(16, "eCompararDataHora_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszDif) + ")");

        } catch (TelleviaException de) {
            // Unlike the other methods, both "TRUE" and "FALSE" return the code here. Only any
            // other value rethrows.
            if (mpConstFramework.get("TRATAEXCECAO").equals("TRUE") || mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eCompararDataHora_NFCe(" + de.getCode() + ")");
                return de.getCode();
            } else {
                log(16, "eCompararDataHora_NFCe(" + de.getMessage() + ")");
                throw de;
            }


        }
        return iRetorno;

    }

    /**
     * Verifica as séries normal e de contingência, consulta cada uma no servidor e atualiza a numeração (nNF).
     * @param pszSerie - Série da NFC-e.
     * @param pszCtgSerie - Série de contingência.
     * @return int - Retorno da função ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int confNumSeriesNF_NFCe(String pszSerie, String pszCtgSerie) throws TelleviaException {
        log(1, "confNumSeriesNF_NFCe(" + pszSerie + ", " + pszCtgSerie + ")");
        int iRetorno = -1;
        String strConsultaXML = null;
        String xmlParametro = null;
        String[] resp = null;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            // fnVerificarSeries returns 1 for a valid series. Any other value is returned as is,
            // before anything is sent.
            iRetorno = nf.fnVerificarSeries("Serie", pszSerie);
            // Se  Serie não for válida
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            iRetorno = nf.fnVerificarSeries("ctgSerie", pszCtgSerie);
            // Se  ctgSerie não for válida
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            resp = new String[1];
            // A "NUM" query from "0" to "0" on the series. Its response is passed to
            // fnAtualizarSerieNNF.
            strConsultaXML = nf.fnGerarConsulta("NUM", "0", "0", pszSerie, "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            // Consultar no servidor a série
            this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, resp, true, true);
            // Atualizar a série na numeração (nNF)
            iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSerie, resp[0]);
            // The contingency series is queried only after the normal series has been updated with
            // result 1.
            if (iRetorno != 1) {
                log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
                return iRetorno;
            }
            // Consultar no servidor a série de contingência
            resp = new String[1];
            strConsultaXML = nf.fnGerarConsulta("NUM", "0", "0", pszCtgSerie, "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, resp, true, true);
            // Atualizar a série de contingência na numeração (nNF)
            iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszCtgSerie, resp[0]);
        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "confNumSeriesNF_NFCe(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "confNumSeriesNF_NFCe(" + de.getMessage() + ")");
                throw de;
            }
        }

        log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Consulta notas no servidor e retorna as informações pedidas de cada uma, separadas por ";".
     * @param pszTipoIntervalo - Tipo de intervalo da consulta: DATA, CHAVE ou NUM.
     * @param pszInic - Valor inicial do intervalo.
     * @param pszFim - Valor final do intervalo.
     * @param pszSerie - Série do documento.
     * @param pszChaveAcesso - Chave de acesso do documento.
     * @param pszInfoConsulta - Informação a retornar; várias podem ser unidas por "+".
     * @param pszResposta - Recebe o resultado da consulta.
     * @return int - 1 quando alguma nota foi lida, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rRetornarInformacao_NFCe(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso, String pszInfoConsulta, char[] pszResposta) throws TelleviaException {
        log(1, "rRetornarInformacao_NFCe(" + pszTipoIntervalo + ", " + pszInic + ", " + pszFim + ", " + pszSerie + ", " + pszChaveAcesso + ", " + pszInfoConsulta + ", )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            // The interval type is checked first. An invalid value gives -99 through the same
            // TRATAEXCECAO handling as other errors.
            if (!pszTipoIntervalo.equals("DATA") && !pszTipoIntervalo.equals("CHAVE") && !pszTipoIntervalo.equals("NUM")) {
                TelleviaException de = new TelleviaException(-99, "Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
                throw de;
            }

            nf.GerarXmlAuxiliar();
            // Up to 100 responses are kept. throwError is false, so a failed send is seen here
            // only as an empty first slot.
            String[] xmlResp = new String[100];
            StringBuilder strRetornoCompleto = new StringBuilder();

            String strConsultaXML = nf.fnGerarConsulta(pszTipoIntervalo, pszInic, pszFim, pszSerie, pszChaveAcesso, 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String retorno[] = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, false);
            // An empty first slot means no note came back, and the call ends with -1.
            if (retorno[0] == null) {
                TelleviaException de = new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");
                throw de;
            }
            String[] pszIndices = null;
            // Responses fill the array from the start. The first null slot ends the list.
            for (String pszRetorno : retorno) {
                if (pszRetorno == null) {
                    break;
                }
                pszIndices = null;
                // A "+" splits the request into several items. Items for one note are joined with
                // no separator, and each note ends with ";". For example, "A+B" over two notes
                // gives "a1b1;a2b2;".
                if (pszInfoConsulta.trim().indexOf("+") > -1) {
                    pszIndices = pszInfoConsulta.split("\\+");
                }
                if (pszIndices != null) {
                    for (String pszIndiceConsulta : pszIndices) {
                        strRetornoCompleto.append(nf.fnRetornarInformacao(pszRetorno.trim(), pszIndiceConsulta));
                    }
                } else {
                    strRetornoCompleto.append(nf.fnRetornarInformacao(pszRetorno.trim(), pszInfoConsulta));
                }
                strRetornoCompleto.append(";");
                // The result is 1 once at least one note has been processed, whatever the item
                // text contains.
                iRetorno = 1;
            }

            Utils.fnStringToChar(strRetornoCompleto.toString(), pszResposta);

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ")");
                return (e.getCode());

            } else {
                log(16, "rRetornarInformacao_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rRetornarInformacao_NFCe(" + iRetorno + ", Retorno: " + Utils.fnCharToString(pszResposta) + ")");
        return iRetorno;
    }

    /**
     * Consulta as notas do período e grava em arquivo o XML de cada nota com a situação informada.
     * @param pszDataIni - Data inicial do período.
     * @param pszDataFim - Data final do período.
     * @param pszStatusNF - Código de situação das notas a gravar.
     * @param pszPath - "INTERNO" para gravar no armazenamento interno.
     * @return int - 1 quando algum XML foi gravado, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int rRecuperarXML_NFCe(String pszDataIni, String pszDataFim, String pszStatusNF, String pszPath) throws TelleviaException {
        log(1, "rRecuperarXML_NFCe(" + pszDataIni + ", " + pszDataFim + ", " + pszStatusNF + ", " + pszPath + ")");

        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            // Consultar todas as NFC-e do período
            nf.GerarXmlAuxiliar();
            // Room for 50000 responses. The parameters ask only for the full XML and status, not
            // for links or events.
            String[] xmlResp = new String[50000];
            String strConsultaXML = nf.fnGerarConsulta("DATA", pszDataIni, pszDataFim, "", "", 1);
            strConsultaXML = strConsultaXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";
            String retorno[] = this.envioWSDadosXMLAuxiliar(strConsultaXML, xmlParametro, xmlResp, false, true);
            int i = 0;
            for (String pszRetorno : retorno) {
                // Stops at the first empty slot, the same convention as rRetornarInformacao_NFCe.
                if (i >= retorno.length || null == retorno[i]) {
                    break;
                }
                HashMap<String, String> retornoUTF = nf.xmlBase64ParaUTF(retorno[i]);
                // COD must equal pszStatusNF exactly, as a string. Notes with any other status are
                // skipped.
                if (retornoUTF.get("COD").equals(pszStatusNF)) {
                    // Only the exact text "INTERNO" selects internal storage. Any other value,
                    // including "interno", selects the alternative.
                    boolean armazInt = pszPath.equals("INTERNO") ? true : false;
                    // The file is named after the access key, so the same note fetched again uses
                    // the same name.
                    nf.gravarArquivoTXTXml(retornoUTF.get("XML"), retornoUTF.get("CHAVE") + ".xml", armazInt);
                    // Stays -1 when no note in the period has the requested status.
                    iRetorno = 1;
                }
                i++;
            }

        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rRecuperarXML_NFCe(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "rRecuperarXML_NFCe(" + de.getMessage() + ")");
                throw de;
            }
        }
        log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Atualiza o XML do arquivo com os parâmetros alterados e, se pedido, o envia.
     * @param pszPathArq - Caminho do arquivo a atualizar.
     * @param pszParametrosAlterados - Parâmetros a alterar no XML.
     * @param pszEnvio - "1" para enviar o XML atualizado.
     * @return int - 1 quando o XML foi enviado, ou, com TRATAEXCECAO igual a FALSE, o código do erro.
     * @throws TelleviaException - Em caso de falha, quando TRATAEXCECAO não é FALSE.
     */
    public int eAtualizarEnviarXML_NFCe_Tellevia(String pszPathArq, String pszParametrosAlterados, String pszEnvio) throws TelleviaException {
        log(1, "eAtualizarEnviarXML_NFCe_Tellevia(" + pszPathArq + ", " + pszParametrosAlterados + ", " + pszEnvio + ")");

        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String xmlAtualizado = nf.atualizarXML(pszPathArq, pszParametrosAlterados);
            String[] resp = new String[1];
            log(16, "XML atualizado para envio [ " + xmlAtualizado + " ]");
            // Verificar se é para enviar
            if (pszEnvio.equals("1")) {
                // This removes the declaration without its line break, and the next line removes
                // every CRLF. The XML is therefore sent as a single line.
                xmlAtualizado = xmlAtualizado.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                xmlAtualizado = xmlAtualizado.replace("\r\n", "");
                // An empty parameter string is sent, and the extended info is filled from the
                // response.
                this.envioWSDadosXMLAuxiliar(xmlAtualizado, "", resp, true, true);
                if (resp != null) {
                    iRetorno = 1;
                }
            }

        } catch (TelleviaException de) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + de.getCode() + ")");
                return de.getCode();

            } else {
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + de.getMessage() + ")");
                throw de;
            }
        }
        log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");
        return iRetorno;
    }
}
