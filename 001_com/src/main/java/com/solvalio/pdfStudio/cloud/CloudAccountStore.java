/*
 * Keeps cloud sign-in records (service name, refresh and access tokens, user name and subscription
 * fields) as child elements of one ActionSettings tree, stored encrypted in a single file.
 * getStore reads and decrypts the tree on first use and then caches it. Every mutation changes the
 * cached tree and then rewrites the whole file through saveStore. The passphrase is built from the
 * host or macOS computer name plus the login name. loadSubscription copies the XodoDrive record
 * into the grace-period fields; until it runs, lastCheck is 0, so refreshGracePeriod finds far
 * more than 99 days elapsed and does nothing.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.logging.Logger;
import com.solvalio.notes.crypto.CipherException;
import com.solvalio.notes.crypto.CipherStreams;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.settings.ActionSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

public class CloudAccountStore {
	/**
	 * Each constant's serviceName is the exact text stored under the service key and matched by
	 * every lookup, so changing one makes records already saved under the old text unreachable.
	 */
	public enum CloudService {
		GoogleDrive("GoogleDrive"),
		Dropbox("Dropbox"),
		OneDrive("OneDrive"),
		XodoDrive("XodoDrive");
		
		private String serviceName;
		CloudService(String serviceName) {this.serviceName = serviceName;}
	}

	/**
	 * Encrypted credentials file; loadStore deletes it when it cannot be decrypted.
	 */
	private File file;
	
	//Constants
	private static final String ACCOUNT_ELEMENT = "account";
	private static final String SERVICE_KEY = "service";
	private static final String USERNAME_KEY = "username";
	private static final String REFRESH_TOKEN_KEY = "refreshtoken";
	private static final String ACCESS_TOKEN_KEY = "accesstoken";
	private static final String SUBSCRIBED_KEY = "subscribed";
	private static final String REG_ID_KEY = "RegID";
	private static final String CHECK_DATE_KEY = "ChkDate";
	private static final String GRACE_KEY = "Grace";
	
	//Grace period state
	private long lastCheck = 0;
	/**
	 * Days added to lastCheck to give the expiry time; loadSubscription loads it,
	 * refreshGracePeriod recomputes it, and setSubscribed writes 0 to the stored entry only.
	 */
	private int graceDays = 0;
	private String regId = "";
	
	//Max allowable grace period in days
	private static final int MAX_DAYS = 99;
	//Milliseconds per day
	private static final long MILLIS_PER_DAY = 86400000; // 1000 * 60 * 60 * 24
	
	//ActionSettings used to access account info
	private ActionSettings store;
	
	public CloudAccountStore(File file) {
		this.file = file;
	}
	
	/**
	 * Returns the refresh tokens of all records whose service matches, in stored order, even
	 * though the list is named usernames.
	 */
	public List<String> getRefreshTokens(CloudService service) {
		List<String> usernames = new Vector<String>();
		
		for (ActionSettings account : getStore().getChildren()) {
			if (ColorUtil.isEqual(account.get(SERVICE_KEY), service.serviceName))
				usernames.add(account.get(REFRESH_TOKEN_KEY));
		}

		return usernames;
	}
	
	/**
	 * Works like getRefreshTokens but collects user names, and skips records whose user name is
	 * empty, such as those created by addRefreshToken.
	 */
	public List<String> getUsernames(CloudService service) {
		List<String> usernames = new Vector<String>();
		
		for (ActionSettings account : getStore().getChildren()) {
			if (ColorUtil.isEqual(account.get(SERVICE_KEY), service.serviceName)) {
				String u = account.get(USERNAME_KEY);
				if (!ColorUtil.isEmpty(u))
					usernames.add(u);
			}
		}

		return usernames;
	}
	
	public List<String> getLogins(CloudService service) {
		return getUsernames(service);
	}

	public void removeLogins(CloudService service) {
		removeAccounts(service);
	}

	/**
	 * Adds a record holding only the service and the token unless the service already has that
	 * token; the file is written only when a record is added.
	 */
	public void addRefreshToken(CloudService service, String refreshToken) {
		if (!getRefreshTokens(service).contains(refreshToken)) {
			ActionSettings store = getStore();
			ActionSettings account = new ActionSettings(ACCOUNT_ELEMENT);
			account.put(SERVICE_KEY, service.serviceName);
			account.put(REFRESH_TOKEN_KEY, refreshToken);
			store.addChild(account);
			saveStore (store);
		}
	}
	
	/**
	 * Matches on the pair of service and refresh token: a match has its user name replaced and is
	 * saved, and otherwise a new record with all three keys is appended.
	 */
	public void addAccount(CloudService service, String refreshToken, String username) {
		ActionSettings store = getStore();
		
		//Existing account?
		for (ActionSettings account : store.getChildren()) {
			if (ColorUtil.isEqual(account.get(SERVICE_KEY), service.serviceName) && ColorUtil.isEqual(account.get(REFRESH_TOKEN_KEY), refreshToken)) {
				account.put(USERNAME_KEY, username);
				saveStore(store);
				return;
			}
		}
		
		ActionSettings account = new ActionSettings(ACCOUNT_ELEMENT);
		account.put(SERVICE_KEY, service.serviceName);
		account.put(REFRESH_TOKEN_KEY, refreshToken);
		account.put(USERNAME_KEY, username);
		store.addChild(account);
		saveStore (store); 
	}

	/**
	 * Tries the computer-name passphrase first, and on macOS retries a failure with the plain
	 * host-name passphrase. If both fail, the error is logged and the file deleted, so the stored
	 * accounts are gone and an empty root is returned; a missing file also yields an empty root.
	 */
	private ActionSettings loadStore() {
		if (file.exists()) {
			try(InputStream in = new FileInputStream(file);
				InputStream encIn = CipherStreams.openDecrypting(in, getPassphrase(true).toCharArray())) {
				ActionSettings settings = new ActionSettings();
				settings.load(encIn);
				return settings;
			} catch (IOException | CipherException ex) {
				//Retry with the host name instead of the computer name.
				if (Platform.isMac()) {
					try(InputStream in = new FileInputStream(file);
						InputStream encIn = CipherStreams.openDecrypting(in, getPassphrase(false).toCharArray())) {
						ActionSettings settings = new ActionSettings();
						settings.load(encIn);
						return settings;
					} catch (IOException | CipherException ioex) {
						//Suppressed
					}
				}

				Logger.logMessage ("Cannot read the credentials file: " + file.getAbsolutePath());
				Logger.logException(ex);
				file.delete();
			}
		}

		return new ActionSettings("root");
	}
	
	/**
	 * Always encrypts with the computer-name passphrase, so a file that only opened through the
	 * host-name fallback is rewritten under the computer-name one. Write failures are only logged,
	 * and the cached tree keeps the change.
	 */
	private void saveStore(ActionSettings store) {
		try (OutputStream out = new FileOutputStream(file);
			OutputStream encOut = CipherStreams.openEncrypting(out, getPassphrase(true).toCharArray())) {
			store.write(encOut);
		} catch (IOException | CipherException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * The name and the login name are joined with no separator. Any failure running scutil keeps
	 * the host name. UnknownHostException, an IOException, propagates, and loadStore and saveStore
	 * handle it like their other IO failures.
	 */
	private static String getPassphrase(boolean useComputerName) throws UnknownHostException {
		//The passphrase is the host name, or on macOS optionally the computer name, followed by the user name.
		String hostname = InetAddress.getLocalHost().getHostName();
		
		if (useComputerName && Platform.isMac()) {
			try {
				/* ask the system for the computer name */
				Process process = Runtime.getRuntime().exec(new String[]{"scutil", "--get", "ComputerName"});
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					hostname = reader.readLine();
				} finally {
					// Runs even when reading fails, so the scutil process is ended either way.
					process.destroy();
				}
			} catch(Throwable e) {
				//ignore
			}
		}
		
		return hostname + System.getProperty("user.name");
	}

	/**
	 * Saves even when no record matched.
	 */
	public void removeAccounts(CloudService service) {
		ActionSettings store = getStore();
		
		if (store != null) {
			//Remove all matching accounts
			for (ActionSettings account : store.getChildren()) {
				if (ColorUtil.isEqual(account.get(SERVICE_KEY), service.serviceName))
					store.removeChild(account);
			}
			saveStore (store);
		}
	}

	/**
	 * Loads only on the first call; later calls return the same cached tree, so changes made to
	 * the file by others after that are not seen.
	 */
	private ActionSettings getStore() {
		if (store == null)
			store = loadStore();

		return store;
	}
	
	/**
	 * Removes all Dropbox records first and then adds a single new one, so the Dropbox getters
	 * below return this account.
	 */
	public void saveDropboxAccount(String username, String accessToken, String refreshToken) {
		removeAccounts(CloudService.Dropbox);

		ActionSettings store = getStore();
		ActionSettings account = new ActionSettings(ACCOUNT_ELEMENT);

		account.put(SERVICE_KEY, CloudService.Dropbox.serviceName);
		account.put(ACCESS_TOKEN_KEY, accessToken);
		account.put(REFRESH_TOKEN_KEY, refreshToken);
		account.put(USERNAME_KEY, username);
		store.addChild(account);
		
		saveStore (store); 
	}
	
	/**
	 * Returns the access token of the first Dropbox record, or null when there is none.
	 */
	public String getDropboxAccessToken () {
		ActionSettings store = getStore();

		//Existing account?
		for (ActionSettings account : store.getChildren()) {
			if (ColorUtil.isEqual(account.get(SERVICE_KEY), CloudService.Dropbox.serviceName)) {
				return account.get(ACCESS_TOKEN_KEY);
			}
		}
		
		return null;
	}
	
	public String getDropboxRefreshToken () {
		ActionSettings store = getStore();

		//Existing account?
		for (ActionSettings account : store.getChildren()) {
			if (ColorUtil.isEqual(account.get(SERVICE_KEY), CloudService.Dropbox.serviceName)) {
				return account.get(REFRESH_TOKEN_KEY);
			}
		}
		
		return null;
	}

	/**
	 * Copies the first XodoDrive record's registration id, check date and grace days into the
	 * fields and returns its subscribed flag. With no such record the fields keep their values and
	 * false is returned. A missing check date defaults to now plus 30 days.
	 */
	public boolean loadSubscription() {
		ActionSettings store = getStore();
		boolean isReg = false; 
		for (ActionSettings account : store.getChildren()) {
			if (!ColorUtil.isEqual(account.get(SERVICE_KEY), CloudService.XodoDrive.serviceName)) 
				continue;
			regId = account.get(REG_ID_KEY);
			lastCheck = account.getLong(CHECK_DATE_KEY, System.currentTimeMillis() + 30 * MILLIS_PER_DAY);
			graceDays = account.getInt(GRACE_KEY, 0);
			isReg = account.getBoolean(SUBSCRIBED_KEY, "true", "false", false);
			break;
		}
		return isReg;
	}
	
	/**
	 * Subscribing only updates an existing XodoDrive record; without one, nothing changes in
	 * memory and the unchanged store is saved. Unsubscribing deletes the XodoDrive records and
	 * leaves the fields as they are.
	 */
	public void setSubscribed(boolean subscribed, String regId) {
		if (subscribed) {
			for (ActionSettings account : getStore().getChildren()) {
				if (!ColorUtil.isEqual(account.get(SERVICE_KEY), CloudService.XodoDrive.serviceName)) 
					continue;
				account.put(SUBSCRIBED_KEY, Boolean.toString(subscribed));
				this.regId = regId;
				account.put(REG_ID_KEY, regId);
				
				// The next check is 30 days out but no later than the subscription end; an end 10
				// days away makes lastCheck that end time.
				lastCheck = Math.min(System.currentTimeMillis() + 30 * MILLIS_PER_DAY, Long.valueOf(AppSettings.getSubscriptionEnd()));
				account.put(CHECK_DATE_KEY, lastCheck);
				account.putInt(GRACE_KEY, 0);
				break;
			}
			saveStore (getStore());
		} else {
			removeAccounts(CloudService.XodoDrive);
		}

	}
	
	/**
	 * Returns false and changes nothing when 99 or more days have passed or no XodoDrive record
	 * exists. Traced: days 10 gives graceDays 40, so expiry falls 30 days after today; days 50
	 * gives 69, 19 days ahead; days 80 gives 81, one day ahead.
	 */
	public boolean refreshGracePeriod() {
		boolean gracePeriodRefreshed = false;
		// Whole days, truncated toward zero; a lastCheck 30 days ahead gives -30, which yields
		// graceDays 0.
		int days = (int)((System.currentTimeMillis() - lastCheck)/MILLIS_PER_DAY); 
		if (days < MAX_DAYS) {
			for (ActionSettings account : getStore().getChildren()) {
				if (!ColorUtil.isEqual(account.get(SERVICE_KEY), CloudService.XodoDrive.serviceName))
					continue;

				//Up to day 39 the grace period reaches 30 days past today,
				//from day 40 to day 68 it is held at day 69,
				//after that it reaches one day past today.
				if (days <= 39)
					graceDays = days + 30;
				else if (days >= 69)
					graceDays = days + 1;
				else
					graceDays = 69;
				
				account.putInt(GRACE_KEY, graceDays);
				saveStore (getStore());
				gracePeriodRefreshed = true; 
				break;
			}
		}

		return gracePeriodRefreshed;
	}
	
	/**
	 * graceDays is widened to long before the multiply, so 69 days adds 5,961,600,000 ms without
	 * int overflow.
	 */
	public long getExpiryTime() {
		return lastCheck + graceDays*MILLIS_PER_DAY;
	}
	
	public String getRegId() {
		return regId;
	}
}
