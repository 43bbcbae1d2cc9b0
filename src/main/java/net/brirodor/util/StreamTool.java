package net.brirodor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
  Helpers for streams.
 */

public final class StreamTool {

    private StreamTool() {
        // static methods only
    }


    /**
     * Reads the stream to its end and returns all its bytes; the stream is closed in any case.
     */
    public static byte[] readIntoBytes(final InputStream pStream) throws IOException {

        try {
            final ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
            // The buffer limits each read, not the total; the whole stream ends up in memory.
            final byte[] aBuffer = new byte[8192];
            int aCount = pStream.read(aBuffer);
            // Only -1 ends the loop; a count of 0 just reads again.
            while (aCount >= 0) {
                aBytes.write(aBuffer, 0, aCount);
                aCount = pStream.read(aBuffer);
            }
            return aBytes.toByteArray();
        } finally {
            // The caller's stream is closed on success as well as on a read failure.
            pStream.close();
        }
    }

}
