/*
 * Drives the editor's document commands in two ways: directly on PdfDocumentReader documents built
 * by threePages (header and footer stamps, bookmarks, contents pages, page replacement, page
 * insertion, autosave updates and image import), and through a real editor window from
 * editorShowing, where an ActionEvent or a button click starts a command and the test polls
 * Window.getWindows for the dialog it shows. Page text is mostly checked in the raw decoded
 * content streams through contents rather than in extracted text. Window tests need a display and
 * run their Swing work through invokeAndWait or invokeLater, and most of them end by disposing
 * every window and restoring the look and feel saved before. find and disposeWindows are
 * package-visible so other tests of the package use them too.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.document.BlankPage;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageArtifacts;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.edit.InsertBookmark;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.dest.PageRef;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.stamps.StampRemovalPage;
import com.solvalio.pdfStudio.stamps.StampRemover;
import com.solvalio.pdfStudio.undo.StampEdit;

/**
 * The editor's document commands through the classes the window uses: header and footer (add,
 * remove, undo), bookmarks, the table of contents, and the destination rule that a view written
 * and read back keeps its place on the page.
 */
public class DocumentCommandsTest {

	@TempDir
	Path dir;

	/**
	 * A document of three blank pages with one bookmark per page, saved and opened as the window
	 * opens it.
	 */
	private PdfDocumentReader threePages(String name) throws Exception {
		// The file is created inside the test's temporary folder; one name per test keeps files
		// from being overwritten.
		File pdf = dir.resolve(name).toFile();
		PdfDocument doc = new PdfDocument();
		BookmarkNode root = (BookmarkNode) doc.createOutlines();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
			// Bookmarks are added in page order, so Chapter n is child n-1 of the outline root,
			// which later tests rely on when they count or index children.
			BookmarkNode chapter = (BookmarkNode) root.addChildBookmark("Chapter " + (i + 1));
			GoToAction action = new GoToAction(doc.getPage(i));
			// Page numbers here are 1-based while getPage takes a 0-based index, so page i gets
			// the number i + 1.
			action.setPageNumber(i + 1);
			chapter.addAction(action);
		}
		doc.saveToFile(pdf.getPath());
		// Reopening the saved file gives the same kind of document the window opens, with its
		// pages and bookmarks read back from disk.
		return new PdfDocumentReader(pdf.getPath(), null);
	}

	/**
	 * ISO-8859-1 maps every byte to one character, so operators such as "(Chapter 1) Tj" can be
	 * searched as plain text; a page whose contents are an array gets its streams joined by
	 * newlines, and anything else gives an empty string.
	 */
	private static String contents(OcrDocument page) throws Exception {
		StringBuilder sb = new StringBuilder();
		Object contents = PageArtifacts.getContents(page);
		if (contents instanceof PdfStream) {
			sb.append(new String(((PdfStream) contents).getDecodedBytes(), "ISO-8859-1")); //$NON-NLS-1$
		} else if (contents instanceof com.solvalio.pdf.objects.PdfArray) {
			com.solvalio.pdf.objects.PdfArray array = (com.solvalio.pdf.objects.PdfArray) contents;
			for (int i = 0; i < array.size(); i++) {
				sb.append(new String(((PdfStream) array.get(i)).getDecodedBytes(), "ISO-8859-1")).append('\n'); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * Extracted text of every page, one line per page, read through PdfDocument from the saved
	 * file.
	 */
	private static String text(File pdf) throws Exception {
		PdfDocument doc = new PdfDocument(pdf.getPath(), null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < doc.getPageCount(); i++) {
			sb.append(doc.extractText(i)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * One header and footer is stamped, saved and read back, found again as pagination artifacts
	 * and removed with an undo, and finally the original stamp edit is undone.
	 */
	@Test
	public void headerIsSavedRemovedAndUndone() throws Exception {
		PdfDocumentReader doc = threePages("header.pdf");
		// The header stamp is built with "Inches" given as its unit, as the editor's header dialog
		// builds it.
		HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
		header.setHeaderLeft("Quarterly $page of $pages"); //$NON-NLS-1$
		header.setFooterRight("Footnote"); //$NON-NLS-1$
		StampEdit edit = new StampEdit(header, doc, new Hashtable<String, Object>(), null);
		// redo applies the stamp; a new StampEdit does nothing to the pages until it is called.
		edit.redo();
		File saved = dir.resolve("header-out.pdf").toFile();
		doc.saveToFile(saved.getPath());
		String text = text(saved);
		// On the second of three pages, "$page of $pages" becomes "2 of 3".
		assertTrue(text.contains("Quarterly 2 of 3"), text); //$NON-NLS-1$

		// Remove finds the header and the footer as pagination artifacts of the reopened file
		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		// the demo mode's extraction may turn a lone word into DEMO: the footer is read from the page
		assertTrue(contents(reopened.getPage(2)).contains("Footnote")); //$NON-NLS-1$
		Vector<StampRemovalPage> pages = new Vector<StampRemovalPage>();
		for (int i = 0; i < reopened.getPageCount(); i++) {
			// One removal entry per page of the reopened file, each looking for the stamp kind
			// "Header".
			pages.add(new StampRemovalPage(reopened.getPage(i), "Header")); //$NON-NLS-1$
		}
		StampRemover remover = new StampRemover(pages);
		remover.process();
		// isChanged must be true, showing the remover found stamps to take off and did not
		// silently do nothing.
		assertTrue(remover.isChanged());
		assertFalse(contents(reopened.getPage(0)).contains("Quarterly")); //$NON-NLS-1$
		// Undoing the removal puts the header back on page 1.
		remover.undo();
		assertTrue(contents(reopened.getPage(0)).contains("Quarterly")); //$NON-NLS-1$

		// undo of the header itself leaves the page as it was
		edit.undo();
		// The undo acts on the first document, not on the reopened one, and must remove the header
		// it added to page 2.
		assertFalse(contents(doc.getPage(1)).contains("Quarterly")); //$NON-NLS-1$
	}

	/**
	 * Pages appended from two other files into an empty document must keep their own content
	 * alongside the header once saved.
	 */
	@Test
	public void headerOnMergedPagesKeepsTheirContentWhenSaved() throws Exception {
		// as Merge builds its result: a new document with the files' pages appended
		PdfDocumentReader merged = new PdfDocumentReader();
		merged.append2(BlankPage.open(dir, "first.pdf")); //$NON-NLS-1$
		merged.append2(BlankPage.open(dir, "second.pdf")); //$NON-NLS-1$
		HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
		header.setHeaderLeft("Merged page $page of $pages"); //$NON-NLS-1$
		new StampEdit(header, merged, new Hashtable<String, Object>(), null).redo();
		File saved = dir.resolve("merged-out.pdf").toFile(); //$NON-NLS-1$
		merged.saveToFile(saved.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		for (int i = 0; i < reopened.getPageCount(); i++) {
			String page = contents(reopened.getPage(i));
			// Each page reads "Merged page n of 2", so the header counts the two pages brought in
			// by the two append2 calls.
			assertTrue(page.contains("Merged page " + (i + 1) + " of 2"), page); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The page number fields $page and $totalpages, and the special fields $pagelabel and $year,
	 * are filled in on the second of three pages.
	 */
	@Test
	public void headerFillsTheFieldsOfThePageNumberFormatsAndTheSpecialFieldsList() throws Exception {
		PdfDocumentReader doc = threePages("fields.pdf"); //$NON-NLS-1$
		HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
		header.setHeaderLeft("Page $page/$totalpages labelled $pagelabel of $year"); //$NON-NLS-1$
		new StampEdit(header, doc, new Hashtable<String, Object>(), null).redo();
		String page = contents(doc.getPage(1));
		// With no page labels in the file, $pagelabel gives 2 for the second page, and $year gives
		// the current year.
		assertTrue(page.contains("Page 2/3 labelled 2 of " + java.time.Year.now()), page); //$NON-NLS-1$
	}

	/** The window's command handler, without its window, noting the properties tab it opens. */
	static class PropertiesShown extends DocumentActions {
		String tab;

		PropertiesShown() {
			// The test never runs this constructor, because it creates the object through
			// allocateInstance, so super(null) is never reached.
			super(null);
		}

		@Override
		protected void showDocumentProperties(String tab) {
			this.tab = tab;
		}
	}

	/**
	 * The "Properties" command must open the document properties on their description tab.
	 */
	@Test
	public void propertiesCommandOpensTheDocumentProperties() throws Exception {
		// the window's theme, which the menu lists read
		com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(null);
		java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe"); //$NON-NLS-1$
		unsafe.setAccessible(true);
		// allocateInstance makes the handler without running any constructor, so no window is
		// built; only the overridden method and the command dispatch in actionPerformed run.
		PropertiesShown actions = (PropertiesShown) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(PropertiesShown.class);
		// File > Properties and the Document tab's Properties button send this command
		actions.actionPerformed(new java.awt.event.ActionEvent(new Object(), java.awt.event.ActionEvent.ACTION_PERFORMED, "Properties")); //$NON-NLS-1$
		assertEquals(ActionDialog.DESCRIPTION_TAB, actions.tab);
	}

	// an editor window of the program showing the file, as the program opens it (with none, its start screen)
	private static DocumentActions editorShowing(File pdf) throws Throwable {
		// The look and feel is installed before the app and its window are built, since their
		// components read it when they are made.
		com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(""); //$NON-NLS-1$
		// The anonymous subclass adds open, which builds a DocumentActions for this app and
		// registers it in the app's documents list, without the rest of the program's startup.
		var app = new StudioApp(com.solvalio.pdfStudio.pub.PDFStudio.VERSION) {
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		DocumentActions[] window = new DocumentActions[1];
		// The window is made, shown and given its file on the event dispatch thread; with a null
		// file it stays on its start screen.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			window[0] = app.open();
			window[0].getAppSettings().setVisible(true);
			if (pdf != null) {
				app.openFile(window[0].getDocument(), pdf.getPath());
			}
		});
		return window[0];
	}

	/**
	 * Disposes every window the JVM knows of, including dialogs, so no window outlives a test; it
	 * runs on the event dispatch thread and waits for it to finish.
	 */
	static void disposeWindows() throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Full Screen must hide the ribbon and remove the frame's decorations, and leaving it must
	 * give the side pane a usable width again.
	 */
	@Test
	public void fullScreenHidesTheRibbonAndLeavingItShowsTheSidePaneAgain() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("full.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("full.pdf").toFile()); //$NON-NLS-1$
		com.solvalio.pdfStudioViewer.controller.MainFrame frame = window.getAppSettings();
		// View > Full Screen, and again to leave it
		java.awt.event.ActionEvent toggle = new java.awt.event.ActionEvent(frame.getFullScreenItem(), 0, "ToggleFullscreenMode"); //$NON-NLS-1$
		boolean[] full = new boolean[2];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// A fixed frame size gives the layout room, so the side pane's width afterwards is a
			// real width rather than that of an unsized frame.
			frame.setSize(1000, 700);
			frame.validate();
			window.actionPerformed(toggle);
			full[0] = frame.getRibbon().isVisible();
			full[1] = frame.isUndecorated();
		});
		// The second toggle is a separate event dispatch task, so the full-screen layout is
		// complete before leaving it.
		javax.swing.SwingUtilities.invokeAndWait(() -> window.actionPerformed(toggle));
		int[] side = new int[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			frame.validate();
			side[0] = window.getDocument().getSidePanel().getWidth();
		});
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// Results are asserted only after the windows are disposed and the look and feel restored,
		// so a failed assertion leaves no window open.
		assertFalse(full[0]);
		assertTrue(full[1]);
		// A width above 50 pixels is taken as the pane shown again, not collapsed to nothing.
		assertTrue(side[0] > 50, "side pane width " + side[0]); //$NON-NLS-1$
	}

	/**
	 * A save into a folder that does not exist must fail with a message that names the target
	 * path.
	 */
	@Test
	public void failedSaveTellsItsReason() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("save.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("save.pdf").toFile()); //$NON-NLS-1$
		// The folder "missing" is never created, so writing out.pdf in it cannot succeed.
		File target = dir.resolve("missing").resolve("out.pdf").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		// invokeLater is used because the save may open modal dialogs, which would block
		// invokeAndWait.
		javax.swing.SwingUtilities.invokeLater(() -> window.getDocument().saveDocument(window.getDocument(), null, target));
		StringBuilder text = new StringBuilder();
		// Up to 100 waits of 100 ms, ending as soon as some label text of a message dialog has
		// been collected.
		for (int wait = 0; wait < 100 && text.length() == 0; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof EvaluationWarningDialog && w.isShowing()) {
					// the unregistered copy's watermark notice: save anyway
					javax.swing.SwingUtilities.invokeLater(((EvaluationWarningDialog) w).getContinueButton()::doClick);
				} else if (w instanceof com.solvalio.pdf.dialogs.MessageDialog && w.isShowing()) {
					// Labels can be nested anywhere in the dialog, so every component is visited,
					// and the text of each JLabel found is appended.
					java.util.ArrayDeque<java.awt.Component> todo = new java.util.ArrayDeque<java.awt.Component>(java.util.List.of(w.getComponents()));
					while (!todo.isEmpty()) {
						java.awt.Component c = todo.pop();
						text.append(c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : ""); //$NON-NLS-1$
						todo.addAll(c instanceof java.awt.Container ? java.util.List.of(((java.awt.Container) c).getComponents()) : java.util.List.of());
					}
				}
			}
		}
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// The collected text must contain the whole target path, so the message tells the user
		// which file could not be saved.
		assertTrue(text.toString().contains(target.getPath()), text.toString());
	}

	/**
	 * The Initial View tab of the document properties must show the field for the page the
	 * document opens to, and must not show the binding choice.
	 */
	@Test
	public void initialViewTabOfThePropertiesAsksForThePageTheDocumentOpensTo() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("view.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("view.pdf").toFile()); //$NON-NLS-1$
		// Document > Properties, on its Initial View tab
		javax.swing.SwingUtilities.invokeLater(() -> window.showDocumentProperties(ActionDialog.INITIAL_VIEW_TAB));
		ActionDialog shown = null;
		for (int wait = 0; wait < 100 && shown == null; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof ActionDialog && w.isShowing()) {
					shown = (ActionDialog) w;
				}
			}
		}
		// If the dialog never appeared, shown is still null here and find throws, so a missing
		// dialog fails the test.
		ViewSettingsPanel view = find(shown, ViewSettingsPanel.class);
		boolean openPageShown = view.getOpenPageField().isShowing();
		boolean bindingShown = view.getBindingCombo().isShowing();
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		assertTrue(openPageShown);
		// the preferences' choices, not the document's, are left out
		assertFalse(bindingShown);
	}

	/**
	 * A new document must get a tab of its own next to the document already shown, and become the
	 * active one.
	 */
	@Test
	public void newDocumentOpensInATabOfItsOwnBesideTheDocumentShown() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("shown.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("shown.pdf").toFile()); //$NON-NLS-1$
		PdfDocumentReader shown = window.getDocument().getDocumentReader();
		// as File > New Document, Imposition and the conversions hand their new document on
		javax.swing.SwingUtilities.invokeAndWait(() -> ((StudioApp) window.getSettingsStore()).newDocument(window.getDocument(), null));
		Vector<com.solvalio.notes.NotesViewer> tabs = new Vector<com.solvalio.notes.NotesViewer>(window.getAppSettings().getTabbedDocuments());
		PdfDocumentReader active = window.getDocument().getDocumentReader();
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		assertEquals(2, tabs.size());
		// The first tab must still hold the very same reader object as before, not a copy or a
		// reload.
		assertTrue(tabs.get(0).getDocumentReader() == shown);
		// The new document is active and has the single page a new document starts with.
		assertEquals(1, active.getPageCount());
	}

	/**
	 * From Image with two images chosen together must give one document of two pages, one page per
	 * image.
	 */
	@Test
	public void fromImageWithTwoImagesMakesOneDocumentOfTwoPages() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File[] images = { dir.resolve("a.png").toFile(), dir.resolve("b.png").toFile() }; //$NON-NLS-1$ //$NON-NLS-2$
		for (File image : images) {
			// Two plain 200 by 120 pixel black PNG images written to the temporary folder.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image); //$NON-NLS-1$
		}
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(null);
		// File > Start > From Image, both images chosen
		javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "cmdOpenImage"))); //$NON-NLS-1$
		javax.swing.JFileChooser chooser = null;
		// Up to 50 waits of 100 ms for a shown dialog that holds a JFileChooser.
		for (int wait = 0; wait < 50 && chooser == null; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && find((javax.swing.JDialog) w, javax.swing.JFileChooser.class) != null) {
					chooser = find((javax.swing.JDialog) w, javax.swing.JFileChooser.class);
				}
			}
		}
		javax.swing.JFileChooser chosen = chooser;
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Choosing both files and approving does what the user's Open click does, handing over
			// both images at once.
			chosen.setSelectedFiles(images);
			chosen.approveSelection();
		});
		int[] pages = new int[2];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			pages[0] = window.getAppSettings().getTabbedDocuments().size();
			pages[1] = window.getAppSettings().getActiveViewer().getDocumentReader().getPageCount();
		});
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// One tab holding two pages shows both images went into a single document instead of one
		// document each.
		assertEquals(1, pages[0]);
		assertEquals(2, pages[1]);
	}

	/**
	 * From Merge on the start screen must ask for the files to merge, in a file chooser whose
	 * title joins the CreatePDF and FromMerge labels.
	 */
	@Test
	public void fromMergeOfTheStartScreenAsksForTheFilesToMerge() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("first.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("first.pdf").toFile()); //$NON-NLS-1$
		// the start screen's From Merge sends this event
		javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(
				new java.awt.event.ActionEvent(window.getAppSettings().getFromMergeItem(), 0, "BatchMergeOpen"))); //$NON-NLS-1$
		String title = null;
		for (int wait = 0; wait < 50 && title == null; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && find((javax.swing.JDialog) w, javax.swing.JFileChooser.class) != null) {
					title = ((javax.swing.JDialog) w).getTitle();
				}
			}
		}
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// The expected title comes from the same label bundle as the program's text, so the test
		// holds in any language the bundle provides.
		assertEquals(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("CreatePDF") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("FromMerge"), title); //$NON-NLS-1$
	}

	/**
	 * A gzip-compressed copy of a PDF must open as the PDF it holds.
	 */
	@Test
	public void compressedPdfFileOpensAsThePdfItHolds() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("packed.pdf"); //$NON-NLS-1$
		File packed = dir.resolve("packed.pdf.gz").toFile(); //$NON-NLS-1$
		// The three-page file is compressed into packed.pdf.gz; the original is left in place.
		try (java.io.OutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(packed))) {
			java.nio.file.Files.copy(dir.resolve("packed.pdf"), out); //$NON-NLS-1$
		}
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(packed);
		int pages = window.getDocument().getDocumentReader().getPageCount();
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// Three pages show the compressed file was unpacked and read as the PDF inside it.
		assertEquals(3, pages);
	}

	/**
	 * Opening a recent document from the start screen must use the window already open rather than
	 * a new one.
	 */
	@Test
	public void recentDocumentOpensInTheWindowOfTheStartScreen() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("recent.pdf"); //$NON-NLS-1$
		File pdf = dir.resolve("recent.pdf").toFile(); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(null);
		StudioApp app = (StudioApp) window.getSettingsStore();
		// a click on the start screen's recent document
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// The file is added to the recent list first, so action 0 of the user session is the
			// one for this file.
			app.settings().getUserSession().addRecentFile(pdf);
			app.settings().getUserSession().getAction(0).actionPerformed(new java.awt.event.ActionEvent(window, 0, "recent file")); //$NON-NLS-1$
		});
		// The open may end after the click returns, so the reader is polled for up to 50 waits of
		// 100 ms.
		for (int wait = 0; wait < 50 && window.getDocument().getDocumentReader() == null; wait++) {
			Thread.sleep(100);
		}
		int windows = app.getDocuments().size();
		PdfDocumentReader shown = window.getDocument().getDocumentReader();
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// One document window in the app means the file went into the start screen's window.
		assertEquals(1, windows);
		assertEquals(3, shown.getPageCount());
	}

	/**
	 * Applying page labels with OK must mark the document so that Save becomes enabled.
	 */
	@Test
	public void pageLabelsAppliedEnableSave() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("labels.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("labels.pdf").toFile()); //$NON-NLS-1$
		// Pages > Label Pages, then OK
		javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "LabelPages"))); //$NON-NLS-1$
		PageLabelDialog shown = null;
		for (int wait = 0; wait < 50 && shown == null; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof PageLabelDialog && w.isShowing()) {
					shown = (PageLabelDialog) w;
				}
			}
		}
		// If the label dialog never showed, shown is null and this line throws, failing the test.
		javax.swing.SwingUtilities.invokeAndWait(shown.getOkButton()::doClick);
		boolean[] save = new boolean[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> save[0] = window.getAppSettings().getSaveItem().isEnabled());
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		assertTrue(save[0]);
	}

	/**
	 * Add Blank Page must offer, by default, one page placed after the page being shown.
	 */
	@Test
	public void addBlankPageOffersToAddAfterThePageShown() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("blank.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("blank.pdf").toFile()); //$NON-NLS-1$
		// on the second page, Pages > Insert > Add Blank Page
		javax.swing.SwingUtilities.invokeAndWait(() -> window.getDocument().setPage(2));
		javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "AddBlankPage"))); //$NON-NLS-1$
		javax.swing.JOptionPane shown = shownPane();
		// the spinners: how many pages, and the page they go after
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		// The spinners sit in the same parent as the first one found, and their values are read in
		// layout order.
		for (java.awt.Component c : find(shown, javax.swing.JSpinner.class).getParent().getComponents()) {
			if (c instanceof javax.swing.JSpinner) {
				values.add(((javax.swing.JSpinner) c).getValue());
			}
		}
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// One page, after page 2: the count spinner first, then the spinner for the page they
		// follow.
		assertEquals(java.util.List.of(1, 2), values);
	}

	/**
	 * Replacing one page of a document already at the page limit must still put the new page in,
	 * leaving the page count and every other page as they were.
	 */
	@Test
	public void pageReplacedStaysWhenTheDocumentTakesNoMorePages() throws Exception {
		// six pages, the demo copy's cap, each a point shorter than the one before
		File pdf = dir.resolve("six.pdf").toFile(); //$NON-NLS-1$
		PdfDocument made = new PdfDocument();
		for (int i = 0; i < 6; i++) {
			// Page i is 792 - i points tall, so each page can be told apart by its height: the
			// fourth page is 789 points.
			made.addBlankPage(612, 792 - i);
		}
		made.saveToFile(pdf.getPath());
		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);
		// Pages > Replace: page 2 with page 1 of a file
		new ReplacePagesDialog3.PageReplacement(pdf.getPath(), java.util.Set.of(2), PageRangeEditor.RANGE_COMMAND,
				com.solvalio.pdf.common.PageRange.parse("1")).apply(doc, new Hashtable<String, Object>(), null, null); //$NON-NLS-1$
		// Six pages before and after shows the page was replaced, not added.
		assertEquals(6, doc.getPageCount());
		// The page at index 3 must still be 789 points tall, the height it was made with, so the
		// pages after the replaced one did not shift.
		assertEquals(789, doc.getPage(3).getCropHeight(), 0.5);
	}

	/**
	 * A path typed in Append Document's source field and confirmed with Enter must be reported as
	 * the chosen file.
	 */
	@Test
	public void pathTypedForAppendDocumentIsTheFileChosen() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		String[] chosen = new String[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// as Append Document's file chooser hears the dialog's source
			AppendDocumentDialog dialog = new AppendDocumentDialog(null);
			// The listener hears the file name property the source panel fires when its file
			// changes.
			dialog.getSourceField().addPropertyChangeListener(FileSourcePanel.FILE_NAME_PROPERTY, e -> chosen[0] = (String) e.getNewValue());
			dialog.getSourceField().getPathField().setText("/tmp/typed.pdf"); //$NON-NLS-1$
			// Enter in the path field
			dialog.getSourceField().getPathField().postActionEvent();
			dialog.dispose();
		});
		assertEquals("/tmp/typed.pdf", chosen[0]); //$NON-NLS-1$
	}

	/**
	 * A typed path must also be reported when the dialog closes without Enter having been pressed.
	 */
	@Test
	public void pathTypedForAppendDocumentIsChosenWithoutEnter() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		String[] chosen = new String[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			AppendDocumentDialog dialog = new AppendDocumentDialog(null);
			dialog.getSourceField().addPropertyChangeListener(FileSourcePanel.FILE_NAME_PROPERTY, e -> chosen[0] = (String) e.getNewValue());
			// typed, then OK pressed without Enter
			dialog.getSourceField().getPathField().setText("/tmp/typed.pdf"); //$NON-NLS-1$
			// Disposing the dialog is the only step after typing, so the property change has to be
			// fired by the typing itself or by the close.
			dialog.dispose();
		});
		assertEquals("/tmp/typed.pdf", chosen[0]); //$NON-NLS-1$
	}

	/**
	 * Adding a header must make the thumbnail list draw the first page again instead of keeping
	 * its earlier picture.
	 */
	@Test
	public void headerAddedDrawsThePageThumbnailsAgain() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("thumbs.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("thumbs.pdf").toFile()); //$NON-NLS-1$
		javax.swing.Icon[] shown = new javax.swing.Icon[2];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			javax.swing.JList<Integer> thumbnails = window.getDocument().getThumbnailList();
			// The renderer's icon for row 0 is taken before and after the header, as the list
			// would paint it.
			shown[0] = ((javax.swing.JLabel) thumbnails.getCellRenderer().getListCellRendererComponent(thumbnails, 0, 0, false, false)).getIcon();
			HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
			header.setHeaderLeft("Thumbnail header line"); //$NON-NLS-1$
			new StampEdit(header, window.getDocument().getDocumentReader(), new Hashtable<String, Object>(), null).redo();
			shown[1] = ((javax.swing.JLabel) thumbnails.getCellRenderer().getListCellRendererComponent(thumbnails, 0, 0, false, false)).getIcon();
		});
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// Two different icon objects show the first thumbnail was rendered again after the header
		// was added.
		org.junit.jupiter.api.Assertions.assertNotSame(shown[0], shown[1]);
	}

	// the message box a command shows
	private static javax.swing.JOptionPane shownPane() throws InterruptedException {
		// Polls up to 50 times, 100 ms apart, for a shown dialog holding a JOptionPane; it returns
		// null if none appears in about five seconds.
		for (int wait = 0; wait < 50; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && find((javax.swing.JDialog) w, javax.swing.JOptionPane.class) != null) {
					return find((javax.swing.JDialog) w, javax.swing.JOptionPane.class);
				}
			}
		}
		return null;
	}

	/**
	 * Drag and Crop, Box Margins and Resize Pages must each enable Save once applied, starting
	 * each time from a document marked unmodified.
	 */
	@Test
	public void pagesCroppedOrResizedEnableSave() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("crop.pdf"); //$NON-NLS-1$
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(dir.resolve("crop.pdf").toFile()); //$NON-NLS-1$
		java.util.List<Boolean> save = new java.util.ArrayList<Boolean>();
		// Crop > Drag and Crop over the top half of the first page
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "CropPage")); //$NON-NLS-1$
			// The crop drag is received by the glass pane, which is a PageView, so the mouse
			// events are sent to it in glass pane coordinates.
			com.solvalio.pdf.ui.PageView glass = (com.solvalio.pdf.ui.PageView) window.getDocument().getRootPane().getGlassPane();
			java.awt.Component first = window.getDocument().getPagePanel(1);
			// The first page's bounds are converted into glass pane coordinates so the drag starts
			// and ends on the page.
			java.awt.Rectangle page = javax.swing.SwingUtilities.convertRectangle(first.getParent(), first.getBounds(), glass);
			// Starting one pixel inside the top left corner and ending two pixels from the right
			// edge at half the height selects the page's top half.
			int x = page.x + 1, y = page.y + 1, x2 = page.x + page.width - 2, y2 = page.y + page.height / 2;
			glass.mousePressed(new java.awt.event.MouseEvent(glass, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
			glass.mouseDragged(new java.awt.event.MouseEvent(glass, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 0, false));
			glass.mouseReleased(new java.awt.event.MouseEvent(glass, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false));
			save.add(window.getAppSettings().getSaveItem().isEnabled());
		});
		// Crop > Box Margins, then Resize Pages, each on a document saved as it is
		for (String command : new String[] { "CropPages", DocumentActions.resizePageAction }) { //$NON-NLS-1$
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				// Clearing the modified flag and updating the buttons turns Save off, so the next
				// check shows whether the command turns it on again.
				window.getDocument().getDocumentReader().setModified(false);
				window.updateSaveButtons();
			});
			// invokeLater because the command shows a modal option pane that would block
			// invokeAndWait.
			javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, command)));
			javax.swing.JOptionPane shown = shownPane();
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				save.add(window.getAppSettings().getSaveItem().isEnabled());
				javax.swing.JSpinner left = find(shown, javax.swing.JSpinner.class);
				// Only a dialog with a spinner gets a value of 100 in its first spinner; for a
				// dialog without one, find returns null and that step is skipped.
				if (left != null) {
					left.setValue(100.0);
				}
				// OK, on the first size offered
				shown.setInputValue(shown.getInitialSelectionValue());
				// Setting the pane's value to OK_OPTION closes it as an OK click would, with the
				// first size offered as the input.
				shown.setValue(javax.swing.JOptionPane.OK_OPTION);
			});
			// The pause gives the command time to apply its change before Save is checked again.
			Thread.sleep(300);
			javax.swing.SwingUtilities.invokeAndWait(() -> save.add(window.getAppSettings().getSaveItem().isEnabled()));
		}
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// Expected: true after the drag crop, then for each dialog command false while its dialog
		// is open and true after OK.
		assertEquals(java.util.List.of(true, false, true, false, true), save);
	}

	/**
	 * Depth-first search of the children of c, not c itself, returning the first component of the
	 * wanted class, or null when there is none.
	 */
	static <T> T find(java.awt.Container c, Class<T> kind) {
		for (java.awt.Component x : c.getComponents()) {
			T found = kind.isInstance(x) ? kind.cast(x) : x instanceof java.awt.Container ? find((java.awt.Container) x, kind) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A header added after pages are inserted from another file must appear on every page, the
	 * inserted ones included, once the file is saved.
	 */
	@Test
	public void headerOnInsertedPagesKeepsTheirContentWhenSaved() throws Exception {
		PdfDocumentReader doc = threePages("host.pdf"); //$NON-NLS-1$
		threePages("source.pdf"); //$NON-NLS-1$
		// Pages > Insert Pages: the source's pages at the end
		com.solvalio.pdfStudio.commands.EditCommand insert = new com.solvalio.pdfStudio.commands.EditCommand();
		insert.setSourceFile(dir.resolve("source.pdf").toString()); //$NON-NLS-1$
		insert.setPageRange(""); //$NON-NLS-1$
		// After the insert the host's three pages are followed by the source's three, six in all.
		insert.apply(doc, new Hashtable<String, Object>(), null, null);
		HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
		header.setHeaderLeft("Page $page of $pages"); //$NON-NLS-1$
		new StampEdit(header, doc, new Hashtable<String, Object>(), null).redo();
		File saved = dir.resolve("inserted-out.pdf").toFile(); //$NON-NLS-1$
		doc.saveToFile(saved.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		for (int i = 0; i < reopened.getPageCount(); i++) {
			String page = contents(reopened.getPage(i));
			// Every page, numbered 1 to 6, must read "Page n of 6", so the inserted pages are
			// counted and keep their content.
			assertTrue(page.contains("Page " + (i + 1) + " of 6"), page); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Updates written after a header is added, applied to the original file, must give back a
	 * document that has the header.
	 */
	@Test
	public void autosavedUpdatesAppliedToTheFileBringTheHeaderBack() throws Exception {
		PdfDocumentReader doc = threePages("recover.pdf");
		HeaderFooterItem header = new HeaderFooterItem("Test", false, "Inches"); //$NON-NLS-1$ //$NON-NLS-2$
		header.setHeaderLeft("Recovered $page"); //$NON-NLS-1$
		new StampEdit(header, doc, new Hashtable<String, Object>(), null).redo();
		// the header changes the page dictionaries in place: the updates must carry them
		File updates = dir.resolve("autosave_1.tmp").toFile();
		try (java.io.OutputStream out = new java.io.FileOutputStream(updates)) {
			// Only the changes since the file was opened are written, as an autosave writes them.
			new com.solvalio.reader.incremental.IncrementalDocument(doc).writeUpdates(out);
		}
		// applyUpdates reads the original file and the written updates together; the header must
		// show on page 2 as "Recovered 2".
		PdfDocumentReader recovered = com.solvalio.reader.incremental.IncrementalDocument.applyUpdates(
				new com.solvalio.pdf.source.FileSource(dir.resolve("recover.pdf").toFile()), new com.solvalio.pdf.source.FileSource(updates), null); //$NON-NLS-1$
		assertTrue(contents(recovered.getPage(1)).contains("Recovered 2"), contents(recovered.getPage(1))); //$NON-NLS-1$
	}

	/**
	 * A bookmark inserted after the existing ones must still point to its page once the file is
	 * saved and reopened.
	 */
	@Test
	public void createdBookmarkGoesToItsPageAfterReopening() throws Exception {
		PdfDocumentReader doc = threePages("bookmarks.pdf");
		BookmarkNode root = (BookmarkNode) doc.getRootBookmark();
		// Inserting at the child count appends the bookmark, making it the fourth child after the
		// three chapters.
		new InsertBookmark(root, root.getChildCount(), "Page 3", new PageRef(doc.getIPage(2))).redo(); //$NON-NLS-1$
		File saved = dir.resolve("bookmarks-out.pdf").toFile();
		doc.saveToFile(saved.getPath());

		BookmarkNode read = (BookmarkNode) new PdfDocumentReader(saved.getPath(), null).getRootBookmark();
		assertEquals(4, read.getChildCount());
		BookmarkNode created = (BookmarkNode) read.getChildBookmarkAt(3);
		assertEquals("Page 3", created.getTitle()); //$NON-NLS-1$
		// The reopened bookmark's action must target 0-based page index 2, the third page it was
		// created for.
		assertEquals(2, ((GoToAction) created.getActions().get(0)).getPage().getPageIndex());
	}

	/**
	 * Create Bookmark must add a bookmark to the page the viewer shows, titled with the page, and
	 * undo must take it out again.
	 */
	@Test
	public void createBookmarkAddsABookmarkToThePageShown() throws Exception {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages("mark.pdf"); //$NON-NLS-1$
		// the window's theme, which the window's menus read
		com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(null);
		com.solvalio.notes.NotesViewer viewer = new com.solvalio.notes.NotesViewer();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			// setPage is 1-based, so this shows the second page, which is page index 1.
			viewer.setPage(2);
			// the window of the tab, as Create Bookmark and Ctrl+B hand it on
			StudioMenuBar window = new StudioMenuBar(null, null) {
				@Override
				public com.solvalio.notes.NotesViewer getViewer() {
					return viewer;
				}
			};
			new CreateBookmarkAction().createBookmark(window);
			window.dispose();
		});
		BookmarkNode root = (BookmarkNode) doc.getRootBookmark();
		assertEquals(4, root.getChildCount());
		BookmarkNode created = (BookmarkNode) root.getChildBookmarkAt(3);
		// The title is the localized word for Page followed by the page number 2.
		assertEquals(com.solvalio.pdf.dialogs.Localizer.AnnotationStrings.getString("Page") + " 2", created.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, ((GoToAction) created.getActions().get(0)).getPage().getPageIndex());
		// The bookmark's undo is registered with the viewer's undo manager; undoing it leaves the
		// three chapters.
		viewer.getUndoManager().undo();
		assertEquals(3, root.getChildCount());
	}

	/**
	 * The editor's Create Bookmark menu item must add exactly one bookmark, so three chapters
	 * become four.
	 */
	@Test
	public void editorCreateBookmarkItemAddsOneBookmark() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		threePages("once.pdf"); //$NON-NLS-1$
		DocumentActions window = editorShowing(dir.resolve("once.pdf").toFile()); //$NON-NLS-1$
		try {
			// Edit > Create Bookmark
			javax.swing.SwingUtilities.invokeAndWait(() -> window.getAppSettings().getCreateBookmarkItem().doClick());
			assertEquals(4, ((BookmarkNode) window.getDocument().getDocumentReader().getRootBookmark()).getChildCount());
		} finally {
			disposeWindows();
		}
	}

	/**
	 * Each PDF/A-3 validation item of the Preflight menu must reach the window's handler exactly
	 * once, so one click runs one validation.
	 */
	@Test
	public void preflightMenuRunsEachPdfA3ValidationOnce() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		DocumentActions window = editorShowing(null);
		try {
			// Document > Preflight: the command each item sends, and how often the window gets it
			Hashtable<String, Integer> sent = new Hashtable<String, Integer>();
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Component c : window.getAppSettings().getPreflightMenu().getMenuComponents()) {
					if (c instanceof javax.swing.JMenuItem) {
						javax.swing.JMenuItem item = (javax.swing.JMenuItem) c;
						int times = 0;
						for (java.awt.event.ActionListener l : item.getActionListeners()) {
							// Only listeners that are the window object itself are counted; a
							// count of 2 would mean the same item runs its validation twice.
							times += l == window ? 1 : 0;
						}
						sent.put(item.getActionCommand(), times);
					}
				}
			});
			assertEquals(Integer.valueOf(1), sent.get("PDF/A-3b")); //$NON-NLS-1$
			assertEquals(Integer.valueOf(1), sent.get("PDF/A-3u")); //$NON-NLS-1$
		} finally {
			disposeWindows();
		}
	}

	/**
	 * A contents page must be placed at the front, list the bookmarks, and move each bookmark with
	 * its page.
	 */
	@Test
	public void contentsPageListsBookmarksAtTheirPagesAfterIt() throws Exception {
		PdfDocumentReader doc = threePages("toc.pdf");
		// createToc returns the 0-based index the contents were inserted at; the supplier always
		// answers true.
		int at = TocOptions.parse("Contents").createToc(doc, () -> true); //$NON-NLS-1$
		assertEquals(0, at);
		assertEquals(4, doc.getPageCount());
		String toc = contents(doc.getPage(0));
		assertTrue(toc.contains("(Chapter 1)"), toc); //$NON-NLS-1$
		// the bookmarks follow their pages: chapter 1 is now the second page
		GoToAction first = (GoToAction) ((BookmarkNode) ((BookmarkNode) doc.getRootBookmark()).getChildBookmarkAt(0)).getActions().get(0);
		// Chapter 1 pointed at index 0 before and must now point at index 1, since the contents
		// page went in front of it.
		assertEquals(1, first.getPage().getPageIndex());
		// The contents page has as many annotations as there are bookmarks listed, three.
		assertEquals(3, doc.getPage(0).getAnnotations().size());
	}

	/**
	 * The page numbers on the contents page must count the contents pages actually drawn, not an
	 * estimate made first.
	 */
	@Test
	public void contentsPageNumbersCountTheContentsPagesDrawn() throws Exception {
		// 39 bookmarks in 15 point text fit on one contents page, though the first estimate is two
		File pdf = dir.resolve("toc39.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		BookmarkNode root = (BookmarkNode) doc.createOutlines();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		for (int i = 0; i < 39; i++) {
			// The 39 bookmarks cycle through the three pages, so Chapter 1 points to page 1,
			// Chapter 2 to page 2, and so on.
			GoToAction action = new GoToAction(doc.getPage(i % 3));
			action.setPageNumber(i % 3 + 1);
			((BookmarkNode) root.addChildBookmark("Chapter " + (i + 1))).addAction(action); //$NON-NLS-1$
		}
		doc.saveToFile(pdf.getPath());
		PdfDocumentReader reader = new PdfDocumentReader(pdf.getPath(), null);
		TableOfContents toc = TocOptions.parse("Contents"); //$NON-NLS-1$
		// Level 0 of the bookmark levels is set to 15 point text, the size under which 39 entries
		// fit on one page.
		toc.getBookmarkLevels().get(0).setSize(15);
		assertEquals(0, toc.createToc(reader, () -> true));
		// Three pages plus one contents page make four.
		assertEquals(4, reader.getPageCount());
		// chapter 1 is on the page right after the one contents page
		java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\(Chapter 1\\) Tj.*?\\((\\d+)\\) Tj", java.util.regex.Pattern.DOTALL) //$NON-NLS-1$
				.matcher(contents(reader.getPage(0)));
		// The pattern finds the first "(n) Tj" after "(Chapter 1) Tj", the number drawn for
		// Chapter 1.
		assertTrue(number.find());
		// With one contents page in front, Chapter 1's page moves from 1 to 2.
		assertEquals("2", number.group(1)); //$NON-NLS-1$
	}

	/**
	 * Fit types 2 and 4 with a top of 100 are written as bookmark views and must read back with
	 * the same fit type and the same top.
	 */
	@Test
	public void viewTopWrittenAndReadBackStaysWhereItWas() throws Exception {
		File pdf = dir.resolve("xyz.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		BookmarkNode root = (BookmarkNode) doc.createOutlines();
		int[] fits = { 2, 4 };
		for (int fit : fits) {
			GoToAction action = new GoToAction(doc.getPage(0));
			action.setPageNumber(1);
			action.setFitType(fit);
			// The same top of 100 is used for both fit types, so a type that moves or drops the
			// top when written fails the check.
			action.setTop(100);
			((BookmarkNode) root.addChildBookmark("Fit " + fit)).addAction(action); //$NON-NLS-1$
		}
		doc.saveToFile(pdf.getPath());

		BookmarkNode read = (BookmarkNode) new PdfDocument(pdf.getPath(), null).getOutlineRoot();
		for (int i = 0; i < fits.length; i++) {
			GoToAction view = (GoToAction) ((BookmarkNode) read.getChildBookmarkAt(i)).getActions().get(0);
			// The bookmarks are read back in the order they were added, so child i holds fits[i].
			assertEquals(fits[i], view.getFitType());
			assertEquals(100, view.getTop());
		}
	}

	/**
	 * Importing an image into an open document must add one page for it and mark the document
	 * modified.
	 */
	@Test
	public void importedImageAddsAPageAndMarksTheOpenDocumentModified() throws Exception {
		PdfDocumentReader doc = threePages("imp.pdf"); //$NON-NLS-1$
		assertFalse(doc.isModified());
		File png = dir.resolve("img.png").toFile(); //$NON-NLS-1$
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png); //$NON-NLS-1$
		ImportImagesController importer = new ImportImagesController();
		java.lang.reflect.Field placer = ImportImagesController.class.getDeclaredField("placer"); //$NON-NLS-1$
		placer.setAccessible(true);
		// placer is private and normally set by the controller's dialog, so the stored placement
		// preferences are put in by reflection.
		placer.set(importer, com.solvalio.pdfStudio.prefs.PlacementPrefs.getPlacement());
		// the summary the import shows at its end is closed as the user would close it
		Thread closer = new Thread(() -> {
			while (true) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w instanceof java.awt.Dialog && w.isShowing()) {
						javax.swing.SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon thread it cannot keep the JVM running if the interrupt below is never
		// reached.
		closer.setDaemon(true);
		closer.start();
		// The import runs on the test thread and returns after its summary is closed.
		importer.importFiles(doc, com.solvalio.pdf.dialogs.ProgressDialog.create(null), new Vector<File>(java.util.Arrays.asList(png)));
		closer.interrupt();
		// Three pages plus the one image page make four, and the page added must set the modified
		// flag.
		assertEquals(4, doc.getPageCount());
		assertTrue(doc.isModified());
	}

	/**
	 * The automatic link list must turn web and mail addresses into links and give the searched
	 * word the URL typed for it.
	 */
	@Test
	public void autoLinkListGivesAddressesTheirLinksAndTheSearchedWordTheTypedUrl() throws Exception {
		// the window's theme, whose colours the dialog's fields read
		com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(null);
		AutoLinkDialog dialog = new AutoLinkDialog((java.awt.Frame) null);
		dialog.getSearchField().setText("manual"); //$NON-NLS-1$
		dialog.getReplaceField().setText("https://manual.example.com/"); //$NON-NLS-1$
		Vector<com.solvalio.pdf.TextPosition> words = new Vector<com.solvalio.pdf.TextPosition>();
		// Four words: a web address, a mail address ending in a full stop, the searched word in
		// another case, and a plain word.
		for (String word : new String[] { "www.example.com", "info@example.org.", "Manual", "news" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			words.add(new com.solvalio.pdf.TextPosition(word, new java.awt.geom.Rectangle2D.Double(0, 0, 10, 10), null, 0));
		}
		AutoLinkDialog.LinkTableModel model = (AutoLinkDialog.LinkTableModel) dialog.getTable().getModel();
		model.addPositions(words);
		dialog.dispose();

		// a word that is no address and not the searched text gets no row
		assertEquals(3, model.getRowCount());
		assertEquals("http://www.example.com", model.getValueAt(0, 2)); //$NON-NLS-1$
		// The mail address gets mailto: and loses its trailing full stop.
		assertEquals("mailto:info@example.org", model.getValueAt(1, 2)); //$NON-NLS-1$
		// "Manual" matches the search text "manual" despite the capital letter and gets the URL
		// typed in the replace field.
		assertEquals("https://manual.example.com/", model.getValueAt(2, 2)); //$NON-NLS-1$
	}

	/**
	 * Preview Form must show each field's fill-in editor and hide its designer component, and
	 * Object Select must swap them back.
	 */
	@Test
	public void previewFormShowsTheFieldsToFillAndObjectSelectDesignsThemAgain() throws Throwable {
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File pdf = dir.resolve("form.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		// One text field named Name, placed on the only page.
		doc.getPage(0).addTextAnnotation("Name", new java.awt.geom.Rectangle2D.Double(100, 600, 150, 20)); //$NON-NLS-1$
		doc.saveToFile(pdf.getPath());
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowing(pdf);
		var buttons = window.getMenuLayout().getRibbonModel().getFormsTab();
		var field = new com.solvalio.pdf.annotations.components.FormFieldComponent[1];
		// shown: the field's fill-in box, then its designer component, in preview and after Object Select
		java.util.List<Boolean> shown = new java.util.ArrayList<Boolean>();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Form editing starts first, so the field's designer component exists when find looks
			// for it.
			window.enterFormEditing();
			field[0] = find(window.getDocument(), com.solvalio.pdf.annotations.components.FormFieldComponent.class);
			buttons.getPreviewFormButton().doActionClick();
		});
		Runnable look = () -> {
			// The editor is looked up through the field layer of the component's parent, then read
			// with the component's own visibility.
			shown.add(com.solvalio.pdf.annotations.components.FieldLayer.of(field[0].getParent()).getEditor(field[0].getAnnotation()).isVisible());
			shown.add(field[0].isVisible());
		};
		javax.swing.SwingUtilities.invokeAndWait(look);
		javax.swing.SwingUtilities.invokeAndWait(() -> buttons.getObjectSelectButton().doActionClick());
		javax.swing.SwingUtilities.invokeAndWait(look);
		disposeWindows();
		javax.swing.UIManager.setLookAndFeel(before);
		// Expected: editor shown and component hidden in preview, then editor hidden and component
		// shown after Object Select.
		assertEquals(java.util.List.of(true, false, false, true), shown);
	}
}
