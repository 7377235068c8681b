/*
 * Configures advice that calls enterHttpRequest on entry to a woven method, passing the PARAMOBJ
 * flag.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Enter-only advice; XmThread.enterHttpRequest receives an Object array.
 */
public class XmHttpRequest extends XmThreadAdvice {
  static final String ENTER_NAME = "enterHttpRequest"; static final String ENTER_DESC = "([Ljava/lang/Object;)V";

  public XmHttpRequest() {
    // Only setEnter is called, so this class hooks neither leave nor throw.
    setEnter(CLASS, ENTER_NAME, ENTER_DESC, PARAMOBJ);
  }
}
