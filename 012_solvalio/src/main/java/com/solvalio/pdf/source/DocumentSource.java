package com.solvalio.pdf.source;

import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;

/**
 * Where a document's bytes come from.
 */
public interface DocumentSource {
	/**
	 * The bytes of the document, read at any offset.
	 */
	public RandomAccessSource getByteSource() throws IOException;

	/**
	 * The name the document is shown under (a file name), or null if it has none.
	 */
	public default String getName() {
		return null;
	}
}
