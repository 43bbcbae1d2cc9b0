/*
 * Captures what the ICO package's VersionInfo prints by swapping System.out for a UTF-8 buffer;
 * the finally block restores the console even when main throws, and only the prefix up to the
 * vendor is checked.
 */
package net.brirodor.image;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionInfoTest {

    @Test public void printsPackageAndVersion() throws Exception {

        final PrintStream aOut = System.out;
        final ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(aBytes, true, "UTF-8"));
        try {
            net.brirodor.image.ico.VersionInfo.main(new String[0]);
        } finally {
            System.setOut(aOut);
        }
        final String aLine = aBytes.toString("UTF-8");
        assertTrue(aLine, aLine.startsWith("net.brirodor.image.ico 0.19.784 alpha, "));
    }

}
