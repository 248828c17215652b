/*
 * Fixed baseline style: only width and height vary, set at construction; every other property is a
 * constant, true for visibility, false for flags, zero for measures and null for alignment.
 */
package com.solvalio.drawing;

import com.solvalio.layout.LayoutBlock;

/**
 * all the false and undefined and reasonable defaults here; allows the sub classes to override it and apply customizations or stylings
 *
 */
public class DefaultStyle implements StyleProperties {

	/**
	 * Returned widened to double by getWidth and getHeight.
	 */
	private float width;
	private float height;

	public DefaultStyle(float width, float height) {
		this.width = width;
		this.height = height;
	}
	@Override
	public boolean isVisible() {
		return true;
	}
	@Override
	public double getWidth() {
		return width;
	}
	@Override
	public double getHeight() {
		return height;
	}
	@Override
	public boolean isJustified() {
		return false;
	}
	@Override
	public boolean isEditable() {
		return false;
	}
	@Override
	public LayoutBlock.FloatSide getAlignment() {
		// No alignment is chosen, so callers must handle null.
		return null;
	}
	@Override
	public float getTextScale() {
		// Numeric style values here all default to zero, so a subclass that needs text scale or
		// spacing must override them.
		return 0;
	}
	@Override
	public boolean isBold() {
		return false;
	}
	@Override
	public boolean isItalic() {
		return false;
	}
	@Override
	public float getSpacingAfter() {
		return 0;
	}
	@Override
	public boolean isUnderlined() {
		return false;
	}
	@Override
	public boolean isStrikethrough() {
		return false;
	}
	@Override
	public boolean isHidden() {
		return false;
	}
	@Override
	public boolean isFlipped() {
		return false;
	}
	@Override
	public boolean isWrapped() {
		return false;
	}
	@Override
	public float getLineHeight() {
		return 0;
	}
	@Override
	public float getCharSpacing() {
		return 0;
	}
	@Override
	public float getPadding() {
		return 0;
	}
	@Override
	public float getMargin() {
		return 0;
	}
}
