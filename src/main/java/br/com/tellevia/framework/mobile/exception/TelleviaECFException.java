/*
 * A fiscal printer error that keeps the numeric code given by the caller, readable through
 * getCode.
 */
package br.com.tellevia.framework.mobile.exception;

/** Erro devolvido pela impressora fiscal, com o codigo da resposta ":NNNNN". */
public class TelleviaECFException extends TelleviaException {

    private static final long serialVersionUID = 1L;

    public TelleviaECFException(int code, String strMessage) {
        super(code, strMessage);
    }
}
