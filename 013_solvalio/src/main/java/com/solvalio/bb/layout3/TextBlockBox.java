/*
 * Wraps at most one TextBlock in a WrapBox. Break queries and text lookup pass through to that
 * child and report false when none is attached; getChildren yields a one-item or empty list.
 * attachChild sizes the box to the child from its current left and top, and the height is always
 * bottom minus top.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;

import java.util.Collections;
import java.util.List;

public class TextBlockBox extends WrapBox {

	private TextBlock child;

	public TextBlockBox(ContainerBox container) {
		super(container);
	}

	@Override
	public boolean hasBreak() {
		if (child != null && child.hasBreak()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean endsWithBreak() {
		if (child != null && child.endsWithBreak()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasForcedBreak() {
		if (child != null && child.hasForcedBreak()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isColumnBreak() {
		return child != null && child.isColumnBreak();
	}

	@Override
	public boolean isFlowBreak() {
		return child != null && child.isFlowBreak();
	}

	@Override
	public boolean isPageBreak() {
		return child != null && child.isPageBreak();
	}

	@Override
	public List<? extends Box2> getChildren() {
		if (child != null) {
			return Collections.singletonList(child);
		}
		return Collections.emptyList();
	}

	public void attachChild(TextBlock child) {
		this.child = child;
		// The child's width and height are added to the box's current left and top, so they give
		// its right and bottom edges.
		setRight(getLeft() + child.getWidth());
		setBottom(getTop() + child.getHeight2());
	}

	@Override
	public float getContentWidth() {
		return getInnerWidth();
	}

	@Override
	public float getHeight2() {
		return getBottom() - getTop();
	}

	@Override
	public Flowable getHighlight() {
		return container.getHighlight();
	}

	@Override
	public boolean containsText(TextAppender appender) {
		if (child != null && child.containsText(appender)) {
			return true;
		}
		return false;
	}

	@Override
	public float getOriginX() {
		return container.getLeft();
	}

	public void setOffset(float f) {
		// Moves only this box; setLeft would also move the child and reposition its lines.
		super.setLeft(f);
	}

	@Override
	public void setLeft(float x) {

		if (child != null) {
			child.setLeft(x);
			// Each move re-positions the child's lines against the container's inner width before
			// the box's own left changes.
			child.positionLines(container.getInnerWidth(), 0, 0);
		}

		super.setLeft(x);
	}

}
