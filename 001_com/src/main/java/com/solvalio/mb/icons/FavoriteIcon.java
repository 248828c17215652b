/*
 * Draws a speech-bubble outline with a filled five-pointed star inside it. The caller's transform
 * is saved, scaled by 44 so the glyph can be written in small grid coordinates, and restored after
 * both shapes are painted. The outline takes the base or disabled colour, while the star takes the
 * colour field, so the two can differ only when enabled.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FavoriteIcon extends BaseIcon {

	/**
	 * size is inherited and is set after super(), so it replaces whatever the parent constructor
	 * stored there.
	 */
	public FavoriteIcon(int inSize) {
		super();
		size = inSize;
	}

	@Override
	protected void paintGlyph(Graphics2D graph, boolean enabled) {
		
		GeneralPath s = null; 
		java.awt.geom.Rectangle2D b = null;
		LinkedList<AffineTransform> m_TransStack = new LinkedList<AffineTransform>();

		// ...Save the current transform ...
		m_TransStack.push(graph.getTransform());

		// .. Create and set a transform that scales the icon grid ..
		// .. to the actual bounds of this icon ..
		AffineTransform base = new AffineTransform(44f, 0.0f, 0.0f, 44f, 0.0f, 0.0f);
		// transform() concatenates onto the existing transform rather than replacing it, so any
		// offset the caller set still applies; a grid point such as (3, 3) lands at (132, 132) in
		// the caller's coordinates.
		graph.transform(base);
		s  = new GeneralPath();
		s.moveTo(19.875, 17.9614);
	    s.lineTo(10.9594, 17.9614);
	    s.curveTo(10.8356, 17.9614, 10.7175, 18.0002, 10.6163, 18.0778);
	    s.lineTo(6.83062, 20.9426);
	    s.curveTo(6.645, 21.0812, 6.375, 20.9537, 6.38062, 20.721);
	    s.lineTo(6.3975, 18.5211);
	    s.curveTo(6.3975, 18.2108, 6.15, 17.9614, 5.835, 17.9614);
	    s.lineTo(4.125, 17.9614);
	    s.curveTo(3.50625, 17.9614, 3, 17.4627, 3, 16.8532);
	    s.lineTo(3, 4.10825);
	    s.curveTo(3, 3.49871, 3.50625, 3, 4.125, 3);
	    s.lineTo(19.875, 3);
	    s.curveTo(20.4937, 3, 21, 3.49871, 21, 4.10825);
	    s.lineTo(21, 16.8532);
	    s.curveTo(21, 17.4627, 20.4937, 17.9614, 19.875, 17.9614); 
	    s.closePath();

		graph.setPaint(enabled ? baseIconColor : disabledIconColor);
		// Width 1.3 is in grid units and is scaled with the path, so the outline ends up 57.2
		// units wide in the caller's space.
		graph.setStroke(new BasicStroke(1.3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		graph.draw(s);

		s  = new GeneralPath();
	    s.moveTo(13.1632, 8.96667);
	    s.lineTo(11.9583, 5);
	    s.lineTo(10.7535, 8.96667);
	    s.lineTo(7, 8.96667);
	    s.lineTo(10.0643, 11.1533);
	    s.lineTo(8.89904, 14.9167);
	    s.lineTo(11.9583, 12.5912);
	    s.lineTo(15.0226, 14.9167);
	    s.lineTo(13.8574, 11.1533);
	    s.lineTo(16.9167, 8.96667);
	    s.lineTo(13.1632, 8.96667); 
	    s.closePath();
 
		// When disabled, both the bubble and the star fall back to the same disabled colour and
		// are told apart only by shape.
		graph.setPaint(enabled ? color : disabledIconColor);
		graph.fill(s);
		
		// .. Restore the original transform to take us out of icon grid space ...
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}
}
