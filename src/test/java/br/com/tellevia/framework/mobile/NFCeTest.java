package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFCeTest extends AmbienteNFCe {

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

        String chave = registro("NFCE\\ChaveAcesso");
        assertEquals(44, chave.length());
        assertTrue(ultimoEnviado().contains("Id=\"NFe" + chave + "\""));
        assertTrue(ultimoEnviado().contains("<tPag>01</tPag><vPag>20.00</vPag>"));
        assertTrue(ultimoEnviado().contains("<vNF>12.00</vNF>"));
        assertTrue(impresso("Protocolo de Autoriza\u00e7\u00e3o: " + registro("NFCE\\ProtocoloAutorizacao")));
        assertTrue(impresso("TROCO R$") && impresso("8.00"));
        assertEquals(5, tellevia.rCFVerificarStatus_NFCe());
    }

    @Test
    public void vendaForaDeOrdemERecusada() {
        assertNotEquals(1, tellevia.aCFVender_NFCe("I", "1", "1.00", "D$", "0", "001", "UN", "ITEM"));
        assertEquals(1, tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        assertNotEquals(1, tellevia.tCFEncerrar_NFCe(""));
        assertTrue(servidor.recebidos().stream().noneMatch(d -> d.startsWith("<NFe")));
    }

    @Test
    public void cancelamentoDaNotaAutorizada() throws Exception {
        assertEquals(1, vender("10.00"));
        String chave = registro("NFCE\\ChaveAcesso");
        assertEquals(1, tellevia.tCFCancelar_NFCe("", "", chave, "", "Cancelamento de teste"));
        assertTrue(ultimoEnviado().startsWith("<EnvioEvento>") && ultimoEnviado().contains(chave));
        assertTrue(impresso("Cancelamento NFC-e"));
        char[] situacao = new char[100];
        assertEquals(1, tellevia.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "2", situacao));
        assertEquals("<DocSitCodigo>101</DocSitCodigo>;", new String(situacao).trim());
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
        long vendida = Long.parseLong(registro("NFCE\\ChaveAcesso").substring(25, 34));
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
        for (int i = 0; i < 100 && impressora.impresso().indexOf("Via consumidor", antes) < 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(impressora.impresso().indexOf("Via consumidor", antes) > 0);
        assertEquals(1, tellevia.iCFImprimir_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 48, 1));
        char[] url = new char[300];
        assertEquals(1, tellevia.rURLQrcode_NFCe(url));
        assertTrue(new String(url).trim().contains("p=" + registro("NFCE\\ChaveAcesso")));
    }

    @Test
    public void contingenciaOfflineEReenvio() throws Exception {
        try (ServerSocket mudo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            tellevia.setTimeout(1000);
            tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", "http://127.0.0.1:" + mudo.getLocalPort() + "/ws");
            assertEquals(1, vender("10.00"));
            assertEquals(1, tellevia.rNumDocsContingencia_NFCe());
            assertTrue(impresso("EMITIDA EM CONTING"));
        }
        tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", servidor.getEndereco());
        assertEquals(1, tellevia.tEnviarContingenciaOffline_NFCe(0));
        assertEquals(0, tellevia.rNumDocsContingencia_NFCe());
        assertTrue(ultimoEnviado().contains("<tpEmis>9</tpEmis>"));
    }

    @Test
    public void emailComResumoDaNota() throws Exception {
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
            assertEquals("NFC-e Tellevia", smtp.getReceivedMessages()[0].getSubject());
            assertEquals(-99, tellevia.tEnviarEmail_NFCe("a@b"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void statusDaImpressora() {
        assertEquals(1, tellevia.rStatusImpressora_NFCe());
        impressora.setSemPapel(true);
        assertEquals(-51, tellevia.rStatusImpressora_NFCe());
    }
}
