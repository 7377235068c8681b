/*
 * Minimal request view that exposes attributes, headers, parameters, the method, local and remote
 * addresses and ports, and the URI, URL and query string, using raw Enumeration for name lists.
 */
package com.welroro.weave.http;

import java.util.Enumeration;

public interface XmHttpRequest {
	Object getAttribute(String name);
	Enumeration getAttributeNames();
	
    String getHeader(String key);
    Enumeration getHeaderNames();
	
	String getMethod();
	String getParameter(String name);
	Enumeration getParameterNames();	
	String[] getParameterValues(String name);

	int getServerPort();
    String getRemoteAddr();
    int getRemotePort();
    String getLocalAddr();
    int getLocalPort();

	String getRequestURI();
	StringBuffer getRequestURL();
	
	String getQueryString();
}
