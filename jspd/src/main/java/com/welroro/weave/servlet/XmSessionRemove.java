/*
 * Installs only leave advice, which calls sessionRemove on XmThread with an XmHttpSession
 * argument, flagged THIS rather than RETURN.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * HttpSession Remove 
 *
 */
public class XmSessionRemove extends XmThreadAdvice {

    static final String NAME = "sessionRemove";
    static final String DESC = "(Lcom/welroro/weave/http/XmHttpSession;)V";

	public XmSessionRemove() {

        setLeave( 
			CLASS, 
			NAME, 
			DESC,

			THIS
        );
	}

}
