package com.solvalio.converter;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.FileConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts a PowerPoint presentation to a PDF document. The tree holds no presentation layout of
 * its own, so the presentation goes to the Office conversion of FileConverter, the same path the
 * default conversion mode takes.
 */
public class PowerPointToPdfConverter {

	private final PdfDocumentReader document;

	/**
	 * Converts the whole presentation; the stream is read to its end.
	 */
	public PowerPointToPdfConverter(InputStream in, PowerPointConvertOptions options) throws PDFException, IOException {
		File temp = File.createTempFile("presentation", ".pptx"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.deleteOnExit();
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			document = FileConverter.convertOfficeToPdf(temp);
		} finally {
			temp.delete();
		}
	}

	public PdfDocumentReader getDocument() {
		return document;
	}
}
