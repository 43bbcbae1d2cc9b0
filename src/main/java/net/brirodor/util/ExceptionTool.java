package net.brirodor.util;

/*
  Helpers for reporting throwables.
 */

public final class ExceptionTool {

    private ExceptionTool() {
        // static methods only
    }


    /**
     * The throwable's message, or its class name when it has none.
     */
    public static String getMessageOf(final Throwable pThrowable) {

        // Only a null message falls back; an empty message is returned as it is.
        final String aMessage = pThrowable.getMessage();
        return aMessage == null ? pThrowable.getClass().getName() : aMessage;
    }

}
