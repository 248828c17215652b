/*
 * Abstract text box whose ascent, descent, width and advance fields are filled in by subclasses;
 * height is derived from these, while setting text, painting at a point and painting segments are
 * left to subclasses.
 */
package com.solvalio.bb.layout;

import com.solvalio.k.attributes.Reference;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.RenderQueue;
import com.solvalio.layout2.BaseBox;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

public abstract class TextBox extends LayoutBox {

	protected float ascent;
	protected float descent;
	protected float width;
	protected float advance;
	protected FontRenderContext fontContext;
	protected boolean wrapped;
	/**
	 * Pairs a metrics reference with a baseline; its constructor and fields are package-private.
	 */
	public static class TextBoxState {
		float baseline;
		Reference metrics;
		TextBoxState(Reference metrics, float baseline) {
			this.metrics = metrics;
			this.baseline = baseline;
		}
	}
		

	protected TextBox(float top, float right, float bottom, float left,
			float innerHeight, float innerWidth, BaseBox base) {
		super(top, right, bottom, left, innerHeight, innerWidth, base);
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight2() {
		return ascent + descent;
	}

	@Override
	public abstract boolean isBreakable();

	@Override
	public float getAdvance() {
		return advance;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public boolean isWrapped() {
		return wrapped;
	}

	public abstract void setText(String text);

	@Override
	public abstract void accept(LayoutVisitor visitor) throws WordException;

	public abstract void paintAt(Graphics2D g2d, float x, float y) throws LayoutException;	
	
	public abstract void paintSegment(RenderQueue target, float x, float y, float ascent, float descent);

	/**
	 * The baseline offset equals getAscent, so a subclass that overrides getAscent moves the
	 * baseline too.
	 */
	public float getBaseline() {
		return getAscent();
	}

	public BaseBox getStyle() {
		return this.base;
	}
	
	public float getDescent2() {
		return descent;
	}

}
