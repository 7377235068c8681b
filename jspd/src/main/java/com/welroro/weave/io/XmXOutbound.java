/*
 * Configures advice that calls leaveXOutbound when a woven method leaves, passing the PARAMOBJ
 * flag.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Leave-only advice; XmThread.leaveXOutbound receives an Object array.
 */
public class XmXOutbound extends XmThreadAdvice {
  static final String LEAVE_NAME = "leaveXOutbound"; static final String LEAVE_DESC = "([Ljava/lang/Object;)V";

  public XmXOutbound() {
    // Only setLeave is called; entry and throw are not hooked here.
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, PARAMOBJ);
  }
}
