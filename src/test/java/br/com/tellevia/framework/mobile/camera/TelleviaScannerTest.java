/*
 * Runs the camera barcode scanner end to end under Robolectric: setUp registers a shadow back
 * camera, quadro draws a code into a preview frame, and mostrar pushes that frame through the
 * preview callback and runs the main looper. The scanner then posts each result to callBack, which
 * keeps the Intents in lidos for the tests to check.
 */
package br.com.tellevia.framework.mobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class TelleviaScannerTest {

    /**
     * An NV21 frame of this size takes 640 × 480 × 3 / 2 = 460800 bytes.
     */
    private static final int LARGURA = 640;
    private static final int ALTURA = 480;

    private Activity activity;
    private FrameLayout container;
    private final List<Intent> lidos = new ArrayList<>();
    private final Handler callBack = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(IVariaveisScaner.returnScanResult, msg.what);
            lidos.add((Intent) msg.obj);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Only a back-facing camera exists in these tests, which
        // voltaALerDepoisDeUmInicioQueFalhou relies on when it asks for the front one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A code drawn in black on white into the Y plane of an NV21 preview frame. */
    private static byte[] quadro(String texto, BarcodeFormat formato, int largura, int altura) throws Exception {
        BitMatrix matriz = new MultiFormatWriter().encode(texto, formato, largura, altura);
        byte[] nv21 = new byte[LARGURA * ALTURA * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // In NV21 the luma plane comes first and the half-resolution chroma follows, where 128
        // means no colour.
        Arrays.fill(nv21, LARGURA * ALTURA, nv21.length, (byte) 128);
        // Centres the matrix at the size it was returned with; a 300 × 300 QR code starts at x0 =
        // (640 − 300) / 2 = 170 and y0 = (480 − 300) / 2 = 90.
        int x0 = (LARGURA - matriz.getWidth()) / 2;
        int y0 = (ALTURA - matriz.getHeight()) / 2;
        // Only set modules are written, as 0 (black) luma, so everything else stays at the 0xFF
        // white fill.
        for (int y = 0; y < matriz.getHeight(); y++)
            for (int x = 0; x < matriz.getWidth(); x++)
                if (matriz.get(x, y))
                    nv21[(y0 + y) * LARGURA + x0 + x] = 0;
        return nv21;
    }

    /** Feeds a frame to the camera and runs the main looper until the decode was handled. */
    private void mostrar(byte[] nv21) throws InterruptedException {
        Camera camera = CameraManager.get().getCamera();
        shadowOf(camera).invokePreviewCallback(nv21);
        // This gives about two seconds of real time, idling the main looper every 20 ms so that
        // messages posted meanwhile are handled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The looper clock then moves on by 1600 ms, so messages posted with a delay also run
        // before the next frame is fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void leQrCodeEEan13AteOHandlerDoAplicativo() throws Exception {
        TelleviaScanner scanner = TelleviaScanner.inicializar(activity, container);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(callBack));

        mostrar(quadro("NFC-e 123", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals(1, lidos.size());
        // The text and its format arrive as the SCAN_RESULT and SCAN_RESULT_FORMAT extras of the
        // Intent carried in msg.obj.
        assertEquals("NFC-e 123", lidos.get(0).getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", lidos.get(0).getStringExtra("SCAN_RESULT_FORMAT"));

        mostrar(quadro("5901234123457", BarcodeFormat.EAN_13, 380, 120));
        assertEquals(2, lidos.size());
        assertEquals("5901234123457", lidos.get(1).getStringExtra("SCAN_RESULT"));
        assertEquals("EAN_13", lidos.get(1).getStringExtra("SCAN_RESULT_FORMAT"));

        assertEquals(0, scanner.finalizarLeitura());
        assertNull(scanner.getHandler());
    }

    @Test
    public void tipoCodigoQueExcluiOFormatoNaoLe() throws Exception {
        // TIPOCODIGO limits decoding to the listed formats, so the QR frame below yields no Intent
        // while the EAN-13 frame does.
        TelleviaScanner scanner = TelleviaScanner.inicializar(activity, container, "@SCAN(TIPOCODIGO=[EAN_13])");
        scanner.lerCodigoDeBarrasAssincrono(callBack);

        mostrar(quadro("NFC-e 123", BarcodeFormat.QR_CODE, 300, 300));
        assertTrue(lidos.isEmpty());

        mostrar(quadro("5901234123457", BarcodeFormat.EAN_13, 380, 120));
        assertEquals(1, lidos.size());
        assertEquals("EAN_13", lidos.get(0).getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void voltaALerDepoisDeUmInicioQueFalhou() throws Exception {
        TelleviaScanner scanner = TelleviaScanner.inicializar(activity, container, "@SCAN(CAMERAFRONTAL=TRUE)");
        // Only a back camera exists, so asking for the front one fails with -1; after the
        // parameter is switched, the same scanner starts and reads.
        assertEquals(-1, scanner.lerCodigoDeBarrasAssincrono(callBack));
        assertEquals(0, scanner.confParametros("@SCAN(CAMERAFRONTAL=FALSE)"));
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(callBack));

        mostrar(quadro("NFC-e 123", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals(1, lidos.size());
    }

    @Test
    public void parametroInvalidoDevolveNuloOuLancaComTrataExcecao() {
        // Without the leading @, or with a parameter the scanner refuses, inicializar returns
        // null; TRATAEXCECAO=TRUE turns the same refusal into a TelleviaScanException.
        assertNull(TelleviaScanner.inicializar(activity, container, "SCAN(TIPOCODIGO=[EAN_13])"));
        assertNull(TelleviaScanner.inicializar(activity, container, "@SCAN(BRILHO=1)"));
        try {
            TelleviaScanner.inicializar(activity, container, "@SCAN(TRATAEXCECAO=TRUE;BRILHO=1)");
            fail();
        } catch (TelleviaScanException e) {
            assertNotNull(e.getMessage());
        }
    }
}
