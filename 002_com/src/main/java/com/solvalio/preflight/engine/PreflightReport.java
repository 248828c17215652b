package com.solvalio.preflight.engine;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The result of one preflight run: the problems the profile's rules found.
 */
public class PreflightReport implements PreflightResult {
	private PreflightProfile profile;
	private List<ResultRecord> results;
	private ResultInfo info;
	private PdfDocument document;

	/**
	 * @param document the document the results were found in.
	 */
	public PreflightReport(PreflightProfile profile, List<ResultRecord> results, PdfDocument document) {
		this.profile = profile;
		this.results = results;
		this.document = document;
	}

	public List<ResultRecord> getResults() {
		return results;
	}

	/**
	 * @return true when the rules found no problem.
	 */
	public boolean isSuccess() {
		return results.isEmpty();
	}

	public void setInfo(ResultInfo info) {
		this.info = info;
	}

	/**
	 * Adds a note for each result to the document: red notes down the right edge of the page the
	 * problem is on, blue notes down the left edge of the first page for the whole document.
	 */
	public void addResultAnnotations() throws PDFException {
		if (results.isEmpty() || document.getPageCount() == 0)
			return;

		double[] rightOffsets = new double[document.getPageCount()];
		double leftOffset = 0;
		for (int i = 0; i < results.size(); i++) {
			ResultRecord record = results.get(i);
			int pageIndex = record.getPageNumber() > 0 ? record.getPageNumber() - 1 : 0;
			PdfPage page = document.getPage(pageIndex);
			Rectangle2D mediaBox = page.getMediaBox();

			TextAnnotation note = new TextAnnotation(mediaBox.getHeight(), (ResourceContext) document.getContentSource());
			note.setContents(record.getHeader() + ": " + record.getDetail()); //$NON-NLS-1$
			if (record.getPageNumber() > 0) {
				note.setColor(Color.RED);
				note.setBounds(mediaBox.getWidth() - NOTE_SIZE, rightOffsets[pageIndex], NOTE_SIZE, NOTE_SIZE);
				rightOffsets[pageIndex] += NOTE_SIZE;
			} else {
				note.setColor(Color.BLUE);
				note.setBounds(0, leftOffset, NOTE_SIZE, NOTE_SIZE);
				leftOffset += NOTE_SIZE;
			}
			page.addAnnotation(note);
		}
	}

	/**
	 * Appends Letter-size pages listing the results to the end of the document: the results for
	 * the whole document, then those found on pages startPage to endPage (1-based, inclusive).
	 */
	public void appendPreflightReport(int startPage, int endPage) throws PDFException {
		PdfPage page = document.addBlankPage(REPORT_WIDTH, REPORT_HEIGHT);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(TITLE_FONT);
		int y = MARGIN + g.getFontMetrics().getAscent();
		g.drawString("Preflight Results: " + profile.getName(), MARGIN, y); //$NON-NLS-1$
		y += g.getFontMetrics().getHeight();
		g.setFont(TEXT_FONT);

		if (isSuccess()) {
			g.drawString("No problems found", MARGIN, y); //$NON-NLS-1$
		}
		// Page -1 holds the results for the whole document, so they come first.
		for (int pageNumber = -1; pageNumber <= endPage; pageNumber++) {
			if (pageNumber >= 0 && pageNumber < startPage)
				continue;
			for (int i = 0; i < results.size(); i++) {
				ResultRecord record = results.get(i);
				if (record.getPageNumber() != pageNumber && !(pageNumber == -1 && record.getPageNumber() == 0))
					continue;
				if (y + g.getFontMetrics().getHeight() > REPORT_HEIGHT - MARGIN) {
					g.dispose();
					page = document.addBlankPage(REPORT_WIDTH, REPORT_HEIGHT);
					g = page.createGraphics();
					g.setColor(Color.BLACK);
					g.setFont(TEXT_FONT);
					y = MARGIN;
				}
				y += g.getFontMetrics().getHeight();
				String where = pageNumber > 0 ? "Page " + pageNumber : "Document"; //$NON-NLS-1$ //$NON-NLS-2$
				g.drawString(where + " - " + record.getHeader() + ": " + record.getDetail(), MARGIN, y); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		g.dispose();
	}

	private static final double NOTE_SIZE = 20;
	private static final double REPORT_WIDTH = 612, REPORT_HEIGHT = 792;
	private static final int MARGIN = 36;
	private static final Font TITLE_FONT = new Font("Helvetica", Font.BOLD, 14); //$NON-NLS-1$
	private static final Font TEXT_FONT = new Font("Helvetica", Font.PLAIN, 10); //$NON-NLS-1$
}
