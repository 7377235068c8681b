/*
 * Fills an XmDescInfo with ip, port, database and user taken from a JDBC URL. getUrlInfo is the
 * entry point and calls the three-argument parseURL. That method picks a branch by the shape of
 * the URL and passes each token to one of two helper overloads: one for positional colon-separated
 * forms and one for parenthesised key=value descriptors.
 */
package com.welroro.jspd.jdbc;

import com.welroro.XmUtil;
import com.welroro.jspd.state.XmDescInfo;

import java.util.StringTokenizer;

public class XmParseDesc {

	/**
	 * Maps one positional token to a value. An empty token gives null and a token without '='
	 * comes back trimmed. For key=value, only the keys sid, databasename and user return their
	 * value, so "databasename=db" yields "db"; any other key gives null.
	 */
	private static String parseURL(String token) {
		token = token.trim();
		if ("".equals(token)) {
			return null;
		}
		int pos = token.indexOf('=');
		if (pos == -1) {
			return token.trim();
		}

		String key = token.substring(0, pos).trim();
		if ("sid".equals(key) || "databasename".equals(key)||"user".equals(key)) {
			return token.substring(pos + 1).trim();
		}

		return null;
	}

	/**
	 * Handles one key=value token from a parenthesised descriptor and ignores tokens without '='.
	 * Each host token sets ip and increments rac, so with several hosts ip keeps the last one and
	 * rac counts them.
	 */
	private static void parseURL(XmDescInfo info, String token) {
		token = token.trim();
		if ("".equals(token)) {
			return;
		}
		int pos = token.indexOf('=');
		if (pos == -1) {
			return;
		}

		String key = token.substring(0, pos).trim();
		if ("host".equals(key)) {
			info.ip = token.substring(pos + 1).trim();
			info.rac++;
		} else if ("port".equals(key)) {
			info.port = XmUtil.parseInt(token.substring(pos + 1).trim());
		} else if ("sid".equals(key)) {
			info.database = token.substring(pos + 1).trim();
		} else if ("service_name".equals(key)) {
			info.database = token.substring(pos + 1).trim();
		}
	}

	private static void parseURL(XmDescInfo info,String url, boolean debug) {
		if (url == null) {
			return;
		}
		// Lowercasing makes the prefix checks case-insensitive, but it also lowercases every value
		// that is extracted.
		url = url.toLowerCase();
		int pos = -1;
		pos = url.indexOf("oci:");
		if (pos > -1) {
			info.ip = null;
			info.port = -1;
			info.database = url.substring(pos+4);
		} else {
			// The first prefix found among ":@", "://" and "tds:" is cut off. If none of them
			// matches, the whole URL is tokenized.
			pos = url.indexOf(":@");     //oracle tns:  jdbc:oracle:thin:@DescInfo.
			if (pos > -1) {
				pos += 2;    //:@  (2)
			}
			if(pos==-1){
				pos = url.indexOf("://");   //msSql   jdbc:sqlserver://
				if (pos > -1) {
					pos += 3;    //://  (3)
				}
			}
			if(pos==-1){
				pos = url.indexOf("tds:");   //sysbase   jdbc:sybase:Tds:
				if (pos > -1) {
					pos += 4;    //tds:  (4)
				}
			}
			if (pos > -1) {
				url = url.substring(pos);
			}
			if (url.indexOf(':') > -1) { //oracle easy connection
				StringTokenizer st = new StringTokenizer(url, "?/:;");
				String[] arr = new String[st.countTokens()];     //ip:port:sid
				for (int i = 0; i < arr.length; i++) {
					String token = parseURL(st.nextToken());
					if (i == 0 && info.ip== null) {
						info.ip = token;
					} else if (i == 1 && info.port == 0) {
						info.port = XmUtil.parseInt(token);
					} else if (i == 2 && info.database == null) {
						info.database = token;
					} else if (i == 3 && info.user == null) {
						info.user = token;
					}
				}
			} else {                      //for oracle tns  or cubrid...
				// Splitting on parentheses turns "(address=(host=h1)(port=1521))" into the tokens
				// "address=", "host=h1" and "port=1521".
				StringTokenizer st = new StringTokenizer(url, "()");
				String[] arr = new String[st.countTokens()];
				for (int i = 0; i < arr.length; i++) {
					String token = st.nextToken();
					parseURL(info,token);
				}
			}
		}
		if (debug) {
			System.out.println("url: " + url);
			System.out.println("ip: " + info.ip);
			System.out.println("port: " + info.port);
			System.out.println("database: " + info.database);
			System.out.println("user: " + info.user);
			System.out.println();
		}
	}

	/**
	 * Any Throwable is swallowed, so when parsing fails, info keeps whatever fields were set
	 * before the failure.
	 */
	public static void getUrlInfo(XmDescInfo info, String url, boolean debug) {
		try {
			parseURL(info, url, debug);				
		} catch (Throwable e) {
		}
	}

}
