package com.solvalio.bitmap;

/**
 * Reads bits from a byte array, most significant bit first, from any bit position.
 */
class BitReader {
	private final byte[] data;

	private int bitPos;

	BitReader(byte[] data, int bitPos) {
		this.data = data;
		this.bitPos = bitPos;
	}

	/**
	 * Moves to an absolute bit position: bit 0 is the high bit of the first byte.
	 */
	void seek(int bitPos) {
		this.bitPos = bitPos;
	}

	/**
	 * Reads count bits (at most 8) and returns them right justified. Bits past the end of the
	 * data read as zero.
	 */
	byte readBits(int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			int byteIndex = bitPos >> 3;
			int bit = byteIndex < data.length ? (data[byteIndex] >> (7 - (bitPos & 7))) & 1 : 0;
			value = (value << 1) | bit;
			bitPos++;
		}
		return (byte) value;
	}

	/**
	 * Reads the next 8 bits as one byte.
	 */
	byte readByte() {
		return readBits(8);
	}
}
