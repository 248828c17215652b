package com.solvalio.pdf.source;

import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Represents a source of PDF document data. A source can come from a file, a byte array, or a URL.
 */
public interface DataSource extends DocumentSource {

	/**
	 * Get data from the source.
	 * 
	 * @return Bytes in the file.
	 * @throws IOException
	 *             Exceptions may be thrown if the data cannot be read from the file.
	 */
	public DataBuffer getData() throws IOException;

	/**
	 * The data of the source, read at any offset.
	 */
	public default RandomAccessSource getByteSource() throws IOException {
		final DataBuffer data = getData();
		if (data instanceof RandomAccessSource) {
			return (RandomAccessSource) data;
		}

		return new RandomAccessSource() {
			@Override
			public int readByte(int offset) {
				try {
					return offset < data.length() ? data.readByte(offset) : -1;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			public long length() throws IOException {
				return data.length();
			}

			@Override
			public int read(long pos, byte[] b, int off, int len) throws IOException {
				return data.readBytes(pos, b, off, len);
			}
		};
	}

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
