/*
 * Wraps an inner flowable that is tied to a text anchor. Each layoutNext call first checks the
 * column against the anchor. A column that contains the anchor gets a Placeholder and marks this
 * flow placed. In any other case the inner flowable's boxes come back wrapped in a FramedBox.
 * Every measurement method reports 0, and completion depends only on the placeholder having been
 * emitted, not on whether the inner flow is done.
 */
package com.solvalio.bb.flow;

import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.core.FlowException;
import com.solvalio.bb.layout.FramedBox;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.word.WordException;

public class AnchoredFlow implements Flowable {

	private TextAppender anchor;
	private Flowable inner;
	private StyleProperties settings;
	/**
	 * Set once a Placeholder has been returned; isComplete reports it and copy carries it over.
	 */
	private boolean placed;

	public AnchoredFlow(TextAppender anchor, Flowable inner, StyleProperties bs) {
		this.anchor = anchor;
		this.inner = inner;
		this.settings = bs;
	}

	@Override
	public float measureNested(Flowable flow) {
		return 0;
	}

	@Override
	public float measureItem(ParagraphLayout p) {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public float measureFlow(TextFlow flow) {
		return 0;
	}

	@Override
	public boolean isFragment() {
		return false;
	}

	@Override
	public float measureHeight(ContainerBox page) throws LayoutException, FlowException {
		return 0;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public boolean isComplete() {
		return placed;
	}

	@Override
	public AnchoredFlow copy() {
		// The inner flowable is copied so the copy can be laid out on its own, while anchor and
		// settings are shared between both.
		AnchoredFlow copy = new AnchoredFlow(anchor, inner.copy(), settings);
		copy.placed = placed;
		return copy;
	}

	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(ContainerBox column) throws LayoutException, FlowException {
		if (column.contains(anchor)) {
			placed = true;
			return new Either.Left<>(new Placeholder(anchor, column));
		} else if (column.encloses(anchor)) {
			// A column that encloses the anchor without containing it yields Left(null) and leaves
			// both the inner flow and placed untouched.
			return new Either.Left<>(null);
		}

		Either<? extends WrapBox, LayoutBlock> result;
		try {
			result = inner.layoutNext(column);
			if (result.left() != null) {
				return new Either.Right<>(new FramedBox((Box2) result.left(), anchor, settings, column));					
			} else if (result.right() != null) {
				return new Either.Right<>(result.right());
			} else
				return new Either.Left<>(null);
		} catch (WordException e) {
			// A WordException from the inner layout reaches callers as a LayoutException with an
			// empty message.
			throw new LayoutException("", e);
		}

	}

}
