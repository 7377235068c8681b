package org.alravio.weave.asm5;

/**
 * The JVM opcodes and access flags, as ASM defines them.
 */
public interface Opcodes extends org.objectweb.asm.Opcodes {
}
