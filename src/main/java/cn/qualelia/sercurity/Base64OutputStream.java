package cn.qualelia.sercurity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that performs Base64 encoding or decoding on the data
 * written to the wrapped stream.
 */
public class Base64OutputStream extends FilterOutputStream {

	private static byte[] emptyBuffer = new byte[0];

	/**
	 * Created on the first single-byte write; it holds up to 1024 bytes before they go to the
	 * coder.
	 */
	private byte[] buffer = null;
	private int count = 0;

	private final Base64Coder coder;
	private final int flags;

	/**
	 * Performs Base64 encoding on the data written to the stream, writing the
	 * encoded data to the wrapped output stream.
	 * 
	 * @param out
	 *            the OutputStream to write the encoded data to
	 * @param flags
	 *            bit flags for controlling the encoder
	 */
	public Base64OutputStream(OutputStream out, int flags) {
		this(out, flags, true);
	}

	/**
	 * Performs Base64 encoding or decoding on the data written to the stream,
	 * writing the encoded data to the wrapped output stream.
	 * 
	 * @param out
	 *            the OutputStream to write the encoded data to
	 * @param flags
	 *            bit flags for controlling the encoder
	 * @param encode
	 *            true to encode, false to decode
	 */
	public Base64OutputStream(OutputStream out, int flags, boolean encode) {
		super(out);
		this.flags = flags;
		if (encode) {
			this.coder = new Base64Encoder(flags, null);
		} else {
			this.coder = new Base64Decoder(flags, null);
		}
	}

	/**
	 * Pushes pending single-byte writes through the coder so they precede later data.
	 */
	private void flushBuffer() {
		if (count > 0) {
			process(buffer, 0, count, false);
			count = 0;
		}
	}

	private void process(byte[] in, int offset, int length, boolean finish) {
		try {
			byte[] output = coder.output;
			int size = coder.maxOutputSize(length);
			// Reuses coder.output when it is already large enough; otherwise allocates
			// maxOutputSize(length).
			coder.output = output == null || output.length < size ? new byte[size] : output;
			if (!coder.process(in, offset, length, finish)) {
				throw new Base64DataException("bad base-64");
			}
			out.write(coder.output, 0, coder.outputLength);
		} catch (Throwable t) {
			// Checked exceptions, including IOException from out and Base64DataException, leave
			// undeclared through sneakyThrow.
			throw sneakyThrow(t);
		}
	}

	@Override
	public void close() {
		IOException thrown = null;
		try {
			flushBuffer();
			// Empty input with finish=true lets the coder emit its final partial group.
			process(emptyBuffer, 0, 0, true);
		} catch (Exception e) {
			// process() rethrows I/O errors without declaring them
			if (!(e instanceof IOException)) {
				throw e;
			}
			thrown = (IOException) e;
		}

		try {
			// flag 0x10 keeps the wrapped stream open
			if ((flags & 0x10) == 0) {
				out.close();
			} else {
				out.flush();
			}
		} catch (IOException e) {
			// The first error wins; a close or flush failure is dropped if processing already
			// failed.
			if (thrown == null) {
				thrown = e;
			}
		}

		if (thrown != null) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Write the specified byte to the encoder. The byte is buffered until the
	 * buffer is full or the stream is written to with an array or closed.
	 * 
	 * @param b
	 *            the byte to be encoded and written.
	 * @throws Base64DataException
	 *             if the data cannot be processed.
	 */
	@Override
	public void write(int b) {
		if (buffer == null) {
			buffer = new byte[1024];
		}
		if (count >= buffer.length) {
			process(buffer, 0, count, false);
			count = 0;
		}
		buffer[count++] = (byte) b;
	}

	/**
	 * Write len bytes from the specified offset to the encoder.
	 * 
	 * @param b
	 *            the array of bytes to be encoded and written.
	 * @param off
	 *            offset into b where the data begins.
	 * @param len
	 *            the number of bytes to encode.
	 * @throws Base64DataException
	 *             if the data cannot be processed.
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		if (len > 0) {
			// Buffered single bytes must go out before this array to keep the byte order.
			flushBuffer();
			process(b, off, len, false);
		}
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so any Throwable passes the compiler.
		// The return type only lets callers write throw.
		throw (T) thrown;
	}

}
