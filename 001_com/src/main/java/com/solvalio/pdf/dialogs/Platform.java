package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Desktop;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Taskbar;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.UIManager;

import com.formdev.flatlaf.util.UIScale;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;

/**
 * The operating system, the Java runtime, the screen scale and the settings of this installation.
 * <p>
 * Installation settings are system properties, normally set by the launcher:
 * com.solvalio.macAppStore (a sandboxed Mac App Store build), com.solvalio.restricted (a build
 * without network extras, help links and downloads), com.solvalio.offline (no network
 * connections), com.solvalio.embedded, com.solvalio.portable, com.solvalio.viewer (the reader
 * build), com.solvalio.xodo (the Xodo build), com.solvalio.cloudConverter (CAD files converted in
 * the cloud), com.solvalio.ocrBundled and com.solvalio.defaultBundles. All default to false.
 */
public class Platform {

	private static final String OS_NAME = System.getProperty("os.name", "");
	private static final String OS_LOWER = OS_NAME.toLowerCase(Locale.ENGLISH);
	private static final String ARCH = System.getProperty("os.arch", "");

	/** Font size the design sizes passed to the font size methods are meant for. */
	private static final float DESIGN_FONT_SIZE = 12f;

	private static boolean executablesAllowed;
	private static SpellChecker spellChecker;

	private Platform() {
	}

	private static boolean flag(String name) {
		return Boolean.getBoolean("com.solvalio." + name);
	}

	/**
	 * @return true if the copy is registered with a trial evaluation key (the licence state
	 *         LicenseManager records); false for an unregistered copy.
	 */
	public static boolean isTrial() {
		// the editor's settings hold it
		return com.solvalio.pdfStudio.prefs.AppSettings.isTrialEvaluation();
	}

	/**
	 * @return true while the copy runs in trial mode, as isTrial answers
	 */
	public static boolean isTrialMode() {
		return isTrial();
	}

	// ------------------------------------------------------------------ operating system

	public static boolean isMac() {
		return OS_LOWER.startsWith("mac");
	}

	public static boolean isWindows() {
		return OS_LOWER.startsWith("windows");
	}

	public static boolean isLinux() {
		return OS_LOWER.startsWith("linux");
	}

	/** A Unix other than macOS: Linux, Solaris, the BSDs. */
	public static boolean isUnix() {
		return !isWindows() && !isMac();
	}

	/** macOS before 10.13. */
	public static boolean isOldMac() {
		if (!isMac()) {
			return false;
		}
		String[] v = System.getProperty("os.version", "").split("\\.");
		int major = v.length > 0 ? ColorUtil.toInt(v[0]) : 0;
		int minor = v.length > 1 ? ColorUtil.toInt(v[1]) : 0;
		return major == 10 && minor < 13;
	}

	public static boolean isArm() {
		return ARCH.startsWith("arm") || ARCH.startsWith("aarch");
	}

	public static boolean is64Bit() {
		return ARCH.contains("64") || "64".equals(System.getProperty("sun.arch.data.model"));
	}

	public static String getOsName() {
		return OS_NAME;
	}

	public static String getOSName() {
		return OS_NAME;
	}

	/** Name, version and architecture: "Windows 11 10.0 amd64". */
	public static String getOperatingSystem() {
		return OS_NAME + " " + System.getProperty("os.version", "") + " " + ARCH;
	}

	public static String getOsDescription() {
		return getOperatingSystem();
	}

	/** "Windows", "Mac" or "Linux". */
	public static String getPlatformName() {
		return isWindows() ? "Windows" : isMac() ? "Mac" : "Linux";
	}

	/** The operating system and Java runtime, one per line. */
	public static String getSystemInfo() {
		return "OS: " + getOperatingSystem() + "\nJava: " + System.getProperty("java.version", "") + ", " + getJavaVendor()
				+ ", " + getJavaArchitecture() + "\n";
	}

	public static String getSystemUserName() {
		return System.getProperty("user.name", "");
	}

	public static File getTempDirectory() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/** A new empty folder in the system temporary folder; the caller deletes it. */
	public static File createTempFolder() throws IOException {
		return Files.createTempDirectory("solvalio").toFile();
	}

	/** The folder the application runs from: the folder of its jar, or the working folder. */
	public static File getInstallDir() {
		try {
			File f = new File(Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return f.isFile() ? f.getParentFile() : f;
		} catch (Exception e) {
			return new File(System.getProperty("user.dir"));
		}
	}

	/** Used and maximum heap: "123 MB / 2048 MB". */
	public static String getMemoryUsage() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024 * 1024;
		return (rt.totalMemory() - rt.freeMemory()) / mb + " MB / " + rt.maxMemory() / mb + " MB";
	}

