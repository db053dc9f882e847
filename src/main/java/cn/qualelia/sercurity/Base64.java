/*
 * Static helpers that size an output buffer with the coder's maxOutputSize, run one finishing
 * process() call over the whole input, and copy out the outputLength bytes actually written.
 */
package cn.qualelia.sercurity;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码/解码
 */
public class Base64 {
	/** 默认：带'='补齐，每76个字符换行 */
	public static final int DEFAULT = 0;
	/**
	 * Leaves a short final group without '=' filling.
	 */
	public static final int NO_PADDING = 1;
	public static final int NO_WRAP = 2;
	/** 换行用"\r\n" */
	public static final int CRLF = 4;
	/** 用'-'和'_'代替'+'和'/' */
	public static final int URL_SAFE = 8;
	/** Base64OutputStream关闭时不关闭下层流 */
	public static final int NO_CLOSE = 16;

	/**
	 * Decodes Base64 data; whitespace is skipped.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input holds a character outside the alphabet or bad padding
	 */
	public static byte[] decode(byte[] input, int flags) {
		Base64Decoder decoder = new Base64Decoder(flags, null);
		decoder.output = new byte[decoder.maxOutputSize(input.length)];
		if (!decoder.process(input, 0, input.length, true)) {
			throw new IllegalArgumentException("bad base-64");
		}
		// The buffer is oversized, so only outputLength bytes are copied: for 4 input characters
		// the buffer holds 13 bytes but 3 are used.
		byte[] result = new byte[decoder.outputLength];
		System.arraycopy(decoder.output, 0, result, 0, result.length);
		return result;
	}

	public static String encodeToString(byte[] input, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);
		encoder.output = new byte[encoder.maxOutputSize(input.length)];
		encoder.process(input, 0, input.length, true);
		return new String(encoder.output, 0, encoder.outputLength, StandardCharsets.US_ASCII);
	}
}
