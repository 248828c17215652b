/*
 * Wraps a ByteBuffer with cursor-based and absolute reads of the integer sizes a font file uses,
 * widening unsigned values into int or long by masking. Relative reads and seek all move the one
 * shared buffer position. The short and int *At variants leave that position alone, while
 * readBytesAt and sliceAt first move it to the given offset.
 */
package com.solvalio.font.truetype;

import java.nio.ByteBuffer;

public class BinaryReader {
	private ByteBuffer buffer;

	public BinaryReader(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public int readUnsignedByte() {
		return buffer.get() & 0xff;
	}

	public byte readByte() {
		return buffer.get();
	}

	/**
	 * Copies at most the bytes remaining, so near the end the tail of dest keeps its old contents
	 * and no exception is raised.
	 */
	public void readBytes(byte[] dest) {
		int numToRead = (buffer.remaining() < dest.length) ? buffer.remaining() : dest.length;
		buffer.get(dest, 0, numToRead);
	}

	public void readBytesAt(int offset, byte[] dest) {
		buffer.position(offset);
		readBytes(dest);
	}

	public int getPosition() {
		return buffer.position();
	}

	/**
	 * Offsets outside the buffer are clamped instead of thrown: a negative one goes to 0, one past
	 * the limit goes to the last byte (limit - 1).
	 */
	public void seek(int offset) {
		try {
			buffer.position(offset);
		} catch (Throwable t) {
			if (offset < 0) {
				buffer.position(0);
			} else if (offset >= buffer.limit()) {
				buffer.position(buffer.limit() - 1);
			}
		}
	}

	public BinaryReader slice() {
		return new BinaryReader(buffer.slice());
	}

	/**
	 * Moves this reader's position to offset before slicing, so the new reader starts at index 0
	 * there and this reader is left at offset.
	 */
	public BinaryReader sliceAt(int offset) {
		buffer.position(offset);
		return new BinaryReader(buffer.slice());
	}

	public short readShort() {
		return buffer.getShort();
	}

	public short readShortAt(int offset) {
		return buffer.getShort(offset);
	}

	public int readUnsignedShortAt(int offset) {
		return buffer.getShort(offset) & 0xffff;
		
	}
	
	public int readUnsignedShort() {
		return buffer.getShort() & 0xffff;
	}

	/**
	 * Masking with 0xffffffffL keeps a value with the top bit set positive, e.g. 0xFFFFFFFF reads
	 * as 4294967295 rather than -1.
	 */
	public long readUnsignedInt() {
		return buffer.getInt () & 0xffffffffL;
	}
	
	public long readUnsignedIntAt (int offset) {
		return buffer.getInt (offset) & 0xffffffffL;
	}

	
	public ByteBuffer getBuffer() {
		return buffer;
	}
}
