/*
 * Paints a diagonal arrow pointing to the upper left as one closed path, filled white and outlined
 * black, and gives its ProgressBuffer parent a fixed chunk size. The path uses large integer
 * coordinates, shrunk by a 0.1 transform that is undone after drawing.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ShareIcon extends ProgressBuffer {

	public ShareIcon(int inSize) {
		super();
		size = inSize;
	}

	@Override
	protected void paintGlyph(Graphics2D graph, boolean enabled) {

		GeneralPath s = null; 
		LinkedList<AffineTransform> m_TransStack = new LinkedList<AffineTransform>();

		// ...Save the current transform ...
		m_TransStack.push(graph.getTransform());

		// .. Create and set a transform that scales the icon grid ..
		// .. to the actual bounds of this icon ..
		AffineTransform base = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		// The arrowhead's corner at (1920, 1920) lands at (192, 192) in the caller's space.
		graph.transform(base);
		
		s = new GeneralPath();

		s.moveTo(7527, 3840);
		s.lineTo(5197, 3840);
		s.lineTo(8818, 7460);
		s.curveTo(8942, 7585, 8942, 7788, 8818, 7913);
		s.lineTo(7913, 8818);
		s.curveTo(7788, 8942, 7585, 8942, 7460, 8818);
		s.lineTo(3840, 5197);
		s.lineTo(3840, 7526);
		s.curveTo(3840, 7593, 3802, 7649, 3741, 7674);
		s.curveTo(3680, 7700, 3613, 7686, 3567, 7640);
		s.lineTo(2107, 6180);
		s.curveTo(1983, 6056, 1920, 5904, 1920, 5728);
		s.lineTo(1920, 2240);
		s.curveTo(1920, 2064, 2064, 1920, 2240, 1920);
		s.lineTo(5728, 1920);
		s.curveTo(5904, 1920, 6056, 1983, 6180, 2107);
		s.lineTo(7640, 3567);
		s.curveTo(7686, 3613, 7700, 3680, 7674, 3741);
		s.curveTo(7649, 3802, 7593, 3840, 7527, 3840);

		s.closePath();

		// enabled is ignored, so both states get the same white fill and black outline; the
		// outline is drawn second so it stays visible over the fill, and its stroke is whatever
		// graph already holds, scaled by 0.1.
		graph.setPaint(Color.WHITE);
		graph.fill(s);
		graph.setPaint(Color.BLACK);
		graph.draw(s);
		
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}

	@Override
	protected int getChunkSize() {
		// Fixed at 10 * 1024 = 10240 whatever the icon size.
		return 10 * 1024;
	}
}
