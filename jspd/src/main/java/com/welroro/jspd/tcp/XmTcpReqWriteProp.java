/*
 * Packet whose send, init and reset hooks do nothing. Its static loadProperty reloads the agent's
 * configuration.
 */
package com.welroro.jspd.tcp;

import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.agent.XmControl;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.state.XmTxnState;
import com.welroro.jspd.x.XmXAddr;
import com.welroro.weave.XmExcProp;
import com.welroro.weave.XmRegistry;

import java.io.IOException;

public class XmTcpReqWriteProp implements XmTcpPacket{
	/**
	 * Reloads XmProperties first, then each component's own settings in a fixed sequence. It ends
	 * with the address-prefix list in XmXAddr.
	 */
	public static void loadProperty() {		
		XmProperties.loadProperty();
		XmImxSys.loadProperty();
		XmLog.loadProperty(0);
		XmControl.loadProperty();
		XmTxnState.loadProperty();
		XmRegistry.loadProperty();
		XmExcProp.loadProperty();
		XmXAddr.loadProperty();
	}

	public void sendInit() {
	}

	public void send(XmTcp socket) throws IOException {
	}

	public void sendReset() {
	}

}
