/*
 * Invisible, zero-size element that marks where a TextAppender sits in the layout. It paints
 * nothing and has no advance, ascent, baseline or font usage. contains reports true only for that
 * exact target instance, which lets callers find the box that belongs to a given appender.
 * Visitors reach it through visit(TargetBox).
 */
package com.solvalio.layout;

import com.solvalio.layout.box.GraphicBox;
import com.solvalio.layout.box.inline.ElementBox;
import com.solvalio.layout.font.TextAppender;

import java.awt.Graphics2D;

public class TargetBox extends ElementBox {

	private TextAppender target;

	public TargetBox(TextAppender target, GraphicBox style) {
		super(0, 0, 0, 0, 0, 0, style);
		this.target = target;
	}

	public void paintAt(Graphics2D g2d, float x, float y, RenderQueue queue) throws LayoutException {
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public float getAdvance() {
		return 0;
	}

	@Override
	public com.solvalio.layout.FontUsage getFontUsage() {
		return null;
	}

	@Override
	public float getAscent() {
		return 0;
	}

	@Override
	public float getBaseline() {
		return 0;
	}

	@Override
	public boolean contains(TextAppender span) {
		// Identity comparison: an equal but distinct appender does not match.
		if (span == target) {
			return true;
		}
		return false;
	}

	@Override
	public void accept(LayoutVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException {
	}
	
	
}
