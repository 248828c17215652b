/*
 * Presents a RandomAccessSource as a forward byte stream with peek and position reporting for
 * parsers. Single-byte reads and peek go through a 64-byte buffer filled from the source at the
 * current position. Bulk reads copy from that buffer only when it holds more than requested, and
 * otherwise read the source directly. position is the logical offset of the next byte returned,
 * whatever the buffer holds.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;

public class DataSourceInputStream extends PdfByteReader {
	private RandomAccessSource source;
	private long position;
	private long length;
	/**
	 * bufferOffset up to bufferCount is the unread part of buffer, and its first byte always
	 * belongs at position.
	 */
	private int bufferOffset = 0, bufferCount = 0;
	private byte buffer[] = new byte[64];

	public DataSourceInputStream(RandomAccessSource source) throws PDFException {
		try {
			this.source = source;
			position = 0;
			length = source.length();
		} catch (IOException ex) {
			throw new PDFException("Error creating PDF input stream.", ex);
		}
	}

	/**
	 * start becomes the offset of the first byte returned; the buffer starts empty, so the first
	 * read fetches from there.
	 */
	public DataSourceInputStream(RandomAccessSource source, long start) throws PDFException {
		try {
			this.source = source;
			position = start;
			length = source.length();
		} catch (IOException ex) {
			throw new PDFException("Error creating PDF input stream.", ex);
		}
	}

	@Override
	public int read() throws IOException {

		if (position < length) {
			if (bufferOffset < bufferCount) {
				++position;
				return buffer[bufferOffset++] & 0xff;
			}

			// An exhausted buffer is refilled from the source at position; a count of zero or less
			// ends the stream with -1.
			bufferCount = source.read(position, buffer, 0, buffer.length);

			if (bufferCount > 0) {
				++position;
				bufferOffset = 0;
				return buffer[bufferOffset++] & 0xff;
			}

		}

		return -1;
	}

	@Override
	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException {
		// n is clipped to the bytes left before length, so at the end it is zero or less and -1 is
		// returned. Example: length 100, position 90, len 32 gives n = 10.
		int n = (int)Math.min(length - position, len);

		if (n > 0) {
			if (bufferOffset < bufferCount) {
				if (bufferCount - bufferOffset > n) {
					System.arraycopy(buffer, bufferOffset, b, off, n);
					bufferOffset += n;
				} else {
					// if we want more than we have in the buffer, just throw away what we have and do a bulk read from
					// the data source.
					bufferCount = 0;
					source.read(position, b, off, n);
				}
			} else {
				source.read(position, b, off, n);
			}

			position += n;
			return n;
		}

		return -1;
	}

	@Override
	public int peek() throws IOException {
		if (position < length) {
			// Returns the next byte without moving position or bufferOffset, refilling the buffer
			// the same way read does.
			if (bufferOffset < bufferCount)
				return buffer[bufferOffset] & 0xff;
			
			bufferCount = source.read(position, buffer, 0, buffer.length);
			if (bufferCount > 0) {
				bufferOffset = 0;
				return buffer[bufferOffset] & 0xff;
			}
		}
		
		return -1;
	}
	
	@Override
	public long getPosition() {
		return position;
	}
}
