/*
 * Fills the NFC-e registry with the local server address, the company secret and the issuer data.
 * It then opens a socket link to the printer emulator and runs one sale through open, two items,
 * total, payment and close, printing each return code. Finally it reads the access key and the
 * protocol back from the registry.
 */
package exemplo;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EmuladorImpressora;
import stubs.ServidorWS;

/**
 * The library as an app uses it: a line of text and one NFC-e sale of two items paid in cash,
 * printed on the printer emulator and authorised by the web-service stand-in, both on loopback.
 * Run it with: mvn -q test -Dtest=Exemplo
 */
@RunWith(RobolectricTestRunner.class)
public class Exemplo {

    @Test
    public void executar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets both listen on free ports, and the server's secret is the same value written
        // below as EmpCK; try-with-resources closes both when done.
        try (EmuladorImpressora impressora = new EmuladorImpressora(0); ServidorWS servidor = new ServidorWS(0, "segredo")) {
            // The NFC-e registry before the first NFC-e call, which already queries the server.
            new Op_XmlAuxiliar().GerarXmlAuxiliar();
            // EnderecoServidor points the NFC-e calls at the local server, and the EMIT entries
            // hold the issuer data.
            String[][] registro = {
                {"CONFIGURACAO\\EnderecoServidor", servidor.getEndereco()}, {"CONFIGURACAO\\TipoAmbiente", "2"},
                {"CONFIGURACAO\\EmpPK", "CHAVEEMPRESA"}, {"CONFIGURACAO\\EmpCK", "segredo"},
                {"EMIT\\CNPJ", "11222333000181"}, {"EMIT\\xNome", "LOJA EXEMPLO LTDA"}, {"EMIT\\IE", "123456789"},
                {"EMIT\\ENDEREMIT\\xLgr", "RUA DAS FLORES"}, {"EMIT\\ENDEREMIT\\Nro", "100"},
                {"EMIT\\ENDEREMIT\\xBairro", "CENTRO"}, {"EMIT\\ENDEREMIT\\xMun", "PORTO ALEGRE"}, {"EMIT\\ENDEREMIT\\UF", "RS"}};
            for (String[] valor : registro) {
                Utils.RegAlterarValor(valor[0], valor[1], 1);
            }

            TelleviaMobile tellevia = TelleviaMobile.inicializar(context,
                    "@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ";TIMEOUT=60000)");
            System.out.println("enviarComando: " + tellevia.enviarComando("Tellevia Mobile\n"));

            System.out.println("aCFAbrir_NFCe: " + tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
            // The two items add up to 2 × 3.50 + 1 × 5.00 = 12.00, below the 20.00 paid in cash
            // afterwards.
            System.out.println("aCFVender_NFCe: " + tellevia.aCFVender_NFCe("I", "2", "3.50", "D$", "0", "001", "UN", "CAFE"));
            System.out.println("aCFVender_NFCe: " + tellevia.aCFVender_NFCe("I", "1", "5.00", "D$", "0", "002", "UN", "PAO"));
            System.out.println("aCFTotalizar_NFCe: " + tellevia.aCFTotalizar_NFCe("D$", "0"));
            System.out.println("aCFEfetuarPagamento_NFCe: " + tellevia.aCFEfetuarPagamento_NFCe("Dinheiro", "20.00"));
            System.out.println("tCFEncerrar_NFCe: " + tellevia.tCFEncerrar_NFCe(""));

            // regRetornarValor_NFCe fills the char array, so each read gets a fresh one; trim
            // strips the unused '\0' tail, since it removes every char up to space.
            char[] valor = new char[100];
            tellevia.regRetornarValor_NFCe("NFCE\\ChaveAcesso", valor);
            System.out.println("Chave de acesso: " + new String(valor).trim());
            valor = new char[100];
            tellevia.regRetornarValor_NFCe("NFCE\\ProtocoloAutorizacao", valor);
            System.out.println("Protocolo: " + new String(valor).trim());
            System.out.println("fecharComunicacao: " + tellevia.fecharComunicacao());
            Thread.sleep(500); // the printer emulator reads on its own thread
            System.out.println("Impresso:\n" + impressora.impresso());
        }
    }
}
