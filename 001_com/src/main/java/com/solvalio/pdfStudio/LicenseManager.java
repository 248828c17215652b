/*
 * Registers this product and keeps its registration valid. A stored registration file is found in
 * the settings or user directory, read either as a cipher stream or as RSA blocks, and passed to
 * validate. validate logs it, publishes its flags to AppSettings, checks dates and machine
 * identity (network hardware addresses, host, user), and may reregister or start an online
 * recheck. Every server reply begins with an ASCII status digit, '0' for refused and '1' for
 * active, followed by text or a new registration payload. validateKey instead decodes an offline
 * key with two RC4 passes and writes the file itself. The recheck is gated by the deadline
 * timestamp held in app.settings() as the message-file-update value.
 */
package com.solvalio.pdfStudio;

import com.install4j.api.ApplicationRegistry;
import com.install4j.api.launcher.Variables;
import com.solvalio.license.Logger;
import com.solvalio.notes.crypto.CipherStreams;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.RC4Engine;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.HttpClient;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.settings.ActionSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.swing.SwingUtilities;

/**
 * Every member is static and the class holds no mutable state of its own; what validation learns
 * is written to AppSettings statics and to app.settings().
 */
public class LicenseManager {
	/**
	 * Entry names inside a registration file. validate, logRegistration and buildQuery read them,
	 * and writeLicenseFile and buildRegistration write them, so renaming one stops existing files
	 * from being read under that entry.
	 */
	public static final String macIdsKey = "MACIds"; //$NON-NLS-1$
	public static final String licKey = "LicKey"; //$NON-NLS-1$
	public static final String userNameKey = "UserName"; //$NON-NLS-1$
	public static final String hostNameKey = "HostName"; //$NON-NLS-1$
	public static final String nickNameKey = "NickName"; //$NON-NLS-1$
	public static final String osKey = "OS"; //$NON-NLS-1$
	public static final String keyTypeKey = "KeyType"; //$NON-NLS-1$
	public static final String numLicKey = "NumLic"; //$NON-NLS-1$
	public static final String versInstKey = "VersInst"; //$NON-NLS-1$
	public static final String subEndKey = "SubEnd"; //$NON-NLS-1$
	public static final String graceEndKey = "GraceEnd"; //$NON-NLS-1$
	public static final String tableIdKey = "TableID"; //$NON-NLS-1$
	public static final String trialEvalKey = "TrialEval"; //$NON-NLS-1$
	public static final String nameKey = "Name"; //$NON-NLS-1$
	public static final String emailKey = "Email"; //$NON-NLS-1$
	/**
	 * A value of "1" marks an upgrade licence: logRegistration turns on the AppSettings upgrade
	 * flag, and validateKey and validate reject builds dated after SubEnd.
	 */
	public static final String upgradeEndKey = "upgrdend"; //$NON-NLS-1$
	
	/**
	 * resolveRegistrationFile also accepts this name with a "2025" or "2024" suffix and renames
	 * such a file to this plain name.
	 */
	public static final String registrationFileName = ".xodopdfstudio"; //$NON-NLS-1$
	
	/**
	 * Key-type prefixes, tested against the text after the last '&' of a licence string or against
	 * the KeyType entry. A type starting with "M" makes registerAndSave and verifyFile save to the
	 * user directory, and an "O" type skips the hardware-address comparison.
	 */
	public static final String mediaTagM = "M"; //$NON-NLS-1$
	public static final String offlineTagO = "O"; //$NON-NLS-1$
	public static final String onlineTagC = "C"; //$NON-NLS-1$
	
	/**
	 * Message for LicenseException2 when the server can't be reached or gives an unknown status;
	 * reregister compares against it so that connection failures keep the current licence.
	 */
	public static final String connectionNotFoundPage = "/resources/ConnectionNotFound.html";
	
	public static final int successCode = 0;
	public static final int failureCode = -1;
	/**
	 * Compared with the first reply byte minus 0x30, so the byte '1' (0x31) means active.
	 */
	private static final int activeCode = 1;
	
	/**
	 * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms; the seven-day value is 604,800,000 ms.
	 */
	public static final long thirtyDaysMillis = 30L * 24L * 60L * 60L * 1000L;
	public static final long sevenDaysMillis = 7L * 24L * 60L * 60L * 1000L;
	
	/**
	 * buildRegistration rejects a non-upgrade key whose start year is above this. If the major
	 * version were 2024, the limit would be 2029 and a key dated 2030 would fail.
	 */
	public static final int maxKeyYear = PDFStudio.VERSION.getMajor() + 5;
	
	/**
	 * An empty document for a window to lay a print job out in. It is made like every document of
	 * this copy: unregistered.
	 */
	public static com.solvalio.document.PdfDocumentReader createPrintDocument(com.solvalio.viewer.toolbar.Viewer viewer) throws PDFException {
		return new com.solvalio.document.PdfDocumentReader();
	}

