package net.brirodor.image.ico;

import java.awt.image.BufferedImage;

/*
  Decoded contents of an ICO resource: its images with their color count,
  bits per pixel and format identifier.
 */

public interface IconData {

    /**
     * True only when there is at least one entry and none is null.
     */
    public boolean isValid();


    public int getImageCount();


    /**
     * Indexes are checked against 'getImageCount', so every accessor fails while the data is not
     * valid.
     */
    public int getImageColorCount(int pnImageIndex);


    public int getImageBitsPerPixel(int pnImageIndex);


    public String getFormatIdentifier(int pnImageIndex);


    public BufferedImage getImage(int pnImageIndex);

}
