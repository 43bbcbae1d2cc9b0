package net.brirodor.image.ico;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.brirodor.util.Logger;

/*
  Reads ICO resources whose entries hold either BMP (BITMAPINFOHEADER) or PNG images.
 */

public final class IcoReaderImpl extends IcoReaderBase {

    private static final Logger LOG = Logger.getLogger(IcoReaderImpl.class);


// LAYOUT OF ICONDIR + ICONRESDIR[n]

    // UINT WORDS, 6 BYTES
    private static final int HEADER_SIZE = 6;

    // UINT WORDS, 2 BYTES
    private static final byte[] ICO_SIGNATURE = new byte[] { 1, 0 };
    /**
     * The image count is a little endian word at byte 4, after the reserved word and the type
     * word.
     */
    private static final int COUNT_OFFSET = 4;

    /**
     * Each directory entry takes 16 bytes, so entry i starts at 6 + 16 * i, e.g. entry 2 at byte
     * 38.
     */
    private static final int ENTRY_SIZE = 16;


// LAYOUT OF BITMAPINFOHEADER

    private static final int INFO_HEADER_SIZE = 40;
    /**
     * A BITMAPINFOHEADER begins with its own size, 40, as a little endian DWORD; matching these
     * four bytes identifies BMP data.
     */
    private static final byte[] INFO_HEADER_SIGNATURE = new byte[] { INFO_HEADER_SIZE, 0, 0, 0 };


// LAYOUT OF PNG HEADER

