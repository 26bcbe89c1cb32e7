/*
 * Checks that a registry write returns -1 when the registry file can't be created. The class does
 * not extend AmbienteNFCe, so no file is generated first.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NFC-e registry of a fresh process whose file can't be written (its own JVM: holders empty). */
@RunWith(RobolectricTestRunner.class)
public class RegistroSemGravacaoTest {

    @Test
    public void registroQueNaoSeGravaDaErro() {
        // A directory occupies the registry file's path, so the file can't be written there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml/bloqueio").mkdirs());
        TelleviaMobile tellevia = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@SOCKET(HOST=127.0.0.1;PORT=9100;TIMEOUT=1000)");
        assertEquals(-1, tellevia.RegAlterarValor_NFCe("IDE\\nNF", "1"));
    }
}
