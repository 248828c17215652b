/*
 * Handles the command-line forms -register, -uninstall and -unregister for the product license.
 * Each branch loads preferences before reaching the license file and may end the process when
 * bExit is set. Uninstall and unregister delete the license file after calling unregister.
 * unregister posts the license data to a key server and returns its reply only when that reply
 * starts with '0'. openURL appends OS, screen, Java, license-mode and log details to a URL and
 * opens it in a browser.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.common.Logger;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.LicenseFiles;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.cloud.CloudAccountStore;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.settings.ActionSettings;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RegisterUtil {

	/**
	 * Check if the user is trying to register, uninstall or unregister.
	 */
	public static void checkRegistrationArgs(String[] args, boolean bExit) {
		System.setProperty("XodoPDFStudio", "true");

		if (args != null && args.length > 0 && ColorUtil.isEqual("-register", args[0])) {
			// Stays -1 unless a registration call returns, so any failure ends the process with
			// status -1 when bExit is set.
			int exit = -1;
			// Because && binds tighter than ||, the accepted forms are "-register KEY" and
			// "-register KEY -console".
			if (args.length == 2 || args.length == 3 && ColorUtil.isEqual("-console", args[2])) {
				// load Preferences in order to get settingsDir set
				AppSettings.loadPreferences();

				String key = args[1];

				// A 26-character key is first checked locally with Logger.isValidKey and then
				// registered online. A key of any other length goes to
				// LicenseFiles.registerLicense instead.
				if (key.length() == 26) {
					if (Logger.isValidKey(key, (byte) 32)) {

						try {
							// The source tag depends on the caller: "cmdLineRegister" when the
							// process will exit, and "Install" otherwise.
							String expires = LicenseFiles.registerKey(key, "", bExit ? "cmdLineRegister" : "Install");
							exit = 0;
							String msg = "Registration Successful."; //$NON-NLS-1$
							if (expires != null) {
								msg += " Key Expires - " + expires; //$NON-NLS-1$
							}
							System.out.println(msg);
						} catch (IOException e) {
							System.out.println("Problem saving license file: " + e.getMessage()); //$NON-NLS-1$
						} catch (Exception e) {
							// A failed server connection is recognised by an exception message
							// equal to this resource path.
							if (e.getMessage().equals("/resources/ConnectionNotFound.html")) { //$NON-NLS-1$
								System.out.println("There was a problem contacting our servers"); //$NON-NLS-1$
							} else {
								System.out.println("Registration Failed: " + e.getMessage()); //$NON-NLS-1$
							}
						}
					} else {
						System.out.println("Key is invalid"); //$NON-NLS-1$
					}
				} else {
					try {
						String expires = LicenseFiles.registerLicense(key, null);
						exit = 0;
						String msg = "Registration Successful."; //$NON-NLS-1$
						if (expires != null) {
							msg += " Key Expires - " + expires; //$NON-NLS-1$
						}
						System.out.println(msg);
					} catch (Exception e) {
						System.out.println("Registration Failed: " + e.getMessage()); //$NON-NLS-1$
					}
				}
			} else {
				System.out.println("Invalid arguments"); //$NON-NLS-1$
			}
			if (bExit) {
				System.exit(exit);
			}
		} else if (args != null && args.length > 0 && ColorUtil.isEqual("-uninstall", args[0])) { //$NON-NLS-1$
			if (args.length == 1) {
				try {
					AppSettings.loadPreferences();

					// If a license file exists, it is reported as uninstalled and deleted. After a
					// successful delete, the lookup is repeated, and a second license file found
					// there gets the same treatment. Without a license file, any stored
					// subscription session is cleared.
					File f = LicenseFiles.getLicenseFile();
					if (f.exists()) {
						unregister("Uninstall", "Uninstalled", f); //$NON-NLS-1$ //$NON-NLS-2$

						if (f.delete()) {
							f = LicenseFiles.getLicenseFile();
							if (f.exists()) {
								unregister("Uninstall", "Uninstalled", f); //$NON-NLS-1$ //$NON-NLS-2$
								f.delete();
							}
						}
					} else {
						CloudAccountStore credStore = new CloudAccountStore(new File(AppSettings.settingsDir.getAbsolutePath(), "storedcredentials")); //$NON-NLS-1$

						if (credStore.loadSubscription()) {
							XodoAuth.clearSession(null, credStore, null);
						}
					}

				} catch (Exception e) {
					// We are uninstalling, ignore errors
				}
			} else {
				System.out.println("Invalid arguments"); //$NON-NLS-1$
			}
			// Log cleanup runs whether or not the arguments were valid, and uninstall always exits
			// with status 0.
			AppLog.cleanup();
			if (bExit) {
				System.exit(0);
			}
		} else if (args != null && args.length > 0 && ColorUtil.isEqual("-unregister", args[0])) { //$NON-NLS-1$
			if (args.length == 1 || args.length == 2 && ColorUtil.isEqual("-console", args[1])) { //$NON-NLS-1$
				try {
					AppSettings.loadPreferences();

					File f = LicenseFiles.getLicenseFile();
					// A returned status is the server reply starting with '0'. A null status is
					// reported as success.
					String status = unregister("Unregister", "cmdLine Unregistered", f); //$NON-NLS-1$ //$NON-NLS-2$
					if (status != null) {
						System.out.println(status);
					} else {
						System.out.println("Unregistration Successful"); //$NON-NLS-1$
					}
					// The license file is deleted whatever the server replied.
					if (f.delete()) {
						f = LicenseFiles.getLicenseFile();
						if (f.exists()) {
							unregister("Unregister", "cmdLine Unregistered", f); //$NON-NLS-1$ //$NON-NLS-2$
							f.delete();
						}
					}
				} catch (Exception e) {
					System.out.println("There was an issue with unregistration"); //$NON-NLS-1$
				}
			} else {
				System.out.println("Invalid arguments"); //$NON-NLS-1$
			}
			if (bExit) {
				System.exit(0);
			}
		}
	}

	/**
	 * @return the server's response if it starts with '0', otherwise null
	 */
	public static String unregister(String tfSubject, String op, File key) throws PDFException, IOException {
		System.setProperty("XodoPDFStudio", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		String regUrl = "https://keys.vendor.example/pdfstudio/register/unregister.php"; //$NON-NLS-1$

		ActionSettings dict = LicenseFiles.readLicense(key);
		String keyType = dict.get("KeyType"); //$NON-NLS-1$
		if (keyType.startsWith("C") || keyType.startsWith("M")) { //$NON-NLS-1$ //$NON-NLS-2$
			String licKey = dict.get("LicKey"); //$NON-NLS-1$
			String fbStr = "tfFullName=" + UserInfo.getFullName() + "&tfEmail=support@vendor.example&tfSubject=" + tfSubject //$NON-NLS-1$ //$NON-NLS-2$
					+ "&clProduct=PDFStudio&tfQuestions=" + licKey + "&registration=" + dict.toString() + "&log=" + AppLog.getLog(0); //$NON-NLS-1$ //$NON-NLS-2$

			try {
				byte[] status = HttpClient.post(regUrl, LicenseFiles.buildRequestData(dict, op, false));

				try {
					// also submit a copy of the request to the contact form
					HttpClient.post("https://www.vendor.example/Contact.php", fbStr); //$NON-NLS-1$
				} catch (Exception e) {
					// if call fails, just ignore it
				}
				// 48 is the ASCII code of '0', so a reply is returned, decoded as ISO-8859-1, only
				// when its first byte is '0'. An IOException from the main post also yields null.
				if (status != null && status.length > 0 && (status[0] - 48) == 0) {
					return new String(status, 0, status.length, "iso-8859-1"); //$NON-NLS-1$
				}
			} catch (IOException e) {
				return null;
			}
		}

		return null;
	}

	/**
	 *
	 * @param url the url to open
	 *
	 */
	public static void openURL(String url) throws PDFException {
		String info = null;

		try {
			// URLs containing "versInst=Reader" read the log from the viewer's data directory.
			if (url.contains("versInst=Reader")) { //$NON-NLS-1$
				AppLog.logDir = ViewerSettings.dataDir;
			}
			info = AppLog.getLog(1);
			if (info != null) {
				info = info.trim();
				// The log is URL-encoded here, which is why the search term "Professional Version"
				// below is encoded too before the contains check.
				info = b(info);
			}
		} catch (Exception e) {
			// forget it, ignore logging errors
		}

		String res = null;
		try {
			res = ((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth()) + "x" + ((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()); //$NON-NLS-1$
		} catch (Exception e) {
			// leave the resolution out
		}

		String javaVersion = Platform.getJavaVersion() + ", " + Platform.getJavaVendor() + ", " + Platform.getJavaArch(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The mode is "Demo" when no license file exists, followed by "Pro" or "Std". For example,
		// no license plus a Professional log gives "mode=DemoPro".
		url += "&os=" + b(Platform.getOSName()) + (res != null ? "&res=" + b(res) : "") + "&java=" + b(javaVersion) + "&mode=" + (!LicenseFiles.getLicenseFile().exists() ? "Demo" : "")
				+ (info != null && info.contains(b("Professional Version")) ? "Pro" : "Std") + "&log=" + info;

		url = url.substring(0, Math.min(url.length(), 8000)); // keep the URL within 8000 characters

		// Windows and macOS use Platform.openBrowser. Elsewhere the Desktop browse action is used
		// only when supported, and otherwise nothing opens.
		if (Platform.isWindows() || Platform.isMac()) {
			Platform.openBrowser(url);
		} else {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				try {
					Desktop.getDesktop().browse(new URL(url).toURI());
				} catch (IOException | URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Form-encodes the string as UTF-8. If that encoding is reported unsupported, the input is
	 * returned unchanged.
	 */
	private static String b(String str) {
		try {
			return URLEncoder.encode(str, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
