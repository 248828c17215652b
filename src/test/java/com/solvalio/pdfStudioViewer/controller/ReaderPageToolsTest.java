/*
 * Drives the reader window's page tools end to end on the Swing event thread. Before each test,
 * the reader starts, a five-page blank PDF is written to a temporary directory and opened as a
 * tab, and the test waits for the document to load. Tests then click menu items and toolbar
 * buttons or send synthetic mouse and key events, and check the viewer's scroll bar, current page,
 * comments tree and active tool. The field c holds the tab opened in start and every test works
 * through it. close disposes all frames so the next test's reader starts with no leftover windows.
 */
package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.annotation.tool.MeasureDialog;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.settings.MeasureSettings;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.dialogs.MeasurementValue;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.ui.comments.CommentTree;
import com.solvalio.pdf.xfa.text.MeasurementContent;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.viewer.search.QuickSearchBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window's page tools on a five-page PDF: the hand tool's drag, zoom keeping the page,
 * a new comment in the comments pane, measurements in the Preferences' units, and Ctrl+F and
 * Ctrl+T with the page focused. It needs a display (xvfb-run).
 */
public class ReaderPageToolsTest {

	/**
	 * JUnit gives each test a fresh directory and removes it afterwards; both five.pdf and the
	 * second test file are written here.
	 */
	@TempDir
	Path dir;

	private ViewerController app;
	private DocumentTabController c;

