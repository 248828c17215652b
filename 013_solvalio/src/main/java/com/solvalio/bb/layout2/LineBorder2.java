/*
 * A line border element that adds dash settings (segment count, gap, phase and a dash width) to
 * the base fields and reports no overlap with any element.
 */
package com.solvalio.bb.layout2;

import java.awt.Color;

public class LineBorder2 extends BorderElement {
	protected int segments;
	protected int gap;
	protected int phase;
	protected float dashWidth;
	
	
	protected LineBorder2(Color color, float startWidth, float endWidth,
			float left, float thickness, int style, int segments, int gap,
			int phase, LayoutContext layout) {
		super(color, startWidth, endWidth, thickness, style, layout);
		this.segments = segments;
		this.gap = gap;
		this.phase = phase;
		this.dashWidth = left;
	}

	@Override
	public boolean overlaps(BorderElement element) {
		return false;
	}

}
