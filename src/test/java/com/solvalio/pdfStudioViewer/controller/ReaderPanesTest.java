/*
 * Starts the reader as its main does, passing file paths as arguments, then checks what the window
 * wires up: Create Bookmark followed by Save, Document Security, the Destinations pane, the Pages
 * pane selection, the status bar page size per tab, and files whose password is refused. Test PDFs
 * are written by hand: pdf numbers the objects from 1, records each object's offset in a
 * cross-reference table and names object 1 as the catalog. start runs the reader's startup on the
 * event thread while the test thread polls for dialogs, typing "wrong" into password prompts and
 * closing the rest, until startup has finished and no dialog remains. closeWindows disposes every
 * window after each test.
 */
package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdfStudio.gui.ActionDialog;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.viewer.StatusBarViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window's Create Bookmark, Document Security and Destinations items as the window
 * wires them, the Pages pane's mark of the page shown, and a file named on the command line whose
 * password is refused. Needs a display (xvfb-run).
 */
public class ReaderPanesTest {

	@TempDir
	Path dir;

	private ViewerController app;

	/**
	 * Written on the event thread and read in the test thread's polling loop, hence volatile.
	 */
	private volatile boolean started;

	@AfterEach
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Three pages, page 2 named "Second" and page 3 named "Third" in the catalog's name tree.
	 */
	private File threePages() throws Exception {
		// The content is plain ASCII, so its character count is also the byte count written as
		// /Length.
		String content = "BT /F1 24 Tf 72 700 Td (One of three pages) Tj ET"; //$NON-NLS-1$
		String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 6 0 R >> >> /Contents 5 0 R >>"; //$NON-NLS-1$
		// Objects in order: 1 catalog, 2 page tree, 3 and 4 pages, 5 content stream, 6 font, 7
		// third page; the names tree maps Second to object 4 (page 2) and Third to object 7 (page
		// 3).
		return pdf("pages.pdf", //$NON-NLS-1$
				"<< /Type /Catalog /Pages 2 0 R /Names << /Dests << /Names [(Second) [4 0 R /XYZ 0 792 null] (Third) [7 0 R /XYZ 0 792 null]] >> >> >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R 4 0 R 7 0 R] /Count 3 >>", page, page, //$NON-NLS-1$
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", page); //$NON-NLS-1$
	}

	/**
	 * Writes the objects, numbered from 1, as a PDF file of that name.
	 */
	private File pdf(String name, String... objects) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Entry 0 is the free-list head with generation 65535, so the table and /Size count one
		// more than the objects.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("%PDF-1.7\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken before the object is written; each entry is ten zero-padded
			// digits and comes to 20 bytes with its trailing space and newline.
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// startxref must give the byte offset of the xref keyword, which is the stream's size at
		// this point.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File pdf = dir.resolve(name).toFile();
		Files.write(pdf.toPath(), out.toByteArray());
		return pdf;
	}

