/*
 * Opens a three-page file in an editor window and checks how the page dialogs treat out-of-range
 * or current-page choices. nineIsRefused sends a command, waits through showing for the dialog of
 * the given class, sets its range panel to a typed range of 9 and presses OK. It then looks for
 * the page range warning with says. The three refusal tests differ only in the command and the
 * getters passed in. The last test extracts the current page with deletion and waits for a second
 * tab and a two-page source. Each test disposes all windows and restores the look and feel in a
 * finally block.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Function;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;

/**
 * A page range past the last page, typed in the page dialogs of an editor window, is refused with
 * the page range warning, the dialog left open.
 */
public class PageRangeRefusedTest {

	/**
	 * JUnit injects a fresh temporary folder for each test, so every test writes its own
	 * three.pdf.
	 */
	@TempDir
	Path dir;

	// an editor window of the program showing a file of three pages, as the program opens it
	private DocumentActions editorShowingThreePages() throws Throwable {
		File pdf = dir.resolve("three.pdf").toFile(); //$NON-NLS-1$
		PdfDocument made = new PdfDocument();
		for (int i = 0; i < 3; i++) {
			made.addBlankPage(612, 792);
		}
		made.saveToFile(pdf.getPath());
		// The look and feel is replaced here, and each caller saves the previous one beforehand
		// and restores it afterwards.
		com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(""); //$NON-NLS-1$
		// open() registers the window in getDocuments(), as the program does for its own windows.
		var app = new StudioApp(com.solvalio.pdfStudio.pub.PDFStudio.VERSION) {
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		// A one-element array carries the window out of the event-thread lambda.
		DocumentActions[] window = new DocumentActions[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			window[0] = app.open();
			window[0].getAppSettings().setVisible(true);
			app.openFile(window[0].getDocument(), pdf.getPath());
		});
		return window[0];
	}

	/**
	 * Polls up to 100 times at 100 ms intervals, about 10 seconds, returning the first showing
	 * window of the class. It throws an AssertionError naming the class when none appears.
	 */
	private static Window showing(Class<?> kind) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			for (Window w : Window.getWindows()) {
				if (kind.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(kind.getSimpleName() + " not shown"); //$NON-NLS-1$
	}

	/**
	 * Returns true when any JLabel in the tree contains the text, searching sub-containers
	 * recursively. String.valueOf turns a null label text into "null" instead of throwing. &&
	 * binds tighter than ||, so each label is tested before any descent.
	 */
	private static boolean says(java.awt.Container c, String text) {
		for (java.awt.Component x : c.getComponents()) {
			if (x instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) x).getText()).contains(text)
					|| x instanceof java.awt.Container && says((java.awt.Container) x, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the window's command, types 9 as the range of the dialog it opens and presses OK: true
	 * when the page range warning is shown and the dialog stays open.
	 */
	private <D extends Window> boolean nineIsRefused(String command, Class<D> kind, Function<D, PageRangePanel> range,
			Function<D, javax.swing.JButton> ok) throws Throwable {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowingThreePages();
		// invokeLater keeps the test thread free while the command's modal dialog blocks inside
		// the event thread.
		javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, command)));
		D dialog = kind.cast(showing(kind));
		// The range mode is selected before the field is filled. Nine is past the third and last
		// page. invokeLater is used because OK raises a modal warning.
		javax.swing.SwingUtilities.invokeLater(() -> {
			range.apply(dialog).getRangeCombo().setSelectedItem(PageRangeEditor.RANGE_COMMAND);
			range.apply(dialog).getRangeField().setText("9"); //$NON-NLS-1$
			ok.apply(dialog).doClick();
		});
		try {
			Window warning = showing(MessageDialog.class);
			// The expected text is read from the same resource bundle the program uses, so the
			// check holds in any locale.
			boolean told = says(warning, Localizer.AnnotationStrings.getString("PrintPageRangeError")); //$NON-NLS-1$
			// Only the warning is closed, so that the next line can see whether the page dialog is
			// still open.
			javax.swing.SwingUtilities.invokeAndWait(warning::dispose);
			return told && dialog.isShowing();
		} finally {
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
			javax.swing.UIManager.setLookAndFeel(before);
		}
	}

	@Test
	public void rotatePagesRefusesARangePastTheLastPage() throws Throwable {
		// The method references pick the range panel and OK button of this dialog class.
		assertTrue(nineIsRefused(DocumentActions.ROTATE_PAGES, RotatePageDialog.class, RotatePageDialog::getPageSelector,
				RotatePageDialog::getOkButton));
	}

	@Test
	public void extractPagesRefusesARangePastTheLastPage() throws Throwable {
		assertTrue(nineIsRefused("ExtractPages", ExtractPagesForm.class, ExtractPagesForm::getPageRangePanel, //$NON-NLS-1$
				ExtractPagesForm::getOkButton));
	}

	@Test
	public void pageImageExportRefusesARangePastTheLastPage() throws Throwable {
		assertTrue(nineIsRefused("ExportImagesPNG", ExportFormatDialog.class, ExportFormatDialog::getDestinationPanel, //$NON-NLS-1$
				ExportFormatDialog::getOkButton));
	}

	/** Extract Pages of the current page, with Delete Pages, opens that page alone and deletes it alone. */
	@Test
	public void extractPagesOfTheCurrentPageTakesAndDeletesThatPage() throws Throwable {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		javax.swing.LookAndFeel before = javax.swing.UIManager.getLookAndFeel();
		DocumentActions window = editorShowingThreePages();
		try {
			// The source document is kept to watch its page count drop from 3 to 2 after deletion.
			com.solvalio.pdf.dom.IPDFDocument source = window.getDocument().getDocument();
			javax.swing.SwingUtilities.invokeLater(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, "ExtractPages"))); //$NON-NLS-1$
			ExtractPagesForm dialog = (ExtractPagesForm) showing(ExtractPagesForm.class);
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				dialog.getPageRangePanel().getRangeCombo().setSelectedItem(PageRangeEditor.CURRENT_COMMAND);
				dialog.getDeleteOption().setSelected(true);
				dialog.getOkButton().doClick();
			});
			javax.swing.JTabbedPane tabs = window.getAppSettings().getTabPane();
			// Waits up to about 10 seconds until there is a second tab, the source has lost a
			// page, and the new tab has a title.
			for (int i = 0; i < 100 && (tabs.getTabCount() < 2 || source.getPageCount() == 3 || tabs.getTitleAt(1).isEmpty()); i++) {
				Thread.sleep(100);
			}
			// The new tab is named from the source's base name "three" with a suffix; the title is
			// printed on failure.
			assertTrue(tabs.getTitleAt(1).startsWith("three_1"), tabs.getTitleAt(1)); //$NON-NLS-1$
			assertEquals(2, source.getPageCount());
		} finally {
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
			javax.swing.UIManager.setLookAndFeel(before);
		}
	}
}
