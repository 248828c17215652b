/*
 * Draws a frame holding a small circle and a peaked line, plus a right-pointing arrow that leaves
 * through a gap in the frame's right edge. Both paths are stroked in the colour from
 * getOutlineColor under a 48x transform, which is pushed before drawing and restored at the end.
 * The enabled flag is not consulted.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MailIcon extends BaseIcon {

	public MailIcon(int inSize) {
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
		AffineTransform base = new AffineTransform(48f, 0.0f, 0.0f, 48f, 0.0f, 0.0f);
		graph.transform(base);
		s  = new GeneralPath();

		// The path holds several subpaths started by moveTo: a peaked line, a frame left open on
		// its right side between y 7.75 and 14.75, and a four-curve circle; closePath closes only
		// the circle, so the first two stay open strokes.
		s.moveTo(17.6821, 16.2085);
		s.lineTo(13.3336,12.2987);
		s.curveTo(12.9566, 11.9602, 12.3636, 11.987, 12.0235, 12.361);
		s.lineTo(5.77186, 19.2233);
		s.moveTo(17.7097, 14.75);
		s.lineTo(17.7097, 18.3638);
		s.curveTo(17.7097, 18.8537, 17.296, 19.25, 16.7949, 19.25);
		s.lineTo(3.91476, 19.25);
		s.curveTo(3.40911, 19.25, 3, 18.8492, 3, 18.3638);
		s.lineTo(3, 16.625);
		s.lineTo(3, 5.88617);
		s.curveTo(3, 5.39633, 3.41371, 5, 3.91476, 5);
		s.lineTo(16.7903, 5);
		s.curveTo(17.296, 5, 17.7097, 5.40078, 17.7097, 5.89062);
		s.lineTo(17.7097, 7.75);
		s.moveTo( 6.91646, 7.24437);
		s.curveTo( 6.02928, 7.24437, 5.31218, 7.93906, 5.31218, 8.79852 );
	    s.curveTo( 5.31218, 9.65797, 6.02928, 10.3527, 6.91646, 10.3527 );
	    s.curveTo( 7.80363, 10.3527, 8.52073, 9.65797, 8.52073, 8.79852 );
	    s.curveTo( 8.52073, 7.93906, 7.80363, 7.24437, 6.91646, 7.24437 );
	    s.closePath();

		graph.setPaint(getOutlineColor());
		graph.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		graph.draw(s);
		
		// The two arrowhead strokes and the shaft all start at (20.9043, 11.55), so the shaft
		// crosses the frame's gap; the paint is not reset, so the arrow shares the outline colour.
		s  = new GeneralPath();
		s.moveTo( 19.1043, 9.75 );
	    s.lineTo( 20.9043, 11.55 );
	    s.moveTo( 20.9043, 11.55 );
	    s.lineTo( 19.1043, 13.35 );
	    s.moveTo( 20.9043, 11.55 );
	    s.lineTo( 16.4043, 11.55 );
		// Round joins replace the miter joins used for the frame; the width stays 1.5, so after
		// the 48x scale both strokes are 72 units wide.
		graph.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		graph.draw(s);
		
		// .. Restore the original transform to take us out of icon grid space ...
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}
}
