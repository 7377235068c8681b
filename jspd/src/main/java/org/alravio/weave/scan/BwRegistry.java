/*
 * Indexes scanned classes by internal name and maps each supertype to its direct subtypes. The
 * analyzer fills the registry through addClass. getImplement then searches a type and everything
 * below it for concrete methods. java/lang/Object is never recorded as a supertype, so no search
 * walks down from it.
 */
package org.alravio.weave.scan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BwRegistry {

	public BwProperties	_properties;
	
	/**
	 * Holds one BwClass per internal name; a class seen twice reuses its record.
	 */
	private Map			_class;
	
	/** key is super class or interface name, value is Set of direct subclasses */
	private Map			_subclass;
	
	public BwRegistry(BwProperties properties) {
		_class = new HashMap();
		_subclass = new HashMap();
		
		_properties = properties;
	}
	
	public void scan(String src) throws Exception {
		BwAnalyzer analyzer = new BwAnalyzer(this);
		analyzer.accept(src);
	}
	
	public void transform(String out) throws Exception {
		_properties.transform(this, out);
	}
	
	public void printTarget(String className, String name, String desc) {
		_properties.printTarget(className, name, desc);
	}
	
	public void printPackage(String name) {
		_properties.printPackage(name);
	}
	
	/**
	 * Returns the existing record on repeats; subtype sets ignore the duplicate.
	 */
	public BwClass addClass(int access, String className, String superName, String[] interfaces) {
		BwClass cls = (BwClass) _class.get(className);
		if(cls == null) {
			cls = new BwClass(className);
			_class.put(className, cls);
		}
		
		addSubclass(cls, superName);
		
		if(interfaces != null) {
			for(int i = 0; i < interfaces.length; i++) {
				addSubclass(cls, interfaces[i]);
			}
		}
		
		return cls;
	}
	
	private void addSubclass(BwClass info, String superName) {
		if("java/lang/Object".equals(superName)) {
			return;
		}
		
		Set subs = (Set) _subclass.get(superName);
		if(subs == null) {
			subs = new HashSet();
			_subclass.put(superName, subs);
		}
		
		subs.add(info);
	}
	
	/**
	 * Accepts dotted names, so "javax.servlet.Filter" becomes "javax/servlet/Filter" before the
	 * lookup.
	 */
	public Set getImplement(String className, String methodName, String methodDesc) {
		className = className.replace('.', '/');
		
		Set set = new HashSet();
		findImplement(className, methodName, methodDesc, set);
		findSubImplement(className, methodName, methodDesc, set);
		
		return set;
	}
	
	private void findImplement(String className, String methodName, String methodDesc, Set set) {
		BwClass cls = (BwClass) _class.get(className);
		if(cls != null) {
			cls.findMethod(methodName, methodDesc, set);
		}
	}
	
	/**
	 * Depth-first over direct subtypes. A class reached by two paths, such as through both an
	 * interface and a superclass, is searched twice, but the set keeps one copy of each method.
	 */
	private void findSubImplement(String className, String methodName,
														String methodDesc, Set set) {
		if(_subclass.containsKey(className) == false) {
			return;
		}
		
		Iterator i = ((Set) _subclass.get(className)).iterator();
		while(i.hasNext()) {
			BwClass cls = (BwClass) i.next();
			cls.findMethod(methodName, methodDesc, set);
			
			findSubImplement(cls.getClassName(), methodName, methodDesc, set);
		}
	}
}
