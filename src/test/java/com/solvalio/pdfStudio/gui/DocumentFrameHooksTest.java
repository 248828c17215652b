/*
 * Each test builds a visible editor window around one document tab, loads a small PDF written by
 * hand, and checks what the tab does next. A catalog asking for full screen prompts the user and
 * turns on the window's full-screen item. Placing a Square through the tab's action or the ribbon
 * ends on the default tool from the settings. A portfolio catalog lists its embedded file in a
 * table over the pages. Swing work runs through invokeAndWait, so each assert runs on the event
 * thread after the steps before it.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.tools.PlacementTool;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.gui.ribbon.RibbonManager;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.RecentCommentList;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What an editor tab does when its document opens and when a tool ends, as the editor wires it:
 * the full screen a document asks for, and the default tool after a comment is placed. It needs a
 * display (xvfb-run).
 */
public class DocumentFrameHooksTest {

	/**
	 * A fresh directory for each test; pdf writes doc.pdf into it.
	 */
	@TempDir
	Path dir;

	private StudioApp app;
	private DocumentActions controller;
	private DocumentFrame tab;

	@BeforeEach
	@SuppressWarnings("unchecked")
	public void start() throws Throwable {
		// This aborts the test as skipped before anything is built, so controller stays null and
		// close has nothing to dispose.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeels.install(""); //$NON-NLS-1$
		app = new StudioApp(PDFStudio.VERSION) {
			// the list the editor's start reads from its settings, left empty here
			private final RecentCommentList recent = new RecentCommentList(0);

			@Override
			public synchronized RecentCommentList getRecentComments() {
				return recent;
			}
		};
		// The settings are initialised before the window is built, since the window reads them as
		// it starts.
		app.settings().initializeApp(app);
		SwingUtilities.invokeAndWait(() -> {
			// The window is built on the event thread, and the tab under test is its document cast
			// to DocumentFrame.
			controller = new DocumentActions(app);
			app.getDocuments().add(controller);
			tab = (DocumentFrame) controller.getDocument();
			// A sized, visible window lets layout give the page panels real bounds, which the
			// mouse coordinates in the tests are taken from.
			controller.getAppSettings().setSize(900, 700);
			controller.getAppSettings().setVisible(true);
		});
	}

	@AfterEach
	public void close() throws Exception {
		// This is null when the display assumption skipped start.
		if (controller != null) {
			SwingUtilities.invokeAndWait(() -> controller.getAppSettings().dispose());
		}
		// The cross-platform look and feel goes back, so later test classes do not inherit the one
		// installed here.
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	/** A one-page PDF in dir whose catalog has the given entries, with the given objects from 4 0 R on. */
	static File pdf(Path dir, String catalogExtra, String... more) throws Exception {
		// Objects 1 to 3 are the catalog, the page tree and the single page, so any extra object
		// passed in is numbered from 4.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R " + catalogExtra + " >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>" }; //$NON-NLS-1$
		objects = java.util.stream.Stream.concat(Arrays.stream(objects), Arrays.stream(more)).toArray(String[]::new);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.5\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		// The subsection starts at object 0 and counts objects plus the free head entry; with no
		// extras it reads "0 4".
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < objects.length; i++) {
			// Each offset is the byte count written so far; the first object follows "%PDF-1.5\n"
			// and so gets 0000000009.
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			// ISO-8859-1 writes one byte per char, so the string lengths match the byte offsets
			// recorded in the table.
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The offset of the xref keyword is written after startxref, where a reader looks for the
		// table.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The name is fixed, so a second call in the same test overwrites the first file.
		File file = dir.resolve("doc.pdf").toFile(); //$NON-NLS-1$
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/**
	 * This is a depth-first search for the first button whose text equals the given one, returning
	 * null if none matches.
	 */
	private static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			AbstractButton found = button(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aFullScreenDocumentAsksAndEntersFullScreen() throws Exception {
		File file = pdf(dir, "/PageMode /FullScreen"); //$NON-NLS-1$
		boolean[] asked = new boolean[1];
		// the user answers Yes to the question
		Thread answer = new Thread(() -> {
			// The question appears while loadFile holds the event thread, so a separate thread
			// polls for it up to 100 times, 100 ms apart.
			for (int i = 0; i < 100 && !asked[0]; i++) {
				try {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							AbstractButton yes = w instanceof JDialog && w.isShowing() ? button(w, AnnotationStrings.bundle.getString("Yes")) : null; //$NON-NLS-1$
							// The flag stops a second click if several dialogs show the Yes
							// button.
							if (yes != null && !asked[0]) {
								asked[0] = true;
								yes.doClick();
							}
						}
					});
				} catch (Exception e) {
					// An interrupt or failure ends the polling; asked then stays false and the
					// assert after join fails.
					return;
				}
			}
		});
		answer.start();
		SwingUtilities.invokeAndWait(() -> {
			// This is the precondition: the window is not yet in full screen.
			assertFalse(controller.getAppSettings().getFullScreenItem().isSelected());
			try {
				tab.loadFile(file.getPath());
			} catch (Exception x) {
				// The lambda cannot throw a checked exception, so it is wrapped.
				throw new RuntimeException(x);
			}
		});
		answer.join();
		assertTrue(asked[0]);
		SwingUtilities.invokeAndWait(() -> assertTrue(controller.getAppSettings().getFullScreenItem().isSelected()));
		// left again, so its Escape handler does not outlive the window and take the key from the tests that follow
		SwingUtilities.invokeAndWait(() -> controller.getAppSettings().getFullScreenItem().doClick());
	}

