package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Framework entry points for NFC-e. Each public method initialises NFCe on first use, logs with
 * level 1 on entry and level 16 on exit, and returns an int code.
 */
public class TelleviaMobile {

    /**
     * Set up by construtorNFCe, which every method calls first while iniciadoNFCe is false; nf
     * must not be touched before that.
     */
    private NFCe nf;

    private Map<String, String> mpConstFramework;

    private boolean iniciadoNFCe = false;

    /**
     * Read with Integer.valueOf before verifying contingency replies, so it must hold an integer
     * text.
     */
    private StringBuilder tipoAmbiente_Nfce;

    /**
     * Envia ao WebService um documento emitido em contingência offline (.ctg)
     * e devolve nos parâmetros as informações do retorno.
     *
     * @return código do retorno do envio ou da verificação do retorno.
     */
    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie, char[] psznNF,
            char[] pszProtocolo, char[] pszChaveAcesso, char[] pszSitCodigo) {
        log(1, "tEnvioUnitContingenciaOffLine_NFCe( , , , , , , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The offline flag and the "CTG" send type are set before GerarXmlAuxiliar and the
            // send, and are cleared only at the end of the try block.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            String[] xmlResp = new String[1];
            String[] retorno = nf.procuraDescripto(".ctg");
            // os parametros do documento ficam cifrados num arquivo .ctgParam de mesmo nome
            String pszNomeCTGPARAM = retorno[1].replace(".ctg", ".ctgParam");
            byte[] bParametroCriptografado = Utils.lerArquivoBytes(pszNomeCTGPARAM);
            String pszParametro = "";
            // Without a .ctgParam file the document is still sent, with an empty parameter string.
            if (bParametroCriptografado != null) {
                // The parameter file is deciphered with the emitter CNPJ read from the
                // configuration, so that value must match the one in use when the file was
                // written.
                String pszEmitCNPJ = NFCe.pesquisarValor("EMIT\\CNPJ", 1);
                pszParametro = NFCe.fnDescriptografarContOff(bParametroCriptografado, pszEmitCNPJ);
                pszParametro = pszParametro.trim();
            }
            String pszEnvioXML = retorno[0].trim();
            String[] xmlRetorno = envioWSDadosXMLAuxiliar(pszEnvioXML, pszParametro, xmlResp, true, false);
            // tipoAmbiente_Nfce must hold an integer text; Integer.valueOf throws
            // NumberFormatException otherwise, and the catch below handles only TelleviaException.
            int iTipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
            iRetorno = nf.fnSepararInfoContingenciaUnit(xmlRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                    pszChaveAcesso, pszSitCodigo);
            // The return is checked against the stored document only when separating the reply
            // gave 1; any other value is returned as it is.
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(retorno[0], xmlRetorno[0], retorno[1], iTipoAmbiente);
            }
            // These resets run only when no TelleviaException escapes; on the catch path the offline
            // flag and the send type stay as set above.
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;
        } catch (TelleviaException e) {
            // em caso de erro, devolve as informacoes do proprio documento e a chave tirada do nome do arquivo
            if (e.getCode() != 0) {
                // Reads the same .ctg again, so the output parameters describe the pending
                // document itself rather than a web service reply.
                String[] pszRetorno = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(pszRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                        pszChaveAcesso, pszSitCodigo);
                // The access key is the file name up to the first dot, so "123.ctg" gives "123";
                // this overwrites any key filled in by the line above.
                Utils.fnStringToChar(pszRetorno[1].split("\\.")[0], pszChaveAcesso);
                iRetorno = e.getCode();
            }
            // Error policy shared by every method: with TRATAEXCECAO equal to "FALSE" the
            // exception code is logged and returned, otherwise the exception is rethrown. The key
            // must be present in mpConstFramework, since get returning null makes equals throw
            // NullPointerException.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + iRetorno + ", " + Utils.fnCharToString(pszCNPJEmit) + ", "
                + Utils.fnCharToString(pszSerie) + ", " + Utils.fnCharToString(psznNF) + ", "
                + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", "
                + Utils.fnCharToString(pszSitCodigo) + ")");
        return iRetorno;
    }

    /**
     * Envia ao WebService um cancelamento gravado em contingência offline
     * (.ctgCanc) e devolve nos parâmetros as informações do retorno.
     *
     * @return código do retorno do envio ou da verificação do retorno.
     */
    public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszCNPJEmit, char[] pszSerie, char[] psznNF,
            char[] pszProtocolo, char[] pszChaveAcesso, char[] pszSitCodigo) {
        log(1, "tEnvioUnitContingenciaCancOffLine_NFCe( , , , , , , )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            String[] retorno = nf.procuraDescripto(".ctgCanc");
            String[] xmlResp = new String[1];
            String[] xmlRetorno = envioWSDadosXMLAuxiliar(retorno[0].trim(), "", xmlResp, true, false);
            int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            iRetorno = nf.fnSepararInfoContingenciaUnit(xmlRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                    pszChaveAcesso, pszSitCodigo);
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(retorno[0], xmlRetorno[0], retorno[1], tipoAmb);
            }
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;
        } catch (TelleviaException e) {
            if (e.getCode() != 0) {
                String[] pszRetorno = nf.procuraDescripto(".ctgCanc");
                nf.fnSepararInfoContingenciaUnit(pszRetorno[0], pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
                        pszChaveAcesso, pszSitCodigo);
                Utils.fnStringToChar(pszRetorno[1].split("\\.")[0], pszChaveAcesso);
                iRetorno = e.getCode();
            }
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetorno + "," + Utils.fnCharToString(pszCNPJEmit) + ", "
                + Utils.fnCharToString(pszSerie) + ", " + Utils.fnCharToString(psznNF) + ", "
                + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", "
                + Utils.fnCharToString(pszSitCodigo) + ")");
        return iRetorno;
    }

    /**
     * Envia ao WebService os cancelamentos gravados em contingência offline
     * (.ctgCanc).
     *
     * @param iQtdDocsContingencia quantidade de documentos a enviar; se 0,
     * envia todos os encontrados.
     * @return código do retorno da última verificação.
     */
    public int tEnviarContingenciaCancOffline_NFCe(int iQtdDocsContingencia) {
        log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQtdDocsContingencia + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia, ".ctgCanc");
            // A count of 0 means every file found; for example, 0 with three .ctgCanc files gives
            // 3.
            iQtdDocsContingencia = iQtdDocsContingencia == 0 ? resp.get(0).length : iQtdDocsContingencia;
            // Code 0 means nothing to send; with TRATAEXCECAO equal to "FALSE" the caller gets 0.
            if (iQtdDocsContingencia == 0 || resp.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] pszArquivosLidos = resp.get(0);
            String[] pszNomesArquivos = resp.get(1);
            int iContadorNotasNaoEnviadas = 0;
            StringBuffer pszRetornoErroNF = new StringBuffer();
            // The loop runs over iQtdDocsContingencia entries, indexing the contents array and the
            // names array in step.
            for (int i = 0; i < iQtdDocsContingencia; i++) {
                String[] pszNomeXML = new String[1];
                pszNomeXML[0] = pszNomesArquivos[i];
                String[] pszRetornoWS = new String[1];
                String pszEnvioXML = pszArquivosLidos[i];
                // a data/hora do evento e atualizada para o momento do envio
                String pszDataHoraXML = Utils.fnRetornarValorTagXML(pszEnvioXML, "EveDh");
                SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                String pszDataHoraAtual = sdfData.format(new Date());
                pszEnvioXML = pszEnvioXML.replace(pszDataHoraXML, pszDataHoraAtual).trim();
                envioWSDadosXMLAuxiliar(pszEnvioXML, "", pszRetornoWS, true, false);
                int tipoAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
                // pszRetornoErroNF collects error text across all iterations and ends up in the
                // exception message below.
                iRetorno = nf.fnVerificarRetornoContingencia(1, tipoAmb, pszRetornoWS, pszNomeXML, pszRetornoErroNF);
                if (iRetorno != 1) {
                    log(16, "### Arquivo com erro = " + pszNomeXML[0] + " ###");
                    // A refused file is only counted, so the remaining files are still sent.
                    iContadorNotasNaoEnviadas++;
                }
            }
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;
            if (iContadorNotasNaoEnviadas > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iContadorNotasNaoEnviadas + " ###");
                // The exception carries the return of the last file processed, which need not be
                // one of the refused ones.
                throw new TelleviaException(iRetorno,
                        iContadorNotasNaoEnviadas + " nota(s) nao enviada(s), recusada(s) pelo WebService\n"
                        + pszRetornoErroNF.toString());
            }
            log(16, "tEnviarContingenciaCancOffline_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    /**
     * Envia documentos ao WebService.
     *
     * @param pszDocumentos XML dos documentos ou caminho do arquivo XML.
     * @param pszParametros XML dos parâmetros, caminho do arquivo XML ou vazio.
     * @param iQtdeDoc quantidade de documentos (apenas registrada no log).
     * @param iTipoRetorno se 1 retorna o XML de resposta em pszRetorno, se 2
     * grava a resposta no arquivo documentosRetorno.xml.
     *
     * @return 1 se envio bem sucedido.
     * @throws TelleviaException tTratamentoException
     */
    public int tEnviar_NFCe(String pszDocumentos, String pszParametros, int iQtdeDoc, int iTipoRetorno, char[] pszRetorno) {
        log(1, "tEnviar_NFCe(" + pszDocumentos + ", " + pszParametros + ", " + iQtdeDoc + ", " + iTipoRetorno + ", )");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String[] pszRespostaXML = new String[1];
            String pszEnvioXML = null;
            // Text containing "><" is taken as inline XML and checked first, so slashes inside XML
            // content do not make it a path. Otherwise text containing "/" is read as a file path.
            if (pszDocumentos.contains("><")) {
                pszEnvioXML = pszDocumentos;
            } else if (pszDocumentos.contains("/")) {
                pszEnvioXML = NFCe.fnVerificarPathArquivoXML(pszDocumentos, 1);
            } else {
                throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
            }
            String pszParametrosXML = null;
            if (pszParametros.contains("><")) {
                pszParametrosXML = pszParametros;
            } else if (pszParametros.contains("/")) {
                pszParametrosXML = NFCe.fnVerificarPathArquivoXML(pszParametros, 1);
            } else {
                // Parameters are optional: anything that is neither XML nor a path becomes an
                // empty string.
                pszParametrosXML = "";
            }
            envioWSDadosXMLAuxiliar(pszEnvioXML, pszParametrosXML, pszRespostaXML, false, true);
            // Only 1 and 2 are accepted; any other value raises -99 after the document has already
            // been sent.
            if (iTipoRetorno == 1) {
                char[] charRetorno = pszRespostaXML[0].trim().toCharArray();
                Utils.fnCharToChar(charRetorno, pszRetorno);
                iRetorno = 1;
            } else if (iTipoRetorno == 2) {
                nf.gravarArquivoTXTXml(pszRespostaXML[0].trim(), "documentosRetorno.xml", true);
                iRetorno = 1;
            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tEnviar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tEnviar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tEnviar_NFCe(" + iRetorno + ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        return iRetorno;
    }

    /**
     * O método retorna a quantidade de notas em contingência na aplicação.
     *
     * @return 0 se não houver, ou, a quantidade de documentos em contingência
     * na aplicação.
     * @throws TelleviaException tTratamentoException
     */
    public int rNumDocsContingencia_NFCe() {
        log(1, "rNumDocsContingencia_NFCe()");
        int qtdArquivos = 0;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
            // Only files with the ".ctg" extension are counted here; cancellations are counted by
            // rNumDocsContingenciaCanc_NFCe.
            NFCe.lerArquivosMesmaExt(".ctg", xmlLidos);
            qtdArquivos = xmlLidos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Unlike the other methods this returns -1 rather than the exception code.
                qtdArquivos = -1;
                log(16, "rNumDocsContingencia_NFCe(" + qtdArquivos + ")");
                return qtdArquivos;
            } else {
                log(16, "rNumDocsContingencia_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingencia_NFCe(" + qtdArquivos + ")");
        return qtdArquivos;
    }

    /**
     *
     * O método retorna a quantidade de notas em contingência de cancelamento na
     * aplicação.
     *
     * @return 0 se não houver, ou, a quantidade de documentos em contingência
     * de cancelamento na aplicação.
     * @throws TelleviaException tTratamentoException
     */
    public int rNumDocsContingenciaCanc_NFCe() {
        log(1, "rNumDocsContingenciaCanc_NFCe()");
        int qtdArquivos = 0;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();
            NFCe.lerArquivosMesmaExt(".ctgCanc", xmlLidos);
            qtdArquivos = xmlLidos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                qtdArquivos = -1;
                log(16, "rNumDocsContingenciaCanc_NFC(" + qtdArquivos + ")");
                return qtdArquivos;
            } else {
                log(16, "rNumDocsContingenciaCanc_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingenciaCanc_NFC(" + qtdArquivos + ")");
        return qtdArquivos;
    }

    /**
     * O método adiciona uma mensagem promocional à NFC-e.
     *
     * @param pszMsgContribuinte mensagem do contribuinte.
     * @param pszMsgPromocional mensagem promocional.
     * @return retorno da inclusão da mensagem.
     * @throws TelleviaException
     */
    public int aCFMsgPromocional_NFCe(String pszMsgContribuinte, String pszMsgPromocional) throws TelleviaException {
        log(1, "aCFMsgPromocional_NFCe(" + pszMsgContribuinte + ", " + pszMsgPromocional + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnMensagemPromocional(pszMsgContribuinte, pszMsgPromocional);
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Encerra a NFC-e em andamento.
     *
     * @param pszInfoAdic informações adicionais disponíveis para o cliente.
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=1.
     * @throws br.com.tellevia.framework.mobile.exception.TelleviaException
     */
    public int tCFEncerrar_NFCe(String pszInfoAdic) throws TelleviaException {
        log(1, "tCFEncerrar_NFCe(" + pszInfoAdic + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            iRetorno = nf.fnEncerrarNFCePersistencia(pszInfoAdic);
            // The send type is set to "NFCE" even when the persistence step did not return 1.
            setTipoEnvio("NFCE");
            if (iRetorno == 1) {
                String pszEmissaoOff = NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1);
                // An EmissaoOffLine value of "1" sends the note to contingency instead of
                // generating the XML.
                if (pszEmissaoOff.equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else {
                    String strAux = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    // A tpEmis of "9" selects fnGerarXML(2); every other value selects
                    // fnGerarXML(1).
                    if (strAux.equals("9")) {
                        iRetorno = fnGerarXML(2);
                    } else {
                        iRetorno = fnGerarXML(1);
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Encerra a NFC-e em andamento.
     *
     * @param pszInfoAdic informações adicionais disponíveis para o cliente.
     * @param pszInfoFisco informações adicionais de interesse do fisco.
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=
     * 1.
     * @throws TelleviaException
     */
    public int tCFEncerrarConfigMsg_NFCe(String pszInfoAdic, String pszInfoFisco) throws TelleviaException {
        log(1, "tCFEncerrarConfigMsg_NFCe(" + pszInfoAdic + ", " + pszInfoFisco + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String valor[] = {pszInfoAdic, pszInfoFisco};
            iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(valor);
            setTipoEnvio("NFCE");
            if (iRetorno == 1) {
                String pszEmissaoOff = NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1);
                //caso seja igual a 1, e emitida em OFFLINE
                if (pszEmissaoOff.equals("1")) {
                    // Same flow as tCFEncerrar_NFCe; only the persistence call differs, taking
                    // both messages as an array.
                    iRetorno = fnIniciarContingencia(-14, "");
                } else {
                    String strAux = Utils.pesquisarValor("IDE\\tpEmis", 1);
                    if (strAux.equals("9")) {
                        iRetorno = fnGerarXML(2);
                    } else {
                        iRetorno = fnGerarXML(1);
                    }
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Solicita a inutilização da numeração de psznNFInic a psznNFFim da série
     * pszNSerie.
     *
     * @param psznNFInic número inicial
     * @param psznNFFim número final
     * @param pszNSerie série
     * @param pszJustificativa justificativa da inutilização
     * @return código do retorno tratado a partir do SitCodigo da resposta.
     * @throws TelleviaException
     */
    public int tCFInutilizar_NFCe(String psznNFInic, String psznNFFim, String pszNSerie, String pszJustificativa) throws TelleviaException {
        log(1, "tCFInutilizar_NFCe(" + psznNFInic + ", " + psznNFFim + ", " + pszNSerie + ", " + pszJustificativa + ")");
        int iRetorno = -1;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pszInutilizacaoXML = null;
            // Only the first element is read.
            String[] pszRespostaXML = new String[100];
            String pszSitCodigo;
            pszInutilizacaoXML = nf.fnGerarInutilizacao(psznNFInic, psznNFFim, pszNSerie, pszJustificativa);
            envioWSDadosXMLAuxiliar(pszInutilizacaoXML, "", pszRespostaXML, false, true);
            if (pszRespostaXML != null) {
                pszSitCodigo = Utils.fnRetornarValorTagXML(pszRespostaXML[0], "SitCodigo");
                iRetorno = NFCe.fnTrataRetornoNFCe(pszSitCodigo);
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tCFInutilizar_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + psznNFInic + " a nota " + psznNFFim + " da serie " + pszNSerie + ")");
        return iRetorno;
    }

    /**
     * ”CI” ou vazio – Descartar a nota; ”C” – Cancelar a nota; ”I” –
     * Inutilizar a nota. Com ”C”/”CI” e listas separadas por ';' em número e
     * série, é feito o descarte por substituição.
     *
     * @param psznNF Número da NFC-e
     * @param pszSerie Número do série da NFC-e
     * @param pszOpcao Opção de cancelar, inutilizar ou descartar
     * @return 1 por sucesso ou -1 por erro ou lança uma exceção se retorno !=
     * 1.
     */
    public int tDescartarNota_NFCe(String psznNF, String pszSerie, String pszOpcao) {
        log(1, "tDescartarNota_NFCe(" + psznNF + ", " + pszSerie + ", " + pszOpcao + ")");
        int iRetorno = -1;
        String pszDescarteXML = null;
        String pszRespostaXML[] = new String[1];
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Number and series lists separated by ';' in both, with an option containing "C",
            // select the replacement discard.
            if ((pszOpcao.contains("C") || pszOpcao.contains("CI")) && (psznNF.contains(";") && pszSerie.contains(";"))) {
                pszDescarteXML = nf.fnGerarDescarteSubstituicao(psznNF, pszSerie);
                envioWSDadosXMLAuxiliar(pszDescarteXML, "", pszRespostaXML, false, false);
                if (pszRespostaXML != null) {
                    iRetorno = 1;
                }

            } else {
                // A ';' list in only one of number and series is rejected with -99.
                if ((psznNF.contains(";") && !pszSerie.contains(";")) || (!psznNF.contains(";") && pszSerie.contains(";"))) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + psznNF + "] e/ou Serie [" + pszSerie + "] invalidos");
                }
                // The plain discard applies only to exactly "CI" or an empty option; other options
                // containing "C" without lists go to the branches below.
                if (pszOpcao.equals("CI") || pszOpcao.equals("")) {
                    pszDescarteXML = nf.fnGerarDescarte(psznNF, pszSerie);
                    envioWSDadosXMLAuxiliar(pszDescarteXML, "", pszRespostaXML, false, false);
                    if (pszRespostaXML != null) {
                        iRetorno = 1;
                    }
                } else if (pszOpcao.equals("C")) {
                    // Cancels with the two middle arguments empty and a fixed justification text.
                    iRetorno = tCFCancelar_NFCe(psznNF, pszSerie, "", "", "Cancelado por entrada em contingencia");
                } else if (pszOpcao.equals("I")) {
                    // The range starts and ends at psznNF, so exactly one number is voided.
                    iRetorno = tCFInutilizar_NFCe(psznNF, psznNF, pszSerie, "Inutilizado por entrada em contingencia");
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                }
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = e.getCode();
                log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
                return e.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
        return iRetorno;
    }
}
