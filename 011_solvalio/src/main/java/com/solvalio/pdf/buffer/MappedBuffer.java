package com.solvalio.pdf.buffer;

import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.DataBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Document data read through a byte buffer, such as a file mapped into memory.
 */
public class MappedBuffer extends RandomAccessSource implements DataBuffer {
	private ByteBuffer data;

	public MappedBuffer(ByteBuffer data) {
		this.data = data;
	}

	@Override
	public int readByte(int offset) {
		return readByte((long) offset);
	}

	@Override
	public int readByte(long pos) {
		if (pos < 0 || pos >= data.limit()) {
			return -1;
		}
		return data.get((int) pos) & 0xFF;
	}

	@Override
	public int readBytes(long pos, byte[] buffer, int offset, int len) {
		if (pos >= data.limit()) {
			return -1;
		}
		int n = (int) Math.min(len, data.limit() - pos);
		// A duplicate has its own position, so readers on other threads are not disturbed.
		ByteBuffer view = data.duplicate();
		view.position((int) pos);
		view.get(buffer, offset, n);
		return n;
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) {
		return readBytes(pos, b, off, len);
	}

	@Override
	public long length() {
		return data.limit();
	}

	@Override
	public void writeTo(OutputStream output) throws IOException {
		writeRange(output, 0, data.limit());
	}

	@Override
	public void writeRange(OutputStream output, long pos, long length) throws IOException {
		byte[] chunk = new byte[65536];
		while (length > 0) {
			int n = readBytes(pos, chunk, 0, (int) Math.min(chunk.length, length));
			if (n <= 0) {
				break;
			}
			output.write(chunk, 0, n);
			pos += n;
			length -= n;
		}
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
		// The bytes move to the heap, so a document reading through this buffer still reads them
		// (as a file buffer reopens its file); the mapping ends when the mapped buffer is collected.
		byte[] copy = new byte[data.limit()];
		readAll(copy);
		data = ByteBuffer.wrap(copy);
	}
}