    private static final byte[] PNG_SIGNATURE = new byte[] {
        (byte) 0x89, (byte) 0x50 /* "P" */, (byte) 0x4E /* "N" */, (byte) 0x47 /* "G" */,
        (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A
    };


// LAYOUT OF PIXELS

    // bytes of one BGR value
    private static final int BGR_SIZE = 3;

    /**
     * Masks for one bit per pixel rows, most significant bit first: column 0 uses 0x80, column 9
     * uses 0x40 of the second byte.
     */
    private static final int[] BIT_MASKS = new int[] {
        0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1
    };


/*
  ICONDIR, goes at the beginning of the ICO. Followed by 'count' number of 'ICONRESDIR's.

  typedef struct
  {
    BYTE        Width;          // Width of the image
    BYTE        Height;         // Height of the image
    BYTE        ColorCount;     // Number of colors in image (0 if >=8bpp)
    BYTE        Reserved;       // Reserved
    WORD        Planes;         // Color Planes
    WORD        BitCount;       // Bits per pixel
    DWORD       BytesInRes;     // how many bytes in this resource?
    DWORD       ImageOffset;    // where in the file is this image
  } ICONRESDIR, *LPICONRESDIR;


  BITMAPINFOHEADER, a Windows GDI Bitmap, describes the contents at ImageOffset.

  typedef struct tagBITMAPINFOHEADER{
        DWORD      biSize;          // size of the structure
        LONG       biWidth;         // image width
        LONG       biHeight;        // image height
        WORD       biPlanes;        // bitplanes
        WORD       biBitCount;      // resolution (bits per pixel)
        DWORD      biCompression;   // compression
        DWORD      biSizeImage;     // size of the image in bytes
        LONG       biXPelsPerMeter; // pixels per meter X
        LONG       biYPelsPerMeter; // pixels per meter Y
        DWORD      biClrUsed;       // number of colors used
        DWORD      biClrImp;        // number of important colors
  } BITMAPINFOHEADER, *PBITMAPINFOHEADER;


  PNG, Portable Network Graphics image.

    bytes 0+8: 89 50 4E 47 0D 0A 1A 0A (= 0x89, "PNG", then CR LF CTRL-Z LF)
 */


    @Override protected IconData parse(final byte[] pIcoData)
                                       throws IcoFormatException {

        final ByteReader aData = new ByteReader(pIcoData);

        // The type word at bytes 2 to 3 must read 1 little endian; the reserved word at bytes 0 to
        // 1 is not checked.
        if (! aData.matchesAt(ICO_SIGNATURE, 2)) {
            throw new IcoFormatException("not an ICO resource");
        }

        final int aImageCount = aData.readLittleEndian(COUNT_OFFSET, 2);
        // The count read from the file is bounded by the IconDataImpl constructor, which rejects
        // values above 100.
        final IconDataImpl aIconData = new IconDataImpl(aImageCount);

        for (int aIdx = 0; aIdx < aImageCount; aIdx++) {

            final int aEntryOffset = HEADER_SIZE + (aIdx * ENTRY_SIZE);

            final int aDeclWidth = aData.readUnsignedByte(aEntryOffset + 0);
            final int aDeclHeight = aData.readUnsignedByte(aEntryOffset + 1);
            final int aDeclColorCount = aData.readUnsignedByte(aEntryOffset + 2);
            final int aImageDataSize = aData.readLittleEndian(aEntryOffset + 8, 4);
            final int aDataOffset = aData.readLittleEndian(aEntryOffset + 12, 4);

            // The image data is either:
            //     - 'bmp' iff there is a BITMAPINFOHEADER at 'aDataOffset'
            //     - 'png' iff there is a PNG header at 'aDataOffset'

            final String aFormat;
            final int aBitsPerPixel, aColorCount;
            final BufferedImage aImage;

            // An offset pointing past the data makes both signature checks fail, so it is reported
            // as neither format instead of an index error.
            if (aData.matchesAt(INFO_HEADER_SIGNATURE, aDataOffset)) {

                // THE ICONRESDIR AND THE BITMAPINFOHEADER MAY DISAGREE ON WIDTH AND HEIGHT

                aFormat = "bmp";

                int aInfoWidth = aData.readLittleEndian(aDataOffset + 4, 4);
                // XXX Half the reported height since the bitmap holds both image and mask:
                int aInfoHeight = aData.readLittleEndian(aDataOffset + 8, 4) >> 1;

                // PREFER ICONRESDIR, BUT CORRECT ITS VALUES IF IT ISN'T GOOD IN WHICH CASE USE BITMAPINFOHEADER

                // XXX The ICONRESDIR sports an 8-bit field, which can't hold value 256:
                // 0 --> 256.
                int aWidth = aDeclWidth == 0 ? aInfoWidth : aDeclWidth;
                // A declared size of 0 stands for 256 but is replaced by the BITMAPINFOHEADER
                // value, which also covers larger sizes.
                int aHeight = aDeclHeight == 0 ? aInfoHeight : aDeclHeight;

                if (aHeight != aInfoHeight) {

                    // A square declaration wins over a mismatching bitmap height; the bitmap value
                    // is only logged against.
                    if (aHeight == aWidth) {
                        LOG.warn("ignoring inconsistent icon height: assuming square dimensions");
                    } else if ((aHeight == (aWidth * 2)) && (aWidth == aInfoHeight)) {
                        LOG.warn("correcting inconsistent icon height: assuming square dimensions, " +
                                         "using half the specified height");
                        aHeight = aWidth;
                    } else if (((aHeight * 2) == aWidth) && (aWidth == aInfoHeight)) {
                        LOG.warn("correcting inconsistent icon height: assuming square dimensions, " +
                                         "using double the specified height");
                        aHeight = aWidth;
                    } else {
                        LOG.warn("don't know how to correct inconsistent icon height: " +
                                         "header: " + aWidth + "x" + aHeight + ", " +
                                         "image: " + aInfoWidth + "x" + aInfoHeight);
                    }
                }

                // prefer planes * bit count from the BITMAPINFOHEADER, else derive from the declared color count
                final int aPlanes = aData.readLittleEndian(aDataOffset + 12, 2);
                final int aBitCount = aData.readLittleEndian(aDataOffset + 14, 2);
                // Bits per pixel falls back to log2 of the declared color count, which yields 32
                // for a count of 0.
                aBitsPerPixel = (aBitCount > 0) && (aPlanes > 0) ? aBitCount * aPlanes : log2(aDeclColorCount);
                // 32 bits per pixel has no palette, so the color count is 0; otherwise e.g. 4 bits
                // give 16 colors.
                aColorCount = aBitsPerPixel == 32 ? 0 : (1 << aBitsPerPixel);

                // every pixel takes at least one bit of the data following the BITMAPINFOHEADER
                final long aAvailableBytes = (long) pIcoData.length - aDataOffset - INFO_HEADER_SIZE;
                // Rejects nonpositive sizes and sizes that cannot fit even at one bit per pixel
                // before allocating, so a forged header cannot request a huge image. The product
                // is taken as long to avoid int overflow.
                if ((aWidth <= 0) || (aHeight <= 0) || ((long) aWidth * aHeight > aAvailableBytes * 8)) {
                    throw new IcoFormatException("invalid icon dimensions: " + aWidth + "x" + aHeight);
                }

                // Always ARGB, because the AND mask adds transparency regardless of the source
                // depth.
                aImage = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);

                final BitmapDecoder aDecoder =
                        new BitmapDecoder(aImage,
                                          aData,
                                          aBitsPerPixel,
                                          aColorCount,
                                          aDataOffset + INFO_HEADER_SIZE);
                // The palette, when present, starts directly after the 40 byte header.
                aDecoder.decode();

            } else if (aData.matchesAt(PNG_SIGNATURE, aDataOffset)) {

                aFormat = "png";
                // PNG entries have no header read here, so depth and colors come only from the
                // directory entry.
                aBitsPerPixel = log2(aDeclColorCount);
                aColorCount = aDeclColorCount;

                try {
                    // Only the declared resource size is handed to ImageIO, starting at the entry
                    // offset.
                    aImage = ImageIO.read(new ByteArrayInputStream(pIcoData,
                                                                   aDataOffset,
                                                                   aImageDataSize));
                } catch (IOException aXcpt) {
                    throw new IcoFormatException("error reading PNG ICO", aXcpt);
                }

            } else {
                throw new IcoFormatException("found neither BITMAPINFOHEADER nor PNG");
            }

            // Entries are filled by index, so an exception part way leaves no partial result to
            // the caller.
            aIconData.setEntry(aIdx, new IconEntry(aImage, aBitsPerPixel, aColorCount, aFormat));
        }

        return aIconData;
    }


