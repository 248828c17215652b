/*
 * Two JUnit tests drive a rectangle comment through the notes Properties path. The first draws a
 * comment on a blank page, then saves and reopens the document so the comment has no AP entry. It
 * then applies a Look as the dialog's OK would, saves again, and reads back a separate normal
 * appearance stream that holds the new stroke colour and width. The second, skipped without a
 * display, opens the real dialog on the event thread, polls for its window, types a width and
 * clicks OK. find walks the component tree to reach the dialog's controls.
 */
package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.components.AnnotationPropertiesDialog;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A comment of a saved and reopened document, given a new look as the Properties dialog's OK gives
 * it, is saved with an appearance stream of its own that draws the new look.
 */
public class CommentPropertiesSaveTest {

	@TempDir
	Path dir;

	@Test
	public void newLookOfReopenedCommentIsSavedInItsOwnStream() throws Exception {
		PdfDocumentReader doc = BlankPage.open(dir, "first.pdf");
		SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 100, 200, 100);
		doc.getPage(0).addAnnotation(square);
		File second = dir.resolve("second.pdf").toFile();
		doc.saveToFile(second.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(second.getPath(), null);
		Annotation comment = (Annotation) reopened.getPage(0).getAnnotations().get(0);
		// The reopened comment starts with no AP entry, so any stream found after the next save
		// must come from apply.
		assertNull(comment.getDictionary().get("AP"));
		// The colour and the width 3 passed here are what the saved stream is checked for below.
		new AnnotationPropertiesDialog.Look(Color.green, null, 3, 1f).apply(comment);
		File third = dir.resolve("third.pdf").toFile();
		reopened.saveToFile(third.getPath());

		Annotation saved = (Annotation) new PdfDocumentReader(third.getPath(), null).getPage(0).getAnnotations().get(0);
		PdfDictionary ap = (PdfDictionary) saved.getDictionary().get("AP");
		// N must be an indirect reference, a stream object of its own; the failure message prints
		// whatever was found instead.
		assertTrue(ap.getRaw("N") instanceof PdfReference, String.valueOf(ap.getRaw("N")));
		// The stream's reference must differ from the comment's own object.
		assertNotEquals(saved.getDictionary().getReference(), ap.getRaw("N"));
		// ISO-8859-1 maps each byte to one char, so content operators can be searched as plain
		// text.
		String stream = new String(((PdfStream) ap.get("N")).getDecodedBytes(), StandardCharsets.ISO_8859_1);
		// In PDF content, 0 1 0 RG sets the stroke colour to pure green, and 3 w sets the line
		// width to 3.
		assertTrue(stream.contains("0 1 0 RG"), stream);
		assertTrue(stream.contains("3 w"), stream);
	}

	/**
	 * A border width typed into the Properties dialog's field, OK clicked at once, is the width
	 * the comment takes.
	 */
	@Test
	public void typedBorderWidthIsTakenOnOk() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = BlankPage.open(dir, "width.pdf");
		SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 100, 200, 100);
		boolean[] changed = new boolean[1];
		// The dialog is shown on the event thread so the test thread stays free; its result goes
		// into a one-element array because a lambda can only capture an effectively final
		// variable.
		SwingUtilities.invokeLater(() -> changed[0] = new AnnotationPropertiesDialog().showDialog(null, "Properties", square));
		JDialog dialog = null;
		// Polls up to 100 times, 50 ms apart, about 5 seconds, for a showing JDialog titled
		// Properties.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Properties".equals(((JDialog) w).getTitle())) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		JDialog shown = dialog;
		// The text is set in the spinner's field without a commit, so the typed 4 only counts if
		// OK itself takes the pending edit.
		SwingUtilities.invokeAndWait(() -> {
			JSpinner width = (JSpinner) find(shown.getContentPane(), JSpinner.class, null);
			((JSpinner.DefaultEditor) width.getEditor()).getTextField().setText("4");
			((JButton) find(shown.getContentPane(), JButton.class, "OK")).doClick();
		});
		// An empty task lets earlier event-thread work run before the flag and width are read.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(changed[0]);
		assertEquals(4, square.getStrokeWidth(), 0.001);
	}

	/** The first component of the kind (with the text, for a button) in the container. */
	private static Component find(Container c, Class<?> kind, String text) {
		for (Component child : c.getComponents()) {
			// A non-null text is only valid with kind JButton, since the match casts the child to
			// JButton.
			if (kind.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
				return child;
			}
			// Depth-first: a match inside an earlier child's subtree wins over any later sibling.
			Component found = child instanceof Container ? find((Container) child, kind, text) : null;
			if (found != null) {
				return found;
			}
		}
		// null when no component in the tree matches.
		return null;
	}
}
