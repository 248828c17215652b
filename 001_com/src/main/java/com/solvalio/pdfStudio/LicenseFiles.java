package com.solvalio.pdfStudio;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * The licence file of this copy and the requests around it: registration, import of a licence
 * file, a licence request file, and the network (MAC) addresses that identify the machine.
 * <p>
 * The tree holds no key scheme and no licence server, so every registration and every imported
 * licence is refused and the program runs as an unregistered copy.
 */
public class LicenseFiles {

	private static final String LICENSE_FILE = "license.xml"; //$NON-NLS-1$

	private static final String REFUSED = "No licence server is configured; the key was not accepted."; //$NON-NLS-1$

	private LicenseFiles() {
	}

	public static File getLicenseFile() {
		return new File(AppDirectories.getSettingsPath(), LICENSE_FILE);
	}

	public static String getLicensePath() {
		return getLicenseFile().getPath();
	}

	public static ActionSettings readSettings(String path) throws IOException {
		ActionSettings settings = new ActionSettings();
		settings.load(new File(path));
		return settings;
	}

	public static ActionSettings readLicense(File file) throws IOException {
		return readSettings(file.getPath());
	}

	/**
	 * Registers a key with the licence service. No key is accepted.
	 */
	public static String registerKey(String key, String nickName, String source) throws Exception {
		throw new Exception(REFUSED);
	}

	/**
	 * Registers a licence (not a 26-character key) with the licence service. None is accepted.
	 */
	public static String registerLicense(String key, String nickName) throws Exception {
		throw new Exception(REFUSED);
	}

	/**
	 * Activates a key for this machine. No key is accepted.
	 */
	public static Activation register(String key, String nickName, String reason, String email, String name) throws AuthException, IOException, PDFException {
		throw new AuthException(REFUSED);
	}

	/**
	 * An activation of a key for this machine: the licence token to apply and the name the
	 * licence is registered to.
	 */
	public static class Activation {
		private final String token;
		private final String name;

		public Activation(String token, String name) {
			this.token = token;
			this.name = name;
		}

		public String getToken() {
			return token;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The licence token of an exported licence file; none is accepted, so there is no token.
	 */
	public static String readFile(File file) throws IOException, PDFException {
		return null;
	}

	/**
	 * The query the licence service is sent for an operation on a licence: the licence's entries
	 * and the operation.
	 */
	public static String buildRequestData(ActionSettings license, String operation, boolean encode) {
		StringBuilder sb = new StringBuilder("op=").append(operation); //$NON-NLS-1$
		for (String key : new String[] { "KeyType", "LicKey", "NickName" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String value = license.get(key);
			if (value != null) {
				sb.append('&').append(key).append('=').append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a licence request, to be sent to the vendor by hand, as a properties file.
	 */
	public static void writeRequest(String order, String user, String platform, String host, String notes, String contact, String company,
			Object licenseVersion, String file) throws IOException {
		Properties p = new Properties();
		put(p, "Order", order); //$NON-NLS-1$
		put(p, "User", user); //$NON-NLS-1$
		put(p, "Platform", platform); //$NON-NLS-1$
		put(p, "Host", host); //$NON-NLS-1$
		put(p, "Notes", notes); //$NON-NLS-1$
		put(p, "Contact", contact); //$NON-NLS-1$
		put(p, "Company", company); //$NON-NLS-1$
		put(p, "LicenseVersion", licenseVersion == null ? null : licenseVersion.toString()); //$NON-NLS-1$
		put(p, "MacIds", getMacAddressString(false)); //$NON-NLS-1$
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "LicenseRequest"); //$NON-NLS-1$
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	/**
	 * The hardware addresses of the machine's network interfaces, as hexadecimal text. Virtual
	 * interfaces are left out unless asked for; loopback interfaces (no address) are always left
	 * out.
	 */
	public static String[] getMacAddresses(boolean includeVirtual, boolean upperCase) throws PDFException {
		List<String> macs = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (ni.isVirtual() && !includeVirtual) {
					continue;
				}
				byte[] hw = ni.getHardwareAddress();
				if (hw == null || hw.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					sb.append(String.format(upperCase ? "%02X" : "%02x", b)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (!macs.contains(sb.toString())) {
					macs.add(sb.toString());
				}
			}
		} catch (SocketException e) {
			throw new PDFException(e.getMessage());
		}
		return macs.toArray(new String[macs.size()]);
	}

	/**
	 * The machine's addresses joined by commas; empty when there are none.
	 */
	public static String getMacAddressString(boolean includeVirtual) {
		try {
			return String.join(",", getMacAddresses(includeVirtual, false)); //$NON-NLS-1$
		} catch (PDFException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Whether one of the addresses is in the comma separated list (case ignored).
	 */
	public static boolean containsMac(String[] macs, String macList) {
		if (macs == null || macList == null) {
			return false;
		}
		for (String listed : macList.split(",")) { //$NON-NLS-1$
			for (String mac : macs) {
				if (mac.equalsIgnoreCase(listed.trim())) {
					return true;
				}
			}
		}
		return false;
	}
}
