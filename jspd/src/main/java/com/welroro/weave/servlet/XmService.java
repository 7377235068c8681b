/*
 * Configures servlet service advice on XmThread with entry, exit and throw calls. It also turns on
 * redirect, which no other advice class in these files sets.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadAdvice;

/*
 * WebAppServlet
 */
public class XmService extends XmThreadAdvice {

    static final String ENTER_NAME = "enterService"; 
    static final String ENTER_DESC = "(I[Ljava/lang/Object;)V";
    static final String LEAVE_NAME = "leaveService"; 
    static final String LEAVE_DESC = "([Ljava/lang/Object;)V";
    static final String THROW_NAME = "throwService"; 
    static final String THROW_DESC = "(Ljava/lang/Object;)V";

    public XmService() {

		// setEnter, setLeave and setThrow never touch redirect, so setting it first or last gives
		// the same result.
		redirect = true;
		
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
