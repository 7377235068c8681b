/*
 * Double-buffers transaction data: update fills _collect, sendInit swaps it into _send, send
 * writes it and sendReset clears it, so each cycle must call them in that order.
 */
package com.welroro.jspd.buffer;

import com.welroro.jspd.tcp.XmTcp;
import com.welroro.jspd.tcp.XmTcpPacket;

import java.io.IOException;

public class CurrTxnGbl implements XmTcpPacket
{
	private static CurrTxnData _collect = new CurrTxnData();
	private static CurrTxnData _send = new CurrTxnData();

	public synchronized static void reset()
	{
		_send.reset();
	}
	
	/**
	 * The old send buffer is cleared before it starts collecting.
	 */
	public synchronized static CurrTxnData change()
	{
		CurrTxnData data = _collect;
		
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
		CurrTxnGbl.change();
	}

	public void send(XmTcp socket) throws IOException
	{
		_send.send(socket);
	}
	
	public void sendReset()
	{
		CurrTxnGbl.reset();
	}
}
