/*
 * Computes a CRC-32 checksum from a 256-entry table built once when the class loads.
 */
package com.welroro.jspd.buffer;

/**
 * Standard CRC-32 (polynomial 0xEDB88320, as java.util.zip.CRC32).
 */
public class XmCRC32 {

	public static int[] table = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			table[n] = c;
		}
	}

	static int hash(byte[] b) {
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < b.length; i++) {
			// The table index is the low byte of crc XOR the input byte; & 0xFF drops the sign
			// extension of b[i].
			crc = (crc >>> 8) ^ table[(crc ^ b[i]) & 0xFF];
		}
		return ~crc;
	}
}
