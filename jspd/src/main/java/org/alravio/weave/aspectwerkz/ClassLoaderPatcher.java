package org.alravio.weave.aspectwerkz;

import com.welroro.jspd.XmClose;
import com.welroro.jspd.XmUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.alravio.weave.asm5.ClassReader;
import org.alravio.weave.asm5.ClassVisitor;
import org.alravio.weave.asm5.ClassWriter;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

/**
 * Patches java.lang.ClassLoader so that defineClass(String, byte[], int, int, ProtectionDomain)
 * first hands each class to the ClassPreProcessor named by the system property
 * aspectwerkz.classloader.preprocessor, and defines the bytes it returns.
 */
public class ClassLoaderPatcher implements ClassLoaderPreProcessor {

	private static final String PROPERTY = "aspectwerkz.classloader.preprocessor";
	private static final String DEFINE_DESC = "(Ljava/lang/String;[BIILjava/security/ProtectionDomain;)Ljava/lang/Class;";

	private static volatile boolean _started = false;
	private static volatile ClassPreProcessor _processor;

	/**
	 * Writes the running JVM's ClassLoader, patched, to dir/java/lang/ClassLoader.class, and the
	 * hook classes beside it.
	 */
	public static void patchClassLoader(String dir) throws Exception {
		InputStream is = ClassLoader.class.getResourceAsStream("ClassLoader.class");
		byte[] b;
		try {
			b = new ClassLoaderPatcher().preProcess(XmUtil.toByteArray(is));
		} finally {
			XmClose.close(is);
		}
		write(new File(dir, "java/lang/ClassLoader.class"), b);
		// The hook must be found by the boot loader, which on JDK 9+ cannot see the agent's
		// java.sql types; so only the hook goes beside ClassLoader, the agent stays on the class path.
		String[] hook = { "ClassLoaderPatcher.class", "ClassLoaderPreProcessor.class", "ClassPreProcessor.class" };
		for (int i = 0; i < hook.length; i++) {
			is = ClassLoaderPatcher.class.getResourceAsStream(hook[i]);
			try {
				write(new File(dir, "org/alravio/weave/aspectwerkz/" + hook[i]), XmUtil.toByteArray(is));
			} finally {
				XmClose.close(is);
			}
		}
	}

	private static void write(File file, byte[] b) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(b);
		} finally {
			out.close();
		}
	}

	/**
	 * Adds, at the start of defineClass: b = preProcess(this, name, b, off, len); off = 0; len =
	 * b.length.
	 */
	public byte[] preProcess(byte[] input) {
		ClassReader reader = new ClassReader(input, 0, input.length);
		ClassWriter writer = new ClassWriter(org.objectweb.asm.ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM5, writer) {
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions, int bit, int depth, int len) {
				MethodVisitor next = super.visitMethod(access, name, desc, signature, exceptions, bit, depth, len);
				if (!"defineClass".equals(name) || !DEFINE_DESC.equals(desc)) {
					return next;
				}
				return new MethodVisitor(Opcodes.ASM5, next) {
					public void visitCode() {
						super.visitCode();
						visitVarInsn(Opcodes.ALOAD, 0);
						visitVarInsn(Opcodes.ALOAD, 1);
						visitVarInsn(Opcodes.ALOAD, 2);
						visitVarInsn(Opcodes.ILOAD, 3);
						visitVarInsn(Opcodes.ILOAD, 4);
						visitMethodInsn(Opcodes.INVOKESTATIC, "org/alravio/weave/aspectwerkz/ClassLoaderPatcher", "preProcess", "(Ljava/lang/ClassLoader;Ljava/lang/String;[BII)[B", false);
						visitInsn(Opcodes.DUP);
						visitVarInsn(Opcodes.ASTORE, 2);
						visitInsn(Opcodes.ARRAYLENGTH);
						visitVarInsn(Opcodes.ISTORE, 4);
						visitInsn(Opcodes.ICONST_0);
						visitVarInsn(Opcodes.ISTORE, 3);
					}
				};
			}
		}, 0);
		if (!reader.format) {
			throw new IllegalStateException("cannot read java/lang/ClassLoader");
		}
		return writer.toByteArray();
	}

	/**
	 * Called by the patched ClassLoader for each class it defines; returns the whole class file to
	 * define. On first use it creates and initializes the pre-processor; classes defined before
	 * that is done, and all classes without the property, pass unchanged.
	 */
	public static byte[] preProcess(ClassLoader loader, String name, byte[] b, int off, int len) {
		byte[] bytes = b;
		if (off != 0 || len != b.length) {
			bytes = new byte[len];
			System.arraycopy(b, off, bytes, 0, len);
		}
		if (!_started) {
			synchronized (ClassLoaderPatcher.class) {
				if (!_started) {
					_started = true;
					start();
				}
			}
		}
		ClassPreProcessor processor = _processor;
		return processor == null ? bytes : processor.preProcess(name, bytes, loader);
	}

	private static void start() {
		String name = System.getProperty(PROPERTY);
		if (name == null) {
			return;
		}
		try {
			ClassPreProcessor processor = (ClassPreProcessor) Class.forName(name, true, ClassLoader.getSystemClassLoader()).newInstance();
			processor.initialize();
			_processor = processor;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
