package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.components.NotePopup;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.view.NotesPagePanel;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CloudPolygonAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;

/**
 * The comment jobs through the classes the editor's comment tools use: an annotation made as the
 * placement tool makes it (appearance built, then added to its page) is saved with its appearance
 * stream; comments exported to XFDF are imported into another document with their kinds and places.
 */
public class CommentJobsTest {

	@TempDir
	Path dir;

	private PdfDocumentReader onePage(String name) throws Exception {
		return BlankPage.open(dir, name);
	}

	/** Builds the appearance and adds the annotation to the first page, as PlacementTool does. */
	private static void place(PdfDocumentReader doc, Annotation annotation) throws Exception {
		annotation.rebuildAppearance();
		doc.getPage(0).addAnnotation(annotation);
	}

	private static Vector<?> reopen(PdfDocumentReader doc, File file) throws Exception {
		doc.saveToFile(file.getPath());
		return new PdfDocumentReader(file.getPath(), null).getPage(0).getAnnotations();
	}

	/**
	 * A square with a 4 point border is saved with an appearance stream that strokes it 4 wide
	 * along the rectangle half the border inside its bounds, so the border stays within them.
	 */
	@Test
	public void squareAppearanceKeepsBorderInsideBounds() throws Exception {
		PdfDocumentReader doc = onePage("square.pdf");
		SquareAnnotation square = new SquareAnnotation(0, (ResourceContext) doc.getContentSource());
		square.setStrokeWidth(4);
		square.setColor(Color.red);
		square.setBounds(100, 100, 200, 100);
		place(doc, square);

		Vector<?> annots = reopen(doc, dir.resolve("square-out.pdf").toFile());
		assertEquals(1, annots.size());
		Annotation saved = (Annotation) annots.get(0);
		assertEquals("Square", saved.getSubtype());
		PdfDictionary ap = (PdfDictionary) saved.getDictionary().get("AP");
		String stream = new String(((PdfStream) ap.get("N")).getDecodedBytes(), "ISO-8859-1");
		assertTrue(stream.contains("4 w"), stream);
		assertTrue(stream.contains("1 0 0 RG"), stream);
		// The frame runs from (2, 2) to (198, 98) in the 200 by 100 box.
		assertTrue(stream.contains("2 2 m") || stream.contains("2 98 m"), stream);
		assertTrue(stream.contains("198 98 l") || stream.contains("198 2 l"), stream);
	}

