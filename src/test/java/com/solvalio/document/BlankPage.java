package com.solvalio.document;

import java.io.File;
import java.nio.file.Path;

/**
 * A saved one-page document (612 x 792 points), opened from its file as the windows open files.
 */
public final class BlankPage {

	private BlankPage() {
	}

	public static PdfDocumentReader open(Path dir, String name) throws Exception {
		File pdf = dir.resolve(name).toFile();
		PdfDocument made = new PdfDocument();
		made.addBlankPage(612, 792);
		made.saveToFile(pdf.getPath());
		return new PdfDocumentReader(pdf.getPath(), null);
	}
}
