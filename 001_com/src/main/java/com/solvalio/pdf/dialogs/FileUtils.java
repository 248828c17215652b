package com.solvalio.pdf.dialogs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File facts the dialogs show.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * The time the file was last changed, in milliseconds since 1970.
	 */
	public static long getLastModified(File file) throws IOException {
		return Files.getLastModifiedTime(file.toPath()).toMillis();
	}
}
