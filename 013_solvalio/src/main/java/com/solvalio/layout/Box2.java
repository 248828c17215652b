/*
 * Base type for laid-out boxes: it stores an edge rectangle (left, right, top, bottom) plus an
 * inner width and height, and derives width, height and spare space from them. Queries that depend
 * on style are forwarded to a ContainerBox style object: hidden, breakable, split, margins,
 * spacing, padding, font render context, areas and segments. A null style argument to the
 * constructor leaves ContainerBox.EMPTY in place, so these forwards have an object to call.
 * Subclasses supply containment testing, painting and visitor dispatch, while adjust and
 * paintBackground are empty hooks they may override.
 */
package com.solvalio.layout;

import com.solvalio.layout.font.TextAppender;
import com.solvalio.text.Span;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class Box2 {
	
	/**
	 * Edges are in the parent's coordinate space; width and height come from right minus left and
	 * bottom minus top, so a right edge set below the left edge yields a negative width.
	 */
	private float
		top, left, right, bottom, innerHeight, innerWidth;

	protected ContainerBox style = ContainerBox.EMPTY;
	
	/**
	 * Parameter order is left, right, top, bottom, then innerHeight before innerWidth, which
	 * differs from the field declaration order.
	 */
	protected Box2(float left, float right, float top, float bottom, float innerHeight, float innerWidth, ContainerBox style) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.innerHeight = innerHeight;
		this.innerWidth = innerWidth;
		if (style != null) {
			this.style = style;
		}
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public void setInnerWidth(float innerWidth) {
		this.innerWidth = innerWidth;
	}

	public void setInnerHeight(float innerHeight) {
		this.innerHeight = innerHeight;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}
	
	public boolean isHidden() {
		return style.isHidden();
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight2() {
		return bottom - top;
	}

	public float getInnerWidth() {
		return innerWidth;
	}
	
	public float getInnerHeight() {
		return innerHeight;
	}

	/**
	 * Inner width minus the current edge width; e.g. innerWidth 100 with left 10 and right 70
	 * gives 100 - 60 = 40, and the result goes negative when the edges span more than the inner
	 * width.
	 */
	public float getSpareWidth() {
		return getInnerWidth() - getWidth();
	}

	public float getSpareHeight() {
		return getInnerHeight() - getHeight2();
	}

	public abstract boolean contains(TextAppender appender);
	
	public abstract void paint(Graphics2D g2d) throws LayoutException, WordException;
	
	public abstract void accept(LayoutVisitor visitor) throws WordException;

	public void adjust(Span span) {
	}

	public boolean isBreakable() {
		return style.isBreakable();
	}

	public FontRenderContext getFontRenderContext2() {
		return style.getFontRenderContext2();
	}

	public boolean intersects(TextAppender appender) {
		return style.intersects(appender);
	}

	public boolean encloses(TextAppender appender) {
		return style.encloses(appender);
	}

	public boolean canSplit() {
		return style.canSplit();
	}

	public float getMarginTop() {
		return style.getMarginTop();
	}

	public float getMarginBottom() {
		return style.getMarginBottom();
	}

	public float getMarginLeft() {
		return style.getMarginLeft();
	}

	public float getMarginRight() {
		return style.getMarginRight();
	}

	public float getSpacing() {
		return style.getSpacing();
	}

	/**
	 * The style's padding values are offsets, so they are added to this box's own left or top edge
	 * to give a position in the parent's space.
	 */
	public float getPaddedLeft() {
		return getLeft() + style.getPaddedLeft();
	}

	public float getPaddedRight() {
		return getLeft() + style.getPaddedRight();
	}

	public float getPaddedTop() {
		return getTop() + style.getPaddedTop();
	}

	public float getInnerLeft() {
		return getLeft() + style.getInnerLeft();
	}
	
	/**
	 * Style gap plus how far the style's right edge reaches past this box's right edge; e.g. style
	 * gap 5, style right 200 and own right 180 give 5 + 20 = 25.
	 */
	public float getTrailingGap() {
		return style.getTrailingGap() + (style.getRight() - getRight());
	}
	
	public float getOuterBottom() {
		return getBottom() + style.getDescent();
	}
	
	public float getBottomBound() {
		return bottom;
	}
	
	public float getBottomLimit() {
		return bottom;
	}

	/**
	 * Builds a new list with the style's rectangles moved into this box's local coordinates by
	 * subtracting left and top, keeping their size; e.g. an area at (50, 30) on a box at left 40,
	 * top 20 becomes (10, 10).
	 */
	public List<Rectangle2D> getAreas() {
		List<Rectangle2D> list = style.getAreas();
		List<Rectangle2D> areas = new ArrayList<Rectangle2D>(list.size());
		for (Rectangle2D r: list) {
			areas.add(new Rectangle2D.Float((float)r.getX() - getLeft(), (float)r.getY() - getTop(), (float)r.getWidth(), (float)r.getHeight()));
		}
		return areas;
	}

	/**
	 * Unlike getAreas, this changes the Insets2 objects from the style in place and returns that
	 * same list: each right field is reduced by this box's left and each left field by its top.
	 */
	public List<Insets2> getSegments() {
		List<Insets2> list = style.getSegments();
		for (Insets2 i: list) {
			i.right -= getLeft();
			i.left -= getTop();
		}
		return list;
	}
	
	protected void paintBackground(Graphics2D g2d) throws LayoutException, WordException {}

}
