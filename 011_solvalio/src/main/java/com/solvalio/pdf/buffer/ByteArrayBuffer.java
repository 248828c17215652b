/*
 * Serves document bytes from one in-memory array. Single-byte reads return 0 to 255, or -1 outside
 * the array, and range reads copy at most what remains after pos. The int-offset, read, readInto
 * and readAll variants all route through these two methods.
 */
package com.solvalio.pdf.buffer;

import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.DataBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Document data held in memory as one byte array.
 */
public class ByteArrayBuffer extends RandomAccessSource implements DataBuffer {
	private byte[] data;

	public ByteArrayBuffer(byte[] data) {
		this.data = data;
	}

	@Override
	public int readByte(int offset) {
		return readByte((long) offset);
	}

	@Override
	public int readByte(long pos) {
		if (pos < 0 || pos >= data.length) {
			return -1;
		}
		// Masking with 0xFF turns a signed byte such as -1 into 255, so -1 stays free to mean out
		// of range.
		return data[(int) pos] & 0xFF;
	}

	@Override
	public int readBytes(long pos, byte[] buffer, int offset, int len) {
		if (pos >= data.length) {
			return -1;
		}
		// The count is clipped to the bytes left: with 10 bytes, pos 8 and len 5 copy 2.
		int n = (int) Math.min(len, data.length - pos);
		System.arraycopy(data, (int) pos, buffer, offset, n);
		return n;
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) {
		return readBytes(pos, b, off, len);
	}

	@Override
	public long length() {
		return data.length;
	}

	@Override
	public void writeTo(OutputStream output) throws IOException {
		output.write(data);
	}

	@Override
	public void writeRange(OutputStream output, long pos, long length) throws IOException {
		output.write(data, (int) pos, (int) length);
	}

	@Override
	public void readInto(byte[] buffer, long pos) {
		readBytes(pos, buffer, 0, buffer.length);
	}

	@Override
	public void readAll(byte[] buffer) {
		readBytes(0, buffer, 0, buffer.length);
	}

	@Override
	public void release() {
		// Nothing to release: the bytes are in memory.
	}
}
