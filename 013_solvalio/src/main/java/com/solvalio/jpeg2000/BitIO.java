package com.solvalio.jpeg2000;

/**
 * Reads and writes the bits of packet headers: after a 0xFF byte only seven bits follow in the
 * next byte (bit stuffing).
 */
class BitIO {
	private final byte[] data;
	private final int end;
	private int pos;
	private int buf;
	private int ct;

	/**
	 * Reads or writes the bytes of data from start up to end.
	 */
	BitIO(byte[] data, int start, int end) {
		this.data = data;
		this.pos = start;
		this.end = end;
	}

	private void byteIn() {
		buf = (buf << 8) & 0xffff;
		ct = buf == 0xff00 ? 7 : 8;
		if (pos < end) {
			buf |= data[pos] & 0xff;
		}
		pos++;
	}

	private void byteOut() {
		buf = (buf << 8) & 0xffff;
		ct = buf == 0xff00 ? 7 : 8;
		if (pos < end) {
			data[pos] = (byte) (buf >> 8);
		}
		pos++;
	}

	/**
	 * Reads n bits, the first one read the highest.
	 */
	int readBits(int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			if (ct == 0) {
				byteIn();
			}
			ct--;
			v |= ((buf >> ct) & 1) << i;
		}
		return v;
	}

	/**
	 * Writes the n low bits of v, the highest first.
	 */
	void writeBits(int v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			if (ct == 0) {
				byteOut();
			}
			ct--;
			buf |= ((v >> i) & 1) << ct;
		}
	}

	/**
	 * Starts writing: the first byte takes eight bits before it goes out.
	 */
	void startWrite() {
		ct = 8;
	}

	/**
	 * Ends writing: the last byte goes out, and a stuffed one after a 0xFF.
	 */
	void flush() {
		byteOut();
		if (ct == 7) {
			byteOut();
		}
	}

	/**
	 * Ends reading: a byte 0xFF is followed by a stuffed one that is skipped too.
	 */
	void alignRead() {
		ct = 0;
		if ((buf & 0xff) == 0xff) {
			byteIn();
			ct = 0;
		}
	}

	/**
	 * Position after the last byte read or written.
	 */
	int position() {
		return pos;
	}

	/**
	 * Whether reading went past the end of the data.
	 */
	boolean overrun() {
		return pos > end;
	}
}
