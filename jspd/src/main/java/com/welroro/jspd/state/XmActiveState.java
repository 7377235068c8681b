/*
 * Keeps a count of active transactions and a registry of class loaders, so that a JSP path can be
 * mapped back to the loader and to the jar or file holding it. setActivate and setDeactivate move
 * the counter in pairs, and every method locks on the class. setClassLoader fills the registry.
 * getClassLoader then searches it, and getResource and getResourceAsStream read from the loader it
 * returns.
 */
package com.welroro.jspd.state;

import com.welroro.jspd.XmClose;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.CurrTxnData;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Summary : used for URL ClassLoader(jar extract)
 *
 */

public class XmActiveState {

    /**
     * Number of transactions between setActivate and setDeactivate calls.
     */
    private static volatile int _count = 0 ;
    /**
     * Keyed by the loader's class name, so only one loader per loader class is kept.
     */
    private static Map _loader = new WeakHashMap();


    public static synchronized void setActivate() {
        // Marks the transaction start in the shared buffer before the count is raised.
        CurrTxnData.setBeginTxn();
        _count++;
    }


    public static synchronized void setDeactivate() {
        _count--;
    }


    public static synchronized int getCount() {
        return _count;
    }





    public static synchronized void setClassLoader(ClassLoader ld) {
        if (_loader.containsKey(ld)) {
            return;
        }
        String loader = ld.getClass().getName();
        // A loader whose class name is already known replaces the earlier one. New names are added
        // only while the map holds 128 or fewer entries, which caps it at 129 entries.
        if (_loader.containsKey(loader)) {
            _loader.put(loader, ld);
        }
        else {
            if (_loader.size() <= 128) {
                _loader.put(loader, ld);
            }
        }
    }


    public static synchronized ClassLoader getClassLoader(String jspUrl) {
        // Returns the first registered loader that can see the path; the order follows the map's
        // iteration order, not the order of registration.
        Iterator it = _loader.values().iterator();
        while (it.hasNext()) {
            ClassLoader ld = (ClassLoader)it.next();
            URL url = ld.getResource(jspUrl);
            if (url != null) {
                return ld;
            }
        }
        return null;
    }



    public static synchronized String getResource(ClassLoader ld, String jspUrl) {
        URL url = ld.getResource(jspUrl);
        if (url != null) {
            String jar = url.getFile();
            // For a jar URL such as "file:/app/lib/a.jar!/x.jsp", this cuts at '!' and returns
            // "file:/app/lib/a.jar". A plain file URL has no '!' and is returned whole.
            int in = jar.indexOf('!');
            if (in == -1) {
                return jar;
            }
            else {
                return jar.substring(0, in);
            }
        }
        return null;
    }



    public static synchronized byte[] getResourceAsStream(ClassLoader ld, String jspUrl) {
        InputStream in = null;
        try {
            in = ld.getResourceAsStream(jspUrl);
            return XmUtil.toByteArray(in);
        }
        finally {
            // The stream is closed even if reading fails; the failure itself still propagates to
            // the caller.
            XmClose.close(in);
        }
    }


}
