/*
 * Configures advice that calls leaveHttpURL when a woven method leaves, using the RETURN flag
 * rather than PARAMOBJ.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Leave-only advice; XmThread.leaveHttpURL receives a single Object.
 */
public class XmHttpURL extends XmThreadAdvice {
  static final String LEAVE_NAME = "leaveHttpURL";  static final String LEAVE_DESC = "(Ljava/lang/Object;)V";

  public XmHttpURL() {
    // Only setLeave is called; entry and throw are not hooked here.
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, RETURN);
  }
}
