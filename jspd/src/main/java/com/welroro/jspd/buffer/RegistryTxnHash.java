/*
 * Works like the method hash tree but is sized by RegistryTxn.SIZE and takes new slots from
 * RegistryTxn.last. 20-byte hashes sit at index*20 in a flat array, tree nodes are those indices,
 * and index 0 is the null child with height -1. insert must run before RegistryTxn.last grows;
 * find matches 20 bytes of s from offset d and returns the index, or 0.
 */
package com.welroro.jspd.buffer;

// thread unsafe

public class RegistryTxnHash
{
	private static int root = 0;
	private static int left[] = new int[RegistryTxn.SIZE];
	private static int right[] = new int[RegistryTxn.SIZE];
	private static int height[] = new int[RegistryTxn.SIZE];
	
	static byte[] hash = new byte[RegistryTxn.SIZE * 20 ];

	static {
		left[0] = -1;
		right[0] = -1;
		height[0] = -1;
	}

	/**
	 * h must hold at least 20 bytes; i is the byte offset of the new slot.
	 */
	static void insert(byte[] h) {
		int i = RegistryTxn.last*20;
		left[RegistryTxn.last] = 0;
		right[RegistryTxn.last] = 0;
		height[RegistryTxn.last] = 0;
		System.arraycopy(h, 0, hash, i, 20);
		root = insert(root, i);
	}

	/**
	 * j is the new key's byte offset; a hash already present is not linked again.
	 */
	private static int insert(int i, int j) {

		if( i == 0 ) {
			return RegistryTxn.last;
		}
		
		int comp = compareAt( i, j);
		if (comp < 0) {
			left[i] = insert(left[i], j);
			if ((height[left[i]] - height[right[i]]) == 2) {
	            int c = compareAt(left[i], j);
	            if (c < 0)
	            	i = rotateLeft(i);
	            else
	            {
	            	left[i] = rotateRight(left[i]);
	            	i = rotateLeft(i);
	            }
		    }
	        height[i] = max( height[left[i]], height[right[i]] ) + 1;
		} else if (comp > 0) {
			right[i] = insert(right[i], j);
			// A right subtree that is two taller is fixed by one rotation when the key went right
			// of the right child, otherwise by a double rotation.
			if ((height[right[i]] - height[left[i]]) == 2) {
	            int c = compareAt(right[i], j);
	            if (c > 0)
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

	private static int compareAt(int i, int k) {
		int v = 20;
		int r = 0;
		int n = i * 20;
		
		while (v > 0)
		{
			// This is a signed byte difference, the same one find uses, so both walk the tree in
			// the same order.
			r = hash[k] - hash[n];
			if (r != 0)
				break;
			--v;
			++k;
			++n;
		}
		return r;
	}
	
	
	public final static int find(byte[] s, int d) {
		return find(root, s, d);
	}

	private static int find(int i, byte[] s, int d) {
		int sIdx, rIdx, c, l;
		while (i > 0) {
			sIdx = d;
			rIdx = i*20;
			c = 0;
			for (l=20; l>0; sIdx++, rIdx++, l--)
				if ((c=(s[sIdx]-hash[rIdx]))!=0)
					break;
			if (c < 0)
				i = left[i];
			else if (c > 0)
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
	
	/**
	 * Lifts right child j to the subtree root with i as its left child; j's height is computed
	 * after i's because it depends on it.
	 */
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
}