	// ------------------------------------------------------------------ Java

	/** The major version: 8 for 1.8.0_202, 17 for 17.0.2. */
	public static int getJavaVersion() {
		String v = System.getProperty("java.specification.version", "");
		if (v.startsWith("1.")) {
			v = v.substring(2);
		}
		return ColorUtil.parseLeadingInt(v);
	}

	public static String getJavaVendor() {
		return System.getProperty("java.vendor", "");
	}

	/** "64-bit" or "32-bit". */
	public static String getJavaArchitecture() {
		return System.getProperty("sun.arch.data.model", is64Bit() ? "64" : "32") + "-bit";
	}

	public static String getJavaArch() {
		return getJavaArchitecture();
	}

	// ------------------------------------------------------------------ look and feel

	public static boolean isFlatLaf() {
		return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getClass().getName().startsWith("com.formdev.flatlaf");
	}

	public static boolean isLeftToRight() {
		return ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
	}

	/** Window title bars are drawn by the system, not by the look and feel. */
	public static boolean hasNativeTitleBar() {
		return !(isWindows() && isFlatLaf());
	}

	public static boolean hasNativeToolBarLayout() {
		return isMac();
	}

	public static boolean hasLookAndFeelToolBarLayout() {
		return isFlatLaf();
	}

	// ------------------------------------------------------------------ scale

	/** The user interface scale: 1 at the normal font size and 96 dpi, 1.5 at 144 dpi. */
	public static double getScaleFactor() {
		return UIScale.getUserScaleFactor();
	}

	/** The starting value of the user's own scaling setting. */
	public static double getScalingMultiplier() {
		return 1.0;
	}

