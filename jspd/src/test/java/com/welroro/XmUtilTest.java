/*
 * Checks that byteArrayToShort takes the first byte as the high byte: 0xFF, 0xFE is 0xFFFE, or -2.
 */
package com.welroro;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmUtilTest {

	@Test
	public void twoBytesMakeABigEndianShort() {
		assertEquals(-2, XmUtil.byteArrayToShort(new byte[] { (byte) 0xFF, (byte) 0xFE }));
	}
}
