package com.solvalio.pdf.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Document data downloaded from a URL into memory, read from the connection in chunks of the
 * given buffer size.
 */
public class UrlBuffer extends ByteArrayBuffer {

	public UrlBuffer(URL url, int bufferSize) throws IOException {
		super(download(url, bufferSize));
	}

	private static byte[] download(URL url, int bufferSize) throws IOException {
		URLConnection con = url.openConnection();
		con.setUseCaches(false);
		byte[] data = new byte[Math.max(bufferSize, 1)];
		int length = 0;
		InputStream in = con.getInputStream();
		try {
			int n;
			while ((n = in.read(data, length, Math.min(Math.max(bufferSize, 1), data.length - length))) != -1) {
				length += n;
				if (length == data.length) {
					data = Arrays.copyOf(data, data.length * 2);
				}
			}
		} finally {
			in.close();
		}
		return Arrays.copyOf(data, length);
	}
}
