/*
 * Stand-in for android_serialport_api.SerialPort (a JNI serial-port library): instead of opening
 * the device file, its output stream hands the bytes to the printer emulator attached with
 * stubs.EmuladorImpressora.setSerial(...). Only the members SerialTellevia calls.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import stubs.EmuladorImpressora;

public class SerialPort {

    private final OutputStream saida;

    /**
     * Device, baudrate and flags are ignored here; the real class opens that device file.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        EmuladorImpressora emulador = EmuladorImpressora.getSerial();
        if (emulador == null) {
            throw new IOException("Porta " + device + " nao encontrada");
        }
        saida = emulador.saida();
    }

    public OutputStream getOutputStream() {
        return saida;
    }
}
