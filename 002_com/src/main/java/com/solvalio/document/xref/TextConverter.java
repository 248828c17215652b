package com.solvalio.document.xref;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.text.AttributedString;

/**
 * Lays plain text out on new pages of a document: pages of the page format's size, text in
 * its imageable area, 12 point sans serif (the standard Helvetica), long lines wrapped at word
 * boundaries and a new page started when the next line would leave the area.
 */
public class TextConverter {
	private PdfDocument document;
	private String text;
	private PageFormat pageFormat;
	private Font font = new Font("SansSerif", Font.PLAIN, 12); //$NON-NLS-1$

	private PdfPage page;
	private Graphics2D g;
	private FontMetrics metrics;
	private float y;

	public TextConverter(PdfDocument document, String text, PageFormat pageFormat) {
		this.document = document;
		this.text = text;
		this.pageFormat = pageFormat;
	}

	/**
	 * Adds the pages. Line ends are \n, \r\n or \r; empty lines keep their height. Empty text
	 * gives one blank page.
	 */
	public void convert() throws PDFException {
		float width = (float) pageFormat.getImageableWidth();
		float bottom = (float) (pageFormat.getImageableY() + pageFormat.getImageableHeight());
		String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			ensurePage();
			if (line.length() == 0) {
				nextLine(bottom);
				continue;
			}
			AttributedString output = new AttributedString(line);
			output.addAttribute(TextAttribute.FONT, font, 0, line.length());
			LineBreakMeasurer breaker = new LineBreakMeasurer(output.getIterator(), g.getFontRenderContext());
			while (breaker.getPosition() < line.length()) {
				int start = breaker.getPosition();
				int end = breaker.nextOffset(width);
				ensurePage();
				g.drawString(line.substring(start, end), (float) pageFormat.getImageableX(), y);
				breaker.setPosition(end);
				nextLine(bottom);
			}
		}
		if (page != null) {
			g.dispose();
		}
	}

	/**
	 * Starts a page when none is open: at the beginning and after a full page.
	 */
	private void ensurePage() throws PDFException {
		if (page != null) {
			return;
		}
		page = document.addBlankPage(pageFormat.getWidth(), pageFormat.getHeight());
		g = page.createGraphics();
		g.setFont(font);
		metrics = g.getFontMetrics();
		y = (float) pageFormat.getImageableY() + metrics.getAscent();
	}

	private void nextLine(float bottom) {
		y += metrics.getHeight();
		if (y + metrics.getDescent() > bottom) {
			g.dispose();
			page = null;
		}
	}
}
