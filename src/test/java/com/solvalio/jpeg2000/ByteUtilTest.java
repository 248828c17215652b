/*
 * Writes values big-endian into a byte array with ByteUtil and reads them back as unsigned
 * numbers, covering 1-, 2- and 4-byte fields and the variable-width writeBytes/readBytes.
 */
package com.solvalio.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteUtilTest {

	@Test
	void valuesAreWrittenBigEndianAndReadBackUnsigned() {
		byte[] b = new byte[11];
		ByteUtil.writeInt(b, 0, 0x6A502020);
		ByteUtil.writeShort(b, 4, 0xFF4F);
		// writeBytes stores the value in the given number of bytes, high byte first: 0x0102 in 2
		// bytes becomes 1, 2.
		ByteUtil.writeBytes(b, 6, 0x0102, 2);
		ByteUtil.writeBytes(b, 8, 3, 1);
		// 200 is stored as the signed byte -56, yet readByte below must return 200.
		ByteUtil.writeByte(b, 9, 200);

		// The 11th byte is never written and must stay 0, so no write spills past its width.
		assertArrayEquals(new byte[] { 0x6A, 0x50, 0x20, 0x20, (byte) 0xFF, 0x4F, 1, 2, 3, (byte) 200, 0 }, b);
		assertEquals(0x6A502020, ByteUtil.readInt(b, 0));
		assertEquals(0xFF4F, ByteUtil.readShort(b, 4));
		assertEquals(0x0102, ByteUtil.readBytes(b, 6, 2));
		assertEquals(3, ByteUtil.readBytes(b, 8, 1));
		assertEquals(200, ByteUtil.readByte(b, 9));
	}
}
