/*
 * Wraps a RandomAccessFile, optionally locked, behind synchronized methods for seeking, reading
 * single bytes or ranges, appending, writing at an offset and copying a range to a stream. Methods
 * that take an offset seek and then read or write within one synchronized call, so no other thread
 * moves the shared file pointer between the two steps. seek, readByte and readSignedByte work from
 * the pointer as earlier calls left it.
 */
package com.solvalio.pdf.xref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessStore {
	private RandomAccessFile file;
	private static final int CHUNK_SIZE = 1024 * 1024 * 4;
	
	public RandomAccessStore(File f, String mode, boolean lockEnabled) throws FileNotFoundException, IOException {
		file = new RandomAccessFile (f, mode);
		
		if (lockEnabled) {
			try {
				// If locking throws, the file is closed before the exception is rethrown, so the
				// handle is not left open.
				file.getChannel().tryLock();
			} catch (RuntimeException | IOException e) {
				file.close();
				throw e;
			}
		}
	}
	
	synchronized public void seek(long offset) throws IOException {
		file.seek (offset);
	}

	synchronized public int readByteAt(long offset) throws IOException {
		file.seek(offset);
		return file.read();
	}
	
	synchronized public int readByte() throws IOException {
		return file.read();
	}

	
	synchronized public int readAt(long offset, byte[] b) throws IOException {
		return readAt (offset, b, 0, b.length);
	}
	
	synchronized public int readAt(long offset, byte[] b, int off, int len) throws IOException {
		// The count is clipped to the bytes left after offset; for example, 100 bytes asked for at
		// offset 950 of a 1000-byte file reads 50.
		int n = (int)Math.min(len, file.length() - offset);
		if (n == 0)
			return 0;

		file.seek (offset);
		file.readFully (b, off, n);
		return n;
	}
	
	synchronized public long length() throws IOException {
		return file.length();
	}

	synchronized public long getPosition() throws IOException {
		return file.getFilePointer();
	}
	
	synchronized public byte readSignedByte() throws IOException {
		return file.readByte();
	}
	
	synchronized public byte readSignedByteAt(long offset) throws IOException {
		file.seek(offset);
		return file.readByte();
	}

	/**
	 * Appends bytes to the end of the store.
	 * 
	 * @param bytes the bytes to append
	 */
	public synchronized void append(byte[] bytes) throws IOException {
		file.seek (file.length());
		file.write(bytes);
	}

	public synchronized void close() throws IOException {
		file.close();
	}

	public synchronized void copyTo(OutputStream out, long offset, long length)
			throws IOException {
		file.seek(offset);
		// Copies through a 4 MiB buffer, so a large range never needs an array of its full length;
		// readFully throws if the file ends before length bytes.
		byte[] buffer = new byte[CHUNK_SIZE];
		long remaining = length;
		while (remaining > 0) {
			int nbytes = (int)Math.min(buffer.length, remaining);
			file.readFully(buffer, 0, nbytes);
			out.write(buffer, 0, nbytes);
			offset += nbytes;
			remaining -= nbytes;
		}
	}

	public synchronized void writeAt(byte[] buffer, long offset, int off, int len) throws IOException {
		file.seek(offset);
		file.write(buffer, off, len);
	}

	synchronized void setLength(long length) throws IOException {
		file.setLength(length);
	}
}
