/*
 * Polls the modification time of the configured home file and, when it changes, reloads the main
 * configuration and the TCP write properties, ignoring any reload failure.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmConfig;
import com.welroro.jspd.tcp.XmTcpReqWriteProp;

import java.io.File;

/**
 * Jspd Property 설정 변경 감시 작업
 */
public class XmTask {
	private File homeFile = XmConfig.getCFG("agent", "jspd.home");
	private long homeTime = homeFile.lastModified();

	public void run(){
		final long time = homeFile.lastModified();
		// Any difference, including an older time, triggers a reload.
		if (homeTime != time) {
			homeTime = time;
			try{
				XmConfig.loadProperty();
				XmTcpReqWriteProp.loadProperty();
			}catch(Throwable e){
				// do nothing
			}
		}
	}
}
