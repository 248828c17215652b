/*
 * Holds a list of child layout boxes inside a fixed width and height and paints each child at its
 * own left and top offset; it reports zero advance, ascent and descent, returns no runs and cannot
 * be broken.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout2.RunList;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class CompositeBox extends LayoutBox {

	private List<LayoutBox> children = new ArrayList<LayoutBox>();
	private float width;
	private float height;

	public CompositeBox(BaseBox base, float width, float height) {
		super(base);
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean isBreakable() {
		return false;
	}

	@Override
	public float getAdvance() {
		return 0;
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
		return 0;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {

		AffineTransform oldT = g2d.getTransform();
		// The transform is reset to the saved one after each child, so each translation is
		// relative to this box and not to the previous child.
		for (LayoutBox childBox : children) {
			g2d.translate(childBox.getLeft(), childBox.getTop());
			childBox.paint(g2d);
			g2d.setTransform(oldT);
		}
	}

	public void addChild(LayoutBox childBox) {
		children.add(childBox);
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight2() {
		return height;
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		for (LayoutBox box : children)
			box.accept(visitor);
	}

}
