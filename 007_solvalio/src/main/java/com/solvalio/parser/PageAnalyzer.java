/*
 * Runs a preflight profile over a whole document. The document-level analyzers run first, then
 * each page is walked with a PageContentVisitor, and findings are collected in one ErrorReporter.
 * Progress goes to an optional listener, which can cancel between steps; on cancel, the reporter
 * is returned with whatever has been collected so far.
 */
package com.solvalio.parser;

import com.solvalio.engine.content.OptionalContentHelper;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.ProgressListener;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.profile.analysis.ContentItemListener;
import com.solvalio.preflight.profile.analysis.content.ContentChecker;
import com.solvalio.preflight.profile.analysis.document.DocumentAnalyzer;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Helper class for analyzing pages
 *
 */
public class PageAnalyzer {
	private List<DocumentAnalyzer> analyzers;
	private List<ContentChecker> operators;
	private List<ContentItemListener> listeners;
	
	public PageAnalyzer (List<DocumentAnalyzer> analyzers, List<ContentChecker> operators, List<ContentItemListener> listeners) {
		this.analyzers = analyzers;
		this.operators = operators;
		this.listeners = listeners;
	}

	/**
	 * Analyze the document against the profile
	 * @param profile The profile to analyze
	 * @param outputIntent The outiput intent of the document
	 * @param listener The progress listener
	 * @return A non-null reporter instance
	 */
	public ErrorReporter analyze (Profile profile, OutputIntentHandler outputIntent, ProgressListener listener) throws PDFException{
		ErrorReporter reporter;
		// Documents with optional content get an OcgErrorReporter, which is still an
		// ErrorReporter; all others get a plain ErrorReporter.
		if (OptionalContentHelper.hasOptionalContent(outputIntent.document)) {
			reporter = new OcgErrorReporter(outputIntent.document, profile, listener);
		} else {
			reporter = new ErrorReporter(outputIntent.document, profile, listener);
		}
		

		// Each analyzer and each page counts as one step. For example, with 2 analyzers and 3
		// pages the denominator is 5, and the reported percentages are 20 and 40 for the
		// analyzers, then 60, 80 and 100 for the pages. Progress is reported before each step
		// runs. The loops only run when the denominator is at least 1, so there is no division by
		// zero.
		int denominator = outputIntent.pages.size()+analyzers.size();

		for (int i=0; i<analyzers.size(); i++) {
			if (listener != null) {
				if (listener.shouldCancel())
					return reporter;
				int percent = ((i+1)*100)/denominator;
				// Page 0 marks the document-structure phase; pages are reported 1-based in the
				// loop below.
				listener.progress(0, percent, "Analyzing document structure");
			}
			analyzers.get(i).analyze(outputIntent, reporter);
		}

		for (int i=0; i<outputIntent.pages.size(); i++) {
			if (listener != null) {
				if (listener.shouldCancel())
					return reporter;
				int percent = ((i+1+analyzers.size())*100)/denominator;
				listener.progress(i+1, percent, "Analyzing page "+(i+1));
			}
			analyzePage(profile, outputIntent.pages.get(i), reporter, i+1);
		}
		return reporter;
	}

	private void analyzePage (Profile profile, PageInfo pageInfo, ErrorReporter reporter, int pageNbr) throws PDFException {
		// Flips the y axis and shifts it by the page height, turning PDF's bottom-up coordinates
		// into top-down ones. With a height of 792, y = 100 maps to 692, and y = 0 maps to 792.
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, pageInfo.getHeight());

		PageContentVisitor visitor = new PageContentVisitor(pageInfo, operators, listeners, reporter, transform);
		visitor.processPage(pageInfo.page.getContentItems());
	}

}
