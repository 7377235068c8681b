/*
 * Names a class-file attribute by its type string and adds nothing to ASM's Attribute.
 */
package org.alravio.weave.asm5;

public class Attribute extends org.objectweb.asm.Attribute {

	protected Attribute(String type) {
		super(type);
	}
}
