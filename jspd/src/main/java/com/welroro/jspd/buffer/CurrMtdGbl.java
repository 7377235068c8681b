/*
 * Double-buffers method records: update fills _collect, sendInit swaps it in as _send, send writes
 * _send to the socket and sendReset clears it, so each cycle must call them in that order.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.tcp.XmTcp;
import com.welroro.jspd.tcp.XmTcpPacket;

import java.io.IOException;

public class CurrMtdGbl implements XmTcpPacket
{
	private static CurrMtdData _collect = new CurrMtdData();
	private static CurrMtdData _send = new CurrMtdData();

	public synchronized static void reset()
	{
		_send.reset();
	}
	
	/**
	 * The old send buffer is cleared before collectors receive it.
	 */
	public synchronized static CurrMtdData change()
	{
		CurrMtdData data = _collect;
		
		_collect = _send;
		_collect.reset();
		_send = data;
		
		return _send;
	}
	
	public synchronized static void update(ThreadMtdData data)
	{
		data.transfer(_collect);
	}
	
	public void sendInit()
	{
		CurrMtdGbl.change();
	}

	public void send(XmTcp socket) throws IOException
	{
		_send.send(socket);
	}
	
	public void sendReset()
	{
		CurrMtdGbl.reset();
	}
}
