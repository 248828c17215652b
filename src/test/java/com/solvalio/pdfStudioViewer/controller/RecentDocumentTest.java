package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;

/**
 * A recent document opens from its whole path, not from the working directory: the start screens
 * open their entries through tryOpenDocument. A file open in an editor window is among the recent
 * documents once the window closes, and a file closed with File > Close once its tab closes, on the
 * editor's start screen too. A file the reader opens is listed under File > Open Recent, there and
 * after a restart, and on its start screen after File > Close All. It needs a display (xvfb-run).
 */
public class RecentDocumentTest {

	@Test
	public void recentEntryOpensItsFileFromAnotherFolder(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = Files.createDirectory(dir.resolve("elsewhere")).resolve("recent.pdf").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		ViewerController app = new ViewerController(PDFStudioViewer.VERSION);
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
		RecentDocList recent = app.getPreferences().getUserSession();
		recent.addRecentFile(pdf);
		// later, as the click on the entry does: a wrong path stops at the error message
		SwingUtilities.invokeLater(() -> app.tryOpenDocument(null, recent.getAction(0), true));
		File[] opened = new File[1];
		for (int i = 0; i < 100 && opened[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Object c : app.getDocuments()) {
					PdfDocumentReader reader = ((DocumentTabController) c).getDocument().getDocumentReader();
					if (reader != null) {
						opened[0] = ((FileSource) reader.getPDFSource()).getFile();
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		assertEquals(pdf.getAbsoluteFile(), opened[0]);
	}

	@Test
	public void fileOpenInTheEditorIsRecentAfterItsWindowCloses(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("three.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		SwingUtilities.invokeAndWait(() -> {
			DocumentActions window = app.open();
			window.getAppSettings().setVisible(true);
			app.openFile(window.getDocument(), pdf.getPath());
			// as the window's close button does, with another window to follow (the program goes on)
			app.closeSessionWindow(window, true);
		});
		UIManager.setLookAndFeel(before);
		assertEquals(pdf.getAbsoluteFile(), app.settings().getUserSession().getFile());
	}

	/**
	 * One start of the reader in a JVM of its own (the settings folder is fixed when the settings
	 * class loads): opens the files named as the command line does, prints the window's File >
	 * Open Recent entries and saves the settings as Exit does.
	 */
	public static class Start {
		public static void main(String[] args) throws Throwable {
			ViewerController app = new ViewerController(PDFStudioViewer.VERSION);
			SwingUtilities.invokeAndWait(() -> app.startup(args, System.currentTimeMillis()));
			// the start's files open once the window has opened
			SwingUtilities.invokeAndWait(() -> {
			});
			SwingUtilities.invokeAndWait(() -> {
				MainFrame frame = ((DocumentTabController) app.getDocuments().get(0)).getFrame();
				if (frame.getFileMenu().isMenuComponent(frame.getRecentFilesMenu())) {
					for (Component item : frame.getRecentFilesMenu().getMenuComponents()) {
						System.out.println("recent=" + ((JMenuItem) item).getText()); //$NON-NLS-1$
					}
				}
				app.saveSettings(null);
			});
			System.exit(0);
		}
	}

	private static String start(Path home, String... files) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), //$NON-NLS-1$ //$NON-NLS-2$
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), Start.class.getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		command.addAll(Arrays.asList(files));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return Arrays.stream(out.split("\\R")).filter(line -> line.startsWith("recent=")).findFirst().orElse(out); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void fileOpenedInTheReaderIsUnderOpenRecentAfterARestart(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("opened.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		Path home = Files.createDirectory(dir.resolve("home")); //$NON-NLS-1$
		assertEquals("recent=" + pdf.getAbsolutePath(), start(home, pdf.getPath())); //$NON-NLS-1$
		assertEquals("recent=" + pdf.getAbsolutePath(), start(home)); //$NON-NLS-1$
	}

	@Test
	public void fileClosedWithFileCloseIsRecent(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("closed.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		File[] recent = new File[1];
		SwingUtilities.invokeAndWait(() -> {
			DocumentActions window = app.open();
			window.getAppSettings().setVisible(true);
			app.openFile(window.getDocument(), pdf.getPath());
			// File > Close, the window stays open
			window.actionPerformed(new java.awt.event.ActionEvent(window, java.awt.event.ActionEvent.ACTION_PERFORMED, "Close")); //$NON-NLS-1$
			recent[0] = app.settings().getUserSession().getFile();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertEquals(pdf.getAbsoluteFile(), recent[0]);
	}

	@Test
	public void fileClosedWithFileCloseIsUnderTheStartScreensRecentDocuments(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("listed.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		Object[] first = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			DocumentActions window = app.open();
			window.getAppSettings().setVisible(true);
			app.openFile(window.getDocument(), pdf.getPath());
			// File > Close, the window stays open
			window.actionPerformed(new java.awt.event.ActionEvent(window, java.awt.event.ActionEvent.ACTION_PERFORMED, "Close")); //$NON-NLS-1$
			javax.swing.ListModel<?> listed = window.getMenuLayout().getStartView().getStartPanel().getRecentDocumentsList().getModel();
			first[0] = listed.getSize() > 0 ? ((com.solvalio.pdfStudio.util.RecentFileAction) listed.getElementAt(0)).getFile() : null;
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertEquals(pdf.getAbsoluteFile(), first[0]);
	}

	@Test
	public void filesOpenedInTheReaderAreOnItsStartScreenNewestFirstAfterCloseAll(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		ViewerController app = new ViewerController(PDFStudioViewer.VERSION);
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
		List<File> opened = new ArrayList<File>();
		for (String name : new String[] { "one.pdf", "two.pdf", "three.pdf" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File pdf = dir.resolve(name).toFile();
			PdfDocument doc = new PdfDocument();
			doc.addBlankPage(612, 792);
			doc.saveToFile(pdf.getPath());
			SwingUtilities.invokeAndWait(() -> app.openFile(null, pdf.getPath()));
			opened.add(0, pdf.getAbsoluteFile());
		}
		List<File> listed = new ArrayList<File>();
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = ((DocumentTabController) app.getDocuments().get(0)).getFrame();
			frame.getCloseAllFilesItem().doClick(0);
			JTable recent = table(frame.getHomeView());
			for (int row = 0; row < 3 && row < recent.getRowCount(); row++) {
				listed.add(((com.solvalio.pdfStudio.util.RecentFileAction) recent.getValueAt(row, 1)).getFile());
			}
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		assertEquals(opened, listed);
	}

	private static JTable table(Component c) {
		if (c instanceof JTable) {
			return (JTable) c;
		}
		for (Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0]) {
			JTable found = table(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
