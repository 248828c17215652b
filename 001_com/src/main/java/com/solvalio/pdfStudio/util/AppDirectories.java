package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.Platform;

import java.io.File;

/**
 * Where the programs keep their files: the user's folders (settings, registration, installer
 * update settings), the administrator's folders (settings an administrator sets for every user)
 * and the install folder with the shipped defaults. The editor's folders are the "alt" ones, the
 * reader's the plain ones.
 */
public class AppDirectories {

	/**
	 * Where a setting or stamp was read from.
	 */
	public enum ImportLevel {
		DEFAULTS, ADMIN
	}

	/**
	 * How a stamp's appearance is drawn: from its own defaults unless set otherwise.
	 */
	public enum RenderMode {
		DEFAULTS
	}

	/**
	 * Whose files a folder holds: the program's own defaults or the administrator's.
	 */
	public enum Scope {
		DEFAULTS, ADMIN
	}

	private static final String EDITOR_FOLDER = ".northwind-editor"; //$NON-NLS-1$
	private static final String ADMIN_FOLDER = "northwind-reader"; //$NON-NLS-1$
	private static final String ALT_ADMIN_FOLDER = "northwind-editor"; //$NON-NLS-1$

	private AppDirectories() {
	}

	/**
	 * The user's home folder; the registration file lives there.
	 */
	public static String getUserDir() {
		return System.getProperty("user.home"); //$NON-NLS-1$
	}

	/**
	 * The folder of the user's application data: the application data folder on Windows and
	 * macOS, the home folder elsewhere.
	 */
	public static File getUserDataDirectory() {
		if (Platform.isWindows() && System.getenv("APPDATA") != null) { //$NON-NLS-1$
			return new File(System.getenv("APPDATA")); //$NON-NLS-1$
		} else if (Platform.isMac()) {
			return new File(getUserDir(), "Library" + File.separator + "Application Support"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new File(getUserDir());
	}

	/**
	 * The editor's settings folder (AppSettings.settingsDir).
	 */
	public static String getSettingsPath() {
		return new File(getUserDataDirectory(), EDITOR_FOLDER).getPath();
	}

	/**
	 * The folder the reader's shipped defaults are read from (settings, ribbons, vmoptions): its
	 * install folder.
	 */
	public static String getDataDir() {
		return getViewerDir();
	}

	/**
	 * The folder the editor's shipped defaults are read from: its install folder.
	 */
	public static String getAltDataDir() {
		return getStudioDir();
	}

	/**
	 * The folder under which an administrator keeps the reader's settings for every user.
	 */
	public static String getAdminBaseDir() {
		return new File(getSystemDataDirectory(), ADMIN_FOLDER).getPath();
	}

	/**
	 * The folder under which an administrator keeps the editor's settings for every user.
	 */
	public static String getAltAdminBaseDir() {
		return new File(getSystemDataDirectory(), ALT_ADMIN_FOLDER).getPath();
	}

	private static File getSystemDataDirectory() {
		if (Platform.isWindows()) {
			String programData = System.getenv("ProgramData"); //$NON-NLS-1$
			return new File(programData != null ? programData : "C:\\ProgramData"); //$NON-NLS-1$
		} else if (Platform.isMac()) {
			return new File("/Library/Application Support"); //$NON-NLS-1$
		}
		return new File("/etc"); //$NON-NLS-1$
	}

	/**
	 * The folder the program was installed in.
	 */
	public static String getInstallDir() {
		return Platform.getInstallDir().getPath();
	}

	/**
	 * The install folder of the editor, where its shipped stamps and data are.
	 */
	public static String getStudioDir() {
		return getInstallDir();
	}

	/**
	 * The install folder of the reader, where its shipped stamps and data are.
	 */
	public static String getViewerDir() {
		return getInstallDir();
	}
}
