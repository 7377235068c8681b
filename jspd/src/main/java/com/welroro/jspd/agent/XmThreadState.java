/*
 * Maps a thread's Thread.State to a small byte code, probing once at class load whether
 * Thread.State exists so the mapping degrades on older runtimes; it also holds byte codes for
 * connection, statement and result-set events.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmConst;

public class XmThreadState {
	/**
	 * Computed once during class initialization, so each getState call only compares a byte.
	 */
	private static final byte JDK = isJdk();

	public static final byte CONN_OPEN = 60;
	public static final byte CONN_CLOSE = 61;
	public static final byte STMT_OPEN = 62;
	public static final byte STMT_EXECUTE = 63;
	public static final byte STMT_CLOSE = 64;
	public static final byte RS_OPEN = 65;
	public static final byte RS_NEXT = 66;
	public static final byte RS_CLOSE = 67;
	/**
	 * These six codes match Thread.State ordinals 0 to 5; XmThread.isAlive compares against NEW.
	 */
	public static final byte NEW = 0;
	public static final byte RUNNABLE = 1;
	public static final byte BLOCKED = 2;
	public static final byte WAITING = 3;
	public static final byte TIMED_WAITING = 4;
	public static final byte TERMINATED = 5;

	/**
	 * Returns 15 when Thread.State can be referenced and 14 when that throws, so getState never
	 * touches Thread.State otherwise.
	 */
	private static byte isJdk() {
		try {
			// Only referencing the enum matters; the ordinal value is discarded.
			Thread.State.BLOCKED.ordinal();
			return XmConst.JDK_VER15;
		} catch (Throwable t) {
		}
		return XmConst.JDK_VER14;
	}

	public static byte getState(Thread thread) {
		// With 14, Thread.getState is never called.
		if (JDK == XmConst.JDK_VER15) {
			Thread.State state = thread.getState();
			if (state.equals(Thread.State.NEW))
				return NEW;
			if (state.equals(Thread.State.RUNNABLE))
				return RUNNABLE;
			if (state.equals(Thread.State.BLOCKED))
				return BLOCKED;
			if (state.equals(Thread.State.WAITING))
				return WAITING;
			if (state.equals(Thread.State.TIMED_WAITING))
				return TIMED_WAITING;
			if (state.equals(Thread.State.TERMINATED)) {
				return TERMINATED;
			}
		}
		// Any unmatched state, or the 14 case, is reported as 1 (RUNNABLE).
		return RUNNABLE;
	}
}
