package com.solvalio.pdf.content.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ContentSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of an embedded file stream in a document; its filters are undone on reading.
 */
public class StreamContent implements ContentSource {
	private PdfStream stream;

	public StreamContent(PdfStream stream) {
		this.stream = stream;
	}

	public PdfStream getStream() {
		return stream;
	}

	/**
	 * A missing stream reads as no bytes.
	 */
	public byte[] getBytes() throws IOException, PDFException {
		if (stream == null) {
			return new byte[0];
		}
		byte[] data = stream.getDecodedBytes();
		return data != null ? data : new byte[0];
	}

	public InputStream getInputStream() throws IOException, PDFException {
		return new ByteArrayInputStream(getBytes());
	}
}
