/*
 * Reads and writes servlet cookies through reflection, so this code never refers to the servlet
 * cookie type at compile time. The two cookie getters look up their Method once, from the first
 * object passed in, keep it in a static field and reuse it on later calls. Cookie_getValue(req,
 * name) fetches the array through Request_getCookies and scans it with Cookie_getName.
 * Response_addCookie builds a cookie, sets its path and max age, then hands it to the response's
 * addCookie. Every method catches Throwable, returning null or doing nothing.
 */
package com.welroro.jspd;

import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class XmReflect {

	private static Class _cookie_class;
	private static Method _cookie_getname;
	private static Method _cookie_getvalue;
	private static Method _cookie_setpath;
	private static Method _cookie_setmaxage;

	public static String Cookie_getName(Object c) {
		try {
			if (_cookie_getname == null)
				_cookie_getname = c.getClass().getMethod("getName");

			return (String) _cookie_getname.invoke(c);
		} catch (Throwable t) {
			return null;
		}
	}

	public static String Cookie_getValue(Object c) {
		try {
			if (_cookie_getvalue == null)
				_cookie_getvalue = c.getClass().getMethod("getValue");

			return (String) _cookie_getvalue.invoke(c);
		} catch (Throwable t) {
			return null;
		}
	}

	public static String Cookie_getValue(XmHttpRequest req, String name) {
		try {
			Object[] cookie = Request_getCookies(req);
			if (cookie == null)
				return null;

			for (int i = 0; i < cookie.length; i++) {
				// The first cookie whose name matches wins; a null name throws into the catch and
				// gives null.
				if (name.equals(Cookie_getName(cookie[i])))
					return Cookie_getValue(cookie[i]);
			}
			return null;
		} catch (Throwable t) {
			return null;
		}
	}

	// xm: req.getCookies();
	public static Object[] Request_getCookies(XmHttpRequest req) {
		try {
			// Looked up on every call rather than cached.
			Method request_getcookies = req.getClass().getMethod("getCookies");
			return (Object[]) request_getcookies.invoke(req);
		} catch (Throwable t) {
			return null;
		}
	}

	// xm: res.addCookie();
	public static void Response_addCookie(XmHttpRequest req, XmHttpResponse res, String name, String value,
			String path, int maxAge) {
		try {
			if (_cookie_class == null)
				_cookie_class = Class.forName("javax.servlet.http.Cookie", false, req.getClass()
						.getClassLoader());

			Constructor construct = _cookie_class.getConstructor(new Class[] { String.class, String.class });
			Object cookie = construct.newInstance(new Object[] { name, value });

			if (_cookie_setpath == null)
				_cookie_setpath = cookie.getClass().getMethod("setPath", new Class[] { String.class });
			_cookie_setpath.invoke(cookie, path);

			if (_cookie_setmaxage == null)
				_cookie_setmaxage = cookie.getClass().getMethod("setMaxAge", new Class[] { int.class });
			// Method.invoke needs the int boxed.
			_cookie_setmaxage.invoke(cookie, new Integer(maxAge));

			Method response_addcookie = res.getClass().getMethod("addCookie",
					new Class[] { _cookie_class });
			response_addcookie.invoke(res, new Object[] { cookie });
		} catch (Throwable t) {
		}
	}
}
