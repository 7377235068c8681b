/*
 * Configures advice that calls leaveXInbound when a woven method leaves, passing the PARAMOBJ
 * flag.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Leave-only advice; XmThread.leaveXInbound receives an Object array.
 */
public class XmXInbound extends XmThreadAdvice {
  static final String LEAVE_NAME = "leaveXInbound"; static final String LEAVE_DESC = "([Ljava/lang/Object;)V";

  public XmXInbound() {
    // Only setLeave is called; entry and throw are not hooked here.
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, PARAMOBJ);
  }
}
