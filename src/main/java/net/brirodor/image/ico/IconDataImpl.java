/*
 * Holds a fixed-size array of entries that a parser fills through setEntry, and answers the
 * IconData queries from it. Validity is worked out lazily: it is true only when the array is
 * non-empty and every slot is filled. The result is cached until the next setEntry clears the
 * flag. The per-image accessors rely on this, because getImageCount reports zero while the data is
 * invalid, so every image index is refused until all entries are set. getEntry and setEntry check
 * only the raw array bounds.
 */
package net.brirodor.image.ico;

import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;

public final class IconDataImpl implements IconData {

    /**
     * valid holds meaning only while validated is true.
     */
    private boolean valid;
    private boolean validated;
    private final IconEntry[] entries;


    /**
     * ArgumentTool checks the count against the range 0 to 100. A count of 0 gives an object that
     * can never become valid.
     */
    public IconDataImpl(final int pnImageCount) {
        entries = new IconEntry[ArgumentTool.valueInRange(pnImageCount, 0, 100, "pnImageCount")];
    }

    
    
    // --------------------------------------------------------------------------------------------

    @Override public final boolean isValid() {

        if (! validated) {

            valid = entries.length > 0;
            if (valid) {
                for (final IconEntry aEntry : entries) {
                    if (aEntry == null) {
                        valid = false;
                        break;
                    }
                }
            }

            validated = true;
        }

        return valid;
    }


    
    // --------------------------------------------------------------------------------------------

    @Override public final int getImageCount() {
        return isValid() ? entries.length : 0;
    }


    @Override public final int getImageColorCount(final int pnImageIndex) {
        return entries[checkImageIndex(pnImageIndex)].getColorCount();
    }


    @Override public final  int getImageBitsPerPixel(final int pnImageIndex) {
        return entries[checkImageIndex(pnImageIndex)].getBitsPerPixel();
    }


    @Override public final String getFormatIdentifier(final int pnImageIndex) {
        return entries[checkImageIndex(pnImageIndex)].getFormatIdentifier();
    }


    @Override public final BufferedImage getImage(final int pnImageIndex) {
        return entries[checkImageIndex(pnImageIndex)].getImage();
    }


    
    // --------------------------------------------------------------------------------------------

    public final int getEntryCount() {
        return entries.length;
    }
    
    
    public final IconEntry getEntry(final int pnEntryIndex) {
        return entries[checkEntryIndex(pnEntryIndex)];
    }
    
    
    public final void setEntry(final int         pnEntryIndex,
                               final IconEntry   pEntry) {
        entries[checkEntryIndex(pnEntryIndex)] = pEntry;
        // Any change drops the cached result, so the next isValid rescans. Storing null makes the
        // data invalid again.
        validated = false;
    }


    
    // --------------------------------------------------------------------------------------------

    private int checkImageIndex(final int pnImageIndex) {
        // While the data is invalid, getImageCount returns 0, so the allowed range becomes 0 to -1
        // and every index is refused.
        return ArgumentTool.valueInRange(pnImageIndex, 0, getImageCount() - 1, "pnImageIndex");
    }


    private int checkEntryIndex(final int pnEntryIndex) {
        return ArgumentTool.valueInRange(pnEntryIndex, 0, entries.length - 1, "pnImageIndex");
    }


}
