/*
 * Lays out a block style as one Flowable step inside a container box. Each layoutNext call gives
 * one of three results: a placeholder on the left when the container asks for one, an empty left
 * when the container is blank for the style, or a FramedBox around the style's columns on the
 * right. Only the placeholder result marks the layout finished. Every measuring method reports
 * zero.
 */
package com.solvalio.bb.layout3;

import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.Placeholder;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.layout.layout2.MeasureException;
import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.bb.layout.FramedBox;
import com.solvalio.model.drawing.shape.block.BlockStyle;

public class BlockLayout implements Flowable {

	
	private BlockStyle style;
	private boolean finished;
	private StyleProperties settings;

	public BlockLayout(BlockStyle style, StyleProperties settings) {
		this.style = style;
		this.settings = settings;
	}

	@Override
	public boolean isComplete() throws LayoutException, MeasureException {
		return finished;
	}

	@Override
	public BlockLayout copy() {
		// The copy shares the same style and settings objects and keeps the finished flag, so a
		// copy made after the placeholder was emitted stays complete.
		BlockLayout copy = new BlockLayout(style, settings);
		copy.finished = finished;
		return copy;
	}

	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(ContainerBox section2) throws LayoutException, MeasureException {
		if (section2.needsPlaceholder(style)) {
			finished = true;
			return new Either.Left<WrapBox, LayoutBlock>(new Placeholder(style, section2));
		}

		if (section2.isBlankFor(style)) {
			// Returns an empty left without setting finished, so isComplete still reports false
			// after this case.
			return new Either.Left<WrapBox, LayoutBlock>(null);
		}
		
		// Columns come from the style for this container, and the FramedBox wraps them together
		// with the style, settings and container.
		ColumnBox columns = style.createColumns(section2);
		FramedBox framed = new FramedBox(columns, style, settings, section2);
		return new Either.Right<WrapBox, LayoutBlock>(framed);
	}

	@Override
	public float measureNested(Flowable flowable) {
		return 0;
	}

	@Override
	public float measureItem(ParagraphLayout flowable) {
		return 0;
	}

	@Override
	public float measureFlow(TextFlow flowable) {
		return 0;
	}

	@Override
	public boolean isFragment() {
		return false;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public float measureHeight(ContainerBox currentColumn) throws LayoutException, MeasureException {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
