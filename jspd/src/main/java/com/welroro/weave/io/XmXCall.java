/*
 * Configures a thread-method weaver entering through enterXCall; the descriptors show that enter
 * takes an int and an Object array, leave an Object array, and throw a single Object.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadMethod;

public class XmXCall extends XmThreadMethod {
  static final String ENTER_NAME = "enterXCall";  static final String ENTER_DESC = "(I[Ljava/lang/Object;)V";
  static final String LEAVE_NAME = "leaveXCall";  static final String LEAVE_DESC = "([Ljava/lang/Object;)V";
  static final String THROW_NAME = "throwXCall";  static final String THROW_DESC = "(Ljava/lang/Object;)V";

  public XmXCall() {
    setEnter(CLASS, ENTER_NAME, ENTER_DESC, ID | PARAMOBJ);
    setLeave(CLASS, LEAVE_NAME, LEAVE_DESC, PARAMOBJ);
    setThrow(CLASS, THROW_NAME, THROW_DESC, RETURN);
  }
}
