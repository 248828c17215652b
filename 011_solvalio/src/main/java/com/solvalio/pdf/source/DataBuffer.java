package com.solvalio.pdf.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Basic interface for buffered random access data.
 */
public interface DataBuffer {
	/**
	 * Read a single byte from the data at the given position.
	 * 
	 * @param pos
	 *            Position to read from.
	 * @return Value of the byte at the given position.
	 * @throws IOException
	 *             Read errors.
	 */
	 int readByte(long pos) throws IOException;
	
	/**
	 * Read bytes into the given byte array.
	 * 
	 * @param pos
	 *            Read position.
	 * @param buffer
	 *            Destination buffer.
	 * @param offset
	 *            Offset into the output buffer.
	 * @param len
	 *            Maximum number of bytes to read.
	 * @return Actual number of bytes read from the buffer.
	 * @throws IOException
	 *             Read errors.
	 */
	int readBytes(long pos, byte [] buffer, int offset, int len) throws IOException;
	
	/**
	 * Get the length of this buffer
	 * 
	 * @return The length of this buffer
	 * 
	 * @throws IOException
	 *             Read errors.
	 */
	long length() throws IOException;
	
	/**
	 * Write the contents of this buffer to the given output stream.
	 * 
	 * @param output
	 *            Output stream.
	 * @throws IOException
	 *             Write errors.
	 */
	void writeTo(OutputStream output) throws IOException;
	
	/**
	 * Write a range of the contents of this buffer to the given output stream.
	 * 
	 * @param output
	 *            Output stream.
	 * @param pos
	 * @param length
	 * @throws IOException
	 *             Write errors.
	 */
	void writeRange(OutputStream output, long pos, long length) throws IOException;

	/**
	 * Read the contents of this buffer into the given destination byte array.
	 * 
	 * @param buffer
	 *            Destination buffer.
	 * @param pos
	 *            Read position.
	 * @throws IOException
	 *             Read errors.
	 */
	void readInto(byte[] buffer, long pos) throws IOException;
	
	/**
	 * Read the entire contents of this buffer into the given destination byte array.
	 * 
	 * @param buffer
	 *            Destination buffer.
	 * @throws IOException
	 *             Read errors.
	 */
	void readAll(byte[] buffer) throws IOException;

	/**
	 * Release the handles of this buffer.
	 */
	void release();
}
