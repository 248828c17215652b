package com.solvalio.pdf.annotation.component;

import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.annotation.LinkAnnotation;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * The component showing a link annotation on a page: it covers the link's bounds, moved by the
 * page's offset, and paints the link's border.
 */
public class LinkComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	private final LinkAnnotation link;

	public LinkComponent(LinkAnnotation link, Point2D location, EditorContext context) {
		this.link = link;
		Rectangle2D r = link.getBounds();
		setBounds((int) Math.floor(location.getX() + r.getX()), (int) Math.floor(location.getY() + r.getY()),
				(int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()));
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		link.paint(g);
	}
}
