package com.solvalio.pdfEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.editing.TextEditJobTest;
import com.solvalio.notes.compare.CompareOverlayPanel;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfEditor.outputpreview.NamedColorSpace;
import com.solvalio.pdfNotes.IPDFListener;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.AnnotationContextMenu;
import com.solvalio.pdfNotes.contextmenus.annotation.AnnotationPopupHandler;
import com.solvalio.pdfEditor.outputpreview.OutputPreviewOptions;
import com.solvalio.viewer.color.OutputPreviewDialog;

/**
 * The editor bean's jobs as the README example embeds it: in a frame, a PDF opened in it, its
 * toolbar buttons pressed and the mouse dragged over its pages.
 */
public class PDFEditorBeanTest {

	@TempDir
	Path dir;

	private PDFEditorBean editor;
	private JFrame frame;

	private static final String TEXT = "BT /F1 24 Tf 72 700 Td (Alpha Beta Gamma) Tj ET\nBT /F1 24 Tf 72 600 Td (Keep this secret word here) Tj ET\n";

	private File pdf(String name, String content) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), TextEditJobTest.pdf(content, "/XObject << /Im1 6 0 R >>",
				"<< /Type /XObject /Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceGray /BitsPerComponent 8 /Length 4 >>\nstream\n\u0000\u00ff\u00ff\u0000\nendstream"));
		return file;
	}

	@BeforeEach
	public void open() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File file = pdf("a.pdf", TEXT + "q 100 0 0 100 72 350 cm /Im1 Do Q\n");
		SwingUtilities.invokeAndWait(() -> {
			editor = new PDFEditorBean();
			frame = new JFrame();
			frame.getContentPane().add(editor);
			frame.setSize(1000, 800);
			frame.setVisible(true);
			try {
				editor.loadFile(file.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		idle();
	}

	@AfterEach
	public void close() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	private static void idle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The point of the glass pane over page point (x, y) of the first page. */
	private Point at(double x, double y) {
		PageView view = (PageView) editor.getPageView(1);
		Point2D p = view.getPageTransform().transform(new Point2D.Double(x, y), null);
		return SwingUtilities.convertPoint(view, (int) p.getX(), (int) p.getY(), editor.getRootPane().getGlassPane());
	}

	private void mouse(int id, Point p) throws Exception {
		Component glass = editor.getRootPane().getGlassPane();
		SwingUtilities.invokeAndWait(() -> glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Presses and releases the mouse at p, then clicks the count given. */
	private void click(Point p, int count) throws Exception {
		click(p, count, 0);
	}

	/** Presses and releases the mouse at p with the keys held (Shift, Ctrl), then clicks the count given. */
	private void click(Point p, int count, int keys) throws Exception {
		Component glass = editor.getRootPane().getGlassPane();
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK | keys, p.x, p.y, count, false, MouseEvent.BUTTON1));
			}
		});
		idle();
	}

	private void drag(Point from, Point to) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, from);
		mouse(MouseEvent.MOUSE_DRAGGED, new Point((from.x + to.x) / 2, (from.y + to.y) / 2));
		mouse(MouseEvent.MOUSE_DRAGGED, to);
		mouse(MouseEvent.MOUSE_RELEASED, to);
		idle();
	}

	private void press(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
		idle();
	}

	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/** Answers the first window the action opens with the given step, on another thread. */
	private static void answer(Predicate<Window> step) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(100);
					boolean[] done = new boolean[1];
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w.isShowing() && w instanceof javax.swing.JDialog && step.test(w)) {
								done[0] = true;
								return;
							}
						}
					});
					if (done[0]) {
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private PdfDocumentReader saved() throws Exception {
		File out = dir.resolve("out.pdf").toFile();
		editor.saveToPath(out.getPath());
		return new PdfDocumentReader(out.getPath(), null);
	}

	@Test
	public void pageShows() {
		assertEquals(1, editor.getPageCount());
		assertTrue(editor.getPageView(1).isShowing());
	}

	@Test
	public void commentDrawnWithToolbar() throws Exception {
		press(editor.getAnnotToolbar().getSquareButton());
		drag(at(300, 300), at(400, 200));
		assertEquals("Square", ((Annotation) editor.getDocument().getPage(0).getAnnotations().get(0)).getSubtype());
	}

	@Test
	public void commentMenuItemsActOnComment() throws Exception {
		press(editor.getAnnotToolbar().getSquareButton());
		drag(at(300, 300), at(400, 200));
		Annotation square = (Annotation) editor.getDocument().getPage(0).getAnnotations().get(0);
		Component c = square.getComponent();
		AnnotationContextMenu menu = ((AnnotationPopupHandler) editor.getClientProperty("solvalio.popupHandler")).getContextMenu();
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		assertTrue(menu.getPopupMenu().isVisible());
		assertEquals("Mark with Checkmark", menu.getCheckmarkMenuItem().getText());
		press(menu.getCheckmarkMenuItem());
		assertEquals("Marked", ((TextAnnotation) square.getLastFor("Marked")).getState());
		press(menu.getDeleteMenuItem());
		assertFalse(editor.getDocument().getPage(0).getAnnotations().contains(square));
	}

	@Test
	public void contentEditChangesTextAndMovesImage() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbContentEdit());
		// a click selects the text object, a double-click opens its text
		click(at(80, 708), 1);
		click(at(80, 708), 2);
		JTextField field = find((Container) editor.getPageView(1), JTextField.class, new ArrayList<>()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			field.setText("Delta Epsilon Zeta");
			field.postActionEvent();
		});
		click(at(120, 400), 1);
		drag(at(120, 400), at(320, 300));

		PdfDocumentReader doc = saved();
		assertTrue(doc.extractText(0).contains("Delta Epsilon Zeta"), doc.extractText(0));
		double imageX = -1;
		for (PageItem item : PageItems.collect(doc.getPage(0))) {
			if (item instanceof PageItems.Image) {
				imageX = item.getBounds().getX();
			}
		}
		assertEquals(272, imageX, 3);
	}

	@Test
	public void contentEditDeletesSelected() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbContentEdit());
		click(at(80, 608), 1);
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, id, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		}
		String text = saved().extractText(0);
		assertFalse(text.contains("secret word"), text);
		assertTrue(text.contains("Alpha Beta"), text);
	}

	@Test
	public void bringToFrontMovesEachObjectSelected() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbContentEdit());
		// the first line, then the second with Shift held
		click(at(80, 708), 1);
		Point p = at(80, 608);
		mouse(MouseEvent.MOUSE_MOVED, p);
		click(p, 1, InputEvent.SHIFT_DOWN_MASK);
		SwingUtilities.invokeAndWait(() -> BeanHelper.getPgoManager(editor).bringToFront());
		List<String> order = new ArrayList<>();
		for (PageItem item : PageItems.collect(saved().getPage(0))) {
			order.add(item instanceof PageItems.Image ? "image" : item.toString());
		}
		int first = order.indexOf("Alpha Beta Gamma");
		int second = order.indexOf("Keep this secret word here");
		assertTrue(order.indexOf("image") < first && first < second, order.toString());
	}

	@Test
	public void redactionMarkedAndApplied() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbRedaction());
		// "secret" in the second line, Helvetica 24 from x 72
		drag(at(160, 622), at(228, 594));
		assertEquals("Redact", ((Annotation) editor.getDocument().getPage(0).getAnnotations().get(0)).getSubtype());
		answer(w -> {
			for (AbstractButton b : find((Container) w, AbstractButton.class, new ArrayList<>())) {
				if ("OK".equals(b.getText())) {
					b.doClick();
					return true;
				}
			}
			return false;
		});
		editor.applyRedactionAnnotations();

		String text = saved().extractText(0);
		assertFalse(text.contains("secret"), text);
		assertTrue(text.contains("word here"), text);
	}

	private String applyRedactions() throws Exception {
		answer(w -> {
			for (AbstractButton b : find((Container) w, AbstractButton.class, new ArrayList<>())) {
				if ("OK".equals(b.getText())) {
					b.doClick();
					return true;
				}
			}
			return false;
		});
		editor.applyRedactionAnnotations();
		return saved().extractText(0);
	}

	@Test
	public void wordsDraggedOverRedacted() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbRedaction());
		// over text the tool selects words, here from "secret" to "word"
		mouse(MouseEvent.MOUSE_MOVED, at(200, 608));
		drag(at(200, 608), at(280, 608));
		String text = applyRedactions();
		assertFalse(text.contains("secret") || text.contains("word"), text);
		assertTrue(text.contains("here"), text);
	}

	@Test
	public void wordDoubleClickedRedacted() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbRedaction());
		Point p = at(200, 608);
		Component glass = editor.getRootPane().getGlassPane();
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 2, false, MouseEvent.BUTTON1));
			}
		});
		idle();
		String text = applyRedactions();
		assertFalse(text.contains("secret"), text);
		assertTrue(text.contains("word here"), text);
	}

	@Test
	public void ctrlHeldMarksRectangleOverText() throws Exception {
		press(((AnnotToolbarEditor) editor.getAnnotToolbar()).getjbRedaction());
		mouse(MouseEvent.MOUSE_MOVED, at(200, 608));
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, id, System.currentTimeMillis(),
					id == KeyEvent.KEY_PRESSED ? InputEvent.CTRL_DOWN_MASK : 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
			drag(at(200, 614), at(280, 598));
		}
		// with Ctrl the drag marks its rectangle, once Ctrl is let go the words dragged over
		List<?> marks = editor.getDocument().getPage(0).getAnnotations();
		assertFalse(((RedactAnnotation) marks.get(0)).hasQuadPoints());
		assertTrue(((RedactAnnotation) marks.get(1)).hasQuadPoints());
	}

	@Test
	public void compareOverlayDrawsOverPage() throws Exception {
		PdfDocumentReader other = new PdfDocumentReader(pdf("b.pdf", "BT /F1 24 Tf 72 650 Td (Second document text) Tj ET\n").getPath(), null);
		editor.startCompare(other, PDFEditorBean.MODE_COMPARE_OVERLAY, null);
		idle();
		assertTrue(editor.isCompareOverlay());
		CompareOverlayPanel overlay = find(editor.getRootPane().getLayeredPane(), CompareOverlayPanel.class, new ArrayList<>()).get(0);
		BufferedImage image = new BufferedImage(overlay.getWidth(), overlay.getHeight(), BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> overlay.paint(image.getGraphics()));
		// the other document's text is drawn in the fill color of the default options
		Point p = at(100, 655);
		Point q = SwingUtilities.convertPoint(editor.getRootPane().getGlassPane(), p, overlay);
		int hits = 0;
		for (int x = q.x; x < q.x + 150; x++) {
			for (int y = q.y - 10; y < q.y + 10; y++) {
				int rgb = image.getRGB(x, y);
				if ((rgb >>> 24) != 0 && (rgb & 0xffffff) != 0xffffff && ((rgb >> 8) & 0xff) > ((rgb >> 16) & 0xff) + 40) {
					hits++;
				}
			}
		}
		assertTrue(hits > 20, "overlay pixels " + hits);
		SwingUtilities.invokeAndWait(editor::stopCompareOverlay);
		assertFalse(editor.isCompareOverlay());
	}

	@Test
	public void outputPreviewOpens() throws Exception {
		List<NamedColorSpace> spaces = new ArrayList<>();
		spaces.add(new NamedColorSpace("Gray", java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY)));
		SwingUtilities.invokeAndWait(() -> editor.startOutputPreview(spaces, new OutputPreviewOptions()));
		boolean shown = false;
		for (Window w : Window.getWindows()) {
			shown |= w instanceof OutputPreviewDialog && w.isShowing();
		}
		assertTrue(shown);
		SwingUtilities.invokeAndWait(editor::stopOutputPreview);
	}

	@Test
	public void saveAsWritesChanges() throws Exception {
		press(editor.getAnnotToolbar().getSquareButton());
		drag(at(300, 300), at(400, 200));
		File out = dir.resolve("saved-as.pdf").toFile();
		answer(w -> {
			List<JFileChooser> choosers = find((Container) w, JFileChooser.class, new ArrayList<>());
			if (choosers.isEmpty()) {
				return false;
			}
			choosers.get(0).setSelectedFile(out);
			choosers.get(0).approveSelection();
			return true;
		});
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = editor.saveAs());
		assertTrue(ok[0]);
		assertEquals("Square", ((Annotation) new PdfDocumentReader(out.getPath(), null).getPage(0).getAnnotations().get(0)).getSubtype());
	}

	@Test
	public void beanHelperReachesTheBean() throws Exception {
		PdfDocumentReader other = new PdfDocumentReader(pdf("b.pdf", "BT /F1 24 Tf 72 650 Td (Second document text) Tj ET\n").getPath(), null);
		SwingUtilities.invokeAndWait(() -> {
			try {
				BeanHelper.openDocument(editor, other);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertSame(other, editor.getDocument());
		editor.startCompare(other, 2, null);
		idle();
		assertSame(other, BeanHelper.getCompareView(editor).getSecondaryBean().getDocument());
		SwingUtilities.invokeAndWait(() -> BeanHelper.closeCompareView(editor));
		assertNull(BeanHelper.getCompareView(editor));
		assertEquals(16, BeanHelper.getPgoManager(editor).getCurrentMode());

		PrintStream saved = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			BeanHelper.setLogLevel(0);
			com.solvalio.logging.Logger.error("Quiet error message");
		} finally {
			BeanHelper.setLogLevel(BeanHelper.DEFAULT_LEVEL);
			System.setErr(saved);
		}
		assertEquals("", err.toString());
	}

	@Test
	public void listenerHearsOpenPassword() throws Exception {
		PdfDocumentReader locked = new PdfDocumentReader();
		locked.setPageSize(200, 100);
		locked.setEncryption("owner-secret", "user-secret", new com.solvalio.pdf.permissions.PasswordPermissions(), null, 1);
		File file = dir.resolve("locked.pdf").toFile();
		locked.saveToFile(file.getPath());
		String[] heard = new String[1];
		editor.addPDFListener(new IPDFListener() {
			public void afterDocOpened(PDFNotesBean bean, String password, File f) {
				heard[0] = password;
			}
			public void afterDocSaved(PDFNotesBean bean, String password, File f) {
			}
			public void afterDocClosed(PDFNotesBean bean) {
			}
			public void annotAdded(PDFNotesBean bean, Annotation a, com.solvalio.pdf.dom.IPDFPage page, int i) {
			}
			public void annotDeleted(PDFNotesBean bean, Annotation a, int i) {
			}
			public void annotModified(PDFNotesBean bean, Annotation a, int i) {
			}
		});
		editor.setPasswordHandler(() -> new String[] { "user-secret" });
		SwingUtilities.invokeAndWait(() -> {
			try {
				editor.loadFile(file.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("user-secret", heard[0]);
	}

	@Test
	public void keyInfoEditorRefusesKeys() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			PDFEditorBean.KeyInfoEditor.main(new String[] { "-validatekey", "X" });
		} finally {
			System.setOut(saved);
		}
		assertTrue(out.toString().contains("The key is not valid for "));
		assertFalse(PDFEditorBean.setKey("X"));
		assertTrue(PDFEditorBean.getVersion().endsWith(com.solvalio.pdfNotes.resources.NotesMessages.bundle.getString("DemoVersion")));
	}
}
