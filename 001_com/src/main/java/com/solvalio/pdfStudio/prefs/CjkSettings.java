package com.solvalio.pdfStudio.prefs;

import com.solvalio.pdfStudio.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The CJK settings a program keeps in a file of their own, cjk.properties, in its settings
 * folder (the editor's and the reader's each have one): load reads the file when there is one,
 * save writes it back.
 */
public class CjkSettings {

	private static final String FILE_NAME = "cjk.properties"; //$NON-NLS-1$

	private final File file;
	private final Properties values = new Properties();

	public CjkSettings(File dir) {
		file = new File(dir, FILE_NAME);
	}

	public void load() {
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			AppLog.logError(e, file.getName());
		}
	}

	public void save() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			AppLog.logError(e, file.getName());
		}
	}
}
