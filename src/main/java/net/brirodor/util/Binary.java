package net.brirodor.util;

/*
  Holder of a byte array; the array is shared, not copied, so a holder sees changes made in place.
 */

public final class Binary {

    /**
     * Not final, since setBytes may swap the array; a null array makes getSize throw
     * NullPointerException.
     */
    private byte[] bytes;


    public Binary(final byte[] pBytes) {
        setBytes(pBytes);
    }


    public final int getSize() {
        return bytes.length;
    }


    /**
     * Returns the held array itself.
     */
    public final byte[] getBytes() {
        return bytes;
    }


    public final void setBytes(final byte[] pBytes) {
        bytes = pBytes;
    }

}
