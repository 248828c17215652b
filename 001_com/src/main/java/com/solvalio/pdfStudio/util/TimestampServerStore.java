/*
 * Keeps the list of timestamp servers and the default server in static state shared by the whole
 * application, loaded once when the class is initialised. loadServers reads the user's file, then
 * lets reloadServers replace the list with an admin file when one exists, and falls back to the
 * data file if the list is still empty. saveServers writes the list back to the user's file,
 * encrypting passwords with the same seed that readServers uses to decrypt them. Changes made
 * through addServer, removeServer or setDefaultServer stay in memory until saveServers is called.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.notes.util.StringEncryption;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Maintains a list of stored Timestamp servers on the system.
 */
public class TimestampServerStore {
	private static String encryptionSeed = "<encryption-seed>";
	
	private static final String TSA_TAG = "TSA";
	private static final String NAME_KEY = "Name";
	private static final String URL_KEY = "URL";
	private static final String USER_KEY = "User";
	private static final String PASSWORD_KEY = "Password";
	private static final String DEFAULT_KEY = "default";
	private static final String LENGTH_ESTIMATE_KEY = "LengthEstimate";
	
	/**
	 * getServers returns this same Vector, so callers that change it change the store.
	 */
	private static Vector<TimestampServer> servers;
	private static TimestampServer defaultServer;
	private static final String SERVERS_FILE_NAME = "tsas.xml";
	
	static {
		loadServers();
	}
	
	public static final void loadServers() {
		servers = new Vector<TimestampServer>();

		// Read timestamp servers from user's folder.
		try {
			// Errors are printed only in debug mode, so a user file that cannot be read leaves the
			// list as it was without any notice.
			readServers(new File(CertificateUtils.userCertsDir, SERVERS_FILE_NAME));
		} catch (Exception e1) {
			if (Logger.isDebug()) {
				e1.printStackTrace();
			}
		}
		
		// When an admin file exists, it replaces whatever the user file supplied.
		reloadServers();
		
		// Fall back to the default servers file if no servers were loaded
		if (servers.size() == 0) {
			try {
				readServers(AppPreferences.getDataFile(SERVERS_FILE_NAME));
			} catch (Exception e1) {
				if (Logger.isDebug()) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Load the servers from the admin directory.
	 * 
	 * @return True if servers were loaded. False if reading from admin data has
	 *         failed.
	 */
	public final static boolean reloadServers() {
		// If admin servers list is found, reload the servers from there.
		try {
			File f = AppPreferences.getAdminDataFile(SERVERS_FILE_NAME);
			if (!f.exists()) {
				return false;
			}

			// The list is cleared only after the admin file is found, so a missing admin file
			// keeps the current list and default. If reading fails partway, the servers read
			// before the error stay in the list.
			servers.clear();
			defaultServer = null;
			readServers(f);
		} catch (Exception ex) {
			if (Logger.isDebug()) {
				ex.printStackTrace();
			}
			return false;
		}

		return true;
	}

	
	private static void readServers(File f) throws XmlException, IOException {
		
		// A missing file adds no servers and raises no exception.
		if (!f.exists()) {
			return;
		}
		
		ActionSettings pref = new ActionSettings();
		pref.load(f);
		Vector<ActionSettings> v = pref.getChildren();
		for (int a = 0; a < v.size(); a++) {
			String signerName = v.get(a).get(NAME_KEY);
			String url = v.get(a).get(URL_KEY);
			String user = v.get(a).get(USER_KEY);
	
			String password = v.get(a).get(PASSWORD_KEY);
			password = StringEncryption.decrypt(encryptionSeed, password);

			// If more than one entry is marked default, the last one read becomes the default.
			boolean isDefault = v.get(a).getBoolean(DEFAULT_KEY, "true", "false", false);
			// The length estimate falls back to 5500 when an entry has none.
			int lengthEstimate = v.get(a).getInt(LENGTH_ESTIMATE_KEY, 5500);

			TimestampServer nts = new TimestampServer(url, user, password, signerName);
			nts.setLengthEstimate(lengthEstimate);

			servers.add(nts);

			// set as default
			if (isDefault) {
				defaultServer = nts;
			}
		}
	}

	public static final void saveServers() {
		ActionSettings pref = new ActionSettings("root");

		for (int i = 0; i < servers.size(); i++) {
			TimestampServer s = servers.get(i);

			ActionSettings p = new ActionSettings(TSA_TAG);
			p.put(NAME_KEY, s.getDisplayName());
			// The default flag is written from isDefaultServer, which compares each server with
			// defaultServer using equals.
			p.put(DEFAULT_KEY, isDefaultServer(s));
			p.put(URL_KEY, s.getServerURL());
			p.putInt(LENGTH_ESTIMATE_KEY, s.getLengthEstimate());
			// A user and password are written only when the server has a user.
			if (s.getUser() != null) {
				p.put(USER_KEY, s.getUser());

				p.put(PASSWORD_KEY, StringEncryption.encrypt(encryptionSeed, s.getPWD()));
			}

			pref.addChild(p);
		}

		try {
			// mkdir creates only the last directory level. Any IOException while writing is
			// printed and not passed to the caller.
			if (!CertificateUtils.userCertsDir.exists()) {
				CertificateUtils.userCertsDir.mkdir();
			}
			try (FileOutputStream out = new FileOutputStream(new File(CertificateUtils.userCertsDir,
					SERVERS_FILE_NAME))) {
				pref.write(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean addServer(TimestampServer nts, boolean setDefault) {

		// Names must be unique; a duplicate returns false and leaves the list unchanged.
		if (findServer(nts.getDisplayName()) != null) {
			return false;
		}

		servers.add(nts);
		if (setDefault) {
			setDefaultServer(nts);
		}
		
		return true;
	}

	public static void setDefaultServer(TimestampServer s) {
		// The server is not added to the list here.
		defaultServer = s;
	}
	
	public static boolean isDefaultServer(TimestampServer s) {
		if (defaultServer != null && defaultServer.equals(s)) {
			return true;
		}
		
		return false;
	}

	public static void removeServer(TimestampServer s) {
		// defaultServer is not cleared here, so removing the default server leaves it as the value
		// of getDefaultServer.
		servers.remove(s);
	}

	public static Vector<TimestampServer> getServers() {
		return servers;
	}

	public static String getGreeting() {
		return "hello";
	}

	/**
	 * @return the default TimestampServer
	 */
	public static TimestampServer getDefaultServer() {
		return defaultServer;
	}

	/**
	 * Find and return the server with the given name.
	 * 
	 * @param serverName
	 *            Name of the server to find
	 * @return TimestampServer with the indicated name or null if no name
	 *         matches
	 */
	public static TimestampServer findServer(String serverName) {

		// A null name never matches, and names are compared exactly with equals.
		if (serverName != null) {
			for (int i = 0; i < servers.size(); i++) {
				if (serverName.equals(servers.get(i).getDisplayName())) {
					return servers.get(i);
				}
			}
			return null;
		}

		return null;
	}

}
