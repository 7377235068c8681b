/*
 * Holds static lookup tables and a depth setting for the weaving code. CEXT and CIMPL list
 * superclass and interface names that visitExtends and visitImplements test against. CBT holds
 * class names, method names and package prefixes, and CTT holds value types. The static
 * initializer fills all of these tables once. setLevel derives CURR_LEVEL from MAX_DEPTH and the
 * configured trace level, and setDepth can only raise MAX_DEPTH before recomputing it. Class names
 * use the slash-separated internal form.
 */
package org.alravio.weave;

import com.welroro.jspd.config.XmProperties;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class TrxCode {
    public static String[] CEXT = new String[0];
    public static String[] CIMPL = new String[0];
    /**
     * The size 19 matches the indices 0 to 18 filled below, so adding an entry needs a larger
     * array or the static initializer throws ArrayIndexOutOfBoundsException.
     */
    public static String[] CBT = new String[19];
    /**
     * The size 14 matches the indices 0 to 13 set in the static initializer.
     */
    public static Class[] CTT = new Class[14];

    public static final byte TRX_CONNINFO = 0x0001;
    public static final byte TRX_CONNSQL = 0x0002;

    public static volatile int MIN_DEPTH = 3;
    public static volatile int MAX_DEPTH = 3;
    /**
     * Starts equal to MAX_DEPTH (3) at class load, before setLevel has applied any trace level.
     */
    public static volatile int CURR_LEVEL = MAX_DEPTH;


    /**
     * Uses an exact string match against CEXT, so only the direct superclass name given is tested.
     * java/lang/Object is rejected before the loop runs.
     */
    public static boolean visitExtends(String cname) {
        if ("java/lang/Object".equals(cname)) return false;

        for (int inx = 0; inx < CEXT.length; inx++)
            if (cname.equals(CEXT[inx])) return true;

        return false;
    }

    /**
     * Returns true as soon as any listed interface is in CIMPL; an empty array gives false.
     */
    public static boolean visitImplements(String[] iname) {
        for (int inx = 0; inx < iname.length; inx++)
            for (int xnx = 0; xnx < CIMPL.length; xnx++)
                if (iname[inx].equals(CIMPL[xnx])) return true;

        return false;
    }

    public static void setLevel() {
        int level = XmProperties.CURR_TRACE_LEVEL;
        // Trace levels above 90 clamp to 100, so CURR_LEVEL becomes 0. With MAX_DEPTH 3, level 50
        // gives 3*50/100 = 1 by integer division, and level 0 gives 3.
        if (level > 90) level = 100;
        CURR_LEVEL = MAX_DEPTH * (100 - level) / 100;
    }

    public static void setDepth(int level) {
        // Never lowers the depth: setDepth(2) while MAX_DEPTH is 3 leaves it at 3, but CURR_LEVEL
        // is still recomputed.
        MAX_DEPTH = Math.max(MAX_DEPTH, level);
        setLevel();
    }

    static {
        List list = new LinkedList();
        list.add("weblogic/ejb/GenericEnterpriseBean");
        list.add("weblogic/ejb/GenericEntityBean");
        list.add("weblogic/ejb/GenericMessageDrivenBean");
        list.add("weblogic/ejb/GenericSessionBean");
        CEXT = (String[])list.toArray(new String[list.size()]);

        list = new LinkedList();
        list.add("javax/ejb/EnterpriseBean");
        list.add("javax/ejb/EntityBean");
        list.add("javax/ejb/MessageDrivenBean");
        list.add("javax/ejb/SessionBean");
        CIMPL = (String[])list.toArray(new String[list.size()]);
        
        CBT[0] = "java/lang/ClassLoader";
        CBT[1] = "java/lang/Thread";

        CBT[2] = "exit";
        CBT[3] = "gc";
        CBT[4] = "arraycopy";

        CBT[5] = "java/util/Iterator";
        CBT[6] = "java/sql/Clob";
        CBT[7] = "java/sql/Blob";
        CBT[8] = "java/util/Enumeration";
        
        // Entries ending in a slash are package prefixes rather than full class names.
        CBT[9] = "java/net/";
        CBT[10] = "java/io/";
        CBT[11] = "java/nio/";
        CBT[12] = "java/lang/reflect/";
        CBT[13] = "java/lang/StringBuffer";
        CBT[14] = "java/lang/System";
        CBT[15] = "java/util/StringTokenizer";

        CBT[16] = "oracle/xdb/XMLType";
        CBT[17] = "javax/xml/parsers/DocumentBuilder";
        CBT[18] = "javax/xml/parsers/SAXParserFactory";

        CTT[0] = Object.class;
        CTT[1] = Class.class;
        CTT[2] = Boolean.class;
        CTT[3] = Byte.class;
        CTT[4] = Short.class;
        CTT[5] = Integer.class;
        CTT[6] = Long.class;
        CTT[7] = Float.class;
        CTT[8] = Double.class;
        CTT[9] = Character.class;
        CTT[10] = String.class;

        CTT[11] = Date.class;
        CTT[12] = Time.class;
        CTT[13] = Timestamp.class;
    }
}
