package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import com.google.zxing.WriterException;
import java.util.Map;

/**
 * This facade builds the NFCe, NFSe and Sat helpers lazily, on first use, and reuses them
 * afterwards.
 */
public class TelleviaMobile {

    private AComunicacao comm;
    private NFCe nf;
    private NFSe ns;
    private Sat sat;
    private Map<String, String> mpConstFramework;

    private boolean iniciadoNFCe = false;
    private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;

    private StringBuilder empCK_Nfse;
    private StringBuilder empPK_Nfse;
    private StringBuilder empCO_Nfse;

    public int tCFeEnviar_SAT(String strXML) throws TelleviaException {
       this.log(1, "tCFeEnviar_SAT(" + strXML + ")");
       int iRetorno = -1;

       try {
           if (strXML == null) {
               throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
           }

           if (!iniciadoSAT) {
               this.construtorSAT();
           }

           this.sat.GerarXmlAuxiliar();

           String strEnvioXML = null;
           // Inline XML is detected first, so XML text that happens to contain ".xml" is still
           // sent as content and not read as a path.
           if (strXML.contains("><")) {
               strEnvioXML = strXML;
           } 
           else if (strXML.contains(".xml")) {
               strEnvioXML = Utils.fnLerArquivoTexto(strXML);
           } 
           else {
               throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
           }

           iRetorno = envioSATDadosXMLAuxiliar(strEnvioXML, 0);
           // -51 from the send is turned into an out-of-paper error so it follows the TRATAEXCECAO
           // handling.
           if (iRetorno == -51) {
               throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
           }
       } 
       catch (TelleviaException e) {
           // When TRATAEXCECAO is "FALSE", errors come back as the exception code. Any other value
           // logs the message and rethrows.
           if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
               this.log(16, "tCFeEnviar_SAT(" + e.getCode() + ")");
               return e.getCode();
           }

           this.log(16, "tCFeEnviar_SAT(" + e.getMessage() + ")");
           throw e;
       }

