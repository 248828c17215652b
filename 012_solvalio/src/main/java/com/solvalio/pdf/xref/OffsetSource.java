package com.solvalio.pdf.xref;

import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;

/**
 * The bytes of another source from a start offset on, read as if that offset were 0: a document
 * whose header does not start the file has its offsets counted from the header.
 */
public class OffsetSource extends RandomAccessSource {
	private RandomAccessSource source;
	private long start;

	public OffsetSource(RandomAccessSource source, long start) {
		this.source = source;
		this.start = start;
	}

	@Override
	public int readByte(int offset) {
		return offset < 0 ? -1 : source.readByte((int) (offset + start));
	}

	@Override
	public long length() throws IOException {
		return Math.max(0, source.length() - start);
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) throws IOException {
		return source.read(pos + start, b, off, len);
	}
}
