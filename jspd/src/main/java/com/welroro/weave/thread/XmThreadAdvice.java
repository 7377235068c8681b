/*
 * Base for the advice classes. Its constructor points the thread lookup at the static
 * XmMain.current, which makes the advice calls INVOKEVIRTUAL on the returned XmThread, and
 * current(mv) emits that same static call.
 */
package com.welroro.weave.thread;

import org.alravio.weave.Advice;
import org.alravio.weave.asm5.MethodVisitor;

/**
 * API Information
 * 
 */
public class XmThreadAdvice extends Advice
{
	// thread method
	public static final String CLASS = "com/welroro/jspd/agent/XmThread";
    public static final String METHOD = "current";
    public static final String DESC = "()Lcom/welroro/jspd/agent/XmThread;";

    /**
     * Constructor
     */
    public XmThreadAdvice()
    {
        setThread(
		    "com/welroro/jspd/agent/XmMain", 
        	METHOD,
        	DESC
        );
    }
    
    /**
     * current
     */
    public static void current(MethodVisitor mv)
    {
    	mv.visitMethodInsn(INVOKESTATIC, 
    		"com/welroro/jspd/agent/XmMain", 
    		METHOD,
    		DESC, 
    		false
    	);
    }

}
