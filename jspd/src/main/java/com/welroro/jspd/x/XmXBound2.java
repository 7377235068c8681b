/*
 * Computes two rolling base-31 hashes, x30 and x31, in an XmXInfo over at most 2048 nonzero bytes.
 * xstart clears that state.
 */
package com.welroro.jspd.x;

import com.welroro.jspd.state.XmXInfo;

public class XmXBound2 {
	private static final int SIZE = 2048;

	public static void xstart(XmXInfo info) {
		info.x00 = 0;
		info.x30 = 0L;
		info.x31 = 0L;
	}

	public static boolean x(XmXInfo info, byte b) {
		if (info.x00 >= SIZE)
			return false;
		if (b == 0) {
			return true;
		} else {
			info.x00++;
			// Zero bytes are skipped and not counted. For example, bytes 1 then 2 from zero give
			// x30 = 65536 * 31 + 512 = 2032128, while x31 stays 65536.
			int i = info.x00 % 4;
			if (i == 0) {
				int v = ((int) b & 0xFF) << 24;
				info.x30 = info.x30 * 31L + v;
				info.x31 = info.x31 * 31L + v;
			} else if (i == 1) {
				int v = ((int) b & 0xFF) << 16;
				info.x30 = info.x30 * 31L + v;
				info.x31 = info.x31 * 31L + v;
			} else if (i == 2) {
				int v = ((int) b & 0xFF) << 8;
				info.x30 = info.x30 * 31L + v;
			} else if (i == 3) {
				int v = (int) b & 0xFF;
				info.x30 = info.x30 * 31L + v;
			}
			return true;
		}
	}

	public static void x(XmXInfo info, byte b[]) {
		x(info, b, 0, b.length);
	}

	public static void x(XmXInfo info, byte b[], int off, int len) {
		if (info.t == 'F') {
			info.x00 = 1;
			// For type 'F' the slice is read as decimal text, so a non-numeric slice throws
			// NumberFormatException.
			info.x30 = Long.parseLong(new String(b, off, len));
			info.x31 = info.x30;
			return;
		}
		for (int i = off; i < off + len; i++) {
			if (!x(info, b[i]))
				return;
		}
	}
}
