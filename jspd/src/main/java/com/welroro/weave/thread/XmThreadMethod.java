/*
 * Generic method advice on XmThread. Entry calls a caller-chosen name with descriptor (I)V and the
 * ID flag, exit calls leaveMethod with no arguments, and throw calls throwMethod flagged RETURN.
 */
package com.welroro.weave.thread;

/**
 * API Information
 * 
 * 
 */
public class XmThreadMethod extends XmThreadAdvice {

    static final String ENTER_NAME = "enterMethod"; 
    static final String ENTER_DESC = "(I)V";
    static final String LEAVE_NAME = "leaveMethod"; 
    static final String LEAVE_DESC = "()V";
    static final String THROW_NAME = "throwMethod"; 
    static final String THROW_DESC = "(Ljava/lang/Object;)V";

   
    public XmThreadMethod()
    {
    	this(ENTER_NAME);
    }

    /**
     * Constructor
     */
    public XmThreadMethod(String name)
    {
        setEnter(
		    CLASS, 
        	name,
        	ENTER_DESC,
			
			ID
        );

        setLeave(
		    CLASS, 
        	LEAVE_NAME,
        	LEAVE_DESC,
			
			0
        );

        setThrow(
		    CLASS, 
        	THROW_NAME,
        	THROW_DESC,
			
			RETURN
        );
    }

}
