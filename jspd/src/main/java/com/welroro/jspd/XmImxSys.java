/*
 * Static system helpers: logging the license state, a clock, the current thread id, and per-thread
 * CPU time through ThreadMXBean. The static block loads the common properties, logs the license
 * state, then calls the empty loadPID. The CPU-time readers are gated by
 * XmProperties.TXN_CPU_TIME: they return 0 when it is off and -1 when measurement throws.
 */
package com.welroro.jspd;

import com.welroro.jspd.config.XmProperties;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class XmImxSys {
    /**
     * Static fields are set before the static block runs, so the license check sees OWNER false
     * and MAPPED 0, and isMapped() is false unless they are assigned later.
     */
    public static boolean OWNER = false;
    public static int MAPPED = 0;

    static {
        XmCommon.loadProperty();
        loadProperty();
        loadPID();
    }
    
    /** 클래스 로딩(static 초기화)용 */
    public static void STATIC_LOAD() {
    }
    
    public static void loadPID() {
    }
    
    /** license 상태 로그 출력 */
    public static void loadProperty() {
        try {
            if (isMapped()) {
                XmLog.print("Intermax License");
            } else {
                XmLog.print("Intermax License[" + MAPPED + "], expired date");
            }
        } catch (Throwable t) {
            XmLog.print("XmSystem loadProperty", t);
        }
    }

    /** Owner이거나 mapped count가 1 이상이면 true */
    public static boolean isMapped() {
        return OWNER ? true : (MAPPED >= 1);
    }

    /** 시스템 시간 반환 */
    public static long getTime() {
        return System.currentTimeMillis();
    }
    
    /** 시스템 시간 반환 */
    public static long getDGTime() {
        return getTime();
    }

    /** thread id 반환 */
    public static long getThrdId() {
        return Thread.currentThread().getId();
    }

    /** thread id로 cpu time 반환 */
    public static long getThreadCpuTime(long id) {
        if(XmProperties.TXN_CPU_TIME) {
            try {
                ThreadMXBean mb = ManagementFactory.getThreadMXBean();
                // ThreadMXBean reports nanoseconds, returns -1 for a dead thread or when
                // measurement is disabled, and throws if it is unsupported, which the catch turns
                // into -1.
                return mb.getThreadCpuTime(id);
            } catch(Throwable t) {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /** thread id로 cpu time 반환 */
    public static long getThreadCpuTime(long id, long before) {
        if(XmProperties.TXN_CPU_TIME) {
            try {
                ThreadMXBean mb = ManagementFactory.getThreadMXBean();
                // before is an earlier reading for the same thread: 5,000,000 now minus 3,000,000
                // earlier gives 2,000,000 ns.
                return mb.getThreadCpuTime(id) - before;
            } catch(Throwable t) {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /** thread count 반환 */
    public static int getThreadCount() {
        // This call has no try, unlike the CPU-time readers, so errors reach the caller.
        ThreadMXBean mb = ManagementFactory.getThreadMXBean();
        return mb.getThreadCount();
    }
}
