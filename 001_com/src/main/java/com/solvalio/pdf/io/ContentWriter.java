package com.solvalio.pdf.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A written PDF file, open for reading back ranges of it and patching bytes in place: the
 * signature and MAC writers digest the file around a placeholder and then write the byte range
 * and the value into it.
 */
public class ContentWriter {

	private final RandomAccessFile file;

	public ContentWriter(RandomAccessFile file) {
		this.file = file;
	}

	/**
	 * @return the number of bytes written
	 */
	public long length() throws IOException {
		return file.length();
	}

	/**
	 * Overwrites bytes at the given position.
	 */
	public void writeAt(byte[] bytes, long pos) throws IOException {
		file.seek(pos);
		file.write(bytes);
	}

	/**
	 * Copies length bytes starting at pos to the output.
	 */
	public void writeRange(OutputStream output, long pos, long length) throws IOException {
		byte[] buffer = new byte[8192];
		file.seek(pos);
		while (length > 0) {
			int n = file.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (n < 0) {
				throw new IOException("Range ends past the end of the file"); //$NON-NLS-1$
			}
			output.write(buffer, 0, n);
			length -= n;
		}
	}
}
