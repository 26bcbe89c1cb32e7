/*
 * Stand-in for the printer (fiscal and non-fiscal) that the library drives. It listens on a
 * loopback TCP port for SocketTellevia, and serves as the device behind the FTDI, SerialPort and
 * JBInterface stand-ins once attached with setSerial(...). It answers:
 * - FS frames (1C, type C|F|R, command, parameters, XOR, 0D|00, 00): ":00000" + CR when the XOR checks,
 *   ":00001" + CR when it does not; a frame that comes in pieces is joined up to its final 00;
 * - the status commands (1D 05, 1B 76) and ENQ (05, alone or at the end of a block of print data):
 *   the status byte (bit 3 clear = operational, bit 1 = out of paper, bit 0 = busy);
 * - a vertical barcode (1B 61 ...): ":E00" + CR.
 * Everything else is print data, kept for reading back with impresso() (the FS frames with quadros()).
 * Connections are served one after the other; each new connection gets the last reply at once, until
 * the next command.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EmuladorImpressora implements Closeable {

    private static volatile EmuladorImpressora serial;

    private final ServerSocket servidor;
    private final ByteArrayOutputStream impresso = new ByteArrayOutputStream();
    private final ByteArrayOutputStream quadro = new ByteArrayOutputStream();
    private final List<String> quadros = new ArrayList<>();
    private byte[] ultimaResposta = new byte[0];
    private int status = 0x10;
    private Socket atual;

    /** Starts listening on 127.0.0.1 at the given port (0 chooses a free one). */
    public EmuladorImpressora(int porta) throws IOException {
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::atender, "EmuladorImpressora");
        thread.setDaemon(true);
        thread.start();
    }

    /** The emulator behind the serial stand-ins, or null. */
    public static EmuladorImpressora getSerial() {
        return serial;
    }

    public static void setSerial(EmuladorImpressora emulador) {
        serial = emulador;
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    /** Sets or clears the out-of-paper bit of the status byte. */
    public synchronized void setSemPapel(boolean semPapel) {
        status = semPapel ? 0x12 : 0x10;
    }

    /** The print data received so far, as ISO-8859-1 text. */
    public synchronized String impresso() {
        return new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The FS frames answered so far, as ISO-8859-1 text. */
    public synchronized List<String> quadros() {
        return new ArrayList<>(quadros);
    }

    /** Handles one command or block of print data and returns the reply (maybe empty). */
    public synchronized byte[] processar(byte[] dados) {
        byte[] resposta = new byte[0];
        if (dados.length > 0 && (quadro.size() > 0 || ((dados[0] & 0xFF) == 0x1C
                && (dados.length == 1 || "CFR".indexOf(dados[1]) >= 0)))) {
            quadro.write(dados, 0, dados.length);
            if (dados[dados.length - 1] != 0) {
                return resposta; // the rest of the FS frame is still to come
            }
            dados = quadro.toByteArray();
            quadro.reset();
        }
        int n = dados.length;
        if (n == 0) {
            return resposta;
        }
        if ((dados[0] & 0xFF) == 0x1C && n >= 5 && "CFR".indexOf(dados[1]) >= 0 && dados[n - 1] == 0) {
            int xor = 0;
            for (int i = 0; i < n - 3; i++) {
                xor ^= dados[i] & 0xFF;
            }
            resposta = texto((xor == (dados[n - 3] & 0xFF)) ? ":00000\r" : ":00001\r");
            quadros.add(new String(dados, StandardCharsets.ISO_8859_1));
        } else if (n == 2 && ((dados[0] == 0x1D && dados[1] == 0x05) || (dados[0] == 0x1B && dados[1] == 'v'))) {
            resposta = new byte[] {(byte) status};
        } else if (dados[n - 1] == 0x05) {
            // ENQ is a real-time command: it is answered alone or right behind print data
            impresso.write(dados, 0, n - 1);
            resposta = new byte[] {(byte) status};
        } else {
            impresso.write(dados, 0, n);
            if (n > 1 && dados[0] == 0x1B && dados[1] == 'a') {
                resposta = texto(":E00\r");
            }
        }
        ultimaResposta = resposta;
        return resposta;
    }

    /** A stream whose bytes are handled by {@link #processar(byte[])} write by write. */
    public OutputStream saida() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                processar(new byte[] {(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] bloco = new byte[len];
                System.arraycopy(b, off, bloco, 0, len);
                processar(bloco);
            }
        };
    }

    @Override
    public void close() throws IOException {
        servidor.close();
        Socket socket = atual;
        if (socket != null) {
            socket.close();
        }
        if (serial == this) {
            serial = null;
        }
    }

    private static byte[] texto(String texto) {
        return texto.getBytes(StandardCharsets.ISO_8859_1);
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket socket = servidor.accept()) {
                atual = socket;
                OutputStream out = socket.getOutputStream();
                byte[] pendente;
                synchronized (this) {
                    pendente = ultimaResposta;
                }
                out.write(pendente);
                out.flush();
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[65536];
                int lidos;
                while ((lidos = in.read(buffer)) > 0) {
                    byte[] bloco = new byte[lidos];
                    System.arraycopy(buffer, 0, bloco, 0, lidos);
                    out.write(processar(bloco));
                    out.flush();
                }
            } catch (IOException e) {
                // the client closed or reset the connection; serve the next one
            }
        }
    }
}
