/*
 * Configures a thread-method weaver whose enter hook is enterHttpCall, taking an int and an Object
 * array, while leave and throw use the leaveXCall and throwXCall hooks, each with its own flag
 * set.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadMethod;

public class XmHttpCall extends XmThreadMethod {
  static final String ENTER_NAME = "enterHttpCall";  static final String ENTER_DESC = "(I[Ljava/lang/Object;)V";
  static final String LEAVE_NAME = "leaveXCall";     static final String LEAVE_DESC = "([Ljava/lang/Object;)V";
  static final String THROW_NAME = "throwXCall";     static final String THROW_DESC = "(Ljava/lang/Object;)V";

  public XmHttpCall() {
    setEnter(CLASS, ENTER_NAME, ENTER_DESC, ID | PARAMOBJ);
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, PARAMOBJ);
    setThrow(CLASS, THROW_NAME, THROW_DESC, RETURN);
  }
}
