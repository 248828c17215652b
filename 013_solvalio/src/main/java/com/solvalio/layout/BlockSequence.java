/*
 * Lays a cursor of Flowable blocks into a TextColumn one ColumnBlock at a time, and
 * SectionLayout.fillColumn calls layout repeatedly until isComplete reports the cursor exhausted.
 * A paragraph that carries layout info is handed to a BorderMerger, which reads further along the
 * same cursor, and the sequence then continues from the merger's cursor. Results are Either
 * values: Left holds the filled line, or null when nothing fit. Right carries a LayoutBlock that
 * is passed straight up so the Paginator can restart from its saved point.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.Resumable;
import com.solvalio.layout3.Dimensions;

public class BlockSequence implements Resumable {

	/**
	 * Cursor shared with the owning SectionLayout; layoutLines replaces it after a BorderMerger
	 * has read ahead.
	 */
	ElementIterator<Flowable> blocks;

	public BlockSequence(Dimensions dimensions, ElementIterator<Flowable> blocks) {
		this.blocks = blocks;
	}

	/**
	 * Returns null once the cursor is exhausted; a ParagraphLayout with non-null layout info is
	 * replaced by a BorderMerger built on the same cursor.
	 */
	protected Flowable takeNextBlock() throws LayoutException, com.solvalio.layout2.LayoutException {
		if (blocks.hasNext()) {
			Flowable block = blocks.advance();
			if (block instanceof ParagraphLayout) {
				if (((ParagraphLayout) block).getLayoutInfo() != null) {
					return new BorderMerger(blocks);
				}
			}
			return block;
		}
		return null;
	}

	protected boolean hasBlocks() throws LayoutException, com.solvalio.layout2.LayoutException {
		return !isComplete();
	}

	@Override
	public BlockSequence copy() {
		// The copy works over a clone of the cursor, which layoutMeasured uses to lay out the same
		// blocks a second time.
		return new BlockSequence(null, blocks.clone());
	}

	@Override
	public boolean isComplete() throws LayoutException, com.solvalio.layout2.LayoutException {
		return !blocks.hasNext();
	}

	public ElementIterator<Flowable> getBlocks() {
		return blocks;
	}

	public void setBlocks(ElementIterator<Flowable> blocks) {
		this.blocks = blocks;
	}

	public Either<? extends ColumnBlock, LayoutBlock> layout(TextColumn column) throws LayoutException, com.solvalio.layout2.LayoutException {
		return layoutMeasured(column);
	}

	/**
	 * In measuring mode, the block is laid out for real. It is then laid out again from a copy
	 * taken before that pass, and the height difference is stored as extra space on the first
	 * line. The measuring flag is turned back on before every return.
	 */
	public Either<ColumnBlock, LayoutBlock> layoutMeasured(TextColumn column) throws LayoutException, com.solvalio.layout2.LayoutException {

		if (!column.isMeasuring()) {
			return layoutLines(column);
		}

		// With measuring off, the recursive call below takes the layoutLines branch and lays out
		// for real.
		column.setMeasuring(false);
		// Taken before the real pass so the second pass starts from the same block.
		BlockSequence copied = copy();
		Either<ColumnBlock, LayoutBlock> result = layoutMeasured(column);
		// A Right result or an empty line skips the second pass, but measuring is still restored.
		if (result instanceof Either.Right || result.left() == null) {
			column.setMeasuring(true);
			return result;
		}
		ColumnBlock line = result.left();
		column.setJustified(true);
		ColumnBlock next = copied.layoutMeasured(column).left();
		if (next != null) {
			line.setExtraSpace(next.getHeight2() - line.getHeight2());
		}

		column.setMeasuring(true);
		return result;

	}

	private Either<ColumnBlock, LayoutBlock> layoutLines(TextColumn column) throws com.solvalio.layout2.LayoutException, LayoutException {
		// Each call fills only this one column block.
		ColumnBlock line = column.nextLine();
		while (hasBlocks() && !line.isKeepTogether()) {
			Flowable block = takeNextBlock();

			Either<? extends WrapBox, LayoutBlock> result = block.layoutNext(line);
			// Continue from where the border merger left the blocks.
			if (block instanceof BorderMerger) {
				blocks = ((BorderMerger) block).getNextBlocks();
			}
			// A Right aborts the line and drops whatever was already added to it.
			if (result instanceof Either.Right)
				return new Either.Right<ColumnBlock, LayoutBlock>(result.right());
			WrapBox wrap = result.left();
			if (wrap != null) {
				line.addLine(wrap);
			} else if (!block.isComplete())
				break;

		}
		// A line reporting splittable comes back as null, so fillColumn adds nothing.
		if (line.isSplittable())
			line = null;

		return new Either.Left<ColumnBlock, LayoutBlock>(line);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
