/*
 * Holds a single public byte array, x41, which is unset by default.
 */
package com.welroro.jspd.state;

public class XmXDesc {
	public byte[] x41;
	
}
