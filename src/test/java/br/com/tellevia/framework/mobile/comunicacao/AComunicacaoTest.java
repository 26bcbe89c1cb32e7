/*
 * Checks the AComunicacao factory and the socket link. getComunicacao picks the implementation
 * from the TIPO entry of a parameter map and refuses incomplete maps. A socket connects to a
 * loopback ServerSocket to write and read bytes, and the default instance refuses every operation
 * with code -1.
 */
package br.com.tellevia.framework.mobile.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.tellevia.framework.mobile.comunicacao.impl.BluetoothTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SerialTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.UsbTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AComunicacaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a map from alternating keys and values; an odd count of strings throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> mapa(String... chaveValor) {
        Map<String, String> mapa = new HashMap<>();
        for (int i = 0; i < chaveValor.length; i += 2) {
            mapa.put(chaveValor[i], chaveValor[i + 1]);
        }
        return mapa;
    }

    @Test
    public void fabricaCriaCadaComunicacaoPeloTipo() {
        // A NOME of ##1 reads back as SOCKET_1, so the ## gives way to the type name and an
        // underscore.
        AComunicacao socket = AComunicacao.getComunicacao(context,
                mapa("NOME", "##1", "TIPO", "SOCKET", "HOST", "127.0.0.1", "PORT", "9100"));
        assertTrue(socket instanceof SocketTellevia);
        assertEquals("SOCKET", socket.getPszTipoComunicacao());
        assertEquals("SOCKET_1", socket.getParameter("NOME"));
        assertTrue(AComunicacao.getComunicacao(context,
                mapa("NOME", "BT", "TIPO", "BLUETOOTH", "ADDRESS", "00:11:22:33:44:55")) instanceof BluetoothTellevia);
        assertTrue(AComunicacao.getComunicacao(context,
                mapa("NOME", "SR", "TIPO", "SERIAL", "PORTA", "0", "VELOCIDADE", "9600", "TIMEOUT", "1000", "TIPOSERIAL", "TELLEVIA")) instanceof SerialTellevia);
        AComunicacao usb = AComunicacao.getComunicacao(context, mapa("NOME", "US", "TIPO", "USB"));
        assertTrue(usb instanceof UsbTellevia);
        assertEquals("USB", usb.getPszTipoComunicacao());
    }

    @Test
    public void fabricaRecusaTipoDesconhecidoOuAusenteENomeAusente() {
        // Three maps are refused in turn: a lower-case type, which shows the TIPO match is
        // case-sensitive, a map with no TIPO, and one with no NOME; each throws code -1.
        for (Map<String, String> mapa : new Map[] {mapa("NOME", "X", "TIPO", "socket"),
                mapa("NOME", "X"), mapa("TIPO", "SOCKET", "HOST", "127.0.0.1", "PORT", "9100")}) {
            try {
                AComunicacao.getComunicacao(context, mapa);
                fail("aceitou " + mapa);
            } catch (TelleviaComunicacaoException e) {
                assertEquals(-1, e.getCode());
            }
        }
    }

    @Test
    public void socketEscreveELeRespostaAteCR() throws Exception {
        // Port 0 takes any free port, with a backlog of one on loopback, so iniciar below can
        // connect before accept is called.
        try (ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AComunicacao socket = AComunicacao.getComunicacao(context, mapa("NOME", "##1", "TIPO", "SOCKET",
                    "HOST", "127.0.0.1", "PORT", String.valueOf(servidor.getLocalPort())));
            socket.iniciar();
            try (Socket cliente = servidor.accept()) {
                socket.escreverDados("ABC");
                socket.escreverDados(new byte[] {(byte) 0x1B, (byte) 0xFF});
                InputStream in = cliente.getInputStream();
                byte[] lido = in.readNBytes(5);
                assertEquals("ABC\u001B\u00FF", new String(lido, StandardCharsets.ISO_8859_1));
                OutputStream out = cliente.getOutputStream();
                out.write(":00000\rresto".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                socket.produto = 1;
                char[] buffer = new char[8];
                // The read stops at the CR: the six chars of :00000 are copied, the other two
                // slots of the 8-char buffer hold spaces, and resto is not copied.
                assertTrue(socket.lerDados(buffer));
                assertEquals(":00000  ", new String(buffer));
            }
            socket.fechar();
            assertFalse(socket.isConnected());
        }
    }

    @Test
    public void comunicacaoPadraoRecusaTrabalhar() {
        // The default link is not connected and has an empty type, and each operation below throws
        // TelleviaComunicacaoException with code -1; that exception must be unchecked, since
        // Runnable.run declares none.
        AComunicacao nula = AComunicacao.COMUNICACAO_PADRAO;
        assertFalse(nula.isConnected());
        assertEquals("", nula.getPszTipoComunicacao());
        for (Runnable operacao : new Runnable[] {nula::iniciar, () -> nula.escreverDados("x"),
                () -> nula.lerDados(new char[1]), () -> nula.getParameter("HOST")}) {
            try {
                operacao.run();
                fail();
            } catch (TelleviaComunicacaoException e) {
                assertEquals(-1, e.getCode());
            }
        }
    }
}
