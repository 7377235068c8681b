/*
 * Declares a per-thread contract: a long thread id, registering an int index for a file and method
 * name, and a cookie lookup. It also has enter, leave and throw hooks for application services and
 * methods, each taking a long fThis; only the enter hooks take an index, and the service hooks may
 * throw IOException.
 */
package com.welroro;

import com.welroro.weave.http.XmHttpRequest;

import java.io.IOException;

public interface IThread {
	public long tid();
	
	public int regMtdIndex(String fName, String mName);
	public String getCookieValue(XmHttpRequest req, String name);
	
	public void enterAPPService(int idx, Object[] args2, long fThis) throws IOException;
	public void leaveAPPService(Object[] args0, long fThis) throws IOException;
	public void throwAPPService(Object t, long fThis) throws IOException;
	
	public void enterMethod(int idx, long fThis);
	public void leaveMethod(long fThis);
	public void throwMethod(Object t, long fThis);
}
