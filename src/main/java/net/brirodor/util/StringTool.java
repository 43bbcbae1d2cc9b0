package net.brirodor.util;

/*
  Helpers for strings.
 */

public final class StringTool {

    private StringTool() {
        // static methods only
    }


    /**
     * The value as eight hex digits, e.g. 0x49484452 gives "49484452".
     */
    public static String toHexString(final int pValue) {
        // Negative values print their two's-complement bits, e.g. -1 gives "FFFFFFFF".
        return String.format("%08X", pValue);
    }

}
