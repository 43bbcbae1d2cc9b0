package net.brirodor.image.png;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.Binary;
import net.brirodor.util.StringTool;

/**
 * PNG Chunk
 * 
 */
public class PNGChunk {

	/**
	 * Packed big-endian four-letter type; 0 means no type was set, and isValid relies on that.
	 */
	private int typeCode;
	private String typeName;
	private boolean ancillary;
	private boolean privateFlag;
	private boolean reserved;
	private boolean safeToCopy;
	private Binary data;
	private int dataCRC;

	/**
	 * Checks if this chunk is valid, i.e. if it has a type code and a CRC
	 * checksum.
	 * 
	 * @return true if valid
	 */
	public final boolean isValid() {
		// A chunk whose real CRC is 0 is reported as invalid as well.
		return (((typeCode != 0) && (dataCRC != 0)));
	}

	/**
	 * @return the size of the chunk's data if data was set, 0 if there is
	 *         no data
	 */
	public final int getDataLength() {
		return ((data == null) ? 0 : data.getSize());
	}

	/**
	 * Retrieve the type code of the chunk.
	 * 
	 * @return the chunk type code ({@link PNGChunkCodes}) or 0 if no type code
	 *         was set
	 */
	public final int getTypeCode() {
		return (typeCode);
	}

	/**
	 * Set the chunk type code.
	 * 
	 * @param typeCode
	 *            The chunk type code
	 * @throws PNGFormatException
	 */
	public final void setTypeCode(final int typeCode)
			throws PNGFormatException {
		// The type is four bytes, most significant first; for "IHDR" c0 is 'I' and c3 is 'R'.
		final char c0 = (char) ((typeCode >> 24) & 0xFF);
		final char c1 = (char) ((typeCode >> 16) & 0xFF);
		final char c2 = (char) ((typeCode >> 8) & 0xFF);
		final char c3 = (char) (typeCode & 0xFF);

		// The case of each letter carries one property bit: lower case for c0 means ancillary,
		// upper case means critical.
		ancillary = ASCIITool.isLowerCaseLetter(c0);
		if (ancillary == false) {
			if (ASCIITool.isUpperCaseLetter(c0) == false) {
				throw new PNGFormatException("invalid chunk type '"
						+ c0 + "' from 0x"
						+ StringTool.toHexString(typeCode)
						+ ": neither critical nor ancillary");
			}
		}

		privateFlag = ASCIITool.isLowerCaseLetter(c1);
		if (privateFlag == false) {
			if (ASCIITool.isUpperCaseLetter(c1) == false) {
				throw new PNGFormatException("invalid chunk type '"
						+ c1 + "' from 0x"
						+ StringTool.toHexString(typeCode)
						+ ": neither public nor private");
			}
		}

		// The third letter must be upper case; lower case and non-letters both throw.
		reserved = ASCIITool.isLowerCaseLetter(c2);
		if (reserved == true) {
			throw new PNGFormatException("unsupported chunk type '"
					+ c2 + "' from 0x"
					+ StringTool.toHexString(typeCode)
					+ ": reserved bit used");
		} else {
			if (ASCIITool.isUpperCaseLetter(c2) == false) {
				throw new PNGFormatException("unsupported chunk type '"
						+ c2 + "' from 0x"
						+ StringTool.toHexString(typeCode)
						+ ": reserved bit used");
			}
		}

		safeToCopy = ASCIITool.isLowerCaseLetter(c3);
		if (safeToCopy == false) {
			if (ASCIITool.isUpperCaseLetter(c3) == false) {
				throw new PNGFormatException("invalid chunk type '"
						+ c3 + "' from 0x"
						+ StringTool.toHexString(typeCode)
						+ ": neither safe nor unsafe to copy");
			}
		}

		// Fields are stored only after all four letters pass, but the flags above may already be
		// overwritten when an exception is thrown.
		this.typeCode = typeCode;
		typeName = "" + c0 + c1 + c2 + c3;
	}

	/**
	 * Retrieve the name of the chunk type.
	 * 
	 * @return the chunk type name (example: "IHDR") or null if no type code
	 *         was set
	 */
	public final String getTypeName() {
		return (typeName);
	}

