/*
 * Reads the JVM's performance-counter memory through sun.misc.Perf and parses its entries into
 * name-to-value maps of numbers and strings. The static block obtains the Perf handle once.
 * isAlive tells callers whether sampling is possible. Each run(pid) attaches, copies the memory
 * into a reused buffer, picks one of two entry layouts, and refills the maps through putLong and
 * putString. The parse helpers all share the byte order, the buffer and the maps as static state,
 * so run must set them before format01 or format02 reads them.
 */
package com.welroro.jspd.state;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmConst;
import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AccessController;
import java.util.HashMap;

import sun.misc.Perf;

/**
 * Summary : GC 정보 수집
 *
 */
public class XmGCState {
    
    private static   Perf       _perf;
    private static   ByteOrder  _order;
    /**
     * Allocated on the first run at the attached size and reused afterwards.
     */
    private static   byte[]     _buf;
    private static   HashMap    _str = new HashMap();
    private static   HashMap    _long = new HashMap();
    /**
     * While true, string-typed entries are stored too; numeric entries are always stored.
     */
    public static   boolean    _first = true;

    private static void setByteOrder(ByteBuffer bb){
    // The byte at position 4 of the shared memory selects the byte order: 0 means big-endian,
    // anything else little-endian.
    bb.position(4);
    if (bb.get() == 0)
            _order = ByteOrder.BIG_ENDIAN;
    else
            _order = ByteOrder.LITTLE_ENDIAN;
        bb.order(_order);
    }

    private static int byteArrayToInt(byte[] buff, int offset, int size) {
    int n = 0;
    // Assembles size bytes in the detected order. For example, the bytes 00 00 01 02 give 258
    // big-endian, or 0x02010000 little-endian.
    for(int i = 0 ; i < size ; i ++) {
        if(_order == ByteOrder.BIG_ENDIAN)
            n += (buff[offset + i] & 0x000000FF) <<(8*(size - i -1));
        else
            n += (buff[offset + i] & 0x000000FF) <<(8*i);
    }
    return n;
    }

    private static long byteArrayToLong(byte[] buff, int offset, int size) {
    long n = 0L;
    for(int i = 0 ; i < size ; i ++)
{
        if(_order == ByteOrder.BIG_ENDIAN)
            n += (long)(buff[offset + i] & 0x000000FF) <<(8*(size - i -1));
        else
            n += (long)(buff[offset + i] & 0x000000FF) <<(8*i);
    }
    return n;
    }

    private static String byteArrayToString(byte[] buff, int offset, int size) {
        try {
            // Copies at most size-1 bytes and stops at the first zero byte. The zero bytes left in
            // tmp are removed by trim. A size of 0 makes the array allocation throw, which yields
            // null.
            byte[] tmp = new byte[size-1];
            for(int i =0 ; i < tmp.length; i ++) {
                if(buff[offset+i] == 0) break; //string end
                tmp[i] = buff[offset+i];
            }
            return new String(tmp).trim();
        }
        catch (Throwable t){
        }
    return null;
    }

    private static void format01() {
        int len;
        // Offsets are relative to _buf, which starts 5 bytes into the shared memory. The loop
        // moves by each entry's own length.
        for(int offset = 19;offset < _buf.length; offset += len) {
            // entry: length, name length, value length, then type code at +14
            len            = byteArrayToInt(_buf, offset, 4);
            // A zero or oversized length ends the scan, which stops it from looping forever or
            // reading past the data.
            if (len == 0 || len > _buf.length) break;
            int nameLen    = byteArrayToInt(_buf, offset + 4, 4);
            int vecLen     = byteArrayToInt(_buf, offset + 8, 4);
            int type       = offset + 14;
            String name    = byteArrayToString(_buf, type + 2, nameLen);
            switch (_buf[type])
    {
            case 1:
                // Codes 1, 2 and 4 read an 8-byte value from the entry's last 8 bytes. Codes 3 and
                // 6 read 6 bytes starting 7 bytes before the end. Unknown codes are skipped.
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 2:
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 3:
                putLong(name, byteArrayToLong(_buf, offset+len -7, 6));
                break;
            case 4:
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 5:
                if(_first)
                     putString(name, byteArrayToString(_buf, type+2+nameLen, vecLen));
                break;
            case 6:
                putLong(name, byteArrayToLong(_buf, offset+len -7, 6));
                break;
            }
    }
    }