	/** The pixel scale of the screen showing a component: 2 on a Retina screen, 1 without a screen. */
	public static double getScaleFactor(Component c) {
		GraphicsConfiguration gc = c != null ? c.getGraphicsConfiguration() : null;
		if (gc == null) {
			if (GraphicsEnvironment.isHeadless()) {
				return 1.0;
			}
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		return gc.getDefaultTransform().getScaleX();
	}

	/**
	 * Sets the user interface scale chosen by the user, 1.5 for 150%; 0 or less keeps the scale of
	 * the screen. It applies to the look and feel installed afterwards.
	 */
	public static void applyDisplayScale(double scale) {
		if (scale > 0) {
			System.setProperty("flatlaf.uiScale", Double.toString(scale));
		} else {
			System.clearProperty("flatlaf.uiScale");
		}
	}

	public static boolean isHighDpi() {
		return getScaleFactor() > 1.0;
	}

	public static boolean isRetina() {
		return isMac() && getScaleFactor(null) >= 2.0;
	}

	public static boolean isLargeLayout() {
		return getScaleFactor() >= 1.25;
	}

	public static boolean isCompactLayout() {
		return false;
	}

	/** Java 9 and later scale the whole user interface for the screen. */
	public static boolean usesSystemScaling() {
		return getJavaVersion() >= 9;
	}

	public static boolean useScaleFactorForResolution() {
		return usesSystemScaling();
	}

	/** Cursor sizes do not follow the zoom of the page on the Mac. */
	public static boolean usesFixedScale() {
		return isMac();
	}

	/**
	 * A font size for a design size: design sizes are for a 12 point user interface font, so with a
	 * 15 point font a design size of 20 becomes 25.
	 */
	public static float scaleFontSize(int currentSize, int designSize) {
		return designSize * currentSize / DESIGN_FONT_SIZE;
	}

	public static boolean useWideGaps() {
		return isMac();
	}

	public static boolean useWiderPanels() {
		return !isWindows();
	}

	// ------------------------------------------------------------------ windows and dialogs

	/** The system file dialog is used for open and save. */
	public static boolean isNativeDialog() {
		return isMac();
	}

	public static boolean useSingleFileDialog() {
		return isMac();
	}

	public static boolean hasNativeDirectoryChooser() {
		return isMac();
	}

	public static boolean useCustomFileChooser() {
		return false;
	}

	/** A typed file name without the filter's extension gets it added. */
	public static boolean shouldAppendExtension() {
		return true;
	}

	public static boolean useNativePrintDialog() {
		return isMac();
	}

	public static boolean isSolvalioPrintDialogDisabled() {
		return false;
	}

	/** Minimize acts on the active window only, not on all windows. */
	public static boolean hasSingleWindowMinimize() {
		return isMac();
	}

	public static boolean isMinimizeMenuSupported() {
		return true;
	}

	public static boolean usesTaskbar() {
		return Taskbar.isTaskbarSupported();
	}

	public static boolean useNativeFullScreen() {
		return isMac();
	}

	public static boolean useFullScreenDevice() {
		return isWindows();
	}

	public static boolean useUndecoratedFrame() {
		return !isMac();
	}

	/** Popup menus are shown from a mouse listener; the Mac uses the control click. */
	public static boolean usesPopupListener() {
		return !isWindows();
	}

	public static boolean requiresPopupFix() {
		return isLinux();
	}

	public static boolean needsRepaintFix() {
		return isLinux();
	}

	public static boolean supportsPmOffscreen() {
		return flag("pmOffscreen");
	}

	public static boolean supportsExtraHints() {
		return true;
	}

	public static boolean isPaintExtras() {
		return true;
	}

	public static boolean preferNativeFonts() {
		return isMac();
	}

	// ------------------------------------------------------------------ files

	/** Large files are read through memory mapping on 64-bit runtimes. */
	public static boolean useMappedFiles() {
		return is64Bit();
	}

	public static boolean useCachedFileSource() {
		return !useMappedFiles();
	}

	/** A name any file system accepts: \ / : * ? " < > | and control characters become the replacement. */
	public static String sanitizeFileName(String name, String replacement) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0) {
				sb.append(replacement);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String sanitizeFileName(String name) {
		return sanitizeFileName(name, "_");
	}

	// ------------------------------------------------------------------ installation

	public static boolean isMacAppStore() {
		return isMac() && flag("macAppStore");
	}

	public static boolean isRestrictedFileAccess() {
		return isMacAppStore();
	}

	public static boolean isRestricted() {
		return flag("restricted");
	}

	public static boolean hideHelpLinks() {
		return isRestricted();
	}

	public static boolean isEmbedded() {
		return flag("embedded");
	}

	public static boolean isDesktopEdition() {
		return !isEmbedded();
	}

	public static boolean isPortable() {
		return flag("portable");
	}

	public static boolean isViewerBuild() {
		return flag("viewer");
	}

	public static boolean isXodoEdition() {
		return flag("xodo");
	}

	/** The edition that has every feature, the system signing IDs and PKCS#11 among them. */
	public static boolean isFullEdition() {
		return flag("fullEdition");
	}

	public static boolean isOffline() {
		return flag("offline");
	}

	public static boolean isCloudBlocked() {
		return isOffline() || isRestricted();
	}

	public static boolean isAnalyticsBlocked() {
		return isOffline() || isRestricted();
	}

	public static boolean isDownloadDisabled() {
		return isOffline() || isRestricted();
	}

	public static boolean isWebSearchDisabled() {
		return isOffline();
	}

	public static boolean isUpdateCheckUnsupported() {
		return isMacAppStore() || isEmbedded();
	}

	/** Windows locks the files of a running program, so there the update runs after it exits. */
	public static boolean canUpdateWhileRunning() {
		return !isWindows();
	}

	/** The maximum heap is set in the launcher's options, which the sandbox does not allow to change. */
	public static boolean isHeapConfigurable() {
		return !isMacAppStore();
	}

	public static boolean isOcrBundled() {
		return flag("ocrBundled");
	}

	public static boolean isCloudConversionRequired() {
		return flag("cloudConverter");
	}

	public static boolean isDwgUnsupported() {
		return isOffline() && isCloudConversionRequired();
	}

	public static boolean isTilingUnavailable() {
		return false;
	}

	public static boolean isWordExportSupported() {
		return true;
	}

	public static boolean useDefaultBundles() {
		return flag("defaultBundles");
	}

	/** The system keys for signing are there: the Windows certificate store or the macOS keychain. */
	public static boolean hasDigitalIds() {
		return isWindows() || isMac();
	}

	public static boolean hasPkcs() {
		return true;
	}

	public static boolean isExecutablesAllowed() {
		return executablesAllowed;
	}

	public static void setExecutablesAllowed(boolean allow) {
		executablesAllowed = allow;
	}

	public static void setSpellChecker(SpellChecker checker) {
		spellChecker = checker;
	}

	// ------------------------------------------------------------------ mail and browser

	public static boolean isMailSupported() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
	}

	public static boolean prefersBuiltInMail() {
		return !isMailSupported();
	}

	public static boolean isMailClientChoiceHidden() {
		return isMacAppStore();
	}

	public static boolean isStudioMailDisabled() {
		return isMacAppStore();
	}

	/** Opens the address in the system browser. */
	public static void openUrl(String url) throws PDFException {
		try {
			Desktop.getDesktop().browse(new URI(url.trim()));
		} catch (Exception e) {
			throw new PDFException("Cannot open " + url, e);
		}
	}

	/** Opens the address in the system browser; as {@link #openUrl(String)}. */
	public static void openBrowser(String url) throws PDFException {
		openUrl(url);
	}
}
