/*
 * Tests PNGImage and PNGChunk on streams assembled here from raw chunks or written by ImageIO.
 * Reading keeps every chunk in file order, and writing an unchanged image reproduces the input
 * byte for byte. Stripping removes ancillary chunks while the result still decodes to the same
 * pixels. Malformed input must fail on reading, and an image missing required chunks must fail on
 * writing before any byte goes out.
 */
package net.brirodor.image.png;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import net.brirodor.util.Binary;

import org.junit.Test;

public class PNGImageTest {

	/**
	 * The fixed eight bytes that every PNG stream starts with.
	 */
	private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };

	/**
	 * A chunk as bytes: length, type, data and the CRC of type and data.
	 */
	private static byte[] chunk(final String type, final byte[] data) {
		final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		final CRC32 crc = new CRC32();
		// The CRC covers type and data but not the length field, as in the PNG format.
		crc.update(typeBytes);
		crc.update(data);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeInt(out, data.length);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
		return out.toByteArray();
	}

	private static void writeInt(final ByteArrayOutputStream out, final int value) {
		// Writes the int big-endian, most significant byte first.
		for (int shift = 24; shift >= 0; shift -= 8) {
			out.write(value >> shift);
		}
	}

	private static byte[] concat(final byte[]... parts) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (final byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static BufferedImage picture() {
		final BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 2, 2, new int[] { 0xFF112233, 0x80445566, 0, 0xFFFFFFFF }, 0, 2);
		return image;
	}

	private static byte[] png(final BufferedImage image) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static PNGImage read(final byte[] bytes) throws IOException, PNGFormatException {
		final PNGImage image = new PNGImage();
		image.readFrom(new ByteArrayInputStream(bytes));
		return image;
	}

	private static List< String> names(final PNGImage image) {
		final List< String> names = new ArrayList< String>();
		for (final PNGChunk c : image.getChunks()) {
			names.add(c.getTypeName());
		}
		return names;
	}

	private static int[] pixels(final BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void readsStripsAndWritesChunks() throws Exception {
		// ImageIO writes this 2 x 2 picture as IHDR, IDAT and IEND, as the list asserted below
		// shows.
		final byte[] plain = png(picture());
		// IHDR takes the 33 bytes after the signature; the ancillary chunks go right after it.
		final byte[] withText = concat(Arrays.copyOf(plain, 33),
				chunk("tEXt", "Title\0Test".getBytes(StandardCharsets.US_ASCII)),
				chunk("prVT", new byte[] { 1, 2 }),
				Arrays.copyOfRange(plain, 33, plain.length));

		final PNGImage image = read(withText);
		assertEquals(Arrays.asList("IHDR", "tEXt", "prVT", "IDAT", "IEND"), names(image));
		final List< PNGChunk> chunks = image.getChunks();
		// critical, public, safe to copy for each of IHDR, tEXt and prVT
		final boolean[][] properties = { { true, true, false }, { false, true, true },
				{ false, false, false } };
		// Each property is the case of one type letter: lower case in the first letter means
		// ancillary, in the second private, and in the fourth safe to copy. So prVT is ancillary,
		// private and not safe to copy.
		for (int i = 0; i < properties.length; i++) {
			final PNGChunk c = chunks.get(i);
			assertEquals(c.getTypeName(), properties[i][0], c.isCritical());
			assertEquals(c.getTypeName(), ! properties[i][0], c.isAncillary());
			assertEquals(c.getTypeName(), properties[i][1], c.isPublic());
			assertEquals(c.getTypeName(), ! properties[i][1], c.isPrivate());
			assertEquals(c.getTypeName(), properties[i][2], c.isSafeToCopy());
		}

		final ByteArrayOutputStream unchanged = new ByteArrayOutputStream();
		image.writeTo(unchanged);
		// The round trip must give back the exact input, CRCs included.
		assertArrayEquals(withText, unchanged.toByteArray());

		image.stripAncillaryChunks("tEXt");
		// IHDR is critical, so naming it removes nothing; only the named ancillary tEXt goes.
		image.stripAncillaryChunks("IHDR");
		assertEquals(Arrays.asList("IHDR", "prVT", "IDAT", "IEND"), names(image));
		// Without a name every ancillary chunk goes, here the private prVT.
		image.stripAncillaryChunks();
		assertEquals(Arrays.asList("IHDR", "IDAT", "IEND"), names(image));

		final ByteArrayOutputStream stripped = new ByteArrayOutputStream();
		image.writeTo(stripped);
		// The stripped stream must still decode, through ImageIO, to the original pixels.
		assertArrayEquals(pixels(picture()),
				pixels(ImageIO.read(new ByteArrayInputStream(stripped.toByteArray()))));
	}

	private static void assertReadRefused(final String what, final byte[] bytes) throws IOException {
		try {
			read(bytes);
			fail(what + " was accepted");
		} catch (final PNGFormatException e) {
			// expected
		}
	}

	@Test
	public void refusesBadInput() throws Exception {
		final byte[] ihdr = chunk("IHDR", new byte[13]);
		final byte[] idat = chunk("IDAT", new byte[] { 0 });
		final byte[] iend = chunk("IEND", new byte[0]);

		// Each input breaks one rule: a zeroed signature, IDAT before IHDR, no IDAT at all, a
		// lower-case third letter (the reserved bit), a digit in the type, and a length of
		// 0xFFFFFFFF, which reads as -1.
		assertReadRefused("no signature", concat(new byte[8], ihdr, idat, iend));
		assertReadRefused("IDAT first", concat(SIGNATURE, idat, ihdr, iend));
		assertReadRefused("no IDAT", concat(SIGNATURE, ihdr, iend));
		assertReadRefused("reserved bit", concat(SIGNATURE, ihdr, chunk("prvT", new byte[0]), idat, iend));
		assertReadRefused("non-letter", concat(SIGNATURE, ihdr, chunk("pr1T", new byte[0]), idat, iend));
		assertReadRefused("negative length", concat(SIGNATURE, ihdr, new byte[] { -1, -1, -1, -1 }));

		try {
			// With IEND missing the reader runs out of input, which surfaces as EOFException
			// rather than a format error.
			read(concat(SIGNATURE, ihdr, idat));
			fail("input without IEND was accepted");
		} catch (final EOFException e) {
			// expected
		}
	}

	private static void assertWriteRefused(final String what, final PNGImage image) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			image.writeTo(out);
			fail(what + " was written");
		} catch (final PNGFormatException e) {
			// Checks that writing validates first: a refused image leaves the output empty.
			assertEquals(what, 0, out.size());
		}
	}

	@Test
	public void refusesToWriteBadImages() throws Exception {
		final byte[] plain = png(picture());
		assertWriteRefused("no chunks", new PNGImage());

		PNGImage image = read(plain);
		// Chunk 0 is IHDR, 1 is IDAT and 2 is IEND in this ImageIO output.
		image.getChunks().remove(0);
		assertWriteRefused("no IHDR", image);

		image = read(plain);
		// A zero CRC counts here as no CRC at all.
		image.getChunks().get(1).setDataCRC(0);
		assertWriteRefused("no CRC", image);

		image = read(plain);
		image.getChunks().remove(1);
		assertWriteRefused("no IDAT", image);

		image = read(plain);
		image.getChunks().remove(2);
		assertWriteRefused("no IEND", image);
	}

	@Test
	public void readingSameSizeDataAgainFillsTheHeldBinary() throws Exception {
		final PNGChunk c = new PNGChunk();
		c.readFrom(new ByteArrayInputStream(chunk("tEXt", new byte[] { 1, 2, 3 })));
		final Binary held = c.getData();

		// Both chunks carry three data bytes; the second read must refill the same Binary, and its
		// array, instead of replacing it.
		c.readFrom(new ByteArrayInputStream(chunk("zTXt", new byte[] { 7, 8, 9 })));
		assertSame(held, c.getData());
		assertArrayEquals(new byte[] { 7, 8, 9 }, held.getBytes());
	}

}
