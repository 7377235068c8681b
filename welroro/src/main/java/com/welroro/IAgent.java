/*
 * Declares the callbacks an agent must provide: loading properties, printing a message alone, with
 * a Throwable or with a byte buffer, and reporting debug and trace flags. It also receives
 * byte-tagged events for files, sockets and XmXInfo records, call enter and leave events keyed by
 * a name and a long, and cookie lookups on an XmHttpRequest.
 */
package com.welroro;

import com.welroro.jspd.state.XmXInfo;
import com.welroro.weave.http.XmHttpRequest;

import java.net.Socket;

public interface IAgent {
	public void loadProperty();
	
	public void print(String str);
	public void print(String str, Throwable t);
	public void print(String str, byte buf[]);
	
	public boolean isDebug();
	public boolean isTrace();
	
	public void fInfo(byte type, String fName);
	
	public void sInfo(byte type, XmXInfo xInfo);
	public void sInfo(byte type, Socket sock, XmXInfo xInfo);

	public long getDGTime();
	public void xInfo(byte type, XmXInfo xInfo);
	public void xEnterCall(Object name, long thisObj);
	public void xLeaveCall(Object name, long thisObj);
	public void xRequests(Object name);
	public void xAddr(XmXInfo xInfo, String addr, int port);
	public void xstart(XmXInfo xInfo);
	public void x(XmXInfo xInfo, int code);
	public void x(XmXInfo xInfo, byte[] buf, int offset, int len);
	
	public String Cookie_getValue(XmHttpRequest res, String value);
}
