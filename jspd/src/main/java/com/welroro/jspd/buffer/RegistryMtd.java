/*
 * Gives each class and method name pair a stable index from 1 up to SIZE-1. The names go into
 * RegistryMtdName, a 20-byte hash goes into RegistryMtdHash, and a CRC32 of that hash is kept
 * here. The synchronized methods serialize access to those two unlocked helpers; index 0 means
 * none.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.config.XmProperties;

import org.alravio.weave.ClassWeaver;

// registered packageName, className, methodName

public class RegistryMtd
{
	private final static XmHAS160 HAS160 = new XmHAS160();
	public final static int SIZE = XmProperties.MTD_REGISTRY_SIZE;

	private static int[] crc32 = new int[SIZE];
	
	/**
	 * Next free slot; both helpers read it during insert, so it grows only after both inserts.
	 */
	public static int last = 0x1; // 1~MAX, 0->none
	
	static {
		crc32[0] = 0;
	}

	static public synchronized int getIndex(String className, String methodName, int bit)
	{
		return getIndex(null, className, methodName, bit, false, true);
	}

	static public synchronized int getIndex(ClassWeaver classWriter, String className, String methodName, int bit, boolean exclude, boolean rename)
	{
		int i = RegistryMtdName.find(className, methodName, rename);
		if (i > 0)
			return i;
		// When the table is full, 0 is returned; SIZE 1000 allows indices 1 to 999.
		if (last < SIZE)
		{
			RegistryMtdName.insert(className, methodName, bit, exclude, rename);
			byte[] buffer = HAS160.hash(className, methodName);
			
			crc32[last] = XmCRC32.hash(buffer);
			RegistryMtdHash.insert(buffer);
			return last++;
		}
		return 0;
	}
	
	public static int getCRC32(int index)
	{
		return crc32[index];
	}

	static synchronized public byte[] hash(String s)
	{
		return HAS160.hash(s);
	}

	static public synchronized String[] getNames()
	{
		// All class names come first and all method names after, slot 0 included, so last 3 gives
		// six strings.
		String[] r = new String[last*2];
		System.arraycopy(RegistryMtdName.classNames, 0, r, 0, last);
		System.arraycopy(RegistryMtdName.methodNames, 0, r, last, last);
		return r;
	}

	static public synchronized byte[] getHashes()
	{
		byte[] r = new byte[last*20]; // hashsize : 20
		System.arraycopy(RegistryMtdHash.hash, 0, r, 0, last*20);
		return r;
	}
}
