package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Install-time helpers the running program repeats: a desktop launcher on Linux and the import
 * of a settings package (a zip of settings files) into the settings folder.
 */
public class InstallerUtil {

	private static final String DESKTOP_FILE = "northwind-editor.desktop"; //$NON-NLS-1$

	private InstallerUtil() {
	}

	/**
	 * Writes a launcher for this program on the user's desktop (Linux desktop entry). Silent
	 * calls only log a failure; otherwise the user is told the outcome.
	 */
	public static void addDesktopShortcut(Component parent, boolean silent) {
		File desktop = new File(System.getProperty("user.home"), "Desktop"); //$NON-NLS-1$ //$NON-NLS-2$
		File entry = new File(desktop, DESKTOP_FILE);
		if (silent && entry.exists()) {
			return;
		}
		try (PrintWriter out = new PrintWriter(entry, "UTF-8")) { //$NON-NLS-1$
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			out.println("[Desktop Entry]"); //$NON-NLS-1$
			out.println("Type=Application"); //$NON-NLS-1$
			out.println("Name=Northwind Editor"); //$NON-NLS-1$
			out.println("Exec=\"" + java + "\" -cp \"" + System.getProperty("java.class.path") + "\" com.solvalio.pdfStudio.pub.PDFStudio %F"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			out.println("MimeType=application/pdf;"); //$NON-NLS-1$
			out.println("Terminal=false"); //$NON-NLS-1$
			out.close();
			entry.setExecutable(true);
			if (!silent) {
				MessageDialog.showMessage(parent, entry.getAbsolutePath());
			}
		} catch (IOException e) {
			Logger.log(e);
			if (!silent) {
				MessageDialog.showError(parent, e);
			}
		}
	}

	/**
	 * Copies every file of the settings package into the settings folder, replacing the files of
	 * the same name. The progress dialog, when given, shows the file being copied.
	 */
	public static void importSettingsFiles(File zip, ProgressDialog dlg) throws IOException {
		File root = AppSettings.settingsDir.getCanonicalFile();
		try (ZipFile zf = new ZipFile(zip)) {
			java.util.Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				File target = new File(root, ze.getName()).getCanonicalFile();
				// entries that would land outside the settings folder are skipped
				if (!target.toPath().startsWith(root.toPath())) {
					continue;
				}
				if (ze.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (dlg != null) {
					dlg.setStatus(ze.getName());
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zf.getInputStream(ze); OutputStream out = new FileOutputStream(target)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
			}
		}
	}
}
