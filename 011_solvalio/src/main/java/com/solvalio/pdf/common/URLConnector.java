package com.solvalio.pdf.common;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connection a form submission is sent over, through the proxy the system settings
 * name for the URL.
 */
public class URLConnector {

	private final URL url;

	public URLConnector(URL url) {
		this.url = url;
	}

	public URLConnection openConnection() throws IOException {
		return url.openConnection();
	}
}
