package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class NFCe extends Utils {

    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

    Layout objlay;

    /**
     * Checks each contingency response against its file name at the same index, so both arrays
     * need at least iQtdDocsContingencia entries. The result reflects only the last accepted
     * document: 3 if its code was 105 or 150, 1 otherwise, and -1 if none was accepted.
     */
    public int fnVerificarRetornoContingencia(int iQtdDocsContingencia, int tipoAmb, String xmlRetorno[], String nomesxmlEncontrado[], StringBuffer pszRetornoErroNF) {
        int iRetorno = -1;
        int iSitCodigo = -1;
        int qtdNotasRecusadas = 0;

        String retornoPersistencia = "";

        String[] erro = new String[iQtdDocsContingencia];
        for (int i = 0; i < iQtdDocsContingencia; i++) {

            try {
                iSitCodigo = verificaCodigo(tipoAmb, xmlRetorno[i]);
                // Only these status codes count as accepted. Any other code goes to the catch
                // below, so that document's .ctg and .ctgParam files are not deleted.
                if (iSitCodigo != 100 && iSitCodigo != 101 && iSitCodigo != 102 && iSitCodigo != 105 && iSitCodigo != 109 && iSitCodigo != 150) {
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
                }
                fnApagarLocalArquivo(nomesxmlEncontrado[i]);
                // replace swaps every ".ctg" in the name, so "nota.ctg" becomes "nota.ctgParam".
                String pszNomeCTGPARAM = nomesxmlEncontrado[i].replace(".ctg", ".ctgParam");
                fnApagarLocalArquivo(pszNomeCTGPARAM);

                if (iSitCodigo == 105 || iSitCodigo == 150) {
                    iRetorno = 3;
                } else {
                    iRetorno = 1;
                }

            } catch (TelleviaException e) {
                erro[qtdNotasRecusadas] = nomesxmlEncontrado[i] + "-" + e.getMessage();
                qtdNotasRecusadas++;
            }
            // Every response is appended, accepted or refused, so RetornoWSContingencia.txt holds
            // the whole batch.
            retornoPersistencia += xmlRetorno[i];
        }

        gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");

        if (qtdNotasRecusadas > 0) {
            String respostaErros = "";
            for (int i = 0; i < qtdNotasRecusadas; i++) {
                // With two refusals the buffer receives "a.ctg-msg|b.ctg-msg|" followed by a
                // newline.
                respostaErros += erro[i] + "|";
            }
            pszRetornoErroNF.append(respostaErros);
            pszRetornoErroNF.append("\n");
        }

        return iRetorno;
    }

    /**
     * The index must be numeric. Integer.valueOf throws NumberFormatException, which this catch
     * does not convert. The cache is refilled only when the requested slot is null.
     */
    public int fnRetornarInfoEstendida(String pszIndice, char[] szRetorno) {
        int iRetorno = -1;
        String pszRetorno = "";
        try {
            if (fnTaVazio(pszIndice)) {
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }

            int iIndice = Integer.valueOf(pszIndice);

            if (getInfoEstendida(iIndice) == null) {
                fnPreencherInfoEstendida();
            }

            pszRetorno = getInfoEstendida(iIndice);

            if (fnTaVazio(pszRetorno)) {
                throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
            }

            fnStringToChar(pszRetorno, szRetorno);

            iRetorno = 1;

        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;
    }

    public int fnPreencherInfoEstendida() {
        int iRetorno = -1;

        String pszRetornoWS = fnLerArquivoTexto("RetornoWS.xml");

        // A discard answer returns 1 before anything else, leaving the extended info untouched.
        if (pszRetornoWS.contains("Solicitação de descarte de documento recebido")) {
            return 1;
        }

        if (!fnTaVazio(pszRetornoWS)) {
            String pszSitCodigo = fnRetornarValorTagXML(pszRetornoWS, "SitCodigo");

            // Code 100 fills slots 2 to 7 from the response, and slots 1 and 9 from the sent XML.
            // Slot 8 is not written. The protocol is also persisted in the registry.
            if (pszSitCodigo.equals("100")) {
                String psznNF = fnRetornarValorTagXML(pszRetornoWS, "DocNumero");
                setInfoEstendida(2, psznNF);
                String pszChaveAcesso = fnRetornarValorTagXML(pszRetornoWS, "DocChaAcesso");
                setInfoEstendida(3, pszChaveAcesso);
                String pszProtocolo = fnRetornarValorTagXML(pszRetornoWS, "DocProtocolo");
                RegAlterarValor("NFCE\\ProtocoloAutorizacao", pszProtocolo, 1);

                setInfoEstendida(4, pszProtocolo);
                String pszSerie = fnRetornarValorTagXML(pszRetornoWS, "DocSerie");
                setInfoEstendida(5, pszSerie);
                String pszDataHora = fnRetornarValorTagXML(pszRetornoWS, "DocDhAut");
                setInfoEstendida(6, pszDataHora);
                String pszDigestValue = fnRetornarValorTagXML(pszRetornoWS, "DocDigestValue");
                setInfoEstendida(7, pszDigestValue);

                String pszEnvioWS = fnLerArquivoTexto("EnvioWS.xml");

                if (fnTaVazio(pszEnvioWS)) {
                    throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
                }

                String pszvTotal = fnRetornarValorTagXML(pszEnvioWS, "total");
                // vNF is searched only inside the total block, so a vNF tag elsewhere in the
                // document is not picked.
                String pszvNF = fnRetornarValorTagXML(pszvTotal, "vNF");
                setInfoEstendida(1, pszvNF);

                String pszvTotTrib = fnRetornarValorTagXML(pszvTotal, "vTotTrib");
                setInfoEstendida(9, pszvTotTrib);

            } else if (pszSitCodigo.equals("101")) {
                setInfoEstendida(1, "");
                setInfoEstendida(2, "");
                setInfoEstendida(3, "");
                setInfoEstendida(4, "");
                setInfoEstendida(5, "");
                setInfoEstendida(6, "");
                setInfoEstendida(7, "");
                setInfoEstendida(8, "");
                String pszProtocolo = fnRetornarValorTagXML(pszRetornoWS, "DocProtocolo");
                setInfoEstendida(9, pszProtocolo);

            } else {

                // Expects "Codigo=<n>;...Descricao=<text>;". The code is cut at the first ';' in
                // the whole response. If either marker is missing nothing is thrown, and the
                // method goes on to return 1.
                int iInicio = pszRetornoWS.indexOf("Codigo=");
                int iFinal = pszRetornoWS.indexOf(";");
                if (iInicio != -1 && iFinal != -1) {
                    String strAux = pszRetornoWS.substring(iInicio + 7, iFinal);
                    int iCodigo = fnTrataRetornoNFCe(strAux);

                    iInicio = pszRetornoWS.indexOf("Descricao=");
                    iFinal = pszRetornoWS.indexOf(";", iInicio);

                    if (iInicio != -1 && iFinal != -1) {
                        strAux = pszRetornoWS.substring(iInicio + 10, iFinal);
                        throw new TelleviaException(iCodigo, strAux);
                    }
                }

            }

            String pszSalvarXMLPDF = (String) pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);

            // Only when SalvarXMLPDF is "1". Element 0 is the PDF content and element 2 the base
            // of the file name, which gets the suffix "_XML".
            if (pszSalvarXMLPDF.equals("1")) {
                String pszDocXMLBase64 = fnRetornarValorTagXML(pszRetornoWS, "DocXMLBase64");
                String[] pszRetornoUTF8 = XmlBase64ParaUtf_Completo(pszDocXMLBase64);
                if (pszRetornoUTF8[2] != null) {
                    gerarPdf(pszRetornoUTF8[0], pszRetornoUTF8[2] + "_XML");
                }
            }

            iRetorno = 1;
        } else {
            throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
        }

        return iRetorno;
    }

    /**
     * A non-numeric EstadoCFe throws NumberFormatException, which is not turned into the -1
     * TelleviaException.
     */
    public int fnRetornarEstadoNFCe() {
        int iEstadoCFe = 0;
        try {
            String pszEstadoCFe = (String) pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);
            iEstadoCFe = Integer.valueOf(pszEstadoCFe);
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return iEstadoCFe;
    }

    public String fnGerarConsulta(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso, int iConsulta) {
        Op_XmlConsulta gs_consul = new Op_XmlConsulta();
        String pszXML = "";

        try {
            String pszCNPJ = (String) pesquisarValor("EMIT\\CNPJ", 1);
            String pszTipoAmbiente = (String) pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

            // Type names are compared case-sensitively. Any unrecognised type builds a query with
            // numbers "0" and "0" and an empty series.
            if (pszTipoIntervalo.equals("DATA")) {

                if (pszInic.trim().isEmpty() || pszFim.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
                }

                // Dates arrive as ddMMyyyy and are sent as yyyy-MM-ddThh:mm:ss. The range runs
                // from 00:00:01 of the first day to 23:59:59 of the last. Inputs shorter than 8
                // characters throw StringIndexOutOfBoundsException.
                String dataIni = pszInic.substring(4, 8) + "-" + pszInic.substring(2, 4) + "-" + pszInic.substring(0, 2) + "T00:00:01";
                String dataFim = pszFim.substring(4, 8) + "-" + pszFim.substring(2, 4) + "-" + pszFim.substring(0, 2) + "T23:59:59";

                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", dataIni, dataFim, pszCNPJ, pszTipoAmbiente);

            } else if (pszTipoIntervalo.equals("CHAVE")) {
                if (pszChaveAcesso.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");
                }
                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", pszChaveAcesso, "", "", pszCNPJ, pszTipoAmbiente);

            } else if (pszTipoIntervalo.equals("NUM")) {

                if (pszInic.trim().isEmpty() || pszFim.trim().isEmpty() || pszSerie.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
                }

                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", pszInic, pszFim, pszSerie, "", "", "", pszCNPJ, pszTipoAmbiente);
            } else {
                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", pszCNPJ, pszTipoAmbiente);
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return pszXML;
    }

    /**
     * Returns the first stored contingency XML whose access key matches, or whose number and
     * series both match. Returns null if none does. Every failure, including parse errors,
     * surfaces as TelleviaException -1.
     */
    public String fnConsultarContingencia(String nnf, String pszSerie, String pszChaveAcesso) {

        try {
            ArrayList<String[]> resp = procuraDescripto(0, ".ctg");

            String[] listaXml = (String[]) resp.get(0);
            SAXBuilder builder = new SAXBuilder();
            Element e_root;
            Document doc;
            for (int i = 0; i < listaXml.length; i += 1) {
                // CR and LF are removed before parsing so each stored document is read as one
                // line.
                String xmlAtual = listaXml[i].trim().replace("\r", "").replace("\n", "");
                doc = builder.build(new StringReader(xmlAtual));
                e_root = doc.getRootElement();
                // JDOM's Attribute.toString gives [Attribute: Id="..."]. The replaces strip that
                // wrapper and every "NFe", leaving the bare key.
                String chaveAcessoXml = ((Element) e_root.getChildren().get(0)).getAttribute("Id").toString().replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "");
                // In the key, characters 22 to 24 hold the series and 25 to 33 the number. Parsing
                // them as int ignores leading zeros, so "001" matches "1".
                int nnfXml = Integer.valueOf(chaveAcessoXml.substring(25, 34));
                int serieXMl = Integer.valueOf(chaveAcessoXml.substring(22, 25));
                if (chaveAcessoXml.equals(pszChaveAcesso)) {
                    return xmlAtual;
                }
                if (!nnf.isEmpty() && !pszSerie.isEmpty()) {
                    if (nnfXml == Integer.valueOf(nnf)) {
                        if (serieXMl == Integer.valueOf(pszSerie)) {
                            return xmlAtual;
                        }
                    }
                }
            }

            return null;

        } catch (Exception e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    public int fnUrlQrCode(char[] valor) {
        int iRetorno = -1;
        try {

            iRetorno = retornarValorTag("NFCE\\urlQRCode", valor, 1);

            if (iRetorno != 1) {
                throw new TelleviaException(iRetorno, "Erro ao retornar URL do QRCODE");
            }

        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;

    }

    /**
     * At least one text is required; the -99 error is rethrown as -100. A text over 5000
     * characters is skipped without error. Stored texts apply to the next DANFE generated.
     */
    public int fnMensagemPromocional(String msgCont, String msgPromo) {
        int iRetorno = -1;

        try {
            if (msgCont.equals("") && msgPromo.equals("")) {
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");
            } else {
                if (!msgCont.equals("")) {
                    if (msgCont.length() < 1 || msgCont.length() > 5000) {
                    } else {
                        parametrosAdicionais.put("MSGCONT", msgCont);
                    }
                }

                if (!msgPromo.equals("")) {
                    if (msgPromo.length() < 1 || msgPromo.length() > 5000) {
                    } else {
                        parametrosAdicionais.put("MSGPROMO", msgPromo);
                    }
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-100, e.getMessage());
        }

        iRetorno = 1;
        return iRetorno;
    }

    /**
     * Supported names are TELLEVIA, DATEC250, DATEC350 and DARUMADR2100. The result is 1 if
     * operational, else 0. Low paper gives -49 only when otherwise operational. No paper gives -51
     * in every case.
     */
    public int fnStatusImpressora(String retornoImp, String nomeImp) {
        int iRetorno = -1;

        Formatacao objFormat = null;
        if (nomeImp.equals("TELLEVIA")) {

            Tellevia objTellevia = new Tellevia();
            objFormat = (Formatacao) objTellevia;

        } else if (nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")) {

            Datec_350 objDatec = new Datec_350();
            objFormat = (Formatacao) objDatec;

        } else if (nomeImp.equals("DARUMADR2100")) {

            Tellevia_2100 objTellevia2100 = new Tellevia_2100();
            objFormat = (Formatacao) objTellevia2100;
        }

        HashMap<String, String> retCod = objFormat.identificaStatus(retornoImp);

        iRetorno = retCod.get("IMP").equals("OPERACIONAL") ? 1 : 0;

        iRetorno = ((null != retCod.get("PAPEL")) && retCod.get("PAPEL").equals("POUCO") && iRetorno != 0) ? -49 : iRetorno;

        iRetorno = (null != retCod.get("PAPEL")) && retCod.get("PAPEL").equals("SEM") ? -51 : iRetorno;

        return iRetorno;
    }

    /**
     * Each output buffer is written only when its value is non-empty, otherwise left as the caller
     * passed it. The CNPJ comes from configuration, not from pszEntrada.
     */
    public int fnSepararInfoContingenciaUnit(String pszEntrada, char[] szCNPJEmit, char[] szSerie, char[] sznNF, char[] szProtocolo, char[] szChaveAcesso, char[] szSitCodigo) {
        int iRetorno = -1;

        String pszCNPJEmit = (String) pesquisarValor("EMIT\\CNPJ", 1);

        String pszSerie = fnRetornarValorTagXML(pszEntrada, "DocSerie");

        String psznNF = fnRetornarValorTagXML(pszEntrada, "DocNumero");

        String pszProtocolo = fnRetornarValorTagXML(pszEntrada, "DocProtocolo");

        String pszChaveAcesso = fnRetornarValorTagXML(pszEntrada, "DocChaAcesso");

        String pszSitCodigo = fnRetornarValorTagXML(pszEntrada, "SitCodigo");

        if (!fnTaVazio(pszCNPJEmit)) {
            fnStringToChar(pszCNPJEmit, szCNPJEmit);
        }

        if (!fnTaVazio(pszSerie)) {
            fnStringToChar(pszSerie, szSerie);
        }

        if (!fnTaVazio(psznNF)) {
            fnStringToChar(psznNF, sznNF);
        }

        if (!fnTaVazio(pszProtocolo)) {
            fnStringToChar(pszProtocolo, szProtocolo);
        }

        if (!fnTaVazio(pszChaveAcesso)) {
            fnStringToChar(pszChaveAcesso, szChaveAcesso);
        }

        if (!fnTaVazio(pszSitCodigo)) {
            fnStringToChar(pszSitCodigo, szSitCodigo);
        }

        iRetorno = 1;

        return iRetorno;
    }

    /**
     * Row 0 is the header and stays null; data rows get 12 fields. An empty file yields one
     * all-null row.
     */
    public static String[][] fnTratarTabelaNCM() {
        try {

            String LocalArquivoNCM = pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1);
            String[] pszLinhasTabela = fnLerArquivoIBPTAX(LocalArquivoNCM).split("\r\n");
            String pszTabelaNCM[][] = new String[pszLinhasTabela.length][12];

            if (fnTaVazio(pszLinhasTabela[0])) {
                return pszTabelaNCM;
            }

            String pszCampo = null;
            int iIndexSeparacao = 0;
            for (int i = 1; i < pszLinhasTabela.length; i++) {
                pszCampo = pszLinhasTabela[i];
                for (int j = 0; j < 12; j++) {
                    iIndexSeparacao = pszCampo.indexOf(";");
                    // With no ';' left, the index becomes 0, so each remaining field is stored as
                    // an empty string.
                    iIndexSeparacao = (iIndexSeparacao + 1) > pszCampo.length() ? iIndexSeparacao : (iIndexSeparacao + 1);
                    pszTabelaNCM[i][j] = pszCampo.substring(0, iIndexSeparacao).replace(";", "");
                    pszCampo = pszCampo.substring(iIndexSeparacao);
                }
            }
            return pszTabelaNCM;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Contingency emission (tpEmis 9) prints two copies separated by a dashed line, the second
     * with the flag set. The printed text replaces ultimaDanfe.bin.
     */
    public void gerarArquivoFormatado_Nfce(String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImp, String modelo, String linkQRCode, int iTipoNF) {
        try {

            objlay = new Layout();
            objlay.inicializaProcesso(modelo, strPathXML, "", strBufferRetornoWS);

            int iTpEmis = Integer.valueOf(objlay.retIde.get(7));
            if (iTpEmis == 9) {
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, false);
                strBufferImp.append("\n------------------------------------------------\n");
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, true);
            } else {
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, false);
            }

            apagarArquivo("ultimaDanfe.bin");
            gerarArquivo(String.valueOf(strBufferImp), "ultimaDanfe.bin");

            String pszSalvarPDF = (String) pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1);

            if (pszSalvarPDF.equals("1")) {
                StringBuffer strBufferImpressao = new StringBuffer();
                String pszChaveAcesso = (String) pesquisarValor("NFCE\\ChaveAcesso", 1);
                String pszUrlQRCode = (String) pesquisarValor("NFCE\\urlQRCode", 1);

                if (iTpEmis == 9) {
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, false);
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, true);
                } else {
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, false);
                }
                pszChaveAcesso += "_DANFE";
                gerarPdf(strBufferImpressao.toString(), pszChaveAcesso, pszUrlQRCode, iTpEmis);
            }

            // Clears the texts set by fnMensagemPromocional so they apply to one DANFE only. This
            // is skipped when an exception is thrown above.
            this.parametrosAdicionais = new HashMap<String, String>();
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public String gerarQRCodeNFCe(String strPathXML, String xmlMemoria, String strBufferRetornoWS, String modeloImpressora) {
        String pszQRCODE = "";
        try {
            objlay = new Layout();
            // Uses the same accepted status codes as fnVerificarRetornoContingencia. Any other
            // code raises -1 without building a layout.
            if (retWS[9].equals("100") || retWS[9].equals("101") || retWS[9].equals("102") || retWS[9].equals("105") || retWS[9].equals("109") || retWS[9].equals("150")) {

                int iTipoAmbiente = objlay.inicializaProcesso(modeloImpressora, strPathXML, xmlMemoria, strBufferRetornoWS);
                pszQRCODE = objlay.gerarQRCodeXMl(iTipoAmbiente);
            } else {
                throw new TelleviaException(-1, "Erro ao gerar QRCODE");
            }

        } catch (TelleviaException e) {
            throw e;
        }
        return pszQRCODE;
    }

    public String gerarArquivoFormatadoPDF_Nfce(String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImp) {
        try {
            objlay = new Layout();
            // Always uses the TELLEVIA layout. An empty result is reported as -1.
            int iTipoAmbiente = objlay.inicializaProcesso("TELLEVIA", strPathXML, "", strBufferRetornoWS);
            String pszPDF = objlay.xmlVendaSemFormatacao(strBufferImp, 1, iTipoAmbiente, this.parametrosAdicionais);
            if (pszPDF.isEmpty()) {
                throw new TelleviaException(-1, "Erro ao gerar PDF");
            }
            return pszPDF;

        } catch (TelleviaException e) {
            throw e;
        }
    }
}
