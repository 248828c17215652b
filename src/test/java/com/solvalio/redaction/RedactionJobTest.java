package com.solvalio.redaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.AnnotationLayer;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.defaults.RedactionToolDefaults;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.ui.ContentPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.context.menu.AnnotationContextMenu;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Applying a redaction mark takes the glyphs under it out of the page's content and leaves the
 * others.
 */
public class RedactionJobTest {

	@Test
	public void redactionRemovesOnlyTheCoveredGlyphs() throws Exception {
		// "Alpha Omega" in one Tj, Helvetica 24 at (72, 700): Alpha ends near x 133, Omega starts
		// near x 140
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		PdfPage page = doc.getPage(0);
		RedactAnnotation mark = new RedactAnnotation(page.getPageHeight(), (ResourceContext) doc.getContentSource(),
				new Rectangle2D.Double(70, 792 - 724, 64, 32));
		page.addAnnotation(mark);

		assertTrue(RedactionApplier.applyToPage(doc, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
		String text = saved.extractText(0);
		assertFalse(text.contains("Alpha"), text);
		assertTrue(text.contains("Omega"), text);
		assertFalse(saved.hasUnappliedRedactions());
		// nor does any stream of the saved file keep the removed word
		assertFalse(streamText(out.toByteArray()).contains("Alpha"));
	}

	/**
	 * Two words marked with the viewer's redaction tool; the mark of one, selected on the page
	 * and deleted with the Delete key, is gone, and applying the marks takes out the other word
	 * only.
	 */
	@Test
	public void markDeletedOnThePageLeavesItsWord() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(800, 800);
			frame.setVisible(true);
			// a drag round Alpha, then one round Omega, in page points
			mark(viewer, 70, 724, 134, 692);
			mark(viewer, 138, 724, 215, 692);
			try {
				Component alpha = select((PageView) viewer.getPagePanel(1), (Annotation) doc.getPage(0).getAnnotations().get(0));
				// the key goes to the focused component's listeners, as the focus manager sends it
				for (KeyListener l : alpha.getKeyListeners()) {
					l.keyPressed(new KeyEvent(alpha, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		SwingUtilities.invokeAndWait(frame::dispose);

		assertEquals(1, doc.getPage(0).getAnnotations().size());
		assertTrue(RedactionApplier.applyToPage(doc, 0));
		String text = doc.extractText(0);
		assertTrue(text.contains("Alpha"), text);
		assertFalse(text.contains("Omega"), text);
	}

	/**
	 * A word marked with the viewer's redaction tool, its mark selected, and the marking undone:
	 * the mark is gone from the page and from the selection.
	 */
	@Test
	public void undoneMarkLeavesTheSelection() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		NotesViewer[] built = new NotesViewer[1];
		SwingUtilities.invokeAndWait(() -> built[0] = new NotesViewer());
		NotesViewer viewer = built[0];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(800, 800);
			frame.setVisible(true);
			mark(viewer, 70, 724, 134, 692);
			assertEquals(1, viewer.getSelection().getSelection().size());
			viewer.actionPerformed(new ActionEvent(viewer, 0, "Undo")); //$NON-NLS-1$
		});
		SwingUtilities.invokeAndWait(frame::dispose);

		assertEquals(0, doc.getPage(0).getAnnotations().size());
		assertEquals(0, viewer.getSelection().getSelection().size());
	}

	/**
	 * A word marked with the viewer's redaction tool gets the redaction tool's style: its outline
	 * colour, no area colour while none is saved, and the overlay colour applying fills the area with.
	 */
	@Test
	public void markTakesTheRedactionToolStyle() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(800, 800);
			frame.setVisible(true);
			mark(viewer, 70, 724, 134, 692);
		});
		SwingUtilities.invokeAndWait(frame::dispose);

