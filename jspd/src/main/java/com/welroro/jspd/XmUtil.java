/*
 * Static helpers that format the current time, parse comma-separated "a:b" lists into int, String
 * or InetAddress arrays, pack ids into longs and read streams and files into bytes, strings, lists
 * and properties. The list parsers all split entries on commas and pick a field from each with
 * getToken. If one entry fails, they discard the whole result and return an empty array.
 * getHttpRequest, getHttpResponse and getParamData read the Object[] parameter arrays passed in by
 * callers.
 */
package com.welroro.jspd;

import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class XmUtil extends com.welroro.XmUtil {

	// 특정 포맷의 시간값을 return 한다.
	public static String getDateFormat(String format) {
		// A fresh SimpleDateFormat on each call; an invalid pattern throws
		// IllegalArgumentException to the caller.
		DateFormat dformat = new SimpleDateFormat(format);
		return dformat.format(new Date());
	}

	public static String getTime() {
		DateFormat dformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dformat.format(new Date(System.currentTimeMillis()));
	}

	// 현재 time 을 unit 단위로 절삭한다.
	public static long getTimeTrunc(int unit) {
		
		// Integer division then multiplication floors to a multiple of unit: 12345 with unit 1000
		// gives 12000. A unit of 0 throws ArithmeticException.
		long time = XmImxSys.getTime() / unit;
		return time * unit;
	}

	public static void addProperty(Properties prop, File file) {

		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			// Failures are swallowed, so a missing file leaves prop unchanged.
			prop.load(fis);
		} catch (Throwable t) {
			// do nothing
		} finally {
			XmClose.close(fis);
		}
	}

	// param 에서 HttpRequest instance 만 추출하여 return
	public static XmHttpRequest getHttpRequest(Object[] param) {
		// Returns the first match or null; a null array throws NullPointerException.
		for (int i = 0; i < param.length; i++) {
			if (param[i] instanceof XmHttpRequest)
				return (XmHttpRequest) param[i];
		}
		return null;
	}

	// param 에서 HttpResponse instance 만 추출하여 return
	public static XmHttpResponse getHttpResponse(Object[] param) {
		for (int i = 0; i < param.length; i++) {
			if (param[i] instanceof XmHttpResponse)
				return (XmHttpResponse) param[i];
		}
		return null;
	}

	// 일반 method 정보를 return 한다.
	// param : Object[] - ("class.method", req, x, y, "xxx 리턴값")
	public static String getParamData(Object[] param) {
		StringBuffer buf = new StringBuffer();

		// 1. paramter
		buf.append('(');
		// Skips the first element (the method name) and the last (the return value). Only String
		// parameters are printed; others print as "null". Example: {"C.m", req, "x", "r"} gives
		// "(null,x)r".
		for (int i = 1; i < param.length - 1; i++) {
			if (i > 1)
				buf.append(',');

			if (param[i] instanceof String)
				buf.append(param[i]);
			else
				buf.append("null");
		}
		buf.append(')');

		// 2. return
		Object result = param[param.length - 1];
		if (result instanceof String) {
			buf.append(result);
		}

		return buf.toString();
	}

	// "aaa:bbb:ccc" -> "bbb" (token : ':', token num : 1)
	public static String getToken(String line, String token, int n) {
		// The token is a set of delimiter characters and adjacent delimiters collapse, so "a::b"
		// with n=1 gives "b". An out-of-range n returns "".
		StringTokenizer tok = new StringTokenizer(line, token);
		int cnt = tok.countTokens();
		for (int i = 0; i < cnt; i++) {
			String data = tok.nextToken();
			if (i == n)
				return data.trim();
		}
		return "";
	}

	public static int[] intArrValue(String value, String token) {
		if (value == null)
			return new int[0];

		try {
			StringTokenizer tok = new StringTokenizer(value, token);
			// One unparseable entry empties the result: "1,2,x" with "," gives an empty array,
			// while "1, 2, 3" gives [1,2,3].
			int[] arr = new int[tok.countTokens()];

			for (int i = 0; i < arr.length; i++) {
				try {
					String data = tok.nextToken().trim();
					arr[i] = Integer.parseInt(data);
				} catch (Throwable t) {
					return new int[0];
				}
			}

			return arr;
		} catch (Throwable t) {
			// do nothing
		}

		return new int[0];
	}

	// value = "xxx:aa,yyy:bb,..."
	// index = 0(->xxx), 1(->aa)
	public static String[] strArrValue(String value, int index) {
		return strArrValue(value, ":", index);
	}

	public static String[] strArrValue(String value, String token, int index) {
		if (value == null)
			return new String[0];

		// Entries always split on commas; token only splits fields inside an entry.
		// "xxx:aa,yyy:bb" with index 1 gives {"aa","bb"}, and an entry lacking that field gives
		// "".
		StringTokenizer tok = new StringTokenizer(value, ",");
		String[] arr = new String[tok.countTokens()];

		for (int i = 0; i < arr.length; i++) {
			String data = tok.nextToken();

			try {
				arr[i] = getToken(data, token, index);
			} catch (Throwable t) {
				return new String[0];
			}
		}

		return arr;
	}

	// value = "xxx:aa,yyy:bb,..."
	// index = 0(->xxx), 1(->aa)
	public static int[] timeArrValue(String value, int index) {
		if (value == null)
			return new int[0];

		try {
			StringTokenizer tok = new StringTokenizer(value, ",");
			int[] arr = new int[tok.countTokens()];

			for (int i = 0; i < arr.length; i++) {
				String data = tok.nextToken().trim();

				try {
					// A missing field comes back as "", which fails parseInt and empties the whole
					// result.
					arr[i] = Integer.parseInt(getToken(data, ":", index));
					
				} catch (Throwable t) {
					return new int[0];
				}
			}

			return arr;
		} catch (Throwable t) {
			// do nothing
		}

		return new int[0];
	}

	// value = "xxx:aa,yyy:bb,..."
	// index = 0(->xxx), 1(->aa)
	public static InetAddress[] addrArrValue(String value, int index) {
		if (value == null)
			return new InetAddress[0];

		try {
			StringTokenizer tok = new StringTokenizer(value, ",");
			InetAddress[] arr = new InetAddress[tok.countTokens()];

			for (int i = 0; i < arr.length; i++) {
				String data = tok.nextToken();

				try {
					// getByName may perform a name lookup; any lookup failure empties the whole
					// result.
					arr[i] = InetAddress.getByName(getToken(data, ":", index));
				} catch (Throwable t) {
					return new InetAddress[0];
				}
			}

			return arr;
		} catch (Throwable t) {
			// do nothing
		}

		return new InetAddress[0];
	}

	// value = "xxx:aa,yyy:bb,..."
	// index = 0(->xxx), 1(->aa)
	public static int[] portArrValue(String value, int index) {
		if (value == null)
			return new int[0];

		try {
			StringTokenizer tok = new StringTokenizer(value, ",");
			int[] arr = new int[tok.countTokens()];

			for (int i = 0; i < arr.length; i++) {
				String data = tok.nextToken();

				try {
					arr[i] = Integer.parseInt(getToken(data, ":", index));
				} catch (Throwable t) {
					return new int[0];
				}
			}

			return arr;
		} catch (Throwable t) {
			// do nothing
		}

		return new int[0];
	}
	
	// [高] [tid 하위 6 bytes] [wasid 하위 2 bytes] [低]
	public static long getTid(int wasid, long tid)
	{
		// Bytes 0 to 5 take the low 48 bits of tid, high to low, and bytes 6 and 7 the low 16 bits
		// of wasid. For tid=1 and wasid=2 the array is 00 00 00 00 00 01 00 02 before
		// byteArrayToLong.
		byte[] b = new byte[8];
		
		b[0] = (byte) ((int)(tid >>> 40) & 0xff);
		b[1] = (byte) ((int)(tid >>> 32) & 0xff);
		b[2] = (byte) ((int)(tid >>> 24) & 0xff);
		b[3] = (byte) ((int)(tid >>> 16) & 0xff);
		b[4] = (byte) ((int)(tid >>>  8) & 0xff);
		b[5] = (byte) ((int)(tid >>>  0) & 0xff);
		
		b[6] = (byte) ((wasid >>> 8) & 0xff);	
		b[7] = (byte) ((wasid >>> 0) & 0xff);

		return byteArrayToLong(b);			
	}
	
	// convert ip, port -> remote id
	public static long ridToLong(int ip, int port) {

		// Each byte is ORed into the low bits and then shifted, so the first byte ends in bits 56
		// to 63. Each int contributes its bytes in the order 3,0,2,1. Example: port=80 and
		// ip=0x0A000001 give 0x005000000A010000.
		long l = 0;
		l |= (long) ((port >>> 24) & 0xff);l <<= 8;
		l |= (long) ((port >>>  0) & 0xff);l <<= 8;
		l |= (long) ((port >>> 16) & 0xff);l <<= 8;
		l |= (long) ((port >>>  8) & 0xff);l <<= 8;
		l |= (long) ((ip >>> 24) & 0xff);l <<= 8;
		l |= (long) ((ip >>>  0) & 0xff);l <<= 8;
		l |= (long) ((ip >>> 16) & 0xff);l <<= 8;
		l |= (long) ((ip >>>  8) & 0xff);
		
		return l;
	}

	// Exception 의 printStackTrace 정보를 return 한다.
	public static String printStackTrace(Object err) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			((Throwable) err).printStackTrace(pw);
			return sw.toString();
		} catch (Throwable t) {
			return "";
		}
		
	}

	public static byte[] toByteArray(InputStream is) 
	{
		ByteArrayOutputStream os = null;
		
		try {
			os = new ByteArrayOutputStream();
			
			// Copies one byte at a time until end of stream; only the output stream is closed
			// here, and is stays open.
			int b = is.read();
			while (b != -1) {
				os.write (b);
				b = is.read();
			}
			return os.toByteArray();
		} catch (Throwable t) {
			// do nothing
		} finally {
			XmClose.close(os);
		}
		
		return new byte[0];
	}
	
	public static byte[] toBytes(File file) {

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			// Sized from file.length() cast to int and filled by one read call; a missing file
			// yields an empty array.
			byte[] b  = new byte[(int)file.length()];
			fis.read(b);
			return b;
		} catch(Throwable t) {
			// do nothing
		} finally {
			XmClose.close(fis);
		}

		return new byte[0];
	}

	public static String toString(File file) {
		// Decoded with the platform default charset and trimmed; an unreadable file gives "".
		return new String(toBytes(file)).trim();
	}

	public static String toString(Properties prop) {

		XmPrintStream pst = null;

		try {
			pst = new XmPrintStream();

			// keySet holds only keys set directly, not defaults, and follows hash order. A
			// non-String key throws ClassCastException.
			Iterator it = prop.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				pst.println(key + "=" + prop.getProperty(key));
			}

			return pst.toString();
		} finally {
			pst.close();
		}
	}

	public static void loadFile(File file, List list) {

		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(file));

			String line = br.readLine();
			while (line != null) {
				// Skips blank lines and lines starting with "#" after trimming, and stores lines
				// trimmed. A read error keeps the lines already added to the caller's list.
				if (line.trim().length() > 0 && !line.trim().startsWith("#"))
					list.add(line.trim());
				line = br.readLine();
			}
		} catch (Throwable t) {
			// do nothing
		} finally {
			XmClose.close(br);
		}
	}
}
