/*
 * Stand-in for the JSane SANE scanner client, which no registry serves: a connection to SANE,
 * either over the network or through the native library.
 */
package com.solvalio.uk.org.jsane.JSane_Base;

import com.solvalio.uk.org.jsane.JSane_Exceptions.JSane_Exception;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.QProgressDialog;

import java.io.IOException;
import java.util.List;

public abstract class JSane_Base_Connection {

	/**
	 * Opens the connection; fails with an IOException when SANE cannot be reached.
	 */
	public abstract void init() throws IOException;

	public abstract List<JSane_Base_Device> getDevices(QProgressDialog progress) throws JSane_Exception, IOException;

	public abstract void exit();
}
