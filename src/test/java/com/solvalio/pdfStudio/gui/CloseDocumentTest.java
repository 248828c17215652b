package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

import com.solvalio.notes.AnnotationLayer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * File > Close of a document of the editor window. It needs a display (xvfb-run).
 */
public class CloseDocumentTest {

	@TempDir
	Path dir;

	private LookAndFeel before;

	@BeforeEach
	public void installLookAndFeel() throws Exception {
		before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
	}

	@AfterEach
	public void restoreLookAndFeel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		System.clearProperty("flatlaf.uiScale"); //$NON-NLS-1$
		UIManager.setLookAndFeel(before);
	}

	/** Another file opened after the close of the only document is the window's one tab. */
	@Test
	public void closedLastDocumentLeavesNoTab() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		DocumentActions window = open();
		File other = pdf("b.pdf"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			window.getAppSettings().getCloseItem().doClick();
			window.getSettingsStore().openFile(window.getDocument(), other.getPath());
		});
		assertEquals(1, window.getAppSettings().getDocumentCount());
		assertEquals(other, window.getDocument().getFile());
	}

	/** File > Close from the File view, with another document open, shows that document. */
	@Test
	public void closeFromFileViewShowsDocumentLeft() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		DocumentActions window = open();
		File first = window.getDocument().getFile();
		File other = pdf("b.pdf"); //$NON-NLS-1$
		RibbonTask fileTask = window.getMenuLayout().getRibbonModel().getFileTask();
		RibbonTask[] shown = new RibbonTask[1];
		SwingUtilities.invokeAndWait(() -> {
			window.getSettingsStore().openFile(window.getDocument(), other.getPath());
			window.getAppSettings().getRibbon().setSelectedTask(fileTask);
			window.getAppSettings().getCloseItem().doClick();
			shown[0] = window.getAppSettings().getRibbon().getSelectedTask();
		});
		assertFalse(shown[0] == fileTask, "the File view gives way to the document left"); //$NON-NLS-1$
		assertEquals(first, window.getDocument().getFile());
	}

	/**
	 * The Properties task a comment clicked on the page shows goes with the document closed, one of
	 * two.
	 */
	@Test
	public void propertiesTaskGoesWithItsDocument() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		DocumentActions window = open();
		File other = pdf("b.pdf"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> window.getSettingsStore().openFile(window.getDocument(), other.getPath()));
		Annotation square = (Annotation) window.getDocument().getDocumentReader().getPage(0).getAnnotations().get(0);
		boolean[] shown = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			click(window, square);
			shown[0] = propertiesShown(window);
			window.getAppSettings().getCloseItem().doClick();
			shown[1] = propertiesShown(window);
		});
		assertTrue(shown[0], "a selected comment shows the Properties task"); //$NON-NLS-1$
		assertFalse(shown[1], "the closed document's Properties task is gone"); //$NON-NLS-1$
	}

	/** The Properties task shows for the tab picked only while a comment of its document is selected. */
	@Test
	public void propertiesTaskFollowsTheTabPicked() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		DocumentActions window = open();
		Component first = window.getDocument();
		File other = pdf("b.pdf"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> window.getSettingsStore().openFile(window.getDocument(), other.getPath()));
		Component second = window.getDocument();
		Annotation square = (Annotation) window.getDocument().getDocumentReader().getPage(0).getAnnotations().get(0);
		boolean[] shown = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			click(window, square);
			window.getAppSettings().getTabPane().setSelectedComponent(first);
			shown[0] = propertiesShown(window);
			window.getAppSettings().getTabPane().setSelectedComponent(second);
			shown[1] = propertiesShown(window);
		});
		assertFalse(shown[0], "nothing is selected in the tab picked"); //$NON-NLS-1$
		assertTrue(shown[1], "the comment selected in the tab picked back shows the task"); //$NON-NLS-1$
	}

	/** A click on the comment on the document's first page, which selects it. */
	private static void click(DocumentActions window, Annotation comment) {
		Component c = AnnotationLayer.of((PageView) window.getDocument().getPagePanel(1)).getComponent(comment);
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
	}

	private static boolean propertiesShown(DocumentActions window) {
		return window.getAppSettings().getRibbon().isVisible(window.getAppSettings().getRibbonManager().getPropertiesGroup());
	}

	/** The editor window started as the program does, a file with a square comment open in it. */
	private DocumentActions open() throws Throwable {
		File file = pdf("a.pdf"); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// the start's survey answered before, as by a returning user: left up, it kept the keys from the tests that follow
		app.settings().setShowSurveyDialog(false);
		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			// a window already open so the one started is not the first (whose licence prompt waits for a click)
			app.getDocuments().add(new DocumentActions(app));
			app.startup(new String[0], System.currentTimeMillis());
			window[0] = (DocumentActions) app.getDocuments().lastElement();
			app.openFile(window[0].getDocument(), file.getPath());
		});
		return window[0];
	}

	private File pdf(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		try (PDDocument d = new PDDocument()) {
			PDPage page = new PDPage();
			d.addPage(page);
			PDAnnotationSquareCircle square = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
			square.setRectangle(new PDRectangle(100, 400, 200, 200));
			page.getAnnotations().add(square);
			d.save(file);
		}
		return file;
	}
}
