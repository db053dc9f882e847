package cn.qualelia.sercurity;

/**
 * Base64编码器。默认每76个字符换一行，以"\n"结尾（CRLF为"\r\n"）。
 */
class Base64Encoder extends Base64Coder {
	static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	static final byte[] ALPHABET_URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
	/** 76 characters per line. */
	private static final int LINE_GROUPS = 19;

	private final byte[] alphabet;
	private final boolean doPadding, doWrap, doCR;
	/** Input bytes left over from the last call, short of a group of three. */
	private final byte[] tail = new byte[2];
	private int tailLen = 0;
	/** Groups still to go on the current line. */
	private int count = LINE_GROUPS;

	Base64Encoder(int flags, byte[] output) {
		this.output = output;
		doPadding = (flags & Base64.NO_PADDING) == 0;
		doWrap = (flags & Base64.NO_WRAP) == 0;
		doCR = (flags & Base64.CRLF) != 0;
		alphabet = (flags & Base64.URL_SAFE) == 0 ? ALPHABET : ALPHABET_URL_SAFE;
	}

	@Override
	public int maxOutputSize(int len) {
		// Rounds up to whole groups. Example: 10 bytes give (10+2)/3*4 = 16 characters; with
		// wrapping (16/76+2)*2 = 4 more bytes allow for CRLF line ends.
		int n = (len + tailLen + 2) / 3 * 4;
		return doWrap ? n + (n / 76 + 2) * 2 : n;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = 0, p = offset, end = offset + len;
		// Held-over tail bytes are used first, so a group can span two calls.
		while (tailLen + end - p >= 3) {
			int v = 0;
			for (int i = 0; i < 3; i++) {
				v = v << 8 | ((i < tailLen ? tail[i] : input[p++]) & 0xff);
			}
			tailLen = 0;
			op = put(v, 4, op);
			// A line ends after every 19 groups, which is 76 characters.
			if (doWrap && --count == 0) {
				op = newLine(op);
				count = LINE_GROUPS;
			}
		}
		while (p < end) {
			tail[tailLen++] = input[p++];
		}
		if (finish) {
			if (tailLen > 0) {
				// 1 byte gives 2 characters, 2 bytes give 3; '=' fills the group up to 4
				int v = 0;
				for (int i = 0; i < 3; i++) {
					v = v << 8 | (i < tailLen ? tail[i] & 0xff : 0);
				}
				// Example: one byte 0x41 gives v = 0x410000 and "QQ", then "==" unless NO_PADDING
				// is set.
				op = put(v, tailLen + 1, op);
				for (int i = tailLen; doPadding && i < 3; i++) {
					output[op++] = '=';
				}
				tailLen = 0;
				// The partial group counts toward the line, so the final newline below is written.
				count--;
			}
			// A started line gets a final newline; output that already ended on a line boundary
			// gets none, and so does empty input.
			if (doWrap && count != LINE_GROUPS) {
				op = newLine(op);
				count = LINE_GROUPS;
			}
		}
		outputLength = op;
		return true;
	}

	/** Writes the first n of the four characters coding the 24 bits of v. */
	private int put(int v, int n, int op) {
		for (int i = 0; i < n; i++) {
			// Takes 6 bits from the top: i = 0 takes bits 23-18, i = 3 takes bits 5-0.
			output[op++] = alphabet[(v >> (18 - 6 * i)) & 0x3f];
		}
		return op;
	}

	private int newLine(int op) {
		if (doCR) {
			output[op++] = '\r';
		}
		output[op++] = '\n';
		return op;
	}
}
