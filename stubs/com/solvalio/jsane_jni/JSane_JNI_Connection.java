/*
 * Stand-in for the JSane SANE scanner client, which no registry serves. The native SANE library is
 * not available here, so it is never loaded and opening the connection fails with an IOException
 * that says so.
 */
package com.solvalio.jsane_jni;

import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Connection;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.QProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JSane_JNI_Connection extends JSane_Base_Connection {
	private static String libraryPath;

	public static boolean isLibLoaded() {
		return false;
	}

	public static void loadLib(String path) {
		libraryPath = path;
	}

	@Override
	public void init() throws IOException {
		throw new IOException("The SANE library is not available on this system" + (libraryPath != null ? " (" + libraryPath + ")" : ""));
	}

	@Override
	public List<JSane_Base_Device> getDevices(QProgressDialog progress) {
		return new ArrayList<JSane_Base_Device>();
	}

	@Override
	public void exit() {
	}
}
