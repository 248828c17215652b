/*
 * Strokes an external-link glyph, scaled by 40 and drawn in a color read from UIManager: an open
 * box with its top-right corner left out, plus an arrow leaving that corner.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

public class ExternalLinkIcon2 extends BaseIcon {

	/**
	 * Read once when the class loads, so every instance shares the value found under this
	 * UIManager key at that time.
	 */
	private static final Color externalLinkColor = UIManager.getColor("ToolIcon.externalLinkStroke"); //$NON-NLS-1$

	public ExternalLinkIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isHighlighted) {
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(40.0f, 0, 0, 40.0f, 0, 0));

		GeneralPath b = new GeneralPath();
		GeneralPath f = new GeneralPath();
		f.moveTo(18, 13);
		f.lineTo(18, 19);
		f.curveTo(18,19.5304, 17.7893,20.0391, 17.4142,20.4142);
		f.curveTo(17.0391,20.7893, 16.5304,21.0, 16.0,21.0);
		f.lineTo(5.0, 21.0);
		f.curveTo(4.46957,21.0, 3.96086,20.7893, 3.58579,20.4142);
		f.curveTo(3.21071,20.0391, 3.0,19.5304, 3.0,19.0);
		f.lineTo(3.0,8.0);
		f.curveTo(3.0,7.46957, 3.21071,6.96086, 3.58579,6.58579);
		f.curveTo(3.96086,6.21071, 4.46957,6.0, 5.0,6.0);
		f.lineTo(11.0,6.0);
		// Each moveTo starts a new subpath, so the arrow strokes are not joined to the box, and
		// the box stays open between (11, 6) and (18, 13).
		f.moveTo(15, 3);
		f.lineTo(21, 3);
		f.moveTo(21, 3);
		f.lineTo(21, 9);
		f.moveTo(21, 3);
		f.lineTo(10, 14);
		
		g2d.setPaint (externalLinkColor);
		// A width of 2 path units becomes 80 device units after the scale of 40; round caps finish
		// each open stroke end.
		g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 4));
		g2d.draw(f);

		g2d.setTransform(xfStack.pop());
	}
}
