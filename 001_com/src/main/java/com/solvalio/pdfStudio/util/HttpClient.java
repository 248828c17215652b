package com.solvalio.pdfStudio.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Posts to the program's web services and returns the reply's bytes. A reply other than 200 OK
 * ends in an IOException. The services are reached only where the system property
 * solvalio.web.url names a server (its address takes the place of the URL's scheme and host);
 * without it every post fails, as with no network.
 */
public class HttpClient {
	private static final int TIMEOUT = 30000;

	/** Posts url-encoded form text ("a=1&b=2"). */
	public static byte[] post(String url, String query) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		try (OutputStream out = connection.getOutputStream()) {
			out.write(query.getBytes(StandardCharsets.UTF_8));
		}
		return readReply(connection);
	}

	/**
	 * Posts a multipart form: fields holds names and values in turn, and each file is sent as a
	 * part of its own ("file0", "file1", ...).
	 */
	public static byte[] post(String url, Vector<String> fields, Vector<File> files) throws IOException {
		String boundary = "----" + Long.toHexString(System.nanoTime()); //$NON-NLS-1$
		HttpURLConnection connection = open(url);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary); //$NON-NLS-1$ //$NON-NLS-2$
		try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
			for (int i = 0; i + 1 < fields.size(); i += 2) {
				writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields.get(i) + "\"\r\n\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ fields.get(i + 1) + "\r\n"); //$NON-NLS-1$
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					if (file == null || !file.exists()) {
						continue;
					}
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"); //$NON-NLS-1$
					out.write(Files.readAllBytes(file.toPath()));
					writeText(out, "\r\n"); //$NON-NLS-1$
				}
			}
			writeText(out, "--" + boundary + "--\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return readReply(connection);
	}

	public static byte[] postForm(String url, Vector<String> fields, Vector<File> files) throws IOException {
		return post(url, fields, files);
	}

	private static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty("solvalio.web.url"); //$NON-NLS-1$
		if (server == null)
			throw new IOException("web service unavailable: no address"); //$NON-NLS-1$
		URL target = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server), target.getFile()).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST"); //$NON-NLS-1$
		connection.setDoOutput(true);
		return connection;
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readReply(HttpURLConnection connection) throws IOException {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage()); //$NON-NLS-1$
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					reply.write(buffer, 0, n);
				}
			}
			return reply.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
