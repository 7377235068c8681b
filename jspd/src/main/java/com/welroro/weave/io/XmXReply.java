/*
 * Configures advice that calls leaveXReply when a woven method leaves, passing the PARAMOBJ flag.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Leave-only advice; XmThread.leaveXReply receives an Object array.
 */
public class XmXReply extends XmThreadAdvice {
  static final String LEAVE_NAME = "leaveXReply"; static final String LEAVE_DESC = "([Ljava/lang/Object;)V";

  public XmXReply() {
    // Only setLeave is called; entry and throw are not hooked here.
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, PARAMOBJ);
  }
}
