/*
 * Collects per-transaction call statistics as a table of MtdBuffer entries, one per
 * caller-to-callee edge, each identified by method index and path hash. ThreadMtdStack calls enter
 * at transaction start, put and update around each call, and leave at the end. transfer then
 * copies the results out and empties the table for reuse from the pool.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmTxnState;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

public class ThreadMtdData {
	private final static int SIZE = XmProperties.MTD_BUFFER_SIZE;

	private Hashtable _mtd = new Hashtable();
	private MtdBuffer _mKey = new MtdBuffer();

	private short _sequence;

	public long _tid;
	public long _stime;
	private int _txnElapse;

	public void enter(long tid) {
		_sequence = 1;
		_tid = tid;
	}

	public void leave(XmTxnState txn) {
		_txnElapse = txn._elpaseTime;
		_stime = txn._stime;
	}

	public synchronized void transfer(CurrTxnData collect) {
		collect.add(_tid, _stime, _txnElapse);
	}

	public synchronized void transfer(CurrMtdData collect) {
		try {
			boolean isJstack = XmTxnState.isCurrTraceTxn( false, "", _txnElapse );

			if (isJstack) {
				Iterator it = _mtd.values().iterator(); 
				while (it.hasNext()) {
					collect.add(_tid, (MtdBuffer)it.next());
				}
			}
		}
		finally {
			// The table is cleared even when nothing is copied or isCurrTraceTxn throws, so a
			// reused object starts empty.
			_mtd.clear();
		}
	}

	public MtdBuffer put(int caller_index, int caller_stack, int callee_index, int callee_stack) {
		MtdBuffer buf;
		_mKey.caller_index = caller_index;
		_mKey.caller_stack = caller_stack;
		_mKey.callee_index = callee_index;
		_mKey.callee_stack = callee_stack;

		// The reused _mKey serves as the lookup probe, so a repeat call allocates no key.
		buf = (MtdBuffer)_mtd.get(_mKey);
		if (buf == null) {
			buf = new MtdBuffer();
			buf.dynamic = false;
			buf.sequence = _sequence++;
			buf.caller_index = caller_index;
			buf.caller_stack = caller_stack;
			buf.callee_index = callee_index;
			buf.callee_stack = callee_stack;
			buf.start_time = System.currentTimeMillis();

			// The size check runs before the put, so the table can reach SIZE + 1 entries. Past
			// that, the buffer is still returned and timed but is never stored or transferred.
			if (_mtd.size() <= SIZE) {
				_mtd.put(buf, buf);
			}
		}
		else {
			buf.start_time = System.currentTimeMillis();
		}
		return buf;
	}

	public void update(MtdBuffer buf, short depth, boolean dynamic, Object err) {
		buf.dynamic = dynamic;
		// Time accumulates across repeat calls of the same edge, because put resets start_time but
		// not elapse_time.
		buf.elapse_time = buf.elapse_time + (int)(System.currentTimeMillis() - buf.start_time);
		buf.exec_count++;

		buf.start_time = 0L;

		if (buf.param != null) {
			buf.error_count++;
			if (buf.error == null) {
				buf.error = buf.param;
			}
		}
		else if (err instanceof Throwable) {
			if (XmProperties.isExcludeException(err)) {	//제외할 Exception일 경우 통계에서 제외
				return;
			}

			buf.error_count++;
			if (depth==0 || (err instanceof SQLException) ||  XmProperties.isIncludeException(err)) {//최상위 요청메소드이거나 SQLException이거나 수집대상 Exception일 경우 에러 수집
				if ("JAVA".equals(XmCommon.JSPD_APP)) {
					buf.error = XmUtil.printStackTrace(err);
				}
				else {
					buf.error = err.toString();
				}
			}
		}
	}
}
