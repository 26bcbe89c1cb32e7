package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.ArrayList;
import java.util.Map;

public class TelleviaMobile {

    private AComunicacao comm;
    private NFCe nf;

    private Map<String,String> mpConstFramework;

    private boolean iniciadoNFCe = false;
    private StringBuilder nomeImpressora_Nfce;
    private StringBuilder tipoAmbiente_Nfce;

    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;

    public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo,
            String pszInic, String pszFim, String pszSerie,
            String pszChaveAcesso, String pszInfoConsulta,
            String pszPathArqResposta) throws TelleviaException {
        log(1, "rRetornarInformacaoArq_NFCe("
                + pszTipoIntervalo + ", " + pszInic + ", " + pszFim + ", "
                + pszSerie + ", " + pszChaveAcesso + ", " + pszInfoConsulta
                + ", " + pszPathArqResposta + ")");

        int iRetorno = -1;

        try {
            // The NFCe objects are built lazily on first use by any entry point.
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            if (!(pszTipoIntervalo.equals("DATA")
                    || pszTipoIntervalo.equals("CHAVE") 
                    || pszTipoIntervalo.equals("NUM"))){
                throw new TelleviaException(-99,
                        "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
            }
            if(pszPathArqResposta.trim().isEmpty()){
                throw new TelleviaException(-99,"O campo 'pszPathArqResposta' deve ser preenchido");
            }
            nf.GerarXmlAuxiliar();
            String[] xmlResp = new String[100];
            
            StringBuilder tipoDocResposta = new StringBuilder();
            // The XML declaration (with CRLF) is removed so the query can be embedded in the
            // auxiliary request.
            String xmlConsulta = nf.fnGerarConsulta(pszTipoIntervalo, pszInic, pszFim, pszSerie, pszChaveAcesso,1) 
                    .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>"
                    + "<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            String retorno[] = envioWSDadosXMLAuxiliar(xmlConsulta,xmlParametro,xmlResp,false,true);
            // A null first slot means the service gave no response at all.
            if (retorno[0] == null) {
                throw new TelleviaException(-14,"Erro de Comunicacao com o WebService");
            }
            String pszCaminhoENomeArquivo[] = Utils.
                    fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
            String pszRetorno, pszRetornoCompleto, pszNomeArquivo, pszPathArquivo;
            String pszChaveAcessoNFe;
            pszRetornoCompleto = pszNomeArquivo = pszPathArquivo = "";
            if (pszCaminhoENomeArquivo != null) {
                pszPathArquivo = pszCaminhoENomeArquivo[0];
                pszNomeArquivo = pszCaminhoENomeArquivo[1];
            }
            // Responses fill the array from the start, so the first null marks the end.
            for(String pszRetorno2 : retorno){
                pszRetorno = pszRetorno2;
                if(pszRetorno == null){
                    break;
                }
                String pszIndiceConsulta;
                String pszIndices[] = null;
                // Several indices can be joined with "+". For example, "1+5" queries index 1 and
                // then index 5 on each response and concatenates the results.
                if (pszInfoConsulta.trim().contains("+")) {
                    pszIndices = pszInfoConsulta.split("\\+");
                }
                if (pszIndices != null) {
                    for (String pszIndiceConsulta2 : pszIndices) {
                        pszIndiceConsulta = pszIndiceConsulta2;
                        pszRetornoCompleto += nf.fnRetornarInformacao(pszRetorno.trim(),
                                pszIndiceConsulta);
                    }
                }else{
                    pszRetornoCompleto += nf.fnRetornarInformacao(pszRetorno.trim(),
                                pszInfoConsulta);
                    // indice 17: grava o XML completo com a chave de acesso como nome
                    if(pszInfoConsulta.equals("17")){
                        pszChaveAcessoNFe = pszRetornoCompleto.split(Utils.D_PIPE)[1];
                        pszRetorno = pszRetornoCompleto.split(Utils.D_PIPE)[0];
                        iRetorno = Utils.fnGravarLocalArquivo(pszRetorno, pszChaveAcessoNFe,
                                ".xml", pszPathArquivo,1);
                        if (iRetorno != 1) {
                            throw new TelleviaException(iRetorno,"Erro ao tentar gerar arquivo XML ");
                        }
                    }
                }
                // "; " separates the results of consecutive responses in the text file.
                pszRetornoCompleto += "; ";
            }
                if (!pszInfoConsulta.equals("17")) {
                    iRetorno = Utils.fnGravarLocalArquivo(pszRetornoCompleto, pszNomeArquivo,
                            ".txt",pszPathArquivo,1);
                    if (iRetorno != 1) {
                        throw new TelleviaException(iRetorno,"Erro ao tentar gerar arquivo");
                    }
                }
            log(16, "rRetornarInformacaoArq_NFCe(" + iRetorno + ")");


        } catch(TelleviaException e){
            // With TRATAEXCECAO "FALSE", errors come back as return codes. Otherwise the exception
            // is rethrown to the caller.
            if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"rRetornarInformacaoArq_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"rRetornarInformacaoArq_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }

        return iRetorno;
    }
    
    

    private int fnIniciarContingencia(int iTipoContingencia, String pszXMLRetorno)
            throws TelleviaException{
        int iRetorno = -1;

        String strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // Contingency is refused outright for an emitter in SP with code -301, before any
        // contingency branch runs.
        if(strUF.equals("SP")) {
            throw new TelleviaException(-301, "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        }

        // -14 selects offline contingency, while 108 and 109 select online contingency with that
        // code passed on. Any other code leaves the result at -1 without doing anything.
        switch (iTipoContingencia) {
            case -14:
                iRetorno = fnTratarContingenciaOffline();
                break;
            case 108:
                iRetorno = fnTratarContingenciaOnline(108, pszXMLRetorno);
                break;
            case 109:
                iRetorno = fnTratarContingenciaOnline(109, pszXMLRetorno);
                break;
        }

        return iRetorno;
    }

    private int fnTratarContingenciaOffline()
            throws TelleviaException {
        log(16, "Iniciando emissao em contingencia Offline");
        int iRetorno = -1;
        if (iniciadoNFCe == false) {
            construtorNFCe();
        }
        String pszXmlResp[] = new String[1];
        String pszXmlEnvioCtg;
        StringBuffer strBufferEnvio = new StringBuffer();
        pszXmlEnvioCtg = "";

        // Cancellations are handled from the stored cancellation file instead of generating a
        // contingency note.
        if(getTipoEnvio().equals("CANC")) {
            pszXmlEnvioCtg = nf.contingenciaCanc("XMl_Cancelamento.xml");
            iRetorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pszXmlResp[0],
                    nomeImpressora_Nfce.toString(), true);

        }  else {
            pszXmlEnvioCtg = nf.fnIniciarContingencia(true);

            log(16, "XML gerado em contingencia [ " + pszXmlEnvioCtg + " ]");
            // The status is marked 109 while the note is printed, and replaced by -14 once
            // printing returns.
            nf.retWS[9] = "109";
            String strAux = nf.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
            // The number is advanced here only when no separate contingency series is used and
            // automatic numbering is "1".
            if (strAux.equals("N")) {
                strAux = nf.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
                if (strAux.equals("1")) {
                    log(16, "NumeracaoAutomatica [ 1 ]");
                    String psznNF = nf.pesquisarValor("IDE\\nNF",1);
                    
                    int iNumNFIncremento = Integer.valueOf(psznNF);
                    iNumNFIncremento ++;
                    
                    nf.RegAlterarValor("IDE\\nNF", String.valueOf(iNumNFIncremento),1);
                    
                    log(16, "Numero da proxima nota [ " + iNumNFIncremento + " ]");
                }
            }
            String strImpressaoCompleta = nf.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta",1);
            // ImpressaoCompleta "2" skips the printer connection check. A disconnected Bluetooth
            // printer is reconnected first.
            if (!strImpressaoCompleta.equals("2")){
                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
                if (pszTipoConexaoImpressora.equals("BLUETOOTH")
                        && !comm.isConnected()) {
                    try {
                        iRetorno = iniciarComunicacao();
                    } catch (TelleviaException e) {
                        // Even when the printer cannot be reached, the note is already recorded as
                        // offline contingency before the exception (code 0) is raised.
                        nf.retWS[9] = "-14";
                        nf.retWS[5] = "Nota emitida em contingencia OffLine";
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                    }
                }
            }
            
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
                    "OFFLINE",48, 1, strBufferEnvio,nomeImpressora_Nfce.toString(),"");

            nf.retWS[9] = "-14";
            nf.retWS[5] = "Nota emitida em contingencia OffLine";
            contingenciaOffline = false;
        }

        String pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
        // With AvisoContingencia "1", this always throws, even on failure. A successful 1 is
        // turned into 2 first, so callers can tell offline contingency apart.
        if (pszAvisoContingencia.equals("1")) {
            if (iRetorno == 1) {
                iRetorno = 2;
            }
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Offline");
        }
        return iRetorno;
    }
    
    private int fnPrepararRotina108(String xml[])
            throws TelleviaException {
        int iRetorno = -1;
        try {
            String psznNF, pszSerie;
            String pszTagReenviarCont = nf.pesquisarValor("NFCE\\NaoReenvioCont", 1);
            // nNF is advanced before deciding the route, so a discard made with "CI" uses the
            // number read again after the increment.
            psznNF = nf.pesquisarValor("IDE\\nNF", 1);
            int inNFIncrementado = Integer.valueOf(psznNF);
            if(nf.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1)
                        .equals("1")){
                inNFIncrementado ++;
                nf.RegAlterarValor("IDE\\nNF", String.valueOf(inNFIncrementado), 1);
            }
            if (pszTagReenviarCont.equals("0")) {
                iRetorno = fnIniciarContingencia(108, xml[0]);
            }else{
                psznNF = nf.pesquisarValor("IDE\\nNF", 1);
                pszSerie = nf.pesquisarValor("IDE\\Serie", 1);
                iRetorno = tDescartarNota_NFCe(psznNF, pszSerie, "CI");
            }
        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;
    }

private int fnTratarContingenciaOnline(int codigo, String pszXMLRetorno)
            throws TelleviaException {
        log(16, "Iniciando emissao em contingencia Online");
        int iRetorno = -1;
        try {
        String pszNumeracaoAutomatica = "", pszSerie, pszAvisoContingencia,
                pszCancInutAutomatico;

            if (iniciadoNFCe == false) {
                construtorNFCe();
            }

            String pszImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1);
            if (!pszImpressaoCompleta.equals("2")){
                String pszTipoConexaoImpressora = comm.getPszTipoComunicacao();
                if (pszTipoConexaoImpressora.equals("BLUETOOTH")
                        && !comm.isConnected()) {
                    try {
                        iRetorno = iniciarComunicacao();
                    } catch (TelleviaException e) {
                        Utils.retWS[9] = "-14";
                        Utils.retWS[5] = "Nota emitida em contingencia OffLine";
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                    }
                }
            }

        memorizarInformacoesEnvioNfce();
        String pszXmlResp[] = new String[1];
        String pszXmlEnvioCtg;
        StringBuffer bufferenvio = new StringBuffer();
        pszXmlEnvioCtg = pszXMLRetorno;
        int iNFF = 0;
        String pszNNF = Utils.pesquisarValor("IDE\\nNF", 1);
        pszSerie = Utils.pesquisarValor("IDE\\Serie",1);
        String pszCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);        
        String strNaoReenvioCont = Utils.pesquisarValor("NFCE\\NaoReenvioCont",
                    1);
        String strTpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1);
            
        if(getTipoEnvio().equals("CANC")) {

            iniciarContingenciaOnlineCanc(codigo, pszXmlEnvioCtg);
                
        }  else if (strNaoReenvioCont.equals("1")) {
            
            // When tpEmis is already 9, the note is only stored through
            // fnIniciarContingencia(true).
            if (strTpEmis.equals("9")) { 
                nf.fnIniciarContingencia(true);
                log(16, 
                        "Gravando arquivo em contingencia");
            } else {
                
                log(16, 
                        "NaoReenvioCont [ 1 ]");
                
                // The discard is written encrypted with the emitter CNPJ as "DescarteNum" + nNF +
                // serie + ".tmp". For example, nNF 15 and series 1 give "DescarteNum151.tmp".
                // tpEmis is then set to 9, so the following notes take the branch above.
                String strDescarte = nf.fnGerarDescarte(pszNNF, pszSerie);
                
                nf.fnCriptografarContOff(strDescarte, "DescarteNum"+pszNNF+pszSerie+".tmp", pszCNPJ);
                
                log(16, 
                    "Gerando descarte temporario para nota " + pszNNF + " da serie " + pszSerie);
                Utils.RegAlterarValor("IDE\\tpEmis", "9", 1);
                
                // 7: descarte gerado, sem impressao da nota
                iRetorno = 7;
            }
            
        }else if (codigo == 108) {
            contingenciaOnline = true;
            iNFF = Integer.valueOf(pszNNF);
                iNFF ++;
            Utils.RegAlterarValor("IDE\\nNF", "" + iNFF, 1);
            pszXmlEnvioCtg = nf.fnIniciarContingencia(false);
            pszCancInutAutomatico = Utils.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1);
            // With CancInutilizaAutomatico "0" the contingency XML is sent with an empty
            // parameter. Otherwise the parameter asks the service to substitute the original
            // number and series.
            if(pszCancInutAutomatico.equals("0")) {
                    
                    String pszParametro = "";
                
                envioWSDadosXMLAuxiliar(pszXmlEnvioCtg, pszParametro,
                        pszXmlResp,true, true);               

            } else {
                String pszParametro = "<SubstituirDocumento><nNF>" + pszNNF + "</nNF><serie>"
                        + pszSerie + "</serie></SubstituirDocumento>";
                
                envioWSDadosXMLAuxiliar(pszXmlEnvioCtg, pszParametro,
                        pszXmlResp,true, true);
                
            }
        }





            // Code 7 means a discard was generated, so printing is skipped.
            if (iRetorno != 7) {
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", 
                    "OFFLINE", 48, 1, bufferenvio,nomeImpressora_Nfce.toString(),"");
                }

            pszAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1);
            // With AvisoContingencia "1", a successful print (1) is reported as 3.
            if (pszAvisoContingencia.equals("1")) {
                if (iRetorno == 1) {
                    iRetorno = 3;
                }
            }
            
            pszNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
            // Cancellations never advance the number. Under code 108 with automatic numbering, nNF
            // moves twice: 15 becomes 16 for the contingency note, then 17 for the next one.
            if (pszNumeracaoAutomatica.equals("1") && !getTipoEnvio().equals("CANC")) {

                log(16, "Numeracao Automatica [ 1 ]");
                pszNNF = Utils.pesquisarValor("IDE\\nNF", 1);
                iNFF = Integer.valueOf(pszNNF);
                iNFF ++;
                Utils.RegAlterarValor("IDE\\nNF", "" + iNFF, 1);
                log(16, "Numero da proxima nota [ " + iNFF + " ]");
            }
            setTipoEnvio(null);


            // Results 1, 3 and 7 always reach the caller as exceptions carrying that code. Any
            // other result is returned normally.
            if (iRetorno == 1 || iRetorno == 3) {
                throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Online");
        } else if (iRetorno == 7) {
                throw new TelleviaException(iRetorno, "Encerramento com descarte gerado");
            }

          

        }catch (TelleviaException e) { throw e; }
        return iRetorno;
    }

    private int iniciarContingenciaOnlineCanc(int codigo, String xml) {
        String pszNNF, pszNSerie, pszChAcesso, pszJustificativa;

        // The number, series and access key come from the tags of the given response XML. The
        // justification is fixed.
        pszNNF = Utils.fnRetornarValorTagXML(xml, "NtfNumero");
        pszNSerie = Utils.fnRetornarValorTagXML(xml, "NtfSerie");
        pszChAcesso = Utils.fnRetornarValorTagXML(xml, "ChaAcesso");
        pszJustificativa = "Cancelamento de NFCe";

        return tCFCancelarOffLine_NFCe(pszNNF, pszNSerie, pszChAcesso, pszJustificativa);
    }

    public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso,
            String pszNumNota, String pszSerie, String pszInfoConsulta,
            char[] pszResposta) throws TelleviaException {
        log(1, "rRetornarInformacaoContingencia_NFCe("
                + pszChaveAcesso + ", " + pszNumNota + ", " + pszSerie + ", "
                + pszInfoConsulta + ", )");
        int iRetorno = -1;

        try {
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            // Either the access key, or both the number and the series, must be filled.
            if(  pszChaveAcesso.trim().isEmpty() 
                    && (pszNumNota.trim().isEmpty() || pszSerie.trim().isEmpty())){
                throw new TelleviaException(-99,
                        "Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");
            }
            if(pszInfoConsulta.trim().isEmpty()){
                throw new TelleviaException(-99, "Deve ser informado o indice para informacao");
            }
            String xmlConsulta = nf.fnConsultarContingencia(pszNumNota, 
                    pszSerie, pszChaveAcesso);
            // When no stored contingency XML matches, the result stays -1 and pszResposta is left
            // untouched.
            if (xmlConsulta != null) {
                char[] ret=nf.consultaInfoRetorno(xmlConsulta, pszInfoConsulta, true);
                Utils.fnCharToChar(ret,pszResposta);
                iRetorno=1;
            }        
            log(16, "rRetornarInformacaoContingencia_NFCe("
                    + iRetorno + ", Retorno: " + Utils.fnCharToString(pszResposta) + ")");
        } catch(TelleviaException e){
            if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"rRetornarInformacaoContingencia_NFCe(" 
                        + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"rRetornarInformacaoContingencia_NFCe(" 
                        + e.getMessage() + ")");
                throw e;
            }
        }

        return iRetorno;
    }

    public int tEnviarContingenciaOffline_NFCe(int iQtdDocsContingencia) {
        log(1, "tEnviarContingenciaOffline_NFCe("
                + iQtdDocsContingencia + ")");
        int iRetorno = -1; 
        try {
            if (iniciadoNFCe == false) {
                construtorNFCe();
            }
            // These flags mark the run as a contingency resend. They are cleared only after the
            // loop finishes.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();
            ArrayList<String[]> resp = nf.procuraDescripto(iQtdDocsContingencia,".ctg");
            // 0 means send every file found. The first list holds the file contents and the second
            // the matching file names, index by index.
            iQtdDocsContingencia = (iQtdDocsContingencia == 0) ? resp.get(0).length : iQtdDocsContingencia;
            if (iQtdDocsContingencia == 0 || resp.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] pszArquivosLidos = resp.get(0);
            String[] pszNomesArquivos = resp.get(1);
            int iContadorNotasNaoEnviadas = 0;
            StringBuffer pszRetornoErroNF = new StringBuffer();
            for (int i = 0; i < iQtdDocsContingencia; i++) {
                String pszNomeXML[] = new String[1];
                pszNomeXML[0] = pszNomesArquivos[i];
                String pszRetornoWS[] = new String[1];
                // An optional companion ".ctgParam" file holds the encrypted send parameter,
                // decrypted with the emitter CNPJ. When it is absent, the parameter is empty.
                String pszNomeCTGPARAM = pszNomeXML[0].replace(".ctg", ".ctgParam");
                byte[] bParametroCriptografado = Utils.lerArquivoBytes(pszNomeCTGPARAM);
                String pszParametro = "";
                if(bParametroCriptografado != null){
                    String pszEmitCNPJ = nf.pesquisarValor("EMIT\\CNPJ", 1);
                    pszParametro = nf.fnDescriptografarContOff(bParametroCriptografado, pszEmitCNPJ);
                    pszParametro = pszParametro.trim();
                }
                String pszEnvioXML = pszArquivosLidos[i].trim();
                envioWSDadosXMLAuxiliar(pszEnvioXML, 
                        pszParametro, pszRetornoWS,true,false);
                // Discard files are deleted once sent and counted as success whatever the service
                // answered.
                if (pszNomeXML[0].contains("Descarte")) {
                    nf.fnApagarLocalArquivo(pszNomeXML[0]);
                    iRetorno = 1;
                } else {
                    int tipoAmb=Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iRetorno = nf.fnVerificarRetornoContingencia(1, tipoAmb, pszRetornoWS,pszNomeXML,pszRetornoErroNF);
                    // Both 1 and 3 count as accepted. Any other result counts as a note not sent.
                    if (iRetorno != 1 && iRetorno != 3) {
                        log(16, "### Arquivo com erro = " + pszNomeXML[0] + " ###");
                        iContadorNotasNaoEnviadas ++;
                    }
                }
            }
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;
            if (iContadorNotasNaoEnviadas > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iContadorNotasNaoEnviadas + " ###");
                // The exception carries the result of the last file and lists the service errors
                // gathered for every refused note.
                throw new TelleviaException(iRetorno, iContadorNotasNaoEnviadas + 
                        " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + pszRetornoErroNF.toString());
            }
            log(16, "tEnviarContingenciaOffline_NFCe("
                    + iRetorno + ")");
        } catch(TelleviaException e){
           if(mpConstFramework.get("TRATAEXCECAO").
                        equals("FALSE")){
                log(16,"tEnviarContingenciaOffline_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }else{
                log(16,"tEnviarContingenciaOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
        return iRetorno;
}
}
