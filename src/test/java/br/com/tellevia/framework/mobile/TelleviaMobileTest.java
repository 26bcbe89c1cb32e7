package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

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

    private boolean impresso(String texto) throws InterruptedException {
        return AmbienteNFCe.impresso(impressora, texto);
    }

    @Test
    public void criaFachadaPorSocketEImprime() throws Exception {
        TelleviaMobile tellevia = facadeSocket("");
        assertNotNull(tellevia);
        assertEquals(String.valueOf(impressora.getPorta()), tellevia.retornarParametroComunicacao("PORT"));
        assertEquals(0, tellevia.enviarComando("Linha de teste\n"));
        assertEquals(0, tellevia.fecharComunicacao());
        assertTrue(impresso("Linha de teste\n"));
        assertEquals(0, tellevia.enviarComandoDual("<ce>TITULO</ce><b>Negrito</b><l>"));
        assertTrue(impresso("\u001Bj1TITULO\u001Bj0\u001BE\u0000Negrito\u001BF\u0000\n"));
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

    @Test
    public void comandoFiscalComChecksum() {
        TelleviaMobile tellevia = facadeSocket("");
        assertEquals("\u0003\u0000\u0000", tellevia.checkSum("AB"));
        assertEquals("\u001B\r\u0000", tellevia.checkSum("\u001B"));
        char[] retorno = new char[10];
        assertEquals(0, tellevia.enviarComando_FS_F("001ABC", retorno));
        assertEquals(":00000", new String(retorno).trim());
    }

    @Test
    public void codigoDeBarrasVertical() throws Exception {
        TelleviaMobile tellevia = facadeSocket("");
        assertEquals(0, tellevia.ImprimeCodBarras("EAN13", "789123456789", "CAFE", "V|2|50|S"));
        assertTrue(impresso("\u001Ba\u0001\u0002\u0032\u0001789123456789"));
        assertEquals(-1, tellevia.ImprimeCodBarras("EAN13", "78912345678", "CAFE", "V|2|50|S"));
    }

    @Test
    public void logotipoDeBmpMonocromatico() throws Exception {
        TelleviaMobile tellevia = facadeSocket("");
        byte[] bmp = new byte[62 + 8 * 4];
        bmp[0] = 'B';
        bmp[1] = 'M';
        bmp[10] = 62;
        bmp[18] = 8;
        bmp[22] = 8;
        bmp[28] = 1;
        File arquivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.bmp");
        Files.write(arquivo.toPath(), bmp);
        assertEquals(1, tellevia.eCarregarLogoBMP(arquivo.getPath()));
        // 8x8 dots, all black (clear bits): one column byte each, FF
        assertTrue(impresso("\u001Cq\u0001\u0001\u0000\u0001\u0000\u00FF\u00FF\u00FF\u00FF\u00FF\u00FF\u00FF\u00FF\u0000"));
        assertEquals(-1, tellevia.eCarregarLogoBMP(new File(arquivo.getParent(), "nada.bmp").getPath()));
    }

    /** A 1-bit BMP in external storage whose stored row r (bottom-up) starts with the bytes r and 0x80|r. */
    private static File bmpPromocional(int largura, int altura) throws Exception {
        int linha = ((largura + 31) / 32) * 4;
        byte[] bmp = new byte[62 + linha * altura];
        bmp[0] = 'B';
        bmp[1] = 'M';
        bmp[10] = 62;
        bmp[18] = (byte) largura;
        bmp[22] = (byte) altura;
        bmp[28] = 1;
        for (int r = 0; r < altura; r++) {
            bmp[62 + r * linha] = (byte) r;
            bmp[63 + r * linha] = (byte) (0x80 | r);
        }
        File arquivo = new File(Environment.getExternalStorageDirectory(), "promo" + altura + ".bmp");
        Files.write(arquivo.toPath(), bmp);
        return arquivo;
    }

    @Test
    public void bitmapPromocionalPequenoEGrande() throws Exception {
        new Op_XmlAuxiliar().GerarXmlAuxiliar(); // the registry that tells where the file lies
        TelleviaMobile tellevia = facadeSocket("");
        tellevia.eCarregarBitmapPromocional_ECF(bmpPromocional(16, 10).getName(), "1", "0");
        StringBuilder esperado = new StringBuilder("\u001CC\u00D8010025000016000010000");
        for (int i = 9; i >= 0; i--) {
            esperado.append(String.format("%03d%03d", 255 - i, 127 - i));
        }
        assertEquals(1, impressora.quadros().size());
        assertEquals(esperado.toString(), impressora.quadros().get(0).substring(0, esperado.length()));

        tellevia.eCarregarBitmapPromocional_ECF(bmpPromocional(200, 200).getName(), "2", "0");
        assertEquals(2, impressora.quadros().size());
        assertEquals(3 + 2 + 4 + 15 + 3 * 25 * 200 + 3, impressora.quadros().get(1).length());
    }

    @Test
    public void qrCodeSemPreenchimento() throws Exception {
        String url = "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx?chNFe=4314&nVersao=100";
        Bitmap bitmap = Utils.fnGerarQrCode(url, "", 240, 240);
        int[] pontos = new int[240 * 240];
        bitmap.getPixels(pontos, 0, 240, 0, 0, 240, 240);
        BinaryBitmap imagem = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pontos)));
        assertEquals(url, new QRCodeReader().decode(imagem).getText());
    }

    @Test
    public void logEmMemoria() throws Exception {
        TelleviaMobile tellevia = facadeSocket("@FRAMEWORK(LOGMEMORIA=20)");
        tellevia.enviarComando("x");
        String[] logs = new String[20];
        for (int i = 0; i < 100 && logs[0] == null; i++) {
            Thread.sleep(20);
            try {
                tellevia.mostrarLog(logs);
            } catch (TelleviaException vazio) {
                // the logger hands the traces on from its own thread
            }
        }
        assertTrue(logs[0].contains("[FRAMEWORK_"));
        Thread.sleep(200); // the last traces of the command
        // a capacity below the lines held keeps the log readable
        assertEquals(0, tellevia.confParametros("@FRAMEWORK(LOGMEMORIA=3)"));
        String[] menos = new String[3];
        assertEquals(0, tellevia.mostrarLog(menos));
        assertTrue(menos[0].contains("[FRAMEWORK_"));
        assertEquals(0, tellevia.resetarLog());
        try {
            tellevia.mostrarLog(new String[20]);
            fail();
        } catch (TelleviaException e) {
            assertEquals(-1, e.getCode());
        }
    }

    @Test
    public void impressoraSerialPeloFtdi() throws Exception {
        EmuladorImpressora.setSerial(impressora);
        TelleviaMobile tellevia = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@SERIAL(PORTA=0;VELOCIDADE=9600;TIMEOUT=2000;TIPOSERIAL=TELLEVIA)");
        assertEquals(0, tellevia.enviarComando("Pela serial\n"));
        assertTrue(impressora.impresso().contains("Pela serial\n"));
        char[] retorno = new char[10];
        assertEquals(0, tellevia.enviarComando_FS_C("216001", retorno));
        assertEquals(":00000", new String(retorno).trim());
        for (String tipo : new String[] {"TELLEVIA", "NONUS", "DASCOM"}) {
            tellevia = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                    "@SERIAL(PORTA=0;VELOCIDADE=9600;TIMEOUT=2000;TIPOSERIAL=" + tipo + ")");
            assertEquals(tipo, 0, tellevia.iniciarComunicacao());
            assertEquals(tipo, 0, tellevia.retornarStatusConexao());
            assertEquals(tipo, 0, tellevia.fecharComunicacao());
            assertEquals(tipo, -1, tellevia.retornarStatusConexao());
        }
    }

    @Test
    public void dispositivosBluetoothPareados() {
        try {
            TelleviaMobile.retornaDispositivosBluetooth();
            fail("nenhum dispositivo pareado");
        } catch (TelleviaException e) {
            assertTrue(e.getMessage().contains("dispositivo"));
        }
        BluetoothDevice impressoraBt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressoraBt).setName("IMPRESSORA");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressoraBt));
        List<String> dispositivos = TelleviaMobile.retornaDispositivosBluetooth();
        assertEquals(Collections.singletonList("00:11:22:33:44:55 [IMPRESSORA]"), dispositivos);
    }

    @Test
    public void parametrosDaComunicacao() throws Exception {
        TelleviaMobile tellevia = facadeSocket("");
        assertEquals(0, tellevia.confParametros("@SOCKET(TIMEOUT=5000)"));
        String[] valores = new String[2];
        assertEquals(0, tellevia.retornarParametros("@SOCKET(HOST,TIMEOUT)", valores));
        assertEquals("127.0.0.1", valores[0]);
        assertEquals("5000", valores[1]);
        assertEquals(0, tellevia.retornarParametros("@SOCKET(HOST, TIMEOUT)", valores));
        assertEquals("5000", valores[1]);
        assertEquals("FALSE", tellevia.retornarParametroFramework("TRATAEXCECAO"));
        assertEquals(0, tellevia.fecharComunicacao());

        TelleviaMobile semLink = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@FRAMEWORK(TRATAEXCECAO=FALSE)");
        assertEquals(0, semLink.confParametros("@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")"));
        assertEquals(0, semLink.enviarComando("Link tardio\n"));
        assertTrue(impresso("Link tardio\n"));
    }

    @Test
    public void impressoraUsb() {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice usb = mock(UsbDevice.class);
        when(usb.getVendorId()).thenReturn(9144);
        when(usb.getProductId()).thenReturn(5);
        when(usb.getDeviceName()).thenReturn("/dev/bus/usb/001/002");
        UsbInterface controle = mock(UsbInterface.class);
        UsbInterface dados = mock(UsbInterface.class);
        when(usb.getInterface(0)).thenReturn(controle);
        when(usb.getInterface(1)).thenReturn(dados);
        when(controle.getEndpoint(0)).thenReturn(mock(UsbEndpoint.class));
        when(dados.getEndpoint(0)).thenReturn(mock(UsbEndpoint.class));
        when(dados.getEndpoint(1)).thenReturn(mock(UsbEndpoint.class));
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        TelleviaMobile tellevia = TelleviaMobile.inicializar(context, "@USB()");
        assertEquals(0, tellevia.iniciarComunicacao());
        assertEquals(0, tellevia.enviarComando("Pela USB\n"));
    }
}
