/*
 * Resolves the name under which an HTTP request is recorded, along with the user's login name,
 * using the type codes and keys that XmProperties copies into XmCommon. A second getName builds a
 * "class/method" name from the method registry instead. trace dumps the request's headers,
 * attributes and parameters to XmLog, then logs the current stack.
 */
package com.welroro.jspd.config;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.buffer.RegistryMtdName;
import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpSession;

import java.util.Enumeration;

/*
 * transaction 
 */
public class XmTransaction {
        /* transaction name */
        public final static byte TRX_PARAMETER = 1;  // request parameter
        /**
         * The byte values match the TRX_NAME_TYPE setting: 1, 2 and 3. Type 0 (default) has no
         * constant.
         */
        public final static byte TRX_PARAM_NOURI = 2;// request key=parameter
        public final static byte TRX_ATTRIBUTRE= 3;  // request attribute



        /**
         * The byte values match the TRX_LOGIN_TYPE setting.
         */
        public final static byte APP_ATTRIBUTRE= 1;  // session attribute
        public final static byte APP_COOKIE    = 2;  // cookie
        
        /* transaction error */
        public final static byte TRX_ERR_RESP500   = 1;// response 500 error

    	/**
    	 * With no keys configured, the URI is used. Types 1 and 2 join each key that has a request
    	 * parameter, in key order, skipping missing ones. For example, keys {cmd,id} with only
    	 * cmd=list give "/app?cmd=list" for type 1 and "cmd=list" for type 2. If no key has a
    	 * parameter, or the type is 0 or unknown, the result is null.
    	 */
    	protected static String getName(XmHttpRequest req) {
    		if (XmProperties.TRX_NAME_KEY.length == 0) return req.getRequestURI();
    		try {
    			String name = null;
    			switch (XmCommon.TRX_NAME_TYPE) {
    			case TRX_PARAM_NOURI:
    			case TRX_PARAMETER:
    				String param = null;
    				for (int i=0; i < XmCommon.TRX_NAME_KEY.length; i++) {
    					String key = XmCommon.TRX_NAME_KEY[i];
    					String value = req.getParameter(key);
    					if (value == null) continue;
    					if (param == null) {
    						param = key  + "=" + value;
    					} else {
    						param += "&" + key  + "=" + value;
    					}
    				}
    				if (param == null) break;
    				if (XmCommon.TRX_NAME_TYPE == TRX_PARAM_NOURI) {
    					name = param;
    				} else {
    					name = req.getRequestURI() + "?" + param;
    				}
    				break;
    			case TRX_ATTRIBUTRE:
    				// Only the first key is used. A non-String attribute throws
    				// ClassCastException, which falls back to the URI.
    				name = (String) req.getAttribute(XmCommon.TRX_NAME_KEY[0]);
    				break;
    			} // switch
    			return name;
    		} catch(Throwable t) {
    			return req.getRequestURI();
    		}
    	} // getName()
    	
        protected static String getName(int index) {
            // For example, class "a.B" and method "run" give "a.B/run".
            return RegistryMtdName.getClassName(index) + "/" + RegistryMtdName.getMethodName(index);
        }
    	protected static String getLoginName(XmHttpRequest req, XmHttpSession session) {
    		// With no key configured, the result is null. Type 1 uses the session attribute only
    		// when it is a String. Type 2 reads the cookie. Other types, or any Throwable, also
    		// give null.
    		if (XmProperties.TRX_LOGIN_KEY == null) return null;
    		try {
    			String name = null;
    			switch (XmCommon.TRX_LOGIN_TYPE) {
    			case APP_ATTRIBUTRE:
    				Object o1 = session.getAttribute(XmCommon.TRX_LOGIN_KEY);
    				if (o1 instanceof String) {
    					name = (String) o1;
    				}
    				break;
    			case APP_COOKIE:
    				name = XmCommon.Cookie_getValue(req, XmCommon.TRX_LOGIN_KEY);
    				break;
    			} // swtich
    			return name;
    		} catch(Throwable t) {
    			return null;
    		}
    	} // getLoginName()
    	
        /*------------------------------------------------------------------------------------------*/
        /**
         * transaction trace
         */
        private static void getHeader(XmHttpRequest req) {
        	// A failure on one header is swallowed, so the remaining headers are still logged.
        	Enumeration enu = req.getHeaderNames();
        	while(enu.hasMoreElements()) {
        		try {
        			String name = (String) enu.nextElement();
        			XmLog.print("[XmTransaction:getHeader] name =>" + name + ", value =>" + req.getHeader(name));
        		} catch(Throwable t) {}
        	}
        }
        private static void getAttributes(XmHttpRequest req) {
        	Enumeration enu = req.getAttributeNames();
        	while(enu.hasMoreElements()) {
        		try {
        			String name = (String) enu.nextElement();
        			XmLog.print("[XmTransaction:getAttributes] name =>" + name + ", value =>" + req.getAttribute(name));
        		} catch(Throwable t) {}
        	}
        }
        private static void getParameters(XmHttpRequest req) {
        	Enumeration enu = req.getParameterNames();
        	while(enu.hasMoreElements()) {
        		try {
        			String name = (String) enu.nextElement();
        			XmLog.print("[XmTransaction:getParameters] name =>" + name + ", value =>" + req.getParameter(name));
        		} catch(Throwable t) {}
        	}
        }
        /**
         * A null request skips the three dumps, but the stack is still logged.
         */
        public static void trace(XmHttpRequest req) {
            try {
            	if (req != null) {
            		getHeader(req);
            		getAttributes(req);
                    getParameters(req);
            	}
                
                // always throws, so the calling stack gets logged below
                Integer.parseInt("A");
            } catch(Throwable t) {
                XmLog.print("tTrace" , t);
            }

        } // trace()

}
