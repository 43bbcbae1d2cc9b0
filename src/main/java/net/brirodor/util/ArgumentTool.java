package net.brirodor.util;

/*
  Checks method arguments; a failed check throws IllegalArgumentException naming the argument.
 */

public final class ArgumentTool {

    private ArgumentTool() {
        // static methods only
    }


    /**
     * Returns the argument unchanged when it is not null.
     */
    public static Object nonNullArgument(final Object pValue, final String pName) {

        // Returns Object, so a caller casts the result back to its own type.
        if (pValue == null) {
            throw new IllegalArgumentException(pName + " must not be null");
        }
        return pValue;
    }


    /**
     * Returns the value when it lies in 'pMin' to 'pMax' inclusive; an empty range always fails.
     */
    public static int valueInRange(final int pValue, final int pMin, final int pMax, final String pName) {

        if ((pValue < pMin) || (pValue > pMax)) {
            // The message names both bounds and the value, e.g. "size must be in 0 to 9: 12".
            throw new IllegalArgumentException(pName + " must be in " + pMin + " to " + pMax + ": " + pValue);
        }
        return pValue;
    }


    /**
     * Zero passes; only values below zero throw.
     */
    public static int nonNegativeValue(final int pValue, final String pName) {

        if (pValue < 0) {
            throw new IllegalArgumentException(pName + " must not be negative: " + pValue);
        }
        return pValue;
    }


    /**
     * Returns the string unchanged when it holds more than whitespace.
     */
    public static String nonEmptyWhenTrimmed(final String pValue, final String pName) {

        // Null fails like blank text; the returned string keeps its surrounding whitespace.
        if ((pValue == null) || pValue.trim().isEmpty()) {
            throw new IllegalArgumentException(pName + " must not be empty");
        }
        return pValue;
    }

}
