/*
 * A line of boxes preceded by a Spacer prefix. The constructor lays out and adds the boxes, then
 * grows ascent and descent to cover the prefix and adds the prefix's left offset to the width.
 * Painting and getChildren() both put the prefix first.
 */
package com.solvalio.layout2;

import com.solvalio.docx.nodes.LayoutNode;
import com.solvalio.layout.Box2;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.inline.elements.Spacer;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

class PrefixedLine extends BlockLayout {
	
	private Spacer prefix;
	private float left;
	
	public PrefixedLine(float l, Spacer prefix, List<BaseBox> boxes, LayoutNode source,
			TextMeasurer textUtil, FontRenderContext frc) throws WordException {
		super(source, textUtil, false, l, 0, null, true);
		layoutBoxes(boxes, source, textUtil);
		this.prefix = prefix;
		this.left = l;

		for (BaseBox b : boxes) {
			addBox(b);
		}
		// The line height must fit the taller of the prefix and the boxes.
		maxAscent = Math.max(prefix.getMaxAscent(), maxAscent);
		maxDescent = Math.max(prefix.getMaxDescent(), maxDescent);

		width += prefix.getLeftOffset();
	}
	
	@Override
	public void paint(Graphics2D g2d) throws BoxException, WordException {
		AffineTransform t2 = g2d.getTransform();
		g2d.translate(left, 0);
		prefix.paint(g2d);
		// The boxes start after the prefix's left offset, which matches the width added in the
		// constructor.
		g2d.translate(prefix.getLeftOffset(), 0);
		super.paint(g2d);
		g2d.setTransform(t2);
	}
	
	@Override
	public List<? extends Box2> getChildren(){
		List list = new ArrayList();
		list.add(prefix);
		list.addAll(super.getChildren());
		return list;
	}
	

}
