/*
 * Records one scanned method: its owner, access flags, name and descriptor.
 */
package org.alravio.weave.scan;

import org.alravio.weave.asm5.Opcodes;

public class BwMethod implements Opcodes {

	private String	_className;
	
	private int		_access;
	
	private String	_name;
	
	private String	_desc;
	
	
	public BwMethod(String className, int access, String name, String desc) {
		_className = className;
		_access = access;
		
		_name = name;
		_desc = desc;
	}
	
	public String getClassName() {
		return _className;
	}
	
	public int getAccess() {
		return _access;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getDesc() {
		return _desc;
	}
	
	/**
	 * Matches only methods with a body. For example, an abstract doGet with the same name and
	 * descriptor is not reported as an implementation.
	 */
	public boolean implementsMethod(String methodName, String methodDesc) {
		return _name.equals(methodName) && _desc.equals(methodDesc) &&
				(_access & Opcodes.ACC_ABSTRACT) == 0 &&
				(_access & Opcodes.ACC_NATIVE) == 0;
	}
}