	@BeforeEach
	public void start() throws Exception {
		// A headless JVM skips the test instead of failing it, since the controller builds real
		// windows.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		app = new ViewerController(PDFStudioViewer.VERSION);
		// Startup runs on the event thread and the test waits for it, so openFile below finds a
		// started reader; the empty argument array opens no file at start.
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
		File five = dir.resolve("five.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		// Five pages of 612 by 792 points each, so tests can move to page 4 and still have a later
		// page.
		for (int i = 0; i < 5; i++) {
			doc.addBlankPage(612, 792);
		}
		doc.saveToFile(five.getPath());
		DocumentTabController[] opened = new DocumentTabController[1];
		// The lambda cannot assign the local c, so a one-element array carries openFile's result
		// out of the event thread.
		SwingUtilities.invokeAndWait(() -> opened[0] = app.openFile(null, five.getPath()));
		c = opened[0];
		// Polls up to 100 times at 100 ms, about ten seconds, until the viewer holds a document;
		// if it never loads, the loop just ends and the tests fail on their own checks.
		for (int i = 0; i < 100 && c.getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		// Lays out the frame so page panels and the scroll pane have real sizes before tests read
		// bounds or scroll values.
		SwingUtilities.invokeAndWait(() -> c.getFrame().validate());
	}

	@AfterEach
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
	}

	/**
	 * Depth-first search for the first component of the type that is showing; a hidden match is
	 * skipped, but its children are still searched.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c) && c.isShowing()) {
			return type.cast(c);
		}
		// A plain component has no children, so the empty array ends the recursion there.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The toolbar button shown under the command's name. */
	private static AbstractButton named(Component c, String name) {
		// Matches the component's name, not its label text, and only if it is showing.
		if (c instanceof AbstractButton && name.equals(c.getName()) && c.isShowing()) {
			return (AbstractButton) c;
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			AbstractButton found = named(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A key pressed with the page focused, through the window's key bindings and menu shortcuts. */
	private void press(int key) {
		NotesViewer viewer = c.getDocument();
		// The event's source is the viewer and Ctrl is held, so the viewer's and its ancestors'
		// key bindings and the menu accelerators handle it as if the page had focus, without
		// needing real keyboard focus.
		SwingUtilities.processKeyBindings(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void aHandToolDragScrollsThePage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The Drag to scroll item must select the hand tool before any mouse event is sent.
			c.getFrame().getDragScrollPageItem().doClick();
			NotesViewer viewer = c.getDocument();
			assertTrue(viewer.getStandardToolbar().getHandTool().isSelected());
			Component page = viewer.getPagePanel(1);
			JScrollBar bar = viewer.getScrollPane().getVerticalScrollBar();
			int before = bar.getValue();
			long now = System.currentTimeMillis();
			// Press at y=300, then drag to y=180: the pointer moves 120 pixels up, and the screen
			// coordinates 600 and 480 differ by the same 120.
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, 100, 300, 500, 600, 1, false, MouseEvent.BUTTON1));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK, 100, 180, 500, 480, 1, false, MouseEvent.NOBUTTON));
			// Dragging up by 120 pixels must scroll the view down by exactly 120, one scroll-bar
			// unit per pixel.
			assertEquals(before + 120, bar.getValue());
		});
	}

	@Test
	public void zoomKeepsThePageShown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Page 4 is shown first, so the zoom has to keep a page other than the first.
			c.getDocument().setPage(4);
			JMenuItem twoHundred = null;
			// Finds the 200% item by its visible text; if none matches, twoHundred stays null and
			// doClick fails the test.
			for (int i = 0; i < c.getFrame().getZoomToMenu().getItemCount(); i++) {
				if ("200%".equals(c.getFrame().getZoomToMenu().getItem(i).getText())) { //$NON-NLS-1$
					twoHundred = c.getFrame().getZoomToMenu().getItem(i);
				}
			}
			twoHundred.doClick();
		});
		// A separate invokeAndWait lets any work the zoom queued on the event thread run before
		// the page is checked.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(4, c.getDocument().getCurrentPage());
			c.getFrame().getFitToPageItem().doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = c.getDocument();
			assertEquals(4, viewer.getCurrentPage());
			Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
			// The whole of page 4's panel must lie inside the visible rectangle; on failure the
			// message prints both rectangles.
			assertTrue(view.contains(viewer.getPagePanel(4).getBounds()), view + " " + viewer.getPagePanel(4).getBounds()); //$NON-NLS-1$
		});
	}

	@Test
	public void aCommentAddedIsListedInTheCommentsPane() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = c.getDocument();
			// Passes 792, the same height start gives every page.
			SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) ((PdfDocumentReader) viewer.getDocument()).getContentSource());
			square.setBounds(100, 400, 200, 100);
			try {
				// Runnable cannot throw checked exceptions, so a failed insert is rethrown as an
				// AssertionError.
				viewer.insertAnnotation(square, 1, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			CommentTree tree = (CommentTree) viewer.getCommentsPanel().getAnnotationTree();
			boolean listed = false;
			// Walks the whole tree model depth first, so the node counts even under a collapsed
			// parent; nodes are compared by identity with the annotation.
			for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
				listed |= ((DefaultMutableTreeNode) node).getUserObject() == square;
			}
			assertTrue(listed);
		});
	}

	/** A comment placed on a page that had none, after one on another page, gets a row of its own in the comments pane. */
	@Test
	public void aCommentAddedOnASecondPageShowsAsARowOfTheCommentsPane() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = c.getDocument();
			SquareAnnotation first = new SquareAnnotation(792, (ResourceContext) ((PdfDocumentReader) viewer.getDocument()).getContentSource());
			first.setBounds(100, 400, 200, 100);
			SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) ((PdfDocumentReader) viewer.getDocument()).getContentSource());
			square.setBounds(100, 400, 200, 100);
			try {
				viewer.insertAnnotation(first, 1, false);
				viewer.insertAnnotation(square, 3, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			CommentTree tree = (CommentTree) viewer.getCommentsPanel().getAnnotationTree();
			boolean shown = false;
			// Unlike the test above, only rows the tree actually displays are checked, so the new
			// node must be visible and not just present in the model.
			for (int row = 0; row < tree.getRowCount(); row++) {
				shown |= ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject() == square;
			}
			assertTrue(shown);
		});
	}

	@Test
	public void measurementsAreInThePreferencesUnits() throws Exception {
		// an uncalibrated scale of one inch to one inch, as the measuring tools start with
		MeasureSettings.setCalibrate(false);
		// These static measure settings are set on the test thread before any event-thread work
		// reads them.
		MeasureSettings.setFromValue("1"); //$NON-NLS-1$
		MeasureSettings.setToValue("1"); //$NON-NLS-1$
		MeasureSettings.setFromUnit("in"); //$NON-NLS-1$
		MeasureSettings.setToUnit("in"); //$NON-NLS-1$
		// The current unit name is saved so the finally block restores it whether or not the
		// assertion passes.
		String units = c.getDocumentOptions().getUnitName();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// as Preferences > General > Units sets it
				c.getDocumentOptions().setUnitName("Centimeters"); //$NON-NLS-1$
				// Sends the Distance command through the tab's action handler; the measure dialog
				// it creates is then read from the viewer's DimensionController client property.
				c.actionPerformed(new ActionEvent(c.getFrame(), ActionEvent.ACTION_PERFORMED, "Distance")); //$NON-NLS-1$
				MeasureDialog scale = (MeasureDialog) c.getDocument().getClientProperty("DimensionController"); //$NON-NLS-1$
				assertNotNull(scale);
				MeasurementContent measurement = new MeasurementContent();
				scale.writeMeasurement(measurement);
				// With the Centimeters preference, the first alternate value of a written
				// measurement must carry the cm label.
				assertEquals("cm", ((MeasurementValue) measurement.getAlternateValues().get(0)).getLabel()); //$NON-NLS-1$
			});
		} finally {
			// Restored on the event thread, the same thread that changed it.
			SwingUtilities.invokeAndWait(() -> c.getDocumentOptions().setUnitName(units));
		}
	}

	@Test
	public void ctrlFWithThePageFocusedOpensTheFindBar() throws Exception {
		// The key is pressed in one event and the check runs in a later one, so work the shortcut
		// posted has run; the search covers the layered pane, where the find panel is looked for.
		SwingUtilities.invokeAndWait(() -> press(KeyEvent.VK_F));
		SwingUtilities.invokeAndWait(() -> assertNotNull(find(c.getFrame().getLayeredPane(), QuickSearchBar.QuickSearchPanel.class)));
	}

	@Test
	public void ctrlTWithThePageFocusedShowsSelectTextOnTheToolbar() throws Exception {
		SwingUtilities.invokeAndWait(() -> press(KeyEvent.VK_T));
		SwingUtilities.invokeAndWait(() -> {
			// Both an active tool on the viewer and the select button on the toolbar are required.
			assertTrue(c.getDocument().getActiveTool() != null);
			assertTrue(c.getDocument().getStandardToolbar().getSelectTool().isSelected());
		});
	}

	@Test
	public void dragToScrollInASecondTabShowsHandPressedOnTheToolbar() throws Exception {
		// A one-page second file, so a second tab can be opened next to five.pdf.
		File other = dir.resolve("other.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(other.getPath());
		DocumentTabController[] second = new DocumentTabController[1];
		// The same wait as in start, bounded at about ten seconds for the second tab's document.
		SwingUtilities.invokeAndWait(() -> second[0] = app.openFile(c.getDocument(), other.getPath()));
		for (int i = 0; i < 100 && second[0].getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			// StartSelect is clicked first, so the state checked afterwards comes from the second
			// tab's Drag to scroll item; the check reads StopSelect through c's frame.
			named(c.getFrame().getDynamicPanel(), "StartSelect").doClick(); //$NON-NLS-1$
			second[0].getFrame().getDragScrollPageItem().doClick();
			assertTrue(named(c.getFrame().getDynamicPanel(), "StopSelect").isSelected()); //$NON-NLS-1$
		});
	}
}
