package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.ui.BaseDialog;

/**
 * The result the Delete Pages dialog hands back: Cancel when it is cancelled, OK when the pages are
 * deleted without it. It needs a display (xvfb-run).
 */
public class PageRangeDeleteDialogTest {

	@TempDir
	Path dir;

	private PdfDocumentReader threePages() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		File file = dir.resolve("three.pdf").toFile(); //$NON-NLS-1$
		try (OutputStream out = new FileOutputStream(file)) {
			doc.save(out);
		}
		return new PdfDocumentReader(file.getPath(), null);
	}

	@AfterEach
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Cancel, as the step of an action sequence asks it, tells Cancel: nothing is to be deleted. */
	@Test
	public void cancelledDialogTellsCancel() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages();
		DeletePagesSettings settings = new DeletePagesSettings();
		settings.setPageRange("2"); //$NON-NLS-1$
		int[] result = { -1 };
		SwingUtilities.invokeLater(() -> result[0] = new PageRangeDeleteDialog().showDialog(null, doc, settings));
		DeletePagesDialog form = null;
		for (int i = 0; i < 100 && form == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof DeletePagesDialog && w.isShowing()) {
					form = (DeletePagesDialog) w;
				}
			}
		}
		DeletePagesDialog shown = form;
		SwingUtilities.invokeAndWait(() -> shown.getCancelButton().doClick());
		for (int i = 0; i < 100 && result[0] == -1; i++) {
			Thread.sleep(100);
		}
		assertEquals(BaseDialog.CANCEL_RESULT, result[0]);
		assertEquals(3, doc.getPageCount());
	}

	/** With the dialog not to be shown, the stored range is deleted and OK is told. */
	@Test
	public void deletionWithoutTheDialogTellsOk() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages();
		DeletePagesSettings settings = new DeletePagesSettings();
		settings.setPageRange("2"); //$NON-NLS-1$
		settings.setPromptUser(false);
		int[] result = { -1 };
		SwingUtilities.invokeAndWait(() -> result[0] = new PageRangeDeleteDialog().showDialog(null, doc, settings));
		for (int i = 0; i < 100 && doc.getPageCount() == 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(BaseDialog.OK_RESULT, result[0]);
		assertEquals(2, doc.getPageCount());
	}
}
