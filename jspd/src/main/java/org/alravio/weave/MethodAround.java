/*
 * Wraps a method body so leave advice runs before each return and throw advice runs on any
 * exception. Each return closes a try range, saves the return value, calls onLeave, reloads and
 * returns. visitMaxs then appends a catch-all handler that saves the exception, calls onThrow and
 * rethrows. Subclasses supply the advice bodies and the slot indexes. It also counts calls to a
 * named method to emit a loop exit.
 */
package org.alravio.weave;

import org.alravio.weave.asm5.Label;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public abstract class MethodAround extends MethodLocal implements Opcodes {

	protected MethodAdvice _mtdAdv;
	protected MethodDesc _mtdDesc;

	protected int _leaveIndex;
	protected int _errorIndex;

	private Label _enterLabel;
	private Label _jumpLabel;
	private Label _errorLabel;

	private String _xMethod;
	private int _xOffset;

	public MethodAround(int api, MethodVisitor mv) {

		super(api, mv);
	}

	protected void onEnter() {

		_enterLabel = new Label();
		// The first protected range starts at method entry, and each changeReturn moves _jumpLabel
		// past its return.
		_jumpLabel = _enterLabel;
		_errorLabel = new Label();

		mv.visitLabel(_enterLabel);
	}

	protected void onLeave() {

	}

	protected void onThrow() {

	}

	/* Code */

	@Override
	public void visitCode() {

		super.visitCode();

		onEnter();
	}

	@Override
	public void visitInsn(int opcode) {

		switch (opcode) {
		case IRETURN:

			changeReturn(opcode, ISTORE, ILOAD);
			break;

		case LRETURN:

			changeReturn(opcode, LSTORE, LLOAD);
			break;

		case FRETURN:

			changeReturn(opcode, FSTORE, FLOAD);
			break;

		case DRETURN:

			changeReturn(opcode, DSTORE, DLOAD);
			break;

		case ARETURN:

			changeReturn(opcode, ASTORE, ALOAD);
			break;

		case RETURN:

			changeReturn(opcode, 0, 0);
			break;

		case MONITORENTER:

			// monitor
			mv.visitInsn(opcode);
			break;

		case MONITOREXIT:

			// monitor
			mv.visitInsn(opcode);
			break;

		default:

			mv.visitInsn(opcode);
			break;
		}
	}

	private void changeReturn(int opcode, int store, int load) {

		Label upto = new Label();
		mv.visitLabel(upto);

		// Skips an empty range, such as two returns in a row, because a try block needs its start
		// before its end.
		if (_jumpLabel.getOffset() != upto.getOffset()) {
			// The range ends at upto, before the leave code, so exceptions thrown by the leave
			// advice are not caught by this handler.
			mv.visitTryCatchBlock(_jumpLabel, upto, _errorLabel, null);
		}

		if (store > 0) {
			// Written through mv rather than this, so _leaveIndex is an absolute slot that
			// MethodLocal does not shift.
			mv.visitVarInsn(store, _leaveIndex);
		}

		onLeave();

		// RETURN passes 0 for store and load, so void methods save and reload nothing.
		if (load > 0) {
			mv.visitVarInsn(load, _leaveIndex);
		}

		mv.visitInsn(opcode);

		_jumpLabel = new Label();
		mv.visitLabel(_jumpLabel);
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals) {

		// exception handler: store, notify, rethrow
		mv.visitLabel(_errorLabel);

		// Covers the code after the last return, such as a trailing throw, and is skipped when
		// that return ended the method.
		if (_jumpLabel.getOffset() != _errorLabel.getOffset()) {
			mv.visitTryCatchBlock(_jumpLabel, _errorLabel, _errorLabel, null);
		}
		// The handler follows all original code, so it is reached only through the try ranges.
		mv.visitVarInsn(ASTORE, _errorIndex);

		onThrow();

		mv.visitVarInsn(ALOAD, _errorIndex);
		mv.visitInsn(ATHROW);

		// MethodLocal's visitMaxs adds _localSize to maxLocals.
		super.visitMaxs(maxStack, maxLocals);
	}

	/* Loop */

	protected Advice onAdviceX(AdviceExt info) {

		if (info.ext == null) {
			return info.hook;
		}

		// ext is either a method name or name;count. For example, get;2 sets _xMethod to get and
		// _xOffset to 2, and without ';' the count is 1. A non-numeric count makes parseInt throw.
		if (info.type == AdviceExt.XM_ADV_EXT_X) {

			String ext = info.ext;
			int i = ext.indexOf(';');

			if (i == -1) {
				_xMethod = ext;
				_xOffset = 1;
			} else {
				_xMethod = ext.substring(0, i);
				_xOffset = Integer.parseInt(info.ext.substring(i + 1));
			}
		}

		return info.hook;
	}

	/* Variable, Loop */

	@Override
	public boolean visitIsX() {

		return _xMethod != null && _xOffset > 0;
	}

	@Override
	public boolean visitLeaveX(String name) {

		// Each matching call counts down. At 0 the loop exit is emitted and true is returned,
		// after which visitIsX is false and later calls go negative.
		if (name.equals(_xMethod)) {

			_xOffset--;

			if (_xOffset == 0) {
				mv.visitVarInsn(ALOAD, _localIndex);
				mv.visitMethodInsn(INVOKEVIRTUAL, "com/welroro/jspd/agent/XmThread", "leaveAPPXLoop", "()V", false);

				return true;
			}
		}

		return false;
	}

	@Override
	public void visitEnterX() {

		// The slot at _localIndex must hold the XmThread, and no count check happens here.
		mv.visitVarInsn(ALOAD, _localIndex);
		mv.visitMethodInsn(INVOKEVIRTUAL, "com/welroro/jspd/agent/XmThread", "enterAPPXLoop", "()V", false);
	}

}
