/*
 * Installs only leave advice, which calls sessionCreate on XmThread with an XmHttpSession
 * argument; RETURN is its only flag.
 */
package com.welroro.weave.servlet;

import com.welroro.weave.thread.XmThreadAdvice;

/**
 * HttpSession Create 
 * 
 */
public class XmSessionCreate extends XmThreadAdvice {

    static final String NAME = "sessionCreate";
    static final String DESC = "(Lcom/welroro/weave/http/XmHttpSession;)V";

	public XmSessionCreate() {

        setLeave( 
			CLASS,
			NAME, 
			DESC,

			RETURN
        );
	}

}