	/**
	 * @return true if the chunk is a critical chunk
	 */
	public final boolean isCritical() {
		return (ancillary == false);
	}

	/**
	 * @return true if the chunk is an ancillary chunk
	 */
	public final boolean isAncillary() {
		return (ancillary);
	}

	/**
	 * @return true if the chunk is public
	 */
	public final boolean isPublic() {
		return (privateFlag == false);
	}

	/**
	 * @return true if the chunk is private
	 */
	public final boolean isPrivate() {
		return (privateFlag);
	}

	/**
	 * @return true if it is safe to copy the chunk when it is unknown
	 */
	public final boolean isSafeToCopy() {
		return (safeToCopy);
	}

	/**
	 * Retrieve the data of the chunk.
	 * 
	 * @return the chunk's data or null if there is no data
	 */
	public final Binary getData() {
		return (data);
	}

	/**
	 * Set the data of this chunk.
	 * 
	 * @param data
	 *            The chunk's data
	 */
	public final void setData(final Binary data) {
		this.data = data;
	}

	/**
	 * Retrieve the data's CRC checksum.
	 * 
	 * @return the data's CRC checksum or 0 if no checksum was set
	 */
	public final int getDataCRC() {
		return (dataCRC);
	}

	/**
	 * Set the data's CRC checksum.
	 * 
	 * @param dataCRC
	 *            The data's CRC checksum
	 */
	public final void setDataCRC(final int dataCRC) {
		this.dataCRC = dataCRC;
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
		// The length is read signed, so values of 0x80000000 and above come back negative and are
		// rejected.
		final long length = in.readInt();
		if ((length < 0L) || (length > Integer.MAX_VALUE)) {
			throw new PNGFormatException("invalid chunk data length: "
					+ length);
		}

		// The type is checked before any data is read, so a bad type stops the read before
		// allocating a buffer.
		setTypeCode(in.readInt());

		final int size = (int) length;
		// An existing buffer of the same size is filled in place, so callers holding getData() see
		// the new bytes.
		if ((data != null) && (data.getSize() == size)) {
			in.readFully(data.getBytes());
		} else {
			final byte[] bytes = readBytes(in, size);
			if (data == null) {
				data = new Binary(bytes);
			} else {
				data.setBytes(bytes);
			}
		}

		// The CRC is stored as read and never compared with the data.
		dataCRC = in.readInt();
	}

	private static byte[] readBytes(final DataInput in, final int size)
			throws IOException {
		// The first allocation is capped at 64 KiB and grows only as bytes arrive, so a forged
		// large length cannot force a huge allocation up front.
		byte[] buf = new byte[Math.min(size, 65536)];
		int pos = 0;
		while (pos < size) {
			if (pos == buf.length) {
				// Doubling capped at size; for size 200000 the buffer grows 65536 -> 131072 ->
				// 200000.
				buf = Arrays.copyOf(buf,
						(int) Math.min(size, 2L * buf.length));
			}
			// Each pass fills the buffer completely; the stream ending early raises EOFException
			// from readFully.
			in.readFully(buf, pos, buf.length - pos);
			pos = buf.length;
		}
		return (buf);
	}

	/**
	 * Write data to <code>OutputStream</code>.
	 * 
	 * @param out
	 *            The <code>OutputStream</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 */
	public final void writeTo(final OutputStream out) throws IOException {
		writeTo(((out instanceof DataOutput) ? (DataOutput) out
				: (new DataOutputStream(out))));
	}

	/**
	 * Write data to <code>DataOutput</code>.
	 * 
	 * @param out
	 *            The <code>DataOutput</code>
	 * @throws IOException
	 *             If an I/O error occurs
	 */
	public final void writeTo(final DataOutput out) throws IOException {
		// A null data field is written as length 0 with no data bytes.
		final int len = getDataLength();

		out.writeInt(len);
		out.writeInt(typeCode);

		if (len > 0) {
			out.write(data.getBytes());
		}

		// The stored CRC is written unchanged; it is not recomputed after setData.
		out.writeInt(dataCRC);
	}

	/**
	 * Retrieve a <code>String</code> describing this chunk.
	 * 
	 * @return this chunk's type name converted to a <code>String</code>.
	 */
	@Override
	public String toString() {
		return (typeName);
	}
}
