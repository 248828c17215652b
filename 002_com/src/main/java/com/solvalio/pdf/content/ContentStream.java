package com.solvalio.pdf.content;

import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The bytes of a whole document as last read or committed. Incremental updates are appended to
 * the end, so offsets already written stay valid.
 */
public class ContentStream extends RandomAccessSource {
	private byte[] data;
	private int count;

	public ContentStream(byte[] data) {
		this.data = data;
		this.count = data.length;
	}

	@Override
	public int readByte(int offset) {
		if (offset < 0 || offset >= count) {
			return -1;
		}
		return data[offset] & 0xFF;
	}

	@Override
	public long length() {
		return count;
	}

	/**
	 * Adds the bytes at the end of the content.
	 */
	public void append(byte[] bytes) {
		if (count + bytes.length > data.length) {
			byte[] grown = new byte[Math.max(count + bytes.length, data.length * 2)];
			System.arraycopy(data, 0, grown, 0, count);
			data = grown;
		}
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}

	/**
	 * Replaces the bytes at the position, e.g. to fill in a placeholder once its value is known.
	 */
	public void write(long pos, byte[] bytes) {
		System.arraycopy(bytes, 0, data, (int) pos, bytes.length);
	}

	/**
	 * Writes the whole content to the stream.
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(data, 0, count);
	}
}
