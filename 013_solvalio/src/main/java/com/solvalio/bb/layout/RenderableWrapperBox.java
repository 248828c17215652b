/*
 * Adapts a drawing element to a layout box: width and advance are the element's width, ascent and
 * height are the element's height, and descent is zero.
 */
package com.solvalio.bb.layout;

import com.solvalio.drawing.Element2;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout2.RunList;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;

public class RenderableWrapperBox extends LayoutBox {

	private Element2 element;

	public RenderableWrapperBox(BaseBox base, Element2 elm) {
		super(base);
		this.element = elm;
	}

	@Override
	public boolean isBreakable() {
		return false;
	}

	@Override
	public float getAdvance() {
		return element.getWidth();
	}

	@Override
	public RunList getRuns() {
		return null;
	}

	@Override
	public float getDescent() {
		return 0;
	}

	@Override
	public float getAscent() {
		return element.getHeight();
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		for(Element2 kid : element.getChildren())
			if (kid instanceof ColumnBox.ColumnRenderable)
				(((ColumnBox.ColumnRenderable) kid).getOwner()).accept(visitor);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException {
		element.draw(g2d);
	}

	@Override
	public float getWidth() {
		return element.getWidth();
	}

	@Override
	public float getHeight2() {
		return element.getHeight();
	}

}
