package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.TextTool;
import com.solvalio.pdfStudio.gui.dynamic.OpenFileButton;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.viewer.panels.common.AbstractLayersPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window as its controller wires it, on PDFs written here: the layers pane, copying
 * selected text, Save after filling a field, opening from the start screen, the page field, the
 * zoom box, the view items, the toolbar switch, the stored toolbar choice and the page size in the
 * status bar. It needs a display (xvfb-run).
 */
public class ReaderWindowTest {

	@TempDir
	Path dir;

	private ViewerController app;

	@BeforeEach
	public void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		app = new ViewerController(PDFStudioViewer.VERSION);
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
	}

	@AfterEach
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
	}

	/** Writes a one-page PDF (Helvetica as F1) with the given page content and extra objects from 6 0 R on. */
	private File pdf(String name, String catalogExtra, String pageExtra, String content, String... objects) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList("<< /Type /Catalog /Pages 2 0 R " + catalogExtra + " >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R " + pageExtra + " >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")); //$NON-NLS-1$
		all.addAll(Arrays.asList(objects));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.5\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		StringBuilder xref = new StringBuilder("xref\n0 " + (all.size() + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < all.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			out.write(((i + 1) + " 0 obj\n" + all.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (all.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private File textPdf(String name) throws Exception {
		return pdf(name, "", "/Resources << /Font << /F1 5 0 R >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"BT /F1 24 Tf 72 700 Td (alpha bravo charlie delta) Tj 0 -40 Td (alpha bravo charlie delta) Tj 0 -40 Td (alpha bravo charlie delta) Tj ET"); //$NON-NLS-1$
	}

	/** Opens the file in the reader's window, as File > Open does, and waits until it is loaded. */
	private DocumentTabController open(File file) throws Exception {
		DocumentTabController[] c = new DocumentTabController[1];
		SwingUtilities.invokeAndWait(() -> c[0] = app.openFile(null, file.getPath()));
		for (int i = 0; i < 100 && c[0].getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> c[0].getFrame().validate());
		return c[0];
	}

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

	@Test
	public void layersPanelListsTheLayersAndUntickingHidesOne() throws Exception {
		DocumentTabController c = open(pdf("layers.pdf", "/OCProperties << /OCGs [6 0 R 7 0 R] /D << /Order [6 0 R 7 0 R] /ON [6 0 R 7 0 R] >> >>", //$NON-NLS-1$ //$NON-NLS-2$
				"/Resources << /Properties << /L1 6 0 R /L2 7 0 R >> >>", "/OC /L1 BDC 0 0 1 rg 72 400 200 100 re f EMC /OC /L2 BDC 72 200 200 100 re f EMC", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /OCG /Name (Boxes) >>", "<< /Type /OCG /Name (Lines) >>")); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.invokeAndWait(() -> {
			c.actionPerformed(new ActionEvent(c.getFrame().getLayersItem(), ActionEvent.ACTION_PERFORMED, "Layers")); //$NON-NLS-1$
		});
		SwingUtilities.invokeAndWait(() -> {
			AbstractLayersPanel pane = (AbstractLayersPanel) c.getDocument().getSidePanel().getPane("Layers"); //$NON-NLS-1$
			assertNotNull(pane);
			assertEquals("Layers", c.getDocument().getSidePanel().getSelectedPane()); //$NON-NLS-1$
			assertEquals(2, pane.getLayerPanel().getComponentCount());
			JCheckBox box = (JCheckBox) pane.getLayerPanel().getComponent(1);
			box.doClick();
			assertFalse(((Layer) box.getClientProperty(AbstractLayersPanel.LAYER_KEY)).isVisible());
		});
	}

	@Test
	public void ctrlCCopiesTheTextSelectedWithTheTextTool() throws Exception {
		DocumentTabController c = open(textPdf("text.pdf")); //$NON-NLS-1$
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = c.getDocument();
			viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, "StartSelect")); //$NON-NLS-1$
			PageView glass = (PageView) viewer.getRootPane().getGlassPane();
			Component page = viewer.getPagePanel(1);
			Rectangle r = SwingUtilities.convertRectangle(page.getParent(), page.getBounds(), glass);
			TextTool tool = (TextTool) viewer.getActiveTool();
			long now = System.currentTimeMillis();
			tool.mousePressed(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, now, 0, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
			tool.mouseDragged(new MouseEvent(glass, MouseEvent.MOUSE_DRAGGED, now, 0, r.x + r.width - 2, r.y + r.height - 2, 1, false, MouseEvent.BUTTON1));
			// the key as the focused viewer gets it
			viewer.keyPressed(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, now, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
		});
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("charlie"), copied); //$NON-NLS-1$
	}

	@Test
	public void fillingAFieldEnablesSave() throws Exception {
		DocumentTabController c = open(pdf("form.pdf", "/AcroForm << /Fields [6 0 R] >>", "/Annots [6 0 R]", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /Rect [72 650 372 680] /P 3 0 R /DA (/Helv 12 Tf 0 g) >>")); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> assertFalse(c.getFrame().getSaveItem().isEnabled()));
		SwingUtilities.invokeAndWait(() -> {
			JTextField box = find(c.getDocument().getPagePanel(1), JTextField.class);
			box.setText("Alice Smith"); //$NON-NLS-1$
			box.postActionEvent();
			assertTrue(c.getDocument().hasChanges());
			assertTrue(c.getFrame().getSaveItem().isEnabled());
		});
	}

	@Test
	public void openingFromTheStartScreenShowsTheDocument() throws Exception {
		DocumentTabController[] start = new DocumentTabController[1];
		SwingUtilities.invokeAndWait(() -> {
			start[0] = (DocumentTabController) app.getDocuments().lastElement();
			assertFalse(start[0].getDocument().isShowing());
			// the start screen's Open File card sends Open to the window
			OpenFileButton card = find(start[0].getFrame().getHomeView(), OpenFileButton.class);
			assertTrue(Arrays.asList(card.getMainButton().getActionListeners()).contains(start[0]));
		});
		DocumentTabController window = open(textPdf("start.pdf")); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> assertTrue(window == start[0] && window.getDocument().isShowing()));
	}

	@Test
	public void thePageFieldMovesToThePageTyped() throws Exception {
		File five = dir.resolve("five.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < 5; i++) {
			doc.addBlankPage(612, 792);
		}
		doc.saveToFile(five.getPath());
		DocumentTabController c = open(five);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(((DocumentWindow) c.getDocument()).getPageNavigationBar().isShowing());
			JTextField field = c.getDocument().getToolbarControls().getPageField();
			field.setText("4"); //$NON-NLS-1$
			field.postActionEvent();
			assertEquals(4, c.getDocument().getCurrentPage());
			field.setText("9"); //$NON-NLS-1$
		});
		// a page past the last shows the message and stays where it was
		SwingUtilities.invokeLater(c.getDocument().getToolbarControls().getPageField()::postActionEvent);
		Window[] message = new Window[1];
		for (int i = 0; i < 100 && message[0] == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					message[0] = w;
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
		}
		assertNotNull(message[0]);
		assertEquals(4, c.getDocument().getCurrentPage());
	}

	@Test
	public void theZoomBoxIsTheOneOfTheTabShown() throws Exception {
		// the box above the pages is the new toolbar's, whichever toolbar the settings file holds
		SwingUtilities.invokeAndWait(() -> app.getPreferences().setNewToolbar(true));
		open(textPdf("first.pdf")); //$NON-NLS-1$
		DocumentTabController c = open(textPdf("second.pdf")); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> c.getDocument().setZoom(150));
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<String> box = c.getDocument().getZoomToolbar().getZoomField();
			assertTrue(SwingUtilities.isDescendingFrom(box, c.getFrame().getDynamicPanel()));
			assertEquals("150%", box.getSelectedItem()); //$NON-NLS-1$
		});
	}

	@Test
	public void panelItemsAndShowRulersFollowWhatIsShown() throws Exception {
		DocumentTabController c = open(textPdf("panes.pdf")); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			c.getDocument().getSidePanel().selectPane("Bookmarks"); //$NON-NLS-1$
			assertTrue(c.getFrame().getBookmarksItem().isSelected());
			assertFalse(c.getFrame().getPagesItem().isSelected());
			boolean rulers = c.getDocument().getScrollPane().getColumnHeader().isVisible();
			assertEquals(c.getDocument().getViewSettings() != null, rulers);
			assertEquals(rulers, c.getFrame().getShowRulersItem().isSelected());
		});
	}

	/**
	 * One start of the reader's settings in a JVM of its own (the settings folder is fixed when
	 * the settings class loads): "switch" flips the toolbar choice as the new toolbar's switch
	 * does and saves; both print the choice as read at the start.
	 */
	public static class Start {
		public static void main(String[] args) throws Throwable {
			ViewerController app = new ViewerController(PDFStudioViewer.VERSION);
			app.getPreferences().initializeApp(app);
			System.out.println("newToolbar=" + app.getPreferences().isNewToolbar()); //$NON-NLS-1$
			if ("switch".equals(args[0])) { //$NON-NLS-1$
				app.getPreferences().setNewToolbar(!app.getPreferences().isNewToolbar());
				app.saveSettings(null);
			}
			System.exit(0);
		}
	}

	private static String start(Path home, String mode) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home, "-cp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				System.getProperty("java.class.path"), Start.class.getName(), mode).redirectErrorStream(true).start(); //$NON-NLS-1$
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return Arrays.stream(out.split("\\R")).filter(line -> line.startsWith("newToolbar=")).findFirst().orElse(out); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Flips a toolbar switch as a click does and answers its question with yes. */
	private static void switchAndConfirm(NewToolbarToggle toggle) throws Exception {
		SwingUtilities.invokeLater(toggle::flip);
		JOptionPane[] question = new JOptionPane[1];
		for (int i = 0; i < 100 && question[0] == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					question[0] = find(w, JOptionPane.class);
				}
			}
		}
		SwingUtilities.invokeAndWait(() -> question[0].setValue(JOptionPane.YES_OPTION));
	}

	@Test
	public void theToolbarSwitchChangesTheOpenWindowsToolbar() throws Exception {
		MainFrame frame = open(textPdf("switch.pdf")).getFrame(); //$NON-NLS-1$
		// the switch shown goes to the other layout, whose switch comes back
		for (int i = 0; i < 2; i++) {
			boolean newToolbar = !app.getPreferences().isNewToolbar();
			switchAndConfirm(newToolbar ? frame.getNewToolbarToggle() : frame.getDynamicPanel().getNavigationBar());
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(newToolbar, frame.getDynamicPanel().isShowing());
				assertEquals(newToolbar, frame.getDynamicPanel().getNavigationBar().isSelected());
				assertEquals(!newToolbar, frame.getNewToolbarToggle().isVisible());
			});
		}
	}

	@Test
	public void theToolbarChoiceIsKeptInTheSettings(@TempDir Path home) throws Exception {
		assertEquals("newToolbar=true", start(home, "switch")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("newToolbar=false", start(home, "get")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void aFileOpenedShowsItsPageSizeInThePreferencesUnits() throws Exception {
		File file = textPdf("size.pdf"); //$NON-NLS-1$
		String units = app.getPreferences().getUnitName();
		DocumentTabController[] c = new DocumentTabController[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// as Preferences > General > Units sets it
				app.getPreferences().setUnitName("Centimeters"); //$NON-NLS-1$
				c[0] = app.openFile(null, file.getPath());
			});
			// the pointer does not move
			SwingUtilities.invokeAndWait(() -> assertEquals("21.6 x 27.9 cm", //$NON-NLS-1$
					((com.solvalio.viewer.StatusBarViewer) c[0].getDocument()).getNavigationBar().getPaperSizeLabel().getText()));
		} finally {
			SwingUtilities.invokeAndWait(() -> app.getPreferences().setUnitName(units));
		}
	}
}
