/*
 * Two tests drive the editor's HTML export against a one-page PDF written to a temporary folder.
 * The first opens the file in an editor window of a small StudioApp subclass and sends the
 * "SaveAsHTML" command. It then polls the open windows on the event thread, answering each dialog,
 * until a MessageDialog appears, and labels collects that dialog's text. The second runs the batch
 * HTML export over the file beside an existing page.html and checks that the old output is left as
 * it was. Both tests replace the look and feel, dispose every window at the end, and restore the
 * earlier look and feel.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * Convert To > HTML (reflowable) goes through the conversion SDK, which this build lacks: the
 * window shows the converter's reason, as the Word, Excel and PowerPoint conversions do. It needs
 * a display (xvfb-run).
 */
public class HtmlConversionTest {

	@Test
	public void reflowableHtmlShowsTheConvertersReason(@TempDir Path dir) throws Throwable {
		// The test is skipped rather than failed where no screen exists, because it shows real
		// windows.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("page.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		// 612 by 792 points is a US Letter page (8.5 by 11 inches at 72 points per inch).
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		// Kept so that the look and feel that LookAndFeels.install replaces can be put back at the
		// end, leaving later tests unaffected.
		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		// The anonymous subclass adds open(), which builds a DocumentActions and registers it in
		// getDocuments(), so the app tracks the window as one of its own.
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		// The app's settings are initialised before any window is built on the event thread.
		app.settings().initializeApp(app);
		// A one-element array lets the event-thread lambda hand the window back, since a lambda
		// can capture only effectively final locals.
		DocumentActions[] window = new DocumentActions[1];
		// invokeAndWait makes sure the window is shown and the file opened before the command is
		// sent.
		SwingUtilities.invokeAndWait(() -> {
			window[0] = app.open();
			window[0].getAppSettings().setVisible(true);
			app.openFile(window[0].getDocument(), pdf.getPath());
		});
		// Convert > HTML; its dialog answered with Reflowable HTML, the unregistered copy's notice
		// with Continue
		SwingUtilities.invokeLater(() -> window[0].actionPerformed(new ActionEvent(window[0], ActionEvent.ACTION_PERFORMED, "SaveAsHTML"))); //$NON-NLS-1$
		// Null means no MessageDialog has been seen yet, and the loop below keeps polling while it
		// stays null.
		String[] message = new String[1];
		// Up to 300 passes of 100 ms each, about 30 seconds, ending early once a message is
		// captured.
		for (int i = 0; i < 300 && message[0] == null; i++) {
			Thread.sleep(100);
			// Windows are inspected and clicked on the event thread, because Swing components must
			// be touched there.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Window.getWindows also returns hidden and disposed windows, so those are
					// skipped.
					if (!w.isShowing()) {
						continue;
					}
					// One pass can meet several of these dialogs, and the chain is answered step
					// by step over successive passes: format choice, then the evaluation notice,
					// then the message.
					if (w instanceof ExportFormatDialog) {
						((ExportFormatDialog) w).getReflowRadio().doClick();
						((ExportFormatDialog) w).getOkButton().doClick();
					} else if (w instanceof EvaluationWarningDialog) {
						((EvaluationWarningDialog) w).getContinueButton().doClick();
					} else if (w instanceof MessageDialog) {
						// All label text nested in the dialog is captured. Disposing the dialog
						// ends the wait and stops it from staying modal.
						message[0] = labels(w);
						w.dispose();
					}
				}
			});
		}
		// Every window, the editor included, is disposed before the look and feel is restored.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		// On failure the captured text is shown, or "null" when no message came within the wait.
		assertTrue(message[0] != null && message[0].contains("not available"), String.valueOf(message[0])); //$NON-NLS-1$
	}

	@Test
	public void failedBatchHtmlKeepsTheExistingOutput(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("page.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());
		// An existing export with known content, so that an overwrite by the failed conversion
		// would show.
		File html = dir.resolve("page.html").toFile(); //$NON-NLS-1$
		java.nio.file.Files.writeString(html.toPath(), "earlier export"); //$NON-NLS-1$

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		// The settings are initialised before the batch is started against a window of this app.
		app.settings().initializeApp(app);
		// Batch HTML, reflowable, beside the source and overwriting; the results box left out
		HtmlExportBatch batch = new HtmlExportBatch() {
			// This is left empty so that no dialog of the batch is shown during the test.
			@Override
			protected void showDialog(Window parent) {
			}

			@Override
			protected void showResults(java.util.Map<String, ? extends Object> failures, int nFailed, int nSucceeded) {
			}
		};
		// The batch is started and the reflow option clicked before runBatch is called, so the
		// batch reads that choice.
		SwingUtilities.invokeAndWait(() -> {
			batch.start(app.open());
			((HtmlBatchPanel) batch.getExportPanel()).getReflowButton().doClick();
		});
		// the conversion SDK is missing here, so the file fails
		batch.runBatch(ProgressDialog.create(null), new java.util.Vector<File>(java.util.List.of(pdf)), null, true);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		// The text is compared byte for byte, so a truncated or replaced file fails as well.
		assertTrue(html.exists() && "earlier export".equals(java.nio.file.Files.readString(html.toPath()))); //$NON-NLS-1$
		// Exactly two entries, page.pdf and page.html, means the failed run left no extra file
		// behind. The listing is printed when it fails.
		assertTrue(java.util.Arrays.asList(dir.toFile().list()).size() == 2, java.util.Arrays.toString(dir.toFile().list()));
	}

	/**
	 * Joins the texts of all JLabels under c, depth first in component order, with no separator;
	 * labels with null text add nothing. A matched JLabel is not descended into. For example, a
	 * panel holding label "A" and a sub-panel with label "B" gives "AB".
	 */
	private static String labels(Container c) {
		StringBuilder text = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText() != null) {
				text.append(((JLabel) child).getText());
			} else if (child instanceof Container) {
				text.append(labels((Container) child));
			}
		}
		return text.toString();
	}
}
