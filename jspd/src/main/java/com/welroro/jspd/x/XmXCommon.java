/*
 * Decodes URL-encoded text and parses form-style strings into a Hashtable. postData splits on '&',
 * cuts each pair at its first '=', and runs both name and value through unDecode. unAscii
 * separately keeps only characters 0x01..0x7F.
 */
package com.welroro.jspd.x;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class XmXCommon {
	public XmXCommon() {
	}

	public static String unAscii(String data) {
		char ch;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			ch = data.charAt(i);
			// Keeps only 0x01..0x7F, dropping NUL and all non-ASCII characters.
			if (ch >= 0x01 && ch <= 0x7F) {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	public static String unDecode(String data, boolean query) {
		char c;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			c = data.charAt(i);
			try {
				switch (c) {
				case '+':
					if (query) {
						buf.append(' ');
						continue;
					}
					buf.append(c);
					break;
				case '%':
					if (data.charAt(i + 1) == 'u') {
						buf.append("\\" + data.substring(i + 1, i + 6));
						i += 5;
					} else {
						buf.append((char) Integer.parseInt(data.substring(i + 1, i + 3), 16));
						i += 2;
					}
					break;
				default:
					buf.append(c);
				}
			} catch (NumberFormatException e) {
				buf.append(c);
			} catch (StringIndexOutOfBoundsException e) {
				// A cut-off escape at the end, such as "%4" or "%u12", appends the rest of the
				// string as it stands and ends the loop.
				String s = data.substring(i);
				buf.append(s);
				if (s.length() >= 2) {
					i += s.length() - 1;
				}
			} catch (Throwable t) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public static void postData(Hashtable map, String data) {
		if (data == null)
			return;
		StringTokenizer tok = new StringTokenizer(data, "&", false);
		int count = tok.countTokens();
		for (int i = 0; i < count; i++) {
			String token = tok.nextToken();
			int pos = token.indexOf('=');
			if (pos != -1) {
				String name = unDecode(token.substring(0, pos), true);
				// The first occurrence of a name wins, including names already in the map. Tokens
				// without '=' are ignored.
				if (map.containsKey(name))
					continue;
				String value = unDecode(token.substring(pos + 1, token.length()), true);
				map.put(name, value);
			}
		}

	}

}
