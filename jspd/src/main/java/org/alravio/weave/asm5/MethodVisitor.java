package org.alravio.weave.asm5;

/**
 * Visits a method's code and forwards each call to the next visitor mv. Adds the X loop calls
 * that the reader makes around every method-call instruction.
 */
public class MethodVisitor extends org.objectweb.asm.MethodVisitor {

	protected MethodVisitor mv;

	public MethodVisitor(int api, MethodVisitor mv) {
		super(Opcodes.ASM9, mv);
		this.mv = mv;
	}

	/**
	 * Ends a chain of asm5 visitors at one of ASM's own, such as the class writer's.
	 */
	MethodVisitor(org.objectweb.asm.MethodVisitor next) {
		super(Opcodes.ASM9, next);
	}

	@Override
	public void visitLocalVariable(String name, String desc, String signature, org.objectweb.asm.Label start, org.objectweb.asm.Label end, int index) {
		visitLocalVariable(name, desc, signature, (Label) start, (Label) end, index);
	}

	public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
		super.visitLocalVariable(name, desc, signature, (org.objectweb.asm.Label) start, (org.objectweb.asm.Label) end, index);
	}

	/**
	 * True while the next method call may end the current X loop transaction.
	 */
	public boolean visitIsX() {
		return mv != null && mv.visitIsX();
	}

	/**
	 * Called before a call of the named method; true when it emitted the leave code.
	 */
	public boolean visitLeaveX(String name) {
		return mv != null && mv.visitLeaveX(name);
	}

	/**
	 * Called after a call whose visitLeaveX returned true.
	 */
	public void visitEnterX() {
		if (mv != null) {
			mv.visitEnterX();
		}
	}
}
