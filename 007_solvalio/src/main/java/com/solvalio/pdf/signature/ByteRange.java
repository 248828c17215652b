package com.solvalio.pdf.signature;

/**
 * One span of a signature's /ByteRange: the bytes from offset up to, not including, offset +
 * length. The int getters serve the verifiers, which feed buffers by int positions.
 */
public class ByteRange {
	private long offset;

	private long length;

	public ByteRange(long offset, long length) {
		this.offset = offset;
		this.length = length;
	}

	public long getOffset() {
		return offset;
	}

	public int getStart() {
		return (int) offset;
	}

	public int getLength() {
		return (int) length;
	}

	/**
	 * The position just after the last byte of the span.
	 */
	public int getEnd() {
		return (int) (offset + length);
	}
}
