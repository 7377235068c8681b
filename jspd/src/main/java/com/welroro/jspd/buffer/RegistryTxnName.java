/*
 * Maps transaction names to the slot numbers RegistryTxn hands out. Names live in parallel static
 * arrays, and the slots are linked into an AVL tree ordered by name so that find can look a name
 * up. Slot 0 is a sentinel that stands for both an empty child link and not found, and its height
 * of -1 gives each leaf a height of 0.
 */
package com.welroro.jspd.buffer;

public class RegistryTxnName {
	private static int root = 0;
	private static int[] left = new int[RegistryTxn.SIZE];
	private static int[] right = new int[RegistryTxn.SIZE];
	private static int[] height = new int[RegistryTxn.SIZE];

	static String[] name = new String[RegistryTxn.SIZE];
	static long[] time = new long[RegistryTxn.SIZE];
	static String[] file = new String[RegistryTxn.SIZE];

	static {
		left[0] = -1;
		right[0] = -1;
		height[0] = -1;
		name[0]   = "<<undefined>>";
		time[0]   = 0L;
	}
	
	public static String getTxnName(int txn_index) { return name[txn_index]; }
	public static long   getTxnTime(int txn_index) { return time[txn_index]; }
	public static String getTxnFile(int txn_index) { return file[txn_index]; }
	public static void setTxnTime(int txn_index, long txn_time) { time[txn_index] = txn_time; }
	public static void setTxnFile(int txn_index, String txn_file) { file[txn_index] = txn_file; }

	static void insert(String txn_name) {
		// RegistryTxn.last must already name the free slot, which is filled as a leaf before it is
		// linked in.
		int pos = RegistryTxn.last;
		left[pos] = 0;
		right[pos] = 0;
		height[pos] = 0;
		name[pos] = txn_name;
		time[pos] = 0;
		root = insert(root, txn_name);
	}

	// AVL insertion keyed by transaction name
	private static int insert(int idx, String name_buf) {
		if (idx == 0) {
			return RegistryTxn.last;
		}

		int cmp = name_buf.compareTo(name[idx]);
		if (cmp < 0) {
			left[idx] = insert(left[idx], name_buf);
			if (height[left[idx]] - height[right[idx]] == 2) {
				if (name_buf.compareTo(name[left[idx]]) < 0) {
					idx = rotateLeft(idx);
				}
				else {
					left[idx] = rotateRight(left[idx]);
					idx = rotateLeft(idx);
				}
			}
			height[idx] = max(height[left[idx]], height[right[idx]]) + 1;
		}
		else if (cmp > 0) {
			right[idx] = insert(right[idx], name_buf);
			// Example: inserting a, b and c into slots 1 to 3 leaves slot 1 with right height 1
			// against left height -1. Since c sorts after b, one rotateRight lifts slot 2 to the
			// root.
			if (height[right[idx]] - height[left[idx]] == 2) {
				if (name_buf.compareTo(name[right[idx]]) > 0) {
					idx = rotateRight(idx);
				}
				else {
					right[idx] = rotateLeft(right[idx]);
					idx = rotateRight(idx);
				}
			}
			height[idx] = max(height[left[idx]], height[right[idx]]) + 1;
		}
		// An equal name changes nothing, so find keeps returning the earlier slot.
		return idx;
	}
	
	static int find(String name_buf) {
		int idx = root;
		int cmp;
		while (idx > 0) {
			cmp = name_buf.compareTo(name[idx]);
			if (cmp < 0) {
				idx = left[idx];
			}
			else if (cmp > 0) {
				idx = right[idx];
			}
			else {
				return idx;
			}
		}
		return 0;
	}

	private static int rotateLeft(int idx) {
		int child = left[idx];
		left[idx] = right[child];
		right[child] = idx;
		// The height of idx is recomputed first because the lifted child's height depends on it.
		height[idx] = max(height[left[idx]], height[right[idx]]) + 1;
		height[child] = max(height[left[child]], height[idx]) + 1;
		return child;
	}

	private static int rotateRight(int idx) {
		int child = right[idx];
		right[idx] = left[child];
		left[child] = idx;
		height[idx] = max(height[left[idx]], height[right[idx]]) + 1;
		height[child] = max(height[right[child]], height[idx]) + 1;
		return child;
	}

	private static int max(int l, int r) {
		return (l > r) ? l : r;
	}
}
