package com.solvalio.pdf.markup.report;

import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.AttributedString;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Reports of a document's comments: as text (one line per page heading and per comment), as
 * comma separated values, and the text of its highlight comments; and the layout of a text
 * report into printed pages.
 */
public class CommentReport {

	/**
	 * A line of a printed page, with the place its base line starts at.
	 */
	public static class Line {
		public final String text;
		public final int x;
		public final int y;

		public Line(String text, int x, int y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Writes the comments of a document as text: for each page that has comments a heading, then
	 * one line per comment with its type, author, date and text.
	 * 
	 * @param types the annotation type names to write (as Annotation.getTypeName gives them), or
	 *            null for all
	 */
	public static void writeText(IPDFDocument doc, OutputStream out, Collection<String> types) throws PDFException, IOException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for (int i = 0; i < doc.getPageCount(); i++) {
			Vector<Annotation> comments = getComments(doc, i, types);
			if (comments.isEmpty()) {
				continue;
			}
			writer.println(Localizer.AnnotationStrings.getString("Page") + " " + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
			for (Annotation a : comments) {
				StringBuilder sb = new StringBuilder("    ").append(a.getTypeName()); //$NON-NLS-1$
				if (!isEmpty(a.getTitle())) {
					sb.append(" (").append(a.getTitle()).append(')'); //$NON-NLS-1$
				}
				Date date = a.getModifiedDate() != null ? a.getModifiedDate() : a.getCreationDate();
				if (date != null) {
					sb.append(' ').append(dateFormat.format(date));
				}
				if (!isEmpty(a.getContents())) {
					sb.append(": ").append(a.getContents().replace('\r', ' ').replace('\n', ' ')); //$NON-NLS-1$
				}
				writer.println(sb);
			}
			writer.println();
		}
		writer.flush();
		if (writer.checkError()) {
			throw new IOException("Could not write the comments"); //$NON-NLS-1$
		}
	}

	/**
	 * Lays out the lines of a text on pages of a format in 12 pt Helvetica, wrapping each line to
	 * the imageable width.
	 */
	public static Vector<Vector<Line>> layoutLines(Graphics g, PageFormat pageFormat, String text) {
		Vector<Vector<Line>> pages = new Vector<Vector<Line>>();
		Vector<Line> page = new Vector<Line>();

		Font font = new Font("Helvetica", Font.PLAIN, 12); //$NON-NLS-1$
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		int lineHeight = metrics.getHeight();
		int x = (int) pageFormat.getImageableX();
		int top = (int) pageFormat.getImageableY() + lineHeight;
		int bottom = (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight());
		int y = top;

		for (String paragraph : text.split("\r?\n", -1)) { //$NON-NLS-1$
			Vector<String> parts = new Vector<String>();
			if (paragraph.isEmpty()) {
				parts.add(paragraph);
			} else {
				AttributedString attrStr = new AttributedString(paragraph);
				attrStr.addAttribute(TextAttribute.FONT, font, 0, paragraph.length());
				LineBreakMeasurer measurer = new LineBreakMeasurer(attrStr.getIterator(), ((Graphics2D) g).getFontRenderContext());
				while (measurer.getPosition() < paragraph.length()) {
					int start = measurer.getPosition();
					int next = measurer.nextOffset((float) pageFormat.getImageableWidth());
					parts.add(paragraph.substring(start, next));
					measurer.setPosition(next);
				}
			}
			for (String part : parts) {
				if (y > bottom && !page.isEmpty()) {
					pages.add(page);
					page = new Vector<Line>();
					y = top;
				}
				page.add(new Line(part, x, y));
				y += lineHeight;
			}
		}
		if (!page.isEmpty()) {
			pages.add(page);
		}
		return pages;
	}

	/**
	 * Asks for a file and writes the comments of the viewer's document to it as comma separated
	 * values: page, type, author, date, text. Failures are shown to the user.
	 */
	public static void exportCsv(Viewer viewer) {
		PdfDocument doc = viewer.getDocument();
		if (doc == null) {
			return;
		}
		File file = FileDialogUtils.chooseFileToOpen(viewer, baseName(doc) + " Comments.csv", true, FileDialogUtils.defaultDirectory, new String[] { "csv" }, "csv"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (file == null) {
			return;
		}
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			writer.println("Page,Type,Author,Date,Contents"); //$NON-NLS-1$
			for (int i = 0; i < doc.getPageCount(); i++) {
				for (Annotation a : getComments(doc, i, null)) {
					Date date = a.getModifiedDate() != null ? a.getModifiedDate() : a.getCreationDate();
					writer.println((i + 1) + "," + csv(a.getTypeName()) + "," + csv(a.getTitle()) + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ csv(date == null ? null : date.toString()) + "," + csv(a.getContents())); //$NON-NLS-1$
				}
			}
			writer.close();
			if (writer.checkError()) {
				throw new IOException("Could not write the comments"); //$NON-NLS-1$
			}
		} catch (Exception x) {
			Logger.log(x);
			MessageDialog.showErrorWithException(viewer, Localizer.AnnotationStrings.getString("ExportComments"), x.getMessage(), x); //$NON-NLS-1$
		}
	}

	/**
	 * Asks for a file and writes to it, as text, the comments of the viewer's document that
	 * highlight text.
	 */
	public static void exportHighlights(Viewer viewer) throws PDFException, IOException {
		PdfDocument doc = viewer.getDocument();
		if (doc == null) {
			return;
		}
		File file = FileDialogUtils.chooseFileToOpen(viewer, baseName(doc) + " Highlights.txt", true, FileDialogUtils.defaultDirectory, new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (file == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			writeText(doc, out, Collections.singleton("Highlight")); //$NON-NLS-1$
		}
	}

	/**
	 * The comments of a page: its annotations that the comments list shows (not hidden, not a
	 * popup or form widget), of the given types or of all types for null.
	 */
	private static Vector<Annotation> getComments(IPDFDocument doc, int pageIndex, Collection<String> types) throws PDFException {
		Vector<Annotation> comments = new Vector<Annotation>();
		IPDFPage page = doc.getIPage(pageIndex);
		Vector annotations = page == null ? null : page.getAnnotations();
		if (annotations != null) {
			for (Object o : annotations) {
				if (o instanceof Annotation) {
					Annotation a = (Annotation) o;
					if (!a.isHidden() && !"Popup".equals(a.getTypeName()) && !"Widget".equals(a.getTypeName()) //$NON-NLS-1$ //$NON-NLS-2$
							&& (types == null || types.contains(a.getTypeName()))) {
						comments.add(a);
					}
				}
			}
		}
		return comments;
	}

	private static String baseName(PdfDocument doc) {
		if (doc.getFile() != null) {
			return FileDialogUtils.getBaseName(doc.getFile(), false);
		}
		return doc.getPDFSource() != null ? FileDialogUtils.getBaseName(new File(doc.getPDFSource().getName()), false) : ""; //$NON-NLS-1$
	}

	private static String csv(String value) {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		return '"' + value.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