    private static void format02() {
        int len;
        for(int offset = 27;offset < _buf.length; offset += len) {
            // entry: length, name offset, value length, type code at +14, data offset at +16
            len            = byteArrayToInt(_buf, offset, 4);
            if (len == 0 || len > _buf.length) break;
            int nameLen    = byteArrayToInt(_buf, offset + 4, 4);
            int vecLen     = byteArrayToInt(_buf, offset + 8, 4);
            int type       = offset + 14;
            // This layout stores a 4-byte field after the type code. The name length is that field
            // minus nameLen, and the name starts 6 bytes past the type code.
            int nameEnd    = byteArrayToInt(_buf, type + 2, 4);
            String name    = byteArrayToString(_buf, type + 6, nameEnd - nameLen);
            switch (_buf[type])
    {
            case 1:
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 2:
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 3:
                putLong(name, byteArrayToLong(_buf, offset+len -7, 6));
                break;
            case 4:
                putLong(name, byteArrayToLong(_buf, offset+len -8, 8));
                break;
            case 5:
                if(_first)
                    putString(name, byteArrayToString(_buf, type+6+nameEnd-nameLen, vecLen));
                break;
            case 6:
                putLong(name, byteArrayToLong(_buf, offset+len -7, 6));
                break;
            }
    }
}




    static {
        try {
            String javaVM = System.getProperty("java.vm.name");
            // Perf is not requested on IBM VMs or before JDK 1.4, so _perf stays null and isAlive
            // returns false.
            if (!javaVM.startsWith("IBM") && XmCommon.JDK >= XmConst.JDK_VER14) {
                _perf = AccessController.doPrivileged(new Perf.GetPerfAction());
            }
        }
        catch (Throwable t) {
        }
    }

    public static boolean isAlive(){
    // Sampling also requires the agent to run in plain "JAVA" mode.
    if(_perf != null && "JAVA".equals(XmCommon.JSPD_APP)) return true;
        return false;
    }

    public static void run(int pid) {
        try {
            // Both maps are emptied before parsing, so they hold only the latest sample.
            _str.clear();
            _long.clear();
            ByteBuffer bb = _perf.attach(pid, "r");
            // At least 6 bytes are needed: 5 header bytes plus data.
            if(bb.limit() > 5) {
                if(_buf == null) _buf = new byte[bb.limit() - 5];
                setByteOrder(bb);
                bb.get(_buf);
                // bb.get copies everything after the byte-order byte. If the next three bytes are
                // 1, 0, 0, the older layout is parsed; anything else uses the second layout.
                if(_buf[0] == 1 && _buf[1] ==0 && _buf[2] ==0) format01();
				else                       format02();
            }
        }
        catch (Throwable t) {
            // Any failure disables sampling for good, because isAlive then returns false.
            _perf = null;
            XmLog.print("[MmfGC:Error]", t);
        }
    }

    public static HashMap getLongMap(){
        // Returns the live map itself, which the next run clears and refills.
        return _long;
    }

    public static int getInt(String key){
        Long v = (Long)_long.get(key);
        // A missing counter reads as 0; values beyond int range are truncated by intValue.
        return v == null ? 0 : v.intValue();
    }

    public static long getLong(String key){
        Long v = (Long)_long.get(key);
        return v == null ? 0L : v.longValue();
    }

    private static void putLong(String key, long v){        
        _long.put(key, new Long(v));
        if (XmDebug.GC()) {
            XmLog.print(key + "=>" + v);
        }
    }

    private static void putString(String key, String v){        
        _str.put(key, v);
        if (XmDebug.GC()) {
            XmLog.print(key + "=>" + v);
        }
    }

}
