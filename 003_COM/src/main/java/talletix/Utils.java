/*
 * Byte helpers of the crypto library: hex text, char-to-byte conversion and exact reads from a
 * stream.
 */
package talletix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private Utils() {
	}

	/**
	 * @return the bytes as upper-case hex digits, two per byte
	 */
	public static String toHexString(byte[] b) {
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			c[2 * i] = HEX[(b[i] >> 4) & 0xF];
			c[2 * i + 1] = HEX[b[i] & 0xF];
		}
		return new String(c);
	}

	/**
	 * @return the bytes the hex digits stand for
	 * @throws NumberFormatException if the text has an odd length or a character that is no hex
	 *         digit
	 */
	public static byte[] fromHexString(String s) {
		if (s.length() % 2 != 0)
			throw new NumberFormatException("Odd number of hex digits");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new NumberFormatException("Invalid hex digit in " + s);
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}

	/**
	 * Writes each char as two bytes, high byte first, into b, which holds at least twice as many
	 * bytes as c has chars.
	 */
	public static void charsToBytes(char[] c, byte[] b) {
		for (int i = 0; i < c.length; i++) {
			b[2 * i] = (byte) (c[i] >> 8);
			b[2 * i + 1] = (byte) c[i];
		}
	}

	/**
	 * @return the next byte of the stream, 0-255
	 * @throws EOFException at the end of the stream
	 */
	public static int inputByte(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	/**
	 * Fills the array from the stream.
	 *
	 * @throws EOFException if the stream ends first
	 */
	public static void inputByteArray(byte[] b, InputStream is) throws IOException {
		int off = 0;
		while (off < b.length) {
			int n = is.read(b, off, b.length - off);
			if (n < 0)
				throw new EOFException();
			off += n;
		}
	}
}
