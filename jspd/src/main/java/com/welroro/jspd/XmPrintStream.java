package com.welroro.jspd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A PrintStream over memory; toString gives what was printed.
 */
public class XmPrintStream extends PrintStream {

	public XmPrintStream() {
		super(new ByteArrayOutputStream());
	}

	public String toString() {
		flush();
		return out.toString();
	}
}
