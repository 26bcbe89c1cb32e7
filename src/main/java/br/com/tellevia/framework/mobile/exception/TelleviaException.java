/*
 * Every subclass goes through these two constructors, so each exception carries a code that cannot
 * change after construction. Being unchecked, it needs no throws clause anywhere it passes
 * through.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Excecao base do framework, com o codigo de retorno que a fachada devolve quando
 * TRATAEXCECAO=FALSE. Nao verificada: os metodos da fachada a relancam sem clausula throws.
 */
public class TelleviaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Codigo de retorno; -1 quando nenhum e informado. */
    private final int code;

    public TelleviaException(String strMessage) {
        this(-1, strMessage);
    }

    public TelleviaException(int code, String strMessage) {
        super(strMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
