/*
 * Exercises the editor's page operations on small PDFs whose pages differ only in width, so a page
 * is recognized by its rounded MediaBox width. save writes such files into the temporary
 * directory, and widths reads the order back. Most tests apply an insert command, a split profile
 * or a page replacement directly to a PdfDocumentReader and then compare width lists. The range
 * tests parse typed ranges against the document's page count. Two tests drive real dialogs on the
 * event thread and are skipped when no display is available.
 */
package com.solvalio.pdfStudio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.common.PageRangeFormatter;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.commands.EditCommand;
import com.solvalio.pdfStudio.gui.DeletePagesDialog;
import com.solvalio.pdfStudio.gui.DeletePagesSettings;
import com.solvalio.pdfStudio.gui.PageRangeDeleteDialog;
import com.solvalio.pdfStudio.gui.PageRangeEditor;
import com.solvalio.pdfStudio.gui.ReplacePagesDialog3;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;

/**
 * The page commands of the editor window through the classes its dialogs hand their input to: the
 * insert command, the split profile's rule, and the page ranges the page dialogs read.
 */
public class PageCommandsTest {

	@TempDir
	Path dir;

	// pages told apart by their widths
	private File save(String name, int... widths) throws Exception {
		// Every page is 400 high and as wide as its argument: save("doc.pdf", 100, 200) gives two
		// pages, 100 and 200 wide.
		PdfDocumentReader doc = new PdfDocumentReader();
		for (int w : widths) {
			doc.addBlankPage(w, 400);
		}
		File file = dir.resolve(name).toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			doc.save(out);
		}
		return file;
	}

	private static int[] widths(PdfDocumentReader doc) {
		int[] widths = new int[doc.getPageCount()];
		for (int i = 0; i < widths.length; i++) {
			// Rounding to int lets widths compare exactly even if the MediaBox width carries
			// floating-point error.
			widths[i] = (int) Math.round(doc.getPage(i).getMediaBox().getWidth());
		}
		return widths;
	}

	@Test
	public void insertAfterPageOnePutsTheSourcePagesThere() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300).getPath(), null);
		EditCommand insert = new EditCommand();
		insert.setCommand("InsertFile"); //$NON-NLS-1$
		insert.setSourceFile(save("other.pdf", 400, 500).getPath());
		insert.setPageRange("1-2"); //$NON-NLS-1$
		insert.setPageSubset(PageRangeEditor.ALL_COMMAND);
		insert.setInsertPosition(EditCommand.POSITION_AFTER_PAGE);
		// Page 1 counts from one, so pages 1-2 of the other file (400, 500) go between 100 and
		// 200, in their own order.
		insert.setPageNumber(1);

		insert.apply(doc, new Hashtable<String, Object>(), null, null);

		assertEquals(Arrays.toString(new int[] { 100, 400, 500, 200, 300 }), Arrays.toString(widths(doc)));
		// saved and opened again, the inserted pages are whole: their objects came along with them
		File saved = dir.resolve("saved.pdf").toFile();
		try (OutputStream out = new FileOutputStream(saved)) {
			doc.save(out);
		}
		assertEquals(Arrays.toString(new int[] { 100, 400, 500, 200, 300 }),
				Arrays.toString(widths(new PdfDocumentReader(saved.getPath(), null))));
	}

	@Test
	public void splitEveryTwoPagesWritesEachPartWithItsPages() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300).getPath(), null);
		SplitOptionsPanel split = new SplitOptionsPanel("Two", true); //$NON-NLS-1$
		split.setPagesPerFile(2);
		split.setOutputFolder(dir.resolve("parts").toFile().getPath()); //$NON-NLS-1$
		dir.resolve("parts").toFile().mkdirs(); //$NON-NLS-1$

		split.apply(doc, new Hashtable<String, Object>(), null, null);

		// Part files are named after the source and the part's one-based first and last pages, so
		// the lone third page gives doc_3-3.pdf.
		PdfDocumentReader first = new PdfDocumentReader(dir.resolve("parts/doc_1-2.pdf").toString(), null); //$NON-NLS-1$
		PdfDocumentReader second = new PdfDocumentReader(dir.resolve("parts/doc_3-3.pdf").toString(), null); //$NON-NLS-1$
		assertEquals(Arrays.toString(new int[] { 100, 200 }), Arrays.toString(widths(first)));
		assertEquals(Arrays.toString(new int[] { 300 }), Arrays.toString(widths(second)));
		// the document split is left whole
		assertEquals(3, doc.getPageCount());
	}

	@Test
	public void splitRuleKeepsTheLastShortPartAndNeverSplitsBelowOnePage() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300, 400, 500).getPath(), null);
		SplitOptionsPanel split = new SplitOptionsPanel("Three", true); //$NON-NLS-1$
		split.setPagesPerFile(3);
		// getParts returns zero-based, inclusive [first, last] pairs. Five pages at three per file
		// give [0, 2], then the shorter [3, 4].
		assertEquals("[[0, 2], [3, 4]]", parts(split, doc)); //$NON-NLS-1$

		// A count of 0 gives one page per part: five parts for five pages.
		split.setPagesPerFile(0);
		assertEquals("[[0, 0], [1, 1], [2, 2], [3, 3], [4, 4]]", parts(split, doc)); //$NON-NLS-1$

		// the rule is stored with the profile
		SplitOptionsPanel stored = new SplitOptionsPanel(split.toSettings());
		assertEquals(split.getPagesPerFile(), stored.getPagesPerFile());
		assertEquals(split.getRule(), stored.getRule());
	}

	private static String parts(SplitOptionsPanel split, PdfDocumentReader doc) throws Exception {
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		for (int[] part : split.getParts(doc)) {
			// sb holds only "[" before the first pair, so the length check puts ", " before every
			// pair but the first.
			sb.append(sb.length() > 1 ? ", " : "").append(Arrays.toString(part)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append("]").toString(); //$NON-NLS-1$
	}

	@Test
	public void pageSubsetsReadTheRangeTyped() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300, 400).getPath(), null);

		// Results are one-based page numbers: the even pages of 1-4 are 2 and 4.
		assertEquals(new TreeSet<Integer>(Arrays.asList(2, 4)), PageRangeEditor.pagesFor(doc, PageRangeEditor.EVEN_COMMAND, PageRange.parse("1-4"), 1)); //$NON-NLS-1$
		// an open end runs to the last page
		Set<Integer> open = PageRangeEditor.pagesFor(doc, PageRangeEditor.RANGE_COMMAND, PageRange.parse("3-"), 1); //$NON-NLS-1$
		assertEquals(new TreeSet<Integer>(Arrays.asList(3, 4)), open);
		// formatPageRanges takes zero-based indices and writes one-based runs: 0 and 1 become
		// "1-2", and 3 becomes "4".
		assertEquals("1-2,4", PageRangeEditor.formatPageRanges(new int[] { 0, 1, 3 })); //$NON-NLS-1$
	}

	@Test
	public void pageRangeFieldRefusesPagesTheDocumentLacks() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300).getPath(), null);
		PageRangeFormatter formatter = new PageRangeFormatter(doc);

		// With three pages, "9" lies past the end and "2-4" reaches page 4, so both throw. "1-3"
		// covers exactly the pages present.
		assertThrows(ParseException.class, () -> formatter.stringToValue("9")); //$NON-NLS-1$
		assertThrows(ParseException.class, () -> formatter.stringToValue("2-4")); //$NON-NLS-1$
		assertFalse(((java.util.List<?>) formatter.stringToValue("1-3")).isEmpty()); //$NON-NLS-1$
		// Parsing and formatting "1,3" gives the same text back.
		assertTrue(formatter.valueToString(formatter.stringToValue("1,3")).equals("1,3")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void replacePageTwoThenSaveAndReopenGivesTheOtherFilesPage() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300).getPath(), null); //$NON-NLS-1$
		String other = save("other.pdf", 400, 500).getPath(); //$NON-NLS-1$
		// One-based page 2 of doc is replaced by page 1 of the other file, so 100, 400, 300 is
		// expected after saving and reopening.
		new ReplacePagesDialog3.PageReplacement(other, new TreeSet<Integer>(Arrays.asList(2)), PageRangeEditor.RANGE_COMMAND, PageRange.parse("1")) //$NON-NLS-1$
				.apply(doc, new Hashtable<String, Object>(), null, null);

		File saved = dir.resolve("replaced.pdf").toFile(); //$NON-NLS-1$
		try (OutputStream out = new FileOutputStream(saved)) {
			doc.save(out);
		}
		assertEquals(Arrays.toString(new int[] { 100, 400, 300 }), Arrays.toString(widths(new PdfDocumentReader(saved.getPath(), null))));
	}

	@Test
	public void replacedPagesTakeTheChosenPagesInTurnAndAMissingPageIsRefused() throws Exception {
		String other = save("other.pdf", 400, 500, 600).getPath(); //$NON-NLS-1$
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300, 350).getPath(), null); //$NON-NLS-1$
		// odd pages 1 and 3 by the other file's pages 1-3: the third follows the last replaced page
		new ReplacePagesDialog3.PageReplacement(other, new TreeSet<Integer>(Arrays.asList(1, 3)), PageRangeEditor.RANGE_COMMAND, PageRange.parse("1-3")) //$NON-NLS-1$
				.apply(doc, new Hashtable<String, Object>(), null, null);
		// Traced: [100, 200, 300, 350] becomes [400, 200, 500, 600, 350]. Pages 1 and 3 take 400
		// and 500, and 600 is inserted right after 500, before 350.
		assertEquals(Arrays.toString(new int[] { 400, 200, 500, 600, 350 }), Arrays.toString(widths(doc)));

		// pages 2-3 by one page: the one left over is only taken out
		doc = new PdfDocumentReader(save("doc2.pdf", 100, 200, 300).getPath(), null); //$NON-NLS-1$
		new ReplacePagesDialog3.PageReplacement(other, new TreeSet<Integer>(Arrays.asList(2, 3)), PageRangeEditor.RANGE_COMMAND, PageRange.parse("2")) //$NON-NLS-1$
				.apply(doc, new Hashtable<String, Object>(), null, null);
		// Page 2 takes the other file's 500, and page 3 (300) is removed, leaving 100 and 500.
		assertEquals(Arrays.toString(new int[] { 100, 500 }), Arrays.toString(widths(doc)));

		PdfDocumentReader untouched = new PdfDocumentReader(save("doc3.pdf", 100, 200).getPath(), null); //$NON-NLS-1$
		// The other file has three pages, so page 4 does not exist. apply throws PDFException, and
		// the page count is still 2 afterwards.
		assertThrows(PDFException.class, () -> new ReplacePagesDialog3.PageReplacement(other, new TreeSet<Integer>(Arrays.asList(1)),
				PageRangeEditor.RANGE_COMMAND, PageRange.parse("4")).apply(untouched, new Hashtable<String, Object>(), null, null)); //$NON-NLS-1$
		assertEquals(2, untouched.getPageCount());
	}

	/**
	 * Polls every open window up to 100 times with 100 ms pauses, about ten seconds, and returns
	 * the first showing instance of the class; otherwise it throws AssertionError.
	 */
	private static java.awt.Window showing(Class<?> kind) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (kind.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(kind.getSimpleName() + " not shown"); //$NON-NLS-1$
	}

	@Test
	public void deletingARangePastTheLastPageWarnsAndDeletesNothing() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(save("doc.pdf", 100, 200, 300, 400, 500).getPath(), null); //$NON-NLS-1$
		// as Delete Pages opens it with page 3 showing
		DeletePagesSettings settings = new DeletePagesSettings();
		settings.setPageRange("3"); //$NON-NLS-1$
		// invokeLater returns at once, so the test thread stays free to poll for the dialog with
		// showing.
		javax.swing.SwingUtilities.invokeLater(() -> new PageRangeDeleteDialog().showDialog(null, doc, settings));
		DeletePagesDialog form = (DeletePagesDialog) showing(DeletePagesDialog.class);
		// Typing into the field and clicking OK also run on the event thread, as Swing components
		// require.
		javax.swing.SwingUtilities.invokeLater(() -> {
			form.getSubsetPanel().getRangeField().setText("7-9"); //$NON-NLS-1$
			form.getOkButton().doClick();
		});
		java.awt.Window warning = showing(MessageDialog.class);
		// says searches the warning's labels for the localized PrintPageRangeError text.
		boolean told = says(warning, Localizer.AnnotationStrings.getString("PrintPageRangeError")); //$NON-NLS-1$
		// Both windows are disposed before the assertions, so a failed assertion does not leave
		// them open.
		javax.swing.SwingUtilities.invokeAndWait(warning::dispose);
		javax.swing.SwingUtilities.invokeAndWait(form::dispose);
		assertTrue(told);
		// All five pages remain, so nothing was deleted.
		assertEquals(5, doc.getPageCount());
	}

	@Test
	public void openDocumentChosenAsSourceIsHandedOnAsAFileThatOpens() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader self = new PdfDocumentReader(save("doc.pdf", 100).getPath(), null); //$NON-NLS-1$
		PdfDocumentReader other = new PdfDocumentReader(save("other.pdf", 400, 500).getPath(), null); //$NON-NLS-1$
		// as Insert Pages and Append Document list the open documents and report the one chosen
		com.solvalio.pdfStudio.gui.InsertDialog dialog = new com.solvalio.pdfStudio.gui.InsertDialog(null);
		String[] chosen = new String[1];
		// The lambda can only write into an effectively final variable, so the FileName value is
		// kept in a one-element array.
		dialog.getFileChooser().addPropertyChangeListener("FileName", e -> chosen[0] = String.valueOf(e.getNewValue())); //$NON-NLS-1$
		// The chooser is given both open documents and the path of self. Clicking the
		// open-document option is expected to report a path to a file with two pages, which is the
		// other document's page count.
		dialog.getFileChooser().init(Arrays.<com.solvalio.pdf.dom.IPDFDocument>asList(self, other), self.getPDFSource().getPath());
		dialog.getFileChooser().getOpenDocRadio().doClick();
		dialog.dispose();
		assertEquals(2, new PdfDocumentReader(chosen[0], null).getPageCount());
	}

	/**
	 * Recurses depth first through nested containers and returns true on the first JLabel whose
	 * text contains the given text. String.valueOf turns a null label text into "null" instead of
	 * throwing.
	 */
	private static boolean says(java.awt.Container c, String text) {
		for (java.awt.Component x : c.getComponents()) {
			if (x instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) x).getText()).contains(text)
					|| x instanceof java.awt.Container && says((java.awt.Container) x, text)) {
				return true;
			}
		}
		return false;
	}
}
