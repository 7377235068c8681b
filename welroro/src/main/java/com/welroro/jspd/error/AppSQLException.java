/*
 * SQLException subtype that prefixes every message with XmCommon.JSPD_APP in parentheses, the same
 * way AppException does.
 */
package com.welroro.jspd.error;

import com.welroro.jspd.XmCommon;

import java.sql.SQLException;

public class AppSQLException extends SQLException {
	private static final long serialVersionUID = -1584411077550754137L;

	public AppSQLException(String msg) {
		super("("+XmCommon.JSPD_APP+") "+msg);
	}

}
