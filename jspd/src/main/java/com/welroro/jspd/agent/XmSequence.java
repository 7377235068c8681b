/*
 * Produces ids built from the current second and a per-second counter, passed with the WAS id to
 * XmUtil.getTid.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmUtil;
import com.welroro.jspd.XmWas;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XmSequence {
	private static DateFormat _format = new SimpleDateFormat("MMddHHmmss");
 	private static String _id  = "";
 	private static long   _tid = 0;
 	public static synchronized long next(){
		final String now = _format.format(new Date());
		if (!_id.equals(now)){
			_id = now;
			// For "0315142030" the base is 10315142030*10000+1 = 103151420300001; the counter
			// restarts each new second.
			_tid = Long.parseLong("1"+_id) * 10000 + 1;
		}
		return XmUtil.getTid(XmWas.WASID,_tid++);
	}
}
