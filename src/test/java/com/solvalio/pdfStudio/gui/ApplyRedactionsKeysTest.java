package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.RecentCommentList;
import com.solvalio.redaction.RedactionJobTest;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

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
	 * A new mark, which has the keyboard focus, applied: the keys go back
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
			RedactionJobTest.focusOwner(c -> c == viewer);
			SwingUtilities.invokeAndWait(() -> RedactionJobTest.mark(viewer, 70, 724, 134, 692));
			RedactionJobTest.focusOwner(c -> c != viewer);
			SwingUtilities.invokeAndWait(() -> window[0].applyRedactions(false));
			assertSame(viewer, RedactionJobTest.focusOwner(c -> c == viewer));
			assertEquals(0, doc.getPage(0).getAnnotations().size());
			RedactionJobTest.press(KeyEvent.VK_PAGE_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			assertEquals(2, viewer.getCurrentPage());
		} finally {
			SwingUtilities.invokeAndWait(window[0].getAppSettings()::dispose);
			UIManager.setLookAndFeel(before);
		}
	}
}
