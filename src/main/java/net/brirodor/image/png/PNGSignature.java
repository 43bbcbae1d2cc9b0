package net.brirodor.image.png;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PNG Signature
 * 
 */
public final class PNGSignature {

	public static final PNGSignature INSTANCE = new PNGSignature();

	/**
	 * The fixed eight-byte signature that must begin every PNG stream.
	 */
	private static final byte[] signatureBytes = new byte[] { (byte) 0x89,
			(byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A,
			(byte) 0x1A, (byte) 0x0A };

	private PNGSignature() {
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
		readFrom((in instanceof DataInput) ? (DataInput) in
				: (new DataInputStream(in)));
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
		for (int i = 0; i < signatureBytes.length; i++) {
			// Stops at the first mismatching byte, which may leave the stream partly consumed.
			if (in.readByte() != signatureBytes[i]) {
				throw new PNGFormatException("not a PNG image");
			}
		}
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
	 */
	public final void writeTo(final DataOutput out) throws IOException {
		// Eight bytes written before the first chunk.
		out.write(signatureBytes);
	}

	/**
	 * Retrieve a <code>String</code> describing this object.
	 * 
	 * @return the <code>String</code>
	 */
	@Override
	public String toString() {
		return ("PNG");
	}

}
