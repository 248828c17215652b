/*
 * Prints a list of indented paragraphs as plain text through the java.awt.print Printable
 * interface. Callers fill the list through getItems. On the first print call, layoutLines wraps
 * every paragraph in 12 point Helvetica to the imageable width and splits the lines into pages,
 * and print then draws one page per index. When a page past the end is requested, the layout is
 * dropped so the next job lays out the current items again.
 */
package com.solvalio.pdfStudio.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.AttributedString;
import java.util.Vector;

public class TextPrinter implements Printable {
	/**
	 * One wrapped line of text with its baseline position in page coordinates.
	 */
	private class PrintedLine {
		private String text;
		private int x;
		private int y;

		private PrintedLine(String text, int x, int y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * indent counts levels, each eight space widths wide.
	 */
	public class IndentedText {
		private String text;
		private int indent;

		public IndentedText(String s, int indent) {
			text = s;
			this.indent = indent;
		}
	}

	/**
	 * Null until the first print call, and again after NO_SUCH_PAGE is returned.
	 */
	private Vector<Vector<PrintedLine>> pages = null;
	private Vector<IndentedText> items = new Vector<IndentedText>();
	private String header = null;

	//--------------------------------------------------------------------------------------------

	public Vector<IndentedText> getItems() {
		return items;
	}

	//--------------------------------------------------------------------------------------------

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {

		// The Graphics of the first requested page supplies the font metrics used for the whole
		// job.
		if (pages == null) {
			layoutLines(g, pageFormat);
		}

		if (pageIndex >= pages.size()) {
			pages = null;
			return Printable.NO_SUCH_PAGE;
		}

		Vector<PrintedLine> pli = pages.get(pageIndex);

		for (int i = 0; i < pli.size(); i++) {
			PrintedLine pl = (PrintedLine) pli.get(i);
			g.drawString(pl.text, pl.x, pl.y);
		}

		return Printable.PAGE_EXISTS;
	}

	//--------------------------------------------------------------------------------------------

	private void layoutLines(Graphics g, PageFormat pageFormat) {

		pages = new Vector<Vector<PrintedLine>>();

		Vector<PrintedLine> pli = new Vector<PrintedLine>();
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		int lineHeight = metrics.getHeight();
		// Lines per page. Example: an imageable height of 648 with a line height of 15 gives 43
		// lines.
		int cY = (int) pageFormat.getImageableHeight() / metrics.getHeight();
		int pL = 0;

		Point pen = new Point((int) pageFormat.getImageableX(),
				(int) pageFormat.getImageableY());

		// The first baseline is moved down one line height so the text sits inside the imageable
		// area rather than above its top edge.
		pen.setLocation(pen.getX(), pen.getY() + lineHeight);

		for (int i = 0; i < items.size(); i++) {
			IndentedText it = items.get(i);
			// Example of the x offset: indent 2 with a space width of 3 gives 2 * 3 * 8 = 48 units
			// right of the imageable left edge.
			String paragraph = it.text;

			// Determine the starting x coordinate
			int x = (it.indent * metrics.stringWidth(" ") * 8) + (int) pen.getX();

			// Empty paragraphs print nothing and take no line.
			if (paragraph.length() == 0) {
				continue;
			}

			AttributedString attrStr = new AttributedString(paragraph);

			attrStr.addAttribute(TextAttribute.FONT, font, 0, paragraph
					.length());

			LineBreakMeasurer measurer = new LineBreakMeasurer(attrStr
					.getIterator(), ((Graphics2D) g).getFontRenderContext());

			int pos = 0;

			while (pos < paragraph.length()) {
				// The wrapping width is the imageable right edge minus x, so deeper indents get
				// narrower lines.
				int nextpos = measurer
						.nextOffset((float) (pageFormat.getImageableX()
								+ pageFormat.getImageableWidth() - x));
				String s = paragraph.substring(measurer.getPosition(), nextpos);

				pli.add(new PrintedLine(s, x, (int) pen.getY()));
				pL++;

				measurer.setPosition(nextpos);
				pos = nextpos;

				pen.setLocation(pen.getX(), pen.getY() + lineHeight);

				// When a page is full, its lines are stored and the pen returns to the first
				// baseline of a new page.
				if (pL >= cY) {
					pages.add(pli);
					pli = new Vector<PrintedLine>();
					pL = 0;
					pen.setLocation(pen.getX(), (int) pageFormat.getImageableY()
							+ lineHeight);
				}
				
			}
		}

		// keep the lines of the last, partly filled page
		if (pli.size() > 0) {
			pages.add(pli);
		}
	}

	//--------------------------------------------------------------------------------------------
}
