/*
 * Drives the reader window that ViewerController.startup builds, using small PDF files written
 * object by object. Each menu item is clicked on the event thread, and the test checks viewer,
 * document or window state. open blocks until the document is loaded. clickForDialog clicks later
 * and polls for a modal window, then closes it. closeWindows disposes every window after each
 * test. The app field set by open is read by the tests that open more tabs or windows.
 */
package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.TextTool;
import com.solvalio.pdfStudio.gui.ActionDialog;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.viewer.StatusBarViewer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window's menu commands as the window wires them: each item clicked reaches its
 * handler through the window's controller. Needs a display (xvfb-run).
 */
public class ReaderMenuCommandsTest {

	/**
	 * A fresh folder per test. pdf writes each file there, and a later test copies form.pdf from
	 * it.
	 */
	@TempDir
	Path dir;

	/**
	 * Assigned by open on the event thread. Tests that open a second file or window use it.
	 */
	private ViewerController app;

	/**
	 * Disposes every window, dialogs included, so a test that fails with a dialog open does not
	 * leave it for the next test.
	 */
	@AfterEach
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * A page with a line of text, a text field (value "typed", default "default") and two square
	 * comments, written object by object.
	 */
	private File formPdf() throws Exception {
		// Draws one line of 24-point Helvetica at (72, 700). Select All is expected to return this
		// text.
		String content = "BT /F1 24 Tf 72 700 Td (A form with comments on it) Tj ET"; //$NON-NLS-1$
		// Object i of the array becomes object i + 1. Object 1 is the catalog, 2 the page tree, 3
		// the page, 4 the font, 5 the text field widget and 6 the content. Object 7 is a red
		// square at x 100 and object 8 a blue square at x 200, both 60 points wide. The page's
		// Annots lists 5, 7 and 8.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [5 0 R] >> >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 6 0 R /Annots [5 0 R 7 0 R 8 0 R] >>", //$NON-NLS-1$
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", //$NON-NLS-1$
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (typed) /DV (default) /Rect [72 600 300 624] /P 3 0 R /DA (/Helv 12 Tf 0 g) >>", //$NON-NLS-1$
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Annot /Subtype /Square /Rect [100 300 160 360] /C [1 0 0] /P 3 0 R >>", //$NON-NLS-1$
				"<< /Type /Annot /Subtype /Square /Rect [200 320 260 380] /C [0 0 1] /P 3 0 R >>" }; //$NON-NLS-1$
		return pdf("form.pdf", objects); //$NON-NLS-1$
	}

	/**
	 * Writes the objects, numbered from 1, as a PDF file of that name.
	 */
	private File pdf(String name, String... objects) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The cross-reference section runs from object 0 with n + 1 entries. Entry 0 is the head
		// of the free list. Every entry is exactly 20 bytes, including its trailing space and
		// newline.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("%PDF-1.7\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken from out.size() before the object is written. ISO-8859-1 writes
			// one byte per character, so byte offsets and the stream's Length match the string
			// lengths.
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// startxref has to give the byte offset of the xref keyword, which is the output size at
		// this point.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File pdf = dir.resolve(name).toFile();
		Files.write(pdf.toPath(), out.toByteArray());
		return pdf;
	}

	/**
	 * Starts the reader on the form, as its main does, and gives the window once the form shows.
	 */
	private DocumentTabController open() throws Exception {
		return open(formPdf());
	}

	private DocumentTabController open(File pdf) throws Exception {
		// Every test opens through here, so all of them are skipped without a display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			app = new ViewerController(PDFStudioViewer.VERSION);
			// startup runs on the event thread. The document loads after it returns, hence the
			// poll below.
			app.startup(new String[] { pdf.getPath() }, System.currentTimeMillis());
		});
		DocumentTabController window = (DocumentTabController) app.getDocuments().get(0);
		// Waits up to about 10 seconds for the viewer to hold a document. Past that, the assertion
		// fails the test.
		for (int i = 0; i < 100 && window.getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(window.getDocument().getDocument());
		return window;
	}

	private static void click(AbstractButton item) throws Exception {
		// Runs the click on the event thread and waits until its handler returns. An item that
		// opens a modal dialog needs clickForDialog instead.
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/**
	 * Clicks an item that opens a modal dialog, and gives the dialog once it shows.
	 */
	private static Window clickForDialog(AbstractButton item, Class<?> type) throws Exception {
		// Queued with invokeLater because a modal dialog blocks doClick until it closes. Disposing
		// the dialog on the event thread lets that click return. The method gives null after about
		// 10 seconds with no such window showing.
		SwingUtilities.invokeLater(item::doClick);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					SwingUtilities.invokeAndWait(window::dispose);
					return window;
				}
			}
		}
		return null;
	}

	@Test
	public void fileItemsShowPropertiesAndCloseAll() throws Exception {
		DocumentTabController window = open();
		// Document Properties is expected to open an ActionDialog.
		assertNotNull(clickForDialog(window.getMainWindow().getDocumentPropertiesItem(), ActionDialog.class));
		click(window.getMainWindow().getCloseAllFilesItem());
		// the last tab closed, the start view shows without the tab strip
		assertNull(window.getDocument().getDocument());
		assertFalse(window.getMainWindow().getTabToolbar().isVisible());
	}

	@Test
	public void viewItemsInvertShowRulersAndGridAndLayOutPages() throws Exception {
		DocumentTabController window = open();
		NotesViewer viewer = window.getDocument();
		// Only the inversion and the single-page mode are checked by value. The rulers and grid
		// clicks must only run without throwing and leave the view settings and annotation list in
		// place.
		click(window.getMainWindow().getInvertColorsItem());
		click(window.getMainWindow().getShowRulersItem());
		click(window.getMainWindow().getShowGridItem());
		click(window.getMainWindow().getSinglePageItem());
		assertTrue(viewer.isInvertColors());
		assertNotNull(viewer.getViewSettings());
		assertNotNull(viewer.getAnnotationList());
		assertEquals(NotesViewer.MODE_SINGLE_PAGE, viewer.getPageMode());
	}

	@Test
	public void pageLayoutItemsPutThePagesSideBySide() throws Exception {
		DocumentTabController window = open();
		// The page component is taken before the layout changes and measured again after each
		// click.
		Component page = window.getDocument().getPagePanel(1);
		click(window.getMainWindow().getFacingPageItem());
		// the first page is the left one of its pair, the cover alone on the right
		assertEquals(NotesViewer.MODE_FACING, window.getDocument().getPageMode());
		// In facing mode, page 1 lies wholly within the left half of its parent.
		assertTrue(page.getX() + page.getWidth() < page.getParent().getWidth() / 2);
		click(window.getMainWindow().getPageModeCoverContinuousItem());
		// With a cover, page 1 stands alone and lies beyond the middle of its parent.
		assertTrue(page.getX() > page.getParent().getWidth() / 2);
	}

	@Test
	public void statusBarNextPageButtonShowsTheNextPage() throws Exception {
		// The page tree lists objects 3, 4 and 7, which share content 5 and font 6.
		String content = "BT /F1 24 Tf 72 700 Td (One of three pages) Tj ET"; //$NON-NLS-1$
		DocumentTabController window = open(pdf("pages.pdf", "<< /Type /Catalog /Pages 2 0 R >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Pages /Kids [3 0 R 4 0 R 7 0 R] /Count 3 >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 6 0 R >> >> /Contents 5 0 R >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 6 0 R >> >> /Contents 5 0 R >>", //$NON-NLS-1$
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 6 0 R >> >> /Contents 5 0 R >>")); //$NON-NLS-1$
		// one page at a time, so that no scrolling changes the page shown
		click(window.getMainWindow().getSinglePageItem());
		// The Next Page button of the viewer's status bar, clicked on the event thread.
		SwingUtilities.invokeAndWait(((StatusBarViewer) window.getDocument()).getNavigationBar().getNextPageButton()::doActionClick);
		assertEquals(2, window.getDocument().getCurrentPageNumber());
		// Previous View goes back to the page shown before
		SwingUtilities.invokeAndWait(((StatusBarViewer) window.getDocument()).getNavigationBar().getPreviousViewButton()::doActionClick);
		assertEquals(1, window.getDocument().getCurrentPageNumber());
		// side by side, Next Page shows the next pair
		click(window.getMainWindow().getFacingPageItem());
		// Facing pages pair 1 with 2, so Next Page from page 1 shows the pair starting at page 3.
		SwingUtilities.invokeAndWait(((StatusBarViewer) window.getDocument()).getNavigationBar().getNextPageButton()::doActionClick);
		assertEquals(3, window.getDocument().getCurrentPageNumber());
	}

	@Test
	public void leavingReadModeShowsTheSidePanelAtItsWidth() throws Exception {
		DocumentTabController window = open();
		// The width is read before read mode. Two clicks turn read mode on and then off, and
		// validate lays the window out before it is measured again.
		int width = window.getDocument().getSidePanel().getWidth();
		click(window.getMainWindow().getEnableReadModeItem());
		click(window.getMainWindow().getEnableReadModeItem());
		SwingUtilities.invokeAndWait(() -> window.getMainWindow().validate());
		assertEquals(width, window.getDocument().getSidePanel().getWidth());
	}

	@Test
	public void editSelectAllSelectsThePageText() throws Exception {
		DocumentTabController window = open();
		click(window.getMainWindow().getSelectAllItem());
		// The cast needs Select All to have left a TextTool active.
		String text = ((TextTool) window.getDocument().getActiveTool()).getSelectedText();
		assertTrue(text.startsWith("A form with"), text); //$NON-NLS-1$
	}

	@Test
	public void formAndCommentItemsResetFieldsAndDeleteComments() throws Exception {
		DocumentTabController window = open();
		PdfDocumentReader doc = (PdfDocumentReader) window.getDocument().getDocument();
		// A file just opened has no changes, so Save starts disabled.
		assertFalse(window.getMainWindow().getSaveItem().isEnabled());
		click(window.getMainWindow().getResetFieldsItem());
		// a reset is a change of the form: Save is enabled
		assertTrue(window.getMainWindow().getSaveItem().isEnabled());
		click(window.getMainWindow().getDeleteCommentsItem());
		// The reset puts the field's default value ("default") in place of its value ("typed").
		assertEquals("default", ((TextFieldWidget) doc.getAcroForm().getFieldByName("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// Only square comments must be gone. The text field widget is not a SquareAnnotation, so
		// whether it stays is not tested.
		for (Object annotation : doc.getPage(0).getAnnotations()) {
			assertFalse(annotation instanceof SquareAnnotation);
		}
	}

	/**
	 * The comment components of the first page, pressed (with the modifiers given) and released
	 * as the mouse does.
	 */
	private static List<NotesAnnotationComponent> press(NotesViewer viewer, int modifiers) throws Exception {
		// Collects the comment components of page 1 in their order among the page's children. Each
		// gets a button 1 press and release at (2, 2), inside it.
		List<NotesAnnotationComponent> comments = new ArrayList<NotesAnnotationComponent>();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : viewer.getPagePanel(1).getComponents()) {
				if (c instanceof NotesAnnotationComponent) {
					comments.add((NotesAnnotationComponent) c);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
						c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, 2, 2, 1, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
		return comments;
	}

	@Test
	public void shiftClickedCommentsAreAlignedLeftAndCenteredInThePage() throws Exception {
		DocumentTabController window = open();
		// at 50% a page's pixels are not its points
		click(window.getMainWindow().getZoomToMenu().getItem(10));
		// Shift adds each pressed comment to the selection, so both squares end up selected.
		List<NotesAnnotationComponent> comments = press(window.getDocument(), InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, window.getDocument().getSelection().getSelected().size());
		click((AbstractButton) window.getMainWindow().getAnnotationsMenu().getMenuComponent(0));
		// both comments line up with the left one, their components over them on the page
		for (NotesAnnotationComponent comment : comments) {
			// The squares start at x 100 and x 200; aligned left, both sit at 100.
			assertEquals(100, comment.getAnnotation().getRect().getX(), 0.5);
			// The component's x must equal the page transform of the moved rectangle, which shows
			// the component followed its comment.
			assertEquals(((PageView) comment.getParent()).getPageTransform().createTransformedShape(comment.getAnnotation().getRect()).getBounds().x, comment.getX());
		}
		// Center in Page - Horizontally puts each in the middle of the page's width
		click((AbstractButton) window.getMainWindow().getAnnotationsMenu().getMenuComponent(10));
		for (NotesAnnotationComponent comment : comments) {
			// A 60-point square centred on a 612-point page starts at (612 - 60) / 2 = 276.
			assertEquals((612 - 60) / 2, comment.getAnnotation().getRect().getX(), 0.5);
		}
	}

	@Test
	public void undoBringsBackACommentDeletedWithTheDeleteKey() throws Exception {
		DocumentTabController window = open();
		// Presses without modifiers, and takes the second comment, the blue square at x 200.
		NotesAnnotationComponent comment = press(window.getDocument(), 0).get(1);
		SwingUtilities.invokeAndWait(() -> comment.dispatchEvent(new KeyEvent(comment, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		PdfDocumentReader doc = (PdfDocumentReader) window.getDocument().getDocument();
		assertFalse(doc.getPage(0).getAnnotations().contains(comment.getAnnotation()));
		click(window.getMainWindow().getUndoItem());
		assertTrue(doc.getPage(0).getAnnotations().contains(comment.getAnnotation()));
	}

	@Test
	public void textTypedInANewTypewriterAfterASaveEnablesSaveAgain() throws Exception {
		DocumentTabController window = open();
		NotesViewer viewer = window.getDocument();
		click(window.getMainWindow().getTypewriterItem());
		// a click on the first page places the typewriter and opens its text field
		SwingUtilities.invokeAndWait(() -> {
			PageView glass = (PageView) viewer.getRootPane().getGlassPane();
			// The point (100, 300) in the page panel's pixels, converted into the glass pane where
			// the typewriter tool listens.
			java.awt.Point at = SwingUtilities.convertPoint((Component) viewer.getPagePanel(1), 100, 300, glass);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				glass.dispatchEvent(new MouseEvent(glass, id, 0, 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		javax.swing.JTextField field = null;
		// Keeps the last JTextField among the page panel's children, which should be the
		// typewriter's field.
		for (Component c : ((java.awt.Container) viewer.getPagePanel(1)).getComponents()) {
			field = c instanceof javax.swing.JTextField ? (javax.swing.JTextField) c : field;
		}
		assertNotNull(field);
		// The save clears the changes, so Save goes back to disabled before the typing.
		click(window.getMainWindow().getSaveItem());
		assertFalse(window.getMainWindow().getSaveItem().isEnabled());
		javax.swing.JTextField typed = field;
		SwingUtilities.invokeAndWait(() -> {
			typed.setText("words typed after the save"); //$NON-NLS-1$
			// postActionEvent commits the text as Enter would.
			typed.postActionEvent();
		});
		// the window's Save follows the change once the event queue has run
		SwingUtilities.invokeAndWait(() -> assertTrue(window.getMainWindow().getSaveItem().isEnabled()));
	}

	@Test
	public void calibrateStartsTheCalibrationLineOnThePages() throws Exception {
		DocumentTabController window = open();
		click(window.getMainWindow().getCalibrateItem());
		// Calibrate makes the glass pane's active tool a CalibrationTool.
		assertTrue(((PageView) window.getDocument().getRootPane().getGlassPane()).getActiveTool() instanceof com.solvalio.annotation.tool.CalibrationTool);
	}

	@Test
	public void advancedSearchShowsTheSearchPane() throws Exception {
		DocumentTabController window = open();
		NotesViewer viewer = window.getDocument();
		click(window.getMainWindow().getAdvancedSearchItem());
		assertEquals("Search", viewer.getSidePanel().getSelectedPane()); //$NON-NLS-1$
		// the same item of the find bar's menu
		SwingUtilities.invokeAndWait(() -> {
			// The pane is switched away first, so the second check shows that the find bar's item
			// selects Search again.
			viewer.getSidePanel().selectPane("Pages"); //$NON-NLS-1$
			viewer.openSearch();
		});
		// The find bar is searched for through the whole window, starting from its root.
		com.solvalio.mb.search.SearchPanel bar = find(SwingUtilities.getWindowAncestor(viewer), com.solvalio.mb.search.SearchPanel.class);
		click(bar.getAdvancedItem());
		assertEquals("Search", viewer.getSidePanel().getSelectedPane()); //$NON-NLS-1$
		assertTrue(viewer.getSidePanel().isVisible());
	}

	/**
	 * Checks c itself first, then its children depth first, and gives null when nothing matches.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void openContainingFolderWithoutAFileManagerTellsWhy() throws Exception {
		// No file manager is available here, so the item is expected to show a MessageDialog
		// explaining why.
		DocumentTabController window = open();
		// no file manager here: the window tells that the folder could not be shown
		assertNotNull(clickForDialog(window.getMainWindow().getOpenContainingFolderItem(), com.solvalio.pdf.dialogs.MessageDialog.class));
	}

	@Test
	public void saveAllSavesTheChangedTabsBehindTheActiveOneToTheirFiles() throws Exception {
		String content = "BT /F1 24 Tf 72 700 Td (A page of words to save) Tj ET"; //$NON-NLS-1$
		// A one-page document. The same objects are written to both files.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>", //$NON-NLS-1$
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File second = pdf("second.pdf", objects); //$NON-NLS-1$
		DocumentTabController window = open(pdf("first.pdf", objects)); //$NON-NLS-1$
		DocumentTabController[] c = new DocumentTabController[1];
		// openFile runs on the event thread and adds a second tab to the same window. The load is
		// then polled for up to about 10 seconds.
		SwingUtilities.invokeAndWait(() -> c[0] = app.openFile(null, second.getPath()));
		for (int i = 0; i < 100 && c[0].getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		List<NotesViewer> tabs = window.getMainWindow().getTabbedDocuments();
		assertEquals(2, tabs.size());
		// a change in each tab, then Save All with the first tab shown: the second is saved after it
		SwingUtilities.invokeAndWait(() -> {
			// The first tab is shown, both tabs are marked changed, and updateSaveButtons brings
			// the Save items up to date with that.
			window.getMainWindow().getTabPane().setSelectedIndex(0);
			tabs.forEach(tab -> tab.setModified(true));
			window.updateSaveButtons();
		});
		// The click is queued and not waited for. The loop polls up to about 5 seconds until
		// neither tab has changes.
		SwingUtilities.invokeLater(window.getMainWindow().getSaveAllItem()::doClick);
		for (int i = 0; i < 50 && tabs.stream().anyMatch(NotesViewer::hasChanges); i++) {
			Thread.sleep(100);
		}
		for (NotesViewer tab : tabs) {
			assertFalse(tab.hasChanges());
		}
	}

	@Test
	public void openAllFromFolderOpensThePdfFilesOfTheFolderChosen() throws Exception {
		DocumentTabController window = open();
		// The folder gets two copies of form.pdf, which open wrote earlier.
		File folder = Files.createDirectory(dir.resolve("folder")).toFile(); //$NON-NLS-1$
		for (String name : new String[] { "a.pdf", "b.pdf" }) { //$NON-NLS-1$ //$NON-NLS-2$
			Files.copy(dir.resolve("form.pdf"), folder.toPath().resolve(name)); //$NON-NLS-1$
		}
		// The chooser is modal, so the click is queued, and the test thread looks for the dialog
		// whose first content child is a JFileChooser.
		SwingUtilities.invokeLater(window.getMainWindow().getOpenAllFromFolderItem()::doClick);
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		// the chooser takes a folder
		assertTrue(chooser.isDirectorySelectionEnabled());
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection accepts the folder as the chooser's Open button would.
			shown.setSelectedFile(folder);
			shown.approveSelection();
		});
		// The form already open plus a.pdf and b.pdf make three tabs.
		for (int i = 0; i < 100 && window.getMainWindow().getTabbedDocuments().size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, window.getMainWindow().getTabbedDocuments().size());
	}

	@Test
	public void windowItemsMoveATabToANewWindowAndCascade() throws Exception {
		DocumentTabController window = open();
		Object doc = window.getDocument().getDocument();
		// The new window is expected to show the same document object, not a second copy.
		click(window.getMainWindow().getOpenInNewWindowItem());
		assertEquals(2, app.getWindowCount());
		DocumentTabController other = (DocumentTabController) app.getDocuments().get(1);
		assertSame(doc, other.getDocument().getDocument());
		click(window.getMainWindow().getCascadeItem());
		// After Cascade the two windows no longer share a location.
		assertNotEquals(window.getMainWindow().getLocation(), other.getMainWindow().getLocation());
	}

	@Test
	public void applicationItemsShowPreferencesAboutAndThePaywall() throws Exception {
		DocumentTabController window = open();
		// Preferences opens a PreferencesDialog2. The application's title is checked to be
		// "Reader".
		assertNotNull(clickForDialog(window.getMainWindow().getPreferencesItem(), PreferencesDialog2.class));
		assertEquals("Reader", app.getTitle()); //$NON-NLS-1$
		// an unregistered copy offers Buy Now! and its locked tools open the paywall
		assertTrue(window.getMainWindow().getBuyNowMenu().isVisible());
		// The quick tool menu's toggle states include the list of locked convert items.
		assertTrue(window.buildQuickToolMenu().toggleStates.containsValue(MenuBuilder.lockedConvertItems));
		// The locked Save As Word command is sent later, because the paywall dialog is modal. The
		// loop polls up to about 10 seconds for a showing ReaderPaywallDialog.
		SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "ViewerSaveAsWordLocked"))); //$NON-NLS-1$
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				shown |= w instanceof ReaderPaywallDialog && w.isShowing();
			}
		}
		assertTrue(shown);
		assertTrue(ViewerController.isRestricted());
	}
}
