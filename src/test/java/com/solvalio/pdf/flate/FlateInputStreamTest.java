package com.solvalio.pdf.flate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Streams from careless writers: a wrong Adler-32 checksum at the end, or data cut off, still give
 * what was inflated.
 */
class FlateInputStreamTest {

	@Test
	void badChecksumAndTruncatedDataStillInflate() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 400; i++) {
			text.append("line ").append(i).append('\n');
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
			out.write(text.toString().getBytes(StandardCharsets.US_ASCII));
		}
		byte[] data = zlib.toByteArray();

		// The checksum is the last 4 bytes; the raw inflater never reads it.
		byte[] badChecksum = data.clone();
		badChecksum[badChecksum.length - 1] ^= 0x55;
		try (FlateInputStream in = new FlateInputStream(new ByteArrayInputStream(badChecksum))) {
			assertEquals(text.toString(), new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}

		try (FlateInputStream in = new FlateInputStream(new ByteArrayInputStream(Arrays.copyOf(data, data.length / 2)))) {
			String head = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
			assertTrue(head.length() > 1000 && text.toString().startsWith(head), head);
		}
	}

	@Test
	void emptyBlocksFillingTheFirstChunkDoNotEndTheStream() throws Exception {
		// zlib header, then 120 empty stored blocks (600 bytes), then the text as a raw deflate stream
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[] { 0x78, (byte) 0x9c });
		for (int i = 0; i < 120; i++) {
			data.write(new byte[] { 0, 0, 0, (byte) 0xff, (byte) 0xff });
		}
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput("after the empty blocks".getBytes(StandardCharsets.US_ASCII));
		deflater.finish();
		byte[] buf = new byte[100];
		data.write(buf, 0, deflater.deflate(buf));
		deflater.end();

		try (FlateInputStream in = new FlateInputStream(new ByteArrayInputStream(data.toByteArray()))) {
			assertEquals("after the empty blocks", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}
}
