/*
 * Keeps XmThread trackers in two parallel arrays indexed by slot. create reuses the first empty
 * slot or one whose thread is no longer alive, and grows both arrays by 200 when none is free.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmLog;

public class XmThreadFactory {
	private static XmThread[] _threads = new XmThread[200];
	/**
	 * getActives returns this array itself; volatile covers the reference, not the elements, and
	 * create may replace it with a larger copy.
	 */
	private static volatile boolean[] _actives = new boolean[200];

	public static synchronized XmThread create() {
		int len = _threads.length;
		for (int i = 0; i < len; i++) {
			if (_threads[i] == null) {
				_threads[i] = new XmThread(i);
				_actives[i] = false;
				return _threads[i];
			}
			if (!_threads[i].isAlive()) {
				_threads[i] = new XmThread(i);
				_actives[i] = false;
				return _threads[i];
			}
		}

		// Reached only when every slot holds a live tracker; dead ones found now are freed, yet
		// the new tracker still goes to the first slot of the enlarged arrays.
		clearDead();

		int count = _threads.length;
		XmLog.print("[XmThreadFactory:create] count =>" + count);

		XmThread[] threads = new XmThread[count + 200];
		System.arraycopy(_threads, 0, threads, 0, count);
		_threads = threads;

		boolean[] actives = new boolean[count + 200];
		System.arraycopy(_actives, 0, actives, 0, count);
		_actives = actives;
		_threads[count] = new XmThread(count);
		_actives[count] = false;

		return _threads[count];
	}

	private static void clearDead() {
		for (int i = 0; i < _threads.length; i++)
			if ((_threads[i] != null) && (!_threads[i].isAlive())) {
				_threads[i] = null;
				_actives[i] = false;
			}
	}

	public static synchronized XmThread getThread(int index) {
		return _threads[index];
	}

	public static boolean[] getActives() {
		return _actives;
	}

	public static synchronized void setActive(int index) {
		_actives[index] = true;
	}

	public static synchronized void setDeactive(int index) {
		_actives[index] = false;
	}
}
