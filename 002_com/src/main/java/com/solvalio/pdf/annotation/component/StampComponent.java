package com.solvalio.pdf.annotation.component;

import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.annotation.StampAnnotation;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * The component showing a stamp annotation on a page: it covers the stamp's bounds, moved by the
 * page's offset, and paints the stamp.
 */
public class StampComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	private final StampAnnotation stamp;

	public StampComponent(StampAnnotation stamp, Point2D location, EditorContext context) {
		this.stamp = stamp;
		Rectangle2D r = stamp.getBounds();
		setBounds((int) Math.floor(location.getX() + r.getX()), (int) Math.floor(location.getY() + r.getY()),
				(int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()));
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		stamp.paint(g);
	}
}
