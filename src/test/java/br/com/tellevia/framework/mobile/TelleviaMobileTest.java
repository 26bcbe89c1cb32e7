package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EmuladorImpressora;

@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileTest {

    private EmuladorImpressora impressora;

    @Before
    public void setUp() throws Exception {
        impressora = new EmuladorImpressora(0);
    }

    @After
    public void tearDown() throws Exception {
        impressora.close();
    }

    private TelleviaMobile facadeSocket(String extra) {
        return TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ";TIMEOUT=60000)" + extra);
    }

    /** Waits until the emulator, which reads on its own thread, has printed the text. */
    private boolean impresso(String texto) throws InterruptedException {
        for (int i = 0; i < 100 && !impressora.impresso().contains(texto); i++) {
            Thread.sleep(20);
        }
        return impressora.impresso().contains(texto);
    }

    @Test
    public void criaFachadaPorSocketEImprime() throws Exception {
        TelleviaMobile tellevia = facadeSocket("");
        assertNotNull(tellevia);
        assertEquals(String.valueOf(impressora.getPorta()), tellevia.retornarParametroComunicacao("PORT"));
        assertEquals(0, tellevia.enviarComando("Linha de teste\n"));
        assertEquals(0, tellevia.fecharComunicacao());
        assertTrue(impresso("Linha de teste\n"));
    }

    @Test
    public void recusaTopologiaSemArroba() {
        assertNull(TelleviaMobile.inicializar("SOCKET(HOST=127.0.0.1;PORT=9100)"));
        try {
            TelleviaMobile.inicializar("SOCKET(HOST=127.0.0.1;PORT=9100)@FRAMEWORK(TRATAEXCECAO=TRUE)");
            fail();
        } catch (TelleviaException e) {
            assertNotNull(e.getMessage());
        }
    }
}
