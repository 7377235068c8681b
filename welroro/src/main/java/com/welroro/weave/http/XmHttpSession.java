/*
 * Minimal session view that reads attributes and the session id.
 */
package com.welroro.weave.http;

public interface XmHttpSession {
	public Object getAttribute(String name);
	public String getId();
}
