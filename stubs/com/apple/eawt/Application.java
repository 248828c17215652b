/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves. The calls are accepted and do nothing here.
 */
package com.apple.eawt;

import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.SystemEventListener;

import javax.swing.JMenuBar;

public class Application {
	private static final Application application = new Application();

	public static Application getApplication() {
		return application;
	}

	public void setAboutHandler(AboutHandler handler) {
	}

	public void setQuitHandler(QuitHandler handler) {
	}

	public void setPreferencesHandler(PreferencesHandler handler) {
	}

	public void addAppEventListener(SystemEventListener listener) {
	}

	public void setDefaultMenuBar(JMenuBar menuBar) {
	}

	public void disableSuddenTermination() {
	}
}
