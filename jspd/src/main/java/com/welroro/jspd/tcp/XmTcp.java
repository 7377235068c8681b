/*
 * Holds one TCP connection to the WR server and writes collected metrics to it as a JSON document.
 * Callers append comma-separated entries to the public names and values builders, and send wraps
 * them under the current millisecond time, connecting first when needed. The address and port
 * arrays are static and are refreshed from XmProperties.WR_ADDR on every reconnect.
 */
package com.welroro.jspd.tcp;

import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.config.XmProperties;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class XmTcp {
	private static final int SEC = 1000;
	public StringBuilder names = new StringBuilder();
	public StringBuilder values = new StringBuilder();
	protected BufferedWriter _out;
	private InputStream _in;
	protected Socket _socket;
	protected static InetAddress[] _addr = null;
	protected static int[] _port = null;

	public final synchronized void send() {
		if (connect()) {
			String str = null;
			try {
				// Both builders are inserted verbatim, so their entries must already be valid JSON
				// list items.
				str = "{\"metrics\" : ["+names +"], \"values\" : { \""+ System.currentTimeMillis() +"\" : ["+values + "] }}";
				_out.write(str);
				_out.flush();
			} catch (Throwable t) {
				XmLog.print("Cannot send TCP[" + str + "]", t);
			}
			try {
				// This one-byte read checks that the server is still there. A timeout under the
				// one-second limit is ignored, while end of stream or any other error rebuilds the
				// connection.
				int ret = _in.read();
				if(ret == -1){
					reconnect();
				}
			} catch (SocketTimeoutException st) {
			} catch (Throwable t) {
				reconnect();
			}
		}
	}

	private void retry(XmTcpPacket packet) {
		if (reconnect()) {
			try {
				packet.send(this);
			} catch (Throwable t) {
				disconnect();
			}
		}
	}

	private boolean connect() {
		if (_socket == null || _out == null) {
			reconnect();
		}
		return _socket != null;
	}

	public boolean reconnect() {
		try {
			disconnect();
			_addr = XmUtil.addrArrValue(XmProperties.WR_ADDR, 0);
			_port = XmUtil.portArrValue(XmProperties.WR_ADDR, 1);
			// Only the first address and port are used. An empty port list leaves the socket null,
			// so reconnect returns false.
			if (_port.length > 0) {
				_socket = new Socket(_addr[0], _port[0]);
				_socket.setSoTimeout(SEC);
				_out = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream()));
				_in = _socket.getInputStream();
				XmLog.print("Connected to WR Server at " + _addr[0] + ":" + _port[0]);
				notify();
			}
		} catch (Throwable t) {
			disconnect();
			t.printStackTrace();
		}
		return _socket != null;
	}

	private void disconnect() {
		try {
			if (_out != null)
				_out.close();
			if (_socket != null) {
				XmLog.print("Disconnected from WR Server.");
				_socket.close();
			}
		} catch (Throwable t) {
		} finally {
			_out = null;
			_socket = null;
		}
	}
}
