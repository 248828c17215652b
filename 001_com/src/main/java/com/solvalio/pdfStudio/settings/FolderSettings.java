package com.solvalio.pdfStudio.settings;

import com.solvalio.pdfStudio.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The folders the reader's dialogs last used, by name, kept in folders.properties in the
 * reader's data folder: load reads the file when there is one, save writes it back.
 */
public class FolderSettings {

	private static final String FILE_NAME = "folders.properties"; //$NON-NLS-1$

	private final File file;
	private final Properties folders = new Properties();

	public FolderSettings(File dir) {
		file = new File(dir, FILE_NAME);
	}

	public void load() {
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			folders.load(in);
		} catch (IOException e) {
			AppLog.logError(e, file.getName());
		}
	}

	public void save() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			folders.store(out, null);
		} catch (IOException e) {
			AppLog.logError(e, file.getName());
		}
	}
}
