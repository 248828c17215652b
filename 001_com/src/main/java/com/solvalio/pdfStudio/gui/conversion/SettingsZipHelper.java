package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes settings files into a settings package (zip).
 */
public class SettingsZipHelper {

	private SettingsZipHelper() {
	}

	/**
	 * Adds the named files of the folder to the zip, each under the prefix followed by its name.
	 * Files that do not exist are left out. The progress dialog, when given, shows the file being
	 * added.
	 */
	public static void zipFiles(ZipOutputStream zos, ProgressDialog dlg, String prefix, File dir, String[] names) throws IOException {
		byte[] buf = new byte[8192];
		for (String name : names) {
			File f = new File(dir, name);
			if (!f.isFile()) {
				continue;
			}
			if (dlg != null) {
				dlg.setStatus(name);
			}
			zos.putNextEntry(new ZipEntry(prefix + name));
			try (InputStream in = new FileInputStream(f)) {
				int n;
				while ((n = in.read(buf)) > 0) {
					zos.write(buf, 0, n);
				}
			}
			zos.closeEntry();
		}
	}
}
