package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the decoded data of the streams in a vector one after another, as one content stream.
 * A line break goes between two streams so a token never runs across them; an element that is
 * no stream is skipped.
 */
public class ByteVectorSource extends InputStream {
	private Vector data;
	private int index;
	private InputStream current;

	public ByteVectorSource(Vector data) {
		this.data = data;
	}

	@Override
	public int read() throws IOException {
		while (true) {
			if (current == null) {
				if (data == null || index >= data.size())
					return -1;
				current = open(data.get(index++));
				continue;
			}
			int c = current.read();
			if (c != -1)
				return c;
			current.close();
			current = null;
			if (index < data.size())
				return '\n';
		}
	}

	private static InputStream open(Object element) throws IOException {
		try {
			if (element instanceof PdfObject)
				element = ((PdfObject) element).resolve();
			InputStream in = element instanceof PdfStream ? ((PdfStream) element).getDecodedStream() : null;
			return in != null ? in : InputStream.nullInputStream();
		} catch (PDFException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException {
		if (current != null)
			current.close();
		current = null;
		index = data == null ? 0 : data.size();
	}
}
