package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.SignatureWidget;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a signature field's widget on its page.
 */
public class SignatureComponent extends NotesAnnotationComponent {

	public SignatureComponent(SignatureWidget annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
