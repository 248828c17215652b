package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Shows a pencil or marker (ink) annotation on its page. A marker's strokes are drawn half
 * see-through, as a highlighter over the page.
 */
public class InkComponent extends NotesAnnotationComponent {

	private final boolean marker;

	public InkComponent(InkAnnotation annotation, Point2D pageLoc, Viewer viewer, boolean marker) {
		super(annotation, pageLoc, viewer);
		this.marker = marker;
	}

	public boolean isMarker() {
		return marker;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!marker) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		super.paintComponent(g2);
		g2.dispose();
	}
}
