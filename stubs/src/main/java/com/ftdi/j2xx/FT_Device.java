/*
 * Stand-in for FTDI's D2XX device (com.ftdi.j2xx.FT_Device): the bytes written go to the printer
 * emulator, and its replies wait in the receive queue. Only the members SerialTellevia calls.
 */
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubs.EmuladorImpressora;

public class FT_Device {

    private final EmuladorImpressora emulador;
    private final ByteArrayOutputStream fila = new ByteArrayOutputStream();
    private boolean aberto = true;

    FT_Device(EmuladorImpressora emulador) {
        this.emulador = emulador;
    }

    public synchronized boolean isOpen() {
        return aberto;
    }

    public synchronized void close() {
        aberto = false;
    }

    /**
     * Only reports whether the device is open. Unlike the D2XX driver, this setter and the ones
     * below send no setting to any device.
     */
    public boolean setLatencyTimer(byte latency) {
        return aberto;
    }

    public boolean setBitMode(byte mask, byte mode) {
        return aberto;
    }

    public boolean setBaudRate(int baudRate) {
        return aberto;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return aberto;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return aberto;
    }

    public synchronized int write(byte[] dados, int tamanho) {
        if (!aberto) {
            return -1;
        }
        byte[] resposta = emulador.processar(Arrays.copyOf(dados, tamanho));
        fila.write(resposta, 0, resposta.length);
        return tamanho;
    }

    public synchronized int getQueueStatus() {
        return fila.size();
    }

    public synchronized int read(byte[] destino, int tamanho) {
        byte[] dados = fila.toByteArray();
        int lidos = Math.min(tamanho, dados.length);
        System.arraycopy(dados, 0, destino, 0, lidos);
        fila.reset();
        fila.write(dados, lidos, dados.length - lidos);
        return lidos;
    }
}
