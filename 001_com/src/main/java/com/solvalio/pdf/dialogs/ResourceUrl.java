package com.solvalio.pdf.dialogs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The address of a resource the program reads over the network: a URL given as text.
 */
public class ResourceUrl {
	private final URL url;

	public ResourceUrl(String spec) throws MalformedURLException {
		url = new URL(spec);
	}

	public URLConnection openConnection() throws IOException {
		return url.openConnection();
	}

	public String toString() {
		return url.toString();
	}
}
