package net.brirodor.image.ico;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/*
  Builds ICO resources for the tests from the layouts given in IcoReaderImpl.
 */

final class IcoBuilder {

    private IcoBuilder() {
        // static methods only
    }


    /**
     * ICONDIR with one 16-byte entry per image, then the images; each entry declares the low byte
     * of its image's width and height (0 for 256), as ICO writers do.
     */
    static byte[] ico(final byte[]... pImages) {

        final ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        // Reserved word 0, type 1, then the image count.
        littleEndian(aOut, 0, 2);
        littleEndian(aOut, 1, 2);
        littleEndian(aOut, pImages.length, 2);
        // The first image starts after the 6-byte header and the entries, e.g. at 38 for two
        // images.
        int aOffset = 6 + (16 * pImages.length);
        for (final byte[] aImage : pImages) {
            // A BITMAPINFOHEADER starts with its size 40; anything else is taken as a PNG, whose
            // IHDR width and height low bytes sit at 19 and 23.
            final boolean aBmp = aImage[0] == 40;
            aOut.write(aBmp ? aImage[4] : aImage[19]);
            // A bitmap holds the doubled height at bytes 8 and 9, so it is halved; 256 gives 512 /
            // 2 = 256, written as low byte 0.
            aOut.write(aBmp ? (((aImage[8] & 0xFF) | (aImage[9] << 8)) / 2) : aImage[23]);
            // Color count, reserved byte, planes and bit count stay 0, so the reader must take
            // them from the image data.
            littleEndian(aOut, 0, 4);
            littleEndian(aOut, 0, 2);
            littleEndian(aOut, aImage.length, 4);
            littleEndian(aOut, aOffset, 4);
            aOffset += aImage.length;
        }
        for (final byte[] aImage : pImages) {
            aOut.write(aImage, 0, aImage.length);
        }
        return aOut.toByteArray();
    }


    /**
     * BITMAPINFOHEADER with the doubled height, BGRA palette, pixel rows bottom up padded to 4
     * bytes, then the 1-bit AND mask. Pixels are palette indexes below 24 bits per pixel, else RGB
     * or ARGB values; both arrays run row by row from the top.
     */
    static byte[] bmp(final int pWidth, final int pHeight, final int pBitsPerPixel,
                      final int[] pPalette, final int[] pPixels, final int[] pMask) {

        final ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        littleEndian(aOut, 40, 4);
        littleEndian(aOut, pWidth, 4);
        // ICO bitmaps declare the image and AND-mask heights together.
        littleEndian(aOut, pHeight * 2, 4);
        littleEndian(aOut, 1, 2);
        littleEndian(aOut, pBitsPerPixel, 2);
        // Compression 0, image size, both resolutions, colors used and colors important, all 0.
        for (int aIdx = 0; aIdx < 6; aIdx++) {
            littleEndian(aOut, 0, 4);
        }
        // Little-endian gives B, G, R, 0, so 0xFF0000 is written 00 00 FF 00, i.e. red.
        for (final int aColor : pPalette) {
            littleEndian(aOut, aColor, 4);
        }
        rows(aOut, pWidth, pHeight, pBitsPerPixel, pPixels);
        rows(aOut, pWidth, pHeight, 1, pMask);
        return aOut.toByteArray();
    }


    static byte[] png(final BufferedImage pImage) throws IOException {

        final ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        ImageIO.write(pImage, "png", aOut);
        return aOut.toByteArray();
    }


    private static void rows(final ByteArrayOutputStream pOut, final int pWidth, final int pHeight,
                             final int pBitsPerPixel, final int[] pValues) {

        // Rows are padded to whole 32-bit words: 2 pixels at 1 bpp take 4 bytes, at 24 bpp 8
        // bytes.
        final int aStride = ((pWidth * pBitsPerPixel + 31) / 32) * 4;
        // Bitmaps store the bottom row first.
        for (int aY = pHeight - 1; aY >= 0; aY--) {
            final byte[] aRow = new byte[aStride];
            for (int aX = 0; aX < pWidth; aX++) {
                final int aValue = pValues[aY * pWidth + aX];
                final int aBit = aX * pBitsPerPixel;
                if (pBitsPerPixel >= 8) {
                    for (int aByte = 0; aByte < pBitsPerPixel / 8; aByte++) {
                        // Low byte first, so 0x123456 is written 56 34 12 (blue, green, red).
                        aRow[aBit / 8 + aByte] = (byte) (aValue >> (8 * aByte));
                    }
                } else {
                    // Sub-byte pixels fill from the high bit: at 1 bpp x 0 shifts by 7; at 4 bpp x
                    // 1 shifts by 0.
                    aRow[aBit / 8] |= aValue << (8 - pBitsPerPixel - (aBit % 8));
                }
            }
            pOut.write(aRow, 0, aStride);
        }
    }


    private static void littleEndian(final ByteArrayOutputStream pOut, final int pValue, final int pLength) {

        for (int aIdx = 0; aIdx < pLength; aIdx++) {
            // write(int) keeps only the low 8 bits of each shifted value.
            pOut.write(pValue >> (8 * aIdx));
        }
    }

}
