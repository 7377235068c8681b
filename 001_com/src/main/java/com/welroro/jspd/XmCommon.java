package com.welroro.jspd;

import com.welroro.IAgent;
import com.welroro.jspd.state.XmXInfo;
import com.welroro.weave.http.XmHttpRequest;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Static facade over the agent loaded by name. While AGENT is null, every call does nothing and
 * getters return false, 0 or null.
 */
public class XmCommon {
    public static IAgent AGENT = null;

    public static byte JDK = 13;
    public static String JSPD_APP;
    
    public static int TRX_NAME_TYPE;
    public static String[] TRX_NAME_KEY;
    public static int TRX_LOGIN_TYPE;
    public static String TRX_LOGIN_KEY;

    public static boolean RT_ENABLE = false;
    public static boolean RT_RMI = false;

    public static volatile int P00 = 0;

    public static String HOSTADDR = "127.0.0.1";
    public static int HOSTADDR_I = 0;

    static {
        // java.version 으로 JDK 버전 판별
        String version = System.getProperty("java.version");
        // Any version not starting with 1.3 to 1.7 maps to 18, so "1.8", "11" and "17" all give
        // 18.
        if(version.startsWith("1.3")) {
            JDK = 13;
        } else if(version.startsWith("1.4")) {
            JDK = 14;
        } else if(version.startsWith("1.5")) {
            JDK = 15;
        } else if(version.startsWith("1.6")) {
            JDK = 16;
        } else if(version.startsWith("1.7")) {
            JDK = 17;
        } else {
            JDK = 18;
        }
        loadJspdApp();
        loadHostAddr();
        loadJSPD();
    }
    
    private static void loadJspdApp() {
        String v = System.getProperty("jspd.app", "JAVA");
        JSPD_APP = v.toUpperCase();
    }
    
    private static void loadHostAddr() {
        try {
            // HOSTADDR stays the loopback address and HOSTADDR_I stays 0 unless jspd.host is unset
            // or "local". If the lookup throws, both keep those values.
            HOSTADDR = "127.0.0.1";
            String property = System.getProperty("jspd.host", "local");
            if ("local".equals(property)) {
                HOSTADDR = InetAddress.getLocalHost().getHostAddress();
                HOSTADDR_I = com.welroro.XmUtil.ipToInt(HOSTADDR);
            }
        } catch (Throwable t) {
        }
    }
    
    private static void loadJSPD() {
        try {
            // Any loading failure leaves AGENT null, which turns the whole facade into a no-op.
            AGENT = (IAgent)Class.forName("com.welroro.jspd.XmAgentImpl").newInstance();
        } catch (Throwable t) {
        }
    }

    public static void loadProperty() {
        if(AGENT != null) {
            AGENT.loadProperty();
        }
    }
    
    public static void print(String msg) {
        if(AGENT != null) {
            AGENT.print(msg);
        }
    }
    
    public static void print(String msg, Throwable t) {
        if(AGENT != null) {
            AGENT.print(msg, t);
        }
    }
    
    public static void print(String msg, byte[] bytes) {
        if(AGENT != null) {
            AGENT.print(msg, bytes);
        }
    }
    
    public static boolean isDebug() {
        if(AGENT != null) {
            return AGENT.isDebug();
        }
        return false;
    }
    
    public static boolean isTrace() {
        if(AGENT != null) {
            return AGENT.isTrace();
        }
        return false;
    }

    public static void fInfo(byte type, String svcName) {
        if(AGENT != null) {
            AGENT.fInfo(type, svcName);
        }
    }
    
    public static void sInfo(byte type, XmXInfo xi) {
        if(AGENT != null) {
            AGENT.sInfo(type, xi);
        }
    }
    
    public static void sInfo(byte type, Socket socket, XmXInfo xi) {
        if(AGENT != null) {
            AGENT.sInfo(type, socket, xi);
        }
    }
    
    public static long getDGTime() {
        if(AGENT != null) {
            return AGENT.getDGTime();
        }
        return 0;
    }
    
    // Bound
    public static void xInfo(byte type, XmXInfo i) {
        // Nothing happens unless RT_RMI is set. Types 1 and 2 set and clear aP, and 3 and 4 set
        // and clear aC; other types leave both alone. The flags change even when i.a is not 1 and
        // nothing is forwarded.
        if(AGENT != null && RT_RMI) {
            if(type == 1) {
                i.aP = true;
            } else if(type == 2) {
                i.aP = false;
            } else if(type == 3) {
                i.aC = true;
            } else if(type == 4) {
                i.aC = false;
            }
            if(i.a == 1) {
                AGENT.xInfo(type, i);
            }
        }
    }

    public static void xEnterCall(Object key, long txid) {
        if(AGENT != null) {
            AGENT.xEnterCall(key, txid);
        }
    }
    
    public static void xLeaveCall(Object key, long txid) {
        if(AGENT != null) {
            AGENT.xLeaveCall(key, txid);
        }
    }
    
    public static void xRequests(Object key) {
        if(AGENT != null) {
            AGENT.xRequests(key);
        }
    }

    public static void xAddr(XmXInfo i, String ip, int port) {
        if(AGENT != null) {
            AGENT.xAddr(i, ip, port);
        }
    }

    // Drops
    public static void xstart(XmXInfo i) {
        // Unlike the x methods, xstart is not gated by RT_RMI.
        if(AGENT != null) {
            AGENT.xstart(i);
        }
    }
    
    public static void x(XmXInfo i, int data) {
        if(AGENT != null && RT_RMI) {
            AGENT.x(i, data);
        }
    }
    
    public static void x(XmXInfo i, byte[] bytes) {
        if(AGENT != null && RT_RMI) {
            // Sends the whole array, from offset 0 for bytes.length bytes.
            AGENT.x(i, bytes, 0, bytes.length);
        }
    }
    
    public static void x(XmXInfo i, byte[] bytes, int offset, int length) {
        if(AGENT != null && RT_RMI) {
            AGENT.x(i, bytes, offset, length);
        }
    }
    
    /**
     * Servlet request cookie 값 조회
     */
    public static String Cookie_getValue(XmHttpRequest r, String name) {
        if(AGENT != null) {
            return AGENT.Cookie_getValue(r, name);
        }
        return null;
    }
}
