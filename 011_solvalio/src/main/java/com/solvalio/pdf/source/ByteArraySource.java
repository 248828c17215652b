package com.solvalio.pdf.source;

import com.solvalio.pdf.buffer.ByteArrayBuffer;
import com.solvalio.pdf.util.Localization;

/**
 * Serves a PDF held entirely in a caller-supplied byte array. The array is kept by reference, not
 * copied.
 */
public class ByteArraySource implements DataSource {
	/**
	 * Name of the file.
	 */
	private String name;
	
	private String path;

	/**
	 * Bytes read from the source.
	 */
	private byte[] data;

	/**
	 * DataBuffer for the data bytes.
	 */
	private DataBuffer stream;

	/**
	 * Build a ByteArraySource from an array of bytes.
	 * 
	 * @param bytes
	 *            Bytes in the PDF file.
	 */
	public ByteArraySource(byte[] bytes) {
		data = bytes;
		name = Localization.messages.getString("Untitled");
	}

	/**
	 * Build a ByteArraySource from an array of bytes with a name.
	 * 
	 * @param bytes
	 *            Bytes in the PDF file.
	 * @param name
	 *            Name of the file represented by the bytes.
	 * @param path
	 *            Path of the file represented by the bytes.
	 */
	public ByteArraySource(byte[] bytes, String name, String path) {
		data = bytes;
		this.name = name;
		this.path = path;
	}

	@Override
	public boolean isSameSource(DataSource src) {
		if (src instanceof ByteArraySource) {
			// Compares array identity, not content. Two sources over equal but distinct arrays are
			// different sources.
			if (((ByteArraySource) src).data == this.data) {
				return true;
			}

			return false;
		}

		return false;
	}

	public byte[] getBytes() {
		return data;
	}

	public DataBuffer getData() {
		if (stream == null) {
			// The buffer is created on the first call and reused, so every caller shares one
			// buffer over the same array.
			stream = new ByteArrayBuffer(getBytes());
		}

		return stream;
	}

	/**
	 * Path of the ByteArraySource.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Name of the ByteArraySource.
	 */
	public String getName() {
		return name;
	}
}
