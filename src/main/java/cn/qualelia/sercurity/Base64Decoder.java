/*
 * Decodes Base64 characters six bits at a time into value and writes three bytes each time four
 * characters build up. state and value persist across process() calls, so input may be fed in
 * pieces; only a call with finish set rejects a dangling group. After padding, state becomes DONE
 * and any later non-whitespace character sets ERROR.
 */
package cn.qualelia.sercurity;

/**
 * Base64解码器。跳过空白字符；字母表以外的字符或错位的'='使process返回false。
 */
class Base64Decoder extends Base64Coder {
	private static final int[] DECODE = table(Base64Encoder.ALPHABET);
	private static final int[] DECODE_URL_SAFE = table(Base64Encoder.ALPHABET_URL_SAFE);
	/** state: 0-3 characters of the group read; 4 "xx=" read; 5 padding done; 6 bad input. */
	private static final int PAD_ONE = 4, DONE = 5, ERROR = 6;

	private final int[] alphabet;
	private int state = 0;
	private int value = 0;

	Base64Decoder(int flags, byte[] output) {
		this.output = output;
		alphabet = (flags & Base64.URL_SAFE) == 0 ? DECODE : DECODE_URL_SAFE;
	}

	private static int[] table(byte[] chars) {
		int[] t = new int[256];
		java.util.Arrays.fill(t, -1);
		for (int i = 0; i < chars.length; i++) {
			t[chars[i]] = i;
		}
		return t;
	}

	@Override
	public int maxOutputSize(int len) {
		// Four characters give three bytes; the extra 10 covers the bytes flush() may add for a
		// short final group.
		return len * 3 / 4 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		for (int p = offset; p < offset + len && state != ERROR; p++) {
			int c = input[p] & 0xff;
			int d = alphabet[c];
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			if (d >= 0 && state < PAD_ONE) {
				value = value << 6 | d;
				if (++state == 4) {
					output[op++] = (byte) (value >> 16);
					output[op++] = (byte) (value >> 8);
					output[op++] = (byte) value;
					state = 0;
					value = 0;
				}
			} else if (c == '=' && state == 2) {
				state = PAD_ONE;
			} else if (c == '=' && (state == 3 || state == PAD_ONE)) {
				op = flush(op);
				state = DONE;
			} else {
				state = ERROR;
			}
		}
		// At the end, a lone character (6 bits) or "xx=" missing its second '=' is rejected, while
		// states 0, 2, 3 and DONE pass.
		if (finish && (state == 1 || state == PAD_ONE)) {
			state = ERROR;
		} else if (finish && state != ERROR) {
			// a group without its padding: 2 characters give 1 byte, 3 give 2
			op = flush(op);
			state = 0;
		}
		outputLength = op;
		return state != ERROR;
	}

	/** Writes the bytes of a group cut short after 2 or 3 characters. */
	private int flush(int op) {
		if (state == 3) {
			// Three characters hold 18 bits: the top 16 form two bytes and the low 2 are dropped.
			// Two characters hold 12 bits: one byte, with the low 4 dropped.
			output[op++] = (byte) (value >> 10);
			output[op++] = (byte) (value >> 2);
		} else if (state == 2 || state == PAD_ONE) {
			output[op++] = (byte) (value >> 4);
		}
		value = 0;
		return op;
	}
}
