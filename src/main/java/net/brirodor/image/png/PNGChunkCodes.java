/*
 * Packs each four-letter name from PNGChunkNames into a big-endian int, with the first letter in
 * the high byte. This matches the type code that PNGChunk reads from a stream, so PNGImage can
 * compare read chunks against IHDR, IDAT and IEND with a plain int test.
 */
package net.brirodor.image.png;

/**
 * 
 * PNG Chunk Codes
 * 
 */
public final class PNGChunkCodes {

	public static final int IHDR = fourCC(PNGChunkNames.IHDR);
	public static final int PLTE = fourCC(PNGChunkNames.PLTE);
	public static final int IDAT = fourCC(PNGChunkNames.IDAT);
	public static final int IEND = fourCC(PNGChunkNames.IEND);
	public static final int TRNS = fourCC(PNGChunkNames.TRNS);
	public static final int CHRM = fourCC(PNGChunkNames.CHRM);
	public static final int GAMA = fourCC(PNGChunkNames.GAMA);
	public static final int ICCP = fourCC(PNGChunkNames.ICCP);
	public static final int SBIT = fourCC(PNGChunkNames.SBIT);
	public static final int SRGB = fourCC(PNGChunkNames.SRGB);
	public static final int TEXT = fourCC(PNGChunkNames.TEXT);
	public static final int ZTXT = fourCC(PNGChunkNames.ZTXT);
	public static final int ITXT = fourCC(PNGChunkNames.ITXT);
	public static final int BKGD = fourCC(PNGChunkNames.BKGD);
	public static final int HIST = fourCC(PNGChunkNames.HIST);
	public static final int PHYS = fourCC(PNGChunkNames.PHYS);
	public static final int SPLT = fourCC(PNGChunkNames.SPLT);
	public static final int TIME = fourCC(PNGChunkNames.TIME);

	private PNGChunkCodes() {
	}

	/**
	 * Each char is masked to its low byte and shifted into place, so "IHDR" (0x49, 0x48, 0x44,
	 * 0x52) gives 0x49484452. Characters past the fourth are ignored, and a shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	private static int fourCC(final String fourCC) {
		return (((fourCC.charAt(0) & 0xFF) << 24) | ((fourCC.charAt(1) & 0xFF) << 16)
				| ((fourCC.charAt(2) & 0xFF) << 8) | (fourCC.charAt(3) & 0xFF));
	}

}
