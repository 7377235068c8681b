/*
 * Rewrites one method's bytecode so that it calls configured advice hooks on entry, normal exit
 * and exception. Depending on the advice flags, each hook gets a per-thread tracing object, the
 * receiver, arguments, the return value or the exception. The constructor works everything out in
 * advance: it walks the descriptor once to size the parameters, lays out extra local slots past
 * them and records the stack depth each hook call needs. onEnter, onLeave and onThrow then emit
 * the calls using those slot indexes, each behind a null check on the thread local, and share the
 * layout with MethodAdvice through its index fields.
 */
package org.alravio.weave;

import com.welroro.jspd.config.XmProperties;
import com.welroro.weave.XmRegistry;

import org.alravio.weave.asm5.Label;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public class MethodWeaver extends MethodAround {
	private ClassWeaver _ctx;
	private Advice _adv;

	private int		_paramBegin;
	private boolean	_dynWeave;

	public MethodWeaver(ClassWeaver context, MethodVisitor mv, Advice adv, boolean dynWeave) {
		super(Opcodes.ASM5, mv);
		_ctx = context;
		_adv = adv;
		// An extended advice is replaced by whatever onAdviceX returns, so every later flag check
		// reads the substituted advice.
		if (adv instanceof AdviceExt)
			_adv = onAdviceX((AdviceExt)adv);

		// Instance methods keep this in slot 0, so their parameters start at slot 1; static
		// methods start at 0. The same value gates every push of this below.
		_paramBegin = (_ctx.methodAccess & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
		// Sets bit 0x10 on the shared class context whenever connection info is needed at entry or
		// exit.
		if (_adv.enterConnInfo || _adv.leaveConnInfo)
			_ctx.methodBit |= 0x10;

		_mtdAdv = new MethodAdvice(_ctx, mv);
		_mtdAdv._paramMethod = XmRegistry.isParamTrace(_ctx.className, _ctx.methodName);
		_mtdAdv._paramObj = _mtdAdv._paramMethod || _adv.enterParamObj || _adv.leaveParamObj;

		// Dynamic thread lookup is turned off when the trace level is 100, whatever the caller
		// asked.
		_dynWeave = dynWeave && XmProperties.CURR_TRACE_LEVEL != 100;

/* localvar
*/
		int paramSize = 0, firstSize = 0, secondSize = 0;
		_mtdDesc = new MethodDesc(_ctx);
		for (_mtdDesc.iterator(_paramBegin); _mtdDesc.hasNext(); ) {
			int size = size(_mtdDesc.next());
			if (_mtdDesc._seq == 1)
				firstSize = size;
			else if (_mtdDesc._seq == 2)
				secondSize = size;
			paramSize += size;
		}

		// Uses the last value _seq reached in the loop above, plus two.
		_mtdAdv._argCount = _mtdDesc._seq + 2;

		int threadSize = _adv.thread ? 1 : 0;
		int stmtSize = _adv.stmtCOpen || _adv.stmtPOpen? 1 : 0;
		int fetchSize = _adv.rsNext ? 1 : 0;
		int argSize = _mtdAdv._paramObj ? 1 : 0;
		int leaveSize = size(_mtdDesc._returnType);

		_localIndex = _paramBegin + paramSize;

		_mtdAdv._localIndex = _localIndex;
		_mtdAdv._stmtIndex = _localIndex + threadSize;
		_mtdAdv._fetchIndex = _mtdAdv._stmtIndex + stmtSize;
		_mtdAdv._argIndex = _mtdAdv._fetchIndex + fetchSize;
		_leaveIndex = _mtdAdv._argIndex + argSize;
		_mtdAdv._leaveIndex = _leaveIndex;
		_errorIndex = _leaveIndex + leaveSize;
		_localSize = threadSize + stmtSize + fetchSize + argSize + leaveSize + 1;
		_maxStack = 0;

/* maxstack
*/
		int enterStack = threadSize +
			(_adv.enterId ? 1 : 0) +
			(_adv.enterThis ? 1 : 0) +
			(_adv.enterParam ? paramSize : 0) +
			(_adv.enterFirst ? firstSize : 0) +
			(_adv.enterSecond ? secondSize : 0) +
			(_adv.enterParamObj ? 2 : 0) +
			(_adv.enterConnInfo ? 1 : 0) +
			(_adv.enterSql ? 1 : 0);
		// Each hook's depth counts one slot per pushed reference or int, the full slot width of
		// pushed parameters and return value, and 2 for the param object.
		setMaxStack(enterStack);

		int leaveStack = threadSize +
			(_adv.leaveThis ? 1 : 0) +
			(_adv.leaveParam ? paramSize : 0) +
			(_adv.leaveFirst ? firstSize : 0) +
			(_adv.leaveSecond ? secondSize : 0) +
			(_adv.leaveParamObj ? 2 : 0) +
			(_adv.leaveConnInfo ? 1 : 0) +
			(_adv.leaveSql ? 1 : 0) +
			(_adv.leaveReturn ? leaveSize : 0);
		setMaxStack(leaveStack);

		int throwStack = threadSize +
			(_adv.throwThis ? 1 : 0) +
			(_adv.throwParam ? paramSize : 0) +
			(_adv.throwFirst ? firstSize : 0) +
			(_adv.throwSecond ? secondSize : 0) +
			(_adv.throwConnInfo ? 1 : 0) +
			(_adv.throwSql ? 1 : 0) +
			(_adv.throwReturn ? 1 : 0); // exception
		setMaxStack(throwStack);
	}

	protected void onEnter() {
// 1.Thread 
		if (_adv.thread && !_adv.rsNext) {
			// With dynamic weaving the thread object is fetched by registered id and method depth
			// through a fixed (II) descriptor; otherwise the advice's own descriptor is used.
			// Either way the result lands in _localIndex, which every hook later null-checks.
			if (_dynWeave) {
				visitId(_ctx.register());
				visitId(_ctx.methodDepth);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, _adv.threadClass, _adv.threadMethod, "(II)Lcom/welroro/jspd/agent/XmThread;", false);
			}else
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, _adv.threadClass, _adv.threadMethod, _adv.threadDesc, false);
			mv.visitVarInsn(Opcodes.ASTORE, _localIndex);
		}

// 2.Param Object
		if (_mtdAdv._paramObj)
			_mtdAdv.enterParamObj(_mtdDesc);

// 3.Super
		super.onEnter();

// 4.Enter Hook
		if (_adv.enterClass == null)
			return;

		// Result-set advice emits its own code through MethodAdvice and skips the generic argument
		// list below.
		if (_adv.rsNext) {
			_mtdAdv.enterRsNext();
			return;
		}

		// At run time all hook code is jumped over when the thread slot holds null.
		Label skip = new Label();
		mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
		mv.visitJumpInsn(Opcodes.IFNULL, skip);

		// Arguments are pushed in the order the hook descriptor must declare them: thread, id,
		// this, parameters, argument object, connection info, SQL.
		if (_adv.thread)
			mv.visitVarInsn(Opcodes.ALOAD, _localIndex);

		if (_adv.enterId)
			visitId(_ctx.register());
		if (_adv.enterThis && _paramBegin == 1)
			mv.visitVarInsn(Opcodes.ALOAD, 0);				

		// enterParam pushes every parameter; otherwise only the first and/or second, found by
		// _seq, each with the load opcode for its type at slot _pos.
		if (_adv.enterParam || _adv.enterFirst || _adv.enterSecond) {
			for (_mtdDesc.iterator(_paramBegin); _mtdDesc.hasNext(); ) {
				char c = _mtdDesc.next();
				if (_adv.enterParam)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.enterFirst && _mtdDesc._seq == 1)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.enterSecond && _mtdDesc._seq == 2)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
			}
		}

		if (_adv.enterParamObj)
			mv.visitVarInsn(Opcodes.ALOAD, _mtdAdv._argIndex);
		if (_adv.enterConnInfo)
			_mtdAdv.connInfo();
		if (_adv.enterSql)
			_mtdAdv.sql();

		mv.visitMethodInsn(_adv.opcode, _adv.enterClass, _adv.enterMethod, _adv.enterDesc, false);
		// If the thread reports a redirect after the enter hook, the method returns at once; that
		// return goes through this visitor's own visitInsn rather than straight to mv.
		if (_adv.redirect) {
			Label redirect = new Label();
			mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/welroro/jspd/agent/XmThread", "isRedirect", "()Z", false);
			mv.visitJumpInsn(Opcodes.IFEQ, redirect);
			if (_mtdDesc._returnType == 'V')
				visitInsn(Opcodes.RETURN);
			else
				visitInsn(returnInsn(_mtdDesc._returnType));
			mv.visitLabel(redirect);
		}
		if (_mtdAdv._paramMethod)
			_mtdAdv.setParamMethod();
		mv.visitLabel(skip);
	}

	protected void onLeave() {
		if (_adv.leaveClass == null)
			return;

		if (_adv.rsNext) {
			_mtdAdv.leaveRsNext();
			return;
		}

		Label skip = new Label();
		mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
		mv.visitJumpInsn(Opcodes.IFNULL, skip);

		// Statement-open and argument-object bookkeeping run inside the null guard, before the
		// leave hook's arguments are pushed.
		if (_adv.stmtCOpen || _adv.stmtPOpen)
			_mtdAdv.stmtOpen(_adv);

		if (_mtdAdv._paramObj)
			_mtdAdv.leaveParamObj(_mtdDesc);
		if (_mtdAdv._paramMethod)
			_mtdAdv.setParamMethod();

		if (_adv.thread)
			mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
		if (_adv.leaveThis && _paramBegin == 1)
			mv.visitVarInsn(Opcodes.ALOAD, 0);

		if (_adv.leaveParam || _adv.leaveFirst || _adv.leaveSecond) {
			for (_mtdDesc.iterator(_paramBegin); _mtdDesc.hasNext(); ) {
				char c = _mtdDesc.next();
				if (_adv.leaveParam)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.leaveFirst && _mtdDesc._seq == 1)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.leaveSecond && _mtdDesc._seq == 2)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
			}
		}

		if (_adv.leaveParamObj)
			mv.visitVarInsn(Opcodes.ALOAD, _mtdAdv._argIndex);
		if (_adv.leaveConnInfo)
			_mtdAdv.connInfo();
		if (_adv.leaveSql)
			_mtdAdv.sql();

		// The return value is loaded from _leaveIndex; for void methods nothing is pushed even
		// when leaveReturn is set.
		if (_adv.leaveReturn) {
			if (_mtdDesc._returnType != 'V')
				mv.visitVarInsn(loadInsn(_mtdDesc._returnType), _leaveIndex);
		}

		mv.visitMethodInsn(_adv.opcode, _adv.leaveClass, _adv.leaveMethod, _adv.leaveDesc, false);
		mv.visitLabel(skip);
	}

	protected void onThrow() {
		if (_adv.throwClass == null)
			return;

		Label skip = new Label();
		mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
		mv.visitJumpInsn(Opcodes.IFNULL, skip);

		if (_adv.thread)
			mv.visitVarInsn(Opcodes.ALOAD, _localIndex);
		if (_adv.throwThis && _paramBegin == 1)
			mv.visitVarInsn(Opcodes.ALOAD, 0); // push this

		if (_adv.throwParam || _adv.throwFirst || _adv.throwSecond) {
			for (_mtdDesc.iterator(_paramBegin); _mtdDesc.hasNext(); ) {
				char c = _mtdDesc.next();
				if (_adv.throwParam)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.throwFirst && _mtdDesc._seq == 1)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
				else if (_adv.throwSecond && _mtdDesc._seq == 2)
					mv.visitVarInsn(loadInsn(c), _mtdDesc._pos);
			}
		}
		if (_adv.throwConnInfo)
			_mtdAdv.connInfo();
		if (_adv.throwSql)
			_mtdAdv.sql();

		// Pushes the exception held in _errorIndex, the slot just past the return value.
		if (_adv.throwReturn)
			mv.visitVarInsn(Opcodes.ALOAD, _errorIndex);

		mv.visitMethodInsn(_adv.opcode, _adv.throwClass, _adv.throwMethod, _adv.throwDesc, false);
		mv.visitLabel(skip);
	}

	/**
	 * Picks the shortest push for the id: BIPUSH up to 127, SIPUSH up to 32767, otherwise an LDC
	 * constant; for example, 200 becomes SIPUSH 200.
	 */
	protected void visitId(int id) {
		if (id > 32767)
			mv.visitLdcInsn(new Integer(id));
		else if (id > 127)
			mv.visitIntInsn(Opcodes.SIPUSH, id);
		else
			mv.visitIntInsn(Opcodes.BIPUSH, id);
	}

	/**
	 * Gives the local-slot width of a descriptor type char: long and double take two, void none,
	 * and everything else, object and array markers included, one.
	 */
	protected static int size(char c) {
		switch (c) {
		case 'V':
			return 0;
		case 'D':
		case 'J':
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Maps a descriptor char to its load opcode; boolean, char, byte and short load as int, and
	 * any other char falls to ALOAD.
	 */
	protected static int loadInsn(char c) {
		switch (c) {
		case 'Z':
		case 'C':
		case 'B':
		case 'S':
		case 'I':
			return Opcodes.ILOAD;
		case 'F':
			return Opcodes.FLOAD;
		case 'J':
			return Opcodes.LLOAD;
		case 'D':
			return Opcodes.DLOAD;
		default:
			return Opcodes.ALOAD;
		}
	}

	/**
	 * Mirrors loadInsn with the matching return opcodes.
	 */
	protected static int returnInsn(char c) {
		switch (c) {
		case 'Z':
		case 'C':
		case 'B':
		case 'S':
		case 'I':
			return Opcodes.IRETURN;
		case 'F':
			return Opcodes.FRETURN;
		case 'J':
			return Opcodes.LRETURN;
		case 'D':
			return Opcodes.DRETURN;
		default:
			return Opcodes.ARETURN;
		}
	}

}
