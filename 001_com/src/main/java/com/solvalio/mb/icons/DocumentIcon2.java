/*
 * Draws a page outline with an arrow leaving through its right side, then fills a W-shaped glyph
 * inside the page. Each path is built in a coordinate space scaled by 48 and painted in order:
 * outline and arrow in getOutlineColor(), glyph in getWordAccentColor(). The caller's transform is
 * restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon2 extends BaseIcon {
	public DocumentIcon2(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean active) {
		Object as = null;
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		g.transform(new AffineTransform(48.0f, 0.0, 0.0, 48.0f, 0.0, 0.0));
		
		GeneralPath path = new GeneralPath();
	    // This path is open: the page's right edge is left out between y 7.35 and 16.5, where the
	    // arrow shaft passes through. Round caps finish its two open ends.
	    path.moveTo(17.4502, 7.35106);
	    path.lineTo(17.4502, 5.69993);
	    path.curveTo(17.4502, 5.20493, 17.0579, 4.79993, 16.5783, 4.79993);
	    path.lineTo(4.37208, 4.79993);
	    path.curveTo(3.89255, 4.79993, 3.50021, 5.20493, 3.50021, 5.69993);
	    path.lineTo(3.50021, 18.2999);
	    path.curveTo(3.50021, 18.7949, 3.89255, 19.1999, 4.37208, 19.1999);
	    path.lineTo(16.5783, 19.1999);
	    path.curveTo(17.0579, 19.1999, 17.4504, 18.9618, 17.4502, 18.2999);
	    path.lineTo(17.4502, 16.5);
		g.setPaint(getOutlineColor());
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g.draw(path);
		
		
		path = new GeneralPath();
	    // Arrowhead at (20.23, 11.93) with barbs 1.8 above and below it, and a shaft back to x
	    // 15.87, left of the page edge at 17.45. The outline paint set earlier is still in effect.
	    path.moveTo(18.4818, 10.125);
	    path.lineTo(20.2256, 11.925);
	    path.moveTo(20.2256, 11.925);
	    path.lineTo(18.4818, 13.725);
	    path.moveTo(20.2256, 11.925);
	    path.lineTo(15.8662, 11.925);
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g.draw(path);

		path = new GeneralPath();
		path.moveTo(7.10449, 16.0);
	    path.lineTo(5.26367, 8.9541);
	    path.lineTo(7.11426, 8.9541);
	    path.lineTo(8.07129, 13.6123);
	    path.lineTo(8.10547, 13.6123);
	    path.lineTo(9.24805, 8.9541);
	    path.lineTo(10.752, 8.9541);
	    path.lineTo(11.8945, 13.6123);
	    path.lineTo(11.9287, 13.6123);
	    path.lineTo(12.8857, 8.9541);
	    path.lineTo(14.7363, 8.9541);
	    path.lineTo(12.8955, 16.0);
	    path.lineTo(11.1328, 16.0);
	    path.lineTo(10.0146, 11.7715);
	    path.lineTo(9.98047, 11.7715);
	    path.lineTo(8.86719, 16.0);
	    path.lineTo(7.10449, 16.0);
	    path.closePath();
	    

		g.setPaint(getWordAccentColor());
	    g.fill(path);
		
		g.setTransform(transformStack.pop());		
	}
}
