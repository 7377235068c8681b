/*
 * Wraps ASM's ClassReader so that this package's visitor chain gets extra per-method data. Before
 * visiting, methods() parses the raw class file for each method's max_stack and code length. It
 * then runs a pass over the code that clears the simple bit of any method making a call. read
 * combines that with an EJB bit from TrxCode and passes all three values to the target's
 * eight-argument visitMethod. Around each method-call instruction it asks the next visitor for
 * leave and enter code, and it calls visitModify just before visitEnd.
 */
package org.alravio.weave.asm5;

import com.welroro.jspd.XmUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.alravio.weave.TrxCode;

/**
 * Reads a class file and hands it to an asm5 ClassVisitor. format tells whether the class was read
 * through; after a failure the visitor's output must not be used.
 */
public class ClassReader {

	/**
	 * Reset to false on each read; set to true only after the whole accept completes.
	 */
	public boolean format;

	private org.objectweb.asm.ClassReader reader;

	public ClassReader(byte[] b, int off, int len) {
		try {
			reader = new org.objectweb.asm.ClassReader(b, off, len) {
				@Override
				protected org.objectweb.asm.Label readLabel(int offset, org.objectweb.asm.Label[] labels) {
					// Creates labels of this package's Label type, so the casts in
					// MethodVisitor.visitLocalVariable succeed.
					if (labels[offset] == null) {
						labels[offset] = new Label();
					}
					return labels[offset];
				}
			};
		} catch (RuntimeException e) {
			// not a class file this reader knows; accept and scan report format false
		}
	}

	public ClassReader(InputStream is) {
		this(XmUtil.toByteArray(is));
	}

	private ClassReader(byte[] b) {
		this(b, 0, b.length);
	}

	public void accept(ClassVisitor cv, int flags) {
		read(cv, flags);
	}

	/**
	 * Visits the class and its members without method bodies.
	 */
	public void scan(ClassVisitor cv, int flags) {
		read(cv, flags | org.objectweb.asm.ClassReader.SKIP_CODE);
	}

	private void read(final ClassVisitor target, int flags) {
		format = false;
		// A constructor that failed leaves reader null; read then returns with format still false.
		if (reader == null) {
			return;
		}
		try {
			final Map methods = methods();
			// Computed once per class and ORed into every method's bit.
			final int ejb = isEJB() ? 0x20000000 : 0;
			reader.accept(new org.objectweb.asm.ClassVisitor(Opcodes.ASM9, target) {
				@Override
				public org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
					// Looked up by name + desc, the same key methods() used to build the map.
					int[] code = (int[]) methods.get(name + desc);
					final MethodVisitor next = target.visitMethod(access, name, desc, signature, exceptions, ejb | code[0], code[1], code[2]);
					if (next == null) {
						return null;
					}
					return new org.objectweb.asm.MethodVisitor(Opcodes.ASM9, next) {
						@Override
						public void visitMethodInsn(int opcode, String owner, String mname, String mdesc, boolean itf) {
							// Any leave code is emitted before the call instruction; the enter
							// code follows it only when visitLeaveX returned true.
							boolean x = next.visitIsX() && next.visitLeaveX(mname);
							super.visitMethodInsn(opcode, owner, mname, mdesc, itf);
							if (x) {
								next.visitEnterX();
							}
						}
					};
				}

				@Override
				public void visitEnd() {
					// Lets the chain add members before ASM closes the class.
					target.visitModify();
					super.visitEnd();
				}
			}, flags);
			format = true;
		} catch (Throwable t) {
			// format stays false
		}
	}

	private boolean isEJB() {
		String superName = reader.getSuperName();
		return (superName != null && TrxCode.visitExtends(superName)) || TrxCode.visitImplements(reader.getInterfaces());
	}

	/**
	 * Per method (key name + desc): { simple bit, max_stack, code length }, read from the Code
	 * attributes of the class file.
	 */
	private Map methods() {
		final Map methods = new HashMap();
		char[] buf = new char[reader.getMaxStringLength()];
		// reader.header is the offset of access_flags. Adding 6 skips access_flags and the this
		// and super indexes to reach interfaces_count, and the next line steps over the 2-byte
		// interface entries.
		int u = reader.header + 6;
		u += 2 + reader.readUnsignedShort(u) * 2;
		int fields = reader.readUnsignedShort(u);
		u += 2;
		while (fields-- > 0) {
			// Each field_info is 8 bytes (access, name, descriptor, attribute count), followed by
			// attributes of 6 header bytes plus their length.
			int attrs = reader.readUnsignedShort(u + 6);
			u += 8;
			while (attrs-- > 0) {
				u += 6 + reader.readInt(u + 2);
			}
		}
		int count = reader.readUnsignedShort(u);
		u += 2;
		while (count-- > 0) {
			// u+2 and u+4 hold the name and descriptor indexes, giving the same key as ASM's name
			// + desc.
			String name = reader.readUTF8(u + 2, buf) + reader.readUTF8(u + 4, buf);
			// A method with no Code attribute, such as an abstract one, keeps depth 0 and len 0.
			int[] code = new int[] { 0x40000000, 0, 0 };
			int attrs = reader.readUnsignedShort(u + 6);
			u += 8;
			while (attrs-- > 0) {
				if ("Code".equals(reader.readUTF8(u, buf))) {
					// In a Code attribute, u+6 is max_stack and u+10 is code_length, after the
					// name index, the 4-byte length and max_locals at u+8.
					code[1] = reader.readUnsignedShort(u + 6);
					code[2] = reader.readInt(u + 10);
				}
				u += 6 + reader.readInt(u + 2);
			}
			methods.put(name, code);
		}
		// a method that invokes another is not simple
		reader.accept(new org.objectweb.asm.ClassVisitor(Opcodes.ASM9) {
			@Override
			public org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				final int[] code = (int[]) methods.get(name + desc);
				return new org.objectweb.asm.MethodVisitor(Opcodes.ASM9) {
					@Override
					public void visitMethodInsn(int opcode, String owner, String mname, String mdesc, boolean itf) {
						// Any invoke clears the simple bit, whatever its target.
						code[0] = 0;
					}

					@Override
					public void visitInvokeDynamicInsn(String mname, String mdesc, org.objectweb.asm.Handle bsm, Object... args) {
						code[0] = 0;
					}
				};
			}
		}, org.objectweb.asm.ClassReader.SKIP_DEBUG | org.objectweb.asm.ClassReader.SKIP_FRAMES);
		return methods;
	}
}
