package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * An editor window started with a file runs its start step once it opens: the file opens in a tab
 * and File > Open Recent lists it. It needs a display (xvfb-run).
 */
public class StartupFilesTest {

	@Test
	@SuppressWarnings("unchecked")
	public void windowStartedWithAFileListsItUnderOpenRecent(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("started.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			// a window already open, so the one started is not the first (whose licence prompt waits for a click)
			app.getDocuments().add(new DocumentActions(app));
			window[0] = app.createWindow(new String[] { pdf.getPath() }, false);
		});
		String[] listed = new String[1];
		for (int i = 0; i < 50 && !pdf.getAbsolutePath().equals(listed[0]); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				if (window[0].getAppSettings().getRecentFilesMenu().getItemCount() > 0) {
					listed[0] = ((JMenuItem) window[0].getAppSettings().getRecentFilesMenu().getMenuComponent(0)).getText();
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertEquals(pdf.getAbsolutePath(), listed[0]);
	}
}
