package com.solvalio.pdf.dialogs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams on local files.
 */
public class FileStreams {
	/**
	 * A buffered stream reading the file from its start; the caller closes it.
	 */
	public static InputStream open(File file) throws IOException {
		return new BufferedInputStream(new FileInputStream(file));
	}
}
