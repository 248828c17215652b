/*
 * Drives the reader's main window through a freshly started ViewerController and checks its
 * toolbars, tabs and Preferences dialog. Each test writes blank-page PDFs into a temporary folder
 * with pdf, opens them with open (new toolbar chosen), may switch to the classic toolbar with
 * classic, then asserts on what is showing and where it lies. All Swing work runs on the event
 * thread. Calls that raise a modal question, menu or file chooser go through invokeLater, so the
 * test thread stays free to poll for the dialog with waitFor and answer it. Every window is
 * disposed after each test.
 */
package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.gui.PageNavigationBar;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window's toolbars and Preferences as its controller wires them: the classic toolbar
 * and the switch's question each way, the classic toolbar after read mode, after Close All and over
 * each tab, its tools within the window, its Next Page, its zoom box's separator and Actual Size,
 * the tabs listed once, the start screen's switch with the classic toolbar chosen, Open All from Folder under the new toolbar's Open arrow, and the OK and Cancel
 * buttons of Preferences. It needs a display (xvfb-run).
 */
public class ReaderToolbarsTest {

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so file names can repeat
	 * across tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Created anew in start for every test, so no preference or tab carries over from one test to
	 * the next.
	 */
	private ViewerController app;

	@BeforeEach
	public void start() throws Exception {
		// Reports the test as skipped, not failed, when no display exists, before any window is
		// built.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		app = new ViewerController(PDFStudioViewer.VERSION);
		// invokeAndWait blocks until startup has returned, so the main window exists before the
		// test body runs; the empty array means no file is given at start.
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
	}

	@AfterEach
	public void close() throws Exception {
		// Disposes dialogs as well as frames, so a question left open by a failing test cannot
		// block the next one.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	private static File pdf(File file) throws Exception {
		return pdf(file, 1);
	}

