/*
 * Waits for a signal and, once per ACTIVE_PERIOD boundary, clears the socket's name and value
 * buffers, sends GC statistics when GC state is active, drains the used ThreadMtd buffers into the
 * global transaction and method totals, sends those totals, and flushes the socket. XmTcpTimer
 * calls signal every 100 ms with the current time.
 */
package com.welroro.jspd.agent;

import com.welroro.jspd.XmDaemon;
import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.CurrMtdGbl;
import com.welroro.jspd.buffer.CurrTxnGbl;
import com.welroro.jspd.buffer.ThreadMtd;
import com.welroro.jspd.buffer.ThreadMtdData;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmGCState;
import com.welroro.jspd.tcp.XmTcp;
import com.welroro.jspd.tcp.XmTcpGCStat;

/**
 * Jspd TCP 통신 Thread
 */
public class XmTcpSender extends XmDaemon {
	private XmTcp 		  _socket;		/* TCP socket */
	private CurrTxnGbl    _currTxn = new CurrTxnGbl();
	private XmTcpGCStat   _gcStat  = new XmTcpGCStat();
	private CurrMtdGbl    _currMtd = new CurrMtdGbl();
	/**
	 * Boundary time at or after which the next send is due.
	 */
	private long		  _nextTime; 
	
	public XmTcpSender(final XmTcp socket){
		super(5);
		_socket = socket;
		_nextTime = XmUtil.getTimeTrunc(XmProperties.ACTIVE_PERIOD);
	}
	
    public void run(){
		XmLog.print("TCP Sender Thread started.");
		while(true){
		    try{
				final long	 timer = XmUtil.getTimeTrunc(XmProperties.ACTIVE_PERIOD);
				// Sends only when the truncated time has passed _nextTime and falls exactly on a
				// period boundary.
				if (timer > _nextTime && timer % XmProperties.ACTIVE_PERIOD == 0) {
					_socket.names.setLength(0);
					_socket.values.setLength(0);
					if(XmGCState.isAlive()){ // garbage collection state
						_gcStat.sendInit();
						_gcStat.send(_socket);
						_gcStat.sendReset();
					}
					ThreadMtdData data = null;
					try{
						while ((data = ThreadMtd.getUsed())!= null) {
							// Each buffer is folded into both totals before it is handed back for
							// reuse.
							CurrTxnGbl.update(data);
							CurrMtdGbl.update(data);
							ThreadMtd.setUsable(data);
						}
					}finally{
						// Runs even if an update throws, so the buffer taken by getUsed is handed
						// back; after a full pass data is null.
						ThreadMtd.setUsable(data);
					}
					_currTxn.sendInit();
					_currTxn.send(_socket);
					_currTxn.sendReset();
					_currMtd.sendInit();
					_currMtd.send(_socket);
					_currMtd.sendReset();
															
					/***이 영역에 주기에 맞추어 프로그램을 작동을 적어 주면 된다.***/
					_socket.send();
					// Steps forward whole periods until past the current time, so after a stall of
					// several periods only one send happens; with period 5, _nextTime 10 and time
					// 27 it ends at 30.
					do{
						_nextTime += XmProperties.ACTIVE_PERIOD;
					}while(XmUtil.getTimeTrunc(XmProperties.ACTIVE_PERIOD) > _nextTime);
				}
		    }catch(Throwable t){
				// Failures are logged only in TCP debug mode and the loop keeps running.
				if (XmDebug.TCP()) XmLog.print("[XmTcpSender:run]", t);
		    }
			this.waitForSignal();
		}
    }
	/**
	 * Synchronized because notify needs the monitor; times not past _nextTime wake nothing.
	 */
	public synchronized void signal(long time){
		if (time > _nextTime) this.notify();
	}
}
