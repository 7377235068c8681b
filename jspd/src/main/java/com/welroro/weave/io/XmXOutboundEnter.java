/*
 * Configures advice that calls enterXOutbound on entry to a woven method, passing the PARAMOBJ
 * flag.
 */
package com.welroro.weave.io;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * Enter-only advice; XmThread.enterXOutbound receives an Object array.
 */
public class XmXOutboundEnter extends XmThreadAdvice {
  static final String ENTER_NAME = "enterXOutbound"; static final String ENTER_DESC = "([Ljava/lang/Object;)V";

  public XmXOutboundEnter() {
    // Only setEnter is called; XmXOutbound separately covers the leave side.
    setEnter(CLASS, ENTER_NAME, ENTER_DESC, PARAMOBJ);
  }
}
