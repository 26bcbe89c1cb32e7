/*
 * Issues one NFS-e through the facade against the web-service server, then checks that a second,
 * faulty note is refused before anything is sent. The NFS-e keys are written here through
 * RegAlterarValor_NFSe because AmbienteNFCe sets only NFC-e keys.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFS-e: open, sell a service and close, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NFSeTest extends AmbienteNFCe {

    @Test
    public void emissaoDaNotaDeServico() throws Exception {
        // EmpCK must match the string the server was started with, and EnderecoServidor points at
        // that server.
        String[][] registro = {{"NFSe\\EnderecoServidor", servidor.getEndereco()}, {"NFSe\\EmpPK", "CHAVEEMPRESA"},
            {"NFSe\\EmpCK", "segredo"}, {"NFSe\\Prestador\\Cnpj", "11222333000181"}, {"NFSe\\Prestador\\xNome", "PRESTADORA"},
            {"NFSe\\Prestador\\enderPrest\\xLgr", "RUA DO SERVICO"}, {"NFSe\\TimeoutRet", "3"}};
        for (String[] valor : registro) {
            assertEquals(1, tellevia.RegAlterarValor_NFSe(valor[0], valor[1]));
        }
        assertEquals(1, tellevia.aCFAbrir_NFSe("12345678909", "TOMADOR", "RUA", "R", "1", "", "CENTRO", "4314902",
                "PORTO ALEGRE", "RS", "90000000", "tomador@exemplo.com"));
        assertEquals(1, tellevia.acfVender_NFSe("Consultoria-150.00", "150.00", "0.00", "7.50", "2", "0.00", "0.00",
                "0.00", "0.00", "0.00", "0.00", "0.00", "0.00"));
        // Closing sends an Envio and then a Consulta, so they are the last two documents received.
        assertEquals(1, tellevia.tcfEncerrar_NFSe("1"));
        List<String> recebidos = servidor.recebidos();
        assertTrue(recebidos.get(recebidos.size() - 2).startsWith("<Envio><ModeloDocumento>NFSe"));
        assertTrue(recebidos.get(recebidos.size() - 1).startsWith("<Consulta><ModeloDocumento>NFSe"));
        char[] rps = new char[10];
        // The RPS number after this note is expected to be 2.
        assertEquals(1, tellevia.RegRetornarValor_NFSe("NFSe\\rpsNumero", rps));
        assertEquals("2", new String(rps).trim());
        assertTrue(impresso("TOMADOR"));

        // the next note: a service without value is refused with its own code, and a note with
        // no service is not closed nor sent
        int enviados = servidor.recebidos().size();
        assertEquals(1, tellevia.aCFAbrir_NFSe("12345678909", "TOMADOR", "RUA", "R", "1", "", "CENTRO", "4314902",
                "PORTO ALEGRE", "RS", "90000000", "tomador@exemplo.com"));
        // A service with an empty value is refused with -123, so the note stays without items.
        assertEquals(-123, tellevia.acfVender_NFSe("Consultoria", "", "0.00", "7.50", "2", "0.00", "0.00",
                "0.00", "0.00", "0.00", "0.00", "0.00", "0.00"));
        // Closing a note with no service fails with -135, and the unchanged count shows nothing
        // was sent.
        assertEquals(-135, tellevia.tcfEncerrar_NFSe("1"));
        assertEquals(enviados, servidor.recebidos().size());
    }
}
