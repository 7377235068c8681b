/*
 * Unchecked Error carrying the fixed message "Too many fetch count.".
 */
package com.welroro.jspd.error;

public class XmFetchWarning extends Error {
	private static final long serialVersionUID = 8456776491575286107L;
	
	public XmFetchWarning() {
		super("Too many fetch count.");
	}

}
