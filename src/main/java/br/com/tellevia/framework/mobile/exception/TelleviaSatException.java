package br.com.tellevia.framework.mobile.exception;

/**
 * 
 * Essa classe representa as exceções mapeadas a partir dos
 * retornos do equipamento, com o respectivo codigo.
 */
public class TelleviaSatException extends TelleviaException {

    private static final long serialVersionUID = 5879064380220562661L;
    /**
     * Equipment return code that accompanies the message.
     */
    private int code;

    public TelleviaSatException(int code, String strMessage) {
        super(strMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
