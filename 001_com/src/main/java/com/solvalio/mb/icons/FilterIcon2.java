/*
 * Paints a downward-pointing arrow as one closed path, filled white and outlined black, and
 * reports a fixed chunk size to its ProgressBuffer parent. The path is written in large integer
 * coordinates and shrunk by a 0.1 transform, which is removed again once painting ends.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FilterIcon2 extends ProgressBuffer {

	public FilterIcon2(int inSize) {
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
		// At 0.1 scale the stem's corner point (2240, 618) lands at (224, 61.8) in the caller's
		// coordinates.
		graph.transform(base);
		s  = new GeneralPath();
		s.moveTo(2513, 4411);
	    s.lineTo(4160, 6058);
	    s.lineTo(4160, 938);
	    s.curveTo(4160, 762, 4304, 618, 4480, 618);
	    s.lineTo(5760, 618);
	    s.curveTo(5936, 618, 6080, 762, 6080, 938);
	    s.lineTo(6080, 6058);
	    s.lineTo(7727, 4411);
	    s.curveTo(7774, 4364, 7840, 4351, 7901, 4376);
	    s.curveTo(7962, 4401, 8000, 4458, 8000, 4524);
	    s.lineTo(8000, 6588);
	    s.curveTo(8000, 6764, 7937, 6916, 7813, 7040);
	    s.lineTo(5346, 9507);
	    s.curveTo(5222, 9631, 5018, 9631, 4894, 9507);
	    s.lineTo(2427, 7040);
	    s.curveTo(2303, 6916, 2240, 6764, 2240, 6588);
	    s.lineTo(2240, 4524);
	    s.curveTo(2240, 4458, 2278, 4401, 2339, 4376);
	    s.curveTo(2400, 4351, 2466, 4364, 2513, 4411);
	    s.closePath();			

		// The enabled flag is not read, so the glyph is white with a black edge in both states;
		// filling before drawing keeps the outline on top of the fill, and the stroke is whatever
		// graph already holds, scaled by 0.1.
		graph.setPaint(Color.WHITE);
		graph.fill(s);
		graph.setPaint(Color.BLACK);
		graph.draw(s);
		
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}

	@Override
	protected int getChunkSize() {
		// Always 10 * 1024 = 10240, whatever size the icon was given.
		return 10 * 1024;
	}
}
