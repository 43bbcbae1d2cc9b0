package net.brirodor.image.png;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PNG Image
 * 
 */
public class PNGImage {

	/**
	 * Kept in file order; writeTo emits the chunks exactly in this order.
	 */
	private final List< PNGChunk> chunks = new ArrayList< PNGChunk>();

	/**
	 * Retrieve the list of chunks of this PNG image. The list can be modified.
	 * 
	 * @return a <code>List</code> of {@link PNGChunk} objects contained in this
	 *         PNG image
	 */
	public final List< PNGChunk> getChunks() {
		return (chunks);
	}

	/**
	 * Remove all ancillary chunks from this PNG image.
	 */
	public final void stripAncillaryChunks() {
		Iterator< PNGChunk> iter = chunks.iterator();
		while (iter.hasNext()) {
			PNGChunk c = iter.next();
			if (c.isAncillary()) {
				// Removing through the iterator avoids ConcurrentModificationException while the
				// list is being walked.
				iter.remove();
			}
		}
	}

	/**
	 * Remove all ancillary chunks with a specific name from this PNG image.
	 * 
	 * @param chunkTypeName
	 *            the chunk type name
	 */
	public final void stripAncillaryChunks(final String chunkTypeName) {
		Iterator< PNGChunk> iter = chunks.iterator();
		while (iter.hasNext()) {
			PNGChunk c = iter.next();
			// chunkTypeName must not be null; a critical chunk with the same name is kept.
			if (c.isAncillary() && chunkTypeName.equals(c.getTypeName())) {
				iter.remove();
			}
		}
	}

	/**
	 * Read data from <code>InputStream</code>.
	 * 
	 * @param in
	 *            The <code>InputStream</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 * @throws PNGFormatException
	 *             If an error occurs reading the PNG image
	 */
	public final void readFrom(final InputStream in) throws IOException,
			PNGFormatException {
		readFrom(((in instanceof DataInput) ? (DataInput) in
				: (new DataInputStream(in))));
	}

	/**
	 * Read data from <code>DataInput</code>.
	 * 
	 * @param in
	 *            The <code>DataInput</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 * @throws PNGFormatException
	 *             If an error occurs reading the PNG image
	 */
	public final void readFrom(final DataInput in) throws IOException,
			PNGFormatException {
		// Clears the list first, so a failed read leaves a partial list instead of the previous
		// contents.
		chunks.clear();

		PNGSignature.INSTANCE.readFrom(in);

		PNGChunk c = new PNGChunk();
		c.readFrom(in);
		if (c.getTypeCode() != PNGChunkCodes.IHDR) {
			throw new PNGFormatException(
					"invalid PNG image: the first chunk must be IHDR but is "
							+ c.getTypeName());
		}
		chunks.add(c);

		boolean foundIDAT = false;
		// Reads until IEND; anything after IEND in the stream is left unread, and input that never
		// reaches IEND ends in EOFException.
		do {
			c = new PNGChunk();
			c.readFrom(in);

			chunks.add(c);

			if (c.getTypeCode() == PNGChunkCodes.IDAT) {
				foundIDAT = true;
			}
		} while (c.getTypeCode() != PNGChunkCodes.IEND);

		if (foundIDAT == false) {
			throw new PNGFormatException(
					"invalid PNG image: no IDAT chunk found");
		}
	}

	/**
	 * Write data to <code>OutputStream</code>.
	 * 
	 * @param out
	 *            The <code>OutputStream</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 * @throws PNGFormatException
	 *             If a PNG format error occurs
	 */
	public final void writeTo(final OutputStream out) throws IOException,
			PNGFormatException {
		writeTo((out instanceof DataOutput) ? (DataOutput) out
				: (new DataOutputStream(out)));
	}

	/**
	 * Write data to <code>DataOutput</code>.
	 * 
	 * @param out
	 *            The <code>DataOutput</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 * @throws PNGFormatException
	 *             If a PNG format error occurs
	 */
	public final void writeTo(final DataOutput out) throws IOException,
			PNGFormatException {
		final int num = chunks.size();
		// Every check runs before anything is written, so an invalid image leaves the output
		// untouched.
		if (num == 0) {
			throw new PNGFormatException(
					"invalid PNG image: no chunks");
		}

		if (chunks.get(0).getTypeCode() != PNGChunkCodes.IHDR) {
			throw new PNGFormatException(
					"invalid PNG image: the first chunk must be IHDR but is "
							+ chunks.get(0).getTypeName());
		}

		boolean foundIDAT = false;
		for (PNGChunk c : chunks) {
			// isValid requires a nonzero type and a nonzero CRC, so chunks built with a zero CRC
			// are refused.
			if (c.isValid() == false) {
				throw new PNGFormatException(
						"invalid PNG image: invalid chunk: " + c);
			}
			if (c.getTypeCode() == PNGChunkCodes.IDAT) {
				foundIDAT = true;
			}
		}
		if (foundIDAT == false) {
			throw new PNGFormatException(
					"invalid PNG image: no IDAT chunk found");
		}

		if (chunks.get(num - 1).getTypeCode() != PNGChunkCodes.IEND) {
			throw new PNGFormatException(
					"invalid PNG image: the last chunk must be IEND but is "
							+ chunks.get(num - 1).getTypeName());
		}

		PNGSignature.INSTANCE.writeTo(out);
		
		for (PNGChunk c : chunks) {
			c.writeTo(out);
		}
	}
}
