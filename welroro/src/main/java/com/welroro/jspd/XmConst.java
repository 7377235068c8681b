/*
 * Byte and String constants grouped by name prefix: JDK versions, three severity levels, H_ codes
 * for parts of an HTTP request, SO_/IS_/OS_ open and close codes with further event codes, X_
 * codes, request kinds, and an HTTP header name. Values repeat across groups, so a byte is only
 * meaningful against the group its field belongs to.
 */
package com.welroro.jspd;

public class XmConst {
	public static final byte JDK_VER13 = 13;
	public static final byte JDK_VER14 = 14;
	public static final byte JDK_VER15 = 15;
	public static final byte JDK_VER16 = 16;
	public static final byte JDK_VER17 = 17;
	public static final byte JDK_VER18 = 18;
	
	public static final byte NORMAL = 0;
	public static final byte WARNING = 1;
	public static final byte CRITICAL = 2;
	
	public static final byte H_URL = 1;
	public static final byte H_HEADER = 2;
	public static final byte H_PARAMETER = 3;
	public static final byte H_COOKIE = 4;
	public static final byte H_ATTIBUTE = 5;
	public static final byte E_HEADER = 6;
	public static final byte H_AGENT = 7;
	public static final byte H_POSTDATA = 8;
	
	/**
	 * Open and close codes alternate, with open odd and close even, for socket, input stream and
	 * output stream.
	 */
	public static final byte SO_O = 1; 
	public static final byte SO_C = 2;
	public static final byte IS_O = 3;
	public static final byte IS_C = 4;
	public static final byte OS_O = 5;
	public static final byte OS_C = 6;
	public static final byte EC = 10;
	public static final byte RC = 20;
	public static final byte NC = 40;
	public static final byte HT = 70;
	/**
	 * These values are all at most 127, so the casts leave them unchanged.
	 */
	public static final byte TM = (byte)80;
	public static final byte TX = (byte)90;
	public static final byte SA = (byte)100;
	public static final byte EJ = (byte)110;
	
	/**
	 * X_A and X_SP are both 1, and X_N is 0; they cannot be told apart by value alone.
	 */
	public static final byte X_A = 1;
	public static final byte X_N = 0;
	public static final byte X_SP = 1;
	public static final byte X_EP = 2;
	public static final byte X_SC = 3;
	public static final byte X_EC = 4;
	
	public static final byte R_HTTP = 1;
	public static final byte R_AJAX = 2;
	public static final byte R_XPLATFORM = 3;
	
	/**
	 * Header name used to carry an ID on HTTP requests.
	 */
	public static final String X_HTTP_ID = "X-Intermax-ID";
}
