package com.solvalio.jpeg2000;

import com.solvalio.jp2.OutputTarget;

import java.io.IOException;

/**
 * A stream the codec writes to, with random access.
 */
public abstract class SeekableOutput implements OutputTarget {
	public abstract void write(byte[] ba, int off, int len) throws IOException;

	public void writeAll(byte[] ba) throws IOException {
		write(ba, 0, ba.length);
	}

	public abstract long position() throws IOException;

	public abstract void seek(long pos) throws IOException;
}
