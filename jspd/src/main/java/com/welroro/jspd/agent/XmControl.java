/*
 * Loads a list of rejected name prefixes and two prefix-to-level maps (include and exclude) from
 * configured files, and builds a table that turns a load size into a priority level. checkReject
 * and checkPLC then match a name against these prefixes and throw a warning to refuse or throttle
 * it. loadProperty runs once when the class loads and can be called again to reload; all state is
 * static and is replaced in place.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmConfig;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.error.XmPLCWarning;
import com.welroro.jspd.error.XmRejectWarning;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
  * 사전 지연을 처리하는 클래스
  */
public class XmControl {
	/**
	 * Keyed by name prefix (text after '=' in the file), valued by the level string (text before
	 * '=').
	 */
	private static Map	_include	= new HashMap();
	private static Map	_exclude	= new HashMap();
	private static String[] _reject;
	private static int[]    _level;
	private static int 	_length;
	private static int 	_maxLevel;
	static {
		loadProperty();
	}
	
	public static void loadProperty(){
		List list    = new LinkedList();
		XmUtil.loadFile(XmConfig.getCFG("jspd.txn.reject"), list);
		_reject = (String[])list.toArray(new String[list.size()]);
		_length  = 0;
		_maxLevel= 0;
		int pos = 0;
		// _length becomes the largest threshold and _maxLevel the number of thresholds, which is
		// the level used for sizes past the table.
		for(int i = 0; i < XmProperties.PRIORITY_LEVEL.length; i++) {
			_length = Math.max(_length,XmProperties.PRIORITY_LEVEL[i]);
			_maxLevel++;
		}
		_level = new int[_length];
		// Fills the table so each size maps to the index of the first threshold above it;
		// thresholds {10,20,30} give sizes 0-9 level 0, 10-19 level 1, 20-29 level 2, and size 30
		// or more gets _maxLevel 3.
		for(int i = 0; i < XmProperties.PRIORITY_LEVEL.length; i++) {
			while(pos < XmProperties.PRIORITY_LEVEL[i]){
				_level[pos++] = i;
			}
		}
		loadFile(_include, "jspd.priority.include");
		loadFile(_exclude, "jspd.priority.exclude");
	}
	
	public static void loadFile(Map map, String key){
		List list    = new LinkedList();
		XmUtil.loadFile(XmConfig.getCFG(key), list);
		map.clear();
		String line = null;
		Iterator it = list.iterator();
		while(it.hasNext()){
			line = (String) it.next();
			int p = line.indexOf('=');
			// Lines without '=' or starting with '=' are skipped; "3=/order" stores key "/order"
			// with value "3", and a repeated prefix keeps the last line.
			if (p > 0) map.put(line.substring(p+1, line.length()),line.substring(0,p));
		}
	}
	
	/**
	  * Exception 메세지를 위한 메소드(rejected)
	  */
	public static void checkReject(String name){
		for(int i = 0; i < _reject.length; i++){
			if (name.startsWith(_reject[i])) {
				throw new XmRejectWarning("업무 차단중: 잠시 후 다시 시도해 주시기 바랍니다.");
			}
		}
	}
	/**
	  * Include 에 지정된 업무인 경우 지정된 Level 을 리턴한다.
	  */
	private static String isInclude(String name){
		String code = null;
		Iterator it = _include.keySet().iterator();
		while(it.hasNext()){
			code = (String) it.next();
			// If several prefixes match, HashMap iteration order decides which level is returned.
			if (name.startsWith(code)) {
				return (String)_include.get(code);
			}
		}		
		return null;
	}
	
	/**
	  * Exclude 에 지정된 업무인 경우 지정된 Level 을 리턴한다.
	  */	
	private static String isExclude(String name){
		String code = null;
		Iterator it = _exclude.keySet().iterator();
		while(it.hasNext()){
			code = (String) it.next();
			if (name.startsWith(code)) {
				return (String)_exclude.get(code);
			}
		}		
		return null;
	}

	/**
	  * 부하량에 따른 지연을 처리하는 메소드
	  */
	public static void checkPLC(String name, int size){
		int limit  = 0;
		// Sizes inside the table use the lookup; larger sizes take the top level.
		int level = size < _length  ? _level[size] : _maxLevel;
		if (level > 0 && _include.size() > 0) {	
			try{
				// A level that is not a number ends the check with no throttling.
				if(isInclude(name) != null) limit = Integer.parseInt(isInclude(name));
			}catch(Throwable e){
				return;
			}
			// A limit of 0 or an unmatched name disables this check; otherwise the level must
			// exceed the limit, so limit 2 throws at level 3 but not at 2.
			if(limit > 0 && level > limit) {
				throw new XmPLCWarning("부하량 제어중: 잠시 후 다시 시도해 주시기 바랍니다.");
			}
		}
		if (level > 0 && _exclude.size() > 0) {	
			try{
				// Names with no exclude prefix return here even when the include check passed.
				if(isExclude(name) != null)	limit = Integer.parseInt(isExclude(name));
				else return;
			}catch(Throwable e){
				return;
			}
			// Unlike the include rule this throws on equality too: limit 2 throws at level 2.
			if (level >= limit) {
				throw new XmPLCWarning("부하량 제어중: 잠시 후 다시 시도해 주시기 바랍니다.");
			}
		}
	}
}
