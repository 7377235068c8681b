/*
 * Shifts every local slot at or above _localIndex up by _localSize, which leaves _localSize free
 * slots starting at _localIndex for injected locals. visitMaxs grows maxLocals by the same amount
 * and raises maxStack to at least _maxStack.
 */
package org.alravio.weave;

import org.alravio.weave.asm5.Label;
import org.alravio.weave.asm5.MethodVisitor;

public abstract class MethodLocal extends MethodVisitor {

	protected int _maxStack;
	protected int _localSize;
	protected int _localIndex;

	public MethodLocal(int api, MethodVisitor mv) {

		super(api, mv);
	}

	protected void setMaxStack(int maxStack) {

		if (_maxStack < maxStack) {
			_maxStack = maxStack;
		}
	}

	@Override
	public void visitIincInsn(int var, int increment) {

		if (var < _localIndex) {
			mv.visitIincInsn(var, increment);
		} else {
			// With _localIndex 2 and _localSize 3, original slot 4 becomes 7, while slots 0 and 1
			// stay put.
			mv.visitIincInsn(var + _localSize, increment);
		}
	}

	@Override
	public void visitVarInsn(int opcode, int var) {

		if (var < _localIndex) {
			mv.visitVarInsn(opcode, var);
		} else {
			mv.visitVarInsn(opcode, var + _localSize);
		}
	}

	@Override
	public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {

		if (index < _localIndex) {
			mv.visitLocalVariable(name, desc, signature, start, end, index);
		} else {
			mv.visitLocalVariable(name, desc, signature, start, end, index + _localSize);
		}
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals) {

		mv.visitMaxs(maxStack < _maxStack ? _maxStack : maxStack, maxLocals + _localSize);
	}

	/* Variable, Loop */

	@Override
	public boolean visitIsX() {

		// Loop queries pass unchanged to the next visitor.
		return mv.visitIsX();
	}

	@Override
	public boolean visitLeaveX(String name) {

		return mv.visitLeaveX(name);
	}

	@Override
	public void visitEnterX() {

		mv.visitEnterX();
	}

}
