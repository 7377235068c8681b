/*
 * Keeps every registered method hash in a flat byte array, 20 bytes per index, and orders them
 * with an AVL tree whose nodes are those same indices. Index 0 is the null child, and its height
 * of -1 gives a leaf height 0. insert takes its slot from RegistryMtd.last, so it must run before
 * that counter grows; find returns the index whose bytes match, or 0.
 */
package com.welroro.jspd.buffer;

// thread unsafe

public class RegistryMtdHash
{
	private static int root = 0;
	private static int left[] = new int[RegistryMtd.SIZE];
	private static int right[] = new int[RegistryMtd.SIZE];
	private static int height[] = new int[RegistryMtd.SIZE];
	
	static byte[] hash = new byte[RegistryMtd.SIZE * 20 ];

	static {
		left[0] = -1;
		right[0] = -1;
		height[0] = -1;
	}

	public static void mtdHash(int idx, byte[] dest, int destPos) {
		int fromIdx = idx * 20;
		System.arraycopy( hash, fromIdx, dest, destPos, 20 );
	}

	/**
	 * Renders the 20 bytes as 40 lowercase hex digits.
	 */
	public static String methodHash(int idx)
	{
		int fromIdx = idx * 20;
		StringBuilder sb = new StringBuilder();
		for (int i=fromIdx; i<fromIdx+20; i++)
		{
			sb.append(String.format("%02x", (hash[i]&0xff)));
		}
		return sb.toString();
	}

	/**
	 * i is a byte offset; the new key is compared in place from that offset.
	 */
	static void insert(byte[] b) {
		int i = RegistryMtd.last*20;
		left[RegistryMtd.last] = 0;
		right[RegistryMtd.last] = 0;
		height[RegistryMtd.last] = 0;
		System.arraycopy(b, 0, hash, i, 20);
		root = insert(root, i);
	}

	/**
	 * i is a node index and j the new key's byte offset; a hash equal to one already present is
	 * not linked again.
	 */
	private static int insert(int i, int j) {

		if( i == 0 ) {
			return RegistryMtd.last;
		}
		
		int comp = compareAt( i, j);
		if (comp < 0) {
			left[i] = insert(left[i], j);
			// A left subtree that is two taller is fixed by one rotation when the key went left of
			// the left child, otherwise by a double rotation.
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

	private static int compareAt( int i, int k) {
		int v = 20;
		int r = 0;
		int n = i * 20;
		
		while (v > 0)
		{
			// Bytes are signed, so 0x80 sorts below 0x7f; find uses the same signed difference,
			// which keeps the order consistent.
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
	
	/**
	 * Lifts left child j to the subtree root with i as its right child; callers must store the
	 * returned index.
	 */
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
}
