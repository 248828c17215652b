package com.solvalio.pdf.xfa.text;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Writes the comments of a document (page, type, author, date, subject and text) for the batch
 * comment export: as XML, as CSV rows or as a plain text report. With several documents written
 * to one output, each entry names the file it comes from.
 */
public class CommentDataExporter {

	private CommentDataExporter() {
	}

	/**
	 * Adds a "document" node with one "comment" node per comment to the tree.
	 */
	public static void appendXml(PdfDocumentReader reader, String fileName, ActionSettings root) throws PDFException {
		ActionSettings document = new ActionSettings("document"); //$NON-NLS-1$
		document.put("name", fileName); //$NON-NLS-1$
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		for (int i = 0; i < reader.getPageCount(); i++) {
			for (Annotation annot : comments(reader, i)) {
				ActionSettings comment = new ActionSettings("comment"); //$NON-NLS-1$
				comment.put("page", Integer.toString(i + 1)); //$NON-NLS-1$
				comment.put("type", annot.getSubtype()); //$NON-NLS-1$
				comment.put("author", text(annot.getTitle())); //$NON-NLS-1$
				comment.put("date", date(annot.getModifiedDate(), dateFormat)); //$NON-NLS-1$
				comment.put("subject", text(annot.getSubject())); //$NON-NLS-1$
				comment.put("contents", text(annot.getContents())); //$NON-NLS-1$
				document.addChild(comment);
			}
		}
		root.addChild(document);
	}

	/**
	 * Writes the document's comments as one XML tree.
	 */
	public static void writeXml(PdfDocumentReader reader, OutputStream out) throws PDFException, IOException {
		ActionSettings root = new ActionSettings("comments"); //$NON-NLS-1$
		appendXml(reader, reader.getDataSource() != null ? reader.getDataSource().getName() : "", root); //$NON-NLS-1$
		new XmlWriter(out).write(root, true);
	}

	/**
	 * Writes one CSV row per comment, after a header row when asked; with a file name, each row
	 * starts with it.
	 */
	public static void writeCsv(PdfDocumentReader reader, OutputStream out, boolean header, String fileName) throws PDFException, IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		if (header) {
			w.write((fileName != null ? "File," : "") + "Page,Type,Author,Date,Subject,Comment\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (int i = 0; i < reader.getPageCount(); i++) {
			for (Annotation annot : comments(reader, i)) {
				w.write((fileName != null ? csv(fileName) + "," : "") + (i + 1) + "," + csv(annot.getSubtype()) + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ csv(text(annot.getTitle())) + "," + csv(date(annot.getModifiedDate(), dateFormat)) + "," //$NON-NLS-1$ //$NON-NLS-2$
						+ csv(text(annot.getSubject())) + "," + csv(text(annot.getContents())) + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		w.flush();
	}

	/**
	 * Writes a plain text report of the comments, page by page; with a file name, it heads the
	 * report.
	 */
	public static void writeReport(PdfDocumentReader reader, OutputStream out, String fileName) throws PDFException, IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		if (fileName != null) {
			w.write(fileName + "\n\n"); //$NON-NLS-1$
		}
		for (int i = 0; i < reader.getPageCount(); i++) {
			for (Annotation annot : comments(reader, i)) {
				w.write("Page " + (i + 1) + ", " + annot.getSubtype() + ", " + text(annot.getTitle()) + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ date(annot.getModifiedDate(), dateFormat) + "\n"); //$NON-NLS-1$
				if (text(annot.getSubject()).length() > 0) {
					w.write(annot.getSubject() + "\n"); //$NON-NLS-1$
				}
				w.write(text(annot.getContents()) + "\n\n"); //$NON-NLS-1$
			}
		}
		w.flush();
	}

	/**
	 * The comments of a page: its markup annotations.
	 */
	private static Vector<Annotation> comments(PdfDocumentReader reader, int pageIndex) throws PDFException {
		Vector<Annotation> comments = new Vector<Annotation>();
		Vector annots = reader.getPage(pageIndex).getAnnotations();
		if (annots != null) {
			for (Object annot : annots) {
				if (annot instanceof MarkupAnnotation) {
					comments.add((Annotation) annot);
				}
			}
		}
		return comments;
	}

	private static String date(Date date, DateFormat format) {
		return date != null ? format.format(date) : ""; //$NON-NLS-1$
	}

	private static String text(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	private static String csv(String s) {
		return "\"" + s.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
