/*
 * Writes a 10000-byte file and reads it back through a block-reading source and a memory-mapped
 * source, comparing each read with the written array.
 */
package com.solvalio.pdf.source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File sources that read from disk on demand give the same bytes as the file, also across the
 * blocks they read and after a mapping is released.
 */
class BufferedFileSourceTest {

	@TempDir
	Path dir;

	@Test
	void blockReadsAndMappedReadsMatchTheFile() throws Exception {
		byte[] content = new byte[10000];
		for (int i = 0; i < content.length; i++) {
			// Neighbouring bytes differ by 31 mod 256, so a read from a shifted offset shows as a
			// mismatch.
			content[i] = (byte) (i * 31 + 7);
		}
		File file = dir.resolve("a.pdf").toFile();
		Files.write(file.toPath(), content);

		DataBuffer buffered = new BufferedFileSource(file, false).getData();
		byte[] part = new byte[300];
		// Reads 300 bytes at offset 4000 in one call, which returns the count read.
		assertEquals(300, buffered.readBytes(4000, part, 0, 300));
		assertArrayEquals(Arrays.copyOfRange(content, 4000, 4300), part);
		assertEquals(content[9999] & 0xFF, buffered.readByte(9999));
		// Offsets at or past the length, 10000 here, give -1 from both reads. Offset 9999 is the
		// last byte, masked to 0 to 255 to match readByte's unsigned value.
		assertEquals(-1, buffered.readByte(10000));
		assertEquals(-1, buffered.readBytes(10000, part, 0, 1));

		MappedFileSource mapped = new MappedFileSource(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes 8190 to 8209 straddle offset 8192, so the copy crosses that boundary in the
		// middle.
		mapped.getData().writeRange(out, 8190, 20);
		assertArrayEquals(Arrays.copyOfRange(content, 8190, 8210), out.toByteArray());
		mapped.releaseMapping();
		// After releaseMapping the length and single bytes still read as written.
		assertEquals(10000, mapped.getData().length());
		assertEquals(content[123] & 0xFF, mapped.getByteSource().readByte(123));
	}
}
