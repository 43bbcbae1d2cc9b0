/*
 * Command-line example that reads each named file either as an ICO resource or as a PNG stream.
 * For ICO input it decodes every image in turn and prints its format, bits per pixel, color count
 * and size. Any other file goes through PNGImage, which lists its chunk types in order, drops the
 * ancillary ones and writes the rest to a new file.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.brirodor.image.ico.IconData;
import net.brirodor.image.ico.IcoReaderImpl;
import net.brirodor.image.png.PNGChunk;
import net.brirodor.image.png.PNGImage;
import net.brirodor.image.tool.ImageIOHelper;

/*
  Example: prints the images of each .ico file, and the chunks of each other (PNG) file, which it
  writes again without its ancillary chunks as NAME-stripped.png.

  java -cp target/image-0.19.784.jar example/IconInfo.java FILE...
 */

public final class IconInfo {

    public static void main(final String[] pArguments) throws Exception {

        // Registers the ImageIO plugins listed for this class's loader before any file is decoded.
        ImageIOHelper.registerImageIOPlugins(IconInfo.class);

        for (final String aName : pArguments) {
            // The extension test ignores case, so any name not ending in .ico is read as PNG.
            if (aName.toLowerCase().endsWith(".ico")) {
                final IconData aIcon = new IcoReaderImpl().read(new File(aName));
                for (int aIdx = 0; aIdx < aIcon.getImageCount(); aIdx++) {
                    final BufferedImage aImage = aIcon.getImage(aIdx);
                    System.out.println(aName + " #" + aIdx + ": " + aIcon.getFormatIdentifier(aIdx) + ", "
                                       + aIcon.getImageBitsPerPixel(aIdx) + " bpp, "
                                       + aIcon.getImageColorCount(aIdx) + " colors, "
                                       + aImage.getWidth() + "x" + aImage.getHeight());
                }
            } else {
                final PNGImage aPng = new PNGImage();
                try (InputStream aIn = new BufferedInputStream(new FileInputStream(aName))) {
                    aPng.readFrom(aIn);
                }
                final StringBuilder aChunks = new StringBuilder(aName + ":");
                for (final PNGChunk aChunk : aPng.getChunks()) {
                    aChunks.append(' ').append(aChunk.getTypeName());
                }
                System.out.println(aChunks);

                aPng.stripAncillaryChunks();
                // Replaces a trailing .png in any case, or else the empty end of the name: "a.PNG"
                // gives "a-stripped.png", and "a.gif" gives "a.gif-stripped.png".
                final String aStripped = aName.replaceFirst("(?i)(\\.png)?$", "-stripped.png");
                try (OutputStream aOut = new FileOutputStream(aStripped)) {
                    aPng.writeTo(aOut);
                }
                System.out.println("wrote " + aStripped);
            }
        }
    }

}
