/*
 * Reads an aspect file of "import", "define" and "hook" lines and turns each hook into a JVM
 * method descriptor. It then writes an advice file: each define as name@class, then, for each
 * hook, every implementing method the registry finds. It also keeps the target and package print
 * modes used during the scan. Hooks resolve type names against the imports read so far, so imports
 * must come before the hooks that use them.
 */
package org.alravio.weave.scan;

import com.welroro.jspd.XmClose;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BwProperties {
	
	/**
	 * Maps a define name to a dotted class name.
	 */
	private Map		_define;
	
	/**
	 * Maps a simple name to an internal name, so "import javax.servlet.Filter;" gives Filter
	 * mapped to javax/servlet/Filter.
	 */
	private Map		_import;
	
	/**
	 * Each entry is {internal class name, method name, descriptor, advice name}.
	 */
	private List	_advice;
	
	public String		_target;
	public boolean		_isPackage = false;
	private List		_package;
	
	public BwProperties() {
		_define = new HashMap();
		_import = new HashMap();
		_advice = new LinkedList();
		
		_package = new LinkedList();
	}
	
	public void initTrans(String in) throws Exception {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(in)));
			String line = br.readLine();
			while(line != null) {
				if(line.startsWith("import ")) {
					addImport(line);
				}
				
				if(line.startsWith("hook ")) {
					addHook(line);
				}
				
				if(line.startsWith("define ")) {
					addDefine(line);
				}
				
				line = br.readLine();
			}
		} finally {
			XmClose.close(br);
		}
	}
	
	/**
	 * Writes the defines in HashMap order and a blank line, then one block per hook, each ending
	 * with a blank line.
	 */
	public void transform(BwRegistry registry, String out) throws Exception {
		PrintStream ps = null;
		
		try {
			ps = new PrintStream(new FileOutputStream(new File(out)));
			
			Iterator i = _define.keySet().iterator();
			while(i.hasNext()) {
				String name = (String) i.next();
				String fqcn = (String) _define.get(name);
				print(ps, name, fqcn);
			}
			ps.println();
			
			Iterator i1 = _advice.iterator();
			while(i1.hasNext()) {
				String a[] = (String[]) i1.next();
				print(registry, ps, a[0], a[1], a[2], a[3]);
			}
		} finally {
			XmClose.close(ps);
		}
	}
	
	// line format: define <name> <class>
	private void addDefine(String line) {
		int spaceIndex = line.indexOf(' ');
		int nextSpace = line.indexOf(' ', spaceIndex + 1);

		String name = line.substring(spaceIndex + 1, nextSpace);
		String fqcn = line.substring(nextSpace + 1);

		// For example, "define tx com/a/Tx" stores tx mapped to com.a.Tx.
		_define.put(name.trim(), fqcn.trim().replace('/', '.'));
	}
	
	// line format: import <package>.<Name>;
	private void addImport(String line) {
		int spaceIndex = line.indexOf(' ');
		int lastDot = line.lastIndexOf('.');
		int semicolon = line.indexOf(';');
		
		String fqcn = line.substring(spaceIndex + 1, semicolon);
		String name = line.substring(lastDot + 1, semicolon);
		
		_import.put(name, fqcn.replace('.', '/'));
	}
	
	// line format: hook <advice> <return type> <imported name>.<method>(<types>)
	private void addHook(String line) {
		int firstSpace = line.indexOf(' ');
		int secondSpace = line.indexOf(' ', firstSpace + 1);
		int thirdSpace = line.indexOf(' ', secondSpace + 1);
		int openParen = line.lastIndexOf('(');
		int dotBeforeMethod = line.lastIndexOf('.', openParen);
		
		String advice = line.substring(firstSpace + 1, secondSpace);
		String ret = line.substring(secondSpace + 1, thirdSpace);
		// For example, "hook txIn void Filter.doFilter(ServletRequest, ServletResponse,
		// FilterChain)" gives advice txIn, return type void, name Filter and method doFilter.
		// className is null when Filter was not imported.
		String name = line.substring(thirdSpace + 1, dotBeforeMethod);
		String methodName = line.substring(dotBeforeMethod + 1, openParen);
		String desc = line.substring(openParen);
		
		String className = (String) _import.get(name);
		String methodDesc = convert(desc, ret);
		
		String[] s = new String[] {className, methodName, methodDesc, advice};
		_advice.add(s);
	}
	
	/**
	 * Converts the parameter list one comma-separated type at a time, skipping spaces after each
	 * comma. For example, "(int, String[])" with "void" gives "(I[Ljava/lang/String;)V", and "()"
	 * gives "()" plus the return type.
	 */
	private String convert(String desc, String ret) {
		StringBuffer buffer = new StringBuffer();
		
		int begin = desc.indexOf('(') + 1;
		int end = desc.indexOf(')');
				
		buffer.append("(");
		while(begin < end) {
			int i = desc.indexOf(',', begin);
			if(i < 0) {
				String t = desc.substring(begin, end);
				String s = getArrayType(t);
				buffer.append(s);
				
				break;
			}
			
			String t = desc.substring(begin, i);
			String s = getArrayType(t);
			buffer.append(s);
			
			begin = i + 1;
			while(Character.isWhitespace(desc.charAt(begin))) {
				begin++;
			}
		}
		buffer.append(")");
		
		buffer.append(getArrayType(ret));
		
		return buffer.toString();
	}
	
	private String getArrayType(String t) {
		StringBuffer sb = new StringBuffer();
		
		// Each trailing "[]" adds one '[', so "int[][]" becomes "[[I".
		while(t.endsWith("[]")) {
			t = t.substring(0, t.length() - 2);
			sb.append("[");
		}
		
		sb.append(getNormalType(t));
		return sb.toString();
	}
	
	private String getNormalType(String t) {
		if("void".equals(t)) {
			return "V";
		}
		
		if("boolean".equals(t)) {
			return "Z";
		}
		
		if("int".equals(t)) {
			return "I";
		}
		
		if("short".equals(t)) {
			return "S";
		}
		
		if("long".equals(t)) {
			return "J";
		}
		
		if("byte".equals(t)) {
			return "B";
		}
		
		if("char".equals(t)) {
			return "C";
		}
		
		if("float".equals(t)) {
			return "F";
		}
		
		if("double".equals(t)) {
			return "D";
		}
		
		// Imported names are tried before java.lang. An unknown name throws, which aborts
		// initTrans.
		String s = (String) _import.get(t);
		if(s != null) {
			return "L" + s + ";";
		}

		try {
			// Class.forName confirms that the name exists in java.lang on the running JVM.
			Class.forName("java.lang." + t);
			return "Ljava/lang/" + t + ";";
		} catch(Exception e) {
			throw new RuntimeException("Type unknown " + t);
		}
	}
	
	private void print(PrintStream out, String name, String fqcn) {
		out.print(name);
		out.print('@');
		out.print(fqcn);
		out.println();
	}
	
	private void print(BwRegistry registry, PrintStream out,
									String className, String name, String desc, String advice) {
		// The registry returns matches in the named class and in all of its transitive subtypes.
		Iterator i = registry.getImplement(className, name, desc).iterator();
		while(i.hasNext()) {
			BwMethod mtd = (BwMethod) i.next();
			
			out.print(advice);
			out.print('=');
			out.print(mtd.getClassName());
			out.print('.');
			out.print(mtd.getName());
			out.print(mtd.getDesc());
			out.println();
		}
		out.println();
	}
	
	public void printTarget(String className, String name, String desc) {
		if(_target != null && className.startsWith(_target)) {
			System.out.println("> " + className + "." + name + desc);
		}
	}
	
	/**
	 * Prints each package prefix once, tracked in a list. Names without '/' are skipped.
	 */
	public void printPackage(String name) {
		if(_isPackage) {
			int index = name.lastIndexOf('/');
			if(index > -1) {
				String s = name.substring(0, index);
				if(_package.contains(s) == false) {
					_package.add(s);
					System.out.println("> " + s);
				}
			}
		}
	}
}
