/*
 * Keeps one class's declared methods in the order they were added, and finds its concrete
 * implementations of a given method.
 */
package org.alravio.weave.scan;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BwClass {

	private String		_className;
	
	private List		_methods;
	
	public BwClass(String className) {
		_methods = new LinkedList();
		
		_className = className;
	}
	
	public String getClassName() {
		return _className;
	}
	
	public BwMethod addMethod(int access, String name, String desc) {
		BwMethod mtd = new BwMethod(_className, access, name, desc);
		_methods.add(mtd);

		return mtd;
	}
	
	/**
	 * Adds each method with the same name and descriptor that is neither abstract nor native;
	 * duplicates collapse in the caller's set.
	 */
	public void findMethod(String methodName, String methodDesc, Set set) {
		Iterator it = _methods.iterator();
		while(it.hasNext()) {
			BwMethod mtd = (BwMethod) it.next();
			if(mtd.implementsMethod(methodName, methodDesc)) {
				set.add(mtd);
			}
		}
	}
}
