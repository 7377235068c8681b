/*
 * Fills XmXInfo records with local and remote address data and renders them as text. The two sides
 * of a connection come from sockets, HTTP requests or an explicit ip and port, with loopback
 * replaced by the host address. info.s selects which side counts as the record's own. A stack
 * check marks a call as X_A when its first non-java caller matches a prefix from the
 * jspd.x.include list.
 */
package com.welroro.jspd.x;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmConfig;
import com.welroro.jspd.XmConst;
import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmXInfo;
import com.welroro.weave.http.XmHttpRequest;

import java.io.File;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class XmXAddr {
	private static String _XXCLASS[] = new String[0];

	static {
		loadProperty();
	}

	public static void loadProperty() {
		List list = new LinkedList();
		File file = XmConfig.getCFG("jspd.x.include");
		XmUtil.loadFile(file, list);
		_XXCLASS = (String[]) list.toArray(new String[list.size()]);
	}

	public static void xAddr(XmXInfo info) {
		try {
			try {
				// Parsing "A" always fails. The exception is thrown only to capture the current
				// call stack.
				Integer.parseInt("A");
			} catch (Throwable t) {
				xAddr(info, t.getStackTrace());
			}
		} catch (Throwable t) {
		}
	}

	public static void xAddr(XmXInfo info, StackTraceElement st[]) {
		if (_XXCLASS.length == 0)
			return;
		String s;
		// If no Socket stream frame is found, index stays 0 and the scan starts at the second
		// frame.
		int index = 0;
		for (int i = 0; i < st.length; i++) {
			s = st[i].getMethodName();
			if ("java.net.Socket".equals(st[i].getClassName())
					&& ("getInputStream".equals(s) || "getOutputStream".equals(s))) {
				index = i;
				break;
			}
		}
		for (int i = index + 1; i < st.length; i++) { 
			s = st[i].getClassName();
			// The "java" prefix also skips javax frames. Because of the break below, only the
			// first remaining frame is compared.
			if (s.startsWith("java")) {
				continue;
			}
			if (XmDebug.RMI())
				XmLog.print("[XmExcProp:xAddr] s=>" + s);
			for (int j = 0; j < _XXCLASS.length; j++) {
				if (s.startsWith(_XXCLASS[j])) {
					info.a = XmConst.X_A;
				}
			}
			break;
		}
	}

	public static void xAddr(Socket socket, XmXInfo info) {
		try {
			String ip;
			ip = socket.getLocalAddress().getHostAddress();
			info.l1 = XmUtil.ipToInt(ip);
			if ("127.0.0.1".equals(ip))
				info.l1 = XmCommon.HOSTADDR_I;
			info.l2 = socket.getLocalPort();
			ip = socket.getInetAddress().getHostAddress();
			info.i1 = XmUtil.ipToInt(ip);
			if ("127.0.0.1".equals(ip))
				info.i1 = XmCommon.HOSTADDR_I;
			info.i2 = socket.getPort();
			if (info.s)
				info.r00 = XmUtil.ridToLong(info.i1, info.i2);
			else
				info.r00 = XmUtil.ridToLong(info.l1, info.l2);
		} catch (Throwable t) {
		}
	}

	public static void xAddr(XmHttpRequest req, XmXInfo info) {
		try {
			if (req == null)
				return;
			String ip = req.getLocalAddr();
			info.l1 = XmUtil.ipToInt(ip);
			if ("127.0.0.1".equals(ip))
				info.l1 = XmCommon.HOSTADDR_I;
			info.l2 = req.getLocalPort();
		} catch (Throwable t) {
		}
	}

	public static void xAddr(XmXInfo info, String ip, int port) {
		if (info.s) {
			info.l1 = XmUtil.ipToInt(ip);
			info.l2 = port;
		} else {
			info.i1 = XmUtil.ipToInt(ip);
			info.i2 = port;
		}
	}

	public static long getAddrX1(char mode, XmXInfo info) {
		// RT_RMI_TYPE 3 enables x31 for both mode 'P' and mode 'C'. Every other case returns r00.
		if (mode == 'P' && (XmProperties.RT_RMI_TYPE == 1 || XmProperties.RT_RMI_TYPE == 3))
			return info.x31;
		if (mode == 'C' && (XmProperties.RT_RMI_TYPE == 2 || XmProperties.RT_RMI_TYPE == 3))
			return info.x31;
		return info.r00;
	}


	public static String getAddr(String addr, String s00) {
		if (s00 == null)
			return addr;
		// Example: ("a", "X") gives " aX" and ("", "X") gives "X". A null s00 returns addr
		// unchanged.
		return ("".equals(addr) ? "" : " " + addr) + s00;
	}



	/**
	 * For a given record only one of destAddr and openAddr returns text: destAddr when info.s is
	 * false, openAddr when it is true.
	 */
	public static String destAddr(XmXInfo info) {
		String s = XmUtil.intToIP(info.i1) + XmUtil.addToPort(info.i2);
		if (info.s)
			return "";
		return getAddr(s, info.s00);
	}

	public static String openAddr(XmXInfo info, XmXInfo open) {
		String s = XmUtil.intToIP(info.l1) + XmUtil.addToPort(info.l2);
		if (info.s)
			return getAddr(s, info.s00);
		return "";
	}

}
