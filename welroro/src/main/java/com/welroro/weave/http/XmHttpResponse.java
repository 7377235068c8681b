/*
 * Minimal response view limited to adding headers, redirecting and reading the status code.
 */
package com.welroro.weave.http;

import java.io.IOException;

public interface XmHttpResponse {
	public void addHeader(String name, String value);
	public void sendRedirect(String location) throws IOException;
	public int getStatus();

}