    /**
     * Returns the index of the highest set bit, e.g. 16 gives 4 and 17 also gives 4; zero or
     * negative input gives 32.
     */
    private static int log2(final int pValue) {

        if (pValue <= 0) return 32;

        int aN = -1;
        int aV = pValue;
        while (aV > 0) {
            aN += 1;
            aV >>= 1;
        }
        return aN;
    }


    /*
      Rows in a bitmap are padded to a multiple of four bytes, so a row
      may hold more bytes than its pixels need.
     */
    private static int rowStride(final int pSize, final int pBitsPerPixel) {
        // Example: 10 pixels at 4 bits need 40 bits, rounded up to 64 bits, giving 8 bytes per
        // row.
        return ((pSize * pBitsPerPixel + 31) / 32) * 4;
    }



// =====================================================================================================================

/*
  Reads values directly from an underlying byte[].
 */
private static final class ByteReader {

    private final byte[] bytes;


    public ByteReader(final byte[] pData) {
        bytes = pData;
    }


    /**
     * Returns false rather than throwing for a negative offset, an empty pattern or a pattern
     * running past the end.
     */
    public final boolean matchesAt(final byte[] pBytes, final int pOffset) {

        final int aLength = pBytes.length;

        if ((pOffset < 0) || (aLength == 0)) {
            return false;
        }

        if (pOffset > bytes.length - aLength) {
            return false;
        }

        int i = pOffset;
        int o = 0;
        while (o < aLength) {
            if (bytes[i] != pBytes[o]) {
                return false;
            }
            o++;
            i++;
        }

        return true;
    }


    /**
     * Combines pLength bytes starting at pOffset, least significant first, e.g. bytes 10 27 read
     * as 0x2710. Four bytes with the top bit set give a negative int.
     */
    public final int readLittleEndian(final int pOffset,
                                      final int pLength) {

        int aValue = 0x000000FF & bytes[pOffset + pLength - 1];
        for (int k = (pOffset + pLength) - 1; k > pOffset; --k) {
            aValue <<= 8;
            aValue |= (0x000000FF & bytes[k - 1]);
        }

        return aValue;
    }


    public final int readUnsignedByte(final int pOffset) {

        return 0x000000FF & bytes[pOffset];
    }

}

// =====================================================================================================================

private static final class BitmapDecoder {

    private final BufferedImage image;
    private final int width;
    private final int height;
    private final int bitsPerPixel;
    private final int colorCount;
    private final ByteReader reader;


    private final int paletteOffset;
    private final int rowStride;
    private final int maskRowStride;

    private int column;
    private int row;
    private int y;
    private int pixelOffset;
    private int maskOffset;


