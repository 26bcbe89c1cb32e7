/*
 * Robolectric tests drive the tellevia NFC-e API through sales, cancellation, voiding, server
 * queries, offline contingency, email, printer status and tax groups, checking return codes, the
 * XML documents captured by servidor and the text accumulated by impressora. A sale follows a
 * fixed order: aCFAbrir_NFCe, one or more sale calls, aCFTotalizar_NFCe, aCFEfetuarPagamento_NFCe
 * and tCFEncerrar_NFCe; the encerrar helper wraps the last three. Printed text only grows, so
 * tests record its length first and search from that offset to see only new output. Registry
 * values are changed with RegAlterarValor_NFCe and read back with registro.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFCeTest extends AmbienteNFCe {

    /**
     * Returns the most recent document captured by servidor; with nothing received, get(-1)
     * throws, so call it only after an operation that sends.
     */
    private String ultimoEnviado() {
        List<String> recebidos = servidor.recebidos();
        return recebidos.get(recebidos.size() - 1);
    }

    @Test
    public void vendaAutorizadaImprimeDanfe() throws Exception {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        assertEquals(1, tellevia.aCFVender_NFCe("I", "2", "3.50", "D$", "0", "001", "UN", "CAFE"));
        assertEquals(1, tellevia.aCFVender_NFCe("I", "1", "5.00", "D$", "0", "002", "UN", "PAO"));
        assertEquals(1, tellevia.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", "20.00"));
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));

        // The access key is read from the registry after closing; its 44 characters and its
        // presence in the Id attribute tie the stored key to the XML actually sent.
        String chave = registro("NFCE\\ChaveAcesso");
        assertEquals(44, chave.length());
        assertTrue(ultimoEnviado().contains("Id=\"NFe" + chave + "\""));
        assertTrue(ultimoEnviado().contains("<tPag>01</tPag><vPag>20.00</vPag>"));
        // Two items at 3.50 plus one at 5.00 give 7.00 + 5.00 = 12.00, so paying 20.00 in cash
        // leaves the 8.00 change checked in the printed receipt.
        assertTrue(ultimoEnviado().contains("<vNF>12.00</vNF>"));
        assertTrue(impresso("Protocolo de Autoriza\u00e7\u00e3o: " + registro("NFCE\\ProtocoloAutorizacao")));
        assertTrue(impresso("TROCO R$") && impresso("8.00"));
        assertEquals(5, tellevia.rCFVerificarStatus_NFCe());
    }

    @Test
    public void vendaForaDeOrdemERecusada() {
        // Selling before any opening must fail, and closing a note that has no items or payment
        // must fail too; neither may send a document starting with "<NFe".
        assertNotEquals(1, tellevia.aCFVender_NFCe("I", "1", "1.00", "D$", "0", "001", "UN", "ITEM"));
        assertEquals(1, tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        assertNotEquals(1, tellevia.tCFEncerrar_NFCe(""));
        assertTrue(servidor.recebidos().stream().noneMatch(d -> d.startsWith("<NFe")));
    }

    /** The protocol printed under the first cancellation slip after the given position. */
    private String protocoloDoCancelamento(int desde) throws InterruptedException {
        // (?s) lets . cross line breaks; the lazy groups find the first "Cancelamento NFC-e" and
        // then the next lowercase "cancelamento" followed by digits and whitespace, e.g.
        // "Cancelamento NFC-e\n...cancelamento 135 \n" yields "135".
        String slip = "(?s).*?Cancelamento NFC-e.*?cancelamento\\s*(\\d+)\\s.*";
        // Polls up to 100 times at 20 ms, about 2 s, because the slip may print after the call
        // returns; if it never matches, replaceAll gives back the whole text instead of a number
        // and the caller's assertion fails.
        for (int i = 0; i < 100 && !impressora.impresso().substring(desde).matches(slip); i++) {
            Thread.sleep(20);
        }
        return impressora.impresso().substring(desde).replaceAll(slip, "$1");
    }

    @Test
    public void cancelamentoDaNotaAutorizada() throws Exception {
        assertEquals(1, vender("10.00"));
        String chave = registro("NFCE\\ChaveAcesso");
        String autorizacao = registro("NFCE\\ProtocoloAutorizacao");
        assertEquals(1, tellevia.tCFCancelar_NFCe("", "", chave, "", "Cancelamento de teste"));
        assertTrue(ultimoEnviado().startsWith("<EnvioEvento>") && ultimoEnviado().contains(chave));
        String protocoloCancelamento = protocoloDoCancelamento(0);
        assertNotEquals(autorizacao, protocoloCancelamento);
        char[] situacao = new char[100];
        assertEquals(1, tellevia.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "2", situacao));
        // Code 101 here differs from the 100 returned for the uncancelled note in
        // consultasAoServidor.
        assertEquals("<DocSitCodigo>101</DocSitCodigo>;", new String(situacao).trim());

        // Only output after this offset counts, so the reprint must produce its own cancellation
        // slip with the same protocol.
        int antes = impressora.impresso().length();
        assertEquals(1, tellevia.iCFReImprimir_NFCe("", "", chave));
        assertEquals(protocoloCancelamento, protocoloDoCancelamento(antes));
        assertTrue(impressora.impresso().indexOf("Via consumidor", antes) > 0);

        antes = impressora.impresso().length();
        // Keeps the first 30 characters and appends 14 nines, a 44-character key the server does
        // not know, so the cancellation is rejected.
        tellevia.tCFCancelar_NFCe("", "", chave.substring(0, 30) + "99999999999999", "", "Cancelamento de teste");
        char[] codigo = new char[10];
        char[] descricao = new char[100];
        tellevia.rAvisoErro_NFCe(codigo, descricao);
        assertEquals("217", new String(codigo).trim());
        assertEquals("Rejeicao: NF-e nao consta na base de dados", new String(descricao).trim());
        // Gives any late printing 200 ms to appear before asserting that no new cancellation slip
        // was printed.
        Thread.sleep(200);
        assertEquals(-1, impressora.impresso().indexOf("Cancelamento NFC-e", antes));
    }

    @Test
    public void inutilizacaoEDescarte() {
        assertEquals(1, tellevia.tCFInutilizar_NFCe("5", "6", "1", "Inutilizacao de teste"));
        assertTrue(ultimoEnviado().startsWith("<Inutilizacao>"));
        assertEquals(1, tellevia.tDescartarNota_NFCe("7", "1", ""));
        assertTrue(ultimoEnviado().startsWith("<DescartarDocumento>"));
    }

    @Test
    public void consultasAoServidor() throws Exception {
        assertEquals(1, tellevia.rStatusWS_NFCe());
        char[] vencimento = new char[20];
        char[] dias = new char[20];
        assertEquals(1, tellevia.rValidadeCertificado_NFCe(vencimento, dias));
        assertEquals("365", new String(dias).trim());
        assertEquals(1, vender("10.00"));
        String chave = registro("NFCE\\ChaveAcesso");
        String hoje = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // 86400000 ms is 24 hours, giving yesterday's date in the same ddMMyyyy format, for which
        // the query returns an empty situation code.
        String ontem = new SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        char[] situacao = new char[100];
        assertEquals(1, tellevia.rRetornarInformacao_NFCe("DATA", hoje, hoje, "", "", "2", situacao));
        assertEquals("<DocSitCodigo>100</DocSitCodigo>;", new String(situacao).trim());
        situacao = new char[100];
        tellevia.rRetornarInformacao_NFCe("DATA", ontem, ontem, "", "", "2", situacao);
        assertEquals("<DocSitCodigo></DocSitCodigo>;", new String(situacao).trim());
        File pasta = new File(Environment.getExternalStorageDirectory(), "recuperados");
        pasta.mkdirs();
        // Recovered files are named after the access key, so the sale just made must appear in the
        // folder as chave + ".xml".
        assertEquals(1, tellevia.rRecuperarXML_NFCe(hoje, hoje, "100", pasta.getPath()));
        assertTrue(new File(pasta, chave + ".xml").exists());
        // Characters 26 to 34 of the key hold the note number; parsing as long drops leading
        // zeros.
        long vendida = Long.parseLong(chave.substring(25, 34));
        // Moving nNF back to 50 shows that confNumSeriesNF_NFCe resynchronises the counter to the
        // last sold number plus one rather than keeping the value written.
        tellevia.RegAlterarValor_NFCe("IDE\\nNF", "50");
        assertEquals(1, tellevia.confNumSeriesNF_NFCe("1", "900"));
        assertEquals(String.valueOf(vendida + 1), registro("IDE\\nNF"));
    }

    @Test
    public void reimpressaoEQrCode() throws Exception {
        assertEquals(1, vender("10.00"));
        assertTrue(impresso("Via consumidor"));
        int antes = impressora.impresso().length();
        assertEquals(1, tellevia.iCFReImprimir_NFCe("", "", ""));
        // Waits for the reprint to add a second "Via consumidor" after the recorded offset, for up
        // to 100 polls of 20 ms.
        for (int i = 0; i < 100 && impressora.impresso().indexOf("Via consumidor", antes) < 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(impressora.impresso().indexOf("Via consumidor", antes) > 0);
        assertEquals(1, tellevia.iCFImprimir_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 48, 1));
        // Extra parameters are key=value pairs separated by ';'; the free text must reach the
        // printout.
        assertEquals(1, tellevia.iCFImprimirParametrizado_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 48, 1,
                "TROCO=9.99;TXTLIVRE=Obrigado pela preferencia"));
        assertTrue(impresso("Obrigado pela preferencia"));
        char[] url = new char[300];
        assertEquals(1, tellevia.rURLQrcode_NFCe(url));
        // The QR code URL carries the access key in its p parameter.
        assertTrue(new String(url).trim().contains("p=" + registro("NFCE\\ChaveAcesso")));
    }

    @Test
    public void contingenciaOfflineEReenvio() throws Exception {
        // a resend with nothing stored must not keep the next timeout out of contingency
        assertEquals(0, tellevia.tEnviarContingenciaOffline_NFCe(0));
        // Port 0 picks a free loopback port; the socket accepts connections but never replies, so
        // with a 1000 ms timeout the sale falls into contingency and leaves one stored document.
        try (ServerSocket mudo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            tellevia.setTimeout(1000);
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", "http://127.0.0.1:" + mudo.getLocalPort() + "/ws");
            assertEquals(1, vender("10.00"));
            assertEquals(1, tellevia.rNumDocsContingencia_NFCe());
            assertTrue(impresso("EMITIDA EM CONTING"));
        }
        // With the real server address restored, the resend drains the stored document to zero,
        // and the XML sent carries tpEmis 9.
        tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", servidor.getEndereco());
        assertEquals(1, tellevia.tEnviarContingenciaOffline_NFCe(0));
        assertEquals(0, tellevia.rNumDocsContingencia_NFCe());
        assertTrue(ultimoEnviado().contains("<tpEmis>9</tpEmis>"));
    }

    @Test
    public void emailComResumoDaNota() throws Exception {
        // Port 0 lets GreenMail choose a free SMTP port, which is then written to the registry;
        // the finally block stops the server even when an assertion fails.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            smtp.setUser("loja@exemplo.com", "loja@exemplo.com", "senha");
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\ServidorSMTP", "127.0.0.1");
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Porta", String.valueOf(smtp.getSmtp().getPort()));
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Conta", "loja@exemplo.com");
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Senha", "senha");
            assertEquals(1, vender("10.00"));
            assertEquals(1, tellevia.tEnviarEmail_NFCe("cliente@exemplo.com"));
            assertEquals(1, smtp.getReceivedMessages().length);
            // The note number comes from the key digits, e.g. "000000123" becomes 123, which must
            // appear unpadded and followed by CRLF in the message body.
            long numero = Long.parseLong(registro("NFCE\\ChaveAcesso").substring(25, 34));
            assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0]).contains("Numero da nota: " + numero + "\r\n"));
            assertEquals("NFC-e Tellevia", smtp.getReceivedMessages()[0].getSubject());
            // An address such as "a@b" makes the call return -99.
            assertEquals(-99, tellevia.tEnviarEmail_NFCe("a@b"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void statusDaImpressora() {
        assertEquals(1, tellevia.rStatusImpressora_NFCe());
        // With the printer simulated as out of paper, the status call returns -51 instead of 1.
        impressora.setSemPapel(true);
        assertEquals(-51, tellevia.rStatusImpressora_NFCe());
    }

    /** Totalizes with no discount, pays the amount given in cash and closes; the XML sent. */
    private String encerrar(String pagamento) {
        // Assertions here fail the calling test, so every step of closing must return 1 before the
        // sent XML is returned.
        assertEquals(1, tellevia.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", pagamento));
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
        return ultimoEnviado();
    }

    @Test
    public void gruposDeIcmsNoXmlEnviado() {
        // The registry write returns 1 and can be read back unchanged.
        assertEquals(1, tellevia.RegAlterarValor_NFCe("IMPOSTO\\ICMS\\ICMS30\\pMVAST", "30.00"));
        assertEquals("30.00", registro("IMPOSTO\\ICMS\\ICMS30\\pMVAST"));
        tellevia.RegAlterarValor_NFCe("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", "1.80");
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        assertEquals(1, tellevia.aCFConfICMS20_NFCe("0", "20", "3", "10.00", "18.00", "", ""));
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "001", "UN", "ICMS20");
        assertEquals(1, tellevia.aCFConfICMS51_NFCe("0", "51", "3", "", "18.00", "1.80", "100.00", "1.80"));
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "002", "UN", "ICMS51");
        assertEquals(1, tellevia.aCFConfICMS60_NFCe("0", "60", "10.00", "1.80"));
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "003", "UN", "ICMS60");
        assertEquals(1, tellevia.aCFConfICMSSN201_NFCe("0", "201", "4", "30.00", "", "18.00", "2.00", "0.20"));
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "004", "UN", "SN201");
        assertEquals(1, tellevia.aCFConfICMSPart_NFCe("0", "10", "3", "10.00", "18.00", "4", "30.00", "10.00",
                "10.00", "18.00", "100.00", "SC"));
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "005", "UN", "PART");
        String xml = encerrar("100.00");
        // The ICMS20 base is 10.00 reduced by pRedBC 10%, giving 9.00.
        assertTrue(xml.contains("<ICMS20><orig>0</orig><CST>20</CST><modBC>3</modBC><pRedBC>10.00</pRedBC><vBC>9.00</vBC>"));
        assertTrue(xml.contains("<vICMSDif>1.80</vICMSDif><vICMS>1.80</vICMS></ICMS51>"));
        assertTrue(xml.contains("<CST>60</CST><vBCSTRet>10.00</vBCSTRet><vICMSSTRet>1.80</vICMSSTRet></ICMS60>"));
        // The ICMSSN201 ST base is 10.00 plus the 30% MVA, 13.00, and 18% of 13.00 is 2.34.
        assertTrue(xml.contains("<vBCST>13.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>2.34</vICMSST>"
                + "<pCredSN>2.00</pCredSN><vCredICMSSN>0.20</vCredICMSSN></ICMSSN201>"));
        assertTrue(xml.contains("<UFST>SC</UFST></ICMSPart>"));
    }

    private int venderXml(String cest, String imposto) {
        // Builds a prod element and an imposto element from fixed values; the cest argument is
        // inserted between NCM and CFOP.
        return tellevia.aCFVenderXml_NFCe("<prod><cProd>001</cProd><xProd>ITEM</xProd><NCM>22011000</NCM>" + cest
                + "<CFOP>5102</CFOP><uCom>UN</uCom><qCom>1</qCom><vUnCom>10.00</vUnCom></prod><imposto>" + imposto + "</imposto>");
    }

    @Test
    public void vendaPorXml() {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        assertEquals(1, venderXml("", "<ICMS><ICMS60><orig>0</orig><CST>60</CST><vBCSTRet>10.00</vBCSTRet><pST>18.00</pST>"
                + "<vICMSSubstituto>1.80</vICMSSubstituto><vICMSSTRet>1.80</vICMSSTRet></ICMS60></ICMS>"));
        assertEquals(1, venderXml("", "<ICMS><ICMSST><orig>0</orig><CST>60</CST><vBCSTRet>10.00</vBCSTRet><vICMSSTRet>1.80"
                + "</vICMSSTRet><vBCSTDest>10.00</vBCSTDest><vICMSSTDest>1.00</vICMSSTDest></ICMSST></ICMS>"));
        assertEquals(1, venderXml("", "<ICMS><ICMSSN900><orig>0</orig><CSOSN>900</CSOSN><modBC>3</modBC><pICMS>18.00</pICMS>"
                + "</ICMSSN900></ICMS>"));
        assertEquals(1, venderXml("", "<ICMS><ICMS51><orig>0</orig><CST>51</CST><modBC>3</modBC><pRedBC>10.00</pRedBC>"
                + "<pICMS>18.00</pICMS></ICMS51></ICMS>"));
        String icms00 = "<ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><pICMS>18.00</pICMS></ICMS00></ICMS>";
        assertEquals(1, venderXml("", icms00 + "<PIS><PISAliq><CST>01</CST><vBC>10.00</vBC><pPIS>1.65</pPIS></PISAliq></PIS>"
                + "<COFINS><COFINSAliq><CST>01</CST><vBC>10.00</vBC><pCOFINS>7.60</pCOFINS></COFINSAliq></COFINS>"));
        // The six-digit CEST is refused with -120, while the seven-digit CEST in
        // rastroCombustivelEANETransportadora is accepted.
        assertEquals(-120, venderXml("<CEST>123456</CEST>", icms00));
        // Five accepted items of 10.00 make the 50.00 total; the refused item does not count.
        String xml = encerrar("50.00");
        assertTrue(xml.contains("<vNF>50.00</vNF>"));
        assertTrue(xml.contains("<CST>60</CST><vBCSTRet>10.00</vBCSTRet><vICMSSTRet>1.80</vICMSSTRet></ICMS60>"));
        assertTrue(xml.contains("<vICMSSTRet>1.80</vICMSSTRet><vBCSTDest>10.00</vBCSTDest><vICMSSTDest>1.00</vICMSSTDest>"));
        assertTrue(xml.contains("<ICMSSN900><orig>0</orig><CSOSN>900</CSOSN>"));
        assertTrue(xml.contains("<ICMS51><orig>0</orig><CST>51</CST><modBC>3</modBC><pRedBC>10.00</pRedBC>"));
        assertTrue(xml.contains("<pPIS>1.65</pPIS>") && xml.contains("<pCOFINS>7.60</pCOFINS>"));
    }

    @Test
    public void icms10RecalculadoNoDesconto() {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        assertEquals(1, tellevia.aCFConfICMS10_NFCe("0", "10", "3", "18.00", "4", "30.00", "", "130.00", "18.00"));
        tellevia.aCFVender_NFCe("I", "1", "100.00", "D$", "0", "001", "UN", "A");
        // A 10.00 discount brings the single 100.00 item down to 90.00, which the ST base must be
        // recalculated from.
        assertEquals(1, tellevia.aCFTotalizar_NFCe("D$", "10.00"));
        tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", "100.00");
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
        // vBCST = 90.00 + 30% = 117.00, vICMSST = 18% of 117.00 - vICMS 16.20
        assertTrue(ultimoEnviado().contains("<vBCST>117.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>4.86</vICMSST>"));
    }

    @Test
    public void rastroCombustivelEANETransportadora() {
        // indPres is set to 4 before opening and set back to 1 right after closing.
        tellevia.RegAlterarValor_NFCe("IDE\\indPres", "4");
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        // Trace fields are separated by ';' as lot, quantity, manufacture date and expiry date;
        // the quantity "2,000" is sent as 2.000.
        assertEquals(1, tellevia.aCFConfRastro_NFCe("LOTE1;2,000;2026-01-10;2027-01-10;"));
        tellevia.aCFVender_NFCe("I", "2", "5.00", "D$", "0", "001", "UN", "REMEDIO");
        assertEquals(1, tellevia.aCFConfCombustivel_NFCe("320102001", "", "", "", "RS", "", "", "", "1", "", "2",
                "100.000", "110.000", "descANP=GASOLINA C COMUM"));
        tellevia.aCFVender_NFCe("I", "10", "6.00", "D$", "0", "002", "LT", "GASOLINA");
        assertEquals(1, tellevia.aCFVenderCompleto_NFCe("I", "1", "3.00", "D$", "0", "003", "01061200", "5102", "UN",
                "PAO", "CEST=1234567;cEAN=7891234567895;"));
        assertEquals(1, tellevia.aCFIdentificarTransportadora_NFCe("11222333000181", "TRANSPORTES SA", "123456789",
                "RUA A", "PORTO ALEGRE", "RS"));
        String xml = encerrar("100.00");
        tellevia.RegAlterarValor_NFCe("IDE\\indPres", "1");
        assertTrue(xml.contains("<indTot>1</indTot><rastro><nLote>LOTE1</nLote><qLote>2.000</qLote>"
                + "<dFab>2026-01-10</dFab><dVal>2027-01-10</dVal></rastro></prod>"));
        assertTrue(xml.contains("<cProdANP>320102001</cProdANP><descANP>GASOLINA C COMUM</descANP>"));
        assertTrue(xml.contains("<cEAN>7891234567895</cEAN>") && xml.contains("<CEST>1234567</CEST>"));
        // modFrete 9 appears in transp although no freight mode is passed to the carrier call.
        assertTrue(xml.contains("<transp><modFrete>9</modFrete><transporta><CNPJ>11222333000181</CNPJ>"));
        assertTrue(xml.contains("<UF>RS</UF></transporta></transp>"));
    }

    @Test
    public void totalizaComDescontoDepoisDeCancelarItem() {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tellevia.aCFVender_NFCe("I", "1", "10.00", "D$", "0", "001", "UN", "A");
        tellevia.aCFVender_NFCe("I", "1", "20.00", "D$", "0", "002", "UN", "B");
        tellevia.aCFVender_NFCe("I", "1", "30.00", "D$", "0", "003", "UN", "C");
        // Cancelling item 2 removes its 20.00, leaving 10.00 + 30.00 = 40.00; the 4.00 discount
        // brings the note to the 36.00 paid.
        assertEquals(1, tellevia.aCFCancelarItem_NFCe("2"));
        assertEquals(1, tellevia.aCFTotalizar_NFCe("D$", "4.00"));
        assertEquals(1, tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", "36.00"));
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
        assertTrue(ultimoEnviado().contains("<vDesc>4.00</vDesc>") && ultimoEnviado().contains("<vNF>36.00</vNF>"));
    }

    @Test
    public void leiDoImpostoAposDesconto() throws Exception {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        // This value is printed as given, comma included, rather than recalculated from the rates.
        assertEquals(1, tellevia.aCFValorLeiImposto_NFCe("11,43"));
        assertEquals(1, tellevia.aCFConfLeiImposto_NFCe("01061200", "", "0", "10.00", "20.00", "18.00", "05.00"));
        tellevia.aCFVender_NFCe("I", "1", "100.00", "D$", "0", "001", "UN", "A");
        // "D%" applies the discount as a percentage, so 10 takes 10.00 off the 100.00 item.
        assertEquals(1, tellevia.aCFTotalizar_NFCe("D%", "10"));
        tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", "90.00");
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
        // 10% federal + 18% state + 5% municipal of the 90.00 left after the discount
        assertTrue(ultimoEnviado().contains("<imposto><vTotTrib>29.70</vTotTrib><ICMS>"));
        // The tax-law configuration must not leak into the sent XML as an element of its own.
        assertTrue(!ultimoEnviado().contains("leiImposto"));
        assertTrue(impresso("(Lei Federal 12.741/2012) 11,43"));
    }

    @Test
    public void encerraComMensagemPromocionalLigada() throws Exception {
        // The promotional message is switched on only around one sale and switched back off before
        // the assertion.
        tellevia.RegAlterarValor_NFCe("NFCE\\MSGPROMOCIONAL\\Imprimir", "1");
        assertEquals(1, vender("10.00"));
        tellevia.RegAlterarValor_NFCe("NFCE\\MSGPROMOCIONAL\\Imprimir", "0");
        assertTrue(impresso("Mensagem Promocional"));
    }
}
