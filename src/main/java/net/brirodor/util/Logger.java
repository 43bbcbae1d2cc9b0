/*
 * Thin wrapper that gives each class a java.util.logging logger named after it; every getLogger
 * call builds a new wrapper around the logger the platform returns for that name.
 */
package net.brirodor.util;

import java.util.logging.Level;

/*
  Logger handing on to java.util.logging: debug is FINE, warn is WARNING.
 */

public final class Logger {

    private final java.util.logging.Logger logger;


    private Logger(final java.util.logging.Logger pLogger) {
        logger = pLogger;
    }


    public static Logger getLogger(final Class<?> pClass) {
        return new Logger(java.util.logging.Logger.getLogger(pClass.getName()));
    }


    /**
     * Lets callers skip building debug messages when FINE records would be dropped.
     */
    public final boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }


    public final void debug(final String pMessage) {
        logger.fine(pMessage);
    }


    public final void warn(final String pMessage) {
        logger.warning(pMessage);
    }


    public final void warn(final String pMessage, final Throwable pThrowable) {
        logger.log(Level.WARNING, pMessage, pThrowable);
    }

}
