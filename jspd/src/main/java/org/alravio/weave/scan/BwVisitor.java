/*
 * visit must come before any visitMethod, which adds methods to the class that visit stored in
 * _class.
 */
package org.alravio.weave.scan;

import org.alravio.weave.asm5.ClassVisitor;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

/**
 * Records each scanned class and its methods in the registry; method bodies are not visited.
 */
public class BwVisitor extends ClassVisitor {

	private BwRegistry	_registry;

	private BwClass		_class;

	public BwVisitor(BwRegistry registry) {
		// There is no next visitor, so events stop here and nothing is written.
		super(Opcodes.ASM5, null);
		_registry = registry;
	}

	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		_class = _registry.addClass(access, name, superName, interfaces);
		_registry.printPackage(name);
	}

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions, int bit, int depth, int len) {
		_class.addMethod(access, name, desc);
		_registry.printTarget(_class.getClassName(), name, desc);
		// Null tells the reader to skip this method's body.
		return null;
	}
}
