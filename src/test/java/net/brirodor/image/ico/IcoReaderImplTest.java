/*
 * Tests IcoReaderImpl on resources built byte by byte with IcoBuilder: every bitmap depth and an
 * embedded PNG, the four read overloads, how declared sizes are reconciled with the bitmap header,
 * and which malformed inputs are refused with IcoFormatException. Decoded images are compared as
 * ARGB arrays, so alpha from the AND mask counts.
 */
package net.brirodor.image.ico;

import static net.brirodor.image.ico.IcoBuilder.bmp;
import static net.brirodor.image.ico.IcoBuilder.ico;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IcoReaderImplTest {

    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * All bits are zero, so every pixel of a 2 x 2 bitmap stays opaque.
     */
    private static final int[] NO_MASK = new int[4];
    private static final int[] PALETTE_256 = new int[256];
    static {
        for (int aIdx = 0; aIdx < 256; aIdx++) {
            // Grey ramp: entry 200 is 0xC8C8C8, which the 8-bit case below expects as 0xFFC8C8C8.
            PALETTE_256[aIdx] = aIdx * 0x010101;
        }
    }


    private static IconData read(final byte[] pIco) throws IOException, IcoFormatException {
        return new IcoReaderImpl().read(new ByteArrayInputStream(pIco));
    }


    private static int[] pixels(final BufferedImage pImage) {
        return pImage.getRGB(0, 0, pImage.getWidth(), pImage.getHeight(), null, 0, pImage.getWidth());
    }


    @Test public void decodesEveryEntryKind() throws Exception {

        final BufferedImage aPng = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        aPng.setRGB(0, 0, 3, 1, new int[] { 0xFF102030, 0x80405060, 0x00000000 }, 0, 3);

        final IconData aIcon = read(ico(
                bmp(2, 2, 1, new int[] { 0xFF0000, 0x0000FF }, new int[] { 0, 1, 1, 0 }, new int[] { 0, 0, 0, 1 }),
                bmp(2, 2, 4, Arrays.copyOf(PALETTE_256, 16), new int[] { 1, 2, 3, 15 }, NO_MASK),
                bmp(2, 2, 8, PALETTE_256, new int[] { 0, 200, 255, 7 }, NO_MASK),
                bmp(2, 2, 24, new int[0], new int[] { 0x123456, 0xABCDEF, 0, 0xFFFFFF }, new int[] { 1, 0, 0, 0 }),
                bmp(2, 2, 32, new int[0], new int[] { 0x80123456, 0xFF000000, 0x00FFFFFF, 0x7F010203 }, NO_MASK),
                IcoBuilder.png(aPng)));

        // Each row holds format, bits per pixel, color count and ARGB pixels from the top row. In
        // the 1-bit case the palette bytes give red and blue, and mask bit 1 on the last pixel
        // turns it into 0x00FF0000. The 24-bit case shows the mask clearing alpha, and the 32-bit
        // case takes alpha from the pixel itself.
        final Object[][] aExpected = {
            { "bmp", 1, 2, new int[] { 0xFFFF0000, 0xFF0000FF, 0xFF0000FF, 0x00FF0000 } },
            { "bmp", 4, 16, new int[] { 0xFF010101, 0xFF020202, 0xFF030303, 0xFF0F0F0F } },
            { "bmp", 8, 256, new int[] { 0xFF000000, 0xFFC8C8C8, 0xFFFFFFFF, 0xFF070707 } },
            { "bmp", 24, 1 << 24, new int[] { 0x00123456, 0xFFABCDEF, 0xFF000000, 0xFFFFFFFF } },
            { "bmp", 32, 1 << 24, new int[] { 0x80123456, 0xFF000000, 0x00FFFFFF, 0x7F010203 } },
            { "png", 32, 1 << 24, new int[] { 0xFF102030, 0x80405060, 0x00000000 } },
        };
        assertEquals(aExpected.length, aIcon.getImageCount());
        for (int aIdx = 0; aIdx < aExpected.length; aIdx++) {
            final int[] aPixels = (int[]) aExpected[aIdx][3];
            final BufferedImage aImage = aIcon.getImage(aIdx);
            assertEquals(aExpected[aIdx][0], aIcon.getFormatIdentifier(aIdx));
            assertEquals(aExpected[aIdx][1], aIcon.getImageBitsPerPixel(aIdx));
            assertEquals(aExpected[aIdx][2], aIcon.getImageColorCount(aIdx));
            // Four pixels mark the 2 x 2 bitmaps, and three mark the 3 x 1 PNG.
            assertEquals(aPixels.length == 4 ? 2 : 3, aImage.getWidth());
            assertEquals(aPixels.length == 4 ? 2 : 1, aImage.getHeight());
            assertArrayEquals("image " + aIdx, aPixels, pixels(aImage));
        }
    }


    @Test public void readOverloadsGiveTheSameResult() throws Exception {

        // The mask makes the second pixel transparent, so the comparison also covers alpha.
        final byte[] aIco = ico(bmp(2, 2, 8, PALETTE_256, new int[] { 9, 8, 7, 6 }, new int[] { 0, 1, 0, 0 }));
        final File aFile = folder.newFile("test.ico");
        Files.write(aFile.toPath(), aIco);
        final int[] aExpected = pixels(read(aIco).getImage(0));

        final IcoReader aReader = new IcoReaderImpl();
        for (final IconData aIcon : new IconData[] {
                aReader.read(aFile), aReader.read(aFile.getPath()), aReader.read(aFile.toURI().toURL()) }) {
            assertEquals(1, aIcon.getImageCount());
            assertArrayEquals(aExpected, pixels(aIcon.getImage(0)));
        }
    }


    @Test public void bmpSizeRules() throws Exception {

        // 256 x 256 is declared as 0 x 0 and taken from the BITMAPINFOHEADER.
        final BufferedImage aLarge = read(ico(bmp(256, 256, 1, new int[2], new int[65536], new int[65536])))
                .getImage(0);
        assertEquals(256, aLarge.getWidth());
        assertEquals(256, aLarge.getHeight());

        // A declared height of twice, or half, the width is corrected to the square bitmap.
        final byte[] aTwice = ico(bmp(2, 2, 8, PALETTE_256, new int[4], NO_MASK));
        // Byte 7 is the first entry's height byte, set here to 4 while the bitmap is 2 x 2.
        aTwice[7] = 4;
        assertEquals(2, read(aTwice).getImage(0).getHeight());

        final byte[] aHalf = ico(bmp(4, 4, 8, PALETTE_256, new int[16], new int[16]));
        // Height byte 2 for a 4 x 4 bitmap.
        aHalf[7] = 2;
        assertEquals(4, read(aHalf).getImage(0).getHeight());
    }


    /**
     * Passes only when reading throws IcoFormatException; any other IOException propagates and
     * fails the test.
     */
    private static void assertRefused(final String pWhat, final byte[] pIco) throws IOException {
        try {
            read(pIco);
            fail(pWhat + " was accepted");
        } catch (IcoFormatException aXcpt) {
            // expected
        }
    }


    @Test public void refusesBadResources() throws Exception {

        final byte[] aBmp = bmp(2, 2, 8, PALETTE_256, new int[4], NO_MASK);
        final byte[] aNotIco = ico(aBmp);
        // Bytes 2 and 3 hold the directory's type word, which the builder writes as 1.
        aNotIco[2] = 2;
        assertRefused("type word 2", aNotIco);

        // Forty zero bytes start with neither the header size 40 nor a PNG signature.
        assertRefused("neither BMP nor PNG", ico(new byte[40]));
        assertRefused("zero images", ico());

        final byte[][] aTooMany = new byte[101][];
        Arrays.fill(aTooMany, aBmp);
        assertRefused("101 images", ico(aTooMany));

        final byte[] aTooLarge = ico(aBmp);
        // Bytes 6 and 7 are the first entry's width and height, far beyond the 2 x 2 data behind
        // them.
        aTooLarge[6] = (byte) 200;
        aTooLarge[7] = (byte) 200;
        assertRefused("200 x 200 in 2 x 2 data", aTooLarge);

        assertRefused("16 bits per pixel", ico(bmp(2, 2, 16, new int[0], new int[4], NO_MASK)));

        final byte[] aFull = ico(bmp(2, 2, 32, new int[0], new int[4], NO_MASK));
        try {
            // The 32-bit resource is 86 bytes: 6 of directory, 16 of entry, 40 of header, 16 of
            // pixels and 8 of mask. Cutting 10 removes the mask and leaves the last stored pixel
            // row two bytes short, and the failure reaches the caller wrapped, with the index
            // error as its cause.
            read(Arrays.copyOf(aFull, aFull.length - 10));
            fail("data cut short was accepted");
        } catch (IcoFormatException aXcpt) {
            assertTrue(aXcpt.getCause() instanceof ArrayIndexOutOfBoundsException);
        }

        try {
            // The cast picks the stream overload; null is an argument error, not a format error.
            new IcoReaderImpl().read((InputStream) null);
            fail("null was accepted");
        } catch (IllegalArgumentException aXcpt) {
            // expected
        }
    }

}
