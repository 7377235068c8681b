package org.alravio.weave.asm5;

/**
 * Visits a class and forwards each call to the next visitor cv. Methods are visited with their
 * bit, depth and code length, and visitModify comes just before visitEnd.
 */
public class ClassVisitor extends org.objectweb.asm.ClassVisitor {

	public ClassVisitor(int api, ClassVisitor cv) {
		super(Opcodes.ASM9, cv);
	}

	ClassVisitor(org.objectweb.asm.ClassVisitor next) {
		super(Opcodes.ASM9, next);
	}

	/**
	 * bit: 0x20000000 for an EJB bean class, 0x40000000 for code that calls no method; depth:
	 * max_stack; len: the code's byte length, 0 without code.
	 */
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions, int bit, int depth, int len) {
		if (cv instanceof ClassVisitor) {
			return ((ClassVisitor) cv).visitMethod(access, name, desc, signature, exceptions, bit, depth, len);
		}
		org.objectweb.asm.MethodVisitor next = super.visitMethod(access, name, desc, signature, exceptions);
		return next == null ? null : new MethodVisitor(next);
	}

	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		org.objectweb.asm.FieldVisitor next = super.visitField(access, name, desc, signature, value);
		if (next == null || next instanceof FieldVisitor) {
			return (FieldVisitor) next;
		}
		return new FieldVisitor(next);
	}

	/**
	 * Last chance to add members to the class.
	 */
	public void visitModify() {
		if (cv instanceof ClassVisitor) {
			((ClassVisitor) cv).visitModify();
		}
	}
}
