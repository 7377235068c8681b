/*
 * Reflection helpers that read a field or call a method by name and return null on any failure
 * instead of throwing. Plain variants use public members, including inherited ones. D variants use
 * the getDeclared lookups, which reach private members of that class only, and turn on
 * accessibility; S variants look up from the superclass. Short overloads build the parameter type
 * and argument arrays for zero, one or two String arguments and pass them to the six-argument
 * forms. The three setters write into public fields with fixed names and silently do nothing when
 * the field is absent or the write fails.
 */
package com.welroro.jspd;

import com.welroro.jspd.state.XmConnInfo;
import com.welroro.jspd.state.XmXInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XmClass {
	/**
	 * A null obj throws NullPointerException inside the try, so it also returns null.
	 */
	public static Field isField(Object obj, String name) {
		try {
			return obj.getClass().getField(name);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static Method isMethod(Object obj, String name, Class[] cls){
		try {
			return obj.getClass().getMethod(name, cls);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static Object getField(Object obj, String name) {
		// A null result may mean a failed lookup or a field that holds null; callers cannot tell
		// them apart.
		return (obj == null) ? null : getField(obj, obj.getClass(), name, false);
	}
	
	public static Object getSField(Object obj, String name) {
		// Searching from the superclass still reads the value from obj itself, which is an
		// instance of that superclass.
		return (obj == null) ? null : getField(obj, obj.getClass().getSuperclass(), name, false);
	}
	
	public static Object getField(Object obj, Class objClass, String name, boolean setAccessible) {
		try {
			Field f = objClass.getField(name);
			if (setAccessible) f.setAccessible(setAccessible);
			return f.get(obj);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static Object getDField(Object obj, String name) {
		// getDeclaredField finds only members declared on that exact class, including private
		// ones, so accessibility is forced on before reading.
		return (obj == null) ? null : getDField(obj, obj.getClass(), name, true);
	}
	
	public static Object getSDField(Object obj, String name) {
		// Reaches a private field declared in the parent class, which a lookup on obj.getClass()
		// would miss.
		return (obj == null) ? null : getDField(obj, obj.getClass().getSuperclass(), name, true);
	}
	
	public static Object getDField(Object obj, Class objClass, String name, boolean setAccessible) {
		try {
			Field f = objClass.getDeclaredField(name);
			if (setAccessible) f.setAccessible(setAccessible);
			return f.get(obj);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static Object getMethod(Object obj, String name) {
		return (obj == null) ? null : getMethod(obj, obj.getClass(), name, new Class[0], new Object[0], false);
	}
	
	public static Object getSMethod(Object obj, String name) {
		return (obj == null) ? null : getMethod(obj, obj.getClass().getSuperclass(), name, new Class[0], new Object[0], false);
	}
	
	public static Object getMethod(Object obj, String name, String arg1) {
		// The parameter type must be exactly String; a method that takes Object is not matched.
		return (obj == null) ? null : getMethod(obj, obj.getClass(), name, new Class[]{String.class}, new Object[]{arg1}, false);
	}
	
	public static Object getMethod(Object obj, String name, String arg1, String arg2) {
		return (obj == null) ? null : getMethod(obj, obj.getClass(), name, new Class[]{String.class, String.class}, new Object[]{arg1, arg2}, false);
	}
	
	public static Object getMethod(Object obj, String name, Class[] cls, Object[] args) {
		return (obj == null) ? null : getMethod(obj, obj.getClass(), name, cls, args, false);
	}
	
	public static Object getMethod(Object obj, Class objClass, String name, Class[] cls, Object[] args, boolean setAccessible) {
		try {
			Method m = objClass.getMethod(name, cls);
			if (setAccessible) m.setAccessible(true);
			// Void methods return null, and an exception thrown by the invoked method is caught
			// here, so it also yields null.
			return m.invoke(obj, args);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static Object getDMethod(Object obj, String name) {
		return (obj == null) ? null : getDMethod(obj, obj.getClass(), name, new Class[0], new Object[0], true);
	}
	
	public static Object getSDMethod(Object obj, String name) {
		return (obj == null) ? null : getDMethod(obj, obj.getClass().getSuperclass(), name, new Class[0], new Object[0], true);
	}
	
	public static Object getDMethod(Object obj, String name, String arg1) {
		return (obj == null) ? null : getDMethod(obj, obj.getClass(), name, new Class[]{String.class}, new Object[]{arg1}, true);
	}
	
	public static Object getDMethod(Object obj, String name, String arg1, String arg2) {
		return (obj == null) ? null : getDMethod(obj, obj.getClass(), name, new Class[]{String.class, String.class}, new Object[]{arg1, arg2}, true);
	}
	
	public static Object getDMethod(Object obj, String name, Class[] cls, Object[] args) {
		return (obj == null) ? null : getDMethod(obj, obj.getClass(), name, cls, args, true);
	}

	public static Object getDMethod(Object obj, Class objClass, String name, Class[] cls, Object[] args, boolean setAccessible) {
		try {
			// Only methods declared on objClass itself are found; inherited methods are missed
			// even when public.
			Method m = objClass.getDeclaredMethod(name, cls);
			if (setAccessible) m.setAccessible(true);
			return m.invoke(obj, args);
		} catch (Throwable t) {
			return null;
		}
	}

	public static void setFileName(Object obj, String fName) {
		try {
			// getField only finds public fields; a missing field, null obj or wrong value type is
			// ignored without any trace.
			Field f = obj.getClass().getField("_xm_jspd_filename_0_0");
			f.setAccessible(true);
			f.set(obj, fName);
		} catch (Throwable t) {}
	}

	public static void setXInfo(Object obj, XmXInfo xInfo) {
		try {
			Field f = obj.getClass().getField("_xm_jspd_xinfo_0_0");
			f.setAccessible(true);
			f.set(obj, xInfo);
		} catch (Throwable t) {}
	}
	
	public static void setConnInfo(Object conn, XmConnInfo connInfo) {
		try {
			Field f = conn.getClass().getField("_xm_jspd_conninfo_0_0");
			f.setAccessible(true);
			f.set(conn, connInfo);
		} catch (Throwable t) {}
	}
}