    public BitmapDecoder(final BufferedImage pImage,
                         final ByteReader pReader,
                         final int pBitsPerPixel,
                         final int pColorCount,
                         final int pPaletteOffset) {

        image = pImage;
        width = image.getWidth();
        height = image.getHeight();
        bitsPerPixel = pBitsPerPixel;
        colorCount = pColorCount;
        reader = pReader;

        paletteOffset = pPaletteOffset;
        rowStride = rowStride(width, bitsPerPixel);
        // The AND mask always has one bit per pixel; for 1 bit images the pixel stride already
        // equals the mask stride.
        maskRowStride = pBitsPerPixel == 1 ? rowStride : rowStride(width, 1);

        // 24 and 32 bit images carry no palette; each palette entry takes 4 bytes.
        final int aPaletteSize = bitsPerPixel >= 24 ? 0 : colorCount * 4;
        final int aPixelOffset = paletteOffset + aPaletteSize;
        final int aPixelSize = rowStride * height;
        // The mask starts directly after all pixel rows.
        final int aMaskOffset = aPixelOffset + aPixelSize;

        // Rows are stored bottom up, so decoding starts at the last image row.
        this.y = height - 1;
        this.pixelOffset = aPixelOffset;
        this.maskOffset = aMaskOffset;
    }


    public final void decode() throws IcoFormatException {

        switch (bitsPerPixel) {
            case 1:
                decode1Bit();
                break;
            case 4:
                decode4Bit();
                break;
            case 8:
                decode8Bit();
                break;
            case 24:
                decode24Bit();
                break;
            case 32:
                decode32Bit();
                break;
            // Only depths 1, 4, 8, 24 and 32 are decoded; anything else is rejected.
            default: throw new IcoFormatException("unsupported color count: " + colorCount);
        }
    }


    private void decode1Bit() {

        row = 0;
        while (row < height) {
            column =0;
            while (column < width) {
                final int aIndex;
                if ((reader.readUnsignedByte(pixelOffset + (column / 8)) & BIT_MASKS[column % 8]) != 0) {
                    aIndex = 1;
                } else {
                    aIndex = 0;
                }
                writePaletteEntry(aIndex);
                column += 1;
            }
            nextRow();
        }
    }


    private void decode4Bit() {

        row = 0;
        while (row < height) {
            column = 0;
            while (column < width) {
                final int aIndex;
                if ((column & 1) == 0) {
                    // The first pixel of a byte is in the high nibble.
                    aIndex = reader.readUnsignedByte(pixelOffset + (column / 2)) >> 4;
                } else {
                    aIndex = reader.readUnsignedByte(pixelOffset + (column / 2)) & 0x0F;
                }
                writePaletteEntry(aIndex);
                column += 1;
            }
            nextRow();
        }
    }


    private void decode8Bit() {

        row = 0;
        while (row < height) {
            column = 0;
            while (column < width) {
                final int aColor = reader.readUnsignedByte(pixelOffset + column);
                writePaletteEntry(aColor);
                column += 1;
            }
            nextRow();
        }
    }


    private void decode24Bit() {

        row = 0;
        while (row < height) {
            column = 0;
            while (column < width) {
                final int aBGR = reader.readLittleEndian(pixelOffset + (BGR_SIZE * column), BGR_SIZE);
                writePixel(aBGR);
                column += 1;
            }
            nextRow();
        }
    }


    private void decode32Bit() {

        row = 0;
        while (row < height) {
            column = 0;
            while (column < width) {
                // XXX assuming ALPHA here
                final int aBGRA = reader.readLittleEndian(pixelOffset + (4 * column), 4);
                // The four bytes are used as the ARGB int unchanged; the AND mask is not applied.
                image.setRGB(column, y, aBGRA);
                column += 1;
            }
            nextRow();
        }
    }


    private void writePaletteEntry(final int pColor) {

        // Each palette entry is blue, green, red and a reserved byte, so only three bytes are
        // read; little endian order turns them into an RGB int.
        final int aBGR = reader.readLittleEndian(paletteOffset + (pColor * 4), BGR_SIZE);
        writePixel(aBGR);
    }


    private void writePixel(final int pBGR) {

        // A set mask bit marks a transparent pixel, written with alpha 0; a clear bit makes it
        // fully opaque.
        if ((reader.readUnsignedByte(maskOffset + (column / 8)) & BIT_MASKS[column % 8]) != 0) {
            image.setRGB(column, y, pBGR);
        } else {
            image.setRGB(column, y, 0xFF000000 | pBGR);  // XXX assuming OPAQUE here
        }
    }


    /**
     * Advances pixel data and mask in step and moves one image row up.
     */
    private void nextRow() {

        row += 1;
        y -= 1;
        pixelOffset += rowStride;
        maskOffset += maskRowStride;
    }

}

}
