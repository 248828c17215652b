package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.Annotation3D;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a 3D annotation's place on its page.
 */
public class ThreeDComponent extends NotesAnnotationComponent {

	public ThreeDComponent(Annotation3D annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
