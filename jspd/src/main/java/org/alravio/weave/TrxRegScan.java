/*
 * Records class-to-supertype links for classes in selected package fragments and answers whether a
 * class reaches a given supertype through those links. addClass registers a class and links it to
 * its superclass and interfaces, keeping only the names that pass isScan. getImplement then walks
 * these links recursively. Scanning is on only when the jspd.advice config file is absent, which
 * is checked once at class load. HOOK_ADVICE pairs supertype names with advice objects.
 */
package org.alravio.weave;

import com.welroro.jspd.XmConfig;
import com.welroro.weave.servlet.XmService;
import com.welroro.weave.servlet.XmSessionCreate;
import com.welroro.weave.thread.XmThreadThis;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TrxRegScan {
    // Package fragments whose classes are scanned for their class hierarchy.
    public static final String[] PACKAGE_SCAN = {
        "/servlet/",
        "/http/",
        "/jdbc/",
        "/jdbcx/",
        "/jdbc2/",
        "/jdbc3/",
        "/jcc/",
        "/dbcp/",
        "/dbcp2/",
        "/sql/",
    };

    public static final Object[][] HOOK_ADVICE = {
        {"javax/servlet/Servlet", new XmService()},
        {"javax/servlet/Filter", new XmService()},
        {"javax/servlet/http/HttpServlet", new XmService()},
        {"javax/servlet/http/HttpServletRequest", new XmSessionCreate()},
        {"javax/sql/DataSource", new XmThreadThis()},
        {"java/sql/Connection", new XmThreadThis()},
    };

    private static boolean AUTO_SCAN = false;

    static {
        File file = XmConfig.getCFG("jspd.advice");
        // When the file exists, isScan always returns false, so no links are ever stored.
        AUTO_SCAN = !file.exists();
    }

    /**
     * _class maps each name to itself and serves as a set; _subclass maps a class to its recorded
     * direct supertypes.
     */
    private Map _class = new HashMap();
    private Map _subclass = new HashMap();



    public void addClass(int access, String name, String sname, String[] ifaces) {
        String cls = (String)_class.get(name);
        if (cls == null) _class.put(name, name);

        // Links are added even when the class was already registered.
        addSubclass(name, sname);
        if (ifaces != null) for (int inx=0; inx<ifaces.length; inx++) addSubclass(name, ifaces[inx]);
    }

    private void addSubclass(String name, String sname) {
        // Supertypes outside the scanned packages are not recorded, so walks stop there;
        // java/lang/Object is never recorded.
        if (!isScan(sname)) return;

        Set set = (Set)_subclass.get(name);
        if (set == null) {
            set = new HashSet();
            _subclass.put(name, set);
        }
        set.add(sname);
    }

    public boolean isScan(String cname) {
        if (!AUTO_SCAN) return false;
        
        if ("java/lang/Object".equals(cname)) return false;

        for (int inx=0; inx<PACKAGE_SCAN.length; inx++) {
            if (cname.indexOf(PACKAGE_SCAN[inx])>-1) return true;
        }

        return false;
    }

    public boolean isClass(String cname) {
        String cls = (String)_class.get(cname);
        if (cls == null) return false;
        return true;
    }
    
    /**
     * If A links to B and B links to javax/servlet/Servlet, then getImplement("A",
     * "javax/servlet/Servlet") is true through B.
     */
    public boolean getImplement(String cname, String gname) {
    	if (findImplement(cname, gname)) return true;
    	if (findSubImplement(cname, gname)) return true;
        
        return false;
    }
    
    public boolean findImplement(String cname, String gname) {
    	if (cname.equals(gname)) return true;
    	
    	return false;
    }

    /**
     * A depth-first search over the recorded links that returns on the first match.
     */
    private boolean findSubImplement(String cname, String gname) {
    	if (_subclass.containsKey(cname)) {
    		Iterator iter = ((Set)_subclass.get(cname)).iterator();
    		while (iter.hasNext()) {
    			String cls = (String)iter.next();
    			if (cls.equals(gname)) return true;
    			if (findSubImplement(cls, gname)) return true;
    		}
    	}
    	
    	return false;
    }
}
