/*
 * Stores each registered method's class name, package, method name, bit, exclude flag and rename
 * flag in parallel arrays indexed by registry slot. Slots are found through an AVL tree over those
 * same indices. Keys are ordered first by rename flag, with all unrenamed entries below renamed
 * ones, then by class name and method name, so the same pair registered under both flags gets two
 * slots. Index 0 is the null child and a placeholder entry. insert takes its slot from
 * RegistryMtd.last and is called under RegistryMtd's lock.
 */
package com.welroro.jspd.buffer;

import com.welroro.weave.XmExcProp;

import java.util.BitSet;

// thread unsafe

public class RegistryMtdName {

	private static int root = 0;
	private static int left[] = new int[RegistryMtd.SIZE];
	private static int right[] = new int[RegistryMtd.SIZE];
	private static int height[] = new int[RegistryMtd.SIZE];
	
	/**
	 * Package is the class name up to its last '/', so "com/foo/Bar" gives "com/foo"; a name with
	 * no '/' leaves it null.
	 */
	static String[] packageNames = new String[RegistryMtd.SIZE];
	static String[] classNames = new String[RegistryMtd.SIZE];
	static String[] methodNames = new String[RegistryMtd.SIZE];
	static int[] bits = new int[RegistryMtd.SIZE];
	static boolean[] excludes = new boolean[RegistryMtd.SIZE];
	static boolean[] renames = new boolean[RegistryMtd.SIZE];
	static BitSet sent = new BitSet( RegistryMtd.SIZE );
	
	static {
		left[0] = -1;
		right[0] = -1;
		height[0] = -1;
		// Lookups with index 0 therefore yield "<<undefined>>" and bit 0 rather than null.
		packageNames[0] = classNames[0] = methodNames[0] = "<<undefined>>";
		bits[0] = 0;
		excludes[0] = false;
		renames[0] = false;
	}

	public static String getClassName(int index)
	{
		return classNames[index];
	}
	
	public static String getMethodName(int index)
	{
		return methodNames[index];
	}
	
	public static int getBit(int index)
	{
		return bits[index];
	}

	public static boolean isExclude(int index)
	{
		return excludes[index];
	}
	
	static void insert(String className, String methodName, int bit, boolean exclude, boolean rename) {
		
		int i = RegistryMtd.last;
		left[i] = 0;
		right[i] = 0;
		height[i] = 0;
		
		int ix = className.lastIndexOf('/');
		if (ix > -1)
		{
			packageNames[i] = className.substring(0, ix);
		}
		classNames[i] = className;
		methodNames[i] = methodName;
		bits[i] = bit;
		excludes[i] = exclude;
		renames[i] = rename;

		root = insert(root, className, methodName, bit, exclude, rename);
	}
	
	/**
	 * Recurses down to an empty child, returns the new slot there and rebalances on the way back;
	 * an equal key returns i unchanged.
	 */
	private static int insert(int i, String c, String m, int b, boolean e, boolean rename) {
		if( i == 0 ) {
			return RegistryMtd.last;
		}
		
		int comp;
		// When the rename flags differ, a renamed key compares as larger and a plain one as smaller.
		// find applies the same rule.
		if (rename == renames[i])
		{
			if ((comp=(c.compareTo(classNames[i]))) == 0)
				comp = m.compareTo(methodNames[i]);
		}
		else
			comp = rename ? 1 : -1;
		
		if (comp < 0) {
			left[i] = insert(left[i], c, m, b, e, rename);
			if ((height[left[i]] - height[right[i]]) == 2) {
				// The key is compared again with the heavy child to tell left-left, which needs
				// one rotation, from left-right, which needs two.
				if (rename == renames[left[i]])
				{
					if ((comp=(c.compareTo(classNames[left[i]]))) == 0)
						comp = m.compareTo(methodNames[left[i]]);
				}
				else
					comp = rename ? 1 : -1;
	            if (comp < 0)
	            	i = rotateLeft(i);
	            else
	            {
	            	left[i] = rotateRight(left[i]);
	            	i = rotateLeft(i);
	            }
		    }
	        height[i] = max( height[left[i]], height[right[i]] ) + 1;
		} else if (comp > 0) {
			right[i] = insert(right[i], c, m, b, e, rename);
			if ((height[right[i]] - height[left[i]]) == 2) {
				if (rename == renames[right[i]])
				{
					if ((comp=(c.compareTo(classNames[right[i]]))) == 0)
						comp = m.compareTo(methodNames[right[i]]);
				}
				else
					comp = rename ? 1 : -1;
	            if (comp > 0)
	            	i = rotateRight(i);
	            else
	            {
	            	right[i] = rotateLeft(right[i]);
	            	i = rotateRight(i);
	            }
		    }
			height[i] = max( height[left[i]], height[right[i]] )+1;
		}
		return i;
	}
	
	static int find(String c, String m, boolean rename) {
		return find(root, c, m, rename);
	}
	
	/**
	 * Walks down iteratively with the same ordering as insert; 0 means not found.
	 */
	private static int find(int i, String c, String m, boolean rename) {
		int comp;
		while (i > 0) {
			if (rename == renames[i])
			{
				if ((comp=(c.compareTo(classNames[i]))) == 0)
					comp = m.compareTo(methodNames[i]);
			}
			else
				comp = rename ? 1 : -1;
			
			if (comp < 0)
				i = left[i];
			else if (comp > 0)
				i = right[i];
			else
				return i;
		}
		return 0;
	}
	
	private static int rotateLeft( int i )
	{
		int j = left[i];
		left[i] = right[j];
		right[j] = i;
		height[i] = max( height[left[i]], height[right[i]] ) + 1; // 새로만든 오른쪽 subtree의 새로운 height값
	    height[j] = max( height[left[j]], height[i] ) + 1;   // 회전하고 나서 왼쪽 subtree의 새로운 height값
	    return j;	// new root
	}
	
	private static int rotateRight( int i )
	{
		int j = right[i];
		right[i] = left[j];
		left[j] = i;
		height[i] = max( height[left[i]], height[right[i]] ) + 1;
	    height[j] = max( height[right[j]], height[i] ) + 1;
	    return j;	// new root
	}
	
	private static int max(int a, int b) { return a>b?a:b; }
	
	/**
	 * Recomputes exclude flags for slots 0 to last-1 from XmExcProp.isTarget; a null class name
	 * gets false.
	 */
	public static void applyExclude() {
		for (int i=0; i<RegistryMtd.last; i++)
		{
			excludes[i] = false;
			if (classNames[i] != null)
				excludes[i] = XmExcProp.isTarget(classNames[i]);
		}
	}
}
