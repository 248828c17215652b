package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.buffer.TempFileUrlBuffer;
import com.solvalio.pdf.buffer.UrlBuffer;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Opens one URL and holds a pointer to it. Since it doesn't retrieve the bytes at creation time, it is suitable for
 * streaming files.
 * 
 * To use disk-caching, pass a temp file in the constructor or use MODE_TEMP_FILE. When the source creates the temp
 * file itself, the file is deleted when the virtual machine shuts down.
 */
public class CachedUrlSource implements DataSource {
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
	 * Stores URL content in the memory.
	 */
	final static public int MODE_IN_MEMORY = 0;

	/**
	 * Stores URL content into a temp. file.
	 */
	final static public int MODE_TEMP_FILE = 1;

	/**
	 * Current caching mode.
	 */
	private int mode = MODE_IN_MEMORY;

	/**
	 * The default buffer size.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 65536;

	/**
	 * The buffer size to use to cache file content.
	 */
	private int bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * Temp file.
	 */
	private File tempFile;

	/**
	 * Private constructor throws a PDFException if URL is invalid.
	 * 
	 * @throws PDFException
	 *             If URL is invalid.
	 */
	private CachedUrlSource(URL url) throws PDFException {
		if (url == null) {
			throw new PDFException("Invalid URL: null");
		}

		this.url = url;

		// The name is the text after the last slash of the URL's file part, and that part includes
		// any query. "/docs/a.pdf?v=2" gives "a.pdf?v=2". A file part ending in a slash, such as
		// "/docs/", is kept whole.
		StringBuffer sb = new StringBuffer(url.getFile());
		int base = sb.lastIndexOf("/");
		if (base >= 0 && base + 1 < sb.length()) {
			sb.delete(0, base + 1);
		}

		name = sb.toString();
	}

	/**
	 * Build a CachedUrlSource from a URL that caches data to a temp. file.
	 * 
	 * @param url
	 *            The URL of the source.
	 * @param tempFile
	 *            A temp. file.
	 * 
	 * @throws PDFException
	 *             If URL is invalid.
	 */
	public CachedUrlSource(URL url, File tempFile) throws PDFException {
		this(url);

		// A caller-supplied temp file is used as is and is never marked for deletion on exit.
		mode = MODE_TEMP_FILE;
		this.tempFile = tempFile;
	}

	/**
	 * Build a CachedUrlSource from a URL with the given caching mode.
	 * 
	 * @param url
	 *            The URL of the source.
	 * @param mode
	 *            The caching mode, MODE_IN_MEMORY or MODE_TEMP_FILE.
	 * @throws PDFException
	 *             If URL is invalid.
	 */
	public CachedUrlSource(URL url, int mode) throws PDFException {
		this(url);

		// Any value other than MODE_TEMP_FILE ends up in memory in getData. Because tempFile is
		// null here, temp mode creates its own file.
		this.mode = mode;
		tempFile = null;
	}

	/**
	 * Set the buffer size. The default is 65536
	 * 
	 * @param bufferSize
	 *            The buffer size to use for caching file data.
	 */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * Get the buffer size.
	 * 
	 * @return The buffer size.
	 */
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public boolean isSameSource(DataSource src) {
		if (src instanceof CachedUrlSource) {
			if (!ColorUtil.isEqual(url, ((CachedUrlSource) src).url)) {
				return false;
			}

			// Temp file and buffer size are ignored here. Only the URL and the caching mode decide
			// sameness.
			if (mode != ((CachedUrlSource) src).mode) {
				return false;
			}

			return true;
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
		// The buffer is built once, and bufferSize is read only at that moment. setBufferSize must
		// therefore be called before the first getData.
		if (data == null) {
			if (mode == MODE_TEMP_FILE) {
				// disk caching for URL
				if (tempFile == null) {
					// Only temp files created here are deleted when the JVM exits.
					tempFile = File.createTempFile("solvalio", ".pdf");
					tempFile.deleteOnExit();
				}

				data = new TempFileUrlBuffer(url, tempFile, bufferSize);
			} else {
				data = new UrlBuffer(url, bufferSize);
			}
		}

		return data;
	}
}
