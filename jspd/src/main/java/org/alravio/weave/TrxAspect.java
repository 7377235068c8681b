/*
 * Holds the weaving configuration and decides, per class and per method, whether a method is woven
 * and with which Advice. Configuration arrives through include, exclude, excludeMethod,
 * advice(File), extend and advWeaver. At weave time hook(ctx) appends configured interfaces to a
 * class. hook(ctx, mv) wraps the method visitor in a MethodWeaver chosen by the EJB bit, a regex
 * pattern, an exact class/method/descriptor entry or a static/instance default, and returns mv
 * unchanged when none applies.
 */
package org.alravio.weave;

import com.welroro.jspd.XmClose;
import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmJdbcInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public class TrxAspect {
	/**
	 * Nested maps from class name to method name to descriptor to Advice, filled by advice(String,
	 * ...).
	 */
	private Map		_advice;
	/**
	 * Maps a regex over class.methodDescriptor text to its Advice; these are tried before exact
	 * entries.
	 */
	private Map		_match;
	/**
	 * Maps a class name to an interface name that hook(ClassWeaver) appends.
	 */
	private Map		_extend;
	private String[] _include; 
	private String[] _exclude;
	private String[] _excludeMtd;
	/**
	 * Number of exclude entries already in the caller's list before the exclude file was read.
	 */
	private int		_fixedSize;

	private Advice	_defAdvice;
	private Advice	_thisAdvice;
	private Advice	_ejbAdvice;	

	public TrxAspect() {
		_advice = new HashMap();
		_match = new HashMap();
		_extend = new HashMap();
		_include = new String[0];
		_exclude = new String[0];
		_excludeMtd = new String[0];
		_fixedSize = 0;
	}

	public boolean isTarget(ClassLoader loader, String className, boolean include, boolean exclude) {
		// A leading * exclude entry rejects every class. Otherwise the name is converted to slash
		// form to match the map keys, and the class is a target if it has exact advice or an
		// extension, or if the caller reports it included or not excluded.
		if (_exclude.length > 0 && "*".equals(_exclude[0]))
			return false;
		String c = className.replace('.', '/');
		return _advice.containsKey(c)
			|| _extend.containsKey(c)
			|| include
			|| !exclude;
	}

	public void include(File file, List list) {
		XmUtil.loadFile(file, list);
		// The array is a copy of the list after loadFile, so later list changes do not reach
		// _include.
		_include = (String[])list.toArray(new String[list.size()]);
	}

	public void exclude(File file, List list) {
		// The size is taken before loading so that isExclude can tell whether the file added
		// anything.
		_fixedSize = list.size();
		XmUtil.loadFile(file, list);
		_exclude = (String[])list.toArray(new String[list.size()]);
	}

	public void excludeMethod(File file) {
		List list = new LinkedList();
		XmUtil.loadFile(file, list);
		_excludeMtd = (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Classes with $$ in the name never match. Entries with * are full regexes and entries without
	 * a dot are class-name prefixes. A dotted Class.method entry includes the class it starts
	 * with, so a/B.run includes class a/B.
	 */
	public boolean isInclude(String className) {
		if (className.indexOf("$$") > -1)
			return false;

		for (int i=0; i < _include.length; i++) {
			if (_include[i].indexOf('*') > -1) {
				if (className.matches(_include[i]))
					return true;
			} else if (_include[i].indexOf('.') == -1) {
				if (className.startsWith(_include[i]))
					return true;
			} else {
				if (_include[i].startsWith(className))
					return true;
			}
		}
		return false;
	}

	public boolean isIncExclude(String className) {
		// Here $$ classes count as excluded, the opposite of isInclude.
		if (className.indexOf("$$") > -1)
			return true;

		// entries prefixed with "-" exclude the classes that start with the rest of the entry
		for (int i=0; i < _include.length; i++)
			if (_include[i].startsWith("-") && className.startsWith(_include[i].substring(1)))
				return true;
		return false;
	}

	public boolean isExclude(String className) {
		// When the exclude file added no entries beyond the caller's fixed ones, every class
		// counts as excluded.
		if (_exclude.length == _fixedSize)
			return true;
		if (className.indexOf("$$") > -1)
			return true;

		// Entries with * are regexes; all other entries are class-name prefixes.
		for (int i=0; i < _exclude.length; i++) {
			if (_exclude[i].indexOf('*') > -1) {
				if (className.matches(_exclude[i]))
					return true;
			} else if (className.startsWith(_exclude[i]))
				return true;
		}
		return false;
	}

	/**
	 * Object's own methods, and names with $, _aroundBody or __WL_ after the first character, are
	 * never woven; a marker at index 0 does not count because the checks use > 0.
	 */
	public boolean isFixedMtd(String className, String methodName) {
		if (methodName.equals("clone"))
			return true;
		if (methodName.equals("equals"))
			return true;
		if (methodName.equals("finalize"))
			return true;
		if (methodName.equals("hashCode"))
			return true;
		if (methodName.equals("toString"))
			return true;
		if (methodName.equals("wait"))
			return true;
		if (methodName.indexOf('$') > 0)
			return true;
		if (methodName.indexOf("_aroundBody") > 0)
			return true;
		if (methodName.indexOf("__WL_") > 0)
			return true;
		return false;
	}

	public boolean isIncludeMtd(String className, String methodName) {
		if (isFixedMtd(className, methodName))
			return false;

		// Uses the same entry forms as isInclude, except that a dotted entry must equal
		// Class.method exactly.
		for (int i=0; i < _include.length; i++) {
			if (_include[i].indexOf('*') > -1) {
				if (className.matches(_include[i]))
					return true;
			} else if (_include[i].indexOf('.') == -1) {
				if (className.startsWith(_include[i]))
					return true;
			} else {
 				if ((className + "." + methodName).equals(_include[i]))
					return true;
			}
		}
		return false;
	}

	public boolean isExcludeMtd(String className, String methodName) {
		if (isFixedMtd(className, methodName))
			return true;

		// Undotted entries are method-name prefixes for any class; dotted entries must equal
		// Class.method.
		for (int i=0; i < _excludeMtd.length; i++) {
			if (_excludeMtd[i].indexOf('.') == -1) {
				if (methodName.startsWith(_excludeMtd[i]))
					return true;
			} else {
				if ((className + "." + methodName).equals(_excludeMtd[i]))
					return true;
			}
		}
		return false;
	}

	public void advWeaver(Advice defAdvice, Advice thisAdvice, Advice ejbAdvice) {
		_defAdvice = defAdvice;
		_thisAdvice = thisAdvice;
		_ejbAdvice = ejbAdvice;
	}

	public Advice advWeaver(ClassWeaver ctx) {
		// Static methods get the default advice and instance methods the this advice.
		int paramBegin = (ctx.methodAccess & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
		if (paramBegin != 1)
			return _defAdvice;
		return _thisAdvice;
	}

	public void advice(File file) throws Exception {
		if (!file.exists())
			return ;

		Map advice = new HashMap();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			// Lines are read in order, so a name=... line is ignored unless a name@class line
			// above it has already created that hook by reflection. Blank lines contain neither @
			// nor = and fall through both branches.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				line = line.trim();
				if (line.startsWith("#"))
					continue;

				int atPos = line.indexOf('@');
				if (atPos > 0) {
					String name = line.substring(0, atPos);
					String fqcn = line.substring(atPos + 1);
					advice.put(name, Class.forName(fqcn).newInstance());
				} else {
	    			int eq = line.indexOf('=');
					if (eq > 0) {
						String name = line.substring(0, eq);
						// jdbc lines go to TrxJdbc instead of to a hook.
						if ("jdbc".equals(name)) { // JDBC
							TrxJdbc.advice(line.substring(eq + 1));
							continue;
						}

						Advice hook = (Advice)advice.get(name);
						if (hook == null)
							continue;

						// Lines containing .* store the text after = as a regex in _match. Other
						// lines are parsed as class.method(desc) with an optional :ext suffix;
						// h=a/B.run(I)V:x gives class a/B, method run, descriptor (I)V and ext x,
						// wrapped in an AdviceExt.
						if (line.indexOf(".*") == -1) {
							int dot = line.lastIndexOf('.');
							int paren = line.indexOf('(');
							String className = line.substring(eq + 1, dot);
							String methodName = line.substring(dot + 1, paren);
							String methodDesc = line.substring(paren);
							String ext = methodDesc;
							eq = ext.indexOf(':');
							if (eq > 0) {
								methodDesc = ext.substring(0, eq);
								ext = ext.substring(eq + 1);
								advice(className, methodName, methodDesc, new AdviceExt(hook, ext, AdviceExt.XM_ADV_EXT_X));
							
							}else {
								advice(className, methodName, methodDesc, hook);
							}

						} else
							_match.put(line.substring(eq + 1), hook);
					}
				}
			}
		} finally {
				XmClose.close(br);
		}
	}

	public void advice(String className, String methodName, String methodDesc, Advice hook) {
		// Creates the inner maps on first use; repeating the same class, method and descriptor
		// replaces the earlier hook.
		Map methods = (Map)_advice.get(className);
		if (methods == null) {
			methods = new HashMap();
			_advice.put(className, methods);
		}

		Map descs = (Map)methods.get(methodName);
		if (descs == null) {
			descs = new HashMap();
			methods.put(methodName, descs);
		}

		descs.put(methodDesc, hook);
	}

	public byte isAccess(String className) {
		// Returns TRX_CONNINFO for a known connection class, TRX_CONNSQL for a statement class and
		// 0 otherwise. The first matching entry wins.
		for (int i=0; i < TrxJdbc.DEF_JDBC_LENGTH; i++) {
			if (className.equals(TrxJdbc.DEF_JDBC[i].conn))
				return TrxCode.TRX_CONNINFO;
			else if (className.equals(TrxJdbc.DEF_JDBC[i].statement))
				return TrxCode.TRX_CONNSQL;
		}
		return 0;
	}

	public void hook(ClassWeaver ctx) {
		// The interface is appended after any existing ones; a null array becomes a one-element
		// array.
		String name = (String)_extend.get(ctx.className);
		if (name != null) {
			if (ctx.interfaces == null) {
				ctx.interfaces = new String[] { name };
			}else {
				int n = ctx.interfaces.length;
				String[] dst = new String[n+1];
				System.arraycopy(ctx.interfaces, 0, dst, 0, n);
				dst[n] = name;
				ctx.interfaces = dst;
			}
		}
	}

	public MethodVisitor hook(ClassWeaver ctx, MethodVisitor mv) {
		// Methods whose length exceeds MTD_MAX_SIZE are returned unwoven.
		if (ctx.methodLen > XmProperties.MTD_MAX_SIZE) {
			if (XmDebug.TRACE())
				XmLog.print("=>" + ctx.className + "." + ctx.methodName + "[" + ctx.methodLen + "]");
			return mv;
		}

		// Constructors are left alone except for one named class, and so are static initialisers.
		if ("<init>".equals(ctx.methodName)) {
			if ("jeus/util/logging/JeusLogRecord".equals(ctx.className))
				;
			else	
				return mv;
		}
		else if ("<cinit>".equals(ctx.methodName))
			return mv;
		else if ("<clinit>".equals(ctx.methodName))
			return mv;

/* auto include | ctx.include
*/
		boolean simple = (ctx.methodBit & 0x40000000) > 0;
		// With ctx.include the method must be listed by the include rules; otherwise the class
		// must not be excluded. In both cases fixed methods and method exclusions still veto it.
		boolean weave = false;
		if (ctx.include)
			weave = isIncludeMtd(ctx.className, ctx.methodName) && !isExcludeMtd(ctx.className, ctx.methodName);
		else
			weave = !ctx.exclude && !isExcludeMtd(ctx.className, ctx.methodName);

/* ejb
*/
		if (weave && (ctx.methodBit & 0x20000000) > 0)
			return new MethodWeaver(ctx, mv, _ejbAdvice, false);

/* pattern match
*/
		if (_match.size() > 0) {
			// Patterns are matched against text such as a/B.run(I)V, and the first match in the
			// map's iteration order wins. A pattern match applies even when weave is false.
			String match = ctx.className + "." + ctx.methodName + ctx.methodDesc;
			for (Iterator it = _match.keySet().iterator(); it.hasNext(); ) {
				String pattern = (String)it.next();
				if (match.matches(pattern))
					return new MethodWeaver(ctx, mv, (Advice)_match.get(pattern), false);
			}
		}

/* class / method / descriptor advice
*/
		Map methodMap = (Map)_advice.get(ctx.className);
		// With no exact entry for the class, the fallback advice is used only when weave is set
		// and simple bit 0x40000000 is clear; _jspService gets no dynamic thread lookup.
		if (methodMap == null) {
			boolean dynWeave = !"_jspService".equals(ctx.methodName);
			return weave && !simple ? new MethodWeaver(ctx, mv, advWeaver(ctx), dynWeave) : mv;
		}

		Map descMap = (Map)methodMap.get(ctx.methodName);
		if (descMap == null)
			return weave && !simple ? new MethodWeaver(ctx, mv, advWeaver(ctx), true) : mv;

		Advice found = (Advice)descMap.get(ctx.methodDesc);
		if (found == null)
			return weave && !simple ? new MethodWeaver(ctx, mv, advWeaver(ctx), true) : mv;

		// An exact class, method and descriptor match is woven with its own advice regardless of
		// the include, exclude and simple checks.
		return new MethodWeaver(ctx, mv, found, false);
	}

	public void extend(String src, String dst) {
		_extend.put(src, dst);
	}

	public void advJDBC(XmJdbcInfo info) {
		// Callable and prepared statement classes both go through advPreparedStatement.
		advDriver(info.driver);
		advXADataSource(info.xads);
		advPoolDataSource(info.poolds);
		advConnection(info.conn);
		advPreparedStatement(info.callable);
		advPreparedStatement(info.prepare);
		advStatement(info.statement);
		advResultSet(info.resultset, info.next);
	}

	private void advDriver(String className) {
	}

	private void advXADataSource(String className) {
	}

	private void advPoolDataSource(String className) {
	}

	private void advConnection(String className) {
	}

	private void advPreparedStatement(String className) {
		// A null class name is skipped.
		if (className != null) {
			advBind(className);
			advStrBind(className);
		}
	}

	private void advStatement(String className) {
	}

	private void advResultSet(String className, boolean next) {
	}

	private void advBind(String className) {
	}

	private void advStrBind(String className) {
	}
}
