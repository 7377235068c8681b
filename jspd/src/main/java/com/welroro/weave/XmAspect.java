/*
 * Sets up the weaving rules for the agent. The constructor registers the thread and service
 * weavers and loads advice, include, exclude and method-exclude settings from configuration. It
 * also adds each default JDBC entry and maps the three servlet HTTP interfaces to their Xm
 * counterparts. Class names are handled in slash-separated internal form throughout. A fixed list
 * of package prefixes is both seeded into the configured excludes and checked directly by
 * isFixExclude.
 */
package com.welroro.weave;

import com.welroro.jspd.XmConfig;
import com.welroro.weave.servlet.XmEJBService;
import com.welroro.weave.thread.XmThreadMethod;
import com.welroro.weave.thread.XmThreadThis;

import java.util.LinkedList;
import java.util.List;

import org.alravio.weave.TrxAspect;
import org.alravio.weave.TrxJdbc;

public class XmAspect extends TrxAspect {
  private static final String JAVA_HTTP_REQUEST  = "javax/servlet/http/HttpServletRequest";
  private static final String JAVA_HTTP_RESPONSE = "javax/servlet/http/HttpServletResponse";
  private static final String JAVA_HTTP_SESSION  = "javax/servlet/http/HttpSession";
  private static final String XM_HTTP_REQUEST    = "com/welroro/weave/http/XmHttpRequest";
  private static final String XM_HTTP_RESPONSE   = "com/welroro/weave/http/XmHttpResponse";
  private static final String XM_HTTP_SESSION    = "com/welroro/weave/http/XmHttpSession";
  /**
   * Built-in excluded prefixes, matched with startsWith against internal names such as
   * "java/lang/String".
   */
  private static final String EXCLUDE[] = { "java/", "jrockit/", "jdk/", "com/welroro/", "org/alravio/", "sun/", "com/sun/", "ibm/", "com/ibm/" };

  public XmAspect() throws Exception {
    advWeaver(new XmThreadMethod(), new XmThreadThis(), new XmEJBService());
    TrxJdbc.advice();

    advice(XmConfig.getCFG("jspd.advice"));
    advice(XmConfig.getCFG("jspd.x.advice"));

    for(int i=0; i<TrxJdbc.DEF_JDBC_LENGTH; i++) {
      advJDBC(TrxJdbc.DEF_JDBC[i]);
    }
   
    extend(JAVA_HTTP_REQUEST, XM_HTTP_REQUEST);
    extend(JAVA_HTTP_RESPONSE, XM_HTTP_RESPONSE);
    extend(JAVA_HTTP_SESSION, XM_HTTP_SESSION);

    List list = new LinkedList();
    include(XmConfig.getCFG("jspd.include"), list);

    // A fresh list keeps include entries out of the exclude list, which starts from the built-in
    // prefixes before the configured ones are added.
    list = new LinkedList();
    for(int i=0; i<EXCLUDE.length; i++) list.add(EXCLUDE[i]);
    exclude(XmConfig.getCFG("jspd.exclude"), list);

    excludeMethod(XmConfig.getCFG("jspd.method.exclude"));
  }

  /**
   * The com/ibm/db2/ test runs on the first pass, so such names return false at once even though
   * "com/ibm/" is listed: "com/ibm/db2/jcc/Driver" gives false, while "com/ibm/ws/Foo" gives true.
   */
  public static boolean isFixExclude(String className) {
    for(int i=0; i<EXCLUDE.length; i++) {
      if(className.startsWith("com/ibm/db2/")) {
        return false;
      } else if(className.startsWith(EXCLUDE[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds a full aspect from configuration and prints isInclude for four sample class names.
   */
  public static void main(String[] args) throws Exception {
    XmAspect aspect = new XmAspect();
    boolean ret = aspect.isInclude("com/sample/app/biz/alarm/command/A");
    System.out.println(ret);

    ret = aspect.isInclude("com/sample/app/biz/aqm/command/A");
    System.out.println(ret);

    ret = aspect.isInclude("com/sample/app/biz/fms/command/A");
    System.out.println(ret);

    ret = aspect.isInclude("com/sample/app/biz/fms/haha/A");
    System.out.println(ret);
  }
}
