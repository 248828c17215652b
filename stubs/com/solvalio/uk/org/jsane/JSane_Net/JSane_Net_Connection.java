/*
 * Stand-in for the JSane SANE scanner client, which no registry serves. No SANE daemon is found
 * here, so opening the connection fails with an IOException that says so.
 */
package com.solvalio.uk.org.jsane.JSane_Net;

import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Connection;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.QProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JSane_Net_Connection extends JSane_Base_Connection {
	private final String host;
	private final int port;

	public JSane_Net_Connection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public void init() throws IOException {
		throw new IOException("No SANE daemon found at " + host + ":" + port);
	}

	@Override
	public List<JSane_Base_Device> getDevices(QProgressDialog progress) {
		return new ArrayList<JSane_Base_Device>();
	}

	@Override
	public void exit() {
	}
}
