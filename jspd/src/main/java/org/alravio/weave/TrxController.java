package org.alravio.weave;

import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.state.XmActiveState;
import com.welroro.weave.XmAspect;

import org.alravio.weave.asm5.ClassReader;
import org.alravio.weave.asm5.ClassWriter;

/**
 * Decides per class whether to weave it, and returns either the rewritten bytes or the untouched
 * input buffer.
 */
public class TrxController {

    public TrxAspect aspect;            // class adapter list
    public TrxRegScan regscan;          // auto scan adapter list
    public TrxRegistry registry;        // auto register scan adapter list
    public TrxDebugger debugger;        // Debugging

    /**
     * Both are 0, so the reader and writer run with no option flags.
     */
    private static final int READ = 0;
    private static final int WRITE = 0;

    // =============================================================
    //  Weaving ClassFile
    // =============================================================
    /**
     * Weaving class file
     * 
     * @param loader class loader
     * @param cname The binary name of the class to be weaved.
     * @param buf The binary content of the class to be weaved.
     * @return A byte buffer containing the weaved class, or the given buffer when the class is not changed.
     */
    public final byte[] weave(ClassLoader loader, String cname, byte[] buf, int toff, int tlen) {
        if (cname == null) return buf;
        // Exclusion, scan and aspect lookups all take the slash form, while isTarget still gets
        // the dotted name.
        String internalName = cname.replace('.', '/');

        if (XmAspect.isFixExclude(internalName)) return buf;
        if (XmDebug.CLASS()) {
            // loader may be null for bootstrap classes; the resulting exception is swallowed so
            // logging never blocks weaving.
            try { XmLog.print("=>" + cname + ", " + loader.getResource(internalName + ".class")); } catch (Throwable ig) { /* ignore */ }
        }

        // =============================================================
        // Find Class
        // =============================================================
        ClassReader trans = null;
        // The scan pass runs before the aspect checks so whatever it records is available to them;
        // its reader is reused below instead of parsing the bytes twice.
        if (regscan.isScan(internalName)) {
            trans = new ClassReader(buf, toff, tlen);
            TrxVisitor visitor = new TrxVisitor();
            visitor._loader = loader;
            visitor._aspect = aspect;
            visitor._regscan = regscan;
            trans.scan(visitor, READ);
        }

        // =============================================================
        // Class Aspect
        // =============================================================
        boolean include = aspect.isInclude(internalName);
        // An entry prefixed with "-" cancels an include for the same class.
        if (include) include = !(aspect.isIncExclude(internalName));

        boolean exclude = aspect.isExclude(internalName);
        if (!aspect.isTarget(loader, cname, include, exclude)) return buf;

        // =============================================================
        // Adding Instrument
        // =============================================================
        if (loader != null) XmActiveState.setClassLoader(loader);
        if (trans == null) trans = new ClassReader(buf, toff, tlen);
        ClassWriter cw = new ClassWriter(WRITE);
        ClassWeaver weaver = new ClassWeaver(cw);
        weaver.loader = loader;
        weaver.aspect = aspect;
        weaver.registry = registry;
        weaver.include = include;
        weaver.exclude = exclude;
        trans.accept(weaver, READ);
        // When the reader flags a bad format, the original bytes are returned and never a partial
        // rewrite.
        if (!trans.format) {
            XmLog.print("<<format err:"+cname+">>");
            return buf;
        }

        return cw.toByteArray();
    }

    public final void debug(ClassWeaver weaver, byte[] b, byte[] buf, int toff, int tlen) {
    	 // Stores the weaved bytes b alongside the original slice of buf from toff for tlen bytes.
    	 debugger.debug(weaver.className);
         if (debugger.isDebug(weaver.className)) 
           debugger.store(weaver.className, b, buf, toff, tlen);
    }

}