	/**
	 * Returns the licence string, or null when no registration file exists in either directory.
	 * Evaluation mode returns a fixed string before any file is read.
	 */
	public static String readKey(final StudioApp app) throws PDFException, IOException, LicenseException2 {
		if (EvaluationChecker.isEvaluation(app)) {
			return "6MKGP87GMQ7SK33CPL0PM8AIGT&C2";
		}
		
		File regf = getRegistrationFile();
		if (!regf.exists()) {
			// The timestamp is a deadline. A usage report is due when the deadline has been set
			// (above 0) and has either passed or lies more than 90 days ahead, which happens if
			// the clock was moved back. For example, a deadline 100 days ahead gives 100 > 90, so
			// a report is due.
			if (app.settings().getMessageFileUpdate() > 0 && 
					(System.currentTimeMillis() > app.settings().getMessageFileUpdate() ||
							(app.settings().getMessageFileUpdate() - System.currentTimeMillis()) > (90L * 24L * 60L * 60L * 1000L))) {
				// Runs later on the event thread. After a successful submission the deadline
				// becomes now plus 30 days, so further calls without a file do not submit again
				// for a month. Nothing is sent when the OS name is blank, and failures are
				// ignored.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							if (!ColorUtil.isBlank(app.settings().getOsName())) {
								UsageStats.submitUsage(app, 2);
								app.settings().setMessageFileUpdate(System.currentTimeMillis() + 
										(30L * 24L * 60L * 60L * 1000L));
							}
						} catch (Exception ex) {}
					}
				});
			}
			
			return null;
		}
		
		ActionSettings as = readRegistrationFile(regf);
		// The third argument (rflocation) is true only when the file came from the settings
		// directory rather than the user directory.
		return validate(as, false, regf.getParentFile().equals(AppSettings.settingsDir), app);
	}
	
	/**
	 * Online registration; the result is saved to the settings directory unless the returned key
	 * type starts with "M".
	 */
	public static RegistrationResult register(String val, String nickname, String message, String email, String name) throws PDFException, IOException, LicenseException2 {
		return registerAndSave(val, nickname, message, email, name, false);
	}
	
	/**
	 * validate is called with ret=true, so it returns "key&type" right after logging and the
	 * upgrade check, with no expiry, machine or online checks. The raw payload is then saved
	 * unencrypted: offline=true writes it to the user directory, false to the settings directory.
	 */
	public static RegistrationResult registerAndSave(String val, String nickname, String message, String email, String name, boolean offline) throws PDFException, IOException, LicenseException2 {
		RegistrationResult rr = sendRegistration(val, nickname, message, email, name);
		String license = validate(parseRegistration(rr.getPayload()), true, true, null);
		if (license != null) {
			// The type is the text after the last '&'; for example, "ABC&C5" gives "C5".
			String type = license.substring(license.lastIndexOf("&") + 1);
			if (type.startsWith("M")) {
				offline = true;
			}
			saveFile(rr.getPayload(), offline);
		}
		
	
		rr.setLicense(license);
		
		return rr;
	}
	
	/**
	 * A file that cannot be read or validated counts as not registered, because every exception in
	 * this check is swallowed. After registering offline, returns the SubEnd entry of the new
	 * payload.
	 */
	public static String activate(String val, String nickname, String message) throws PDFException, IOException, LicenseException2 {
		String license = null;
		try {
			File regf = getRegistrationFile();
			if (regf.exists()) {
				ActionSettings as = readRegistrationFile(regf);
				license = validate(as, true, true, null);
			}
		} catch (Exception ex) {
		}
		
		if (license != null) {
			throw new PDFException("Already Registered");
		}

		RegistrationResult rr = registerAndSave(val, nickname, message, null, null, true);
		ActionSettings as = parseRegistration(rr.getPayload());
		return as.get(subEndKey);
		
		
	}
	
	/**
	 * Imports a registration file chosen outside the app: its raw RSA-block bytes are validated
	 * with ret=true and copied to the user directory when the type starts with "M", otherwise to
	 * the settings directory.
	 */
	public static String verifyFile(File regf) throws PDFException, IOException, LicenseException2 {
		ByteBuilder bb = readRawFile(regf);
		String license = validate(parseRegistration(bb), true, true, null);
		if (license != null) {
			String type = license.substring(license.lastIndexOf("&") + 1);
			saveFile(bb, type.startsWith("M"));
		}
		
		return license;
	}
	
	/**
	 * Sends the stored key again, with the message made from the prefix plus the stored TableID,
	 * and returns the new licence string. A null result tells the caller to keep using the stored
	 * file.
	 */
	public static String reregister(ActionSettings as, String type, String reregisterPre) throws PDFException, LicenseException2 {
		String val = as.get(LicenseManager.licKey);
		String nickname = as.get(LicenseManager.nickNameKey);
		String orderInfo = as.get(LicenseManager.tableIdKey);
		String email = as.get(LicenseManager.emailKey);
		String name = as.get(LicenseManager.nameKey);
		
		try {
			RegistrationResult rr = register(val, nickname, reregisterPre + orderInfo, email, name);
			if (rr == null) {
				return null;
			}
			return rr.getLicense();
		} catch (LicenseException2 lex) {
			// An unreachable server or a machine with no hardware addresses is only logged. Any
			// other licence refusal is rethrown carrying the stored "key&type".
			if (lex.getMessage().equals(connectionNotFoundPage) || lex.getMessage().equals(LabelBundle.lookup.getString("NoMacs"))) {
				AppLog.error(lex, "Registration File"); //$NON-NLS-1$
				return null;
			}
			throw new LicenseException2(val + "&" + type, lex.getMessage());
		} catch (IOException e) {
			AppLog.error(e, "Registration File"); //$NON-NLS-1$
			throw new LicenseException2(val + "&" + type, LabelBundle.lookup.getString("CannotSaveLicense")); //$NON-NLS-1$
		} catch (PDFException ex) {
			return null;
		}
	}
	
	/**
	 * Handles an offline key: decode it, reject listed keys, build a registration, check the
	 * upgrade date, and write it encrypted to the user directory. Returns the SubEnd date, or null
	 * for an upgrade licence; when app is given, "&key&O" is appended.
	 */
	public static String validateKey(String val, StudioApp app) throws GeneralSecurityException, PDFException, IOException {
		LicenseEntry licEntry = decodeKey(val); 
		
		if (isKeyInvalid(licEntry.name)) {
			throw new PDFException("Invalid Key");
		}
		
		ActionSettings as = buildRegistration(licEntry);
		
		String validToDate = as.get(subEndKey);
		
		boolean updateLic = ColorUtil.isEqual(as.getString(upgradeEndKey, "0"), "1");
		
		// Both sides are compared as yyyyMMdd numbers. SubEnd "2024-05-31" becomes 20240531; if
		// the first eight characters of the build ID are 20240601, then 20240531 < 20240601 and
		// the key is refused.
		if (updateLic && ColorUtil.toInt(validToDate.replace("-", "")) < ColorUtil.toInt(PDFStudio.m_BuildID.substring(0, 8))) {
			throw new PDFException("This version is not supported by your license, please contact support@vendor.example.");
		}
		
		String license = updateLic ? null : validToDate;
		 
		ByteBuilder output = serialize(as);
		writeRegistrationFile(output, true, true);
		
		if (app != null) {
			// For example, SubEnd "2025-01-31" gives "2025-01-31&<key>&O", and an upgrade licence
			// gives "&<key>&O".
			license = (license == null ? "" : license) + "&" + licEntry.name + "&" + offlineTagO;
		}
		
		return license;
	}
	
	/**
	 * Prefers the settings directory. Otherwise returns the user-directory candidate, which may
	 * not exist, so callers test exists() themselves.
	 */
	public static File getRegistrationFile() {
		File regf = resolveRegistrationFile(AppSettings.settingsDir);
		if (!regf.exists()) {
			regf = resolveRegistrationFile(new File(AppDirectories.getUserDir()));
		}
		return regf;
	}
	
	public static File getLicenseFile() {
		return getRegistrationFile();
	}

	/**
	 * Whether the stored key may be activated again on this machine. That is the licence server's
	 * answer, and this build has none: the answer is no.
	 */
	public static boolean canReactivate(StudioApp app, boolean silent) {
		return false;
	}
	
	/**
	 * The "2025" suffix is tried before "2024". If the rename fails, the suffixed file is returned
	 * unchanged and is still readable.
	 */
	private static File resolveRegistrationFile(File regLoc) {
		File regf = new File(regLoc, registrationFileName);
		
		if (!regf.exists()) {
			regf = new File(regLoc, registrationFileName + "2025");
			if (!regf.exists()) {
				regf = new File(regLoc, registrationFileName + "2024");
			}
			
			if (regf.exists()) {
				File newName = new File(regLoc, registrationFileName);
				if (regf.renameTo(newName)) {
					regf = new File(regLoc, registrationFileName);
				}
			}

		}
		return regf;
	}
	
	/**
	 * Runs the checks on a parsed registration. With ret=true it returns right after logging and
	 * the upgrade check. rflocation is true when the file lives in the settings directory. app is
	 * dereferenced later, so callers passing null also pass ret=true. Returns "key&type", a
	 * replacement licence from reregistration, or null.
	 */
	public static String validate(ActionSettings as, boolean ret, boolean rflocation, StudioApp app) throws PDFException, LicenseException2 {
		// NumLic is appended to the type: KeyType "C" with NumLic "5" gives "C5", and the return
		// value is "KEY&C5".
		String type = as.get(keyTypeKey);
		if (!ColorUtil.isBlank(as.get(numLicKey))) {
			type += as.get(numLicKey);
		}
		String val = as.get(licKey);
		String ret_val = val + "&" + type;
		
		String orderInfo = as.get(tableIdKey);
		// Published before any check; refreshRegistration reads it back from AppSettings.
		AppSettings.setOrderInfo(orderInfo);
		// Also sets the trial, upgrade and subscription-end values in AppSettings, which the
		// upgrade test below reads.
		logRegistration(as, type);
		
		// Applies even when ret is true, so an upgrade payload dated before this build is refused
		// by every path.
		if (AppSettings.isUpgradeLicense() && 
			ColorUtil.toInt(AppSettings.getSubscriptionEnd().replace("-", "")) < ColorUtil.toInt(PDFStudio.m_BuildID.substring(0, 8))) {
			Logger.check("[2o]+FmW<@<P-gQY25W;H{2X", (byte)0x20);
			MessageDialog.showWarning(null, LabelBundle.lookup.getString("DownloadedWrongUpgrade"));	//$NON-NLS-1$
			throw new PDFException("Key is invalid for this verson"); //$NON-NLS-1$
		}
		
		if (ret) {
			return ret_val;
		}
		
		if (isKeyInvalid(val)) {
			Logger.check("[2o]+FmW<@<P-gQY25W;H{2X", (byte)0x20);
			throw new PDFException("Key is invalid for this verson"); //$NON-NLS-1$
		}
		
		// Read here and forwarded through checkActivation to the usage report, as 1 or 0.
		boolean pro = ((Logger.getFlags() & 0x4) == 0x4);
		Logger.check("[2o]+FmW<@<P-gQY25W;H{2X", (byte)0x20);

		// A file in the settings directory is accepted only for types starting with "C"; any other
		// type there yields null, meaning no licence.
		if (rflocation && !type.startsWith("C")) { //$NON-NLS-1$
			AppLog.info("File location & Type mismatch"); //$NON-NLS-1$
			return null;
		}

		// Grace check: it uses GraceEnd, or SubEnd when GraceEnd is blank, and is skipped for
		// upgrade licences.
		if (!AppSettings.isUpgradeLicense() && isExpired(as, true)) {
			MessageDialog.showWarning(null, LabelBundle.lookup.getString("GraceOver"));			 //$NON-NLS-1$
			AppLog.info(LabelBundle.lookup.getString("GraceOver")); //$NON-NLS-1$
			throw new LicenseException2(ret_val);
		}
		
		// A "C" type found in the user directory is sent to the server again; if that returns
		// nothing, checking continues with the stored file.
		if (!rflocation && type.startsWith("C")) { //$NON-NLS-1$
			String reg = LicenseManager.reregister(as, type, "Combo-"); //$NON-NLS-1$
			if (reg != null) {
				return reg;
			}
		}
		 
		
		// For upgrade licences an expired SubEnd is not fatal. New dates are fetched from the
		// server, and the warning is shown once, until the settings flag is cleared again by
		// applyDateUpdates.
		boolean expired = isExpired(as, false);
		if (expired && AppSettings.isUpgradeLicense()) {
			expired = false;
			if (!app.settings().isUpgradeWarning()) {
				as = applyDateUpdates(as, rflocation, app);
				if (isExpired(as, false)) {
					app.settings().setUpgradeWarning(true);
					MessageDialog.showWarning(null, LabelBundle.lookup.getString("UpgradeDatePassed"));		//$NON-NLS-1$
				}
			}
		}
		
		// "O" types skip the hardware-address comparison and go straight to the activation check.
		if (type.startsWith(offlineTagO)) {
			checkActivation(val, orderInfo, type, as.get(nickNameKey), as.get(emailKey), as.get(nameKey), app, rflocation, pro);
			if (expired) {
				as = applyDateUpdates(as, rflocation, app);
				if (isExpired(as, false)) {
					showGraceWarning(as, val);
				}
				
			}
			return ret_val;
		}

		String[] macList = null;
		try {
			macList = getMacAddresses(false, false);		
		} catch (PDFException ex) {
		}
		// If interfaces can't be listed or none qualify, the file is accepted as it stands.
		if (macList == null || macList.length == 0) {
			if (expired) {
				showGraceWarning(as, val);
			}
			return ret_val; // can't read MAC info - just trust what they say
		}
		
		// A reregistration is attempted only when no current address occurs in the stored list and
		// neither the host nor, for "C" types, the user matches.
		if (!containsAny(macList, as.get(macIdsKey)) && !isThisMachine(as, type)) {
			String reg = reregister(as, type, "Reregister-");
			if (reg != null) {
				return reg;
			}
		} 
	
		checkActivation(val, orderInfo, type, as.get(nickNameKey), as.get(emailKey), as.get(nameKey), app, rflocation, pro);
		if (expired) {
			as = applyDateUpdates(as, rflocation, app);
			if (isExpired(as, false)) {
				showGraceWarning(as, val);
			}
		}

		return ret_val;
	}
	
	/**
	 * A key is valid only when Logger.check accepts it; the one key listed here is always treated
	 * as invalid.
	 */
	public static boolean isKeyInvalid(String val) {
		if (Logger.check(val, (byte)0x20) && !ColorUtil.isEqual(val, "0003ca1tdq9nj704mgdr3i4cfr")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Side effect: the date tested is stored as the AppSettings subscription end, so after a grace
	 * check it holds GraceEnd. A blank date counts as not expired and also clears the trial flag.
	 */
	public static boolean isExpired(ActionSettings as, boolean grace) {
		String expDate = as.get(grace ? graceEndKey : subEndKey);
		if (ColorUtil.isBlank(expDate) && grace) {
			expDate = as.get(subEndKey);
		}
		
		if (ColorUtil.isBlank(expDate)) {
			AppSettings.setTrialEvaluation(false);
			AppSettings.setSubscriptionEnd(null);
			return false;
		}
		
		AppSettings.setSubscriptionEnd(expDate);
		
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_MONTH);
		int month = today.get(Calendar.MONTH);
		int year = today.get(Calendar.YEAR);
		today.clear();
		today.set(year, month, day);
		Calendar expCal = Calendar.getInstance();
		expCal.clear();
		// The date is read as yyyy-MM-dd by position: "2024-03-15" gives year 2024, month index 2
		// and day 15. Both calendars are cleared of time of day, so the licence still works on the
		// 15th and expires on the 16th.
		expCal.set(ColorUtil.toInt(expDate.substring(0, 4)), ColorUtil.toInt(expDate.substring(5, 7)) - 1, ColorUtil.toInt(expDate.substring(8,10)));
		return today.after(expCal);
	}
	
	/**
	 * Returns whether the server's date update changed the registration. The update may also
	 * rewrite the file. updateExp calls isExpired only for its effect on AppSettings.
	 */
	public static boolean isRegistrationChanged(StudioApp app, boolean updateExp) throws Exception {
		File regf  = getRegistrationFile(); 
		ActionSettings as = readRegistrationFile(regf);
		ActionSettings as2 = applyDateUpdates(as, regf.getParentFile().equals(AppSettings.settingsDir), app);
		if (updateExp) {
			isExpired(as2, false);
		}
		return !ColorUtil.isEqual(as, as2);
	}
	
	/**
	 * The reply's first byte decides the result: '0' keeps the input; '1' means the rest is a new
	 * payload, which is saved and parsed; any other byte or any exception also keeps the input. A
	 * failed save does not stop the new payload being used.
	 */
	public static ActionSettings applyDateUpdates(ActionSettings as, boolean rflocation, StudioApp app) {
		try {
			byte[] b = fetchUpdatedDates(as);
			if (b == null || b.length <= 0) {
				return as;
			}
			
			switch (b[0] - 0x30) {
			case 0:
				return as;
			case activeCode:
				app.settings().setUpgradeWarning(false);
				ByteBuilder bb = new ByteBuilder();
				bb.append(b, 1, b.length - 1);
				
				try {
					// Passing !rflocation writes the new file into the same directory as the file
					// it replaces.
					saveFile(bb, !rflocation);
				} catch (Exception ex) {
				}
				
				as = parseRegistration(bb);
				break;
			}
		} catch (Exception ex) {
		}
		return as;
	}
	
	/**
	 * Runs the online check synchronously, using the product code and edition from app settings,
	 * then reads the file again, because the check may have deleted or replaced it.
	 */
	public static ActionSettings refreshRegistration(StudioApp app) throws PDFException, LicenseException2 {
		File regf = getRegistrationFile();
		if (!regf.exists()) {
			return null;
		}
		ActionSettings as = readRegistrationFile(regf);
		recheckOnline(app.settings().getProductCode(), AppSettings.getOrderInfo(), app.settings().getProductEdition(), as.get(nickNameKey), as.get(emailKey), as.get(nameKey), app, regf.getParentFile().equals(AppSettings.settingsDir), app.settings().isProfessional());

		regf = getRegistrationFile();
		if (!regf.exists()) {
			return null;
		}
		return readRegistrationFile(regf);		
	}
	
	public static void checkActivation(final String val, final String orderInfo, 
			final String type, final String nickname, final String email, final String name,
			final StudioApp app, final boolean rflocation, final boolean pro) throws LicenseException2 {
		
		// The deadline minus 30 days is the time of the last successful check, logged as the
		// validity date.
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(app.settings().getMessageFileUpdate() - (30L * 24L * 60L * 60L * 1000L));
		AppLog.info("Valid: " + AppLog.formatDate(cal2)); //$NON-NLS-1$
		
		// These three keys are never checked online.
		if (ColorUtil.isEqual(val, "1LNAV7BEMLUAD0CMELNRCJ46AJ") || //$NON-NLS-1$
				ColorUtil.isEqual(val, "741JRKEQR3NDVOCQSSHK488K30") || //$NON-NLS-1$
				ColorUtil.isEqual(val, "31UMQ6BRKQV17HB4MVLU6NQ4Q2")) { //$NON-NLS-1$
			return;
		}
	
		// Same deadline rule as in readKey. The check runs on a new thread, so the caller isn't
		// blocked by the network.
		if (System.currentTimeMillis() > app.settings().getMessageFileUpdate() ||
				(app.settings().getMessageFileUpdate() - System.currentTimeMillis()) > (90L * 24L * 60L * 60L * 1000L)) {
			new Thread() {
				public void run() {
					recheckOnline(val, orderInfo, type, nickname, email, name, app, rflocation, pro);
				}
			}.start();
		}
	}
	
	/**
	 * A deadline of 0 skips the request. A skipped or failed request leaves ret null, which is
	 * treated as active and moves the deadline 30 days ahead.
	 */
	private static void recheckOnline(final String val, final String orderInfo, 
			final String type, final String nickname, final String email, final String name,
			final StudioApp app, final boolean rflocation, final boolean pro) {
		byte[] ret = null;
		if (app.settings().getMessageFileUpdate() != 0) {
			UsageStats.submitUsage(app, pro ? 1 : 0);
			try {
				AppLog.info("Check Registration"); //$NON-NLS-1$
				ret = sendRequest(val, nickname, 
						"https://keys.vendor.example/pdfstudio/register/checkActiveRegistration.php", //$NON-NLS-1$
						orderInfo, null, email, name, true);

			} catch (Exception ex) {
				AppLog.error(ex, "Connection failed when checking for valid activation");
			}
		}
		
		// Any reply whose first byte is not '1' means the registration was deactivated by the
		// server.
		if (ret != null && ret.length > 0 && ret[0] - 0x30 != activeCode) {
			
			AppLog.info(LabelBundle.lookup.getString("RegistrationNoLongerActive"));
			
			// Offered for types not starting with "O" whose number is at most 10: "C5" gives 5, so
			// true; "C25" gives false.
			final boolean showFindMyKey = !type.startsWith(offlineTagO) && ColorUtil.toInt(type.substring(1)) <= 10;
			
			if (!showFindMyKey) {
				AppLog.info("Deactivated Key: " + val.substring(0, 7) + "*******************");
			}
			
			// A settings-directory file is always deleted. invokeAndWait is used because this
			// normally runs on the thread started by checkActivation, and the dialog must be shown
			// on the event thread.
			if (rflocation) {
				AppLog.info("Registration Info Removed: " + getRegistrationFile().delete());
				try {
					if (SwingUtilities.isEventDispatchThread()) { 
						MessageDialog.showWarningPanel(null, LabelBundle.lookup.getString("RegistrationNoLongerActive") + "<br/><br/>" +
								(showFindMyKey ? MessageFormat.format(LabelBundle.lookup.getString("FindMyKey"), val) : LabelBundle.lookup.getString("ContactAdmin")));
					} else {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								MessageDialog.showWarningPanel(null, LabelBundle.lookup.getString("RegistrationNoLongerActive") + "<br/><br/>" +
										(showFindMyKey ? MessageFormat.format(LabelBundle.lookup.getString("FindMyKey"), val) : LabelBundle.lookup.getString("ContactAdmin")));

							}
						});
					}
				} catch (Exception e) {
					AppLog.error(e, "Problem showing 'registration no longer active' message");
				}
			} else {
				// In the user directory only "O" files are deleted; the server's text after the
				// status byte is shown as the details.
				if (type.startsWith(offlineTagO)) {
					AppLog.info("Registration Info Removed: " + getRegistrationFile().delete());
				}
				
				
				try {
					final String message = new String(ret, 1, ret.length - 1, "iso-8859-1");
					if (SwingUtilities.isEventDispatchThread()) {
						MessageDialog.showWarningWithDetails(null, LabelBundle.lookup.getString("RegisterAgain1") + "  " + LabelBundle.lookup.getString("RegisterAgain2"), message);
					} else {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								MessageDialog.showWarningWithDetails(null, LabelBundle.lookup.getString("RegisterAgain1") + "  " + LabelBundle.lookup.getString("RegisterAgain2"), message);
							}
						});
					}
				} catch (Exception e) {
					AppLog.error(e, "Problem showing 'failed reregistration' message");
				}
			}
			
			Logger.check("[2o]+FmW<@<P-gQY25W;H{2X", (byte)0x20);
			// Clears the licence in the running app after the file and any dialog have been dealt
			// with.
			app.applyLicense(null, null);
			return;
		} 

		AppLog.info("Registration Active");  //$NON-NLS-1$
		
		// Confirmed active: the next check becomes due in 30 days.
		app.settings().setMessageFileUpdate(System.currentTimeMillis() + (30L * 24L * 60L * 60L * 1000L));

		// A reply longer than the status byte carries a new payload. It is validated with ret=true
		// only to learn its type. An "M" type read from the settings directory is moved to the
		// user directory by deleting the old file and saving with ppsett=true; other types are
		// saved in place.
		if (ret != null && ret.length > 1) { // there might be a new license file
			ByteBuilder bb = new ByteBuilder();
			bb.append(ret, 1, ret.length - 1);
			try {
				String newReg = LicenseManager.validate(parseRegistration(bb), true, true, null);
				if (rflocation && newReg.substring(newReg.lastIndexOf("&") + 1).startsWith("M")) {
					getRegistrationFile().delete();
					saveFile(bb, true);
				} else {
					saveFile(bb, !rflocation);
				}
				AppLog.info("Saved reregistration");
			} catch (Exception ex) {
				AppLog.error(ex, "Inactive license/registration - successful reregistration couldn't be saved");
				try {
					if (SwingUtilities.isEventDispatchThread()) {
						MessageDialog.showWarning(null, LabelBundle.lookup.getString("RegisterAgain1") + "  " + LabelBundle.lookup.getString("RegisterAgain2")
								+ "<br/><br/>" + LabelBundle.lookup.getString("CannotSaveLicense"));
					} else {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								MessageDialog.showWarning(null, LabelBundle.lookup.getString("RegisterAgain1") + "  " + LabelBundle.lookup.getString("RegisterAgain2")
										+ "<br/><br/>" + LabelBundle.lookup.getString("CannotSaveLicense"));
							}
						});
					}
				} catch (Exception e) {
					AppLog.error(e, "Problem showing 'reregistration was successful, but file not saved' message");
				}
			}
		}
	}
	
	
	/**
	 * A '0' reply becomes a LicenseException2 carrying the server's text; this includes the NoMacs
	 * reply that sendRequest makes locally. A '1' reply is split into an HTML page and the payload
	 * bytes.
	 */
	public static RegistrationResult sendRegistration(String val, String nickname, String message, String email, String name) throws IOException, LicenseException2 {
		byte[] ret = null;
		try {
			ret = sendRequest(val, nickname, 
					"https://keys.vendor.example/pdfstudio/register/registerPost.php", //$NON-NLS-1$
					null, message, email, name, false);

		} catch (Exception ex) {
			AppLog.error(ex, "Registration Issue");
			throw new LicenseException2(connectionNotFoundPage);
		}

		if (ret == null || ret.length <= 0) {
			throw new LicenseException2(connectionNotFoundPage);
		}
		
		switch (ret[0] - 0x30) {
		case 0:
			throw new LicenseException2(new String(ret, 1, ret.length - 1, "iso-8859-1"));
			
		case activeCode:
			// ISO-8859-1 maps one byte to one char, so a string index k is reply byte k+1. The
			// payload therefore starts at byte httpEnd+1, the first byte after "</html>".
			String html = new String(ret, 1, ret.length - 1, "iso-8859-1");
			int httpEnd = html.lastIndexOf("</html>") + 7;
			html = html.substring(0, httpEnd);
			
			ByteBuilder bb = new ByteBuilder();
			bb.append(ret, httpEnd + 1, ret.length - (httpEnd + 1));
			return new RegistrationResult(bb, html);
		}
		
		// unexpected response code
		throw new LicenseException2(connectionNotFoundPage);
		
	}
	
	/**
	 * Shows the GraceEnd date. Trial users can choose to buy, which opens the browser with the key
	 * appended to the query.
	 */
	public static void showGraceWarning(ActionSettings as, String val) throws PDFException {
		String expirationDate = as.get(graceEndKey);
		if (AppSettings.isTrialEvaluation()) {
			int option = MessageDialog.showCustomOptions(null, LabelBundle.lookup.getString("GraceWarning") + ": " + expirationDate, new String[] { LabelBundle.lookup.getString("PurchaseNowLabel"), Localizer.AnnotationStrings.getString("OK") }); //$NON-NLS-1$			
			if (option == 0) {
				try {
					Platform.openBrowser("https://www.vendor.example/pdfstudio/buy/buyfromevaluation?lkey=" + val); //$NON-NLS-1$
				} catch (Exception e1) {
					MessageDialog.showErrorWithException(null, "https://www.vendor.example/pdfstudio/buy/buyfromevaluation?lkey=", e1.getMessage(), e1);
				}
			}
		} else {
			MessageDialog.showMessage(null, LabelBundle.lookup.getString("GraceWarning") + ": " + expirationDate); //$NON-NLS-1$			
		}
		
	}
	
	/**
	 * Two file formats are accepted. The first is the cipher stream with the file key, written by
	 * validateKey. The second is raw RSA blocks, written by saveFile. If both fail, the first
	 * error is logged.
	 */
	public static ActionSettings readRegistrationFile(File f) throws PDFException {
		InputStream fin = null;
		try {
			// first try the file as encrypted XML
			ActionSettings as = new ActionSettings();
			fin = new FileInputStream(f);
			as.load(CipherStreams.openDecrypting(fin, getFileKey()));
			return as;
		} catch (Exception ex) {
			try {
				// fall back to reading the file as raw RSA-encrypted data
				fin.close();
				ByteBuilder bb = readRawFile(f);
				return parseRegistration(bb);
			} catch (Exception e2) {
				AppLog.error(ex, "XML Parsing/Decryption Issue");			
				throw new PDFException("Problem reading the registration file");
			}
		}
	}
		
	public static ActionSettings parseRegistration(ByteBuilder bb) throws PDFException {
		ActionSettings as = new ActionSettings("root");
		try {
			as.parse(decryptPayload(bb));
			return as;
		} catch (Exception ex) {
			AppLog.error(ex, "XML Parsing/Decryption Issue");			
			throw new PDFException("Problem reading the registration file");
		}
	}

	/**
	 * The resource holds the modulus and exponent as decimal text on two lines. Because decryption
	 * uses the public key, the payload must have been made with the matching private key. The text
	 * is built one block at a time.
	 */
	public static String decryptPayload(ByteBuilder bb) throws GeneralSecurityException, IOException {
		BufferedReader pk = new BufferedReader(new InputStreamReader(
				LicenseManager.class.getResourceAsStream("/resources/public.key")));
		BigInteger modules = new BigInteger(pk.readLine());
		BigInteger exponent = new BigInteger(pk.readLine());
		
		pk.close();
		
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modules, exponent);
		KeyFactory keyFactory;
		keyFactory = KeyFactory.getInstance("RSA");
		
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		
		byte[] data = bb.toBytes();
		StringBuffer sb = new StringBuffer();
		
		// have to decrypt 128 bytes at a time
		for (int i = 0; i < data.length; i += 128) {
			byte[] cipherData = cipher.doFinal(data, i, 128);
			sb.append(new String(cipherData, "iso-8859-1"));
		}
		
		return sb.toString();
	}

	/**
	 * Lists hardware addresses as lowercase two-digit hex joined by ':'; bytes 0x00 and 0x1A give
	 * "00:1a". Loopback and virtual interfaces, interfaces without an address, and duplicates are
	 * skipped. saveData keeps the listed generic addresses and adds fallback entries.
	 */
	public static String[] getMacAddresses(boolean trackReg, boolean saveData) throws PDFException {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			
			ArrayList<String> ids = new ArrayList<String>();
			int loopVirtIfcs = 0;
			int nullHWAddrs = 0;
			int zeroLengthMacs = 0;
			while (nets.hasMoreElements()) {
				NetworkInterface iface = nets.nextElement();
				if (iface.isLoopback() || iface.isVirtual()) {
					loopVirtIfcs++;	
					continue;
				}
				byte[] mac = iface.getHardwareAddress();
				
				StringBuffer sb = new StringBuffer();
				if (mac != null) {
					for (int i = 0; i < mac.length; i++) {
						sb.append(toHex(0xFF & mac[i]));
						if (i < mac.length - 1) {
							sb.append(":"); //$NON-NLS-1$
						}
					}
				} else {
					nullHWAddrs++;
					continue;
				}
				
				// Only when not registering: these fixed generic addresses are dropped and counted
				// with the zero-length ones.
				if (!saveData) {
					// skip generic addresses of virtual adapters
					if (ColorUtil.isEqual(sb.toString(), "00:50:56:c0:00:08") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "00:50:56:c0:00:01") || 	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "00:00:00:00:00:00:00:e0") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "00:1c:42:00:00:08") ||	 //$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "00:1c:42:00:00:09") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "ff:ff:ff:ff:ff:ff:ff:ff") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "02:00:54:55:4e:01") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "00:05:9a:3c:7a:00") ||	//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "0a:00:27:00:00:00") ||		//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "0a:00:27:00:00:03") ||		//$NON-NLS-1$
							ColorUtil.isEqual(sb.toString(), "56:84:7a:fe:97:99")  //$NON-NLS-1$
								) {
						zeroLengthMacs++;
						continue;
					}
				}
				String addr = sb.toString();

				
				if (addr.length() > 0) {
					if (!ids.contains(addr)) {
						ids.add(addr);
					}
				} else {
					zeroLengthMacs++;
				}

			}
			
			// Used only when nothing qualified: the skip counts are logged, and when registering,
			// loopback or virtual entries are added with an "l" or "v" suffix (or ":N" / ":SE"
			// markers) so that the list isn't empty.
			if (trackReg && ids.size() == 0) {
				if (loopVirtIfcs == 0 && nullHWAddrs == 0 && zeroLengthMacs == 0) {
					AppLog.info("No Elements in Registraion Enum");
				} else {
					AppLog.info("Registration tracking: " + loopVirtIfcs + " - loop/virt; " +
							nullHWAddrs + " - nullAddrs; " +
							zeroLengthMacs + " - gen/0Len");
				}
				
				if (saveData && (loopVirtIfcs > 0)) {
					nets = NetworkInterface.getNetworkInterfaces();
					while (nets.hasMoreElements()) {
						NetworkInterface iface = nets.nextElement();
						if (iface.isLoopback() || iface.isVirtual()) {
							try {
								byte[] mac = iface.getHardwareAddress();
								StringBuffer sb = new StringBuffer();
								
								if (mac != null) {
									for (int i = 0; i < mac.length; i++) {
										sb.append(toHex(0xFF & mac[i]));
										if (i < mac.length - 1) {
											sb.append(":"); //$NON-NLS-1$
										}
									}
									ids.add(sb.toString() + (iface.isLoopback() ? "l" : "") + (iface.isVirtual() ? "v" : ""));
								} else {
									ids.add((iface.isLoopback() ? "l:N" : "") + (iface.isVirtual() ? "v:N" : ""));
								} 
							} catch (SocketException ex) {
								ids.add((iface.isLoopback() ? "l:SE" : "") + (iface.isVirtual() ? "v:SE" : ""));
							}
						}
					}
				}
				
			}
			
			
			return ids.toArray(new String[ids.size()]);
		} catch (SocketException ex) {
			throw new PDFException("Unable to get network interfaces");
		}
	}
	
	 /**
	  * Pads to two digits: 0x0a gives "0a", and 0xff gives "ff".
	  */
	 private static String toHex(int byteVal) {
		if (byteVal < 0x10) {
			return "0" + Integer.toHexString(byteVal); //$NON-NLS-1$
		} else {
			return Integer.toHexString(byteVal);
		}
	 }
	
	/**
	 * Matches by substring, so a stored string "00:1a;0a:bc" contains the current "0a:bc". A null
	 * stored list or an empty array gives false.
	 */
	public static boolean containsAny(String[] a1, String a2) {
		if (a2 != null) {
			for (String str : a1) {
				if (a2.contains(str)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * A matching host name is enough for any type; a matching user name counts only for "C" types.
	 * If the local host can't be resolved, the name "nohostname" is used.
	 */
	public static boolean isThisMachine(ActionSettings as, String type) {
		String savedHostname = as.get(LicenseManager.hostNameKey);
		String savedUser = as.get(LicenseManager.userNameKey);
		
		String user = System.getProperty("user.name"); //$NON-NLS-1$
		String hostname = "nohostname"; //$NON-NLS-1$

		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
		}
		
		if (ColorUtil.isEqual(savedHostname, hostname) || (type.startsWith(LicenseManager.onlineTagC) && ColorUtil.isEqual(savedUser, user))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * ppsett=true writes to the user directory (creating it), otherwise to the settings directory,
	 * replacing any existing file. encrypt wraps the stream with the same file key that
	 * readRegistrationFile tries first.
	 */
	public static void writeRegistrationFile(ByteBuilder output, boolean ppsett, boolean encrypt) throws IOException {
		File regf = null;
		
		if (ppsett) {
			File regDir = new File(AppDirectories.getUserDir());
			if (!regDir.exists()) {
				regDir.mkdirs();
			}
			regf = new File(regDir, registrationFileName);
		} else {
			regf = new File(AppSettings.settingsDir, registrationFileName);
		}
		
		OutputStream fos = new FileOutputStream(regf);
		if (encrypt) {
			try {
				fos = CipherStreams.openEncrypting(fos, getFileKey());
			} catch (Exception ex1) {
				fos.close();
				throw new IOException("Problem Saving File", ex1);
			}
		}
		fos.write(output.toBytes());
		fos.close();
	
	}

	/**
	 * Writes without the cipher stream; readRegistrationFile reads such files through its
	 * fallback.
	 */
	public static void saveFile(ByteBuilder output, boolean ppsett) throws IOException {
		writeRegistrationFile(output, ppsett, false);
	}

	/**
	 * Posts the stored fields together with both dates; applyDateUpdates interprets the reply.
	 */
	public static byte[] fetchUpdatedDates(ActionSettings as) throws IOException, PDFException {
		return HttpClient.post("https://keys.vendor.example/pdfstudio/register/updateDates.php",
				buildQuery(as, null, true));
	}
	
	/**
	 * Besides logging, sets the trial flag, the upgrade flag and the subscription end in
	 * AppSettings. A stored host or user that differs from the current one is logged as "stored
	 * -q- current".
	 */
	public static void logRegistration(ActionSettings as, String type) {
		AppLog.info(type);
		
		String trialEval = as.get(trialEvalKey);
		if (!ColorUtil.isBlank(trialEval)) {
			AppLog.info(trialEval);
			AppSettings.setTrialEvaluation(true);
		} else {
			AppSettings.setTrialEvaluation(false);
		}
		
		String hostname = as.get(hostNameKey);
		if (!ColorUtil.isBlank(hostname)) {
			String reg_hostname = "nohostname"; //$NON-NLS-1$
			try {
				reg_hostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException ex) {
			}
			if (!ColorUtil.isEqual(hostname, reg_hostname))
				hostname += " -q- " + reg_hostname; //$NON-NLS-1$
			AppLog.info(hostname);
		}
		
		String user = as.get(userNameKey);
		if (!ColorUtil.isBlank(user)) {
			if (!ColorUtil.isEqual(user, System.getProperty("user.name")))
				user += " -q- " + System.getProperty("user.name"); //$NON-NLS-1$
			AppLog.info("User: " + user);	//$NON-NLS-1$
		}
		
		String nickname = as.get(nickNameKey);
		if (!ColorUtil.isBlank(nickname)) {
			AppLog.info(nickname);
		}
		
		String versInst = as.get(versInstKey);
		if (!ColorUtil.isBlank(versInst)) {
			AppLog.info(versInst);
		}
		
		
		String orderInfo = as.get(tableIdKey);
		if (!ColorUtil.isBlank(orderInfo)) {
			AppLog.info(orderInfo);
		}
		
		AppSettings.setUpgradeLicense(ColorUtil.isEqual(as.getString(upgradeEndKey, "0"), "1"));
		
		String endDate = as.get(subEndKey);
		String graceDate = as.get(graceEndKey);
		if (!ColorUtil.isBlank(endDate)) {
			AppSettings.setSubscriptionEnd(endDate);
			AppLog.info(endDate + " - " + graceDate); //$NON-NLS-1$
		} else {
			AppSettings.setSubscriptionEnd(null);
		}
	}
	
	/**
	 * Builds a form body from non-blank values appended as is; only '+' in the email becomes %2B.
	 * The viewer flag is set when viewer data directories or listed installed applications are
	 * found; installer details are read only when Logger is not locked.
	 */
	public static byte[] sendRequest(String val, String nickname, String page, String orderInfo, 
			String message, String email, String name, boolean checkingMacs) throws IOException, PDFException {
		String os = Platform.getOsDescription();
		String user = System.getProperty("user.name");
		String hostname = "nohostname";
		
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
		}	
		
		String logVersInstInfo  = "";
		boolean viewer = false;
		if (!Logger.isLocked()) {
			try {
				logVersInstInfo = Variables.getCompilerVariable("logVersionMedia"); //$NON-NLS-1$
				viewer = ViewerSettings.dataDir.exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2022").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2021").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2020").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2019").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2018").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer12").exists() ||
						
						ApplicationRegistry.getApplicationInfoById("7782-8703-1659-4379").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("7510-3880-1160-5221").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("8680-7646-5910-7988").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("0708-0535-4011-7360").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("4323-4303-2442-5665").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("4899-4821-9163-7848").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("1974-9725-2378-8000").length > 0;
			} catch (Exception ex) {
				// if installer variables not available, just leave in default of ""
			}
		}
		
		
		AppLog.info("Registration Attempt Info: ");
		// Only the first seven characters of the key are logged.
		AppLog.info("Key - " + (val != null && val.length() > 7 ? val.substring(0, 7) + "*******************" : "*******"));
		AppLog.info("User - " + user);
		AppLog.info("OS - " + os);
		AppLog.info("Host - " + hostname);
		AppLog.info("Nickname - " + nickname);
		AppLog.info("VersionInstaller - " + logVersInstInfo);
		AppLog.info("Message - " + message);
		
		
		
		
		StringBuffer uripost = new StringBuffer();
		String macStr = getMacList(false);
		
		// Registration needs at least one address; a recheck (checkingMacs) is sent even when the
		// list is empty. The local '0' reply is handled like a server refusal.
		if (macStr.length() == 0 && !checkingMacs) {
			return ("0" + LabelBundle.lookup.getString("NoMacs")).getBytes(); //$NON-NLS-1$
		}
		
		uripost.append("tfLicKey=" + val + "&tfMACAddrs=" + macStr); //$NON-NLS-1$ //$NON-NLS-2$

		if (!ColorUtil.isBlank(user)) {
			uripost.append("&tfUser=" + user);		 //$NON-NLS-1$
		}

		if (!ColorUtil.isBlank(os)) {
			uripost.append("&tfOS=" + os);		//$NON-NLS-1$
		}

		if (!ColorUtil.isBlank(hostname)) {
			uripost.append("&tfHostname=" + hostname); //$NON-NLS-1$
		}
		
		if (!ColorUtil.isBlank(nickname)) {
			uripost.append("&tfNickname=" + nickname); //$NON-NLS-1$
		}
		
		if (!ColorUtil.isBlank(logVersInstInfo)) {
			uripost.append("&tfVersionInstaller=" + logVersInstInfo); //$NON-NLS-1$
		}
			
		if (!ColorUtil.isBlank(orderInfo)) {
			uripost.append("&tfID=" + orderInfo); //$NON-NLS-1$
		}
		
		if (!ColorUtil.isBlank(message)) {
			uripost.append("&tfMessage=" + message); //$NON-NLS-1$
		}
		
		if (!ColorUtil.isBlank(email)) {
			AppLog.info("Email - " + email);
			uripost.append("&tfEmail=" + email.replace("+", "%2B"));
		}
		
		if (!ColorUtil.isBlank(name)) {
			AppLog.info("Name - " + name);
			uripost.append("&tfName=" + name);
		}
		
		if (viewer) {
			uripost.append("&bView=Y");	 //$NON-NLS-1$
		}

		return HttpClient.post(page, uripost.toString());
	}
	
	/**
	 * Joins the addresses with ';', so ["00:1a", "0a:bc"] gives "00:1a;0a:bc". registering is
	 * passed as saveData, so the generic addresses and the fallback entries are included.
	 */
	public static String getMacList(boolean registering) throws PDFException {
		StringBuffer sb = new StringBuffer();
		for (String addr: LicenseManager.getMacAddresses(true, registering)) {
			sb.append(addr + ";"); //$NON-NLS-1$
		}
		if (sb.length() > 0) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}

		String macList = sb.toString();
		return macList;
	}
	
	/**
	 * Collects the registration entries for this machine, serialises them, encrypts them with the
	 * bundled public key, and writes the result to filePath.
	 */
	public static void writeLicenseFile(String key, String user, String os,
			String hostname, String nickname, String email, String name, String versionInstaller, String filePath) throws PDFException, IOException, GeneralSecurityException {
		String macList = getMacList(true);

		if (macList.length() == 0) {
			throw new PDFException(LabelBundle.lookup.getString("NoMacs")); //$NON-NLS-1$
		}
		
		ActionSettings as = new ActionSettings("root");
		as.put(licKey, key);
		as.put(macIdsKey, macList);
		
		as.put(userNameKey, user);
		as.put(LicenseManager.osKey, os);
		as.put(hostNameKey, hostname);
		as.put(nickNameKey, nickname);
		as.put(nameKey, name);
		as.put(emailKey, email);
		
		as.put(versInstKey, versionInstaller);
		
		if (!Logger.isLocked()) {
			try {
				boolean viewer = ViewerSettings.dataDir.exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2022").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2021").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2020").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2019").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer2018").exists() || new File(System.getProperty("user.home"), ".pdfstudioviewer12").exists() ||
						
						ApplicationRegistry.getApplicationInfoById("7782-8703-1659-4379").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("7510-3880-1160-5221").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("8680-7646-5910-7988").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("0708-0535-4011-7360").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("4323-4303-2442-5665").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("4899-4821-9163-7848").length > 0 ||
						ApplicationRegistry.getApplicationInfoById("1974-9725-2378-8000").length > 0;
				if (viewer) {
					as.put("View", "Y");
				}
			} catch (Exception ex) {
				// if installer variables not available, the flag is not written
			}
		}
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		as.write(bout);

		BufferedReader pk = new BufferedReader(new InputStreamReader(
				LicenseManager.class.getResourceAsStream("/resources/public.key")));
		BigInteger modules = new BigInteger(pk.readLine());
		BigInteger exponent = new BigInteger(pk.readLine());
		
		pk.close();
		
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modules, exponent);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
		
		Cipher cipher = Cipher.getInstance("RSA"); //$NON-NLS-1$
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		
		byte[] dataToEncrypt = bout.toByteArray();
		
		// With "RSA" in the standard provider (PKCS#1 v1.5 padding), a 128-byte block holds at
		// most 128 - 11 = 117 bytes. For example, 300 bytes are cut into 117, 117 and 66, giving 3
		// * 128 = 384 encrypted bytes.
		int fillerLen = 117;
		
		ByteBuilder encrypted = new ByteBuilder();
		for (int i = 0; i < dataToEncrypt.length; i+= fillerLen) {
			encrypted.append(cipher.doFinal(dataToEncrypt, i, Math.min(fillerLen, dataToEncrypt.length - i)));
		}
		
    	
    	FileOutputStream fout = new FileOutputStream(new File(filePath));
    	fout.write(encrypted.toBytes());
    	fout.close();
		
	}
	
	/**
	 * Adds only the entries present; the dates are added only when includeDates is set, and
	 * offReason is sent prefixed with "User ".
	 */
	public static String buildQuery(ActionSettings as, String offReason, boolean includeDates) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("tfLicKey=" + as.get(licKey));
		if (as.get(macIdsKey) != null) {
			sb.append("&tfMACAddrs=" + as.get(macIdsKey));
		}
		if (as.get(tableIdKey) != null) {
			sb.append("&tfID=" + as.get(tableIdKey));
		}
		if (as.get(userNameKey) != null) {
			sb.append("&tfUser=" + as.get(userNameKey));
		}
		if (as.get(hostNameKey) != null) {
			sb.append("&tfHostname=" + as.get(hostNameKey));
		}
		if (as.get(nickNameKey) != null) {
			sb.append("&tfNickname=" + as.get(nickNameKey));
		}
		if (as.get(LicenseManager.versInstKey) != null) {
			sb.append("&tfVersionInstaller=" + as.get(LicenseManager.versInstKey));
		}
		
		
		if (includeDates) {
			if (as.get(graceEndKey) != null) {
				sb.append("&tfGraceEnd=" + as.get(graceEndKey));
			}
			if (as.get(subEndKey) != null) {
				sb.append("&tfSubEnd=" + as.get(subEndKey));
			}		
		}
		
		if (offReason != null) {
			sb.append("&tfOffreason=User " + offReason);
		}

		
		return sb.toString();
	}

	public static ByteBuilder readRawFile(File regFile) throws IOException {
		ByteBuilder bb = new ByteBuilder();
		InputStream fin = new BufferedInputStream(new FileInputStream(regFile));
		bb.readFrom(fin);
		fin.close();
		return bb;
	}
	
	private static ByteBuilder serialize(ActionSettings as) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		as.write(out);
		
		ByteBuilder bb = new ByteBuilder();
		bb.append(out.toByteArray());
		return bb;
	}

	/**
	 * The key type is always "O". A licence count of 1 marks an upgrade licence; other counts must
	 * have a start year no greater than maxKeyYear. A key without a start date gets no dates and
	 * no year check.
	 */
	private static ActionSettings buildRegistration(LicenseEntry licEntry) throws PDFException {
		ActionSettings as = new ActionSettings("root");
		as.put(licKey, licEntry.name);
		as.put(keyTypeKey, offlineTagO);
		
		if (licEntry.startDate != null) {
			as.put(subEndKey, LicenseEntry.DATE_FORMAT.format(licEntry.startDate.getTime()));
			
			if (licEntry.endDate != null) {
				as.put(graceEndKey, LicenseEntry.DATE_FORMAT.format(licEntry.endDate.getTime()));
			}
			
			if (licEntry.licenseCount == 1) {
				as.put(upgradeEndKey, "1");
			} else {
				if (licEntry.startDate.get(Calendar.YEAR) > maxKeyYear) {
					throw new PDFException("Invalid Key");
				}				
			}
		}
		
		return as;
	}
	
	/**
	 * The SHA-1 digest of the fixed passphrase, decoded as UTF-8 text. writeRegistrationFile and
	 * readRegistrationFile both use it, so changing it makes previously encrypted files
	 * unreadable.
	 */
	private static char[] getFileKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] pass = "REPLACE_WITH_FILE_KEY_PASSPHRASE".getBytes();
		byte[] passKey = MessageDigest.getInstance("SHA-1").digest(pass);
		return new String(passKey, "UTF-8").toCharArray();
	}
	
	/**
	 * For odd lengths the first digit becomes a byte of its own: "abc" gives [0x0a, 0xbc].
	 */
	private static byte[] hexToBytes(String hexString) {
		byte[] bytes = new byte[(hexString.length() + 1) / 2];
		int i = 0, j = 0;

		if (hexString.length() % 2 != 0) {
			bytes[j] = Byte.parseByte(hexString.substring(0, 1), 16);
			i = 1;
			j = 1;
		}

		for (; i < hexString.length(); i += 2, j++) {
			bytes[j] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
		}

		return bytes;
	}
	
	
	/**
	 * The key must be a hex string of at least 16 characters. Its first and last 8 characters form
	 * an 8-byte RC4 seed, and the middle part is the encrypted data. Bytes 4 to 8 of the decrypted
	 * data form a second seed. That second seed decrypts the first seed into 8 bytes holding the
	 * start date, the end date and the licence count.
	 */
	public static LicenseEntry decodeKey(String licenseKey) throws GeneralSecurityException {

		// strip off and assemble RC4 seed
		byte[] rc4seed = hexToBytes(licenseKey.substring(0, 8) + licenseKey.substring(licenseKey.length() - 8, licenseKey.length()));

		// strip out data section
		byte[] encData = hexToBytes(licenseKey.substring(8, licenseKey.length() - 8));

		// decrypt using RC4 with seed
		RC4Engine rc4e = new RC4Engine(rc4seed, 0, rc4seed.length);
		byte[] decData = new byte[encData.length];
		rc4e.process(encData, decData);

		// bytes 4 to 8 of the decrypted data are the 2nd RC4 seed
		byte[] rc4seed2 = new byte[5];

		System.arraycopy(decData, 4, rc4seed2, 0, 5);

		// use a 2nd RC4 seed and decrypt the first RC4 seed
		RC4Engine rc4e2 = new RC4Engine(rc4seed2, 0, rc4seed2.length);
		byte[] decData2 = new byte[rc4seed.length];
		rc4e2.process(rc4seed, decData2);

		// build return object
		LicenseEntry ret = new LicenseEntry();

		// name is the decrypted data in base 32
		ret.name = new BigInteger(1, decData).toString(32);

		// to pad to 26 characters
		ret.name = padLeft(ret.name, 26);

		// unpack date leading 8 bytes
		ret.startDate = null;
		ret.endDate = null;
		if (decData2[0] != 0) { // if start date present
			// Big-endian: year bytes 0x07, 0xE8 give 2024, and day bytes 0x00, 0x3C give day of
			// year 60. A zero first byte means no start date.
			int year = ((decData2[0] & 0xff) << 8) + (decData2[1] & 0xff);
			int days = ((decData2[2] & 0xff) << 8) + (decData2[3] & 0xff);

			ret.startDate = new GregorianCalendar(year, 0, 0);
			ret.startDate.set(Calendar.DAY_OF_YEAR, days);
		}

		if (decData2[4] != 0) { // if end date present
			int year = ((decData2[4] & 0xff) << 8) + (decData2[5] & 0xff);
			// For the end date only the low 4 bits of byte 6 belong to the day, so days range up
			// to 4095.
			int days = ((decData2[6] & 0xf) << 8) + (decData2[7] & 0xff);

			ret.endDate = new GregorianCalendar(year, 0, 0);
			ret.endDate.set(Calendar.DAY_OF_YEAR, days);
		}

		// upper 4 bits of byte 6
		ret.licenseCount = (decData2[6] >> 4) & 0xf;

		return ret;
	}

	
	/**
	 * Adds '0' on the left until the length is reached: ("abc", 5) gives "00abc"; longer strings
	 * are returned unchanged.
	 */
	private static String padLeft(String str, int length) {
		while (str.length() < length) {
			str = '0' + str;
		}
		return str;
	}


}
