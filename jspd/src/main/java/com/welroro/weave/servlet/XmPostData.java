/*
 * Installs only leave advice, which calls leavePostData on XmThread with the PARAMOBJ flag; the
 * entry and throw fields stay null.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadAdvice;

public class XmPostData extends XmThreadAdvice {
    static final String LEAVE_NAME = "leavePostData"; 
    static final String LEAVE_DESC = "([Ljava/lang/Object;)V";

	public XmPostData() {

        setLeave(
		    CLASS, 
        	LEAVE_NAME,
        	LEAVE_DESC,
			
			PARAMOBJ
        );
	}

}
