package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a file attachment annotation's icon on its page.
 */
public class FileAttachmentComponent extends NotesAnnotationComponent {

	public FileAttachmentComponent(FileAttachmentAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
