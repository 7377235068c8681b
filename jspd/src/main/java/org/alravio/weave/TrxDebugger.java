/*
 * Keeps a set of class names marked for debugging and writes class bytes for them under a "cls"
 * directory relative to the working directory. The array b goes to cls/new and the slice of buf
 * goes to cls/old, each as name.class.
 */
package org.alravio.weave;

import com.welroro.jspd.XmClose;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class TrxDebugger {

    private Set _debug = new HashSet();

    public void debug(String name) {
    	_debug.add(name);
    }

    public boolean isDebug(String cname) {
    	return _debug.contains(cname);
    }

    public void store(String cname, byte[] b, byte[] buf, int toff, int tlen) {
        // Dots become path separators, so a.b.C is written to cls/new/a/b/C.class on a
        // slash-separated file system.
        cname = cname.replace('.', File.separatorChar);
        File cur = new File("cls");
        File nez = new File(new File(cur, "new"), cname+".class");
        File old = new File(new File(cur, "old"), cname+".class");
        nez.getParentFile().mkdirs();
        old.getParentFile().mkdirs();
        FileOutputStream out = null;
         
        try {
            out = new FileOutputStream(nez);
            out.write(b);
        } catch (Throwable ig) {
        	ig.printStackTrace();
        } finally {
        	XmClose.close(out);
        }
        
        try {
            out = new FileOutputStream(old);
            out.write(buf, toff, tlen);
        } catch (Throwable ig) {
        	ig.printStackTrace();
        } finally {
        	XmClose.close(out);
        }
    }
}
