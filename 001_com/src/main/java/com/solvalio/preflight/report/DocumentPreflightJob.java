package com.solvalio.preflight.report;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.preflight.engine.PreflightReport;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.results.PreflightRunInfo;
import com.solvalio.preflight.results.RuleResult;
import com.solvalio.preflightdoc.report.DocumentPreflightReport;
import com.solvalio.verifier.impl.DocumentVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A preflight run of the preflight engine on a document: its findings, shown in the results tree,
 * added to the document as notes or report pages, or saved as a report of its own.
 */
public class DocumentPreflightJob implements PreflightJob, DocumentVerifier, DocumentPreflightReport {

	private final PdfDocumentReader document;
	private final PreflightProfile profile;
	private final PreflightReport report;
	private final PreflightRunInfo runInfo;

	/**
	 * @param report the engine's report of the run on the document
	 */
	public DocumentPreflightJob(PdfDocumentReader document, PreflightProfile profile, PreflightReport report, PreflightRunInfo runInfo) {
		this.document = document;
		this.profile = profile;
		this.report = report;
		this.runInfo = runInfo;
	}

	@Override
	public List<RuleResult> getResults() {
		List<RuleResult> results = new ArrayList<RuleResult>();
		for (ResultRecord record : report.getResults()) {
			results.add(new RuleResult(record));
		}
		return results;
	}

	@Override
	public boolean isSuccess() {
		return report.isSuccess();
	}

	@Override
	public PreflightRunInfo getRunInfo() {
		return runInfo;
	}

	@Override
	public PdfDocumentReader getDocument() {
		return document;
	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	@Override
	public void verify() throws PDFException {
		report.addResultAnnotations();
	}

	@Override
	public void appendReport(int width, int height, int position, ReportOptions options) throws IOException, PDFException {
		int pageCount = document.getPageCount();
		report.appendPreflightReport(1, pageCount);
		if (position == 0) {
			// The report pages were added at the end; they are moved in order to the front.
			int reportPages = document.getPageCount() - pageCount;
			for (int i = 0; i < reportPages; i++) {
				document.movePage(pageCount + i, i);
			}
		}
	}

	@Override
	public void exportPdf(String path, int width, int height, ReportOptions options) throws IOException, PDFException {
		PdfDocumentReader reportDocument = new PdfDocumentReader();
		new PreflightReport(profile, report.getResults(), reportDocument).appendPreflightReport(1, document.getPageCount());
		reportDocument.saveToFile(path);
	}
}
