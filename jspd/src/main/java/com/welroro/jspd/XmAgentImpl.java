/*
 * Implements IAgent by passing each call on to static helpers (XmConfig, XmLog, XmDebug, XmImxSys,
 * XmReflect, XmXAddr, XmXBound2) or to the XmMain instance returned by XmMain.current(). The
 * service, bound and drop methods catch every Throwable and drop it, so a failure inside them
 * never reaches the caller. The logging, config, debug, time and cookie methods have no such
 * guard. When the class loads, a runtime class is instantiated by name and a method is looked up
 * on it.
 */
package com.welroro.jspd;

import com.welroro.IAgent;
import com.welroro.jspd.agent.XmMain;
import com.welroro.jspd.state.XmXInfo;
import com.welroro.jspd.x.XmXAddr;
import com.welroro.jspd.x.XmXBound2;
import com.welroro.weave.http.XmHttpRequest;

import java.net.Socket;

public class XmAgentImpl implements IAgent {

    static {
        // If the class is missing, cannot be instantiated or lacks the method, the Throwable is
        // dropped and this class still loads normally.
        try {
            // weave 런타임 클래스를 로딩하고 xIsLoading 메소드를 조회
            XmClass.getMethod(Class.forName("com.welroro.weave.ajrt0001").newInstance(), "xIsLoading");
        } catch (Throwable t) {
        }
    }
    
    public void loadProperty() {
        XmConfig.loadProperty();
    }
    
    public void print(String msg) {
        XmLog.print(msg);
    }
    
    public void print(String msg, Throwable t) {
        XmLog.print(msg, t);
    }
    
    public void print(String msg, byte[] bytes) {
        XmLog.print(msg, bytes);
    }
    
    public boolean isDebug() {
        return XmDebug.DEBUG();
    }
    
    public boolean isTrace() {
        return XmDebug.TRACE();
    }
    
    public void fInfo(byte type, String svcName) {
        try {
            XmMain.current().fInfo(type, svcName);
        } catch (Throwable t) {
        }
    }
    
    public void sInfo(byte type, XmXInfo i) {
        try {
            XmMain.current().sInfo(type, i);
        } catch (Throwable t) {
        }
    }
    
    /**
     * socket이 있으면 주소 정보를 먼저 설정한 후 호출
     */
    public void sInfo(byte type, Socket socket, XmXInfo i) {
        try {
            // A null socket only skips filling in the address; sInfo is still called with the null
            // socket.
            if(socket != null) {
                XmXAddr.xAddr(socket, i);
            }
            XmMain.current().sInfo(type, socket, i);
        } catch (Throwable t) {
        }
    }
    
    public long getDGTime() {
        return XmImxSys.getDGTime();
    }

    // Bound
    public void xInfo(byte type, XmXInfo i) {
        try {
            XmMain.current().xInfo(type, i);
        } catch (Throwable t) {
        }
    }

    public void xEnterCall(Object key, long txid) {
        try {
            XmMain.current().xEnterCall(key, txid);
        } catch (Throwable t) {
        }
    }
    
    public void xLeaveCall(Object key, long txid) {
        try {
            XmMain.current().xLeaveCall(key, txid);
        } catch (Throwable t) {
        }
    }
    
    public void xRequests(Object key) {
        try {
            XmMain.current().xRequests(key);
        } catch (Throwable t) {
        }
    }

    public void xAddr(XmXInfo i, String ip, int port) {
        try {
            XmXAddr.xAddr(i, ip, port);
        } catch (Throwable t) {
        }
    }
    
    // Drops
    public void xstart(XmXInfo i) {
        try {
            XmXBound2.xstart(i);
        } catch (Throwable t) {
        }
    }
    
    public void x(XmXInfo i, int data) {
        try {
            // The int is cast to byte, so only its low 8 bits survive: for example 0x1FF becomes
            // (byte)0xFF, which is -1.
            XmXBound2.x(i, (byte)data);
        } catch (Throwable t) {
        }
    }
    
    public void x(XmXInfo i, byte[] bytes, int offset, int length) {
        try {
            XmXBound2.x(i, bytes, offset, length);
        } catch (Throwable t) {
        }
    }
    
    /**
     * Servlet request cookie 값 조회
     */
    public String Cookie_getValue(XmHttpRequest req, String key) {
        // This call has no try block, so any exception from XmReflect reaches the caller.
        return XmReflect.Cookie_getValue(req, key);
    }
}
