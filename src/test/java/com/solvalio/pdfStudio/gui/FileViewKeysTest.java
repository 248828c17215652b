package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.gui.ribbon.StartPanel;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * Keys pressed in the editor window's File view. It needs a display (xvfb-run).
 */
public class FileViewKeysTest {

	@TempDir
	Path dir;

	private final LookAndFeel before = UIManager.getLookAndFeel();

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

	/** Escape in the File view shows the document open; with none open the File view stays. */
	@Test
	public void escapeShowsTheDocumentOpen() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeels.install(""); //$NON-NLS-1$
		String[] files = new String[2];
		for (int i = 0; i < 2; i++) {
			files[i] = dir.resolve("f" + i + ".pdf").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDocument doc = new PdfDocument();
			doc.addBlankPage(612, 792);
			doc.saveToFile(files[i]);
		}
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		app.settings().setShowSurveyDialog(false);
		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			// a window already open, so the one started is not the first (whose licence prompt waits for a click)
			app.getDocuments().add(new DocumentActions(app));
			window[0] = app.createWindow(files, false);
		});
		for (int i = 0; i < 100 && window[0].getAppSettings().getTabCount2() < 2; i++) {
			Thread.sleep(100);
		}
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			// the File task picked, then both documents closed and File picked again
			window[0].selectHomeTask(true);
			escape(window[0]);
			shown[0] = window[0].getAppSettings().getRibbon().getSelectedTask();
			window[0].getAppSettings().getCloseItem().doClick();
			window[0].getAppSettings().getCloseItem().doClick();
			window[0].selectHomeTask(true);
			escape(window[0]);
			shown[1] = window[0].getAppSettings().getRibbon().getSelectedTask();
		});
		assertSame(window[0].getAppSettings().getRibbon().getTask(1), shown[0], "the document is shown"); //$NON-NLS-1$
		assertSame(window[0].getMenuLayout().getRibbonModel().getFileTask(), shown[1], "with no document the File view stays"); //$NON-NLS-1$
	}

	/** Escape pressed on the File view's panel, as the window hands it to the focused panel. */
	private static void escape(DocumentActions window) {
		StartPanel panel = window.getMenuLayout().getStartView().getStartPanel();
		panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
	}
}
