/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not on Maven Central): the SOAP version
 * and the bodies sent and received. Only the members the library calls.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** What the last call received: the first element of the reply's Body. */
    public Object bodyIn;
    /** What the next call sends. */
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
