/*
 * Minimal XmHttpSession: no attributes, a fixed id of s1, and a remove() that only reads that id.
 */
package sample.rules;

import com.welroro.weave.http.XmHttpSession;

public class Session implements XmHttpSession {
	public Object getAttribute(String name) {
		return null;
	}

	public String getId() {
		return "s1";
	}

	public void remove() {
		getId();
	}
}
