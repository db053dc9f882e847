package cn.qualelia.sercurity;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that performs Base64 decoding (or encoding) on the data read
 * from the wrapped stream.
 */
public class Base64InputStream extends FilterInputStream {

	/**
	 * Passed with finish=true at end of input so the coder can flush any partial group.
	 */
	private static byte[] emptyBuffer = new byte[0];
	private boolean eof = false;
	/**
	 * Source chunk size. coder.output is sized from this same 2048, so changing one needs the
	 * other.
	 */
	private byte[] buffer = new byte[2048];
	private final Base64Coder coder;
	private int pos;
	private int limit;

	/**
	 * Performs Base64 decoding on data read from the wrapped stream.
	 * 
	 * @param in
	 *            the InputStream to read the source data from
	 * @param flags
	 *            bit flags for controlling the decoder
	 */
	public Base64InputStream(InputStream in, int flags) {
		this(in, flags, false);
	}

	/**
	 * Performs Base64 encoding or decoding on data read from the wrapped
	 * stream.
	 * 
	 * @param in
	 *            the InputStream to read the source data from
	 * @param flags
	 *            bit flags for controlling the decoder
	 * @param encode
	 *            true to encode, false to decode
	 */
	public Base64InputStream(InputStream in, int flags, boolean encode) {
		super(in);
		if (encode) {
			this.coder = new Base64Encoder(flags, null);
		} else {
			this.coder = new Base64Decoder(flags, null);
		}
		// Sized once for a full 2048-byte chunk, so every fill() result fits without reallocating.
		this.coder.output = new byte[this.coder.maxOutputSize(2048)];
		this.pos = 0;
		this.limit = 0;
	}

	/**
	 * Refills coder.output from one read of the wrapped stream. At end of input it runs a final
	 * pass with finish=true. After that, eof stays set and fill() leaves pos and limit untouched,
	 * so readers see end of stream. A false from the coder becomes a Base64DataException.
	 */
	private void fill() throws IOException {
		if (!eof) {
			int len = in.read(buffer);
			boolean result;
			if (len == -1) {
				eof = true;
				result = coder.process(emptyBuffer, 0, 0, true);
			} else {
				result = coder.process(buffer, 0, len, false);
			}
			if (!result) {
				throw new Base64DataException("bad base-64");
			}
			limit = coder.outputLength;
			pos = 0;
		}
	}

	/**
	 * Returns the number of already processed bytes that can be read without
	 * reading the wrapped stream.
	 */
	@Override
	public int available() {
		// Counts only processed bytes left in coder.output and never reads the wrapped stream.
		return limit - pos;
	}

	/**
	 * Closes the input stream.
	 */
	@Override
	public void close() throws IOException {
		in.close();
		buffer = null;
	}

	/**
	 * This operation is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 */
	@Override
	public void mark(int readLimit) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return false, since this stream does not support mark()/reset().
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Reads a single byte from this stream and returns it as an integer in the
	 * range from 0 to 255. Returns -1 if the end of the source stream has been
	 * reached. Blocks until one byte has been read, the end of the source
	 * stream is detected or an exception is thrown.
	 */
	@Override
	public int read() throws IOException {
		while (pos >= limit && !eof) {
			fill();
		}
		// Still empty after a fill means end of stream.
		if (pos >= limit) {
			return -1;
		}
		return coder.output[pos++] & 0xff;
	}

	/**
	 * Reads bytes from this stream and stores them in the byte array b starting
	 * at offset and length bytes. Blocks until some input is available.
	 * 
	 * @param b
	 *            The buffer into which the data is read.
	 * 
	 * @param off
	 *            the initial position in buffer to store the data read from the
	 *            stream.
	 * 
	 * @param len
	 *            the maximum number of bytes to store into the buffer.
	 * 
	 * @return the number of bytes actually read or -1 if the end of the stream
	 *         has been reached.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs or the data is not valid.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		while (pos >= limit && !eof) {
			fill();
		}
		if (pos >= limit) {
			return -1;
		}
		// Returns at most what is buffered now, so a call may return fewer than len bytes even
		// before end of stream.
		int bytes = Math.min(len, limit - pos);
		System.arraycopy(coder.output, pos, b, off, bytes);
		pos += bytes;
		return bytes;
	}

	/**
	 * This operation is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 */
	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Skips at most n bytes of the currently buffered output.
	 * 
	 * @param n
	 *            the number of bytes to skip.
	 * 
	 * @return the number of bytes actually skipped.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs or the data is not valid.
	 */
	@Override
	public long skip(long n) throws IOException {
		while (pos >= limit && !eof) {
			fill();
		}
		if (pos >= limit) {
			return 0;
		}
		// Skips only within the current buffer, so a larger n returns a smaller count. A result of
		// 0 means end of stream.
		long bytes = Math.min(n, limit - pos);
		// The cast stays in range because bytes is at most limit - pos.
		pos = (int) (pos + bytes);
		return bytes;
	}

}
