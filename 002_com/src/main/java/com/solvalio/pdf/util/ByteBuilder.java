package com.solvalio.pdf.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A growable array of bytes.
 */
public class ByteBuilder {
	private byte[] data;
	private int length;

	public ByteBuilder() {
		this(256);
	}

	/** An empty builder with room for capacity bytes before it grows. */
	public ByteBuilder(int capacity) {
		data = new byte[Math.max(16, capacity)];
	}

	private void ensure(int extra) {
		if (length + extra > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, length + extra));
		}
	}

	public void append(byte b) {
		ensure(1);
		data[length++] = b;
	}

	public void append(byte[] bytes) {
		append(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes, int offset, int count) {
		ensure(count);
		System.arraycopy(bytes, offset, data, length, count);
		length += count;
	}

	public void appendByte(byte b) {
		append(b);
	}

	public void write(byte b) {
		append(b);
	}

	public void appendAll(byte[] bytes) {
		append(bytes);
	}

	public void appendBytes(byte[] bytes) {
		append(bytes);
	}

	/** Appends everything left in the stream; the stream stays open. */
	public void appendStream(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			append(buf, 0, n);
		}
	}

	public void readFrom(InputStream in) throws IOException {
		appendStream(in);
	}

	public int length() {
		return length;
	}

	public int size() {
		return length;
	}

	public byte byteAt(int index) {
		if (index >= length) {
			throw new IndexOutOfBoundsException("Index " + index + ", length " + length);
		}
		return data[index];
	}

	/** A copy of the bytes. */
	public byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}

	public byte[] toBytes() {
		return toByteArray();
	}

	/** A copy of the first count bytes. */
	public byte[] toBytes(int count) {
		if (count > length) {
			throw new IndexOutOfBoundsException("Count " + count + ", length " + length);
		}
		return Arrays.copyOf(data, count);
	}

	public byte[] toByteArray(int count) {
		return toBytes(count);
	}

	/** A copy of the bytes from index from up to, not including, index to. */
	public byte[] slice(int from, int to) {
		if (to > length) {
			throw new IndexOutOfBoundsException("End " + to + ", length " + length);
		}
		return Arrays.copyOfRange(data, from, to);
	}

	public byte[] copyRange(int from, int to) {
		return slice(from, to);
	}

	/** A stream over the bytes from offset on. Bytes appended later are not read by it. */
	public InputStream getInputStream(int offset) {
		return new ByteArrayInputStream(data, offset, length - offset);
	}
}
