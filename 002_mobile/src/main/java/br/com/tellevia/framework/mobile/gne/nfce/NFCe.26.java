package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NFCe extends Utils {

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    public String fnGerarXMLEnvio(int iTipoEmissao) throws TelleviaException {

        StringBuffer strXMLEnvio = new StringBuffer();
        String pszXMLEnvio = "";
        String strAux = "";
        if (iTipoEmissao == 1) {
            String pszChaveDeAcesso = montarChaveAcesso();
            //Extraindo o DV
            String pszcDV = pszChaveDeAcesso.substring(pszChaveDeAcesso.length() - 1, pszChaveDeAcesso.length());
            setInfoEstendida(3, pszChaveDeAcesso);
            //concatenando strings
            pszChaveDeAcesso = "NFe" + pszChaveDeAcesso;
            // Abertura infNFe
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Configuration codes are mapped to the versao attribute value: 15002 to 3.10 and 400
            // to 4.00. Any other code is used as is.
            if (strVersaoNT.equals("15002")) {
                strVersaoNT = "3.10";
            } else {
                if (strVersaoNT.equals("400")) {
                    strVersaoNT = "4.00";
                }
            }
            strXMLEnvio.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">").append("<infNFe Id=\"" + pszChaveDeAcesso + "\" " + "versao=\"" + strVersaoNT + "\">");
            //Data-Hora Emissão
            Calendar calendar = new GregorianCalendar();
            TimeZone timeZone = calendar.getTimeZone();
            // Integer division truncates the offset to whole hours. For example, -10800000 ms
            // gives -3, which prints as "-03:00".
            int time = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
            String data_semformato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
            // The result looks like yyyy-MM-ddTHH:mm:ss-03:00, and the same value is stored as
            // both dhEmi and dhCont.
            String pszdhEmit = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":" + "00");
            // Buscando o cNF
            String strcNF = pesquisarValor("IDE\\cNF", 1);

            //Atualiza o Registro IDE - Lin 01.
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", pszdhEmit);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", pszcDV);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", strcNF);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", pszdhEmit);

            String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
            // IDE + EMIT + DEST
            String pszIDE_EMIT_DEST = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + D_PIPE, 2)[1];
            //Series
            strAux = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
            if (strAux.equals("S")) {
                strAux = pesquisarValor("IDE\\Serie", 1);
                if (fnVerificarSeries("Serie", strAux) == 1) {
                    pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "serie", strAux);
                    strAux = pesquisarValor("IDE\\nNF", 1);
                    pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "nNF", strAux);
                }
            } else {
                strAux = pesquisarValor("IDE\\nNF", 1);
                pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "nNF", strAux);
            }
            strXMLEnvio.append(pszIDE_EMIT_DEST);

            int iContador = 1;
            // For para percorrer linhas de itens
            for (int i = 1; i <= getContadorItens(); i++) {
                String pszDET = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", i + "");
                if (!fnTaVazio(pszDET)) {
                    // Item rows carry two leading fields before the XML fragment.
                    pszDET = pszDET.split("\\" + D_PIPE, 3)[2];
                    if (iContador == 1) {
                        // In environments 2 and 3 only the first item's xProd is replaced with the
                        // homologation notice.
                        if (pszTipoAmbiente.equals("2") || pszTipoAmbiente.equals("3")) {
                            pszDET = fnAlterarValorTagXML(pszDET, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
                        }
                    }
                    // nItem counts only non-empty item rows, so numbering stays consecutive when
                    // rows are missing.
                    strXMLEnvio.append("<det nItem=\"" + iContador + "\">").append(pszDET).append("</det>");
                    iContador++;
                }
            }
            // TOTAL
            String pszTOTAL = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "").split("\\" + D_PIPE, 2)[1];
            strXMLEnvio.append(pszTOTAL);
            // TRANSP
            String pszTRANSP = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
            if (!fnTaVazio(pszTRANSP)) {
                pszTRANSP = pszTRANSP.split("\\" + D_PIPE, 2)[1];
                strXMLEnvio.append(pszTRANSP);
            } else {
                // With no transport row, modFrete 9 is written so the transp group is still
                // present.
                strXMLEnvio.append("<transp>").append("<modFrete>").append("9").append("</modFrete>").append("</transp>");
            }
            // Verificação NT para montagem da TAG <pag>
            if (strVersaoNT.matches("4\\.?00")) {
                strXMLEnvio.append("<pag>");
                for (int i = 1; i <= getContadorPagamento(); i++) {
                    String pszPAG = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i + "").split("\\" + D_PIPE, 3)[2];
                    strXMLEnvio.append(pszPAG);
                }
                strXMLEnvio.append("</pag>");
            } else {
                for (int i = 1; i <= getContadorPagamento(); i++) {
                    String pszPAG = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i + "").split("\\" + D_PIPE, 3)[2];
                    strXMLEnvio.append("<pag>").append(pszPAG).append("</pag>");
                }
            }
            // Encerramento NFCe
            String pszENCERRAMENTO = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "").split("\\" + D_PIPE, 2)[1];
            strXMLEnvio.append(pszENCERRAMENTO);
            // Fechamento infNF
            strXMLEnvio.append("</infNFe>").append("</NFe>");
            // Monta XML (String)
            pszXMLEnvio = strXMLEnvio.toString();
            // Accents are removed before the QR code is generated, so the QR code is computed over
            // the same text that is saved.
            pszXMLEnvio = retirarAcentuacao(pszXMLEnvio);
            if (!strVersaoNT.equals("0")) {
                String strQRCode = null;
                String strVersaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1);
                // A QR code version of "2" or "2.00" selects fnGerarQRCodeNT2; any other value
                // uses the older generator.
                if (strVersaoQRCode.matches("2\\.00") || strVersaoQRCode.matches("2")) {
                    strQRCode = fnGerarQRCodeNT2(pszXMLEnvio);
                } else {
                    strQRCode = fnGerarQRCodeNT(pszXMLEnvio);
                }
                // The QR code is placed after infNFe, just before the closing NFe tag.
                pszXMLEnvio = pszXMLEnvio.replace("</NFe>", strQRCode + "</NFe>");
            }
        } else {
            if (iTipoEmissao == 2) {// Emissão NFCe em contingência offline.
                // This builds the normal document first. That call also stores the access key in
                // extended info slot 3 and writes EnvioWS.xml, which is overwritten below.
                String pszXMLEnvioDispositivo = fnGerarXMLEnvio(1);
                // Formatação da Data de Contingencia
                Calendar calendar = new GregorianCalendar();
                TimeZone timeZone = calendar.getTimeZone();
                int time = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
                String data_semformato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
                String pszdhCont = "<dhCont>" + data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":" + "00") + "</dhCont>";
                String pszxJust = "<xJust>" + pesquisarValor("IDE\\xJust", 1) + "</xJust>";
                String pszIDE = fnRetornarValorTagXML(pszXMLEnvioDispositivo, "ide");
                // dhCont and xJust are appended at the end of the ide content.
                pszIDE = pszIDE + pszdhCont + pszxJust;

                // series
                strAux = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
                // Contingency series and number replace the normal ones only when
                // fnVerificarSeries returns 1.
                if (strAux.equals("S")) {
                    strAux = pesquisarValor("IDE\\ctgSerie", 1);
                    if (fnVerificarSeries("ctgSerie", strAux) == 1) {
                        pszIDE = fnAlterarValorTagXML(pszIDE, "serie", strAux);
                        strAux = pesquisarValor("IDE\\ctgNNF", 1);
                        pszIDE = fnAlterarValorTagXML(pszIDE, "nNF", strAux);
                    }
                }
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "ide", pszIDE);
                // tpEmis 9 marks offline contingency emission.
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "tpEmis", "9");
                // Obter o DV já gerado na primeira função, na qual gerou o XMLEnvio com Chave de Acesso
                String pszChaveDeAcesso = getInfoEstendida(3);
                String pszcDV = pszChaveDeAcesso.substring(pszChaveDeAcesso.length() - 1, pszChaveDeAcesso.length());
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "cDV", pszcDV);
                //inVocar função para obter o infNFe e substituir em pszXMLEnvioDIspositivo e gerar o QRCODE em caso de emissão Offline
                String pszVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
                if (pszVersaoNT.equals("15002")) {
                    pszVersaoNT = "3.10";
                } else {
                    if (pszVersaoNT.equals("400")) {
                        pszVersaoNT = "4.00";
                    }
                }
                // The infNFe body starts right after the first `="<version>">` and ends before
                // `</infNFe>`. The element is then rebuilt around that body with the same key and
                // version, so the ide changes made above are carried over.
                int iInicio = pszXMLEnvioDispositivo.indexOf("=\"" + pszVersaoNT + "\">") + ("=\"" + pszVersaoNT + "\">").length();
                int iFim = pszXMLEnvioDispositivo.indexOf("</infNFe>");
                String pszXMLEnvioDispositivoAux = pszXMLEnvioDispositivo.substring(iInicio, iFim);
                pszChaveDeAcesso = "NFe" + pszChaveDeAcesso;  //concatenando strings
                pszXMLEnvioDispositivo = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"" + pszChaveDeAcesso + "\" " + "versao=\"" + pszVersaoNT + "\">" + pszXMLEnvioDispositivoAux + "</infNFe></NFe>";
                pszXMLEnvio = retirarAcentuacao(pszXMLEnvioDispositivo);
                if (!pszVersaoNT.equals("0")) {
                    String strQRCode = null;
                    String strVersaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1);
                    if (strVersaoQRCode.matches("2\\.00") || strVersaoQRCode.matches("2")) {
                        strQRCode = fnGerarQRCodeNT2(pszXMLEnvio);
                    } else {
                        strQRCode = fnGerarQRCodeNT(pszXMLEnvio);
                    }
                    pszXMLEnvio = pszXMLEnvio.toString().replace("</NFe>", strQRCode + "</NFe>");
                }

            }
        }
        // Obtendo alguns valores para as informações estendidas
        String pszvNF = fnRetornarValorTagXML(pszXMLEnvio, "vNF");
        String psznNF = fnRetornarValorTagXML(pszXMLEnvio, "nNF");
        String pszSerie = fnRetornarValorTagXML(pszXMLEnvio, "serie");

        setInfoEstendida(1, pszvNF);
        setInfoEstendida(2, psznNF);
        setInfoEstendida(5, pszSerie);

        // Gravar arquivo XML, nome sera mantido (EnvioWS)
        apagarArquivo("EnvioWS.xml");
        gerarArquivo(pszXMLEnvio, "EnvioWS.xml");
        return pszXMLEnvio;
    }

    public String fnGerarXMLCancelamento(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, String pszJustificativa, boolean bContingencia) {
        StringBuffer strXMLEnvioCanc = new StringBuffer();
        String pszXMLEnvio = "";
        String pszCNPJEmissor = pesquisarValor("EMIT\\CNPJ", 1);
        String psztpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
        int iSerie = 0;
        int inNF = 0;

        // Environment 3 is treated like homologation (2), just as in the item text replacement
        // during generation.
        if (psztpAmb.equals("3")) {
            psztpAmb = "2";
        }

        // Série e número da nota extraídos da chave de acesso, quando informada
        if (!fnTaVazio(pszChaveAcesso)) {
            // When a key is given, the series is read from characters 22 to 24 and the number from
            // characters 26 to 33. This overrides the arguments. parseInt drops leading zeros, so
            // "001" becomes 1, and non-digits throw NumberFormatException.
            pszSerie = pszChaveAcesso.substring(22, 25);
            psznNF = pszChaveAcesso.substring(26, 34);
            iSerie = Integer.parseInt(pszSerie);
            inNF = Integer.parseInt(psznNF);
        } else {
            iSerie = Integer.parseInt(pszSerie);
            inNF = Integer.parseInt(psznNF);
        }

        // Formatar a data para XML
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        int iData = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        int iFusoHorario = iData / 3600000;
        // An offset of -3 becomes "-03:00".
        String pszFusoHorario = String.valueOf(iFusoHorario).replace("-", "-0").concat(":00");

        String pszDataSemSegundos = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataHora = new SimpleDateFormat("HH").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataMin = new SimpleDateFormat("mm").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataSeg = new SimpleDateFormat("ss").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataFinal = "";
        //Tratamento de data: recua 5 segundos
        int iSegundosComDecrescimo = Integer.valueOf(pszDataSeg);
        // The event time is set 5 seconds earlier. A seconds value of 3 becomes 58 of the previous
        // minute, and minute 0 rolls back to minute 59 of the previous hour.
        if (iSegundosComDecrescimo < 5) {
            int segundos = iSegundosComDecrescimo - 5;
            int segFinal = 60 + segundos;
            int minuto = Integer.valueOf(pszDataMin);
            int hora = Integer.valueOf(pszDataHora);
            if (minuto == 0) {
                hora--;
                minuto = 59;
            } else {
                minuto--;
            }
            pszDataFinal = pszDataSemSegundos + "T" + fnFormatarValor("%02d", hora) + ":" + fnFormatarValor("%02d", minuto) + ":" + fnFormatarValor("%02d", segFinal);
        } else {
            iSegundosComDecrescimo -= 5;
            pszDataFinal = pszDataSemSegundos + "T" + pszDataHora + ":" + pszDataMin + ":" + fnFormatarValor("%02d", iSegundosComDecrescimo);
        }

        strXMLEnvioCanc.append("<EnvioEvento>").append("<ModeloDocumento>").append("NFCe").append("</ModeloDocumento>").append("<Versao>").append("1.00").append("</Versao>")
                .append("<Evento>").append("<NtfCnpjEmissor>").append(pszCNPJEmissor).append("</NtfCnpjEmissor>").append("<NtfNumero>").append(inNF).append("</NtfNumero>")
                .append("<NtfSerie>").append(iSerie).append("</NtfSerie>").append("<tpAmb>").append(psztpAmb).append("</tpAmb>");
        if (!fnTaVazio(pszChaveAcesso)) {
            strXMLEnvioCanc.append("<ChaAcesso>").append(pszChaveAcesso).append("</ChaAcesso>");
        }

        strXMLEnvioCanc.append("<EveInf>")
                .append("<EveDh>").append(pszDataFinal).append("</EveDh>")
                .append("<EveFusoHorario>").append(pszFusoHorario).append("</EveFusoHorario>")
                .append("<EveTp>").append("110111").append("</EveTp>")
                .append("<EvenSeq>").append("1").append("</EvenSeq>")
                .append("<Evedet>")
                .append("<EveDesc>").append("Cancelamento").append("</EveDesc>");
        if (!fnTaVazio(pszJustificativa)) {
            strXMLEnvioCanc.append("<EvexJust>").append(pszJustificativa).append("</EvexJust>");
        } else {
            strXMLEnvioCanc.append("<EvexJust>").append("Cancelamento de NFCe").append("</EvexJust>");
        }

        // A protocol is sent only outside contingency and only when one is given.
        if (!bContingencia && !fnTaVazio(pszProtocolo)) {
            strXMLEnvioCanc.append("<EvenProt>").append(pszProtocolo).append("</EvenProt>");
        }
        strXMLEnvioCanc.append("</Evedet>").append("</EveInf>").append("</Evento>").append("</EnvioEvento>");
        pszXMLEnvio = strXMLEnvioCanc.toString();
        String pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
        //Tratar local dos arquivos
        fnApagarLocalArquivo("XMl_Cancelamento.xml");
        fnGravarLocalArquivo(pszXMLEnvio, "XMl_Cancelamento", ".xml", pszLocalArquivos, 1);
        return pszXMLEnvio;
    }
}
