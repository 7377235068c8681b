/*
 * Hooks each packet implements: initialise, send through an XmTcp connection, and reset.
 */
package com.welroro.jspd.tcp;

public interface XmTcpPacket {
	void sendInit();
	void send(XmTcp socket) throws Exception;
	void sendReset();
}
