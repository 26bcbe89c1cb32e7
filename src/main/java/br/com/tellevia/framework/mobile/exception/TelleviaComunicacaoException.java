/*
 * An unchecked exception for communication failures; its code is always -1.
 */
package br.com.tellevia.framework.mobile.exception;

public class TelleviaComunicacaoException extends TelleviaException {

    private static final long serialVersionUID = 1L;

    public TelleviaComunicacaoException(String strMessage) {
        super(strMessage);
    }
}
