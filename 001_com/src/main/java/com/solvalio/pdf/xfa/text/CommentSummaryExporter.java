/*
 * Writes the comments of the viewer's document to a text, XML or CSV file, and the words under its
 * highlights to a text file. Both paths ask for a file named after the document, open a UTF-8
 * writer, walk the pages in order and write entry by entry. The three format methods pass a format
 * code to export, which hands it to write, where each line is built by hand. The writer is closed
 * in a finally block, and I/O or PDF errors end in a log entry and an error dialog rather than an
 * exception.
 */
package com.solvalio.pdf.xfa.text;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Exports a summary of the document's comments (page, type, author, date, subject and text) as
 * plain text, XML or CSV, to a file the user chooses.
 */
public class CommentSummaryExporter {

	/**
	 * Format codes that only choose the branches in write.
	 */
	private static final int TEXT = 0;
	private static final int XML = 1;
	private static final int CSV = 2;

	public static void exportText(Viewer viewer) {
		export(viewer, TEXT, "txt"); //$NON-NLS-1$
	}

	public static void exportXml(Viewer viewer) {
		export(viewer, XML, "xml"); //$NON-NLS-1$
	}

	public static void exportCsv(Viewer viewer) {
		export(viewer, CSV, "csv"); //$NON-NLS-1$
	}

