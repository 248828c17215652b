package com.solvalio.pdf.source;

import java.io.IOException;

/**
 * Represents a source of PDF document data. A source can come from a file, a byte array, or a URL.
 */
public interface DataSource {

	/**
	 * Get data from the source.
	 * 
	 * @return Bytes in the file.
	 * @throws IOException
	 *             Exceptions may be thrown if the data cannot be read from the file.
	 */
	public DataBuffer getData() throws IOException;

	/**
	 * Determine if this source represents the same source as another source.
	 * 
	 * @param source
	 *            The other source to compare.
	 * @return true if this source represents the same source as the given source. False otherwise.
	 */
	public boolean isSameSource(DataSource source);

	/**
	 * Return the name of the source.
	 * 
	 * @return Name of the source.
	 */
	public String getName();

	/**
	 * Returns the path of the source.
	 * 
	 * @return The path of the source.
	 */
	public String getPath();
}