	/**
	 * Starts the reader on the files, as its main does, answering "wrong" to each password prompt
	 * and closing the error shown for it, and gives the window.
	 */
	private DocumentTabController start(File... files) throws Exception {
		// Checked before anything starts, so a headless run skips the test instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		String[] args = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			args[i] = files[i].getPath();
		}
		// invokeLater rather than invokeAndWait: startup may open modal password dialogs, and the
		// test thread must stay free to answer them.
		SwingUtilities.invokeLater(() -> {
			app = new ViewerController(PDFStudioViewer.VERSION);
			app.startup(args, System.currentTimeMillis());
			// the start's files open once the window has opened
			SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> started = true));
		});
		// until started and no dialog is left to answer
		boolean[] asked = { true };
		// asked starts true, so polling continues until one pass after started finds no showing
		// dialog, for at most 200 passes of 100 ms.
		for (int i = 0; i < 200 && (!started || asked[0]); i++) {
			Thread.sleep(100);
			asked[0] = false;
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						asked[0] = true;
						// A dialog without a password field, such as the error after a wrong
						// password, is closed; a prompt gets "wrong" typed in and its default
						// button pressed.
						JPasswordField field = find((JDialog) window, JPasswordField.class);
						if (field == null) {
							window.dispose();
						} else {
							field.setText("wrong"); //$NON-NLS-1$
							((JDialog) window).getRootPane().getDefaultButton().doClick();
						}
					}
				}
			});
		}
		assertTrue(started);
		// The first document in the reader's list stands for the window.
		return (DocumentTabController) app.getDocuments().get(0);
	}

	/**
	 * Unlike the search in ReaderPageToolsTest, this one ignores whether components are showing
	 * and checks only descendants, each child before that child's subtree.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x)) {
				return type.cast(x);
			}
			T found = x instanceof Container ? find((Container) x, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks on the event thread and waits, so the click's effects are in place before the caller
	 * asserts.
	 */
	private static void click(AbstractButton item) throws Exception {
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/**
	 * A file encrypted with the open password "user1".
	 */
	private File encrypted() throws Exception {
		File plain = threePages();
		// Reads the plain three-page file and saves it again under a new name with owner password
		// owner1 and open password user1.
		PdfDocumentReader doc = new PdfDocumentReader(plain.getPath(), null);
		doc.setPasswordSecurity("owner1", "user1", new PasswordPermissions(), null, 1); //$NON-NLS-1$ //$NON-NLS-2$
		File secured = dir.resolve("secured.pdf").toFile(); //$NON-NLS-1$
		doc.saveToFile(secured.getPath());
		return secured;
	}

	@Test
	public void createBookmarkBookmarksThePageShownAndSaveKeepsIt() throws Exception {
		File file = threePages();
		DocumentTabController window = start(file);
		// setPage takes a one-based number here, and the bookmark saved must point to zero-based
		// page index 1.
		SwingUtilities.invokeAndWait(() -> window.getDocument().setPage(2));
		click(window.getMainWindow().getCreateBookmarkItem());
		click(window.getMainWindow().getSaveItem());
		// Reopens the file from disk, so the check proves Save wrote the bookmark to the same
		// path.
		BookmarkNode root = (BookmarkNode) new PdfDocumentReader(file.getPath(), null).getRootBookmark();
		assertEquals(1, root.getChildCount());
		assertEquals(1, ((GoToAction) ((BookmarkNode) root.getChildBookmarkAt(0)).getActions().get(0)).getPage().getPageIndex());
	}

	@Test
	public void documentSecurityShowsTheSecurityPaneOfTheProperties() throws Exception {
		DocumentTabController window = start(threePages());
		// Queued without waiting because the properties dialog may be modal and would block the
		// test thread.
		SwingUtilities.invokeLater(window.getMainWindow().getDocumentSecurityItem()::doClick);
		JTabbedPane tabs = null;
		for (int i = 0; i < 100 && tabs == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ActionDialog && w.isShowing()) {
					tabs = find((ActionDialog) w, JTabbedPane.class);
					// The dialog is disposed as soon as its tabs are found, so a modal dialog
					// releases the event thread.
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
		}
		assertNotNull(tabs);
		// The selected tab must be the index the tabbed pane stores under
		// ActionDialog.SECURITY_TAB.
		assertEquals(tabs.getClientProperty(ActionDialog.SECURITY_TAB), tabs.getSelectedIndex());
	}

	@Test
	public void destinationsPaneListsTheNamedDestinationsAndGoesToOne() throws Exception {
		DocumentTabController window = start(threePages());
		click(window.getMainWindow().getDestinationsItem());
		Component pane = window.getDocument().getSidePanel().getPane("Destinations"); //$NON-NLS-1$
		assertTrue(pane.isShowing());
		JTable table = find((Container) pane, JTable.class);
		// Two rows, Second and Third; row 1 is Third, and object 7 is the third kid, so its page
		// is 3.
		assertEquals(2, table.getRowCount());
		assertEquals("Third", table.getValueAt(1, 0)); //$NON-NLS-1$
		assertEquals(3, table.getValueAt(1, 1));
		// Selecting the row must move the viewer to page 3, given one-based.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		assertEquals(3, window.getDocument().getCurrentPageNumber());
	}

	@Test
	public void pagesPaneMarksThePageShown() throws Exception {
		DocumentTabController window = start(threePages());
		JList<?> thumbnails = find((Container) window.getDocument().getSidePanel().getPane("Pages"), JList.class); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> window.getDocument().setPage(3));
		// Page 3 shown means list index 2, since the thumbnails count from zero.
		assertEquals(2, thumbnails.getSelectedIndex());
	}

	@Test
	public void theStatusBarShowsThePageSizeOfTheTabShown() throws Exception {
		// 595 by 842 points divided by 72 gives 8.264 by 11.694 inches, shown as 8.26 x 11.69.
		String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"; //$NON-NLS-1$
		DocumentTabController window = start(pdf("a.pdf", "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", page), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				pdf("b.pdf", "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", page)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int tab = 0; tab < 2; tab++) {
			int index = tab;
			SwingUtilities.invokeAndWait(() -> window.getFrame().getTabPane().setSelectedIndex(index));
			// the window takes the tab once the frame has
			SwingUtilities.invokeAndWait(() -> { });
			// Both files share the size, so each pass checks that the label stays right after the
			// tab switch.
			SwingUtilities.invokeAndWait(() -> assertEquals("8.26 x 11.69 in", ((StatusBarViewer) window.getDocument()).getNavigationBar().getPaperSizeLabel().getText())); //$NON-NLS-1$
		}
	}

	@Test
	public void aRefusedPasswordLeavesNoTabOfItsOwn() throws Exception {
		File file = threePages();
		// The encrypted file's prompt gets "wrong", so only the plain file keeps a tab, and that
		// tab's source must carry the plain file's name.
		DocumentTabController window = start(file, encrypted());
		assertEquals(1, window.getMainWindow().getDocumentCount());
		assertEquals(file.getName(), window.getDocument().getDocumentReader().getPDFSource().getName());
	}

	@Test
	public void aRefusedPasswordForTheOnlyFileShowsTheStartView() throws Exception {
		DocumentTabController window = start(encrypted());
		// With the only file refused, no document opens and the tab toolbar stays hidden.
		assertFalse(window.getMainWindow().getTabToolbar().isVisible());
	}
}