		RedactAnnotation mark = (RedactAnnotation) doc.getPage(0).getAnnotations().get(0);
		assertEquals(RedactionToolDefaults.getDefaultOutlineColor(), mark.getColor());
		assertNull(mark.getFillColor());
		assertEquals(RedactionToolDefaults.getCurrentOverlayFillColor(), mark.getInteriorColor());
	}

	/**
	 * A word marked with the viewer's redaction tool: the new mark, selected, has the keyboard
	 * focus, so the Delete key pressed next deletes it.
	 */
	@Test
	public void newMarkTakesTheDeleteKey() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		NotesViewer[] built = new NotesViewer[1];
		SwingUtilities.invokeAndWait(() -> built[0] = new NotesViewer());
		NotesViewer viewer = built[0];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(800, 800);
			frame.setVisible(true);
		});
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 30 && focus.getFocusOwner() != viewer; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> mark(viewer, 70, 724, 134, 692));
		for (int i = 0; i < 10 && focus.getFocusOwner() == viewer; i++) {
			Thread.sleep(100);
		}
		// the key goes to the focus owner, as the focus manager sends it
		SwingUtilities.invokeAndWait(() -> focus.getFocusOwner().dispatchEvent(
				new KeyEvent(focus.getFocusOwner(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		SwingUtilities.invokeAndWait(frame::dispose);

		assertEquals(0, doc.getPage(0).getAnnotations().size());
	}

	/**
	 * A new mark cut with Ctrl+X leaves the keys to the viewer, so Ctrl+V pastes it with no click in
	 * between; the pasted mark, clicked and deleted with the Delete key, leaves them to the viewer too.
	 */
	@Test
	public void focusedMarkCutOrDeletedLeavesTheKeysToTheViewer() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages();
		JFrame frame = new JFrame();
		NotesViewer viewer = show(doc, frame);
		try {
			SwingUtilities.invokeAndWait(() -> mark(viewer, 70, 724, 134, 692));
			focusOwner(c -> c != viewer);
			press(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			assertSame(viewer, focusOwner(c -> c == viewer));
			press(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			assertEquals(1, doc.getPage(0).getAnnotations().size());
			Annotation mark = (Annotation) doc.getPage(0).getAnnotations().get(0);
			SwingUtilities.invokeAndWait(() -> select((PageView) viewer.getPagePanel(1), mark));
			focusOwner(c -> c != viewer);
			press(KeyEvent.VK_DELETE, 0);
			assertSame(viewer, focusOwner(c -> c == viewer));
			assertEquals(0, doc.getPage(0).getAnnotations().size());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * A new mark copied and undone with Ctrl+Z leaves the keys to the viewer; put back with Ctrl+Y,
	 * the keys stay with the viewer or the mark, so Ctrl+V pastes it with no click in between.
	 */
	@Test
	public void undoAndRedoLeaveTheKeysToTheViewer() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages();
		JFrame frame = new JFrame();
		NotesViewer viewer = show(doc, frame);
		int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		try {
			SwingUtilities.invokeAndWait(() -> mark(viewer, 70, 724, 134, 692));
			focusOwner(c -> c != viewer);
			press(KeyEvent.VK_C, menu);
			press(KeyEvent.VK_Z, menu);
			assertSame(viewer, focusOwner(c -> c == viewer));
			press(KeyEvent.VK_Y, menu);
			// the redo takes the keys off the viewer for a while, and gives them back
			focusOwner(c -> c != viewer);
			focusOwner(c -> c != null && !(c instanceof ContentPanel));
			press(KeyEvent.VK_V, menu);
			assertEquals(2, doc.getPage(0).getAnnotations().size());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * Ctrl+Page Down pressed on a new mark, which has the keyboard focus, turns a three-page
	 * document to its second page once, as on the page: the view does not move sideways as well.
	 */
	@Test
	public void ctrlPageDownOnAFocusedMarkTurnsThePageOnce() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = threePages();
		JFrame frame = new JFrame();
		NotesViewer viewer = show(doc, frame);
		int[] x = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			viewer.setZoom(200);
			viewer.setPage(1);
			mark(viewer, 70, 724, 134, 692);
			x[0] = viewer.getScrollPane().getViewport().getViewPosition().x;
		});
		focusOwner(c -> c != viewer);
		press(KeyEvent.VK_PAGE_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		SwingUtilities.invokeAndWait(() -> x[1] = viewer.getScrollPane().getViewport().getViewPosition().x);
		int page = viewer.getCurrentPage();
		SwingUtilities.invokeAndWait(frame::dispose);

		assertEquals(2, page);
		assertEquals(x[0], x[1]);
	}

	private static PdfDocumentReader threePages() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		return doc;
	}

	/** A viewer of the document shown in the frame, once it has the keyboard focus. */
	private static NotesViewer show(PdfDocumentReader doc, JFrame frame) throws Exception {
		NotesViewer[] built = new NotesViewer[1];
		SwingUtilities.invokeAndWait(() -> {
			built[0] = new NotesViewer();
			built[0].setDocument(doc);
			frame.add(built[0]);
			frame.setSize(800, 800);
			frame.setVisible(true);
		});
		focusOwner(c -> c == built[0]);
		return built[0];
	}

	/** The keyboard focus owner, once it is the one looked for or three seconds have passed. */
	public static Component focusOwner(Predicate<Component> wanted) throws InterruptedException {
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 30 && !wanted.test(focus.getFocusOwner()); i++) {
			Thread.sleep(100);
		}
		return focus.getFocusOwner();
	}

	/** A key pressed where the keyboard focus is, as the focus manager sends it. */
	public static void press(int key, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * A drag with the viewer's redaction tool from one corner of a box to the other, in page points.
	 */
	public static void mark(NotesViewer viewer, double x1, double y1, double x2, double y2) {
		PageView view = (PageView) viewer.getPagePanel(1);
		Component glass = viewer.getRootPane().getGlassPane();
		viewer.actionPerformed(new ActionEvent(viewer, 0, "Redaction")); //$NON-NLS-1$
		Point from = SwingUtilities.convertPoint(view, point(view, x1, y1), glass);
		Point to = SwingUtilities.convertPoint(view, point(view, x2, y2), glass);
		glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, 0, 0, from.x, from.y, 1, false, MouseEvent.BUTTON1));
		glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, to.x, to.y, 1, false, MouseEvent.BUTTON1));
		glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * A word marked with the viewer's redaction tool, its mark selected and copied with Ctrl+C and
	 * pasted with Ctrl+V: the page has a second mark of the same colour elsewhere; the pasted mark
	 * cut with the comment menu's Cut is gone, and the cut is undone.
	 */
	@Test
	public void markCopiedPastedAndCut() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoWordPage()), null);
		JFrame frame = new JFrame();
		int[] counts = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(800, 800);
			frame.setVisible(true);
			PageView view = (PageView) viewer.getPagePanel(1);
			mark(viewer, 70, 724, 134, 692);
			try {
				Annotation mark = (Annotation) doc.getPage(0).getAnnotations().get(0);
				Component component = select(view, mark);
				// the keys go to the focused comment's listeners, as the focus manager sends them
				for (int key : new int[] { KeyEvent.VK_C, KeyEvent.VK_V }) {
					for (KeyListener l : component.getKeyListeners()) {
						l.keyPressed(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), key, KeyEvent.CHAR_UNDEFINED));
					}
				}
				counts[0] = doc.getPage(0).getAnnotations().size();
				Annotation pasted = (Annotation) doc.getPage(0).getAnnotations().get(counts[0] - 1);
				assertTrue(pasted instanceof RedactAnnotation);
				assertEquals(mark.getColor(), pasted.getColor());
				assertFalse(pasted.getBounds().equals(mark.getBounds()));
				select(view, pasted);
				((AnnotationContextMenu) viewer.getClientProperty("solvalio.popupHandler")).getAnnotationMenu().getCutItem().doClick(); //$NON-NLS-1$
				counts[1] = doc.getPage(0).getAnnotations().size();
				viewer.actionPerformed(new ActionEvent(viewer, 0, "Undo")); //$NON-NLS-1$
				counts[2] = doc.getPage(0).getAnnotations().size();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		SwingUtilities.invokeAndWait(frame::dispose);

		assertEquals(2, counts[0]);
		assertEquals(1, counts[1]);
		assertEquals(2, counts[2]);
	}

	/** A press and release on the comment's component selects it. */
	private static Component select(PageView view, Annotation annotation) {
		Component component = AnnotationLayer.of(view).getComponent(annotation);
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		return component;
	}

	private static Point point(PageView view, double x, double y) {
		Point2D p = view.getPageTransform().transform(new Point2D.Double(x, y), null);
		return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	/**
	 * The data of all streams of a file, inflated where it is deflated.
	 */
	private static String streamText(byte[] pdf) throws Exception {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL).matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		while (m.find()) {
			byte[] data = m.group(1).getBytes(StandardCharsets.ISO_8859_1);
			try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
				data = in.readAllBytes();
			} catch (IOException e) {
				// not deflated
			}
			sb.append(new String(data, StandardCharsets.ISO_8859_1));
		}
		return sb.toString();
	}

	private static byte[] twoWordPage() {
		String content = "BT /F1 24 Tf 72 700 Td (Alpha Omega) Tj ET\n";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
