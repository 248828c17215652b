/*
 * Base for boxes that decorate another box: each method here forwards to the wrapped inner box, so
 * a subclass overrides only what it changes, such as painting. Position, size, margins,
 * visibility, hints and text queries all come from the inner box, and the setters change the inner
 * box rather than this one.
 */
package com.solvalio.bb.layout;

import com.solvalio.bb.layout3.LineBox;
import com.solvalio.layout.Insets2;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout2.RunList;
import com.solvalio.word.WordException;
import com.solvalio.model.document.style.hints.LayoutHint;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class DelegatingBox extends BoxBase {
	
	/**
	 * The decorated box that receives every forwarded call.
	 */
	private BoxBase inner;

	/**
	 * The base given here goes to the superclass, while setBase later forwards to the inner box,
	 * so the two can differ; ColoredBox passes null here.
	 */
	protected DelegatingBox(BoxBase inner, BaseBox base) {
		super(base);
		this.inner = inner;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		inner.paint(g2d);
	}

	@Override
	protected Shape getShape() {
		return inner.getShape();
	}

	@Override
	public boolean contains(TextAppender mark) {
		return inner.contains(mark);
	}

	@Override
	public boolean isBreakable() {
		return inner.isBreakable();
	}

	@Override
	public float getAdvance() {
		return inner.getAdvance();
	}

	@Override
	public RunList getRuns() {
		return inner.getRuns();
	}

	@Override
	public float getDescent() {
		return inner.getDescent();
	}

	@Override
	public float getAscent() {
		return inner.getAscent();
	}

	@Override
	public List<? extends LayoutBox> getChildren() {
		return inner.getChildren();
	}

	@Override
	public int getKind() {
		return inner.getKind();
	}

	@Override
	public boolean isWrapped() {
		return inner.isWrapped();
	}

	@Override
	public void setHidden(boolean hidden) {
		inner.setHidden(hidden);
	}

	@Override
	public boolean isVisible() {
		return inner.isVisible();
	}

	@Override
	public boolean matchesHint(LayoutHint hint) {
		return inner.matchesHint(hint);
	}

	@Override
	public boolean acceptsHint(LayoutHint hint) {
		return inner.acceptsHint(hint);
	}

	@Override
	public void setBase(BaseBox base) {
		inner.setBase(base);
	}

	@Override
	public int getDepth() {
		return inner.getDepth();
	}

	@Override
	public boolean isFloating() {
		return inner.isFloating();
	}

	@Override
	public LineBox getLine() {
		return inner.getLine();
	}

	@Override
	public void setLeft(float left) {
		inner.setLeft(left);
	}

	@Override
	public void setRight(float right) {
		inner.setRight(right);
	}

	@Override
	public void setTop(float top) {
		inner.setTop(top);
	}

	@Override
	public void setBottom(float bottom) {
		inner.setBottom(bottom);
	}

	@Override
	public void setInnerWidth(float innerWidth) {
		inner.setInnerWidth(innerWidth);
	}

	@Override
	public void setInnerHeight(float innerHeight) {
		inner.setInnerHeight(innerHeight);
	}

	@Override
	public float getLeft() {
		return inner.getLeft();
	}

	@Override
	public float getRight() {
		return inner.getRight();
	}

	@Override
	public float getTop() {
		return inner.getTop();
	}

	@Override
	public float getBottom() {
		return inner.getBottom();
	}

	@Override
	public boolean isHidden() {
		return inner.isHidden();
	}

	@Override
	public float getWidth() {
		return inner.getWidth();
	}

	@Override
	public float getHeight2() {
		return inner.getHeight2();
	}

	@Override
	public float getInnerWidth() {
		return inner.getInnerWidth();
	}

	@Override
	public float getInnerHeight() {
		return inner.getInnerHeight();
	}

	@Override
	public float getSpareWidth() {
		return inner.getSpareWidth();
	}

	@Override
	public float getSpareHeight() {
		return inner.getSpareHeight();
	}

	@Override
	public FontRenderContext getFontRenderContext2() {
		return inner.getFontRenderContext2();
	}

	@Override
	public boolean intersects(TextAppender mark) {
		return inner.intersects(mark);
	}

	@Override
	public boolean encloses(TextAppender mark) {
		return inner.encloses(mark);
	}

	@Override
	public boolean canSplit() {
		return inner.canSplit();
	}

	@Override
	public float getMarginTop() {
		return inner.getMarginTop();
	}

	@Override
	public float getMarginBottom() {
		return inner.getMarginBottom();
	}

	@Override
	public float getMarginLeft() {
		return inner.getMarginLeft();
	}

	@Override
	public float getMarginRight() {
		return inner.getMarginRight();
	}

	@Override
	public float getSpacing() {
		return inner.getSpacing();
	}

	@Override
	public float getPaddedLeft() {
		return inner.getPaddedLeft();
	}

	@Override
	public float getPaddedRight() {
		return inner.getPaddedRight();
	}

	@Override
	public float getInnerLeft() {
		return inner.getInnerLeft();
	}

	@Override
	public float getTrailingGap() {
		return inner.getTrailingGap();
	}

	@Override
	public float getOuterBottom() {
		return inner.getOuterBottom();
	}

	@Override
	public float getBottomBound() {
		return inner.getBottomBound();
	}

	@Override
	public float getBottomLimit() {
		return inner.getBottomLimit();
	}

	@Override
	public List<Rectangle2D> getAreas() {
		return inner.getAreas();
	}

	@Override
	public List<Insets2> getSegments() {
		return inner.getSegments();
	}
}
