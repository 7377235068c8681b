/*
 * Tracks one thread's method call stack within a transaction and reports each call edge to a
 * pooled ThreadMtdData. The current frame and its parent live in fields, while the arrays save the
 * grandparent values at each depth; enter shifts values down one level and leave shifts them back.
 * Each frame carries a running CRC32 over the method CRCs of its whole path, and the complement of
 * that CRC32 identifies the call path. enterTxn must run first, and without a pooled data object,
 * calls only move depth.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmTxnState;

public class ThreadMtdStack {
	private final static int SIZE = XmProperties.MTD_STACK_SIZE;

	private boolean[] method_dynamic = new boolean[SIZE];
	private short[] method_seq = new short[SIZE];
	private int[] method_crc32 = new int[SIZE];
	private int[] method_index = new int[SIZE];
	private int[] method_stack = new int[SIZE];
	private byte[] method_state = new byte[SIZE];
	private MtdBuffer[] method_buffer = new MtdBuffer[SIZE];

	private short depth;
	private boolean dynamic;
	private short sequence;
	private int crc32;
	private int index;
	private int stack;
	private byte state;
	private MtdBuffer buffer;

	private boolean parentDynamic;
	private short parentSeq;
	private int parentCrc32;
	private int parentIndex;
	private int parentStack;
	private byte parentState;
	private MtdBuffer parentBuffer;

	private XmTxnState txn;
	private ThreadMtdData data;

	public void enterTxn(XmTxnState txnState) {
		txn = txnState;
		if (data==null) {
			data = ThreadMtd.getUsable();
		}
		if (data != null) {
			data.enter(txn._tid);
		}
		depth = 0;
		dynamic = false;
		sequence = 1;
		crc32 = 0xFFFFFFFF;
		index = 0;
		stack = 0;
		state = 1;
		buffer = null;
		parentDynamic = false;
		parentSeq = 1;
		parentCrc32 = 0x00000000;
		parentIndex = 0;
		parentStack = 0;
		parentState = 1;
		parentBuffer = null;
	}

	public void leaveTxn(Object err, XmTxnState txn) {
		buffer = null;
		parentBuffer = null;
		for (int i = 0; i < method_buffer.length; i++) {
			method_buffer[i] = null;
		}
		if (data != null) {
			data.leave(txn);
		}
		ThreadMtd.setUsed(data);
		throwTxn(err);
		txn = null;
		// Nulled so the next enterTxn takes a fresh object from the pool.
		data = null;
	}

	public void throwTxn(Object err) {}

	public void enter(boolean weave, int methodIndex) {
		// Passes the current state on, so the callee inherits its caller's state.
		enter(weave, methodIndex, state);
	}

	public synchronized void enter(boolean weave, int methodIndex, byte methodState) {
		int crc;
		if (data != null) {
			// Past SIZE frames nothing is pushed but depth still counts, and leave skips the same
			// depths. With SIZE 3, for example, the fourth nested call is neither pushed nor
			// popped.
			if (depth >= 0 && depth < SIZE) {
				// push current method info
				method_dynamic[depth] = parentDynamic;
				parentDynamic = (depth > 1) && dynamic;
				dynamic = weave;

				method_crc32[depth] = parentCrc32;
				parentCrc32 = crc32;
				crc = RegistryMtd.getCRC32(methodIndex);
				// Feeds the method's CRC into the path checksum one byte at a time, high byte
				// first; the mask keeps only the low eight bits of each table index.
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 24)) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 16)) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 8 )) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 0 )) & 0x000000FF];

				method_index[depth] = parentIndex;
				parentIndex = index;
				index = methodIndex;
				method_stack[depth] = parentStack;
				parentStack = stack;
				stack = ~crc32;
				method_state[depth] = parentState;
				parentState = state;
				state = methodState;
				method_buffer[depth] = parentBuffer;
				parentBuffer = buffer;

				buffer = data.put(parentIndex, parentStack, this.index, this.stack);
				method_seq[depth] = parentSeq;
				parentSeq = sequence;
				sequence = buffer.sequence;
			}
		}
		depth++;
	}

	public synchronized void leave(Object obj, Object err) {
		depth--;
		if (data != null) {
			if (depth >= 0 && depth < SIZE) {
				if (buffer != null) {
					data.update(buffer, depth, dynamic, err);
				}
				// A frame that was not dynamic clears the flag instead of restoring the parent's.
				if (dynamic) {
					dynamic = parentDynamic;
				}
				else {
					dynamic = false;
				}
				sequence = parentSeq;
				crc32 = parentCrc32;
				index = parentIndex;
				stack = parentStack;
				state = parentState;
				buffer = parentBuffer;

				parentDynamic = method_dynamic[depth];
				parentSeq = method_seq[depth];
				parentCrc32 = method_crc32[depth];
				parentIndex = method_index[depth];
				parentStack = method_stack[depth];
				parentState = method_state[depth];
				parentBuffer = method_buffer[depth];
			}
		}
	}

	public synchronized void enterLeave(int methodIndex) {
		int crc;
		MtdBuffer buf;
		if (data != null) {
			if (depth >= 0 && depth < SIZE) {
				// add current method buffer
				int saved = crc32;
				crc = RegistryMtd.getCRC32(methodIndex);
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 24)) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 16)) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 8 )) & 0x000000FF];
				crc32 = (crc32 >>> 8) ^ XmCRC32.table[(crc32 ^ (crc >> 0 )) & 0x000000FF];
				int curr_index = methodIndex;
				int curr_stack = ~crc32;
				crc32 = saved;

				buf = data.put(this.index, this.stack, curr_index, curr_stack);
				data.update(buf, depth, false, null);
			}
		}
	}

	public short getDepth() {
		return depth;
	}

	public short getSequence() {
		return sequence;
	}

	public int getElapseTime() {
		int elapse_time = 0;
		if (data != null && buffer != null) {
			elapse_time = (int)(System.currentTimeMillis() - buffer.start_time);
		}
		return elapse_time;
	}

	public void setParamMethod(Object[] param) {
		if (data != null && buffer != null) {
			// update counts any buffer with param set as an error and keeps param as its first
			// error text.
			buffer.param = XmUtil.getParamData(param);
		}
	}
}
