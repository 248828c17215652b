/*
 * Lays out one paragraph box by box, drawing line blocks from a LineLayout until a box fills or
 * the paragraph ends. layout and layoutNext return an Either. A Left holds the filled LineBox, or
 * null when nothing is placed. A Right holds a LayoutBlock handed back by the line layout. The
 * done and started flags carry state across calls. measureItem and measureNested work out the
 * vertical space between paragraphs.
 */
package com.solvalio.bb.layout3;

import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.layout2.Line;
import com.solvalio.layout.layout2.LineLayoutException;
import com.solvalio.layout3.model.Borders;
import com.solvalio.layout3.model.LayoutNode;
import com.solvalio.layout3.model.LayoutOwner;
import com.solvalio.word.WordException;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.Iterator;
import java.util.List;

public class ParagraphLayout implements Flowable {
	private LayoutOwner props;
	/**
	 * Once true, layout returns Left(null) without touching the line layout.
	 */
	private boolean done;
	private LineLayout items;
	/**
	 * Makes flushPending run only on the first box that keeps lines.
	 */
	private boolean started = false;

	public ParagraphLayout(LayoutOwner nodes) throws LayoutException,
			LineLayoutException {
		if (nodes == null) {
			throw new IllegalArgumentException("p can not be null");
		}
		this.props = nodes;
		done = false;
		items = new LineLayout(nodes, 
				 this);
	}

	/**
	 * Used only by copy, which fills the fields.
	 */
	private ParagraphLayout() 
	{

	}

	@Override
	public boolean isComplete() {
		return done;
	}

	/**
	 * Returns a Right result at once unless force is set, in which case it is skipped. A null
	 * block grows the box by its overflow and retries, or stops if there is none. A block with
	 * height is added and the loop goes on while the box accepts it. It stops after a paragraph
	 * end or blank space, and a rejected block leads to items.reset and a stop. A zero-height
	 * block stops at a newline, and a trailing space is added before stopping. Every path except a
	 * Right returns null.
	 */
	private LayoutBlock nextLine(LineBox box, boolean force)
			throws LineLayoutException, LayoutException {
		while (items.hasMore() && !box.isKeepTogether()) {
		
			Either result = items.layoutLine(box);

			if (result instanceof Either.Right) 
			{
				if (force) {
					continue;
				}
				return (LayoutBlock) result.right();
			}

			LineBlock block = (LineBlock) result.left();
			if (block == null) 
			{
				float overflow = box.getOverflow();
				if (overflow > 0) 
				{
					box.extendHeight(overflow);
					continue;
				}
				break;
			}
			else
			{
				float block_h = block.getHeight2();
				if (block_h > 0) 
				{
					if ((block.endsParagraph() || block.lastIsBlankSpace())
							&& items.hasMore()) 
					{
						// The tryAddLine result is ignored because the loop stops either way.
						box.tryAddLine(block);
						break;
					}
					if (box.tryAddLine(block)) {
						continue;
					}
					items.reset();
					break;
				}

				// a block without height stops at a line break and keeps a trailing space
				if (block.endsWithNewline()) {
					break;
				}
				if (block.lastIsSpace()) {
					box.tryAddLine(block);
					break;
				}
			}
		}
		return null;
	}

	private Either<LineBox, LayoutBlock> layoutBlock(ContainerBox parent)
			throws LayoutException, LineLayoutException {
		// With a previous flowable, spacing comes from its measureItem. Otherwise it is this
		// paragraph's space after, zeroed when the parent is splittable and spacing is suppressed.
		float measure = 0;
		Flowable previous = parent.getHighlight();
		if (previous != null) {
			measure = previous.measureItem(this);
		} else {
            measure = props.getSpaceAfter();
            boolean isSplittable = parent.isSplittable();
			if (isSplittable && props.suppressesSpacing()) {
				measure = 0;
            }
        }
		LineBox box = new LineBox(parent, this, props, measure);
		LayoutBlock result = nextLine(box, false);
		if (result != null) {
			return new Either.Right<>(result);
		}
		if (props.isKeepWithNext()) {

			LayoutBlock kept = keepWithNext(box, parent.isBreakable(), parent
					.canSplit(), parent.isEmptyContent());
			if (kept != null) {
				return new Either.Right<>(kept);
			}

		}

		if (items.isDone()) {
			done = true;
		}

		// A box left splittable yields Left(null). A paragraph whose only line node has empty
		// content is also marked done.
		if (box.isSplittable()) {
			if (props.hasLeadingLines()) {
				List<LayoutNode> lines = (List<LayoutNode>) props
						.getLineNodes();
				if (lines.size() == 1
						&& (lines.get(0)).getContent().isEmpty()) {
					done = true;
				}
			}
			return new Either.Left<>(null);

		} else {
			if (!started) {
				box.flushPending();
			}
			started = true;
			if (done) {
				box.finalizeBox();
			}
		}

		return new Either.Left<>(box);

	}

