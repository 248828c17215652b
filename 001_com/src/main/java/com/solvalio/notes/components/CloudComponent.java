/*
 * Gives cloud polygon annotations their own component type under PolyComponent, whose behavior it
 * inherits unchanged, adding no members here.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.CloudPolygonAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a cloud annotation on its page.
 */
public class CloudComponent extends PolyComponent {

	public CloudComponent(CloudPolygonAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
