package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;
import com.solvalio.redaction.RedactionJobTest;

/**
 * The editor window started with two files shows a tab for each. It needs a display (xvfb-run).
 */
public class EditorTabsTest {

	@TempDir
	Path dir;

	private LookAndFeel before;

	private DocumentActions window;

	private DocumentTabbedPane tabs;

	/** The editor's window started with two three-page files, once both are open in tabs. */
	@BeforeEach
	public void start() throws Throwable {
		before = UIManager.getLookAndFeel();
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeels.install(""); //$NON-NLS-1$
		String[] files = new String[2];
		for (int i = 0; i < 2; i++) {
			files[i] = dir.resolve("f" + i + ".pdf").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDocument doc = new PdfDocument();
			for (int p = 0; p < 3; p++) {
				doc.addBlankPage(612, 792);
			}
			doc.saveToFile(files[i]);
		}
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		SwingUtilities.invokeAndWait(() -> {
			// a window already open, so the one started is not the first (whose licence prompt waits for a click)
			app.getDocuments().add(new DocumentActions(app));
			window = app.createWindow(files, false);
			// files on the command line show the viewer, as the program's start does
			window.selectViewerTask(true);
			tabs = window.getAppSettings().getTabPane();
		});
		for (int i = 0; i < 100 && tabs.getTabCount() < 2; i++) {
			Thread.sleep(100);
		}
	}

	/** The look and feel and the display scale go back, for the tests that follow. */
	@AfterEach
	public void restore() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		System.clearProperty("flatlaf.uiScale"); //$NON-NLS-1$
		UIManager.setLookAndFeel(before);
	}

	/** A click on each tab shows its document. */
	@Test
	public void eachTabShownPicksItsDocument() throws Exception {
		for (int i = 1; i >= 0; i--) {
			int tab = i;
			click(tab);
			SwingUtilities.invokeAndWait(() -> assertSame(tabs.getComponentAt(tab), window.getActiveDocument()));
		}
	}

	/** A click on the tab, as the window hands it to the component under it. */
	private void click(int tab) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tabs.getBoundsAt(tab);
			Window frame = window.getAppSettings();
			Point p = SwingUtilities.convertPoint(tabs, (int) r.getCenterX(), (int) r.getCenterY(), frame);
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** After a click on the other tab its viewer has the keys: Ctrl+Page Down turns its page. */
	@Test
	public void tabClickedGivesItsViewerTheKeys() throws Exception {
		int other = 1 - tabs.getSelectedIndex();
		click(other);
		assertSame(tabs.getComponentAt(other), RedactionJobTest.focusOwner(c -> c == tabs.getComponentAt(other)));
		RedactionJobTest.press(KeyEvent.VK_PAGE_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		SwingUtilities.invokeAndWait(() -> assertEquals(2, window.getActiveDocument().getCurrentPage()));
	}

	/** Ctrl+Page Down pressed on the focused page turns one page and leaves the tab. */
	@Test
	public void ctrlPageDownOnThePageStaysOnTheTab() throws Exception {
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 50 && focus.getFocusOwner() != window.getActiveDocument(); i++) {
			SwingUtilities.invokeAndWait(() -> window.getActiveDocument().requestFocus());
			Thread.sleep(100);
		}
		int tab = tabs.getSelectedIndex();
		SwingUtilities.invokeAndWait(() -> {
			Component owner = focus.getFocusOwner();
			owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(tab, tabs.getSelectedIndex());
			assertEquals(2, window.getActiveDocument().getCurrentPage());
		});
	}
}
