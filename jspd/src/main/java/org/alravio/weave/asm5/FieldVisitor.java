/*
 * Wraps an ASM field visitor so that field visits keep this package's type; every event goes to fv
 * unchanged.
 */
package org.alravio.weave.asm5;

public class FieldVisitor extends org.objectweb.asm.FieldVisitor {

	FieldVisitor(org.objectweb.asm.FieldVisitor fv) {
		super(Opcodes.ASM9, fv);
	}
}
