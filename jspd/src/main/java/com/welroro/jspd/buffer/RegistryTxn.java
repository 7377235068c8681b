/*
 * Gives each transaction name an index from 1 up to SIZE-1, storing the name in RegistryTxnName
 * and a 20-byte hash in RegistryTxnHash; 0 means the table is full.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.config.XmProperties;

// Registered Transaction name

public class RegistryTxn
{
	private final static XmHAS160 HAS160 = new XmHAS160();
	public final static int SIZE = XmProperties.TXN_REGISTRY_SIZE;
	
	public static int last = 0x1; // index 1부터 시작
	
	static public synchronized int getIndex(String name)
	{
		int i = RegistryTxnName.find(name);
		if (i > 0)
			return i;
		if (last < SIZE)
		{			
			// Both inserts use last as their slot, so it grows only after them.
			RegistryTxnName.insert(name);

			byte[] buffer = HAS160.hash(name);
			RegistryTxnHash.insert(buffer);
			
			return last++;
		}
		return 0;
	}

	static synchronized public byte[] hash(String s)
	{
		return HAS160.hash(s);
	}

	static public synchronized String[] getNames()
	{
		// Slot 0 is included in the copy.
		String[] r = new String[last];
		System.arraycopy(RegistryTxnName.name, 0, r, 0, last);
		return r;
	}

	static public synchronized byte[] getHashes()
	{
		byte[] r = new byte[last*20]; // hashsize: 20
		System.arraycopy(RegistryTxnHash.hash, 0, r, 0, last*20);
		return r;
	}
}
