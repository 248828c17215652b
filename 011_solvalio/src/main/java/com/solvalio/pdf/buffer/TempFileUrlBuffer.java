/*
 * Copies the URL's whole response into the given temporary file before the file buffer opens it.
 * Reads then go through 4096-byte blocks, without read ahead.
 */
package com.solvalio.pdf.buffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Document data downloaded from a URL into a temporary file, then read from that file block by
 * block.
 */
public class TempFileUrlBuffer extends FileBuffer {

	public TempFileUrlBuffer(URL url, File tempFile, int bufferSize) throws IOException {
		super(download(url, tempFile, bufferSize), false);
	}

	private static File download(URL url, File tempFile, int bufferSize) throws IOException {
		URLConnection con = url.openConnection();
		con.setUseCaches(false);
		// A buffer size below 1 becomes 1, so each read has room for at least one byte.
		byte[] chunk = new byte[Math.max(bufferSize, 1)];
		InputStream in = con.getInputStream();
		try {
			OutputStream out = new FileOutputStream(tempFile);
			try {
				int n;
				while ((n = in.read(chunk)) != -1) {
					out.write(chunk, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return tempFile;
	}
}
