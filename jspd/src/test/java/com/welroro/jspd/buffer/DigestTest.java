/*
 * Checks XmHAS160 against known digests and XmCRC32 against the JDK's CRC32.
 */
package com.welroro.jspd.buffer;

import static org.junit.Assert.*;

import java.util.zip.CRC32;

import org.junit.Test;

public class DigestTest {

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// %02x prints a byte as two hex digits of its unsigned value.
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	@Test
	public void has160GivesTheReferenceDigests() {
		// reference values from rhash --has160
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex(new XmHAS160().hash("")));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(new XmHAS160().hash("abc")));
		// Hashing a split input must match hashing its concatenation.
		assertEquals(hex(new XmHAS160().hash("abc")), hex(new XmHAS160().hash("a", "bc")));
		StringBuilder s = new StringBuilder();
		// 100 bytes span two 64-byte blocks, so more than one block is compressed.
		for (int i = 0; i < 100; i++) s.append('x');
		assertEquals("c95b5b8223393a928094273a155061cf095acf89", hex(new XmHAS160().hash(s.toString())));
	}

	@Test
	public void crc32EqualsJavaUtilZip() {
		byte[] b = "sample/app/Calc.run()".getBytes();
		CRC32 crc = new CRC32();
		crc.update(b);
		// getValue is a long in 0..2^32-1; the cast keeps its low 32 bits to compare with the int.
		assertEquals((int) crc.getValue(), XmCRC32.hash(b));
	}
}
