/*
 * Paints a folder outline as a single path: the outer contour with a raised tab, plus inner
 * contours for the body and the tab strip. It is scaled by 51.2 from a design grid of about 0 to
 * 18.2. The path is filled and then stroked with the same paint, and the caller's transform is
 * restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon extends BaseIcon {
	public FolderIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		
		// The far edge at 18.175 becomes about 930.6 units.
		g2.transform(new AffineTransform(51.2f, 0.0f, 0.0f, 51.2f, 0, 0));
		GeneralPath gp = new GeneralPath();
		gp.moveTo(16.675, 2.675);
		gp.lineTo(10.615, 2.675);
		gp.curveTo(10.465, 2.675, 10.315, 2.605, 10.225, 2.485);
		gp.lineTo(8.865, 0.755);
		gp.curveTo(8.585, 0.385, 8.155, 0.175, 7.685, 0.175);
		gp.lineTo(1.675, 0.175);
		gp.curveTo(0.844999, 0.175, 0.174999, 0.845, 0.174999, 1.675);
		gp.lineTo(0.174999, 14.675);
		gp.curveTo(0.174999, 15.505, 0.844999, 16.175, 1.675, 16.175);
		gp.lineTo(16.675, 16.175);
		gp.curveTo(17.505, 16.175, 18.175, 15.505, 18.175, 14.675);
		gp.lineTo(18.175, 4.175);
		gp.curveTo(18.175, 3.345, 17.505, 2.675, 16.675, 2.675);
		gp.closePath();
		gp.moveTo(17.175, 14.675);
		gp.curveTo(17.175, 14.955, 16.955, 15.175, 16.675, 15.175);
		gp.lineTo(1.675, 15.175);
		gp.curveTo(1.395, 15.175, 1.175, 14.955, 1.175, 14.675);
		gp.lineTo(1.175, 6.675);
		gp.lineTo(17.175, 6.675);
		gp.lineTo(17.175, 14.675);
		gp.closePath();
		gp.moveTo(17.175, 5.675);
		gp.lineTo(1.175, 5.675);
		gp.lineTo(1.175, 1.675);
		gp.curveTo(1.175, 1.395, 1.395, 1.175, 1.675, 1.175);
		gp.lineTo(7.685, 1.175);
		gp.curveTo(7.845, 1.175, 7.985, 1.245, 8.085, 1.365);
		gp.lineTo(9.435, 3.095);
		gp.curveTo(9.725, 3.465, 10.155, 3.675, 10.615, 3.675);
		gp.lineTo(16.675, 3.675);
		gp.curveTo(16.955, 3.675, 17.175, 3.895, 17.175, 4.175);
		gp.lineTo(17.175, 5.675);
		gp.closePath();
		// The same paint is reused by the stroke below, so fill and outline always match.
		g2.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2.fill(gp);
		
		// The 0.35 stroke, about 18 units after scaling, thickens every edge of the filled shape,
		// inner contours included.
		g2.setStroke(new BasicStroke(0.35f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 4.0f));
		g2.draw(gp);
		
		g2.setTransform(transformStack.pop());
	}
}
