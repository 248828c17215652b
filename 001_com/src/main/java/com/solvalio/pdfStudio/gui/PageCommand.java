package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.preflight.profiles.PDFA1B;
import com.solvalio.preflight.result.PreflightResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Batch Preflight: verifies each PDF file the user picks against PDF/A-1b and writes the problems
 * found to a text file of the same name in the output folder; the PDF files are not changed.
 */
public class PageCommand extends BatchDocumentTask {
	private PreflightResult result;

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("Preflight"); //$NON-NLS-1$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		result = doc.validate(new PDFA1B());
	}

	@Override
	protected void write(PdfDocumentReader doc, File source, File folder) throws IOException {
		StringBuilder report = new StringBuilder();
		report.append(source.getName()).append(": ").append(result.isSuccess() ? "PDF/A-1b" : "-").append('\n'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (ResultRecord record : result.getResults()) {
			if (record.getPageNumber() > 0) {
				report.append(record.getPageNumber()).append(": "); //$NON-NLS-1$
			}
			report.append(record.getHeader());
			if (record.getDetail() != null) {
				report.append(" - ").append(record.getDetail()); //$NON-NLS-1$
			}
			report.append('\n');
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		Files.write(new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
	}
}
