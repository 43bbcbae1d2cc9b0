/*
 * The case of each letter carries meaning that PNGChunk.setTypeCode checks. A lowercase first
 * letter marks an ancillary chunk, a lowercase second letter a private one, and a lowercase fourth
 * letter a chunk that is safe to copy. The third letter must be uppercase.
 */
package net.brirodor.image.png;

/**
 * 
 * PNG Chunk Names
 * 
 */
public final class PNGChunkNames {

	public static final String IHDR = "IHDR";
	public static final String PLTE = "PLTE";
	public static final String IDAT = "IDAT";
	public static final String IEND = "IEND";
	/**
	 * From here on, every name starts lowercase, so PNGImage.stripAncillaryChunks removes these
	 * chunks.
	 */
	public static final String TRNS = "tRNS";
	public static final String CHRM = "cHRM";
	public static final String GAMA = "gAMA";
	public static final String ICCP = "iCCP";
	public static final String SBIT = "sBIT";
	public static final String SRGB = "sRGB";
	public static final String TEXT = "tEXt";
	public static final String ZTXT = "zTXt";
	public static final String ITXT = "iTXt";
	public static final String BKGD = "bKGD";
	public static final String HIST = "hIST";
	public static final String PHYS = "pHYs";
	public static final String SPLT = "sPLT";
	public static final String TIME = "tIME";

	private PNGChunkNames() {
	}
}
