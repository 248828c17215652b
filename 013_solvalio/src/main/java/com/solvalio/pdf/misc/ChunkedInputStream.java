/*
 * Presents a byte range spread over a list of byte arrays as one input stream, without joining the
 * arrays. The constructors turn absolute positions into a chunk index and offset with findChunk.
 * seekChunk then loads the current array and its usable length, cutting the last chunk at
 * lastChunkLength. read, skip and peek move the shared chunkIndex, offset and chunkLength across
 * chunks, and mark and reset save and restore that pair. findChunk reads the chunks field, so both
 * constructors set it before the lookup.
 */
package com.solvalio.pdf.misc;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.util.Vector;

public class ChunkedInputStream extends BaseInputStream {
	private Vector<byte[]> chunks;
	private int firstChunk;
	private int startOffset;
	private int lastChunk;
	/**
	 * Bytes of the last chunk that belong to the stream; seekChunk uses it as chunkLength when
	 * that chunk is current.
	 */
	private int lastChunkLength;

	private int markChunk;
	private int markOffset;

	private int chunkIndex;
	private int offset;
	private int chunkLength;
	private byte[] currentChunk;
	/**
	 * Set by peek and cleared by every read, so skipPeeked only advances right after a peek.
	 */
	private boolean peeked = false;

	public ChunkedInputStream(Vector<byte[]> chunks, long start, long end, int bufSize) throws PDFException {
		this.chunks = chunks;

		// find first chunk
		ChunkPosition startPos = findChunk(chunks, start);

		// The end is exclusive, so the last byte lies at end - 1; for an empty range the start is
		// looked up instead.
		ChunkPosition endPos = findChunk(chunks, Math.max(end - 1, start));

		this.firstChunk = startPos.chunkIndex;
		this.startOffset = startPos.offsetInChunk;
		this.lastChunk = endPos.chunkIndex;
		// With 100-byte chunks, start 150 and end 250 give chunk 1 at offset 50 and last chunk 2
		// with 49 + 1 = 50 usable bytes; when end equals start the length equals the start offset,
		// so the stream is empty at once.
		this.lastChunkLength = end > start ? endPos.offsetInChunk + 1 : endPos.offsetInChunk;

		markChunk = firstChunk;
		markOffset = startOffset;

		seekChunk(firstChunk, startOffset);
	}

	public ChunkedInputStream(Vector<byte[]> chunks, long start, int endLength) throws PDFException {
		this.chunks = chunks;

		// find first chunk
		ChunkPosition startPos = findChunk(chunks, start);

		this.firstChunk = startPos.chunkIndex;
		this.startOffset = startPos.offsetInChunk;
		this.lastChunk = chunks.size() - 1;
		lastChunkLength = endLength;

		markChunk = firstChunk;
		markOffset = startOffset;

		seekChunk(firstChunk, startOffset);
	}

	private ChunkPosition findChunk(Vector<byte[]> chunks, long pos) throws PDFException {
		ChunkPosition res = new ChunkPosition();

		byte[] chunk = this.chunks.get(0);

		// Subtracts whole chunk lengths until pos falls inside one; a position at or past the
		// total length throws.
		while (pos >= chunk.length) {
			pos -= chunk.length;
			res.chunkIndex++;
			if (res.chunkIndex >= chunks.size())
				throw new PDFException("Start of stream is past available content.");
			chunk = chunks.get(res.chunkIndex);
		}

		res.offsetInChunk = (int) pos;
		return res;
	}

	@Override
	public int read() throws IOException {
		peeked = false;
		if (offset < chunkLength) {
			return (currentChunk[offset++] & 0xff);
		} else if (chunkIndex < lastChunk) {
			chunkIndex++;
			seekChunk(chunkIndex, 0);
			return read();
		}
		return -1;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		peeked = false;
		if (chunkIndex >= lastChunk && offset >= chunkLength)
			return -1;

		int copy = len;

		while (true) {
			int toCopy = Math.min(chunkLength - offset, len);

			System.arraycopy(currentChunk, offset, buf, off, toCopy);

			off += toCopy;
			len -= toCopy;

			if (len <= 0) {
				offset += toCopy;
				break;
			}

			// On the last chunk the position is parked at its end and only the bytes copied so far
			// are counted.
			if (chunkIndex >= lastChunk) {
				seekChunk(chunkIndex, chunkLength);
				return copy - len;
			} else
				seekChunk(chunkIndex + 1, 0);
		}

		return copy;
	}

	@Override
	public int peek() {
		peeked = true;
		if (offset < chunkLength)
			return (currentChunk[offset] & 0xff);
		else if (chunkIndex < lastChunk && (chunkIndex + 1 < lastChunk || lastChunkLength > 0)) {
			return (chunks.get(chunkIndex + 1)[0] & 0xff);
		}
		return -1;
	}

	public void skipPeeked() {
		if (!peeked)
			return;

		if (offset < chunkLength)
			offset++;
		else if (chunkIndex < lastChunk) {
			// The peeked byte was the first of the next chunk, so the position lands just past it.
			seekChunk(chunkIndex + 1, 1);
		}
		peeked = false;
	}

	@Override
	public long position() {
		long position = 0;
		// Sums full lengths of earlier chunks, so the result is absolute within the chunk list,
		// not relative to start.
		for (int c = 0; c < this.chunkIndex; c++)
			position += chunks.get(c).length;
		return offset + position;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readAheadLimit) {
		markChunk = chunkIndex;
		markOffset = offset;
	}

	@Override
	public synchronized void reset() throws IOException {
		seekChunk(markChunk, markOffset);
	}

	private void seekChunk(int chunk, int offset) {
		chunkIndex = chunk;
		this.offset = offset;
		currentChunk = chunks.get(chunkIndex);
		if (chunkIndex == lastChunk)
			chunkLength = lastChunkLength;
		else
			chunkLength = currentChunk.length;
	}

	@Override
	public long skip(long n) throws IOException {
		if (chunkIndex >= lastChunk && offset >= chunkLength)
			return -1;

		long copy = n;
		while (n > 0){
			if (chunkIndex <= lastChunk && offset < chunkLength){
				// When n reaches past this chunk, its rest is counted off and the next chunk
				// loaded; on the last chunk the loop ends and the shorter count is returned.
				if (chunkLength - offset < n) {
					n -= (chunkLength - offset);
					if (chunkIndex < lastChunk)
						seekChunk(chunkIndex + 1, 0);
					else{
						seekChunk(chunkIndex, chunkLength);
						break;
					}
				}else{
					offset += n;
					return copy;
				}
			}else if (chunkIndex < lastChunk)
				// current chunk exhausted, move on to the next one
				seekChunk(chunkIndex + 1, 0);
			else
				break;
		}

		return copy - n;
	}

	private static class ChunkPosition{
		public int chunkIndex;
		public int offsetInChunk;
	}
}
