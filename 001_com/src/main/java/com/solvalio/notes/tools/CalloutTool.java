package com.solvalio.notes.tools;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Places a callout annotation's component on the page clicked and opens a field over it to type
 * its text in, as the typewriter does; its line points from below the box, on the side with room,
 * through a knee to the middle of the box's side.
 */
public class CalloutTool extends TypewriterTool {

	/** How far the knee and the point pointed at lie from the box, in points. */
	private static final double KNEE = 30;
	private static final double REACH = 40;

	public CalloutTool(JComponent component, boolean addToView) {
		super(component, addToView, false);
	}

	@Override
	protected void add(Annotation annotation, int pageIndex) {
		super.add(annotation, pageIndex);
		if (annotation instanceof FreeTextAnnotation) {
			Rectangle2D b = annotation.getBounds();
			boolean left = b.getX() > 2 * KNEE;
			double side = left ? b.getX() : b.getMaxX();
			double dir = left ? -1 : 1;
			((FreeTextAnnotation) annotation).setCalloutLine(new Point2D.Double(side + dir * 2 * KNEE, b.getMaxY() + REACH),
					new Point2D.Double(side + dir * KNEE, b.getCenterY()), new Point2D.Double(side, b.getCenterY()));
		}
	}
}
