package com.solvalio.jpeg2000;

import com.solvalio.jp2.OutputTarget;

import java.io.IOException;

/**
 * A stream of bytes the codec reads.
 */
public interface StreamInput extends OutputTarget {
	int read(byte[] ba, int off, int len) throws IOException;

	int read(byte[] ba) throws IOException;

	long skip(long l) throws IOException;

	/**
	 * Reads two bytes, the first one the high one.
	 */
	int readUnsignedShort() throws IOException;
}
