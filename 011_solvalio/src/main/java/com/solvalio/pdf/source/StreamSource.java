package com.solvalio.pdf.source;

import com.solvalio.pdf.buffer.ByteArrayBuffer;
import com.solvalio.pdf.util.StreamUtil;
import com.solvalio.pdf.util.Localization;

import java.io.IOException;
import java.io.InputStream;

/**
 * A DataSource that loads a PDF from an input stream. The stream is read into memory the first time the data is
 * requested.
 */

public class StreamSource implements DataSource {
	/**
	 * Stream that constitutes the "file"
	 */
	private InputStream stream;

	/**
	 * A custom name to specify the document represented in the stream.
	 */
	private String name;

	/**
	 * Data read from the stream source.
	 */
	private DataBuffer data;

	/**
	 * Build a StreamSource from a stream. A default name will be assigned to the document
	 * 
	 * @param stream
	 *            stream representing a document.
	 */
	public StreamSource(InputStream stream) {
		this.stream = stream;
		name = Localization.messages.getString("Untitled");
	}

	/**
	 * Build a StreamSource from a stream. In addition to the "file" represented in the stream, a custom name can be
	 * used to refer to said file.
	 * 
	 * @param stream
	 *            stream representing a document.
	 * @param name
	 *            A custom name to refer to the document
	 */
	public StreamSource(InputStream stream, String name) {
		this.stream = stream;
		this.name = name;
	}

	/**
	 * Return the name that's been used for the document.
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean isSameSource(DataSource src) {
		/*
		 * Two stream sources are compared based on the name of the "file" and the length of the data.
		 */
		if (src instanceof StreamSource) {
			try {
				// A source with a null name never matches, not even itself.
				if (name == null) {
					return false;
				} else if (!name.equals(((StreamSource) src).name)) {
					return false;
				} else if (getData().length() != ((StreamSource) src).getData().length()) {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * No real path for a stream. Returns the name;
	 */
	public String getPath() {
		// The path is the name, so it is null when the source was built with a null name.
		return name;
	}

	/**
	 * Return the data read from the stream.
	 * 
	 * @throws IOException
	 */
	public DataBuffer getData() throws IOException {
		if (data == null) {
			// The stream is consumed only once. The first call reads it to the end, and every
			// later call returns the cached bytes without touching the stream.
			data = new ByteArrayBuffer(StreamUtil.readFully(stream));
		}

		return data;
	}
}
