/*
 * Checked application exception whose message is prefixed with XmCommon.JSPD_APP in parentheses.
 */
package com.welroro.jspd.error;

import com.welroro.jspd.XmCommon;

public class AppException extends Exception {
	private static final long serialVersionUID = -7520442383045868778L;

	public AppException(String msg) {
		super("("+XmCommon.JSPD_APP+") "+msg);
	}

}
