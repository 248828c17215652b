/*
 * Checks a growable byte buffer: appends of a byte, an array range and a whole stream, copies of
 * ranges, bounds checks, and a stream read from an offset.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ByteBuilderTest {

	private static byte[] bytes(int from, int count) {
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++) {
			// bytes(from, count) gives from, from+1, and so on, so bytes(15, 30) equals elements 5
			// to 34 of bytes(10, 40).
			b[i] = (byte) (from + i);
		}
		return b;
	}

	@Test
	void appendsKeepEveryByteInOrderAsTheBufferGrows() throws Exception {
		byte[] big = new byte[20000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 31);
		}
		// Starting at 16 bytes, the 1 + 30 + 20000 = 20031 appended bytes force the buffer to grow
		// several times.
		ByteBuilder bb = new ByteBuilder(16);
		bb.append((byte) 1);
		// Takes 30 bytes from offset 5 of the array, the values 15 to 44.
		bb.append(bytes(10, 40), 5, 30);
		bb.appendStream(new ByteArrayInputStream(big));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(1);
		expected.write(bytes(15, 30));
		expected.write(big);
		assertEquals(expected.size(), bb.length());
		assertArrayEquals(expected.toByteArray(), bb.toBytes());
	}

	@Test
	void slicesAreCopiesOfTheRangeWithinTheLength() {
		ByteBuilder bb = new ByteBuilder(16);
		bb.append(bytes(0, 10));
		// slice takes an end index, so (3, 7) gives 4 bytes; toBytes(6) gives the first 6.
		assertArrayEquals(bytes(3, 4), bb.slice(3, 7));
		assertArrayEquals(bytes(0, 6), bb.toBytes(6));

		// Writing into the returned slice leaves the builder unchanged, so each slice is a copy.
		bb.slice(0, 10)[0] = 99;
		assertEquals(0, bb.byteAt(0));
		// Any end past the length of 10 throws, and byteAt(10) is also out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> bb.slice(5, 11));
		assertThrows(IndexOutOfBoundsException.class, () -> bb.toBytes(11));
		assertThrows(IndexOutOfBoundsException.class, () -> bb.byteAt(10));
	}

	@Test
	void streamFromAnOffsetReadsToTheLengthAtThatTime() throws Exception {
		ByteBuilder bb = new ByteBuilder(64);
		bb.append(bytes(0, 10));
		InputStream in = bb.getInputStream(4);
		bb.append(bytes(50, 5));
		// Only bytes 4 to 9 come back: the 5 bytes appended after getInputStream lie past the
		// length the stream was made with.
		assertArrayEquals(bytes(4, 6), in.readAllBytes());
	}
}
