package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.FileChooserService;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.gui.ribbon.StartPanel;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;
import com.solvalio.redaction.RedactionJobTest;

/**
 * The editor window started with two files shows a tab for each, and its File view gives way to a
 * document opened from it and to Escape. It needs a display (xvfb-run).
 */
public class EditorTabsTest {

	@TempDir
	Path dir;

	private LookAndFeel before;

	private DocumentActions window;

	private DocumentTabbedPane tabs;

	/** The editor's window started with two files, once both are open in tabs and the second is loaded. */
	@BeforeEach
	public void start() throws Throwable {
		before = UIManager.getLookAndFeel();
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeels.install(""); //$NON-NLS-1$
		String[] files = { pdf("f0.pdf").getPath(), pdf("f1.pdf").getPath() }; //$NON-NLS-1$ //$NON-NLS-2$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// the start's survey answered before, as by a returning user: left up, it kept the keys from the tests that follow
		app.settings().setShowSurveyDialog(false);
		SwingUtilities.invokeAndWait(() -> {
			// a window already open, so the one started is not the first (whose licence prompt waits for a click)
			DocumentActions first = new DocumentActions(app);
			app.getDocuments().add(first);
			window = app.createWindow(files, false);
			// files on the command line show the viewer, as the program's start does
			window.selectViewerTask(true);
			// gone again, so its empty tab is not the one a new document is put in
			app.getDocuments().remove(first);
			tabs = window.getAppSettings().getTabPane();
		});
		for (int i = 0; i < 100 && (tabs.getTabCount() < 2 || window.getActiveDocument().getDocumentReader() == null
				|| ((NotesViewer) tabs.getComponentAt(1)).getFile() == null); i++) {
			Thread.sleep(100);
		}
	}

	/** The look and feel, the display scale and the file dialogs go back, for the tests that follow. */
	@AfterEach
	public void restore() throws Exception {
		FileDialogUtils.installFileChooser(null);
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
		click(tab, 0, MouseEvent.BUTTON1);
	}

