/*
 * Holds a single untyped pool reference as a public field.
 */
package com.welroro.jspd.state;

public class XmEnvInfo {
	public Object pool;

}
