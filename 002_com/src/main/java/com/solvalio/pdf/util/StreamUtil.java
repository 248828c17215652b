package com.solvalio.pdf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading whole streams and files into memory.
 */
public class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		ByteBuilder data = new ByteBuilder(Math.max(256, in.available()));
		data.appendStream(in);
		return data.toByteArray();
	}

	/**
	 * Reads the whole file.
	 */
	public static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readFully(in);
		} finally {
			in.close();
		}
	}
}
