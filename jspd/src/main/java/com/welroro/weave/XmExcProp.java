/*
 * Holds runtime class exclusions read from a file that is reloaded only when its modification time
 * changes; isTarget answers whether a class is excluded.
 */
package com.welroro.weave;

import com.welroro.jspd.XmConfig;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.RegistryMtdName;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class XmExcProp {
  private static long _MODIFIED;
  private static String _EXCLUDES[] = new String[0];

  static {
    loadProperty();
  }

  public static void loadProperty() {
    List list = new LinkedList();

    File file = XmConfig.getCFG("jspd.exclude.runtime");
    // If the file is missing or unchanged, the previous entries stay in force; after a reload the
    // method-name registry is told to apply them.
    if(file.exists() == true && _MODIFIED != file.lastModified()) {
      _MODIFIED = file.lastModified();
      XmUtil.loadFile(file, list);
      _EXCLUDES = (String[])list.toArray(new String[list.size()]);
      RegistryMtdName.applyExclude();
    }
  }

  private static boolean isExclude(String className) {
    for(int i=0; i<_EXCLUDES.length; i++) {
      // Entries holding '*' are regular expressions that must match the whole name; the others are
      // prefixes.
      if(_EXCLUDES[i].indexOf('*') > -1) {
        if(className.matches(_EXCLUDES[i]) == true) {
          return true;
        }
      } else if(className.startsWith(_EXCLUDES[i]) == true) {
        return true;
      }
    }
    return false;
  }

  private static boolean isExcInclude(String className) {
    for(int i=0; i<_EXCLUDES.length; i++) {
      if(_EXCLUDES[i].startsWith("+") == true && className.startsWith(_EXCLUDES[i]) == true) {
        return true;
      }
    }
    return false;
  }

  /**
   * With entries "com/a/" and "+com/a/Keep", the name "com/a/Keep" matches the prefix, then
   * "+com/a/Keep" matches the '+' entry, which overrides it, so the result is false.
   */
  public static boolean isTarget(String className) {
    boolean ret = isExclude(className);
    if(ret == true) {
      ret = !isExcInclude("+" + className);
    }
    return ret;
  }
}