       this.log(16, "tCFeEnviar_SAT(" + iRetorno + ")");
       return iRetorno;
    }

    public int iImprimirCFe_SAT(String strPathXML, String strTipo) throws TelleviaException {
        this.log(1, "iImprimirCFe_SAT(" + strPathXML + ", " + strTipo + ")");
        int iRetorno = -1;
        String strNomeArquivo = null;
        StringBuffer strBufferImpressao = null;

        try {
            if ((strPathXML == null) || (strTipo == null)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            if (!this.iniciadoSAT) {
                this.construtorSAT();
            }

            this.sat.GerarXmlAuxiliar();

            if (strPathXML.contains("><")) {
                // Inline XML is written to temp.xml so the formatters can read it as a file. A
                // result of 1 here is later the only signal for deleting it, which keeps a
                // caller-supplied path from ever being deleted.
                iRetorno = Utils.fnGravarLocalArquivo(strPathXML, "temp", ".xml", 
                                                      "", 2);
                strNomeArquivo = "temp.xml";
            } 
            else if (strPathXML.contains(".xml")) {
                strNomeArquivo = strPathXML;
            } 
            else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            strBufferImpressao = new StringBuffer();
            if (strTipo.equals("1")) {
                this.sat.gerarArquivoFormatado_Sat(strNomeArquivo, strBufferImpressao);
            } 
            else if (strTipo.equals("2")) {
                this.sat.gerarArquivoFormatadoCanc_Sat(strNomeArquivo, strBufferImpressao);
            } 
            else {
                // The temp file is removed before the invalid type is reported, so no temp.xml is
                // left behind.
                if (iRetorno == 1)
                    Utils.fnApagarLocalArquivo(strNomeArquivo);
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            if (iRetorno == 1)
                Utils.fnApagarLocalArquivo(strNomeArquivo);

            // When the formatter produced nothing, no printing happens. The result is then that of
            // the temp-file step, or -1 for a path.
            if (strBufferImpressao.length() > 0) {
                String pszBufferFormatado = null;

                // Printer communication is checked only when there is something to print. Failure
                // is reported with code 0.
                if (this.fnVerificaImpressora() != 0) {
                    throw new TelleviaException(0, "Erro encontrado: Erro na impressao do CFe. Falha na comunicacao com a impressora");
                }

                String pszNomeImpressora = Utils
                        .pesquisarValor("CONFIGURACAO\\Impressora", 2);

                // Only these two models get accent removal, logo handling and bitmap QR codes.
                // Every other printer gets the raw buffer followed by the ESC m sequence.
                if ((pszNomeImpressora.equals("DARUMADR2100")) || (pszNomeImpressora.equals("DRM380"))) {
                    pszBufferFormatado = Utils
                            .retirarAcentuacao(strBufferImpressao.toString());

                    if (pszBufferFormatado.contains("<BMP></BMP>")) {
                        this.fnImprimirLogoBMP();

                        pszBufferFormatado = 
                                pszBufferFormatado.replace("<BMP></BMP>", "");
                    }

                    String pszQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);

                    if (pszQrcodeBMP.equals("1")) {
                        // The buffer is split at the QRCODEBMP marker, and 9 is that marker's
                        // length. The marker is dropped and the bitmap QR code is printed between
                        // the two halves.
                        int iIndexInicio = pszBufferFormatado.indexOf("QRCODEBMP");
                        String pszBufferAntesQrcode = pszBufferFormatado
                                .substring(0, iIndexInicio);
                        String pszBufferDepoisQrcode = pszBufferFormatado
                                .substring(iIndexInicio + 9);

                        String pszLinkQrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2);

                        iRetorno = enviarComando(pszBufferAntesQrcode);

                        try {
                            // A QR encoding failure is ignored so the text after the code is still
                            // printed. Only the result of the last send survives in iRetorno.
                            iRetorno = fnImprimirQrcodeBMP(pszLinkQrcode);
                        } 
                        catch (WriterException e) {
                        }

                        iRetorno = enviarComando(pszBufferDepoisQrcode);
                    } 
                    else {
                        iRetorno = enviarComando(pszBufferFormatado);
                    }
                } 
                else {
                    pszBufferFormatado = strBufferImpressao.toString();

                    iRetorno = enviarComando(pszBufferFormatado);

                    iRetorno = enviarComando("\u001bm");
                }

                // Over Bluetooth there is no wait for the end of printing. A send result of 0 is
                // reported as 1 (success) and anything else as 0. Other links wait, and -51 there
                // means the printer is out of paper.
                if (!this.comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
                    iRetorno = this.comm.fnAguardarTerminoImpressao();
                    if (iRetorno == -51)
                        throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
                else if (iRetorno == 0)
                    iRetorno = 1;
                else {
                    iRetorno = 0;
                }

            }

        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "iImprimirCFe_SAT(" + e.getCode() + ")");
                return e.getCode();
            }
            this.log(16, "iImprimirCFe_SAT(" + e.getMessage() + ")");
            throw e;
        }

        this.log(16, "iImprimirCFe_SAT(" + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Setting the flag makes later NFSe calls reuse this instance and not create another.
     */
    private void construtorNFSe() {
        this.ns = new NFSe();
        this.iniciadoNFSe = true;
    }

    public int RegAlterarValor_NFSe(String StrTagNFSe, String StrValorTagNFSe) throws TelleviaException {

        this.log(1, "RegAlterarValor_NFSe(" + StrTagNFSe + 
                ", " + StrValorTagNFSe + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe)
                construtorNFSe();
            this.ns.GerarXmlAuxiliar();

            iRetorno = NFSe.RegAlterarValor(StrTagNFSe, 
                                            StrValorTagNFSe, 0);

            this.log(16, "RegAlterarValor_NFSe(" + iRetorno + ", Tag: " + 
                    StrTagNFSe + " | Valor: " + StrValorTagNFSe + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // In "FALSE" mode this returns -1, because iRetorno is only assigned when
                // RegAlterarValor returns normally.
                this.log(16, "RegAlterarValor_NFSe(" + NFCe.erro + ")");
                return iRetorno;
            }
            this.log(16, "RegAlterarValor_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int RegRetornarValor_NFSe(String pszTagNFCe, char[] pszValorRetTagNFCe) throws TelleviaException {

        this.log(1, "RegRetornarValor_NFSe(" + pszTagNFCe + ", " + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe)
                construtorNFSe();
            this.ns.GerarXmlAuxiliar();

            iRetorno = NFSe.retornarValorTag(pszTagNFCe, pszValorRetTagNFCe, 0);

            this.log(16, "RegRetornarValor_NFSe(" + iRetorno + ", Tag: " + 
                    pszTagNFCe + " | Retorno: " + 
                    Utils.fnCharToString(pszValorRetTagNFCe) + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // As above, this always returns -1 on error and not the exception code.
                this.log(16, "RegRetornarValor_NFSe(" + NFCe.erro + ")");
                return iRetorno;
            }
            this.log(16, "RegRetornarValor_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int aCFAbrir_NFSe(String cpfCnpjEst, String razao, String lgr, String tipoLgr, String nro, String cpl, String bairro, String cMun, String xMun, String uf, String cep, String email) throws TelleviaException {
        this.log(1, "aCFAbrir_NFSe(" + cpfCnpjEst + ", " + razao + ", " + tipoLgr + ", " + nro + ", " + cpl + ", " + bairro + ", " + cMun + ", " + xMun + ", " + uf + ", " + cep + ", " + email + ")");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();

            String[] valor = { cpfCnpjEst, razao, 
                            lgr, 
                            tipoLgr, 
                            nro, 
                            cpl, 
                            bairro, cMun, 
                            xMun, uf, 
                            cep, email };

            iRetorno = this.ns.abrirNFSePersistencia(valor);

            this.log(16, "aCFAbrir_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFAbrir_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }

            this.log(16, "aCFAbrir_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int acfVender_NFSe(String disc, String valServ, String ValISSRetido, String valIss, String issRetido, String descCond, String descInc, String valDed, String valPis, String valCofins, String valINSS, String valIR, String valCSLL) throws TelleviaException {
        this.log(1, "acfVender_NFSe(" + disc + ", " + valServ + ", " + ValISSRetido + ", " + valIss + ", " + issRetido + ", " + descCond + ", " + descInc + ", " + valDed + ", " + valPis + ", " + valCofins + ", " + valINSS + ", " + valIR + ", " + valCSLL + ")");
        int iRetorno = -1;
        try
        {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }
            this.ns.GerarXmlAuxiliar();

            String[] valor = { disc, 
                            valServ, ValISSRetido, 
                            valIss, issRetido, 
                            descCond, descInc, 
                            valDed, valPis, 
                            valCofins, valINSS, 
                            valIR, valCSLL };

            iRetorno = this.ns.venderNFCePersistencia(valor);

            this.log(16, "acfVender_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // Unlike the other NFSe calls, this returns the static NFCe.erro and not the
                // exception's own code.
                this.log(16, "acfVender_NFSe(" + NFCe.erro + ")");
                return NFCe.erro;
            }

            this.log(16, "acfVender_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    public int tcfEncerrar_NFSe(String respRetencao)
            throws TelleviaException {
        this.log(1, "tcfEncerrar_NFSe(" + respRetencao + ")");
        int iRetorno = -1;
        try
        {
            if (!this.iniciadoNFSe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();
            String[] xmlResp = new String[1];

            iRetorno = this.ns.encerrarNFSePersistencia(respRetencao);

            String envio = this.ns.gerarXmlEnvio();
            // The exact UTF-8 declaration with its CRLF is stripped first, then the remaining
            // CRLFs, leaving a single-line payload.
            envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            String pszHistoricoXML = Utils.pesquisarValor("NFSe\\HistoricoXML", 0);
            if (pszHistoricoXML.equals("1")) {
                this.log(16, "HistoricoXML [ " + pszHistoricoXML + " ]");
                String pszEnvioWS = envio;
                // The history file is named CNPJ_prest_RPSNumero_RPSSerie.xml, taken from the
                // payload's own tags. Its write result is overwritten by the send below.
                String pszNomeArquivo = Utils.fnRetornarValorTagXML(pszEnvioWS, "CNPJ_prest") + "_" + Utils.fnRetornarValorTagXML(pszEnvioWS, "RPSNumero") + "_" + Utils.fnRetornarValorTagXML(pszEnvioWS, "RPSSerie");
                this.log(16, "Nome do arquivo gravado [ " + pszNomeArquivo + ".xml ]");
                iRetorno = Utils.fnGravarLocalArquivo(pszEnvioWS, pszNomeArquivo, ".xml", "", 0);
            }

            // This must run before the first web service call, because the three credential
            // builders stay null until it fills them.
            memorizarInformacoesEnvioNfse();

            iRetorno = wsEnviarCupomNFSe(envio, this.empPK_Nfse.toString(), this.empCO_Nfse.toString(), this.empCK_Nfse.toString(), xmlResp, "", true, false);
            String[] pszMsgExceptionRetornoWS = { "" };

            // Anything but 1 from the response check aborts before any query, carrying the
            // service's message.
            if (this.ns.fnVerificarRetornoWebServiceNFSe(xmlResp[0], pszMsgExceptionRetornoWS) != 1) {
                NFSe.erro = -1;
                this.log(16, "Erro ao enviar nota ao WebService [ " + pszMsgExceptionRetornoWS[0] + " ]");
                throw new TelleviaException(pszMsgExceptionRetornoWS[0]);
            }

            // The number and series are read before the loop. The same values drive the query and
            // the later increment.
            String nnf = NFSe.pesquisarValor("NFSe\\rpsNumero", 0);
            String serie = NFSe.pesquisarValor("NFSe\\rpsSerie", 0);

            // The query covers the range nnf..nnf, so only the note just sent is examined.
            envio = this.ns.consultaNFSe("NUM", nnf, nnf, serie, "");
            envio = envio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            // The query asks for the situation, the XML link and events, but no full XML or PDF.
            String xmlParametro = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

            // TimeoutRet is a number of query attempts, not seconds. Each unfinished answer adds a
            // 3 s pause, so 10 allows about 30 s plus request time. A non-numeric value raises
            // NumberFormatException, which the TelleviaException handler below does not catch.
            int iQtdConsultas = Integer.valueOf(NFSe.pesquisarValor("NFSe\\TimeoutRet", 0)).intValue();
            String pszXML = null;
            String pszDocSitCodigo = null;
            // Polls the web service until the note reaches situation 100 or the attempts run out
            for (int iContConsultas = 0; iContConsultas < iQtdConsultas; iContConsultas++) {
                pszXML = fnConsultaNFSe(envio, xmlParametro);
                // A null answer retries at once, without the 3 s pause.
                if (pszXML == null)
                    continue;
                pszDocSitCodigo = Utils.fnRetornarValorTagXML(pszXML, "DocSitCodigo");
                if (pszDocSitCodigo.trim().equals("100"))
                    break;
                try {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException e) {
                }
            }
            // The RPS number advances only after the service confirms situation 100, so a note
            // that was never confirmed leaves the number unchanged for the next attempt. For
            // example, "41" is stored back as "42".
            if (pszDocSitCodigo != null && pszDocSitCodigo.trim().equals("100")) {
                int inNF = Integer.valueOf(nnf).intValue();
                inNF++;
                NFSe.RegAlterarValor("NFSe\\rpsNumero", 
                                     String.valueOf(inNF), 0);
                this.log(16, "rpsNumero [ " + inNF + " ]");
                iRetorno = GerarArquivoFormatadoNF_NFSe();
            }
            else if (pszDocSitCodigo == null || !pszDocSitCodigo.trim().equals("100")) {
                throw new TelleviaException(-1, 
                        "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
            }
            this.log(16, "tcfEncerrar_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "tcfEncerrar_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }

            this.log(16, "tcfEncerrar_NFSe(" + e.getMessage() + ")");
            throw e;
        }
    }

    /**
     * Any TelleviaException from the send is replaced by code -1 with a generic message, so the
     * original message is lost.
     */
    private String fnConsultaNFSe(String envio, String xmlParametro) {
        String pszRetorno = null;
        try {
            String[] xmlResp = new String[1];
            wsEnviarCupomNFSe(envio, this.empPK_Nfse.toString(), this.empCO_Nfse.toString(), this.empCK_Nfse.toString(), xmlResp, xmlParametro, true, false);

            this.ns.preencherInfoRetWS(xmlResp[0], 2, 0);

            if (xmlResp != null) {
                pszRetorno = xmlResp[0].trim();
            }
            return pszRetorno;
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao consultar NFSe");
        }
    }

    private int GerarArquivoFormatadoNF_NFSe() throws TelleviaException {
        this.log(1, "GerarArquivoFormatadoNF_NFSe()");
        int iRetorno = -1;

        try {
            if (!this.iniciadoNFCe) {
                construtorNFSe();
            }

            this.ns.GerarXmlAuxiliar();

            StringBuffer buf = this.ns.gerarArquivoFormatado_Nfse();
            String arquivoFormat = buf.toString();

            NFSe.gerarArquivo(arquivoFormat, ".LayoutPersistencia.txt");

            String pszImpressaoCompleta = NFSe.pesquisarValor("NFSe\\ImpressaoCompleta", 0);

            // ImpressaoCompleta "2" skips printing, but the layout file is still written and 1 is
            // returned.
            if (!pszImpressaoCompleta.equals("2")) {
                iRetorno = enviarComando(arquivoFormat);

                // Here enviarComando returning 0 means success, and any other value is reported as
                // a printer error with code 0.
                if (iRetorno != 0) {
                    throw new TelleviaException(0, "Erro ao comunicar com a impressora");
                }
                iRetorno = 1;
            } else {
                iRetorno = 1;
            }

            this.log(16, "GerarArquivoFormatadoNF_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            String msgErro = e.getMessage();

            // A disconnected link together with NFSe.erro == 1 always throws, even when
            // TRATAEXCECAO is "FALSE".
            if ((!this.comm.isConnected()) && (NFSe.erro == 1)) {
                throw new TelleviaException(0, "Erro de comunicacao com a impressora");
            }

            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "GerarArquivoFormatadoNF_NFSe(" + e.getCode() + ")");
                return e.getCode();
            }
            this.log(16, "GerarArquivoFormatadoNF_NFSe(" + e.getMessage() + ")");
            // The rethrown exception keeps only the message, prefixed with "Erro: ", and not the
            // original code.
            throw new TelleviaException("Erro: " + msgErro);
        }
    }

    /**
     * Each value is read into a 100-char buffer. trim() removes the unused trailing '\0' chars
     * along with any spaces.
     */
    void memorizarInformacoesEnvioNfse()  {
        char[] empCK = new char[100];
        char[] empCO = new char[100];
        char[] empPK = new char[100];

        NFSe.retornarValorTag("NFSe\\EmpCK", empCK, 0);
        NFSe.retornarValorTag("NFSe\\EmpPK", empPK, 0);
        NFSe.retornarValorTag("NFSe\\EmpCO", empCO, 0);

        this.empCK_Nfse = new StringBuilder(String.valueOf(empCK).trim());
        this.empPK_Nfse = new StringBuilder(String.valueOf(empPK).trim());
        this.empCO_Nfse = new StringBuilder(String.valueOf(empCO).trim());
    }

}
