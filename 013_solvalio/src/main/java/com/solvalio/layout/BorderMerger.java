/*
 * Merges consecutive paragraphs with matching layout info into one BlockBox so that they share
 * borders. It takes over the cursor it is built on. layoutNext lays lines of the current paragraph
 * into the box and, once a paragraph is finished, moves to the next one while its layout info
 * still matches the box's properties. BlockSequence then resumes from getNextBlocks.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.BlockBox;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.TextFlow;

public class BorderMerger implements Flowable {

	private ElementIterator<Flowable> nextBlocks;
	private ParagraphLayout paragraph;

	/**
	 * The cursor is advanced twice: the first element must be a ParagraphLayout, and the second
	 * becomes the starting paragraph and must carry layout info; otherwise
	 * IllegalArgumentException is thrown.
	 */
	public BorderMerger(ElementIterator<Flowable> nextBlocks) throws LayoutException, com.solvalio.layout.core.FlowException {

		if (!(nextBlocks.advance() instanceof ParagraphLayout))
			throw new IllegalArgumentException("Next block must be a Paragraph");

		paragraph = (ParagraphLayout) nextBlocks.advance();
		if (paragraph.getLayoutInfo() == null)
			throw new IllegalArgumentException("Next block measurer's block does not have borders defined");
		this.nextBlocks = nextBlocks;
	}

	@Override
	public BorderMerger copy() {
		return null;
	}

	@Override
	public boolean isComplete() {
		// Reports incomplete while the current paragraph has lines left or the cursor holds more
		// elements.
		try {
			if ((paragraph != null && !paragraph.isComplete()) || nextBlocks.hasNext())
				return false;
		} catch (LayoutException e) {
		} catch (com.solvalio.layout.core.FlowException e) {
		}
		return true;
	}

	public ElementIterator<Flowable> getNextBlocks() {
		return nextBlocks;
	}

	@Override
	public float measureItem(ParagraphLayout item) {
		return 0;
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
	public float getSpacing() {
		return 0;
	}

	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(ContainerBox container) throws LayoutException, com.solvalio.layout.core.FlowException {

		// The box takes its properties from whichever paragraph is current when the call starts.
		BlockBox box = new BlockBox(paragraph.getLayoutInfo(), container);
		while (!paragraph.isComplete() && !box.isKeepTogether()) {

			Either<? extends WrapBox, LayoutBlock> result = paragraph.layoutNext(box);
			if (result instanceof Either.Right)
				return new Either.Right<WrapBox, LayoutBlock>(result.right());

			WrapBox wrap = result.left();
			// A null wrap means the paragraph had no room in the box.
			if (wrap == null)
				break;
			box.addItem((LineBox) wrap);
			// An unfinished paragraph ends the call after one added line; merging moves on only
			// after a paragraph is done.
			if (!paragraph.isComplete())
				break;

			Flowable next = nextBlocks.advance();
			if (!(next instanceof ParagraphLayout))
				// Can't merge--out of paragraphs.
				break;

			paragraph = (ParagraphLayout) next;
			// A mismatching paragraph stays current, so the next layoutNext starts a new box for
			// it.
			if (!box.getLayoutProps().matches(paragraph.getLayoutInfo()))
				break;
		}

		// A splittable box becomes Left(null), which BlockSequence reads as nothing placed.
		if (box.isSplittable())
			return new Either.Left<WrapBox, LayoutBlock>(null);

		return new Either.Left<WrapBox, LayoutBlock>(box);
	}

	@Override
	public float measureNested(Flowable nested) {
		return 0;
	}

	@Override
	public float measureHeight(ContainerBox container) throws LayoutException, com.solvalio.layout.core.FlowException {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
