package cn.qualelia.sercurity;

/**
 * Base64编解码器的公共部分：process把输入写进output，outputLength为写入的字节数。
 */
abstract class Base64Coder {
	/**
	 * Written from index 0 on every process() call, so each call overwrites the previous output.
	 */
	public byte[] output;
	public int outputLength;

	/**
	 * Codes len bytes of input into output (which must hold maxOutputSize(len) bytes). finish=true
	 * marks the end of the data. Returns false on bad input.
	 */
	public abstract boolean process(byte[] input, int offset, int len, boolean finish);

	/**
	 * The most bytes that process() may write for len bytes of input.
	 */
	public abstract int maxOutputSize(int len);
}