	@Test
	public void placingASquareReturnsToTheDefaultToolOfTheSettings() throws Exception {
		File file = pdf(dir, ""); //$NON-NLS-1$
		// The default tool is set before the load, so the tab sees it when the tool ends.
		app.settings().setStopSelectTool("editobjects"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			try {
				tab.loadFile(file.getPath());
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
			// Validation lays out the loaded page so getPagePanel(1) has bounds to aim at.
			controller.getAppSettings().validate();
			assertFalse(tab.getEditToolbar().getEditObjectsButton().isSelected());
			tab.actionPerformed(new ActionEvent(tab, ActionEvent.ACTION_PERFORMED, "Square")); //$NON-NLS-1$
			PlacementTool tool = (PlacementTool) tab.getActiveTool();
			PageView glass = (PageView) tab.getRootPane().getGlassPane();
			Component page = tab.getPagePanel(1);
			// The page bounds, relative to its parent, are turned into glass-pane coordinates, the
			// source of the events the tool receives.
			Rectangle r = SwingUtilities.convertRectangle(page.getParent(), page.getBounds(), glass);
			long now = System.currentTimeMillis();
			// The press at +40 and release at +120 drag an 80 by 80 box inside the page; the tool
			// gets them directly rather than through dispatch.
			tool.mousePressed(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, now, 0, r.x + 40, r.y + 40, 1, false, MouseEvent.BUTTON1));
			tool.mouseReleased(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, now, 0, r.x + 120, r.y + 120, 1, false, MouseEvent.BUTTON1));
			assertTrue(tab.getEditToolbar().getEditObjectsButton().isSelected());
		});
	}

	@Test
	public void placingASquareReturnsTheRibbonToHand() throws Exception {
		File file = pdf(dir, ""); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			try {
				tab.loadFile(file.getPath());
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
			controller.getAppSettings().validate();
			RibbonManager ribbon = controller.getMenuLayout().getRibbonModel();
			// Square chosen on the ribbon
			ribbon.getTogglesByGroup().get("Square").values().iterator().next().doActionClick(); //$NON-NLS-1$
			assertEquals("Square", ribbon.getToggleGroup().getSelected().getActionModel().getActionCommand()); //$NON-NLS-1$
			PlacementTool tool = (PlacementTool) tab.getActiveTool();
			PageView glass = (PageView) tab.getRootPane().getGlassPane();
			Component page = tab.getPagePanel(1);
			Rectangle r = SwingUtilities.convertRectangle(page.getParent(), page.getBounds(), glass);
			long now = System.currentTimeMillis();
			tool.mousePressed(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, now, 0, r.x + 40, r.y + 40, 1, false, MouseEvent.BUTTON1));
			tool.mouseReleased(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, now, 0, r.x + 120, r.y + 120, 1, false, MouseEvent.BUTTON1));
			// the settings' default tool, Hand, is pressed on the ribbon again
			assertEquals("StopSelect", ribbon.getToggleGroup().getSelected().getActionModel().getActionCommand()); //$NON-NLS-1$
		});
	}

	@Test
	public void aPortfolioListsItsFilesOverThePagesAndOpensOne() throws Exception {
		// The catalog marks a portfolio whose name tree maps a.txt to object 4, a file spec whose
		// data is stream 5; /Length 11 fits "hello world".
		File file = pdf(dir, "/Collection << /Type /Collection >> /Names << /EmbeddedFiles << /Names [(a.txt) 4 0 R] >> >>", //$NON-NLS-1$
				"<< /Type /Filespec /F (a.txt) /EF << /F 5 0 R >> >>", "<< /Type /EmbeddedFile /Length 11 >>\nstream\nhello world\nendstream"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.invokeAndWait(() -> {
			try {
				tab.loadFile(file.getPath());
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
		});
		// A second task runs only after the events posted during the load, because the event queue
		// runs tasks in order.
		SwingUtilities.invokeAndWait(() -> {
			controller.getAppSettings().validate();
			// the list lies over the tab's pages, below the window's menus and ribbon
			JTable table = find(tab.getRootPane().getLayeredPane(), JTable.class);
			assertEquals(1, table.getRowCount());
			assertEquals("a.txt", table.getValueAt(0, 0).toString()); //$NON-NLS-1$
			// a double click opens the file in a tab of its own
			table.setRowSelectionInterval(0, 0);
			// A MOUSE_CLICKED event with a click count of 2 is the double click on the selected
			// row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 2, false, MouseEvent.BUTTON1));
			// The count covers the portfolio's own tab plus the new one for a.txt.
			assertEquals(2, controller.getAppSettings().getTabbedDocuments().size());
		});
	}

	/**
	 * This is a depth-first search returning the first component of the type, or null if none is
	 * found.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
