package com.solvalio.optimize;

import com.solvalio.document.writer.DocumentWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the writer of linearized (fast web view) files: it writes the document it is given
 * as it is, without the linearization dictionary and hint tables, so the result is a complete but
 * not linearized file.
 */
public class Linearizer {
	private InputStream in;

	public Linearizer(InputStream in, DocumentWriter saveContext) {
		this.in = in;
	}

	public void write(OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
