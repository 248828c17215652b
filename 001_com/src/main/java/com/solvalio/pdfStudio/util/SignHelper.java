package com.solvalio.pdfStudio.util;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * The online e-signature commands (XodoSignSign, XodoSignEmail, XodoSignLogout). The sign-in
 * session is kept in the user's preferences; the signing service itself is a remote one that
 * this installation does not reach, so a sign or send command tells the user so.
 */
public class SignHelper {

	private static final String SESSION_KEY = "SignSession"; //$NON-NLS-1$

	private final Object owner;

	public SignHelper(Object owner) {
		this.owner = owner;
	}

	private static Preferences node() {
		return Preferences.userNodeForPackage(SignHelper.class);
	}

	/**
	 * @return true while no sign-in session is stored
	 */
	public static boolean isLoggedOut() {
		return node().get(SESSION_KEY, null) == null;
	}

	public static boolean isSignedOut() {
		return isLoggedOut();
	}

	/**
	 * The callers show the sign feature and its log out item when this is false, i.e. while a
	 * session is stored: the same test as isLoggedOut.
	 */
	public static boolean isAvailable() {
		return isLoggedOut();
	}

	/**
	 * Ends the sign-in session.
	 */
	public static void logout() {
		node().remove(SESSION_KEY);
	}

	/**
	 * Runs one of the sign commands on the current document.
	 */
	public void run(String command) {
		JOptionPane.showMessageDialog(owner instanceof java.awt.Component ? (java.awt.Component) owner : null,
				"The online signing service (" + command + ") cannot be reached from this installation.", //$NON-NLS-1$ //$NON-NLS-2$
				"Sign", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
	}
}
