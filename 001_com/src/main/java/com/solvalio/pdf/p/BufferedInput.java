package com.solvalio.pdf.p;

import com.solvalio.pdf.source.StreamSource;

import java.io.InputStream;

/**
 * A document source read from a stream (such as a decompressing stream over a packed file); the
 * stream is read into memory the first time its data is needed.
 */
public class BufferedInput extends StreamSource {

	public BufferedInput(InputStream stream) {
		super(stream);
	}
}
