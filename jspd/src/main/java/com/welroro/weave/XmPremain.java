/*
 * Java agent entry point: premain stores the Instrumentation and registers an XmTransformer so
 * every later class load goes through the weaver. getClassList reports loaded classes using that
 * stored instance.
 */
package com.welroro.weave;

import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmPrintStream;
import com.welroro.jspd.agent.XmMain;

import java.lang.instrument.Instrumentation;

public class XmPremain {
  /**
   * Volatile so threads other than the one running premain see the stored instance.
   */
  private static volatile Instrumentation instrumentation;

  public static void premain(String args, Instrumentation inst) {
    try {
      XmImxSys.STATIC_LOAD();
      System.out.println("AspectWerkz - INFO - Pre-main loaded and initialized");
      instrumentation = inst;
      instrumentation.addTransformer(new XmTransformer());

      XmLog.version();
      XmLog.print("JSPD Dynamic Weaver for JDK1.5 initialized.");
      XmMain.STATIC_LOAD();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static Instrumentation getInstrumentation() {
    return instrumentation;
  }

  public static String getClassList() {
    XmPrintStream pst = null;

    try {
      pst = new XmPrintStream();

      Class cls[] = getInstrumentation().getAllLoadedClasses();
      for(int i=0; i<cls.length; i++) {
        String s = cls[i].getName();
        // Skips array classes and names containing '$', then converts to slash form so the fixed
        // excludes can be checked.
        if(s != null && s.indexOf("[") <= -1 && s.indexOf("$") <= -1) {
          s = s.replace(".", "/");
          if(XmAspect.isFixExclude(s) == false) {
            pst.println(s);
          }
        }
      }
      return pst.toString();
    } finally {
      pst.close();
    }
  }
}