	/**
	 * Returns null at once if the box is breaking or locked, or the parent is breakable. It also
	 * does so when the parent can't split and the box has at most two lines, since && binds
	 * tighter than ||. For an empty parent it pulls more lines while countLines is 1. Otherwise it
	 * removes trailing lines, and a lone remaining line is cleared.
	 */
	private LayoutBlock keepWithNext(LineBox box, boolean breakable,
			boolean canSplit, boolean empty)
			throws LineLayoutException, LayoutException {
		boolean pending;

		if (box.isBreaking() || box.isLocked() || breakable
				|| !canSplit && box.lineCount() <= 2)
		{
			return null;
		}

		if (empty) {
			if (box.lineCount() == 1 && items.countLines(box) > 0) {
				Either result = items.layoutLine(box);
				if (result instanceof Either.Right) 
				{
					return (LayoutBlock) result.right();
				}
				box.appendLine((LineBlock) result.left());
			}

			// hasMore is checked only before the first pass; later passes test only countLines.
			for (pending = items.hasMore() && items.countLines(box) == 1; pending; pending = items
					.countLines(box) == 1) {
				Either result = items.layoutLine(box);
				if (result instanceof Either.Right) {
					return (LayoutBlock) result.right();
				}
				box.appendLine((LineBlock) result.left());
			}

			return null;
		}

		if (items.hasMore()) {
			for (; items.countLines(box) == 1 && !box.isSplittable();) 
			{
				box.removeLastLine();
				items.reset();
			}

		}
		if (box.lineCount() == 1 && items.hasMore()) {
			box.clearLines();
			items.reset();
		}

		return null;
	}

	@Override
	public float measureNested(Flowable item) {
		if (item == null) {
			// A null item gets this paragraph's space after, or 0 when spacing is suppressed.
			return props.suppressesSpacing() ? 0 : props.getSpaceAfter();
		}
		return item.measureItem(this);
	}

	/**
	 * Takes the larger of this paragraph's space before and p's space after. Each is zeroed when
	 * both are blocks of the same flow kind, and set to 14 when they are not both blocks. With
	 * before 6 and after 10 the result is 10. With the same style name and merging, it becomes 10
	 * - 6 = 4.
	 */
	@Override
	public float measureItem(ParagraphLayout p) {
		float spaceBefore = props.getSpaceBefore();
		float spaceAfter = p.getSpaceAfter();

		if (props.collapsesSpace()) {
			if ((props.isBlock()) && (p.props.isBlock())) {
				int flow = props.getFlowKind();
				int pflow = p.props.getFlowKind();
				if (flow == pflow) {
					spaceBefore = 0;
				}

			} else {
				spaceBefore = 14;
			}
		}

		if (p.props.suppressesSpacing()) {
			if ((props.isBlock()) && (p.props.isBlock())) {
				int flow = props.getFlowKind();
				int pflow = p.props.getFlowKind();
				if (flow == pflow) {
					spaceAfter = 0;
				}
			} else {
				spaceAfter = 14;
			}
		}

		float max = Math.max(spaceBefore, spaceAfter);

		String style_name = p.getStyleName();
		if (style_name != null && style_name.equals(props.getStyleName())
				&& props.mergesWithPrevious()) {
			max -= spaceBefore;
		}

		return max;

	}

	public String getStyleName() {
		return props.getStyleName();
	}

	public float getSpaceAfter() {
		return props.getSpaceAfter();
	}

	@Override
	public float measureFlow(TextFlow flow) {
		return props.getSpaceBefore();
	}

	@Override
	public boolean isFragment() {
		return props.isFragment();
	}

	public TextLayout createTextLayout(FontRenderContext frc)
			throws WordException {
		return new TextLayout(props.getAttributedText().getIterator(), frc);
	}

	@Override
	public float getSpacing() {
		return props.getSpaceBefore();
	}

	@Override
	public ParagraphLayout copy() {
		// started is not copied, so the copy starts at false. If items.copy throws, the trace is
		// printed and the copy's items stays null.
		ParagraphLayout result = new ParagraphLayout();
		result.props = props;
		result.done = done;
		try {
			result.items = items.copy();
		} catch (LayoutException e) {
			e.printStackTrace();
		} catch (LineLayoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	public Borders getLayoutInfo() {
		return props.getBorders();
	}

	public Either<LineBox, LayoutBlock> layout(ContainerBox resource)
			throws LayoutException, LineLayoutException {
		// A fragment is skipped whenever the resource can split.
		if (done || isFragment() && resource.canSplit()) {
			return new Either.Left<>(null);
		}
		return layoutBlock(resource);
	}

	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(
			ContainerBox nextArea) throws LayoutException,
			LineLayoutException {
		return layout(nextArea);
	}

	@Override
	public float measureHeight(ContainerBox cb) throws LayoutException,
			LineLayoutException {
		// The result is the tallest line, not the sum: lines of 12, 18 and 14 give 18, and no
		// lines give 0.
		float result = 0;
		LineBox lb = new LineBox(cb, this, props, 0);
		List<Line> lines = items.splitLines(lb);
		for (Iterator<Line> iter = lines.iterator(); iter.hasNext();) {
			Line line = iter.next();
			float heigth = line.getHeight();
			result = Math.max(heigth, result);
		}

		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
