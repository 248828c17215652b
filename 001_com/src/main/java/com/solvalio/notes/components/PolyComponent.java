package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows an annotation drawn by its vertices: a polygon, cloud or polyline.
 */
public class PolyComponent extends NotesAnnotationComponent {

	public PolyComponent(PolygonAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