	/**
	 * Writes the text of the document's highlights, page by page, to a text file the user
	 * chooses. A highlight's text is the words of the page it covers.
	 */
	public static void exportHighlightedText(Viewer viewer) {
		PdfDocumentReader doc = viewer.getPDFDocument();
		if (doc == null) {
			return;
		}
		String baseName = ColorUtil.getBaseName(doc.getDataSource().getName());
		File file = FileDialogUtils.chooseFileToOpen(viewer, baseName + " Highlights.txt", true, FileDialogUtils.EXPORT_MODE, //$NON-NLS-1$
				new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		// A null file means no file was chosen, and nothing is written.
		if (file == null) {
			return;
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			// The finally block closes the file even when a page fails part way, which leaves a
			// partly written file.
			try {
				for (int i = 0; i < doc.getPageCount(); i++) {
					Vector annots = doc.getPage(i).getAnnotations();
					if (annots == null) {
						continue;
					}
					for (int j = 0; j < annots.size(); j++) {
						Annotation annot = (Annotation) annots.get(j);
						// Only annotations whose subtype is exactly "Highlight" are read; every
						// other one gets empty text and is skipped.
						String text = "Highlight".equals(annot.getSubtype()) ? highlightedText(doc, i, annot) : ""; //$NON-NLS-1$ //$NON-NLS-2$
						if (text.length() > 0) {
							out.write("Page " + (i + 1) + ": " + text + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException | PDFException e) {
			// Errors are logged and shown in a dialog, and the method returns normally.
			Logger.log(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The words of the page whose middle lies in one of the highlight's quadrilaterals (QuadPoints,
	 * in PDF space, each top left, top right, bottom left, bottom right), one space between two.
	 */
	private static String highlightedText(PdfDocumentReader doc, int pageIndex, Annotation annot) throws PDFException {
		StringBuilder sb = new StringBuilder();
		PdfObject qp = annot.getDictionary().get("QuadPoints"); //$NON-NLS-1$
		Vector<TextPosition> words = doc.getWordPositions(pageIndex);
		// A highlight with no QuadPoints array, or a page with no word positions, yields empty
		// text and no line.
		if (!(qp instanceof PdfArray) || words == null) {
			return ""; //$NON-NLS-1$
		}
		PdfArray points = (PdfArray) qp;
		for (TextPosition word : words) {
			Rectangle2D box = word.getPDFSelectionShape().getBounds2D();
			// Each quadrilateral takes eight numbers, and an incomplete group at the end is
			// ignored: with 20 numbers, k runs 0 and 8, then stops at 16 since 23 is not below 20.
			for (int k = 0; k + 7 < points.size(); k += 8) {
				Path2D quad = new Path2D.Double();
				// The corners are joined as top left, top right, bottom right, bottom left, so the
				// path runs round the edge; the stored order would cross itself and break
				// contains.
				quad.moveTo(ColorUtil.toDouble(points.get(k)), ColorUtil.toDouble(points.get(k + 1)));
				quad.lineTo(ColorUtil.toDouble(points.get(k + 2)), ColorUtil.toDouble(points.get(k + 3)));
				quad.lineTo(ColorUtil.toDouble(points.get(k + 6)), ColorUtil.toDouble(points.get(k + 7)));
				quad.lineTo(ColorUtil.toDouble(points.get(k + 4)), ColorUtil.toDouble(points.get(k + 5)));
				quad.closePath();
				if (quad.contains(box.getCenterX(), box.getCenterY())) {
					sb.append(sb.length() > 0 ? " " : "").append(word.getText()); //$NON-NLS-1$ //$NON-NLS-2$
					// A word is added once, even when several quadrilaterals hold its middle.
					break;
				}
			}
		}
		return sb.toString();
	}

	private static void export(Viewer viewer, int format, String extension) {
		PdfDocumentReader doc = viewer.getPDFDocument();
		if (doc == null) {
			return;
		}
		// The suggested file name is the base name plus " Comments." and the extension, such as "
		// Comments.csv".
		String baseName = ColorUtil.getBaseName(doc.getDataSource().getName());
		File file = FileDialogUtils.chooseFileToOpen(viewer, baseName + " Comments." + extension, true, FileDialogUtils.EXPORT_MODE, //$NON-NLS-1$
				new String[] { extension }, extension);
		if (file == null) {
			return;
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				write(doc, baseName, format, out);
			} finally {
				out.close();
			}
		} catch (IOException | PDFException e) {
			Logger.log(e);
			JOptionPane.showMessageDialog(viewer, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void write(PdfDocumentReader doc, String title, int format, Writer out) throws IOException, PDFException {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		// Only the opening differs by format: the XML declaration and root element with the
		// document attribute, a CSV header row, or a title line followed by a blank line.
		if (format == XML) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<comments document=\"" + xml(title) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (format == CSV) {
			out.write("Page,Type,Author,Date,Subject,Comment\r\n"); //$NON-NLS-1$
		} else {
			out.write(title + "\n\n"); //$NON-NLS-1$
		}
		for (int i = 0; i < doc.getPageCount(); i++) {
			Vector annots = doc.getPage(i).getAnnotations();
			if (annots == null) {
				continue;
			}
			for (int j = 0; j < annots.size(); j++) {
				// Only markup annotations count as comments; all other annotations are skipped.
				if (!(annots.get(j) instanceof MarkupAnnotation)) {
					continue;
				}
				Annotation annot = (Annotation) annots.get(j);
				// Page numbers are written 1-based.
				String page = Integer.toString(i + 1);
				String type = annot.getSubtype();
				String author = text(annot.getTitle());
				Date modified = annot.getModifiedDate();
				// A comment without a modified date gets an empty date, and the date is formatted
				// in the default locale's style.
				String date = modified != null ? dateFormat.format(modified) : ""; //$NON-NLS-1$
				String subject = text(annot.getSubject());
				String contents = text(annot.getContents());
				if (format == XML) {
					// In XML the text is the element body and the other fields are attributes, all
					// escaped.
					out.write("  <comment page=\"" + page + "\" type=\"" + xml(type) + "\" author=\"" + xml(author) + "\" date=\"" + xml(date) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ "\" subject=\"" + xml(subject) + "\">" + xml(contents) + "</comment>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else if (format == CSV) {
					// Every CSV field except the page number is quoted, and rows end with CRLF.
					out.write(page + "," + csv(type) + "," + csv(author) + "," + csv(date) + "," + csv(subject) + "," + csv(contents) + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				} else {
					out.write("Page " + page + ", " + type + ", " + author + ", " + date + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					if (subject.length() > 0) {
						out.write(subject + "\n"); //$NON-NLS-1$
					}
					out.write(contents + "\n\n"); //$NON-NLS-1$
				}
			}
		}
		// Only XML needs a closing root element.
		if (format == XML) {
			out.write("</comments>\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Turns null into an empty string, so xml and csv never get null.
	 */
	private static String text(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	private static String xml(String s) {
		// "&" is replaced first, so the entities added afterwards are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	private static String csv(String s) {
		// Quotes inside the value are doubled and the whole value is quoted: He said "hi" becomes
		// "He said ""hi""".
		return "\"" + s.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
