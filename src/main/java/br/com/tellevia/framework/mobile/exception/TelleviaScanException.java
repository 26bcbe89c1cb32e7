/*
 * An unchecked exception for scanning failures; its code is always -1.
 */
package br.com.tellevia.framework.mobile.exception;

public class TelleviaScanException extends TelleviaException {

    private static final long serialVersionUID = 1L;

    public TelleviaScanException(String strMessage) {
        super(strMessage);
    }
}
