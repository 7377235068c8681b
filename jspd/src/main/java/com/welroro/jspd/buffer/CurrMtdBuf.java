package com.welroro.jspd.buffer;

//자신의 thread가 수집한 method 현재 정보
public class CurrMtdBuf
{
	/**
	 * Copy of one MtdBuffer's call-pair counters, tagged with the id of the thread that collected
	 * it.
	 */
	public long tid;
	public short sequence;
	public int caller_index, caller_stack;
	public int callee_index, callee_stack;

	public int elapse_time, exec_count, error_count;

	public String param;
}
