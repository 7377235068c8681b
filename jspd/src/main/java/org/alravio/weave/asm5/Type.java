package org.alravio.weave.asm5;

/**
 * A Java type, read from a descriptor.
 */
public class Type {

	private final org.objectweb.asm.Type type;

	private Type(org.objectweb.asm.Type type) {
		this.type = type;
	}

	public static Type[] getArgumentTypes(String methodDesc) {
		org.objectweb.asm.Type[] args = org.objectweb.asm.Type.getArgumentTypes(methodDesc);
		Type[] types = new Type[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = new Type(args[i]);
		}
		return types;
	}

	/**
	 * "int", "java.lang.String", "byte[]" and the like.
	 */
	public String getClassName() {
		return type.getClassName();
	}
}
