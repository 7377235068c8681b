package com.welroro.jspd.agent;

/**
 * A thread's first get() claims a factory slot for that thread.
 */
public class XmThreadLocal extends ThreadLocal{
    /**
     * Creates the XmThread object for the current thread.
     */
    public Object initialValue(){
        return XmThreadFactory.create();
    }
}
