package com.solvalio.pdf.flate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
}