	/**
	 * Adds the given number of blank 612 x 792 point pages (8.5 x 11 inches at 72 points per
	 * inch), saves them to the file and returns the same file.
	 */
	private static File pdf(File file, int pages) throws Exception {
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < pages; i++) {
			doc.addBlankPage(612, 792);
		}
		doc.saveToFile(file.getPath());
		return file;
	}

	/** Shows the classic toolbar as chosen, as a window built then shows it. */
	private void classic(MainFrame frame) throws Exception {
		// The preference is set before showChosenToolbar, which shows the toolbar the preference
		// names; validate then lays the frame out so isShowing and bounds are current.
		SwingUtilities.invokeAndWait(() -> {
			app.getPreferences().setNewToolbar(false);
			frame.showChosenToolbar();
			frame.validate();
		});
	}

	/** Opens the file in the reader's window, as File > Open does, with the new toolbar shown. */
	private DocumentTabController open(File file) throws Exception {
		// One-element array, because the lambda run on the event thread cannot assign a local
		// variable of the test thread.
		DocumentTabController[] c = new DocumentTabController[1];
		SwingUtilities.invokeAndWait(() -> {
			// Setting the new toolbar before openFile makes each test start from the same toolbar,
			// whatever the stored settings hold.
			app.getPreferences().setNewToolbar(true);
			c[0] = app.openFile(null, file.getPath());
			c[0].getFrame().validate();
		});
		return c[0];
	}

	/**
	 * Depth-first, in component order: returns c itself when it matches, otherwise the first match
	 * among its descendants, or null when there is none.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a dialog showing a component of the type. */
	private static <T> T waitFor(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		// Polls at most 100 times, 100 ms apart (about 10 seconds), and stops after the first
		// round that finds a match.
		for (int i = 0; i < 100 && found.isEmpty(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Only dialogs on screen count. A window that is merely created, or already
					// hidden, is skipped.
					if (w instanceof JDialog && w.isShowing() && find(w, type) != null) {
						found.add(find(w, type));
					}
				}
			});
		}
		assertFalse(found.isEmpty(), "no dialog with " + type.getSimpleName()); //$NON-NLS-1$
		// When several dialogs match in the same round, the one earliest in Window.getWindows()
		// order is returned.
		return found.get(0);
	}

	@Test
	public void theClassicToolbarShowsItsButtonsAndTheSwitchAsksTheWayItGoes() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("classic.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		// invokeLater rather than invokeAndWait: flip shows a modal question, and invokeAndWait
		// would not return until it closed, leaving nothing free to answer it.
		SwingUtilities.invokeLater(frame.getDynamicPanel().getNavigationBar()::flip);
		JOptionPane question = waitFor(JOptionPane.class);
		assertEquals(LabelBundle.lookup.getString("SwitchBackPromptBody"), question.getMessage()); //$NON-NLS-1$
		// Setting the value of a pane shown by JOptionPane closes its dialog, just as clicking Yes
		// does.
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
		SwingUtilities.invokeAndWait(() -> {
			frame.validate();
			// After yes the classic layout shows: the window's Open button plus this tab's First
			// Page and Zoom In buttons.
			assertTrue(frame.getOpenButton().isShowing());
			assertTrue(c.getDocument().getToolbar().getFirstPageButton().isShowing());
			assertTrue(c.getDocument().getToolbar().getZoomInButton().isShowing());
		});
		// the classic toolbar's switch asks in the words of the new toolbar
		SwingUtilities.invokeLater(frame.getNewToolbarToggle()::flip);
		JOptionPane back = waitFor(JOptionPane.class);
		assertEquals(LabelBundle.lookup.getString("TryNewToolbarPromptBody"), back.getMessage()); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> back.setValue(JOptionPane.YES_OPTION));
	}

	@Test
	public void switchingBackFromTheClassicToolbarShowsThePageBoxInTheStatusBar() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("back.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		SwingUtilities.invokeLater(frame.getDynamicPanel().getNavigationBar()::flip);
		JOptionPane classic = waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> classic.setValue(JOptionPane.YES_OPTION));
		// Two switches with yes: new toolbar to classic, then back to new.
		SwingUtilities.invokeLater(frame.getNewToolbarToggle()::flip);
		JOptionPane back = waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> back.setValue(JOptionPane.YES_OPTION));
		SwingUtilities.invokeAndWait(() -> {
			frame.validate();
			Component box = c.getDocument().getToolbar().getPageNumberField();
			assertTrue(box.isShowing());
			// The page field must lie inside a PageNavigationBar, not merely be visible somewhere.
			assertNotNull(SwingUtilities.getAncestorOfClass(PageNavigationBar.class, box));
		});
	}

	@Test
	public void theClassicToolbarHasOnePageBoxAndZoomBoxForAFileOpenedAfterCloseAll() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("first.pdf").toFile())); //$NON-NLS-1$
		open(pdf(dir.resolve("second.pdf").toFile())); //$NON-NLS-1$
		File third = pdf(dir.resolve("third.pdf").toFile()); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		// The classic toolbar is chosen while both tabs are open, before Close All empties the
		// window.
		classic(frame);
		SwingUtilities.invokeAndWait(frame.getCloseAllItem()::doClick);
		SwingUtilities.invokeAndWait(() -> app.openFile(null, third.getPath()));
		SwingUtilities.invokeAndWait(() -> {
			// Exactly one text field in group 1 and one combo box in group 4; if reopening added a
			// second copy, a count would be 2.
			assertEquals(1, Arrays.stream(frame.getPanelList().get(1).getComponents()).filter(JTextField.class::isInstance).count());
			assertEquals(1, Arrays.stream(frame.getPanelList().get(4).getComponents()).filter(JComboBox.class::isInstance).count());
		});
	}

	@Test
	public void theClassicToolbarFollowsTheTabShown() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("first.pdf").toFile())); //$NON-NLS-1$
		NotesViewer first = c.getDocument();
		NotesViewer second = open(pdf(dir.resolve("second.pdf").toFile())).getDocument(); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		classic(frame);
		for (NotesViewer tab : new NotesViewer[] { first, second }) {
			// Switching and checking are separate event-thread calls, so events posted by the
			// switch are handled before the checks run.
			SwingUtilities.invokeAndWait(() -> frame.setActiveDocument(tab));
			SwingUtilities.invokeAndWait(() -> {
				frame.validate();
				// Each tab has its own toolbar, so the shown tab's page-count label and Last Page
				// button must be the ones on screen.
				assertTrue(tab.getToolbar().getPageCountLabel().isShowing());
				assertTrue(tab.getToolbar().getLastPageButton().isShowing());
			});
		}
	}

	@Test
	public void theClassicToolbarComesBackAfterReadMode() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("read.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		SwingUtilities.invokeAndWait(() -> {
			// the classic toolbar chosen, as a window built then shows it
			app.getPreferences().setNewToolbar(false);
			frame.showChosenToolbar();
			// Two clicks turn read mode on and then off again.
			frame.getEnableReadModeItem().doClick();
			frame.getEnableReadModeItem().doClick();
			frame.validate();
			assertTrue(frame.getOpenButton().isShowing());
			// The dynamic panel belongs to the new toolbar, so it must stay hidden once the
			// classic toolbar returns.
			assertFalse(frame.getDynamicPanel().isShowing());
		});
	}

	@Test
	public void theClassicToolbarShowsEveryToolWithinTheWindow() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("wide.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		// The size is fixed before the classic toolbar is shown, so the layout checked below is
		// made at this width.
		SwingUtilities.invokeAndWait(() -> frame.setSize(1280, 860));
		classic(frame);
		SwingUtilities.invokeAndWait(() -> {
			JRootPane root = frame.getRootPane();
			for (PageItem group : frame.getPanelList()) {
				for (Component tool : group.getComponents()) {
					if (tool.isShowing()) {
						// Each tool's bounds are converted from its group's coordinates to the
						// root pane's. A tool ending at x = 1300 in a 1264-pixel-wide root pane
						// would fail, and the message names it.
						assertTrue(SwingUtilities.convertRectangle(group, tool.getBounds(), root).getMaxX() <= root.getWidth(), tool.toString());
					}
				}
			}
		});
	}

	@Test
	public void theClassicToolbarsNextGoesFromPageOneToTwo() throws Exception {
		// Five pages, so Next Page has a page to go to.
		File file = pdf(dir.resolve("five.pdf").toFile(), 5); //$NON-NLS-1$
		// opened in a window started with the classic toolbar chosen
		classic((MainFrame) app.getMainFrame());
		DocumentTabController[] c = new DocumentTabController[1];
		// Opened directly rather than through open, which would choose the new toolbar again.
		SwingUtilities.invokeAndWait(() -> c[0] = app.openFile(null, file.getPath()));
		SwingUtilities.invokeAndWait(() -> c[0].getDocument().getToolbar().getNextPageButton().doClick());
		// Page numbers count from 1: one Next Page from page 1 gives 2.
		SwingUtilities.invokeAndWait(() -> assertEquals(2, c[0].getDocument().getCurrentPage()));
	}

	@Test
	public void theClassicZoomBoxDrawsItsSeparatorAsASeparator() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("zoom.pdf").toFile())); //$NON-NLS-1$
		classic(c.getFrame());
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<String> zoom = c.getDocument().getToolbar().getZoomCombo();
			int i = 0;
			// The items are typed as String, so the cast to Object lets the instanceof test for
			// the separator mixed into the list.
			while (!((Object) zoom.getItemAt(i) instanceof JSeparator)) {
				i++;
			}
			// The renderer must hand back the separator itself, not a cell that shows it as text.
			assertTrue(zoom.getRenderer().getListCellRendererComponent(new JList<String>(), zoom.getItemAt(i), i, false, false) instanceof JSeparator);
		});
	}

	@Test
	public void theClassicZoomBoxsActualSizeSetsTheZoomTo100() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("actual.pdf").toFile())); //$NON-NLS-1$
		classic(c.getFrame());
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<String> zoom = c.getDocument().getToolbar().getZoomCombo();
			// 25% is chosen first, so Actual Size must really change the zoom; had it already been
			// 100, the check would pass with no effect.
			zoom.setSelectedItem("25%"); //$NON-NLS-1$
			zoom.setSelectedItem(Localizer.bundle.getString("ActualSize")); //$NON-NLS-1$
			assertEquals(100, c.getDocument().getZoom(), 0.01);
		});
	}

	@Test
	public void theTabsAreListedOnceAboveTheDocument() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("first.pdf").toFile())); //$NON-NLS-1$
		open(pdf(dir.resolve("second.pdf").toFile())); //$NON-NLS-1$
		open(pdf(dir.resolve("third.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		SwingUtilities.invokeAndWait(() -> {
			// The tabs show in the tab toolbar while the tab pane's own tab area is off, so each
			// tab appears only once.
			assertTrue(frame.getTabToolbar().isShowing());
			assertFalse(frame.getTabPane().isShowTabArea());
			// full screen hides the strip's tabs
			frame.getTabPane().setShowTabArea(false);
			// The first scroll pane in the tab toolbar holds the tabs and must hide once the tab
			// area is turned off.
			assertFalse(find(frame.getTabToolbar(), JScrollPane.class).isVisible());
		});
	}

	@Test
	public void theStartScreensSwitchShowsTheClassicToolbarChosen() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("home.pdf").toFile())); //$NON-NLS-1$
		MainFrame frame = c.getFrame();
		classic(frame);
		SwingUtilities.invokeAndWait(() -> {
			// With every file closed, the window shows the start screen.
			frame.getCloseAllFilesItem().doClick();
			// Because the classic toolbar is chosen, the start screen's switch is off.
			assertFalse(frame.getHomeView().getToggleButton().isSelected());
			assertEquals(Localizer.AnnotationStrings.getString("TryTheNewXodo"), find(frame.getHomeView().getToggleButton(), JLabel.class).getText()); //$NON-NLS-1$
		});
	}

	@Test
	public void openAllFromFolderUnderTheNewToolbarsOpenArrowOpensTheFolder() throws Exception {
		// The folder holds a.pdf and b.pdf, which Open All from Folder should add beside
		// first.pdf.
		File folder = Files.createDirectory(dir.resolve("folder")).toFile(); //$NON-NLS-1$
		pdf(new File(folder, "a.pdf")); //$NON-NLS-1$
		pdf(new File(folder, "b.pdf")); //$NON-NLS-1$
		DocumentTabController c = open(pdf(dir.resolve("first.pdf").toFile())); //$NON-NLS-1$
		JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Component entry : c.getFrame().getDynamicPanel().getOpenButton().getMenuComponents()) {
				// Matched by the localized label; if several items share it, the last one is kept.
				if (entry instanceof JMenuItem && LabelBundle.lookup.getString("OpenAllFromFolder").equals(((JMenuItem) entry).getText())) { //$NON-NLS-1$
					item[0] = (JMenuItem) entry;
				}
			}
		});
		assertNotNull(item[0]);
		// invokeLater, since the item opens a modal file chooser that this thread must fill in.
		SwingUtilities.invokeLater(item[0]::doClick);
		JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
		List<String> names = new ArrayList<String>();
		// Rebuilds the list of file names each round, for up to about 10 seconds, until three tabs
		// have files; tabs with no file are not counted.
		for (int i = 0; i < 100 && names.size() < 3; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				names.clear();
				for (NotesViewer tab : c.getFrame().getTabbedDocuments()) {
					if (tab.getFile() != null) {
						names.add(tab.getFile().getName());
					}
				}
			});
		}
		// The tab already open comes first, then the folder's files in the order a, b.
		assertEquals(Arrays.asList("first.pdf", "a.pdf", "b.pdf"), names); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void preferencesShowOkAndCancelInsideTheDialog() throws Exception {
		DocumentTabController c = open(pdf(dir.resolve("prefs.pdf").toFile())); //$NON-NLS-1$
		// invokeLater, since Preferences opens as a modal dialog.
		SwingUtilities.invokeLater(c.getFrame().getPreferencesItem()::doClick);
		PreferencesDialog2 dialog = waitFor(PreferencesDialog2.class);
		// the pages the dialog loads once it is shown have loaded
		SwingUtilities.invokeAndWait(() -> { });
		// Flags for OK and Cancel, in that order, set on the event thread and asserted after the
		// dialog has closed.
		boolean[] inside = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			dialog.validate();
			// the panel the dialog lays out, which scrolls on a screen smaller than the dialog
			Container main = dialog.getMainPanel();
			// The area in the panel's own coordinates, starting at 0,0.
			Rectangle area = new Rectangle(main.getSize());
			int i = 0;
			for (JButton button : new JButton[] { dialog.getOkButton(), dialog.getCancelButton() }) {
				// Each button's bounds are converted to the panel's coordinates and must lie
				// wholly inside it; a button only partly inside fails.
				inside[i++] = area.contains(SwingUtilities.convertRectangle(button.getParent(), button.getBounds(), main));
			}
			// Cancel closes the dialog within the same call, so it never stays open while the
			// assertions run.
			dialog.getCancelButton().doClick();
		});
		assertTrue(inside[0], "OK"); //$NON-NLS-1$
		assertTrue(inside[1], "Cancel"); //$NON-NLS-1$
	}
}
