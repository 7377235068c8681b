package org.alravio.weave.asm5;

/**
 * A position in a method's code. The reader hands out only labels of this type.
 */
public class Label extends org.objectweb.asm.Label {
}
