/*
 * Interface through which a ClassWeaver registers a method and gets back an int.
 */
package org.alravio.weave;

public interface TrxRegistry {
	int register(ClassWeaver weaver, String cname, String mname, String desc, int codeAttr);
}
