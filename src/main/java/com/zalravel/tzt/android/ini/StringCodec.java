package com.zalravel.tzt.android.ini;

import java.nio.charset.StandardCharsets;

/**
 * Decodes bytes to text; UTF-8 when no charset is named or the named one is unknown.
 */
public class StringCodec {

	public static String decode(byte[] data, int start, int length, String charset) {
		try {
			// A null or unknown charset name throws here and falls back to UTF-8.
			return new String(data, start, length, charset);
		} catch (Exception e) {
			return decode(data, start, length);
		}
	}

	public static String decode(byte[] data, int start, int length) {
		return new String(data, start, length, StandardCharsets.UTF_8);
	}
}
