/*
 * Static helpers that turn bad or null input into a default instead of throwing, such as false, 0
 * or an empty string. They format bytes as hex, decode big-endian 2, 4 and 8 byte values, convert
 * dotted IPv4 text to and from an int, join strings and compare byte ranges. printTrace and
 * logTrace force a NumberFormatException so that the current call stack can be printed or logged.
 */
package com.welroro;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.state.XmXInfo;

public class XmUtil {
	/**
	 * Upper-case digits, indexed by one 4-bit nibble in the range 0 to 15.
	 */
	private static final char HEX_DIGITS[] = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' 
	};
	
	public static void printTrace() {
		// deliberately throws to obtain the current stack trace
		try {
			Integer.parseInt("A");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void logTrace() {
		// deliberately throws to obtain the current stack trace
		try {
			Integer.parseInt("A");
		} catch (Throwable t) {
			XmCommon.print("xTrace", t);
		}
	}
	
	public static boolean parseBoolean(String s) {
		if (s == null) return false;
		// The match ignores case, so "TRUE" gives true, while "yes" or "1" gives false.
		return (s.toLowerCase().equals("true")) ? true : false;
	}
	
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Throwable t) {
			return 0;
		}
	}
	
	public static String toHexString(byte b[]) {
		if (b == null) return "";
		return toHexString(b, 0, b.length);
	}
	
	public static String toHexString(byte b[], int offset, int len) {
		// The buffer holds two chars per requested byte; if offset reaches the array end before
		// len bytes are read, the leftover chars stay '\0' in the result.
		char buf[] = new char[len*2];
		for (int i=0; i<buf.length;) {
			if (len <= 0 || offset >= b.length) break;
			// The sign-extended shift is masked to one nibble: byte 0xAB becomes 'A' then 'B', and
			// byte -1 becomes 'F' 'F'.
			buf[i++] = HEX_DIGITS[(b[offset] >>> 4) & 0xF];
			buf[i++] = HEX_DIGITS[(b[offset]) & 0xF];
			len--;
			offset++;
		}
		return new String(buf);
	}
	
	public static void hexPrint(byte buf[]) {
		// Unlike toHexString, a null array throws NullPointerException here.
		hexPrint(buf, 0, buf.length);
	}
	
	public static void hexPrint(byte buffer[], int offset, int length) {
		for (int i=offset; i<offset+length;) {
			// ORing in 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x05
			// gives "105", which prints as "05".
			String str = Integer.toHexString(0x100|buffer[i++]&0xFF);
			System.out.print(str.substring(1));
			System.out.print(" ");
		}
		System.out.println("");
	}
	
	/**
	 * Big-endian, with b[0] most significant, so {0x01, 0x02} gives 258; arrays shorter than 2
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static short byteArrayToShort(byte[] b) {
	    short i = 0;
	    i |= (b[0] & 0xFF) <<  8;
	    i |= (b[1] & 0xFF);
	    return i;
	}
	
	public static int byteArrayToInt(byte[] b) {
	    int i = 0;
	    i |= (b[0] & 0xFF) << 24;
	    i |= (b[1] & 0xFF) << 16;
	    i |= (b[2] & 0xFF) <<  8;
	    i |= (b[3] & 0xFF);
	    return i;
	}
	
	public static long byteArrayToLong(byte[] b) {
	    long l = 0;
	    // Casting to long before shifting matters, because an int shift by 56 would only shift by
	    // 56 mod 32.
	    l |= ((long)b[0] & 0xFF) << 56;
	    l |= ((long)b[1] & 0xFF) << 48;
	    l |= ((long)b[2] & 0xFF) << 40;
	    l |= ((long)b[3] & 0xFF) << 32;
	    l |= ((long)b[4] & 0xFF) << 24;
	    l |= ((long)b[5] & 0xFF) << 16;
	    l |= ((long)b[6] & 0xFF) << 8;
	    l |= ((long)b[7] & 0xFF);
	    return l;
	}
	
	public static int ipToInt(String ip) {
		if (ip == null) return 0;
		try {
			int int1 = ip.indexOf('.');
			int int2 = ip.indexOf('.', int1+1);
			int int3 = ip.indexOf('.', int2+1);
			
			int val1 = (int1 < 0) ? 0 : Integer.parseInt(ip.substring(0, int1));
			int val2 = (int2 < 0) ? 0 : Integer.parseInt(ip.substring(int1+1, int2));
			int val3 = (int3 < 0) ? 0 : Integer.parseInt(ip.substring(int2+1, int3));
			int val4 = (int3 < 0) ? 0 : Integer.parseInt(ip.substring(int3+1));
			
			int val = 0;
			// Each part keeps only its low 8 bits, so "256" contributes 0.
			val |= (byte)val1 & 0xFF; val <<= 8;
			val |= (byte)val2 & 0xFF; val <<= 8;
			val |= (byte)val3 & 0xFF; val <<= 8;
			val |= (byte)val4 & 0xFF;
			return val;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String intToIP(int ipAddr) {
		if (ipAddr == 0) return "";
		String bts = "";
		bts += ((ipAddr >>> 24) & 0xFF);
		bts += "." + ((ipAddr >>> 16) & 0xFF);
		bts += "." + ((ipAddr >>>  8) & 0xFF);
		bts += "." + ((ipAddr >>>  0) & 0xFF);
		return bts;
	}
	
	public static String addToPort(int port) {
		// Port 0 gives ""; other ports give text such as ":8080".
		if (port == 0) return "";
		return ":"+Integer.toString(port);
	}
	
	/**
	 * Null entries are skipped, and an empty array gives "". Since the delimiter depends on the
	 * buffer length, {"", "a"} with "," gives "a", not ",a".
	 */
	public static String toString(String[] values, String delim) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<values.length; i++) {
			if (values[i] == null) continue;
			if (buf.length() == 0) {
				buf.append(values[i]); 
			} else {
				buf.append(delim + values[i]); 
			}
		}
		return buf.toString();
	}

	public static boolean isObject(XmXInfo xInfo, Object obj, String name) {
		// Stores the result in xInfo.aC as a side effect. The class name must match exactly, so
		// subclasses give false, and a null obj throws NullPointerException.
		xInfo.aC = (obj.getClass().getName().equals(name)) ? true: false;
		return xInfo.aC;
	}

	public static String getParamStr(Object[] queryString, String str) {
		// Only indices 1 to length-2 are scanned, skipping the first and last entries, so arrays
		// shorter than 3 always return str.
		for (int i=1; i<queryString.length-1; i++) {
			if (queryString[i] instanceof String) {
				return (String)queryString[i]; 
			}
		}
		return str;
	}

	public static boolean compBytes(byte b[], int off, byte data[]) {
		int i, j;
		// The length check keeps the loop inside b; an empty data array returns true.
		if (b.length < off + data.length) return false;
	      for (i=off, j=0; i<off+data.length; i++) {
	    	  if (b[i] != data[j++]) return false;
	      }
	      return true;
	}
}
