/*
 * Mutable record of one call edge with its timing, error and SQL fields. equals and hashCode look
 * only at caller and callee index and stack, so records that differ only in timing count as the
 * same key.
 */
package com.welroro.jspd.buffer;

public class MtdBuffer
{
	public boolean dynamic;
	public short sequence;
	public int caller_index, caller_stack;
	public int callee_index, callee_stack;
	public long start_time;
	public int elapse_time, exec_count, error_count;
	public String error;

	public byte[] sqlId;
	public byte[] bind;

	public String param;
	
	@Override
	public boolean equals(Object obj)
	{
		 if (this == obj) return true;
		 if (obj == null || obj.getClass() != this.getClass()) return false;
		 
		 final MtdBuffer elem = (MtdBuffer)obj;
		 return caller_index == elem.caller_index && caller_stack == elem.caller_stack && callee_index == elem.callee_index &&callee_stack == elem.callee_stack; 
	}

	@Override
	public int hashCode()
	{
		// Starts at 17 and multiplies by 31 before adding each of the four fields that equals
		// compares, so equal records hash alike.
		int hash = 17;
		final int prime = 31;
		
		hash = hash * prime + caller_index;
		hash = hash * prime + caller_stack;
		hash = hash * prime + callee_index;
		hash = hash * prime + callee_stack;
		return hash;
	}
}
