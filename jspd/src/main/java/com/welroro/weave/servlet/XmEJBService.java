/*
 * Configures EJB entry, exit and throw advice on XmThread. Each setter here replaces everything
 * the implicit XmThreadMethod constructor set first, so only these names, descriptors and flags
 * remain.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadMethod;

public class XmEJBService extends XmThreadMethod {
    static final String ENTER_NAME = "enterEJBService"; 
    static final String ENTER_DESC = "(I[Ljava/lang/Object;)V";
    static final String LEAVE_NAME = "leaveEJBService"; 
    static final String LEAVE_DESC = "([Ljava/lang/Object;)V";
    static final String THROW_NAME = "throwEJBService"; 
    static final String THROW_DESC = "(Ljava/lang/Object;)V";

	public XmEJBService() {

        setEnter(
		    CLASS, 
        	ENTER_NAME,
        	ENTER_DESC,
			
			ID |
			PARAMOBJ
        );

        // Replaces the no-flag leaveMethod advice from XmThreadMethod, and PARAMOBJ now sets
        // leaveParamObj.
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
