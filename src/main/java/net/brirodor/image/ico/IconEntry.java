/*
 * Immutable record of one decoded icon image with its bits per pixel, color count and format name.
 * When one of the two numbers is given as zero, the constructor derives it from the other.
 */
package net.brirodor.image.ico;

import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;

public final class IconEntry {

    private final BufferedImage image;
    private final int bitsPerPixel, colorCount;
    private final String formatIdentifier;


    public IconEntry(final BufferedImage   pImage,
                     final int             pnBitsPerPixel,
                     final int             pnColorCount,
                     final String          pFormatIdentifier) {

        image = (BufferedImage) ArgumentTool.nonNullArgument(pImage, "pImage");
        final int aBPP = ArgumentTool.valueInRange(pnBitsPerPixel, 0, 32, "pnBitsPerPixel");
        final int aColorCount = ArgumentTool.nonNegativeValue(pnColorCount, "pnColorCount");

        // At least one of the two numbers must be non-zero to derive the other.
        if ((aBPP == 0) && (aColorCount == 0)) {
            throw new IllegalArgumentException("color count must not be zero when bits per pixel is zero");
        }

        // Bits per pixel becomes the floor of log2 of the color count. For example, 16 colors
        // shifts down 16, 8, 4, 2, 1, giving 4, and 20 colors also gives 4.
        if (aBPP == 0) {
            int aLog2 = -1;
            int aIter = aColorCount;
            while (aIter > 0) {
                aLog2 += 1;
                aIter >>= 1;
            }
            bitsPerPixel = aLog2;
            colorCount = aColorCount;
        } else if (aColorCount == 0){
            bitsPerPixel = aBPP;
            // The shift is capped at 24. For example, 8 bits gives 256 colors, while 24 and 32
            // bits both give 16777216.
            colorCount = 1 << Math.min(aBPP, 24);
        } else {
            bitsPerPixel = aBPP;
            colorCount = aColorCount;
        }
        formatIdentifier = ArgumentTool.nonEmptyWhenTrimmed(pFormatIdentifier, "pFormatIdentifier");
    }


    public final BufferedImage getImage() {
        return image;
    }


    public final int getBitsPerPixel() {
        return bitsPerPixel;
    }


    public final int getColorCount() {
        return colorCount;
    }


    public final String getFormatIdentifier() {
        return formatIdentifier;
    }

}
