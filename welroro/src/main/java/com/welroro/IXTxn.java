/*
 * Declares how a transaction name is derived from three kinds of request input, plus an IP
 * address, a login name from request and session, and header handling given an IThread.
 */
package com.welroro;

import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpSession;

public interface IXTxn {
	public String getName(Object req, XmHttpRequest res);
	
	public String getName(String s, Object[] o);
	
	public String getName(XmHttpRequest http_req, Object obj);
	
	public String getIpAddr(String str, Object obj);
	
	public String getLoginName(XmHttpRequest req, XmHttpSession session);
	
	public void xHeaderInfo(IThread t, XmHttpRequest req);
}
