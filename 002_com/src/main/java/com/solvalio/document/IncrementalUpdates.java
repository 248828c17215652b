package com.solvalio.document;

import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DataSource;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The changes made to an open document, written as an incremental update: the section a save
 * would append to the document's original bytes. The original followed by that section is the
 * changed document.
 */
public final class IncrementalUpdates {

	private IncrementalUpdates() {
	}

	/**
	 * Writes the update section of the document's changes: the document as an incremental save
	 * writes it, without the original bytes it starts with.
	 */
	public static void write(PdfDocument document, OutputStream out) throws IOException, PDFException {
		long originalLength = document.getDataSource().getData().length();
		((DocumentWriter) document.getWriter()).writeTo(new SkippingStream(out, originalLength));
	}

	/**
	 * Makes source the one the document was read from: its name, path and the file a save
	 * writes to.
	 */
	public static void setSource(BaseDocument document, DataSource source) {
		document.source = source;
	}

	/**
	 * Passes on what is written after the first bytes.
	 */
	private static class SkippingStream extends FilterOutputStream {
		private long skip;

		SkippingStream(OutputStream out, long skip) {
			super(out);
			this.skip = skip;
		}

		@Override
		public void write(int b) throws IOException {
			if (skip > 0) {
				skip--;
			} else {
				out.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (skip >= len) {
				skip -= len;
				return;
			}
			int start = (int) skip;
			skip = 0;
			out.write(b, off + start, len - start);
		}
	}
}
