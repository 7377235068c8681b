/*
 * Works like XmSequence but replaces the month digits with "14" before building the per-second
 * base passed to XmUtil.getTid.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmUtil;
import com.welroro.jspd.XmWas;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XmSequenceX {
	private static DateFormat _format = new SimpleDateFormat("MMddHHmmss");
 	private static String _id  = "";
 	private static String _idx = "";
 	private static long   _tid = 0;
 	public static synchronized long next(){
		final String now = _format.format(new Date());
		if (!_id.equals(now)){
			_id = now;
			// "0315142030" becomes "14"+"15142030" = "1415142030", so the base is
			// 11415142030*10000+1 = 114151420300001.
			_idx = "14"+now.substring(2);
			_tid = Long.parseLong("1"+_idx) * 10000 + 1;
		}
		return XmUtil.getTid(XmWas.WASID,_tid++);
	}
}
