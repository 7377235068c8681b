/*
 * Builds a map of which classes extend which, and registers advice on servlet, filter, session and
 * JDBC connection methods. visit records each class's name, superclass and interfaces in the
 * shared _regscan. visitMethod then picks a row of TrxRegScan.HOOK_ADVICE for concrete instance
 * methods whose name, descriptor and first declared exception match. It hands that row's Advice to
 * _aspect only when the class's supertypes lead to the row's type. When a supertype has not been
 * recorded yet, its class file is read through _loader and run through a nested TrxVisitor that
 * shares the same loader, aspect and registry.
 */
package org.alravio.weave;

import com.welroro.jspd.XmClose;
import com.welroro.jspd.XmUtil;

import java.io.InputStream;

import org.alravio.weave.asm5.AnnotationVisitor;
import org.alravio.weave.asm5.Attribute;
import org.alravio.weave.asm5.ClassReader;
import org.alravio.weave.asm5.ClassVisitor;
import org.alravio.weave.asm5.FieldVisitor;
import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public class TrxVisitor extends ClassVisitor {

	/**
	 * Source of supertype class files, looked up by resource name; it must be set before a lookup
	 * needs to scan.
	 */
	public ClassLoader	_loader;
	
	public TrxAspect	_aspect;
	
	/**
	 * Registry shared with nested visitors, so every class they scan is recorded in one place.
	 */
	public TrxRegScan	_regscan;
	
	private String		_className;
	
	private String		_superName;
	
	private String[]	_interfaces;
	
	
	public TrxVisitor() {
		super(Opcodes.ASM5, null);
	}

	/**
	 * Must run before visitMethod, because the hierarchy check reads _superName and _interfaces
	 * stored here.
	 */
	public void visit(int version, int access, String name,
						String signature, String superName, String[] interfaces) {
		_className = name;
		_superName = superName;
		_interfaces = interfaces;
		
		_regscan.addClass(access, name, _superName, _interfaces);
	}

	/**
	 * index chooses a row of TrxRegScan.HOOK_ADVICE, where column 0 is the type name to check and
	 * column 1 is the Advice. For example, doPost(HttpServletRequest, HttpServletResponse) gets 2,
	 * the same row as doGet and HTTP service.
	 */
	public MethodVisitor visitMethod(int access, String name,
							String desc, String signature, String[] exceptions,
							int bit, int depth, int len) {
		try {
			// only concrete instance methods can be advised
			boolean candidate = (access & Opcodes.ACC_STATIC) == 0
					&& (access & Opcodes.ACC_ABSTRACT) == 0
					&& (access &Opcodes.ACC_NATIVE) == 0;
			if(candidate == false) {
				return null;
			}
			
			int index = -1;
			if(name.equals("service") && desc.equals("(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V")) {
				index = 0;
			} else if(name.equals("doFilter") && desc.equals("(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Ljavax/servlet/FilterChain;)V")) {
				index = 1;
			} else if(name.equals("doGet") && desc.equals("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V")) {
				index = 2;
			} else if(name.equals("doPost") && desc.equals("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V")) {
				index = 2;
			} else if(name.equals("service") && desc.equals("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V")) {
				index = 2;
			} else if(name.equals("getSession") && desc.equals("()Ljavax/servlet/http/HttpSession;")) {
				index = 3;
			} else if(name.equals("getSession") && desc.equals("(Z)Ljavax/servlet/http/HttpSession;")) {
				index = 3;
			} else {
				// Only the first declared exception is compared; when none are declared, the empty
				// string simply fails the match.
				String exception = "";
				if(exceptions != null && exceptions.length > 0) {
					exception = exceptions[0];
				}
				
				if(exception.equals("java/sql/SQLException")) {
					if(name.equals("getConnection") && desc.equals("()Ljava/sql/Connection;")) {
						index = 4;
					} else if(name.equals("getConnection") && desc.equals("(Ljava/lang/String;Ljava/lang/String;)Ljava/sql/Connection;")) {
						index = 4;
					} else if(name.equals("close") && desc.equals("()V")) {
						index = 5;
					}
				}
			}
			
			if(index > -1) {
				// connection getters are advised without checking the type hierarchy
				if(index == 4) {
					_aspect.advice(_className, name, desc, (Advice) TrxRegScan.HOOK_ADVICE[index][1]);
				} else if(getImplement((String) TrxRegScan.HOOK_ADVICE[index][0]) == true) {
					_aspect.advice(_className, name, desc, (Advice) TrxRegScan.HOOK_ADVICE[index][1]);
				}
			}
		} catch(Throwable t) {
			
		}
		
		// Returning null gives the reader no visitor for the method body.
		return null;
	}

	public void visitMethodInsn(int code, String className, String name, String desc) {
	}

	public void visitSource(String source, String debug) {}
	public void visitOuterClass(String owner, String name, String desc) {}
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) { return null; }
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) { return null; }
	public void visitAttribute(Attribute attr) {}
	public void visitInnerClass(String name, String outerName, String innerName,	int access) {}
	public void visitModify() {}
	public void visitEnd() {}
	
	/**
	 * Checks the direct superclass first, then each declared interface, and stops at the first
	 * match.
	 */
	private boolean getImplement(String hook) {
		if(getImplement(_superName, hook) == true) {
			return true;
		}
		
		for(int i = 0; i < _interfaces.length; i++) {
			if(getImplement(_interfaces[i], hook) == true) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean getImplement(String name, String hook) {
		// A class that the registry wants scanned but has not recorded yet is parsed now, so its
		// own supertypes are known before the check.
		if(_regscan.isScan(name) && _regscan.isClass(name) == false) {			
			scan(name + ".class");
		}
		
		if(_regscan.getImplement(name, hook) == true) {
			return true;		
		}
		
		return false;
	}

	/**
	 * name is an internal class name plus ".class", such as "javax/servlet/GenericServlet.class",
	 * which is also a loader resource path. The nested visitor may advise that supertype's methods
	 * too. The stream is closed even when reading fails.
	 */
	private void scan(String name) {
		InputStream is = null;
		try {
			is = _loader.getResourceAsStream(name);
            byte[] bytes = XmUtil.toByteArray(is);
            if(bytes.length > 0) {
            	ClassReader reader = new ClassReader(bytes, 0, bytes.length);
            	TrxVisitor extend = new TrxVisitor();
            	
            	extend._loader = _loader;
            	extend._aspect = _aspect;
            	extend._regscan = _regscan;
            	
            	reader.scan(extend, 0);
            }
		} finally {
			XmClose.close(is);
		}
	}
}
