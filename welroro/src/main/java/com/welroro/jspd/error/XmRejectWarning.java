/*
 * Unchecked Error that carries the caller's message unchanged.
 */
package com.welroro.jspd.error;

public class XmRejectWarning extends Error {
	private static final long serialVersionUID = 1515921980091334909L;
	
	public XmRejectWarning(String msg) {
		super(msg);
	}

}
