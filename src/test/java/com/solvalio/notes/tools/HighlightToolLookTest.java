/*
 * Opens a blank one-page PDF in a viewer and starts the area highlighter and the marker by their
 * commands, with the marker's stored width set to 5. It checks the colour, stroke width and
 * opacity of the annotations the two tools hold. Both annotations are then given geometry,
 * rebuilt, added to page 0, saved and reread, and the saved copies must keep the same look.
 */
package com.solvalio.notes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationDefaults;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.ui.PageView;

/**
 * The area highlighter and the marker make comments with their own look: a yellow area without
 * border and a thick yellow stroke, both half see-through, a stored width taking the place of the
 * marker's; the saved comments keep it.
 */
public class HighlightToolLookTest {

	@TempDir
	Path dir;

	/** The comment the tool started by the command is about to place. */
	private static Annotation toolComment(NotesViewer viewer, String command) throws Exception {
		// An array carries the annotation out of the event-thread lambda. invokeAndWait returns
		// only after the lambda has run.
		Annotation[] made = new Annotation[1];
		SwingUtilities.invokeAndWait(() -> {
			viewer.actionPerformed(new ActionEvent(viewer, 0, command));
			PlacementTool tool = (PlacementTool) ((PageView) viewer.getRootPane().getGlassPane()).getActiveTool();
			made[0] = ((NotesAnnotationComponent) tool.getAnnotationComponent()).getAnnotation();
		});
		return made[0];
	}

	@Test
	public void areaHighlightAndMarkerCarryTheirLook() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File pdf = dir.resolve("look.pdf").toFile();
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		blank.saveToFile(pdf.getPath());
		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);
		NotesViewer viewer = new NotesViewer();
		SwingUtilities.invokeAndWait(() -> viewer.setDocument(doc));

		Preferences marker = Preferences.userNodeForPackage(AnnotationDefaults.class).node("Marker");
		// The earlier width, or null when none was stored, is kept so finally can put the node
		// back as it was: the key is removed when it was absent and rewritten otherwise.
		String width = marker.get("width", null);
		marker.put("width", "5");
		SquareAnnotation area;
		InkAnnotation ink;
		try {
			// Both tools are made inside try, so they read the width 5 before it is restored.
			area = (SquareAnnotation) toolComment(viewer, "AreaHighlight");
			ink = (InkAnnotation) toolComment(viewer, "Marker");
		} finally {
			if (width == null) {
				marker.remove("width");
			} else {
				marker.put("width", width);
			}
		}
		assertEquals(Color.yellow, area.getInteriorColor());
		// A stroke width of 0 is the missing border, and the delta 0.0 asks for an exact match.
		assertEquals(0, area.getStrokeWidth(), 0.0);
		assertEquals(0.5f, area.getOpacity(), 0.001f);
		assertEquals(Color.yellow, ink.getColor());
		// Here 5 is the stored width, not the marker's own.
		assertEquals(5, ink.getStrokeWidth(), 0.0);
		assertEquals(0.5f, ink.getOpacity(), 0.001f);

		area.setBounds(100, 100, 200, 40);
		// The area's bounds and a two-point stroke give each appearance something to draw before
		// rebuildAppearance runs.
		ink.addStroke(java.util.Arrays.asList(new java.awt.geom.Point2D.Double(100, 200), new java.awt.geom.Point2D.Double(300, 200)));
		for (Annotation a : new Annotation[] { area, ink }) {
			a.rebuildAppearance();
			doc.getPage(0).addAnnotation(a);
		}
		File saved = dir.resolve("look-out.pdf").toFile();
		doc.saveToFile(saved.getPath());
		Vector<?> annots = new PdfDocumentReader(saved.getPath(), null).getPage(0).getAnnotations();
		// The indexes follow the order in which the loop above added the annotations.
		SquareAnnotation savedArea = (SquareAnnotation) annots.get(0);
		InkAnnotation savedInk = (InkAnnotation) annots.get(1);
		assertEquals(Color.yellow, savedArea.getInteriorColor());
		assertEquals(0, savedArea.getStrokeWidth(), 0.0);
		assertEquals(0.5f, savedArea.getOpacity(), 0.001f);
		assertEquals(5, savedInk.getStrokeWidth(), 0.0);
		assertEquals(0.5f, savedInk.getOpacity(), 0.001f);
	}
}
