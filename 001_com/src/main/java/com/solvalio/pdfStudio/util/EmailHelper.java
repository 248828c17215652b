package com.solvalio.pdfStudio.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Writes the document to be sent by e-mail: a copy under the document's own name in a fresh
 * temporary folder, with comments and form fields flattened when the e-mail settings ask for it.
 * The open document is left unchanged.
 */
public class EmailHelper {

	private EmailHelper() {
	}

	/**
	 * @return the file to attach
	 */
	public static File createAttachment(PdfDocumentReader doc, String name, AppSettings settings) throws IOException, PDFException {
		File dir = Files.createTempDirectory("email").toFile(); //$NON-NLS-1$
		dir.deleteOnExit();
		if (name == null || name.trim().length() == 0) {
			name = "document.pdf"; //$NON-NLS-1$
		} else if (!name.toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			name = name + ".pdf"; //$NON-NLS-1$
		}
		File file = new File(dir, new File(name).getName());
		file.deleteOnExit();
		doc.saveToFile(file.getAbsolutePath());

		if (settings != null && (settings.isEmailFlattenAnnots() || settings.isEmailFlattenFields())) {
			PdfDocumentReader copy = new PdfDocumentReader(file.getAbsolutePath(), null);
			for (int i = 0; i < copy.getPageCount(); i++) {
				PdfPage page = copy.getPage(i);
				if (settings.isEmailFlattenFields()) {
					Vector annots = page.getAnnotations();
					if (annots != null) {
						for (Object annot : new Vector(annots)) {
							if (annot instanceof WidgetAnnotation) {
								page.drawFormField((WidgetAnnotation) annot);
							}
						}
					}
				}
				if (settings.isEmailFlattenAnnots()) {
					page.drawAnnotations(false);
				}
			}
			File flat = new File(dir, "flat.pdf"); //$NON-NLS-1$
			copy.saveToFile(flat.getAbsolutePath());
			Files.move(flat.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}
