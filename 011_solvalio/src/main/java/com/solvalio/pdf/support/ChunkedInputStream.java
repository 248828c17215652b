package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfByteReader;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads a byte range spread over a list of byte arrays as one stream. Offsets passed in and
 * returned by getPosition are absolute, counted from the start of chunk 0.
 */
public class ChunkedInputStream extends PdfByteReader {
	private int startChunk;
	private int startOffset;
	private int lastChunk;
	private int lastChunkEnd;
	private int markChunk;
	private int markOffset;
	private int chunkIndex;
	private int chunkOffset;
	private int chunkLimit;
	private byte[] chunk;
	private Vector<byte[]> chunks;
	private boolean peeked = false;

	/**
	 * Creates a chunked input stream that starts at startOffset and ends at
	 * endOffset.
	 * 
	 * @param chunks
	 *            A set of byte[] containing decompressed stream content.
	 * @param startOffset
	 *            Stream offset where this InputStream starts
	 * @param endOffset
	 *            Stream offset where this InputStream ends
	 * @param length
	 *            not used
	 */
	public ChunkedInputStream(Vector<byte[]> chunks, long startOffset, long endOffset, int length) throws PDFException {
		this.chunks = chunks;
		// Both ends are resolved to a chunk index and an offset inside that chunk, and the end
		// sets the read limit of the last chunk.
		StreamPosition startPosition = locate(chunks, startOffset);
		StreamPosition endPosition = locate(chunks, endOffset);
		startChunk = startPosition.chunkIndex;
		this.startOffset = startPosition.offset;
		lastChunk = endPosition.chunkIndex;
		lastChunkEnd = endPosition.offset;
		markChunk = startChunk;
		markOffset = this.startOffset;

		seekTo(startChunk, startPosition.offset);
	}

	/**
	 * Creates a chunked input stream that starts at startOffset and ends in the
	 * last chunk of the data set at the offset relativeEndOffset.
	 * 
	 * @param chunks
	 *            A set of byte[] containing decompressed stream content.
	 * @param startOffset
	 *            Stream offset where this InputStream starts
	 * @param relativeEndOffset
	 *            Offset within the last chunk where this InputStream ends
	 */
	public ChunkedInputStream(Vector<byte[]> chunks, long startOffset, int relativeEndOffset) throws PDFException {
		this.chunks = chunks;
		StreamPosition startPosition = locate(chunks, startOffset);
		startChunk = startPosition.chunkIndex;
		this.startOffset = startPosition.offset;
		lastChunk = chunks.size() - 1;
		lastChunkEnd = relativeEndOffset;
		markChunk = startChunk;
		markOffset = this.startOffset;
		seekTo(startChunk, startPosition.offset);
	}

	private StreamPosition locate(Vector<byte[]> chunks, long offset) throws PDFException {
		StreamPosition position = new StreamPosition();
		byte[] chunk = this.chunks.get(0);
		// Subtracts chunk lengths until the offset falls inside a chunk. For example, with chunks
		// of 100 and 50 bytes, offset 120 gives chunk 1, offset 20. An offset equal to or past the
		// total length throws.
		while (offset >= chunk.length) {
			offset -= chunk.length;
			position.chunkIndex++;

			if (position.chunkIndex >= chunks.size()) {
				throw new PDFException("Start of stream is past available content.");
			}
			chunk = chunks.get(position.chunkIndex);
		}

		position.offset = (int) offset;

		return position;
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		peeked = false;

		if (chunkOffset < chunkLimit) {
			return chunk[chunkOffset++] & 0xff;
		} else if (chunkIndex < lastChunk) {
			chunkIndex++;
			seekTo(chunkIndex, 0);
			return read();
		}
		return -1;
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		peeked = false;

		// End of data is only the last chunk at its limit. Earlier chunks hand over to the next
		// one.
		if (chunkIndex >= lastChunk && chunkOffset >= chunkLimit) {
			return -1;
		}

		int count;
		int remaining = len;
		int totalRead = 0;
		while (true) {
			count = Math.min(chunkLimit - chunkOffset, remaining);

			System.arraycopy(chunk, chunkOffset, b, off, count);
			off += count;
			remaining -= count;

			// chunkOffset only moves forward in the final branch. The other branches reposition
			// through seekTo.
			if (remaining > 0) {
				if (chunkIndex < lastChunk) {
					seekTo(chunkIndex + 1, 0);
				} else {
					// Parks at the limit of the last chunk, so the next call returns -1 and the
					// short count is returned now.
					seekTo(chunkIndex, chunkLimit);
					totalRead = len - remaining;
					break;
				}
			} else {
				chunkOffset += count;
				totalRead = len;
				break;
			}
		}
		return totalRead;
	}

	@Override
	public int peek() {
		// Records the peek so that advancePeeked consumes exactly this byte. Any read clears it.
		peeked = true;
		if (chunkOffset < chunkLimit) {
			return chunk[chunkOffset] & 0xff;
		} else if (chunkIndex + 1 < lastChunk || (chunkIndex < lastChunk && lastChunkEnd > 0)) {
			return chunks.get(chunkIndex + 1)[0] & 0xff;
		}

		return -1;
	}

	public void advancePeeked() {
		if (peeked) {
			if (chunkOffset < chunkLimit) {
				chunkOffset++;
			} else if (chunkIndex < lastChunk) {
				// The peeked byte was the first byte of the next chunk, so the stream lands just
				// past it.
				seekTo(chunkIndex + 1, 1);
			}

			peeked = false;
		}
	}

	@Override
	public long getPosition() {
		// Sums the lengths of earlier chunks. For example, with chunks of 100 and 50 bytes at
		// chunk 1, offset 20, the position is 120.
		long chunkStart = 0L;
		for (int i = 0; i < chunkIndex; i++) {
			chunkStart += (long) chunks.get(i).length;
		}
		return (chunkOffset + chunkStart);
	}

	public boolean markSupported() {
		return true;
	}

	/**
	 * readlimit is ignored because all chunks stay in memory, so any mark can be restored.
	 */
	public synchronized void mark(int readlimit) {
		markChunk = chunkIndex;
		markOffset = chunkOffset;
	}

	public synchronized void reset() throws IOException {

		seekTo(markChunk, markOffset);
	}

	private void seekTo(int destChunkIndex, int destChunkOffset) {
		chunkIndex = destChunkIndex;
		chunkOffset = destChunkOffset;
		chunk = chunks.get(chunkIndex);
		// Only the last chunk is capped by lastChunkEnd. Other chunks are read in full.
		if (chunkIndex == lastChunk) {
			chunkLimit = lastChunkEnd;
		} else {
			chunkLimit = chunk.length;
		}
	}

	public long skip(long n) throws IOException {
		// Returns 0 when nothing is left.
		if (chunkIndex >= lastChunk && chunkOffset >= chunkLimit) {
			return 0;
		}

		long skipRemaining = n;
		while (skipRemaining > 0) {
			if (chunkIndex <= lastChunk && chunkOffset < chunkLimit) {
				if (chunkLimit - chunkOffset < skipRemaining) {
					skipRemaining -= chunkLimit - chunkOffset;

					if (chunkIndex < lastChunk) {
						seekTo(chunkIndex + 1, 0);
					} else {
						seekTo(chunkIndex, chunkLimit);

						return n - skipRemaining;
					}
				} else {
					// skipRemaining fits in an int here because it is no more than chunkLimit -
					// chunkOffset.
					chunkOffset += skipRemaining;
					return n;
				}
			} else {
				break;
			}
		}

		return n - skipRemaining;
	}

	private static class StreamPosition {
		public int chunkIndex;
		public int offset;
	}
}
