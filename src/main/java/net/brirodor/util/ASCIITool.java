package net.brirodor.util;

/*
  Character tests for the ASCII range only.
 */

public final class ASCIITool {

    private ASCIITool() {
        // static methods only
    }


    /**
     * Only 'a' to 'z' pass; non-ASCII lower-case letters give false.
     */
    public static boolean isLowerCaseLetter(final char pChar) {
        return (pChar >= 'a') && (pChar <= 'z');
    }


    public static boolean isUpperCaseLetter(final char pChar) {
        return (pChar >= 'A') && (pChar <= 'Z');
    }

}
