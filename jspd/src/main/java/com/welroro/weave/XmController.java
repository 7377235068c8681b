/*
 * Fills the inherited controller slots with the Xm aspect, scanner, debugger and registry.
 */
package com.welroro.weave;

import org.alravio.weave.TrxController;

public class XmController extends TrxController {
  public XmController() throws Exception {
    aspect   = new XmAspect();
    regscan  = new XmRegScan();
    debugger = new XmDebugger();
    registry = new XmRegistry();
  }
}
