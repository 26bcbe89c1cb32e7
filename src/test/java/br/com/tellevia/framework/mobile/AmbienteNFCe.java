/*
 * Base for the Robolectric facade tests. Before each test it starts a printer emulator and a
 * web-service server on free ports, creates the NFC-e registry file once, rewrites its
 * configuration keys, and opens the facade over SOCKET to the emulator. Subclasses then drive
 * sales through vender and read results back with registro and impresso. After each test both
 * servers are closed.
 */
package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.EmuladorImpressora;
import stubs.ServidorWS;

/**
 * The printer emulator, the web-service stand-in and an NFC-e registry pointing at it, written
 * before the facade's first NFC-e call; the facade prints over SOCKET.
 */
public abstract class AmbienteNFCe {

    protected EmuladorImpressora impressora;
    protected ServidorWS servidor;
    protected TelleviaMobile tellevia;

    /** The registry's holders are static: the file is created once, then each test rewrites it. */
    private static boolean registroCriado;

    @Before
    public void prepararAmbiente() throws Exception {
        // Given port 0; the port actually taken is read back through getPorta and
        // servidor.getEndereco.
        impressora = new EmuladorImpressora(0);
        servidor = new ServidorWS(0, "segredo");
        if (!registroCriado) {
            new Op_XmlAuxiliar().GerarXmlAuxiliar();
            registroCriado = true;
        }
        // Rewritten before every test because tests change these keys. EmpCK must equal the string
        // given to ServidorWS, and EnderecoServidor overrides the TipoAmbiente table. Keys not
        // listed here persist across tests, so a test that changes another key must restore it.
        String[][] registro = {
            {"CONFIGURACAO\\EstadoCFe", "0"}, {"IDE\\tpEmis", "1"},
            {"CONFIGURACAO\\EnderecoServidor", servidor.getEndereco()}, {"CONFIGURACAO\\TipoAmbiente", "2"},
            {"CONFIGURACAO\\EmpPK", "CHAVEEMPRESA"}, {"CONFIGURACAO\\EmpCK", "segredo"},
            {"EMIT\\CNPJ", "11222333000181"}, {"EMIT\\xNome", "LOJA EXEMPLO LTDA"}, {"EMIT\\IE", "123456789"},
            {"EMIT\\ENDEREMIT\\xLgr", "RUA DAS FLORES"}, {"EMIT\\ENDEREMIT\\Nro", "100"},
            {"EMIT\\ENDEREMIT\\xBairro", "CENTRO"}, {"EMIT\\ENDEREMIT\\xMun", "PORTO ALEGRE"}, {"EMIT\\ENDEREMIT\\UF", "RS"}};
        for (String[] valor : registro) {
            Utils.RegAlterarValor(valor[0], valor[1], 1);
        }
        // Must come after the registry writes; the SOCKET string points at the emulator's port
        // with a 60000 ms timeout.
        tellevia = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ";TIMEOUT=60000)");
        tellevia.iniciarComunicacao();
    }

    @After
    public void encerrarAmbiente() throws Exception {
        // Closing both frees their ports for the next test's instances.
        impressora.close();
        servidor.close();
    }

    /** A sale of one item at the given price paid in cash; the closing call's return. */
    protected int vender(String preco) {
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tellevia.aCFVender_NFCe("I", "1", preco, "D$", "0", "001", "UN", "ITEM");
        tellevia.aCFTotalizar_NFCe("D$", "0");
        tellevia.aCFEfetuarPagamento_NFCe("01", preco);
        return tellevia.tCFEncerrar_NFCe("");
    }

    protected String registro(String tag) {
        // The value comes back NUL-padded in the 500-char buffer; trim drops the NULs because they
        // sit below the space character.
        char[] valor = new char[500];
        tellevia.regRetornarValor_NFCe(tag, valor);
        return new String(valor).trim();
    }

    protected boolean impresso(String texto) throws InterruptedException {
        return impresso(impressora, texto);
    }

    /** Waits until the emulator, which reads on its own thread, has printed the text. */
    static boolean impresso(EmuladorImpressora impressora, String texto) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about 2 s), then checks once more so that a late
        // print still counts.
        for (int i = 0; i < 100 && !impressora.impresso().contains(texto); i++) {
            Thread.sleep(20);
        }
        return impressora.impresso().contains(texto);
    }
}
