/*
 * Decorates a box with a column box painted over it at the column box's own left and top offset.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout2.BaseBox;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class OffsetColumnBox extends DelegatingBox {

	private ColumnBox columnBox;

	public OffsetColumnBox(BoxBase content, BaseBox base, ColumnBox columnBox)  {
		super(content, base);
		this.columnBox = columnBox;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		// The content paints first so the columns overlay it; the transform is then restored for
		// later drawing.
		super.paint(g2d);
		AffineTransform oldT = g2d.getTransform();
		g2d.translate(columnBox.getLeft(), columnBox.getTop());
		columnBox.paint(g2d);
		g2d.setTransform(oldT);
	}
	
	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		columnBox.accept(visitor);
	}

}
