/*
 * Emits bytecode that builds an Object array for XmThread.setParamMethod. Index 0 holds this or
 * the class name, later indices hold parameters loaded by ALOAD, and leaveParamObj writes the
 * return value at the last index. _argIndex, _localIndex and _leaveIndex must hold valid local
 * slots before any emit method runs.
 */
package org.alravio.weave;

import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public class MethodAdvice implements Opcodes {

	private MethodVisitor _mv;

	public String _className;
	public String _methodName;
	private int _paramBegin;
	public boolean _paramMethod;
	public boolean _paramObj;

	public int _localIndex;

	public int _stmtIndex;
	public int _fetchIndex;

	public int _argIndex;
	public int _argCount;

	public int _leaveIndex;

	public MethodAdvice(ClassWeaver ctx, MethodVisitor mv) {

		_mv = mv;
		_className = ctx.className;
		_methodName = ctx.methodName;

		// Slot 0 holds this in instance methods, so parameters start at slot 1; in static methods
		// they start at 0.
		_paramBegin = (ctx.methodAccess & ACC_STATIC) == 0 ? 1 : 0;
		// Array length, so leaveParamObj writes at index _argCount - 1 = 1.
		_argCount = 2;
	}

	public void isWrapper() {

	}

	public void stmtOpen(Advice adv) {

	}

	public void connInfo() {

	}

	public void sql() {

	}

	public void enterRsNext() {

	}

	public void leaveRsNext() {

	}

	// parameter

	public void enterParamObj(MethodDesc mtdDesc) {

		_mv.visitIntInsn(BIPUSH, _argCount);
		_mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
		_mv.visitVarInsn(ASTORE, _argIndex);

		// The class name string fills index 0 for static methods, which have no receiver.
		if (_paramBegin == 1) {
			addParameter(ALOAD, 0, 0);
		} else {
			addParameter(0);
		}

		for (mtdDesc.iterator(_paramBegin); mtdDesc.hasNext();) {
			char c = mtdDesc.next();
			// _seq counts from 1, so the first parameter lands at index 1, loaded from local slot
			// _pos.
			addParameter(MethodWeaver.loadInsn(c), mtdDesc._seq, mtdDesc._pos);
		}
	}
	
	public void leaveParamObj(MethodDesc mtdDesc) {

		if (mtdDesc._returnType != 'V') {
			addParameter(MethodWeaver.loadInsn(mtdDesc._returnType), _argCount - 1, _leaveIndex);
		}
	}

	private void addParameter(int index) {

		// arg[0..]
		_mv.visitVarInsn(ALOAD, _argIndex);
		_mv.visitIntInsn(BIPUSH, index);
		_mv.visitLdcInsn(_className);
		_mv.visitInsn(AASTORE);
	}

	private void addParameter(int code, int index, int var) {

		// Only ALOAD emits code; any other load opcode stores nothing, so that array element stays
		// null.
		switch (code) {
		case ALOAD: {

			_mv.visitVarInsn(ALOAD, _argIndex);
			_mv.visitIntInsn(BIPUSH, index);
			_mv.visitVarInsn(ALOAD, var);
			_mv.visitInsn(AASTORE);
		}
		}
	}

	public void setParamMethod() {

		_mv.visitVarInsn(ALOAD, _localIndex);
		_mv.visitVarInsn(ALOAD, _argIndex);
		_mv.visitMethodInsn(INVOKEVIRTUAL, "com/welroro/jspd/agent/XmThread", "setParamMethod", "([Ljava/lang/Object;)V", false);
	}

}
