/*
 * An unchecked exception for web service failures; its code is always -1.
 */
package br.com.tellevia.framework.mobile.exception;

public class TelleviaWebServiceException extends TelleviaException {

    private static final long serialVersionUID = 1L;

    public TelleviaWebServiceException(String strMessage) {
        super(strMessage);
    }
}
