package com.solvalio.pdf.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that the object parsers read from: it can show the next byte without taking it,
 * and tells the offset of that byte.
 */
public abstract class PdfByteReader extends InputStream {

	/**
	 * The next byte, 0 to 255, left to be read again; -1 at the end of the data.
	 */
	public abstract int peek() throws IOException;

	/**
	 * The offset of the next byte to be read.
	 */
	public abstract long getPosition();
}
