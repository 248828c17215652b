package com.solvalio.pdfStudio.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Saves documents to temporary files, such as a copy to attach to a message.
 */
public class TempFileUtil {

	private TempFileUtil() {
	}

	/**
	 * Saves the document under the given file name in a new temporary folder (made in the given
	 * folder, or in the system's temporary folder when it is null). The file is removed when the
	 * program exits.
	 */
	public static File saveToTempFile(PdfDocumentReader doc, String fileName, File parentDir) throws IOException, PDFException {
		File dir = parentDir == null ? Files.createTempDirectory("attach").toFile() : Files.createTempDirectory(parentDir.toPath(), "attach").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		dir.deleteOnExit();
		File file = new File(dir, fileName == null || fileName.length() == 0 ? "document.pdf" : new File(fileName).getName()); //$NON-NLS-1$
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			doc.save(out);
		}
		return file;
	}
}
