package com.solvalio.pdfStudio;

import com.solvalio.pdfStudio.cloud.CloudAccountStore;
import com.solvalio.pdfStudio.cloud.CloudAccountStore.CloudService;
import com.solvalio.pdfStudio.cloud.XodoDriveClient;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;

/**
 * The account sign-in service the program asks whether a user is signed in, and to sign in or out.
 * This build has no sign-in service: the session is never signed in and never subscribed, a sign-in
 * returns false, and no host is reached (the service's address is only what the
 * solvalio.account.url property names; without it there is none). AccountSession, AccountManager,
 * UserAccount and UserSession are other names of this class.
 */
public class XodoAuth {
	/**
	 * The signed-in user; there is none in this build.
	 */
	public static class User {
		private final String name;
		private final String email;
		private final String avatar;

		public User(String name, String email, String avatar) {
			this.name = name;
			this.email = email;
			this.avatar = avatar;
		}

		public String getName() {
			return name;
		}

		public String getEmail() {
			return email;
		}

		public String getAvatar() {
			return avatar;
		}
	}

	private static StudioApp application;
	private static User user;
	private static XodoDriveClient client;

	protected XodoAuth() {
	}

	/**
	 * Called at start: remembers the program; no stored session is taken up.
	 */
	public static void init(StudioApp app) {
		application = app;
	}

	public static boolean isLoggedIn() {
		return user != null;
	}

	public static boolean isSubscribed() {
		return false;
	}

	public static User getUser() {
		return user;
	}

	/**
	 * Signs in; with no sign-in service there is nothing to sign in to.
	 *
	 * @return true when signed in
	 */
	public static boolean loginUser(StudioApp app, Boolean cloudOnly) {
		return isLoggedIn();
	}

	public static boolean login(StudioApp app, Boolean cloudOnly) {
		return loginUser(app, cloudOnly);
	}

	/**
	 * The browser sign-in: it needs the service's address, which this build does not have.
	 */
	public static void startLoginServer(MainWindowApi parent, boolean cloudOnly) {
	}

	public static void logout(StudioApp app, String message) {
		user = null;
	}

	/**
	 * Drops the session and the stored subscription of the account.
	 */
	public static void clearSession(StudioApp app, CloudAccountStore store, String message) {
		if (store != null) {
			store.removeAccounts(CloudService.XodoDrive);
		}
		logout(app, message);
	}

	/**
	 * The service's address, from the solvalio.account.url property; null when it names none.
	 */
	public static String getAuthBaseUrl() {
		return System.getProperty("solvalio.account.url");
	}

	public static synchronized XodoDriveClient getOAuthClient() {
		if (client == null) {
			client = new XodoDriveClient(null, null, null);
		}
		return client;
	}
}
