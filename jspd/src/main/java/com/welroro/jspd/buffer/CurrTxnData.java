/*
 * Accumulates finished transactions as start and end time pairs keyed by thread id, plus a count
 * and an elapse total, then writes them and three summary values into a socket's builders.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.tcp.XmTcp;

import java.io.IOException;

public class CurrTxnData
{
	private int sum = 0;
	private int _endCount = 0;
	private StringBuilder names = new StringBuilder();
	private StringBuilder values = new StringBuilder();
	
	public int size()
	{
		return _endCount;
	}

	public void reset()
	{
		sum = 0;
		_endCount = 0;
		names.delete(0, names.length());
		values.delete(0, values.length());
	}
	
	public static void setBeginTxn()
	{
		
	}
	
	public void add(long tid, long stime, int elapse)
	{
		_endCount++;
		// sum is the elapse total behind the average and the rate that send writes.
		sum += elapse;

		if (values.length() > 0)
		{
			names.append(',');
			values.append(',');
		}
		
		names.append("\"jvm_txn_start_time|").append(tid);
		names.append("\",\"jvm_txn_end_time|").append(tid).append('"');

		// End time is start plus elapse, so stime 1000 with elapse 250 gives the values 1000,1250.
		values.append(stime).append(',').append(stime+elapse);
	}
	
	public void send(XmTcp socket) throws IOException
	{
		if (_endCount > 0)
		{
			if (socket.values.length() > 0)
			{
				socket.names.append(',');
				socket.values.append(',');
			}
			socket.names.append(names);
			socket.names.append(",\"jvm_txn_active_count\",\"jvm_txn_elapse\",\"jvm_txn_tps\"");
			socket.values.append(values);
			
			socket.values.append (',').append(_endCount);
			// With elapses 100 and 300 the count is 2, the average 200.0 and the rate 2*1000.0/400
			// = 5.0; a zero sum writes -1.0 instead.
			socket.values.append (',').append((double)sum / _endCount);
			socket.values.append (',');
			
			if (sum > 0)
				socket.values.append((_endCount * 1000.0)/sum); //TPS
			else
				socket.values.append (-1.0);
		}
	}
}