	/**
	 * A square, an ink stroke and an arrow exported to XFDF come back in another document as the
	 * same kinds at the same rectangles.
	 */
	@Test
	public void xfdfRoundTripKeepsKindsAndPlaces() throws Exception {
		PdfDocumentReader doc = onePage("source.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();
		SquareAnnotation square = new SquareAnnotation(0, context);
		square.setBounds(50, 60, 120, 80);
		place(doc, square);
		InkAnnotation ink = new InkAnnotation(0, context);
		List<Point2D> stroke = new ArrayList<Point2D>();
		stroke.add(new Point2D.Double(300, 300));
		stroke.add(new Point2D.Double(340, 260));
		stroke.add(new Point2D.Double(380, 320));
		ink.addStroke(stroke);
		place(doc, ink);
		LineAnnotation arrow = new LineAnnotation(null, 0, 0, 0, 0, "LineArrow", context);
		arrow.setCoordinates(100, 400, 500, 550);
		place(doc, arrow);

		File xfdf = dir.resolve("comments.xfdf").toFile();
		doc.exportXfdfFile(xfdf.getPath());

		PdfDocumentReader target = onePage("target.pdf");
		target.importXFDF(xfdf.getPath());
		Vector<?> imported = reopen(target, dir.resolve("target-out.pdf").toFile());
		Vector<?> original = doc.getPage(0).getAnnotations();
		assertEquals(3, imported.size());
		for (int i = 0; i < 3; i++) {
			Annotation a = (Annotation) original.get(i);
			Annotation b = (Annotation) imported.get(i);
			assertEquals(a.getSubtype(), b.getSubtype());
			assertEquals(a.getRect().getX(), b.getRect().getX(), 0.01);
			assertEquals(a.getRect().getY(), b.getRect().getY(), 0.01);
			assertEquals(a.getRect().getWidth(), b.getRect().getWidth(), 0.01);
			assertEquals(a.getRect().getHeight(), b.getRect().getHeight(), 0.01);
		}
		assertEquals("LineArrow", String.valueOf(((Annotation) imported.get(2)).getDictionary().get("IT")));
	}

	/**
	 * A line saved without an appearance stream is still drawn: its segment is stroked in its
	 * colour across its bounds.
	 */
	@Test
	public void lineWithoutAppearanceIsDrawn() throws Exception {
		PdfDocumentReader doc = onePage("line.pdf");
		LineAnnotation line = new LineAnnotation(null, 0, 0, 0, 0, "LineArrow", (ResourceContext) doc.getContentSource());
		line.setCoordinates(100, 300, 500, 600);
		line.setColor(Color.red);
		doc.getPage(0).addAnnotation(line);

		Annotation saved = (Annotation) reopen(doc, dir.resolve("line-out.pdf").toFile()).get(0);
		assertEquals(null, saved.getDictionary().get("AP"));
		BufferedImage image = new BufferedImage((int) saved.getBounds().getWidth() + 1, (int) saved.getBounds().getHeight() + 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		saved.drawAppearance(g);
		g.dispose();
		// The segment runs corner to corner, through the middle of the bounds.
		int red = 0;
		for (int x = image.getWidth() / 2 - 3; x <= image.getWidth() / 2 + 3; x++) {
			for (int y = image.getHeight() / 2 - 3; y <= image.getHeight() / 2 + 3; y++) {
				if ((image.getRGB(x, y) & 0xFFFFFFFF) == 0xFFFF0000) {
					red++;
				}
			}
		}
		assertTrue(red > 0);
	}

	/** A line copied, as pasting copies it, keeps its endpoints. */
	@Test
	public void copiedLineKeepsItsEndpoints() throws Exception {
		PdfDocumentReader doc = onePage("copy.pdf");
		LineAnnotation line = new LineAnnotation(null, 0, 0, 0, 0, "LineArrow", (ResourceContext) doc.getContentSource());
		line.setCoordinates(100, 300, 500, 600);
		LineAnnotation copy = (LineAnnotation) line.copy();
		assertEquals(100, copy.getStartX(), 0.01);
		assertEquals(300, copy.getEndX(), 0.01);
		assertEquals(500, copy.getStartY(), 0.01);
		assertEquals(600, copy.getEndY(), 0.01);
	}

	/**
	 * A callout given its line as the callout tool gives it (from below left of the box, through a
	 * knee, to the middle of the box's left side) is saved with the CL entry, and after reopening
	 * the line is drawn left of the box, which RD keeps inside the grown bounds.
	 */
	@Test
	public void calloutLineIsSavedAndDrawn() throws Exception {
		PdfDocumentReader doc = onePage("callout.pdf");
		com.solvalio.pdf.annotations.impl.Callout callout = new com.solvalio.pdf.annotations.impl.Callout("Look", (ResourceContext) doc.getContentSource());
		callout.setColor(Color.red);
		callout.setBounds(200, 200, 150, 18);
		place(doc, callout);
		callout.setCalloutLine(new Point2D.Double(140, 258), new Point2D.Double(170, 209), new Point2D.Double(200, 209));

		Annotation saved = (Annotation) reopen(doc, dir.resolve("callout-out.pdf").toFile()).get(0);
		assertEquals(6, ((PdfArray) saved.getDictionary().get("CL")).size());
		assertEquals(140, saved.getBounds().getX(), 0.5);
		BufferedImage image = new BufferedImage((int) saved.getBounds().getWidth() + 1, (int) saved.getBounds().getHeight() + 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		saved.drawAppearance(g);
		g.dispose();
		int red = 0;
		for (int x = 0; x < 58; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xFFFFFFFF) == 0xFFFF0000) {
					red++;
				}
			}
		}
		assertTrue(red > 30);
	}

