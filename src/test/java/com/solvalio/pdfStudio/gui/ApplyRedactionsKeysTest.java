package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.RecentCommentList;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Redactions applied in the editor window, as the prompt for unapplied marks runs it (Apply All
 * Redactions runs the same with a progress window, which takes the focus of a display without a
 * window manager). It needs a display (xvfb-run).
 */
public class ApplyRedactionsKeysTest {

	/**
	 * A new mark, which has the keyboard focus, applied with Apply All Redactions: the keys go back
	 * to the viewer, so Ctrl+Page Down turns the page with no click in between.
	 */
	@Test
	public void appliedMarkLeavesTheKeysToTheViewer() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		// the mouse events' class is set up before a window shows: set up on the event thread as the
		// window takes the pointer, it waits for the toolkit's lock, held by the toolkit's thread that waits for it
		MouseEvent.getMouseModifiersText(0);
		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION) {
			// the list the editor's start reads from its settings, left empty here
			private final RecentCommentList recent = new RecentCommentList(0);

			@Override
			public synchronized RecentCommentList getRecentComments() {
				return recent;
			}
		};
		app.settings().initializeApp(app);
		PdfDocumentReader doc = new PdfDocumentReader();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new DocumentActions(app);
			app.getDocuments().add(window[0]);
			window[0].getDocument().setDocument(doc);
			// a file opened shows the viewer, as the program's start does
			window[0].selectViewerTask(true);
			window[0].getAppSettings().setSize(900, 700);
			window[0].getAppSettings().setVisible(true);
		});
		NotesViewer viewer = window[0].getDocument();
		try {
			SwingUtilities.invokeAndWait(viewer::requestFocusInWindow);
			focusOwner(c -> c == viewer);
			SwingUtilities.invokeAndWait(() -> {
				// a drag with the redaction tool
				viewer.actionPerformed(new ActionEvent(viewer, 0, "Redaction")); //$NON-NLS-1$
				Component glass = viewer.getRootPane().getGlassPane();
				Component page = viewer.getPagePanel(1);
				Rectangle r = SwingUtilities.convertRectangle(page.getParent(), page.getBounds(), glass);
				glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 40, r.y + 40, 1, false, MouseEvent.BUTTON1));
				glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, r.x + 120, r.y + 80, 1, false, MouseEvent.BUTTON1));
				glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 120, r.y + 80, 1, false, MouseEvent.BUTTON1));
			});
			focusOwner(c -> c != viewer);
			SwingUtilities.invokeAndWait(() -> window[0].applyRedactions(false));
			assertSame(viewer, focusOwner(c -> c == viewer));
			assertEquals(0, doc.getPage(0).getAnnotations().size());
			// the key goes where the keyboard focus is, as the focus manager sends it
			SwingUtilities.invokeAndWait(() -> {
				Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
			});
			assertEquals(2, viewer.getCurrentPage());
		} finally {
			SwingUtilities.invokeAndWait(window[0].getAppSettings()::dispose);
			UIManager.setLookAndFeel(before);
		}
	}

	/** The keyboard focus owner, once it is the one looked for or three seconds have passed. */
	private static Component focusOwner(Predicate<Component> wanted) throws InterruptedException {
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 30 && !wanted.test(focus.getFocusOwner()); i++) {
			Thread.sleep(100);
		}
		return focus.getFocusOwner();
	}
}
