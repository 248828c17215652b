package com.solvalio.pdf.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A decoded stream read by a caller that marks and resets where the stream offers it.
 */
class BufferedDecodeStreamTest {

	@Test
	void markAndResetLoseNoDecodedBytes() throws Exception {
		InputStream in = new AsciiHexInputStream(new ByteArrayInputStream("48656C6C6F20776F726C64>".getBytes(StandardCharsets.US_ASCII)));
		assertEquals('H', in.read());
		if (in.markSupported()) {
			in.mark(16);
			in.read(new byte[4]);
			in.reset();
		}
		assertEquals("ello world", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
	}
}
