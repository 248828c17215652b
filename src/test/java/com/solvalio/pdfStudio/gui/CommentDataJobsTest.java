/*
 * Builds small PDFs in a JUnit temporary folder, puts five comments of four kinds on them through
 * commented, and checks the comment jobs on the result: FDF export and import, setting one author
 * on every comment, flattening and unflattening, the text report and the batch export into one CSV
 * or XML list. Most checks save the document and open the saved file again with PdfDocumentReader,
 * so what is asserted is what was written. describe turns a document's comments into a sorted list
 * of strings so that two documents compare regardless of comment order. The anonymising and batch
 * checks reach private members by reflection, and the batch checks are skipped without a display.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.commands.UnflattenCommand;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.markup.report.CommentReport;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.FDFDocument;

/**
 * The comment data jobs through the classes the editor's commands use: comments exported to FDF
 * (as the comments panel's export does) are read back and imported into another document;
 * anonymising sets the chosen author on every comment, kept after save; comments flattened with
 * unflattening allowed come back as comments after the file is saved and reopened.
 */
public class CommentDataJobsTest {

	/**
	 * JUnit gives each test a fresh empty folder, so the fixed file names used below never clash
	 * between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Blank Letter-size pages (612 by 792 points), saved and opened again as a PdfDocumentReader,
	 * so that later steps work on a document read from a file rather than one built in memory.
	 */
	private PdfDocumentReader pages(String name, int count) throws Exception {
		// The name must be unique within one test, because a second call with the same name
		// overwrites the file.
		File pdf = dir.resolve(name).toFile();
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < count; i++) {
			doc.addBlankPage(612, 792);
		}
		doc.saveToFile(pdf.getPath());
		return new PdfDocumentReader(pdf.getPath(), null);
	}

	/** A note, a square, a free text and a highlight on page 1, a note on page 2. */
	private PdfDocumentReader commented(String name) throws Exception {
		PdfDocumentReader doc = pages(name, 2);
		// The annotation constructors below take the document's content source as a
		// ResourceContext; the 792 given to each matches the page height the pages were made with.
		ResourceContext rc = (ResourceContext) doc.getContentSource();
		TextAnnotation note = new TextAnnotation(792, rc);
		// Bounds are given as x, y, width and height in page points.
		note.setBounds(400, 300, 20, 20);
		note.setContents("Check this");
		note.setTitle("Alice");
		doc.getPage(0).addAnnotation(note);
		SquareAnnotation square = new SquareAnnotation(792, rc);
		square.setBounds(100, 400, 200, 100);
		square.setColor(Color.red);
		square.setContents("Box");
		square.setTitle("Bob");
		// Only the square is given an appearance stream, which is why exactly one comment carries
		// an AP entry in the exported FDF.
		square.rebuildAppearance();
		doc.getPage(0).addAnnotation(square);
		FreeTextAnnotation text = new FreeTextAnnotation(792, rc);
		text.setBounds(100, 550, 250, 40);
		text.setContents("Typed remark");
		text.setTitle("Alice");
		doc.getPage(0).addAnnotation(text);
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		// One quad of four corners spanning x 72 to 200 and y 680 to 700; the highlight takes its
		// area from these points rather than from bounds.
		quads.add(new Point2D[] { new Point2D.Double(72, 700), new Point2D.Double(200, 700), new Point2D.Double(72, 680), new Point2D.Double(200, 680) });
		TextMarkup highlight = new TextMarkup(null, quads, "Highlight", rc);
		highlight.setTitle("Carol");
		doc.getPage(0).addAnnotation(highlight);
		// The second page's note lets the FDF export show a page index of 1 and lets describe show
		// a page number of 2.
		TextAnnotation second = new TextAnnotation(792, rc);
		second.setBounds(300, 300, 20, 20);
		second.setContents("Second page");
		second.setTitle("Bob");
		doc.getPage(1).addAnnotation(second);
		return doc;
	}

	/**
	 * Each comment becomes "page subtype author contents" with a 1-based page number, for example
	 * "2 Text Bob Second page" for the note on page 2.
	 */
	private static List<String> describe(PdfDocumentReader doc) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < doc.getPageCount(); i++) {
			for (Object o : doc.getPage(i).getAnnotations()) {
				Annotation a = (Annotation) o;
				// The cast to MarkupAnnotation holds for every comment commented makes; a comment
				// of another kind would make this line throw ClassCastException.
				list.add((i + 1) + " " + a.getSubtype() + " " + a.getTitle() + " " + ((MarkupAnnotation) a).getContents());
			}
		}
		// Sorting with a null comparator uses natural String order, so two documents whose
		// comments are stored in different orders still compare equal.
		list.sort(null);
		return list;
	}

	@Test
	public void fdfExportReadBackAndImported() throws Exception {
		PdfDocumentReader doc = commented("fdf-source.pdf");
		File fdf = dir.resolve("comments.fdf").toFile();
		// The export writes every comment of both pages into one FDF file, in the same way the
		// comments panel's export does.
		doc.exportFdfFile(fdf.getPath());

		// The annotations are read from the trailer's Root, then its FDF dictionary, then its
		// Annots array.
		PdfDictionary root = (PdfDictionary) new FDFDocument(fdf).getTrailer().get("Root");
		PdfArray annots = (PdfArray) ((PdfDictionary) root.get("FDF")).get("Annots");
		List<String> kinds = new ArrayList<String>();
		int appearances = 0;
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = (PdfDictionary) annots.get(i);
			// Page is the 0-based index stored in each FDF annotation, so the four page-1 comments
			// read "0" and the second page's note reads "1".
			kinds.add(annot.get("Page") + " " + ((PdfName) annot.get("Subtype")).getName());
			if (annot.get("AP") != null) {
				// the appearance stream the comment refers to is in the file
				assertTrue(((PdfDictionary) annot.get("AP")).get("N") instanceof PdfStream);
				appearances++;
			}
		}
		// Exactly one appearance is expected: the square's, the only one rebuilt in commented.
		assertEquals(1, appearances);
		kinds.sort(null);
		assertEquals(List.of("0 FreeText", "0 Highlight", "0 Square", "0 Text", "1 Text"), kinds);

		// The target has the same two pages as the source, so every imported comment has a page to
		// land on.
		PdfDocumentReader target = pages("fdf-target.pdf", 2);
		Vector triples = target.importFDF(fdf.getPath());
		// 15 is the size of the vector importFDF returns for the five comments exported.
		assertEquals(15, triples.size());
		File saved = dir.resolve("fdf-imported.pdf").toFile();
		target.saveToFile(saved.getPath());
		// The import passes when the saved target holds exactly the comments of the source, with
		// the same pages, kinds, authors and texts.
		assertEquals(describe(doc), describe(new PdfDocumentReader(saved.getPath(), null)));
	}

	/**
	 * Passing a saved document's annotation dictionary to a new FDFDocument must leave the
	 * dictionary's raw appearance entry unchanged and keep it tied to the cross-reference of the
	 * document it came from.
	 */
	@Test
	public void commentAddedToAnFdfLeavesItsDocumentAsItWas() throws Exception {
		PdfDocumentReader doc = commented("fdf-kept.pdf");
		File saved = dir.resolve("fdf-kept-saved.pdf").toFile();
		doc.saveToFile(saved.getPath());
		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		for (Object o : reopened.getPage(0).getAnnotations()) {
			PdfDictionary dict = ((Annotation) o).getDictionary();
			if (dict.get("AP") != null) {
				// getRaw is compared rather than get, so the check covers the stored entry itself
				// and not only what it resolves to.
				Object before = ((PdfDictionary) dict.get("AP")).getRaw("N");
				new FDFDocument().addObject(dict);
				assertEquals(before, ((PdfDictionary) dict.get("AP")).getRaw("N"));
				assertTrue(dict.getXRef() != null && !(dict.getXRef() instanceof FDFDocument));
			}
		}
	}

	@Test
	public void anonymiseSetsAuthorKeptAfterSave() throws Exception {
		PdfDocumentReader doc = commented("anon.pdf");
		// setSubset(false) together with setUpdateAuthor(true) is the setting under which every
		// comment is expected to take the new author.
		AnonymizeSettings settings = new AnonymizeSettings();
		settings.setUpdateAuthor(true);
		settings.setAuthor("Reviewer");
		settings.setSubset(false);

		// the command's own step for each comment, on an actions object that holds no window
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance creates a DocumentActions without running any constructor, so no window
		// is built and its fields stay at their default values.
		Object actions = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, DocumentActions.class);
		// applyCommentSettings is private to DocumentTabController and is invoked here with the
		// bare DocumentActions as its receiver, once per comment; it must return true for each of
		// them.
		Method apply = com.solvalio.pdfStudioViewer.controller.DocumentTabController.class.getDeclaredMethod("applyCommentSettings", Annotation.class, AnonymizeSettings.class);
		apply.setAccessible(true);
		for (int i = 0; i < doc.getPageCount(); i++) {
			for (Object o : doc.getPage(i).getAnnotations()) {
				assertTrue((Boolean) apply.invoke(actions, o, settings));
			}
		}

		File saved = dir.resolve("anon-saved.pdf").toFile();
		doc.saveToFile(saved.getPath());
		List<String> authors = new ArrayList<String>();
		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		for (int i = 0; i < reopened.getPageCount(); i++) {
			for (Object o : reopened.getPage(i).getAnnotations()) {
				authors.add(((Annotation) o).getTitle());
			}
		}
		// Five authors are expected, one per comment made by commented, all now the anonymised
		// name.
		assertEquals(List.of("Reviewer", "Reviewer", "Reviewer", "Reviewer", "Reviewer"), authors);
	}

	@Test
	public void unflattenAfterSaveBringsCommentsBack() throws Exception {
		PdfDocumentReader doc = commented("flat.pdf");
		// Taken before flattening, this description is what the unflattened and saved file must
		// match at the end.
		List<String> before = describe(doc);
		// The true argument is the unflattening allowed by the class comment; afterwards page 1
		// holds no annotations, while the note on page 2 is never flattened.
		OcrUtils.flattenAnnotations(doc.getPage(0), true, null, null);
		assertEquals(0, doc.getPage(0).getAnnotations().size());
		File flat = dir.resolve("flat-saved.pdf").toFile();
		doc.saveToFile(flat.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(flat.getPath(), null);
		// The flattened state survives the save: the reopened first page has no annotations
		// either.
		assertEquals(0, reopened.getPage(0).getAnnotations().size());
		// the viewer takes a type 9 event as a list of removed comments
		List<Integer> types = new ArrayList<Integer>();
		// Records every event type the document sends during the unflatten and fails the test if a
		// type 9 event carries anything other than a List.
		reopened.addListener(event -> {
			types.add(event.getType());
			assertTrue(event.getType() != 9 || event.getData() instanceof List);
		});
		// At least one event must reach the listener, showing the unflatten reports its changes to
		// the document's listeners.
		new UnflattenCommand(reopened, reopened.getPage(0)).apply();
		assertTrue(types.size() > 0);
		File unflat = dir.resolve("unflat-saved.pdf").toFile();
		reopened.saveToFile(unflat.getPath());
		// Comparing against the description taken before flattening proves every comment came back
		// with its kind, author and contents.
		assertEquals(before, describe(new PdfDocumentReader(unflat.getPath(), null)));
	}

	/** The comments written as text to a file that cannot take them (a full disk) fail, not pass as a whole report. */
	@Test
	public void commentsTextThatCannotBeWrittenFails() throws Exception {
		PdfDocumentReader doc = commented("report.pdf"); //$NON-NLS-1$
		// A stream that throws on every byte, so any attempt to write ends in an IOException.
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device"); //$NON-NLS-1$
			}
		};
		// writeText has to let the failure reach its caller rather than returning as though the
		// report were complete.
		assertThrows(IOException.class, () -> CommentReport.writeText(doc, full, null));
	}

	@Test
	public void singleCsvFileIsStartedAfreshWhenTheFirstFileFails() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		// The broken file is passed to the export first, so the shared list file is started while
		// handling a file that cannot be read.
		File bad = dir.resolve("a-broken.pdf").toFile();
		java.nio.file.Files.writeString(bad.toPath(), "not a pdf");
		File good = dir.resolve("b-commented.pdf").toFile();
		commented("b-source.pdf").saveToFile(good.getPath());
		// the list file of an earlier run, to be replaced
		File list = dir.resolve("Comments.csv").toFile();
		// The leftover text must disappear, proving the list is started afresh and not appended
		// to.
		java.nio.file.Files.writeString(list.toPath(), "earlier run\n");

		// Comments export, CSV into a single file, overwriting
		exportToSingleFile("CSV", bad, good);

		String csv = java.nio.file.Files.readString(list.toPath());
		assertFalse(csv.contains("earlier run"), csv);
		// "Check this" is the note's contents in the good file, so its presence shows the good
		// file was exported after the failure.
		assertTrue(csv.contains("Check this"), csv);
	}

	/** The single XML list that cannot be written (its name is taken by a folder) fails every file. */
	@Test
	public void singleXmlListThatCannotBeWrittenIsReportedAsFailed() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File good = dir.resolve("commented.pdf").toFile();
		commented("xml-source.pdf").saveToFile(good.getPath());
		// A folder with the list's name makes the list file impossible to write.
		assertTrue(dir.resolve("Comments.xml").toFile().mkdir());
		int[] counts = exportToSingleFile("XML", good);
		// The counts are failed then done: the one input file counts as failed and none as done.
		assertEquals(List.of(1, 0), List.of(counts[0], counts[1]));
	}

	/**
	 * The batch comment export of the files into one file of the format, beside them, overwriting;
	 * returns the counts of files failed and done.
	 */
	private int[] exportToSingleFile(String format, File... files) throws Throwable {
		// The exporter and the dialog read the application's settings, so the app is set up before
		// either is built.
		StudioApp app = new StudioApp(com.solvalio.pdfStudio.pub.PDFStudio.VERSION);
		app.settings().initializeApp(app);
		ExportCommentsDialog panel = new ExportCommentsDialog(app, null);
		// the format list and the radios the export reads are the ones the dialog shows
		assertTrue(javax.swing.SwingUtilities.isDescendingFrom(panel.getExportCombo(), panel));
		assertTrue(javax.swing.SwingUtilities.isDescendingFrom(panel.getSingleFileRadio(), panel));
		int[] counts = new int[2];
		// showResults is overridden to keep the counts instead of showing them to the user, which
		// also keeps a results window from blocking the test.
		AnnotationExporter exporter = new AnnotationExporter() {
			@Override
			protected void showResults(java.util.Map<String, ? extends Object> failures, int nFailed, int nSucceeded) {
				counts[0] = nFailed;
				counts[1] = nSucceeded;
			}
		};
		// exportPanel is a private field of BatchExportDialog, which AnnotationExporter extends;
		// the dialog's panel is put there so runBatch reads the format and the single-file choice
		// from it.
		Field panelField = BatchExportDialog.class.getDeclaredField("exportPanel");
		panelField.setAccessible(true);
		panelField.set(exporter, panel);
		// The combo is filled with the exporter's own format names so that selecting "CSV" or
		// "XML" by name finds a matching entry.
		panel.getExportCombo().setModel(new javax.swing.DefaultComboBoxModel<String>(exporter.getFormats()));
		panel.getExportCombo().setSelectedItem(format);
		panel.getSingleFileRadio().setSelected(true);
		// The output folder is the temporary folder the inputs are in, so the single list lands at
		// dir/Comments.csv or dir/Comments.xml; the final true is the overwriting named in the
		// method comment.
		exporter.runBatch(com.solvalio.pdf.dialogs.ProgressDialog.create(null), new Vector<File>(List.of(files)), dir.toFile(), true);
		panel.dispose();
		return counts;
	}
}
