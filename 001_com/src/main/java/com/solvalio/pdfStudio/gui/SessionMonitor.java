package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.AccountSession;

import javax.swing.Timer;

/**
 * Watches the account session while the editor runs: every few minutes the account menu is
 * brought in line with the session's sign-in state.
 */
public class SessionMonitor {

	private static final int INTERVAL = 5 * 60 * 1000;

	private static StudioApp app = null;
	private static Timer timer = null;
	private static boolean signedIn = false;

	private SessionMonitor() {
	}

	public static void attach(StudioApp application) {
		app = application;
	}

	public static synchronized void start() {
		if (timer != null) {
			return;
		}
		signedIn = AccountSession.isLoggedIn();
		timer = new Timer(INTERVAL, e -> check());
		timer.start();
	}

	private static void check() {
		boolean now = AccountSession.isLoggedIn();
		if (now != signedIn && app != null) {
			signedIn = now;
			StudioApp.resetAccountMenu();
		}
	}
}
