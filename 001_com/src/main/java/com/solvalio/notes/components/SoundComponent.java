package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a sound annotation's icon on its page.
 */
public class SoundComponent extends NotesAnnotationComponent {

	public SoundComponent(SoundAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
