/*
 * Class visitor that records the current class and method and hands each to a TrxAspect: the class
 * once in visit, and each method with code in visitMethod, where the aspect may wrap the method
 * visitor. aspect and registry are dereferenced, so they must be set before visiting. visitModify
 * adds transient connection fields chosen by aspect.isAccess.
 */
package org.alravio.weave;

import org.alravio.weave.asm5.ClassVisitor;
import org.alravio.weave.asm5.FieldVisitor;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public class ClassWeaver extends ClassVisitor implements Opcodes {

	public ClassLoader loader;
	public TrxAspect aspect;
	public TrxRegistry registry;

	// Class
	public boolean include;
	public boolean exclude;
	public String className;
	public String superName;
	public String[] interfaces;
	// Method
	public int methodAccess;
	public String methodName;
	public String methodDesc;
	/**
	 * These three come from the extended visitMethod signature and are stored unchanged; methodBit
	 * is also passed to registry.register.
	 */
	public int methodBit;
	public int methodDepth;
	public int methodLen;
	private byte fdAccess;

	public ClassWeaver(ClassVisitor cv) {

		super(ASM5, cv);
	}

	/**
	 * Uses the fields of the most recently visited method, so it only makes sense after
	 * visitMethod has set them.
	 */
	public int register() {

		return registry.register(this, className, methodName, methodDesc, methodBit);
	}

	/* methods */

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {

		this.className = name;
		this.superName = superName;
		this.interfaces = interfaces;

		aspect.hook(this);

		// The fields are passed rather than the parameters, so any change aspect.hook makes to
		// className or interfaces reaches the next visitor; superName is passed from the
		// parameter.
		super.visit(version, access, className, signature, superName, this.interfaces);

		// Decides which extra fields visitModify adds: TRX_CONNINFO adds conninfo, TRX_CONNSQL adds
		// conninfo and connsql, any other value adds none.
		fdAccess = aspect.isAccess(className);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions, int bit, int depth, int len) {

		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions, bit, depth, len);

		// Native and abstract methods have no code, so they are forwarded unwoven and the method
		// fields keep the previous method's values.
		if ((access & ACC_NATIVE) > 0 || (access & ACC_ABSTRACT) > 0) {
			return mv;
		}

		this.methodAccess = access;
		this.methodName = name;
		this.methodDesc = desc;
		this.methodBit = bit;
		this.methodDepth = depth;
		this.methodLen = len;

		// The aspect receives this weaver with its method fields filled, and its result becomes
		// the visitor for this method's code.
		return aspect.hook(this, mv);
	}

	/* fields */

	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {

		return super.visitField(access, name, desc, signature, value);
	}

	@Override
	public void visitModify() {

		FieldVisitor fv = null;

		switch (fdAccess) {
		case TrxCode.TRX_CONNINFO:

			fv = visitField(ACC_PUBLIC | ACC_TRANSIENT, "_xm_jspd_conninfo_0_0", "Lcom/welroro/jspd/state/XmConnInfo;", null, null);

			// The downstream visitor may return null for a field it does not want, so visitEnd is
			// sent only to a non-null one.
			if (fv != null) {
				fv.visitEnd();
			}
			break;

		case TrxCode.TRX_CONNSQL:

			fv = visitField(ACC_PUBLIC | ACC_TRANSIENT, "_xm_jspd_conninfo_0_0", "Lcom/welroro/jspd/state/XmConnInfo;", null, null);

			if (fv != null) {
				fv.visitEnd();
			}

			fv = visitField(ACC_PUBLIC | ACC_TRANSIENT, "_xm_jspd_connsql_0_0", "Ljava/lang/String;", null, null);

			if (fv != null) {
				fv.visitEnd();
			}
			break;
		}

		super.visitModify();
	}

	@Override
	public void visitEnd() {

		super.visitEnd();
	}

}
