/*
 * Unchecked Error that carries the caller's message unchanged.
 */
package com.welroro.jspd.error;

public class XmPLCWarning extends Error {
	private static final long serialVersionUID = -2798134767554062243L;
	
	public XmPLCWarning(String msg) {
		super(msg);
	}

}
