package org.alravio.weave.asm5;

/**
 * Writes the visited class to bytes.
 */
public class ClassWriter extends ClassVisitor {

	public ClassWriter(int flags) {
		super(new org.objectweb.asm.ClassWriter(flags));
	}

	public byte[] toByteArray() {
		return ((org.objectweb.asm.ClassWriter) cv).toByteArray();
	}
}
