package com.solvalio.pdf.annotations.model;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Writes the text of a page or a document, and lays text out in lines on pages of a print format,
 * for printing a document as its text.
 */
public class TextExporter {

	/**
	 * A line of text and where it is drawn: x at its left, y on its baseline.
	 */
	public static class TextLine {
		public final String text;
		public final float x;
		public final float y;

		public TextLine(String text, float x, float y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Writes the text of the page in the encoding, or in the platform's default one when it is null.
	 */
	public static void exportPage(PdfPage page, OutputStream out, String encoding) throws IOException, PDFException {
		write(page.getDocument().extractText(page.getPageIndex()), out, encoding);
	}

	/**
	 * Writes the text of every page of the document in the encoding, or in the platform's default
	 * one when it is null.
	 */
	public static void exportDocument(PdfDocument document, OutputStream out, String encoding) throws IOException, PDFException {
		write(document.extractText(), out, encoding);
	}

	private static void write(String text, OutputStream out, String encoding) throws IOException {
		if (text != null) {
			out.write(text.getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)));
		}
	}

	/**
	 * Breaks the text into lines that fit the imageable width of the format, with the font of the
	 * graphics, and the lines into pages that fit its imageable height.
	 *
	 * @return one Vector of TextLine per page
	 */
	public static Vector<Vector<TextLine>> layoutLines(Graphics2D g, PageFormat format, String text) {
		FontMetrics metrics = g.getFontMetrics();
		float left = (float) format.getImageableX();
		float top = (float) format.getImageableY();
		float bottom = (float) (format.getImageableY() + format.getImageableHeight());
		double width = format.getImageableWidth();
		int lineHeight = metrics.getHeight();

		Vector<Vector<TextLine>> pages = new Vector<Vector<TextLine>>();
		Vector<TextLine> page = new Vector<TextLine>();
		float y = top + metrics.getAscent();
		for (String paragraph : text.split("\r\n|\r|\n", -1)) { //$NON-NLS-1$
			for (String line : wrap(paragraph, metrics, width)) {
				if (y + metrics.getDescent() > bottom && !page.isEmpty()) {
					pages.add(page);
					page = new Vector<TextLine>();
					y = top + metrics.getAscent();
				}
				page.add(new TextLine(line, left, y));
				y += lineHeight;
			}
		}
		if (!page.isEmpty()) {
			pages.add(page);
		}
		return pages;
	}

	/**
	 * Splits a paragraph at spaces into lines no wider than the width; a word wider than the width
	 * is split where it overflows. An empty paragraph gives one empty line.
	 */
	private static Vector<String> wrap(String paragraph, FontMetrics metrics, double width) {
		Vector<String> lines = new Vector<String>();
		StringBuilder line = new StringBuilder();
		for (String word : paragraph.split(" ", -1)) { //$NON-NLS-1$
			String candidate = line.length() == 0 ? word : line + " " + word; //$NON-NLS-1$
			if (metrics.stringWidth(candidate) <= width) {
				line.setLength(0);
				line.append(candidate);
				continue;
			}
			if (line.length() > 0) {
				lines.add(line.toString());
				line.setLength(0);
			}
			while (word.length() > 1 && metrics.stringWidth(word) > width) {
				int end = word.length() - 1;
				while (end > 1 && metrics.stringWidth(word.substring(0, end)) > width) {
					end--;
				}
				lines.add(word.substring(0, end));
				word = word.substring(end);
			}
			line.append(word);
		}
		lines.add(line.toString());
		return lines;
	}
}