	/** A click of the button on the tab with the keys held (Ctrl, Shift); the right button's press asks for a menu. */
	private void click(int tab, int keys, int button) throws Exception {
		int down = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tabs.getBoundsAt(tab);
			Window frame = window.getAppSettings();
			Point p = SwingUtilities.convertPoint(tabs, (int) r.getCenterX(), (int) r.getCenterY(), frame);
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, keys | down, p.x, p.y, 1, button == MouseEvent.BUTTON3, button));
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, 0, keys, p.x, p.y, 1, false, button));
		});
	}

	/** A right-click on a tab shows the tab menu for that tab: on the last one, none lies to its right. */
	@Test
	public void rightClickShowsTheTabMenu() throws Exception {
		click(0);
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(window.getAppSettings().getTabPopupMenu().isShowing());
			assertSame(tabs.getComponentAt(1), window.getActiveDocument());
			assertFalse(window.getAppSettings().getCloseAllToRightItem().isEnabled());
		});
	}

	/** Ctrl-click on the other tab marks it with the one shown, for Print Selected and Compare Side By Side; a plain click clears the marks, as a right-click on a tab not marked does. */
	@Test
	public void ctrlClickMarksTabs() throws Exception {
		click(0);
		click(1, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of(0, 1), List.copyOf(tabs.getMarkedTabs()));
			assertTrue(window.getAppSettings().getPrintSelectedItem().isVisible());
			assertTrue(window.getAppSettings().getPopupCompareSideBySideItem().isEnabled());
			window.getAppSettings().getTabPopupMenu().setVisible(false);
		});
		click(0);
		SwingUtilities.invokeAndWait(() -> assertTrue(tabs.getMarkedTabs().isEmpty()));
		// a right-click on the tab not marked drops the marks, and a Ctrl-click marks anew
		click(1, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		click(1, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> window.getAppSettings().getTabPopupMenu().setVisible(false));
		click(0, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> assertEquals(List.of(0, 1), List.copyOf(tabs.getMarkedTabs())));
	}

	/** A middle click closes the tab shown; the tab marked with it by a Ctrl-click keeps its mark, now one place to the left. */
	@Test
	public void closingATabKeepsTheMarksOnTheirDocuments() throws Throwable {
		File picked = pdf("picked.pdf"); //$NON-NLS-1$
		pick(picked);
		SwingUtilities.invokeAndWait(() -> click(window.getMenuLayout().getStartView().getPanel().getFromComputerButton()));
		for (int i = 0; i < 100 && tabs.getTabCount() < 3; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> window.selectViewerTask(true));
		click(0);
		click(2, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of(0, 2), List.copyOf(tabs.getMarkedTabs()));
			Rectangle r = tabs.getBoundsAt(0);
			Window frame = window.getAppSettings();
			Point p = SwingUtilities.convertPoint(tabs, (int) r.getCenterX(), (int) r.getCenterY(), frame);
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON2_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON2));
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON2));
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON2));
		});
		for (int i = 0; i < 50 && tabs.getTabCount() > 2; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, tabs.getTabCount());
			assertEquals(picked, ((NotesViewer) tabs.getComponentAt(1)).getFile());
			assertEquals(List.of(1), List.copyOf(tabs.getMarkedTabs()));
		});
	}

	/** Compare Side By Side of the ribbon, after a Ctrl-click on the other tab, compares its document in the tab shown and closes its tab. */
	@Test
	public void compareSideBySideOfTheTabsMarked() throws Exception {
		File shown = ((NotesViewer) tabs.getComponentAt(0)).getFile();
		click(0);
		click(1, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> window.getAppSettings().getCompareSideBySideItem().doClick());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, tabs.getTabCount());
			assertEquals(shown, window.getActiveDocument().getFile());
		});
	}

	/** With both documents changed, Save Selected of the tab clicked saves its document alone, Save All the other in its file too. */
	@Test
	public void saveSelectedSavesTheTabClicked() throws Exception {
		NotesViewer[] viewers = { (NotesViewer) tabs.getComponentAt(0), (NotesViewer) tabs.getComponentAt(1) };
		click(0);
		SwingUtilities.invokeAndWait(() -> {
			viewers[0].markModified();
			viewers[1].markModified();
		});
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeLater(() -> window.getAppSettings().getSaveSelectedItem().doClick());
		continueWithWatermark(() -> !viewers[1].hasChanges());
		SwingUtilities.invokeAndWait(() -> assertTrue(viewers[0].hasChanges()));
		click(1);
		SwingUtilities.invokeLater(() -> window.getAppSettings().getSaveAllItemAlt().doClick());
		continueWithWatermark(() -> !viewers[0].hasChanges());
	}

	/** The unregistered copy's notice on a save answered "continue with the watermark" until the check holds. */
	private static void continueWithWatermark(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof EvaluationWarningDialog) {
						((EvaluationWarningDialog) w).getContinueButton().doClick();
					}
				}
			});
		}
		assertTrue(done.getAsBoolean(), "saved in its file, with no file dialog"); //$NON-NLS-1$
	}

	/** Open in New Window of the tab clicked moves its document alone into one new window. */
	@Test
	public void openInNewWindowMovesTheTabClicked() throws Exception {
		File moved = ((NotesViewer) tabs.getComponentAt(1)).getFile();
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> window.getAppSettings().getOpenInNewWindowItem().doClick());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, tabs.getTabCount());
			assertEquals(2, window.getSettingsStore().getDocuments().size());
			DocumentActions opened = (DocumentActions) window.getSettingsStore().getDocuments().get(1);
			assertEquals(1, opened.getAppSettings().getTabPane().getTabCount());
			assertEquals(moved, opened.getDocument().getFile());
		});
	}

	/** Email Selected hands the document of the tab clicked to the mail command of the preferences, Email All each tab's and shows the tab shown before. */
	@Test
	public void emailSelectedMailsTheTabClicked() throws Exception {
		File sent = dir.resolve("sent").toFile(); //$NON-NLS-1$
		sent.mkdir();
		window.getSettingsStore().getPreferences().setEmailPref("CustomMail"); //$NON-NLS-1$
		window.getSettingsStore().getPreferences().setEmailCommand("cp -t " + sent); //$NON-NLS-1$
		click(0);
		click(1, 0, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> window.getAppSettings().getEmailSelectedItem().doClick());
		for (int i = 0; i < 50 && sent.list().length < 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("f1.pdf"), List.of(sent.list())); //$NON-NLS-1$
		click(0);
		SwingUtilities.invokeAndWait(() -> window.getAppSettings().getEmailAllItem().doClick());
		for (int i = 0; i < 50 && sent.list().length < 2; i++) {
			Thread.sleep(100);
		}
		assertTrue(new File(sent, "f0.pdf").isFile()); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> assertSame(tabs.getComponentAt(0), window.getActiveDocument(), "the tab shown before")); //$NON-NLS-1$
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
		giveKeys(window.getActiveDocument());
		int tab = tabs.getSelectedIndex();
		RedactionJobTest.press(KeyEvent.VK_PAGE_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(tab, tabs.getSelectedIndex());
			assertEquals(2, window.getActiveDocument().getCurrentPage());
		});
	}

	/** File > Start > From Computer shows the file picked in its new tab. */
	@Test
	public void fromComputerShowsTheDocument() throws Throwable {
		File picked = pdf("picked.pdf"); //$NON-NLS-1$
		pick(picked);
		SwingUtilities.invokeAndWait(() -> click(window.getMenuLayout().getStartView().getPanel().getFromComputerButton()));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(picked, window.getActiveDocument().getFile());
			assertNotSame(window.getMenuLayout().getRibbonModel().getFileTask(), window.getAppSettings().getRibbon().getSelectedTask());
		});
	}

	/** File > Create > From Image shows the document made of the image picked in its new tab. */
	@Test
	public void fromImageShowsTheDocument() throws Throwable {
		File picked = dir.resolve("r.png").toFile(); //$NON-NLS-1$
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", picked); //$NON-NLS-1$
		pick(picked);
		SwingUtilities.invokeAndWait(() -> click(window.getMenuLayout().getStartView().getPanel().getFromImageButton()));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(3, window.getAppSettings().getTabPane().getTabCount());
			assertNotNull(window.getActiveDocument().getDocumentReader());
			assertNotSame(window.getMenuLayout().getRibbonModel().getFileTask(), window.getAppSettings().getRibbon().getSelectedTask());
		});
	}

	/** Escape in the File view shows the document open, with the keys; with none open the File view stays. */
	@Test
	public void escapeShowsTheDocumentOpen() throws Throwable {
		escapeInFileView();
		assertSame(window.getAppSettings().getRibbon().getTask(1), window.getAppSettings().getRibbon().getSelectedTask(), "the document is shown"); //$NON-NLS-1$
		assertSame(window.getActiveDocument(), RedactionJobTest.focusOwner(c -> c == window.getActiveDocument()), "the document has the keys"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			window.getAppSettings().getCloseItem().doClick();
			window.getAppSettings().getCloseItem().doClick();
		});
		escapeInFileView();
		assertSame(window.getMenuLayout().getRibbonModel().getFileTask(), window.getAppSettings().getRibbon().getSelectedTask(), "with no document the File view stays"); //$NON-NLS-1$
	}

	/** Escape pressed in the File view, which has the keys once a click on File shows it. */
	private void escapeInFileView() throws Exception {
		StartPanel panel = window.getMenuLayout().getStartView().getStartPanel();
		SwingUtilities.invokeAndWait(() -> window.selectHomeTask(true));
		assertSame(panel, giveKeys(panel));
		RedactionJobTest.press(KeyEvent.VK_ESCAPE, 0);
	}

	/**
	 * The keys asked for the component until it has them, as a click on it gives them: a focus
	 * request of the steps before, such as the closes' for the empty tab, may still be on its way.
	 * Returns the owner of the keys after.
	 */
	private static Component giveKeys(Component c) throws Exception {
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 30 && focus.getFocusOwner() != c; i++) {
			SwingUtilities.invokeAndWait(c::requestFocus);
			Thread.sleep(100);
		}
		return focus.getFocusOwner();
	}

	/** The File view up, as a click on File shows it, and its file dialogs answered with the file. */
	private void pick(File file) throws Exception {
		SwingUtilities.invokeAndWait(() -> window.selectHomeTask(true));
		FileDialogUtils.installFileChooser(new FileChooserService() {
			public File chooseFileWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions, String defaultExtension) {
				return file;
			}

			public File chooseFileWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter, String defaultExtension) {
				return file;
			}

			public File[] chooseFilesWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions) {
				return new File[] { file };
			}

			public File[] chooseFilesWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter) {
				return new File[] { file };
			}

			public boolean isNativeDialogEnabled() {
				return true;
			}
		});
	}

	/** A click on a button of the File view, which acts on the release. */
	private static void click(StartPanel.TaskLabel button) {
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
	}

	/** A three-page file of the given name. */
	private File pdf(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		PdfDocument doc = new PdfDocument();
		for (int p = 0; p < 3; p++) {
			doc.addBlankPage(612, 792);
		}
		doc.saveToFile(file.getPath());
		return file;
	}
}
