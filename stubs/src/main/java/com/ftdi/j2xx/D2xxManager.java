/*
 * Stand-in for FTDI's D2XX driver for Android (com.ftdi.j2xx), which no package registry serves.
 * Only the members SerialTellevia calls. Its one device is the printer emulator that
 * stubs.EmuladorImpressora.setSerial(...) attaches; with none attached it finds no device.
 */
package com.ftdi.j2xx;

import android.content.Context;

import stubs.EmuladorImpressora;

public class D2xxManager {

    public static final short FT_FLOW_NONE = 0;
    public static final short FT_FLOW_RTS_CTS = 0x100;
    public static final short FT_FLOW_XON_XOFF = 0x400;
    public static final byte FT_DATA_BITS_7 = 7;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PARITY_ODD = 1;
    public static final byte FT_PARITY_EVEN = 2;
    public static final byte FT_PARITY_MARK = 3;
    public static final byte FT_PARITY_SPACE = 4;
    public static final byte FT_BITMODE_RESET = 0;
    public static final int FT_BAUD_9600 = 9600;
    public static final int FT_BAUD_115200 = 115200;

    private static final D2xxManager INSTANCE = new D2xxManager();

    public static D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null) {
            throw new D2xxException("Context nulo");
        }
        return INSTANCE;
    }

    /**
     * Counts one device when an emulator is attached and none otherwise, instead of scanning USB
     * for FTDI devices as the real driver does; the context is ignored.
     */
    public int createDeviceInfoList(Context context) {
        return EmuladorImpressora.getSerial() == null ? 0 : 1;
    }

    public FT_Device openByIndex(Context context, int index) {
        EmuladorImpressora emulador = EmuladorImpressora.getSerial();
        return (emulador == null || index != 0) ? null : new FT_Device(emulador);
    }

    public static class D2xxException extends Exception {
        private static final long serialVersionUID = 1L;

        public D2xxException(String message) {
            super(message);
        }
    }
}
