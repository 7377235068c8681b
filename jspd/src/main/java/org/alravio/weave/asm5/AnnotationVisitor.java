/*
 * Passes annotation events on to av; the api argument is ignored and ASM9 is used.
 */
package org.alravio.weave.asm5;

public class AnnotationVisitor extends org.objectweb.asm.AnnotationVisitor {

	public AnnotationVisitor(int api, AnnotationVisitor av) {
		super(Opcodes.ASM9, av);
	}
}
