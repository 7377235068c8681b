/*
 * Plugs the controller into class loading through a ClassPreProcessor: initialize builds the
 * controller once, and preProcess hands each class's bytes to it.
 */
package com.welroro.weave;

import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.agent.XmMain;

import org.alravio.weave.TrxController;
import org.alravio.weave.aspectwerkz.ClassPreProcessor;

public class XmAspectWerkz implements ClassPreProcessor {
  private TrxController ctrl;

  public final void initialize() {
    try {
      XmImxSys.STATIC_LOAD();
      this.ctrl = new XmController();

      XmLog.version();
      XmLog.print("JSPD Dynamic Weaver for JDK1.3/1.4 initialized.");
      XmMain.STATIC_LOAD();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Bytes pass through unchanged for a null loader, or when initialize failed and left ctrl null;
   * otherwise the whole array is woven.
   */
  public final byte[] preProcess(String className, byte[] bytecode, ClassLoader loader) {
    if(loader == null || this.ctrl == null) {
      return bytecode;
    }
    return ctrl.weave(loader, className, bytecode, 0, bytecode.length);
  }
}
