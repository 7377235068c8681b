/*
 * Owns the shared XmTcp socket, starts an XmTcpSender on it, then every 100 ms records the current
 * time and signals the sender so it can send when a period boundary passes.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmDaemon;
import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.tcp.XmTcp;

/**
 * XmTCP Thread
 */
public class XmTcpTimer extends XmDaemon {
	/**
	 * Volatile so other threads reading it see the latest value written by this loop.
	 */
	private static volatile long _time   	 = XmImxSys.getTime();	/* current time */
	private static XmTcp	     _socket = new XmTcp();


	public XmTcpTimer(){
		super(10);
	}

	public static XmTcp socket(){
		return _socket;
	}

    public void run(){
		XmLog.print("TCP Timer Thread started.");
		final XmTcpSender sender = new XmTcpSender(_socket);
		sender.start();
		while(true){
		    try{
				_time = XmImxSys.getTime();
				sender.signal(_time);
				Thread.sleep(100L);
		    }catch(InterruptedException e){
		    }
		}
    }
}
