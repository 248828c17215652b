/*
 * Reads a file through one cached block. Each read finds the block-aligned window holding its
 * position, loads that window from the file if a different one is cached, and copies out of it.
 * The reads that touch the block are synchronized because they share the block, its start, its
 * length and the file handle. release closes the file and forgets the block, and the next read
 * reopens the file, so the buffer stays usable afterwards.
 */
package com.solvalio.pdf.buffer;

import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Document data read from a file on demand, one block at a time, instead of being copied into
 * memory whole. With read ahead, each block read from the file is larger.
 */
public class FileBuffer extends RandomAccessSource implements DataBuffer {
	private static final int BLOCK_SIZE = 4096;

	private static final int READ_AHEAD_BLOCK_SIZE = 65536;

	private RandomAccessFile raf;

	private final File file;

	private final long length;

	private final byte[] block;

	private long blockStart = -1;

	private int blockLength;

	public FileBuffer(File file, boolean readAhead) throws IOException {
		this.file = file;
		this.raf = new RandomAccessFile(file, "r");
		this.length = raf.length();
		this.block = new byte[readAhead ? READ_AHEAD_BLOCK_SIZE : BLOCK_SIZE];
	}

	public File getFile() {
		return file;
	}

	private RandomAccessFile getFileHandle() throws IOException {
		if (raf == null) {
			raf = new RandomAccessFile(file, "r");
		}
		return raf;
	}

	/**
	 * Loads the block that holds pos, unless it is already loaded.
	 */
	private void loadBlock(long pos) throws IOException {
		// The start is pos rounded down to a multiple of the block size: with 4096-byte blocks,
		// pos 5000 gives start 4096.
		long start = pos - pos % block.length;
		if (start == blockStart) {
			return;
		}
		RandomAccessFile f = getFileHandle();
		f.seek(start);
		int n = 0;
		// Near the end of the file, only the bytes that are left are requested.
		int want = (int) Math.min(block.length, length - start);
		while (n < want) {
			int r = f.read(block, n, want - n);
			// A read that hits end of file early leaves blockLength short, and both readers check
			// their index against it.
			if (r < 0) {
				break;
			}
			n += r;
		}
		blockStart = start;
		blockLength = n;
	}

	@Override
	public int readByte(int offset) {
		try {
			return readByte((long) offset);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized int readByte(long pos) throws IOException {
		if (pos < 0 || pos >= length) {
			return -1;
		}
		loadBlock(pos);
		int i = (int) (pos - blockStart);
		// A position past what the block load got reads as -1.
		return i < blockLength ? block[i] & 0xFF : -1;
	}

	@Override
	public synchronized int readBytes(long pos, byte[] buffer, int offset, int len) throws IOException {
		if (pos >= length) {
			return -1;
		}
		int total = (int) Math.min(len, length - pos);
		int done = 0;
		while (done < total) {
			loadBlock(pos + done);
			int i = (int) (pos + done - blockStart);
			// Each pass copies up to the end of the current block, so a range crossing a block
			// boundary takes several loads. An n of zero or less means the block ran short, and
			// the loop stops with a partial count.
			int n = Math.min(blockLength - i, total - done);
			if (n <= 0) {
				break;
			}
			System.arraycopy(block, i, buffer, offset + done, n);
			done += n;
		}
		return done;
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) throws IOException {
		return readBytes(pos, b, off, len);
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public void writeTo(OutputStream output) throws IOException {
		writeRange(output, 0, length);
	}

	@Override
	public void writeRange(OutputStream output, long pos, long len) throws IOException {
		byte[] chunk = new byte[65536];
		while (len > 0) {
			int n = readBytes(pos, chunk, 0, (int) Math.min(chunk.length, len));
			if (n <= 0) {
				break;
			}
			output.write(chunk, 0, n);
			pos += n;
			len -= n;
		}
	}

	@Override
	public void readInto(byte[] buffer, long pos) throws IOException {
		readBytes(pos, buffer, 0, buffer.length);
	}

	@Override
	public void readAll(byte[] buffer) throws IOException {
		readBytes(0, buffer, 0, buffer.length);
	}

	@Override
	public synchronized void release() {
		// The file is opened again on the next read.
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				// nothing more to release
			}
			raf = null;
		}
		// Clearing blockStart makes the next read load its block from the reopened file.
		blockStart = -1;
	}
}
