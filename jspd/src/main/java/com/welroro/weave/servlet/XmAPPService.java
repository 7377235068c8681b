/*
 * Installs advice that routes a woven method's entry, normal exit and exception to
 * enterAPPService, leaveAPPService and throwAPPService on the XmThread object returned by the
 * inherited thread lookup.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadAdvice;

public class XmAPPService extends XmThreadAdvice {

    static final String ENTER_NAME = "enterAPPService"; 
    static final String ENTER_DESC = "(I[Ljava/lang/Object;)V";
    static final String LEAVE_NAME = "leaveAPPService"; 
    static final String LEAVE_DESC = "([Ljava/lang/Object;)V";
    static final String THROW_NAME = "throwAPPService"; 
    static final String THROW_DESC = "(Ljava/lang/Object;)V";

	public XmAPPService() {

        setEnter(
		    CLASS, 
        	ENTER_NAME,
        	ENTER_DESC,
			
			ID |
			PARAMOBJ
        );

        setLeave(
		    CLASS, 
        	LEAVE_NAME,
        	LEAVE_DESC,
			
			PARAMOBJ
        );

        setThrow(
		    CLASS, 
        	THROW_NAME,
        	THROW_DESC,
			
			RETURN
        );
	}

}
