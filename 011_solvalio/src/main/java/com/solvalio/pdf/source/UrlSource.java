package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.buffer.ByteArrayBuffer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.StreamUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UrlSource implements DataSource {
	/**
	 * URL of the source.
	 */
	private URL url;

	/**
	 * Name of the file located at the URL.
	 */
	private String name;

	/**
	 * Data held in the source.
	 */
	private DataBuffer data;

	/**
	 * Build a source from a URL.
	 * 
	 * @param url
	 * @throws PDFException
	 */
	public UrlSource(URL url) throws PDFException {
		if (url == null) {
			throw new PDFException("Invalid URL: null");
		}

		this.url = url;

		// This uses the path part, so any query is dropped: "/docs/a.pdf?v=2" gives "a.pdf". A
		// path ending in a slash, such as "/docs/", is kept whole.
		StringBuffer sb = new StringBuffer(url.getPath());
		int base = sb.lastIndexOf("/");
		if (base >= 0 && base + 1 < sb.length()) {
			sb.delete(0, base + 1);
		}

		name = sb.toString();
	}

	@Override
	public boolean isSameSource(DataSource src) {
		if (src instanceof UrlSource) {
			return ColorUtil.isEqual(url, ((UrlSource) src).url);
		}

		return false;
	}

	/**
	 * File name for the remote URL.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Full URL for the source.
	 */
	public String getPath() {
		return url.toString();
	}

	/**
	 * Remote URL for the source.
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Load data from the source.
	 * 
	 * @throws IOException
	 */
	public DataBuffer getData() throws IOException {
		if (data == null) {
			// read data from a remote url
			URLConnection con = url.openConnection();
			// Bypasses URLConnection caching so the bytes come from the server. The whole response
			// is read into memory on the first call and reused after that.
			con.setUseCaches(false);
			data = new ByteArrayBuffer(StreamUtil.readFully(con.getInputStream()));
		}

		return data;
	}
}
