package com.solvalio.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * getLength returns an int, so lengths above Integer.MAX_VALUE bytes cannot be reported. All read
 * methods may throw PDFException as well as IOException.
 */
public interface PdfStreamSource {
	/**
	 * Write the stream to an output stream
	 * @param out
	 * @throws IOException
	 */
	public void writeTo(OutputStream out) throws IOException, PDFException;
	
	/**
	 * Create and return an input stream from which the 
	 * stream data can be read
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public InputStream openStream() throws PDFException, IOException;
	
	/**
	 * Returns the expected length of the stream
	 * @throws IOException
	 */
	public int getLength() throws IOException, PDFException;
	
	/**
	 * Get the description of the source
	 */
	public String getDescription();

	/**
	 * Read the entire stream into a byte array.
	 */
	public byte[] toBytes() throws PDFException, IOException;
	
	/**
	 * Save the stream to the named file
	 * 
	 * @param file
	 * @throws IOException
	 */
	void saveToFile(File file) throws IOException, PDFException;
}
