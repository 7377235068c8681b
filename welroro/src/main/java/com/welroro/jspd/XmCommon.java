/*
 * Static front door to the agent. The static initializer works out the JDK level from
 * java.version, reads jspd.app and jspd.host, and only then creates XmAgentImpl by reflection, so
 * these fields are already set when that constructor runs. Each forwarding method checks AGENT and
 * calls the matching IAgent method. xInfo and the three x overloads also need RT_RMI, which starts
 * false. The fields are public statics that any code can change after loading.
 */
package com.welroro.jspd;

import com.welroro.IAgent;
import com.welroro.XmUtil;
import com.welroro.jspd.state.XmXInfo;
import com.welroro.weave.http.XmHttpRequest;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Every forwarder does nothing, or returns false, 0 or null, while AGENT is null.
 */
public class XmCommon {
    /**
     * Stays null unless loadAgent succeeds; every forwarder tests it on each call, so setting it
     * later switches forwarding on or off.
     */
    public static IAgent AGENT = null;
    /**
     * This initial value is always replaced by the static block below.
     */
    public static byte JDK = XmConst.JDK_VER13;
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
		// Only the 1.x prefixes are told apart; 1.8 and later numbering schemes such as 11 or 17
		// all end in the else branch as JDK_VER18.
		String ver = System.getProperty("java.version");
		if (ver.startsWith("1.3")) {
			JDK = XmConst.JDK_VER13;
		} else if (ver.startsWith("1.4")) {
			JDK = XmConst.JDK_VER14;
		} else if (ver.startsWith("1.5")) {
			JDK = XmConst.JDK_VER15;
		} else if (ver.startsWith("1.6")) {
			JDK = XmConst.JDK_VER16;
		} else if (ver.startsWith("1.7")) {
			JDK = XmConst.JDK_VER17;
		} else {
			JDK = XmConst.JDK_VER18;
		}
		
		// loadAgent runs last so the agent's constructor can see JSPD_APP, HOSTADDR and JDK
		// already filled in.
		loadJspdApp();
		loadHostAddr();
		
		loadAgent();
    }
    
    private static void loadJspdApp() {
    	// The value defaults to "JAVA" when the property is unset and is stored upper-cased.
    	String app = System.getProperty("jspd.app", "JAVA");
    	JSPD_APP = app.toUpperCase();
    }
    
    private static void loadHostAddr() {
    	try {
			HOSTADDR = "127.0.0.1";
    		// An unset jspd.host counts as local; any other value is used as given, with no
    		// lookup.
    		if ("local".equals(System.getProperty("jspd.host", "local"))) {
				HOSTADDR = InetAddress.getLocalHost().getHostAddress();
    		} else {
				HOSTADDR = System.getProperty("jspd.host");
    		}
			HOSTADDR_I = XmUtil.ipToInt(HOSTADDR);
		} catch (Throwable t) {
		}
    }
    
    /**
     * Class.newInstance needs a public no-argument constructor on XmAgentImpl.
     */
    private static void loadAgent() {
    	try {
			// Any failure to load or construct the class leaves AGENT null, so all forwarders
			// become inert.
			AGENT = (IAgent)Class.forName("com.welroro.jspd.XmAgentImpl").newInstance();
		} catch (Throwable e) {
		}
    }

    public static void loadProperty() {
    	if (AGENT != null) {
    		AGENT.loadProperty();
    	}
	}

    public static void print(String str) {
    	if (AGENT != null) {
    		AGENT.print(str);
    	}
	}

    public static void print(String str, Throwable t) {
    	if (AGENT != null) {
    		AGENT.print(str, t);
    	}
	}
	
    public static void print(String str, byte buf[]) {
    	if (AGENT != null) {
    		AGENT.print(str, buf);
    	}
	}

    /**
     * Without an agent both isDebug and isTrace report false, so debug and trace output is off.
     */
    public static boolean isDebug() {
    	if (AGENT != null) {
    		return AGENT.isDebug();
    	}
		return false;
	}

    public static boolean isTrace() {
    	if (AGENT != null) {
    		return AGENT.isTrace();
    	}
		return false;
	}
    
    public static void fInfo(byte type, String fName) {
    	if (AGENT != null) {
    		AGENT.fInfo(type, fName);
    	}
    }

    public static void sInfo(byte type, XmXInfo xInfo) {
    	if (AGENT != null) {
    		AGENT.sInfo(type, xInfo);
    	}
	}
    
    public static void sInfo(byte type, Socket sock, XmXInfo xInfo) {
    	if (AGENT != null) {
    		AGENT.sInfo(type, sock, xInfo);
    	}
	}
    
	public static long getDGTime() {
    	if (AGENT != null) {
    		return AGENT.getDGTime();
    	}
		return 0L;
	}

    public static void xInfo(byte type, XmXInfo xInfo) {
    	// This runs only when RT_RMI is set. The flags are updated whatever xInfo.a holds, but
    	// forwarding needs xInfo.a == 1.
    	if (AGENT != null && RT_RMI) {
    		// Example: X_SP sets aP and X_EP clears it; X_SC and X_EC do the same for aC. Any
    		// other type leaves both flags alone.
    		if (type == XmConst.X_SP) {
    			xInfo.aP = true;
    		} else if (type == XmConst.X_EP){
    			xInfo.aP = false;
    		} else if (type == XmConst.X_SC){
    			xInfo.aC = true;
    		} else if (type == XmConst.X_EC){
    			xInfo.aC = false;
    		}
    		
    		if (xInfo.a == XmConst.X_A) AGENT.xInfo(type, xInfo);
    	}
	}
    
    public static void xEnterCall(Object name, long thisObj) {
    	if (AGENT != null) {
    		AGENT.xEnterCall(name, thisObj);
    	}
    }

    public static void xLeaveCall(Object name, long thisObj) {
    	if (AGENT != null) {
    		AGENT.xLeaveCall(name, thisObj);
    	}
    }

    public static void xRequests(Object name) {
    	if (AGENT != null) {
    		AGENT.xRequests(name);
    	}
	}
    
    public static void xAddr(XmXInfo xInfo, String addr, int port) {
    	if (AGENT != null) {
    		AGENT.xAddr(xInfo, addr, port);
    	}
    }
    
    public static void xstart(XmXInfo xInfo) {
    	if (AGENT != null) {
    		AGENT.xstart(xInfo);
    	}
    }
    
    public static void x(XmXInfo xInfo, int code) {
    	// Unlike most forwarders, the x calls also need RT_RMI.
    	if (AGENT != null && RT_RMI) {
    		AGENT.x(xInfo, code);
    	}
    }

    public static void x(XmXInfo xInfo, byte[] buf) {
    	if (AGENT != null && RT_RMI) {
    		// buf must not be null, and the whole array is forwarded.
    		AGENT.x(xInfo, buf, 0, buf.length);
    	}
    }
    
    public static void x(XmXInfo xInfo, byte[] buf, int offset, int len) {
    	if (AGENT != null && RT_RMI) {
    		AGENT.x(xInfo, buf, offset, len);
    	}
    }
    
    /**
     * A null result can mean either no agent or a null from the agent, and callers cannot tell
     * these apart.
     */
    public static String Cookie_getValue(XmHttpRequest res, String value) {
    	if (AGENT != null) {
    		return AGENT.Cookie_getValue(res, value);
    	}
		return null;
    }
}
