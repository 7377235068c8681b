/*
 * Pools a fixed number of ThreadMtdData objects, created once at class load, between two ring
 * queues: usable, which starts full, and used, which starts empty. Each queue keeps select and
 * insert positions that wrap at SIZE, plus a count. Every access is synchronized on the class.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.config.XmProperties;

public class ThreadMtd {
	private final static int SIZE         = XmProperties.MTD_BUFFER_COUNT;

	private static ThreadMtdData[] list   = new ThreadMtdData[SIZE];

	private static ThreadMtdData[] usable = new ThreadMtdData[SIZE];
	private static int usableSelect       = 0;
	private static int usableInsert       = 0;
	private static int usableCount        = SIZE;

	private static ThreadMtdData[] used   = new ThreadMtdData[SIZE];
	private static int usedSelect         = 0;
	private static int usedInsert         = 0;
	private static int usedCount          = 0;

	static {   
		for (int i = 0; i < SIZE; i++) {
			list[i] = new ThreadMtdData();
			usable[i] = list[i];
		} 
	}

	public synchronized static ThreadMtdData getUsable() {
		if (usableCount > 0) {
			usableCount--;
			ThreadMtdData data = usable[usableSelect++];
			usable[usableSelect-1] = null;
			usableSelect %= SIZE;
			return data;
		}
		// Returns null once every pooled object is out, and ThreadMtdStack then tracks depth only.
		return null;
	}

	public synchronized static void setUsable(ThreadMtdData data) {
		if (data != null) {
			usableCount++;
			usable[usableInsert++] = data;
			usableInsert %= SIZE;
		}
	}

	public synchronized static ThreadMtdData getUsed() {
		if (usedCount > 0) {
			usedCount--;
			ThreadMtdData data = used[usedSelect++];
			used[usedSelect-1] = null;
			usedSelect %= SIZE;
			return data;
		}
		return null;
	}

	public synchronized static void setUsed(ThreadMtdData data) {
		// A null from an empty pool is ignored, so the counts stay matched.
		if (data != null) {
			usedCount++;
			used[usedInsert++] = data;
			usedInsert %= SIZE;
		}
	}
}
