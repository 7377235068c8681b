/*
 * Runs XmTask every three seconds in an endless loop; an interrupt during the sleep is ignored and
 * the loop continues.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmDaemon;
import com.welroro.jspd.XmLog;

/**
 * Jspd Property 설정 변경 감시 Thread
 */
public class XmTaskTimer extends XmDaemon {
    private XmTask _task;

    public XmTaskTimer(){
		super(10);
		_task = new XmTask();
	}
	
    public void run(){
		XmLog.print("Task Timer Thread started.");
		while(true){
		    try{
				_task.run();
				Thread.sleep(3000L);
		    }catch(InterruptedException e){
		    }
		}
    }
}
