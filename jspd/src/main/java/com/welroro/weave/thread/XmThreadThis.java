/*
 * Same shape as XmThreadMethod, except that leaveMethod takes an Object and is flagged THIS, so
 * exit sets leaveThis. The entry method name comes from the caller and defaults to enterMethod.
 */
package com.welroro.weave.thread;

/**
 * API Information
 * 
 * 
 */
public class XmThreadThis extends XmThreadAdvice
{

    static final String ENTER_NAME = "enterMethod"; 
    static final String ENTER_DESC = "(I)V";
    static final String LEAVE_NAME = "leaveMethod"; 
    static final String LEAVE_DESC = "(Ljava/lang/Object;)V";
    static final String THROW_NAME = "throwMethod"; 
    static final String THROW_DESC = "(Ljava/lang/Object;)V";

   
    public XmThreadThis()
    {
    	this(ENTER_NAME);
    }

    /**
     * Constructor
     */
    public XmThreadThis(String name)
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
			
			THIS
        );

        setThrow(
		    CLASS, 
        	THROW_NAME,
        	THROW_DESC,
			
			RETURN
        );
    }

}
