/*
 * Computes a 20-byte digest from five 32-bit chaining words, processing input in 64-byte blocks
 * with four rounds of twenty steps and little-endian words and length. Each hash call resets the
 * state and feeds its bytes through update, which compresses every full block. digest then pads
 * the tail and emits h.
 */
package com.welroro.jspd.buffer;

/**
 * The HAS-160 message digest (20 bytes). Not thread safe; the registries call it while holding
 * their own lock.
 */
public class XmHAS160 {

	private static final int[] LEFT = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
	private static final int[] ROUND = { 10, 17, 25, 30 };
	private static final int[] K = { 0, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC };
	/** message word order of each round */
	private static final int[][] ORDER = {
		{ 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
		{ 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
		{ 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
		{ 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 } };
	/** the four words XOR-ed into X[16..19] in each round */
	private static final int[][] EXTRA = {
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
		{ 3, 6, 9, 12, 15, 2, 5, 8, 11, 14, 1, 4, 7, 10, 13, 0 },
		{ 12, 5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3 },
		{ 7, 2, 13, 8, 3, 14, 9, 4, 15, 10, 5, 0, 11, 6, 1, 12 } };

	private final int[] h = new int[5];
	private final int[] x = new int[20];
	private final byte[] block = new byte[64];
	/**
	 * Count of bytes buffered in block; it is below 64 between update calls.
	 */
	private int fill;
	private long count;

	public byte[] hash(String s) {
		reset();
		update(s.getBytes());
		return digest();
	}

	public byte[] hash(String className, String methodName) {
		reset();
		update(className.getBytes());
		// No separator is fed between the two names, so ("a", "bc") hashes the same as "abc".
		update(methodName.getBytes());
		return digest();
	}

	private void reset() {
		h[0] = 0x67452301;
		h[1] = 0xEFCDAB89;
		h[2] = 0x98BADCFE;
		h[3] = 0x10325476;
		h[4] = 0xC3D2E1F0;
		fill = 0;
		count = 0;
	}

	private void update(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			block[fill++] = b[i];
			if (fill == 64) {
				compress();
				fill = 0;
			}
		}
		count += b.length;
	}

	private byte[] digest() {
		long bits = count * 8;
		block[fill++] = (byte) 0x80;
		// The 0x80 byte took one slot. If fewer than 8 bytes remain for the length, this block is
		// zero-filled and compressed, and the length goes into a fresh block. For example, 56
		// buffered bytes make fill 57, so two blocks are compressed.
		if (fill > 56) {
			while (fill < 64) block[fill++] = 0;
			compress();
			fill = 0;
		}
		while (fill < 56) block[fill++] = 0;
		for (int i = 0; i < 8; i++) {
			// The bit count is stored little-endian in the last 8 bytes; "abc" puts 24 in
			// block[56].
			block[56 + i] = (byte) (bits >>> (8 * i));
		}
		compress();
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++) {
			// Each h word is emitted low byte first, so out[0..3] come from h[0].
			out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
		}
		return out;
	}

	private void compress() {
		for (int i = 0; i < 16; i++) {
			x[i] = (block[i * 4] & 0xFF) | (block[i * 4 + 1] & 0xFF) << 8 | (block[i * 4 + 2] & 0xFF) << 16 | (block[i * 4 + 3] & 0xFF) << 24;
		}
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		for (int r = 0; r < 4; r++) {
			int[] w = EXTRA[r];
			for (int i = 0; i < 4; i++) {
				// Each of x[16..19] is the XOR of four message words, taken per round from EXTRA
				// in groups of four.
				x[16 + i] = x[w[i * 4]] ^ x[w[i * 4 + 1]] ^ x[w[i * 4 + 2]] ^ x[w[i * 4 + 3]];
			}
			for (int j = 0; j < 20; j++) {
				int f;
				if (r == 0) f = (b & c) | (~b & d);
				else if (r == 2) f = c ^ (b | ~d);
				else f = b ^ c ^ d;
				int t = Integer.rotateLeft(a, LEFT[j]) + f + e + x[ORDER[r][j]] + K[r];
				e = d;
				d = c;
				// Only b is rotated, by the round's amount from ROUND, as the registers shift.
				c = Integer.rotateLeft(b, ROUND[r]);
				b = a;
				a = t;
			}
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
	}
}
