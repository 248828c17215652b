/*
 * Exposes an inclusive byte range of a DataSource, from position through end, as an InputStream;
 * each read advances position, and any read past end returns -1.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.io.DataSource;

import java.io.IOException;
import java.io.InputStream;

/* 	This class provides the ability to read directly from a DataSource.
 */
public class DataSourceInputStream2 extends InputStream {
	private DataSource source;
	private long end;
	private long position;
	
	public DataSourceInputStream2(DataSource source, long position, long end) throws IOException {
		this.source = source;
		this.end = end;
		this.position = position;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (position > end)
			return -1;
		
		return source.readByte(position++);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (position > end )
			return -1;
		
		// The range is inclusive, so with position 10, end 19 and len 100, readLen is 10 and the
		// next call returns -1.
		int readLen = (int) Math.min( end - position + 1, len);
		source.readAt(position, b, off, readLen);
		position += readLen;
		return readLen;
	}	
}
