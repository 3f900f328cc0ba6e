/*
 * Static conversions between numbers, hex text, IPv4 strings and byte arrays. Readers take an
 * array and a start index, writers return new arrays, and the paired methods invert each other.
 */
package com.pd.plugin.jlm.util;

/**
 * Byte codec of the device protocol. Every multi-byte number is little-endian on the wire
 * (low byte first); an IPv4 address "a.b.c.d" goes as the bytes a b c d.
 */
public class DataHelper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 2 bytes at index, little-endian. */
	public static short bytesToShort(byte[] data, int index) {
		// Masking with 0xFF stops sign extension: {0x34, 0x12} gives 0x1234, while an unmasked
		// 0xFF byte would become -1 and fill the upper bits.
		return (short) ((data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8));
	}

	/** 4 bytes at index, little-endian. */
	public static int bytesToInt(byte[] data, int index) {
		return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8) | ((data[index + 2] & 0xFF) << 16)
				| ((data[index + 3] & 0xFF) << 24);
	}

	/** 8 bytes at index, little-endian. */
	public static long byteToLong(byte[] data, int index) {
		long v = 0;
		// Walks from the highest index down and shifts left at each step, so the byte at index + 7
		// ends up as the most significant.
		for (int i = 7; i >= 0; i--) {
			v = (v << 8) | (data[index + i] & 0xFF);
		}
		return v;
	}

	/** 8 bytes at index, little-endian ("small-endian"). */
	public static long byteToSmallLong(byte[] data, int index) {
		return byteToLong(data, index);
	}

	/** 2 bytes, little-endian. */
	public static byte[] shortToBytesF(short s) {
		return new byte[] { (byte) s, (byte) (s >> 8) };
	}

	/** 2 bytes, little-endian. */
	public static byte[] shortToByteArray(short s) {
		return shortToBytesF(s);
	}

	/** 4 bytes, little-endian. */
	public static byte[] intToBytes(int i) {
		return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
	}

	/** 4 bytes, little-endian. */
	public static byte[] intToBytesF(int i) {
		return intToBytes(i);
	}

	/** 4 bytes, big-endian (Java order); reorderBytes turns it little-endian. */
	public static byte[] intToByteArray(int i) {
		// reorderBytes(intToByteArray(i)) equals intToBytes(i).
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/** 8 bytes, little-endian. */
	public static byte[] longToBytes(long l) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (l >> (8 * i));
		}
		return b;
	}

	/** 8 bytes, little-endian; the counterpart of byteToSmallLong. */
	public static byte[] longToShortBytes(long l) {
		return longToBytes(l);
	}

	/** Reverses the array in place and returns it. */
	public static byte[] reorderBytes(byte[] b) {
		// Swaps from both ends toward the middle; an empty or one-byte array is returned as it is.
		for (int i = 0, j = b.length - 1; i < j; i++, j--) {
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
		return b;
	}

	/** Upper-case hex, no separators. */
	public static String byteArrayToHexString(byte[] data) {
		return byteArrayToHexString(data, 0, data.length);
	}

	/** Upper-case hex of len bytes from offset, no separators. */
	public static String byteArrayToHexString(byte[] data, int offset, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			// The shift keeps the sign, so the high nibble is masked to 0..15 before it indexes
			// HEX; byte -1 gives "FF".
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** Two hex digits per byte. */
	public static byte[] hexStringToByteArray(String s) {
		// An odd length drops the last character. Each pair parses to 0..255 and the cast keeps
		// its bits, so "FF" becomes -1.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** "a.b.c.d" to the bytes {a, b, c, d}. */
	public static byte[] little_ipToBytesByReg(String ip) {
		String[] parts = ip.split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Needs at least four dot-separated numbers; values above 127 keep their bits through
			// the cast, so 200 becomes -56.
			b[i] = (byte) Integer.parseInt(parts[i].trim());
		}
		return b;
	}

	/** The inverse of bytesToInt(little_ipToBytesByReg(ip), 0). */
	public static String little_intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >>> 24) & 0xFF);
	}
}
