/*
 * Holds copies of per-thread method records and writes them into a socket's builders as a quoted
 * name list and a matching value list. add filters an MtdBuffer and copies it into a CurrMtdBuf;
 * send walks the copies and turns each callee and caller index into class name, method name and
 * bit through RegistryMtdName. CurrMtdGbl owns two instances and swaps them, so one collects while
 * the other is sent.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.tcp.XmTcp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CurrMtdData
{
	/**
	 * add, size and clear each lock the list on their own; every entry is a CurrMtdBuf.
	 */
	private List _list = Collections.synchronizedList(new ArrayList());
	
	public int size()
	{
		return _list.size();
	}
	
	public void reset()
	{
		_list.clear();
	}
	
	public void add(long tid, MtdBuffer buf)
	{
		// Unless METHOD_DEBUG is set, a dynamic record with zero elapse and zero errors is
		// dropped; for example elapse 0 with errors 0 is skipped, while elapse 0 with one error is
		// kept.
		if (!XmProperties.METHOD_DEBUG)
			if (buf.dynamic == true && buf.elapse_time == 0 && buf.error_count == 0)
				return;
		
		// Fields are copied so the source record can change after this call without altering the
		// queued entry; param is shared by reference.
		CurrMtdBuf sbuf = new CurrMtdBuf();
		
		sbuf.tid = tid;
		sbuf.sequence = buf.sequence;
		sbuf.caller_index = buf.caller_index;
		sbuf.caller_stack = buf.caller_stack;
		sbuf.callee_index = buf.callee_index;
		sbuf.callee_stack = buf.callee_stack;
		
		sbuf.elapse_time = buf.elapse_time;
		sbuf.exec_count = buf.exec_count;
		sbuf.error_count = buf.error_count;
		
		sbuf.param = buf.param;
		
		_list.add(sbuf);
	}
	
	public void send(XmTcp socket) throws IOException
	{
		// An empty list appends nothing, not even a comma.
		if (_list.size() == 0)
			return;
		
		Iterator it = _list.iterator();
		CurrMtdBuf buf;
		
		while (it.hasNext())
		{
			buf = (CurrMtdBuf)it.next();
			// Each entry adds nine keys of the form name|tid|sequence, so tid 12 and sequence 3
			// give "jvm_txn_class_name|12|3"; every key starts with a comma, so something must
			// already be written to the builders.
			socket.names.append(",\"jvm_txn_class_name|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_method_name|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_method_type|").append(buf.tid).append('|').append(buf.sequence);
			
			socket.names.append("\",\"jvm_txn_caller_class_name|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_caller_method_name|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_caller_method_type|").append(buf.tid).append('|').append(buf.sequence);
			
			socket.names.append("\",\"jvm_txn_elapse_time|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_exec_count|").append(buf.tid).append('|').append(buf.sequence);
			socket.names.append("\",\"jvm_txn_error_count|").append(buf.tid).append('|').append(buf.sequence).append('"');
			
			// Nine values follow in the same order as the keys; bits are written unquoted, and
			// index 0 resolves to "<<undefined>>" with bit 0.
			socket.values.append(",\"").append(RegistryMtdName.getClassName(buf.callee_index));
			socket.values.append("\",\"").append(RegistryMtdName.getMethodName(buf.callee_index));
			socket.values.append("\",").append(RegistryMtdName.getBit(buf.callee_index));
			
			socket.values.append(",\"").append(RegistryMtdName.getClassName(buf.caller_index));
			socket.values.append("\",\"").append(RegistryMtdName.getMethodName(buf.caller_index));
			socket.values.append("\",").append(RegistryMtdName.getBit(buf.caller_index));
			
			socket.values.append(",").append(buf.elapse_time);
			socket.values.append(',').append(buf.exec_count);
			socket.values.append(',').append(buf.error_count);
		}
	}
}
