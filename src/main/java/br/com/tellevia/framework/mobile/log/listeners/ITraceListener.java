package br.com.tellevia.framework.mobile.log.listeners;

import java.util.Date;

/**
 * Ouvinte dos traces do {@link br.com.tellevia.framework.mobile.log.TelleviaLogger}.
 */
public interface ITraceListener {

    /** @return true quando o ouvinte quer receber o trace deste nivel e origem. */
    boolean check(int level, String origem);

    /** Recebe um trace aceito por {@link #check(int, String)}. */
    void traceOcurred(int level, String origem, String logMessage, Date timestamp);
}
