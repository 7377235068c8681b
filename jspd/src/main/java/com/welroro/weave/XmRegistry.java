/*
 * Registers woven methods under a readable signature and keeps a runtime list of class and method
 * pairs for parameter tracing. That list is reloaded from a file whenever its modification time
 * changes. register builds the label and the exclusion flag, then delegates indexing to
 * RegistryMtd.
 */
package com.welroro.weave;

import com.welroro.jspd.XmConfig;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.RegistryMtd;
import com.welroro.jspd.config.XmProperties;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.alravio.weave.ClassWeaver;
import org.alravio.weave.TrxRegistry;
import org.alravio.weave.asm5.Type;

public class XmRegistry implements TrxRegistry {
  private static long _MODIFIED;
  private static String _PARAM_CLASS[] = new String[0];
  private static String _PARAM_METHOD[] = new String[0];

  static {
    loadProperty();
  }

  public static void loadProperty() {
    List list = new LinkedList();

    File file = XmConfig.getCFG("jspd.param.runtime");
    if(file.exists() == true && _MODIFIED != file.lastModified()) {
      _MODIFIED = file.lastModified();
      XmUtil.loadFile(file, list);
      String params[] = (String[])list.toArray(new String[list.size()]);

      // Both arrays are rebuilt to the line count and stay index-aligned. A line
      // "com/a/Svc.doWork" splits at the last '.' into "com/a/Svc" and "doWork", while a line with
      // no '.' or only a leading one leaves both slots null.
      _PARAM_CLASS = new String[params.length];
      _PARAM_METHOD = new String[params.length];

      for(int i=0; i<params.length; i++) {
        int index = params[i].lastIndexOf('.');
        if(index > 0) {
          _PARAM_CLASS[i] = params[i].substring(0, index);
          _PARAM_METHOD[i] = params[i].substring(index + 1);
        }
      }
    }
  }

  public static boolean isParamTrace(String cls, String mtd) {
    // The global switch is checked first; a match needs exact equality of both class and method.
    if(XmProperties.MTD_PARAM_TRACE == false) return false;
    for(int i=0; i<_PARAM_CLASS.length; i++) {
      // entries without a '.' were left empty by loadProperty
      if(_PARAM_CLASS[i] != null && _PARAM_CLASS[i].equals(cls) && _PARAM_METHOD[i].equals(mtd)) {
        return true;
      }
    }
    return false;
  }

  public final int register(ClassWeaver weaver, String cls, String title, String methodDesc, int suspend) {
    StringBuffer buf = new StringBuffer();
    // Argument types become simple names: descriptor "(Ljava/lang/String;I[B)V" yields "(String,
    // int, byte[])", which is appended to title.
    Type args[] = Type.getArgumentTypes(methodDesc);
    buf.append("(");
    for(int x=0; x<args.length; x++) {
      String s = args[x].getClassName();
      int i = s.lastIndexOf('.');
      if(i > -1) s = s.substring(i + 1);
      if(x == 0) {
        buf.append(s);
      } else {
        buf.append(", " + s);
      }
    }
    buf.append(")");

    boolean exclude = XmExcProp.isTarget(cls);
    return RegistryMtd.getIndex(weaver, cls, title + buf.toString(), suspend, exclude, false);
  }
}
