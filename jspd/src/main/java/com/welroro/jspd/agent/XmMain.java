/*
 * Starts the property-watch timer and the TCP timer threads when the class loads, each failure
 * printed without stopping the other; calling the empty STATIC_LOAD forces that loading. current
 * returns the per-thread XmThread, and the two-argument form returns it only when tracing is at
 * level 100, or when the id is not excluded and the level is above TrxCode.CURR_LEVEL, else null.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmLog;
import com.welroro.jspd.buffer.RegistryMtdName;
import com.welroro.jspd.config.XmProperties;

import org.alravio.weave.TrxCode;

public class XmMain {
    private static XmThreadLocal _threadLocal = new XmThreadLocal();
    static{
		try{
			(new XmTaskTimer()).start();
		}catch(Throwable e){
		    e.printStackTrace();
		}
		try{
			(new XmTcpTimer()).start();
		}catch(Throwable e){
		    e.printStackTrace();
		}
		XmLog.print("JSPD Agent initialized.");
	}
	public static void STATIC_LOAD(){};
	
	/**
	*  현재 Thread의 XmThread 정보를 반환한다.
	*/
    public static XmThread current() {
        return (XmThread)_threadLocal.get();
    }
    
	/**
	*  추적 대상인 경우 현재 Thread의 XmThread 정보를 반환한다.
	*/    
	public static XmThread current(int id, int level){
		if (XmProperties.CURR_TRACE_LEVEL == 100) {
			return (XmThread)_threadLocal.get();
		} else if (!RegistryMtdName.isExclude(id)){
			return  (level > TrxCode.CURR_LEVEL) 
					? (XmThread)_threadLocal.get() : null;
		}else{
			return null;
		}
	}
}
