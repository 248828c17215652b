/*
 * Each test opens a blank one-page PDF, reloaded from disk, in a NotesViewer and starts a tool by
 * sending its command to the viewer. It then inspects the annotation the tool holds before placing
 * it. Arrow and line are saved and reread to compare endings and drawn subpaths. The stored arrow
 * styles are read by a fresh arrow, the text box's field is found and filled, and the caret's
 * dictionary is checked for IT.
 */
package com.solvalio.notes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationDefaults;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.ui.PageView;

/**
 * The arrow tool's arrow ends in a head, saved as its line ending and drawn in its appearance, and
 * takes the stored start and end styles; the text box tool opens a field for its text, which is
 * saved; the insert text tool's caret has no empty intent.
 */
public class ArrowTextBoxToolTest {

	@TempDir
	Path dir;

	private PdfDocumentReader doc;
	private NotesViewer viewer;

	@BeforeEach
	public void open() throws Exception {
		// Skipping in the BeforeEach skips every test of the class when there is no display.
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File pdf = dir.resolve("tools.pdf").toFile();
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		blank.saveToFile(pdf.getPath());
		doc = new PdfDocumentReader(pdf.getPath(), null);
		viewer = new NotesViewer();
		SwingUtilities.invokeAndWait(() -> viewer.setDocument(doc));
	}

	/** The tool the command starts. */
	private PlacementTool tool(String command) throws Exception {
		PlacementTool[] tool = new PlacementTool[1];
		SwingUtilities.invokeAndWait(() -> {
			// Runs on the event thread. The glass pane must be a PageView or the cast fails, and
			// its active tool is taken as the one the command started.
			viewer.actionPerformed(new ActionEvent(viewer, 0, command));
			tool[0] = (PlacementTool) ((PageView) viewer.getRootPane().getGlassPane()).getActiveTool();
		});
		return tool[0];
	}

	private static Annotation comment(PlacementTool tool) {
		return ((NotesAnnotationComponent) tool.getAnnotationComponent()).getAnnotation();
	}

	/**
	 * Each call overwrites the same tools-out.pdf and reads page 0 through a new reader, so the
	 * annotations come from the saved file, not from doc.
	 */
	private Vector<?> saveAndReopen() throws Exception {
		File saved = dir.resolve("tools-out.pdf").toFile();
		doc.saveToFile(saved.getPath());
		return new PdfDocumentReader(saved.getPath(), null).getPage(0).getAnnotations();
	}

	/** The number of subpaths the annotation's saved appearance draws. */
	private static int subpaths(Annotation annotation) throws Exception {
		PdfDictionary ap = (PdfDictionary) annotation.getDictionary().get("AP");
		String content = new String(((PdfStream) ap.get("N")).getDecodedBytes(), "ISO-8859-1");
		// The regex matches the moveto operator m after a space and before a word boundary. Limit
		// -1 keeps trailing empty pieces, so pieces minus one is the match count: "0 0 m 1 1 l 2 2
		// m" splits into three pieces, giving 2.
		return content.split(" m\\b", -1).length - 1;
	}

	@Test
	public void arrowIsSavedWithItsHeadDrawn() throws Exception {
		LineAnnotation arrow = (LineAnnotation) comment(tool("Arrow"));
		LineAnnotation line = (LineAnnotation) comment(tool("Line"));
		for (LineAnnotation l : new LineAnnotation[] { arrow, line }) {
			// Both get the same vertical segment and a rebuilt appearance, so differences in saved
			// endings or subpaths come from the tool that made them.
			l.setCoordinates(100, 300, 100, 200);
			l.rebuildAppearance();
			doc.getPage(0).addAnnotation(l);
		}
		Vector<?> annots = saveAndReopen();
		LineAnnotation savedArrow = (LineAnnotation) annots.get(0);
		LineAnnotation savedLine = (LineAnnotation) annots.get(1);
		assertEquals("OpenArrow", savedArrow.getTailName());
		assertNotNull(savedArrow.getDictionary().get("LE"));
		assertTrue(subpaths(savedArrow) > subpaths(savedLine), "the head is drawn apart from the segment");
	}

	@Test
	public void arrowTakesTheStoredLineEndings() throws Exception {
		// The tool is made inside try so it reads the stored styles. Finally removes both keys so
		// they do not stay in the user's preferences.
		Preferences node = Preferences.userNodeForPackage(AnnotationDefaults.class).node("Arrow");
		LineAnnotation arrow;
		try {
			com.solvalio.notes.defaults.ArrowDefaults.setStartStyle("Circle");
			com.solvalio.notes.defaults.ArrowDefaults.setEndStyle("ClosedArrow");
			arrow = (LineAnnotation) comment(tool("Arrow"));
		} finally {
			node.remove("startStyle");
			node.remove("endStyle");
		}
		assertEquals("Circle", arrow.getHeadName());
		assertEquals("ClosedArrow", arrow.getTailName());
	}

	@Test
	public void textBoxOpensAFieldAndSavesItsText() throws Exception {
		PlacementTool tool = tool("FreeText");
		FreeTextAnnotation box = (FreeTextAnnotation) comment(tool);
		JTextField[] field = new JTextField[1];
		SwingUtilities.invokeAndWait(() -> {
			box.setBounds(100, 100, 200, 80);
			// Adding the box through the tool on the event thread puts a JTextField in page panel
			// 1. The loop keeps the last one found, and postActionEvent fires its action as Enter
			// would.
			tool.add(box, 0);
			for (Component c : viewer.getPagePanel(1).getComponents()) {
				if (c instanceof JTextField) {
					field[0] = (JTextField) c;
				}
			}
			field[0].setText("Typed text");
			field[0].postActionEvent();
		});
		assertEquals("Typed text", box.getContents());
		assertEquals("Typed text", ((Annotation) saveAndReopen().get(0)).getContents());
	}

	@Test
	public void caretHasNoEmptyIntent() throws Exception {
		assertNull(comment(tool("Caret")).getDictionary().get("IT"));
	}
}