	/**
	 * On a page of the notes viewer, a saved square's component dragged 50 pixels right at 100%
	 * moves the square 50 points right; another square selected with a press and deleted with the
	 * Delete key is gone from the saved file and from the comments pane.
	 */
	@Test
	public void dragMovesAndDeleteKeyRemovesComments() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("move.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();
		SquareAnnotation first = new SquareAnnotation(0, context);
		first.setBounds(100, 100, 200, 100);
		place(doc, first);
		SquareAnnotation second = new SquareAnnotation(0, context);
		second.setBounds(100, 400, 100, 100);
		place(doc, second);
		File saved = dir.resolve("move-in.pdf").toFile();
		doc.saveToFile(saved.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(saved.getPath(), null);
		double x = ((Annotation) reopened.getPage(0).getAnnotations().get(0)).getRect().getX();
		NotesViewer viewer = new NotesViewer();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(reopened);
			NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
			panel.setSize(panel.getPreferredSize());
			AnnotationLayer.attach(panel, viewer);
			AnnotationLayer layer = AnnotationLayer.of(panel);
			try {
				NotesAnnotationComponent moved = layer.getComponent((Annotation) reopened.getPage(0).getAnnotations().get(0));
				mouse(moved, MouseEvent.MOUSE_PRESSED, 10);
				mouse(moved, MouseEvent.MOUSE_DRAGGED, 60);
				// the component has followed the pointer, which is at 10 in it again
				mouse(moved, MouseEvent.MOUSE_RELEASED, 10);
				NotesAnnotationComponent deleted = layer.getComponent((Annotation) reopened.getPage(0).getAnnotations().get(1));
				mouse(deleted, MouseEvent.MOUSE_PRESSED, 10);
				mouse(deleted, MouseEvent.MOUSE_RELEASED, 10);
				javax.swing.JTree pane = (javax.swing.JTree) viewer.getCommentsPanel().getAnnotationTree();
				int listed = pane.getRowCount();
				// the key goes to the focused component's listeners, as the focus manager sends it
				for (java.awt.event.KeyListener l : deleted.getKeyListeners()) {
					l.keyPressed(new KeyEvent(deleted, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
				}
				assertEquals(listed - 1, pane.getRowCount());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		Vector<?> annots = reopen(reopened, dir.resolve("move-out.pdf").toFile());
		assertEquals(1, annots.size());
		assertEquals(x + 50, ((Annotation) annots.get(0)).getRect().getX(), 0.5);
	}

	/**
	 * A double-click on a note opens its pop-up, and the text typed there is the note's text once
	 * the pop-up closes, saved with the document.
	 */
	@Test
	public void textTypedInANotesPopupIsSaved() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("popup.pdf");
		TextAnnotation note = new TextAnnotation(0, false, "Note", (ResourceContext) doc.getContentSource());
		note.setBounds(100, 100, 20, 20);
		place(doc, note);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(700, 700);
			frame.setVisible(true);
			NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
			AnnotationLayer.attach(panel, viewer);
			NotesAnnotationComponent c = AnnotationLayer.of(panel).getComponent(note);
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof NotePopup && w.isShowing()) {
					((NotePopup) w).getTextArea().setText("Please check these totals");
					w.dispose();
				}
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals("Please check these totals", ((Annotation) reopen(doc, dir.resolve("popup-out.pdf").toFile()).get(0)).getContents());
	}

	/**
	 * A note with text, selected with a press and copied and pasted with Ctrl+C and Ctrl+V, gives a
	 * second note with the same text, saved with its text and drawn by its appearance stream as a
	 * yellow sheet like the first.
	 */
	@Test
	public void pastedNoteKeepsItsText() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("paste.pdf");
		TextAnnotation note = new TextAnnotation(0, false, "Note", (ResourceContext) doc.getContentSource());
		note.setBounds(100, 100, 20, 20);
		note.setContents("Sticky kiwi note");
		place(doc, note);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(700, 700);
			frame.setVisible(true);
			NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
			AnnotationLayer.attach(panel, viewer);
			NotesAnnotationComponent c = AnnotationLayer.of(panel).getComponent(note);
			mouse(c, MouseEvent.MOUSE_PRESSED, 5);
			mouse(c, MouseEvent.MOUSE_RELEASED, 5);
			// the keys go to the focused comment's listeners, as the focus manager sends them
			for (int key : new int[] { KeyEvent.VK_C, KeyEvent.VK_V }) {
				for (java.awt.event.KeyListener l : c.getKeyListeners()) {
					l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), key, KeyEvent.CHAR_UNDEFINED));
				}
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals("Sticky kiwi note", ((Annotation) doc.getPage(0).getAnnotations().get(1)).getContents());
		Annotation saved = (Annotation) reopen(doc, dir.resolve("paste-out.pdf").toFile()).get(1);
		assertEquals("Sticky kiwi note", saved.getContents());
		assertTrue(normal(saved).startsWith("1 1 0 rg"), normal(saved));
	}

	/** A typewriter as the Typewriter tool makes it, with its text, on the first page. */
	private static FreeTextAnnotation typewriter(PdfDocumentReader doc, String text) throws Exception {
		FreeTextAnnotation tw = new FreeTextAnnotation(0, (ResourceContext) doc.getContentSource());
		tw.setIntent("FreeTextTypewriter");
		tw.setContents(text);
		tw.setBounds(100, 100, 150, 18);
		place(doc, tw);
		return tw;
	}

	/** Double-clicks the annotation's component in the viewer, as on the page; its pop-up opens. */
	private static NotePopup doubleClick(NotesViewer viewer, Annotation annotation) {
		NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
		AnnotationLayer.attach(panel, viewer);
		NotesAnnotationComponent c = AnnotationLayer.of(panel).getComponent(annotation);
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof NotePopup && w.isShowing()) {
				return (NotePopup) w;
			}
		}
		return null;
	}

	private static BufferedImage paint(javax.swing.JComponent c) {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * A typewriter's colour is its border's, black: its pop-up shows the text on white, as the
	 * pop-up of a comment without a colour does, since the typewriter has no interior colour.
	 */
	@Test
	public void typewritersPopupShowsItsTextOnWhite() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("tw-popup.pdf");
		FreeTextAnnotation tw = typewriter(doc, "Typed on the page");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		Color[] background = new Color[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(700, 700);
			frame.setVisible(true);
			NotePopup popup = doubleClick(viewer, tw);
			background[0] = popup.getTextArea().getBackground();
			popup.dispose();
		});
		javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals(Color.white, background[0]);
	}

	/**
	 * The text typed in a typewriter's pop-up is drawn on the page when the pop-up closes.
	 */
	@Test
	public void pageShowsTheTextTypedInATypewritersPopup() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("tw-page.pdf");
		FreeTextAnnotation tw = typewriter(doc, "Old words");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		NotesViewer[] viewer = new NotesViewer[1];
		BufferedImage[] before = new BufferedImage[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer[0] = new NotesViewer();
			viewer[0].setDocument(doc);
			frame.add(viewer[0]);
			frame.setSize(700, 700);
			frame.setVisible(true);
		});
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			NotePopup popup = doubleClick(viewer[0], tw);
			before[0] = paint((javax.swing.JComponent) viewer[0].getPagePanel(1));
			popup.getTextArea().setText("New words typed here");
			popup.dispose();
		});
		BufferedImage[] after = new BufferedImage[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> after[0] = paint((javax.swing.JComponent) viewer[0].getPagePanel(1)));
		javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals("New words typed here", tw.getContents());
		boolean changed = false;
		for (int y = 0; y < before[0].getHeight() && !changed; y++) {
			for (int x = 0; x < before[0].getWidth() && !changed; x++) {
				changed = before[0].getRGB(x, y) != after[0].getRGB(x, y);
			}
		}
		assertTrue(changed, "the page still shows the old text");
	}

	/**
	 * The comments pane's row of a typewriter shows, whole, the text typed in its pop-up.
	 */
	@Test
	public void commentsRowShowsTheTextTypedInATypewritersPopup() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("tw-row.pdf");
		FreeTextAnnotation tw = typewriter(doc, "Old words");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		NotesViewer[] viewer = new NotesViewer[1];
		int[] widths = new int[2];
		String[] label = new String[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer[0] = new NotesViewer();
			viewer[0].setDocument(doc);
			frame.add(viewer[0]);
			frame.setSize(700, 700);
			frame.setVisible(true);
			NotePopup popup = doubleClick(viewer[0], tw);
			popup.getTextArea().setText("Changed papaya text");
			popup.dispose();
		});
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			javax.swing.JTree tree = (javax.swing.JTree) viewer[0].getCommentsPanel().getAnnotationTree();
			javax.swing.tree.TreePath row = tree.getPathForRow(1);
			javax.swing.JLabel cell = (javax.swing.JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, row.getLastPathComponent(), false, true, true, 1, false);
			label[0] = cell.getText();
			widths[0] = tree.getPathBounds(row).width;
			widths[1] = cell.getPreferredSize().width;
		});
		javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals("FreeText (" + tw.getTitle() + "): Changed papaya text", label[0]);
		assertEquals(widths[1], widths[0], "the row is as wide as its text");
	}

	private static String normal(Annotation annotation) throws Exception {
		PdfDictionary ap = (PdfDictionary) annotation.getDictionary().get("AP");
		return new String(((PdfStream) ap.get("N")).getDecodedBytes(), "ISO-8859-1");
	}

	/**
	 * A new sticky note is saved with an appearance that draws it as a yellow sheet with a border,
	 * and a highlight with one that fills its quad, so neither is a black box when reopened.
	 */
	@Test
	public void noteAndHighlightAreSavedWithTheirAppearance() throws Exception {
		PdfDocumentReader doc = onePage("note.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();
		TextAnnotation note = new TextAnnotation(0, false, "Note", context);
		note.setBounds(100, 100, 20, 20);
		place(doc, note);
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		quads.add(new Point2D[] { new Point2D.Double(72, 700), new Point2D.Double(200, 700), new Point2D.Double(72, 680), new Point2D.Double(200, 680) });
		TextMarkup highlight = new TextMarkup(null, quads, "Highlight", context);
		highlight.setColor(Color.yellow);
		place(doc, highlight);

		Vector<?> annots = reopen(doc, dir.resolve("note-out.pdf").toFile());
		String sheet = normal((Annotation) annots.get(0));
		assertTrue(sheet.startsWith("1 1 0 rg"), sheet);
		assertTrue(sheet.contains("B"), sheet);
		String marked = normal((Annotation) annots.get(1));
		assertTrue(marked.contains("0 20 m") && marked.contains("128 0 l") && marked.contains("f"), marked);
	}

	/**
	 * A cloud drawn through four vertices is saved with them and with arcs around its edges, one
	 * about every 12 points (10 on a 120 point edge, 8 on a 100 point one); its rectangle leaves
	 * room for the arcs.
	 */
	@Test
	public void cloudIsSavedWithArcsAroundItsVertices() throws Exception {
		PdfDocumentReader doc = onePage("cloud.pdf");
		CloudPolygonAnnotation cloud = new CloudPolygonAnnotation(0, (ResourceContext) doc.getContentSource());
		for (double[] p : new double[][] { { 100, 100 }, { 220, 100 }, { 220, 200 }, { 100, 200 } }) {
			cloud.addVertex(new Point2D.Double(p[0], p[1]));
		}
		place(doc, cloud);

		Annotation saved = (Annotation) reopen(doc, dir.resolve("cloud-out.pdf").toFile()).get(0);
		assertEquals(8, ((PdfArray) saved.getDictionary().get("Vertices")).size());
		int arcs = 0;
		for (String token : normal(saved).split("\\s+")) {
			arcs += token.equals("c") ? 1 : 0;
		}
		assertEquals(36, arcs);
		assertEquals(120 + 2 + 12, saved.getRect().getWidth(), 0.01);
	}

	/**
	 * A sound is kept as signed big-endian samples: the little-endian 16 bit samples of a WAV file
	 * are turned around, with their rate, bits and channels.
	 */
	@Test
	public void soundKeepsSamplesBigEndian() throws Exception {
		File wav = dir.resolve("beep.wav").toFile();
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
		byte[] samples = { 0x34, 0x12, (byte) 0xCD, (byte) 0xAB };
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(samples), format, 2),
				javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		PdfDocumentReader doc = onePage("sound.pdf");
		SoundAnnotation sound = new SoundAnnotation(0, (ResourceContext) doc.getContentSource());
		sound.setSound(wav);
		sound.setBounds(100, 100, 20, 20);
		place(doc, sound);

		Annotation saved = (Annotation) reopen(doc, dir.resolve("sound-out.pdf").toFile()).get(0);
		PdfStream data = (PdfStream) saved.getDictionary().get("Sound");
		assertEquals(8000, data.get("R").doubleValue(), 0);
		assertEquals(16, data.get("B").doubleValue(), 0);
		assertEquals(1, data.get("C").doubleValue(), 0);
		org.junit.jupiter.api.Assertions.assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0xAB, (byte) 0xCD }, data.getDecodedBytes());
	}

	/**
	 * A comment dragged on the page changes the document, so Save is offered, and undo puts the
	 * comment back where it was.
	 */
	@Test
	public void dragIsAnEditThatUndoTakesBack() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("undo.pdf");
		SquareAnnotation square = new SquareAnnotation(0, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 100, 200, 100);
		place(doc, square);
		NotesViewer viewer = new NotesViewer();
		double[] x = new double[3];
		boolean[] changed = { false };
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			doc.setModified(false);
			NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
			panel.setSize(panel.getPreferredSize());
			AnnotationLayer.attach(panel, viewer);
			NotesAnnotationComponent moved = AnnotationLayer.of(panel).getComponent(square);
			x[0] = square.getBounds().getX();
			mouse(moved, MouseEvent.MOUSE_PRESSED, 10);
			mouse(moved, MouseEvent.MOUSE_DRAGGED, 60);
			mouse(moved, MouseEvent.MOUSE_RELEASED, 10);
			x[1] = square.getBounds().getX();
			changed[0] = viewer.hasChanges();
			viewer.getUndoManager().undo();
			x[2] = square.getBounds().getX();
		});
		assertEquals(x[0] + 50, x[1], 0.5);
		assertTrue(changed[0]);
		assertEquals(x[0], x[2], 0.5);
	}

	/**
	 * A drag undone after the zoom changed puts the comment back where it was: the undo moves it
	 * by the page distance of the drag, not by its pixels at the new zoom.
	 */
	@Test
	public void dragUndoneAtAnotherZoomReturnsToPlace() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = onePage("zoom.pdf");
		SquareAnnotation square = new SquareAnnotation(0, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 100, 200, 100);
		place(doc, square);
		NotesViewer viewer = new NotesViewer();
		double[] x = new double[2];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			NotesPagePanel panel = (NotesPagePanel) viewer.getPagePanel(1);
			panel.setSize(panel.getPreferredSize());
			AnnotationLayer.attach(panel, viewer);
			NotesAnnotationComponent moved = AnnotationLayer.of(panel).getComponent(square);
			x[0] = square.getBounds().getX();
			mouse(moved, MouseEvent.MOUSE_PRESSED, 10);
			mouse(moved, MouseEvent.MOUSE_DRAGGED, 60);
			mouse(moved, MouseEvent.MOUSE_RELEASED, 10);
			panel.setScale(panel.getScale() * 2);
			viewer.getUndoManager().undo();
			x[1] = square.getBounds().getX();
		});
		assertEquals(x[0], x[1], 0.5);
	}

	private static void mouse(NotesAnnotationComponent c, int id, int x) {
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_PRESSED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, 10, 1, false, MouseEvent.BUTTON1));
	}
}
