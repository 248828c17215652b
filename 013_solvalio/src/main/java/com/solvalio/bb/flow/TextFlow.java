/*
 * Lays out one paragraph as a sequence of table rows over shared line slots. The first layoutNext
 * call sizes the slots from tab stops and line spacing and queues the rows; later calls only
 * resume filling. fillPage moves rows from that queue into a TextBlock and sets exhausted when
 * none remain, so every call consumes state. copy deep-copies slots and rows, remapping rows onto
 * the copied slots, so a layout can be tried on a copy.
 */
package com.solvalio.bb.flow;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.core.FlowException;
import com.solvalio.bb.layout2.LayoutContext;
import com.solvalio.bb.layout2.RowLayout;
import com.solvalio.bb.layout2.TableCell;
import com.solvalio.bb.layout2.TableRow;
import com.solvalio.model.format.ParagraphSpec;
import com.solvalio.model.format.RowSpec;
import com.solvalio.model.spacing.AutoSpacing;
import com.solvalio.model.spacing.ExactSpacing;
import com.solvalio.model.spacing.FillSpacing;
import com.solvalio.model.spacing.LineSpacing;
import com.solvalio.model.spacing.ProportionalSpacing;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class TextFlow implements Flowable {
	/**
	 * One slot of the paragraph: height is the current size, baseHeight the size it was created
	 * with and minimum the floor that shrinkLines won't go below.
	 */
	public static class LineSlot {
		public int index;
		public float minimum, height, baseHeight;

		public LineSlot(float h, int i) {
			this.index = i;
			this.minimum = 0;
			this.baseHeight = h;
			this.height = h;
		}

		public LineSlot copy() {
			LineSlot l = new LineSlot(this.height, this.index);

			l.minimum = this.minimum;
			l.baseHeight = this.baseHeight;
			return l;

		}
	}

	private Queue<TableRow> pendingFragments;
	private TableRow currentFragment;
	/**
	 * Last row built by createChildren, or last row copied by copyChain; getSegment reads cells
	 * from it.
	 */
	private TableRow lastFragment;
	private FontRenderContext fontContext;
	private List<LineSlot> lines = new ArrayList<LineSlot>();

	private ParagraphSpec source;
	private float targetHeight;
	private boolean flexible;
	private float topMargin;
	private float bottomMargin;
	private float width;
	/**
	 * Set once no row remains to lay out; it drives isComplete and makes fillPage return
	 * Left(null).
	 */
	private boolean exhausted;
	private float maxAscent, maxDescent;
	private boolean initialized;
	private boolean keepTogether;

	/**
	 * The paragraph spec is required; sizes and the font context are taken from the first
	 * container passed to layoutNext.
	 */
	public TextFlow(FontRenderContext frc, ParagraphSpec t, float minimumIndent, float initialIndent, float pageWidth)
		throws LayoutException, FlowException {
		if (t == null)
			throw new IllegalArgumentException("null t not allowed");
		source = t;
	}

	private void layout(ContainerBox page) throws LayoutException, FlowException, WordException {
		if (initialized)
			return;

		width = page.getInnerWidth();
		topMargin = 0.0f;
		bottomMargin = 0.0f;
		fontContext = page.getFontRenderContext();

        // Each tab stop becomes a slot whose height is the stop value, indexed in order.
        int index= 0;
		for (Float stop : source.getTabStops())
			lines.add(new LineSlot(stop, index ++));

		keepTogether = source.isKeepTogether();
        LineSpacing lineSpacing = source.getLineSpacing();

        // Margins are zero here, so auto and fill spacing set the target to the inner width.
        if ((lineSpacing instanceof AutoSpacing) || (lineSpacing instanceof FillSpacing)){
			this.flexible = true;
			this.targetHeight = (width - topMargin - bottomMargin);
        }
		else if (lineSpacing instanceof ExactSpacing) {
				this.flexible = false;
				this.targetHeight = ((ExactSpacing)lineSpacing).getValue();

		}
		else if (lineSpacing instanceof ProportionalSpacing){
			// Example: 150 percent on an inner width of 400 gives a target of 600. Any other
			// spacing kind leaves flexible false and targetHeight unchanged.
			this.flexible = true;
			this.targetHeight = (((ProportionalSpacing)lineSpacing).getPercent()/100.0f) * (width - topMargin - bottomMargin);
		}

		// Without tab stops a flexible paragraph gets a single line slot
		if (!keepTogether && flexible && lines.isEmpty())
			lines.add(new LineSlot(targetHeight, 0));

		pendingFragments = createChildren(page);
		if (flexible) {
			for (TableRow row : pendingFragments) {
				maxAscent = Math.max(maxAscent, row.getLeadingEdge());
				maxDescent = Math.max(maxDescent, row.getTrailingEdge());
			}
			// The target grows by the tallest leading and trailing edges among the rows and loses
			// the paragraph's trailing space; the slots grow by the same edge total.
			targetHeight += maxAscent + maxDescent;
			targetHeight -= source.getTrailingSpace();
			stretchLines(maxAscent + maxDescent);

		}

		// Unless the paragraph is kept together, the slots are cut back to fit the target.
		if (this.getTotalHeight() > this.targetHeight && !keepTogether)
			shrinkLines(targetHeight);

		initialized = true;
	}

	private TextFlow() {

	}

	/**
	 * currentFragment must be non-null. Sharing rowMap lets copied rows refer to each other's
	 * copies. Returns the last copied row, which is the current row when none is pending.
	 */
	private TableRow copyChain(Queue<TableRow> fragmentQueue, TextFlow owner, Map<LineSlot, LineSlot> workLineMap)
			throws LayoutException, FlowException {
		Map<TableRow, TableRow> rowMap = new HashMap<TableRow, TableRow>();

		owner.currentFragment = currentFragment.copy(owner, workLineMap,rowMap);
		TableRow row = owner.currentFragment;

		for (TableRow sourceRow : pendingFragments) {
			row = sourceRow.copy(owner, workLineMap, rowMap);
			fragmentQueue.add(row);
		}
		return row;
	}

	/**
	 * Copies each slot and records original to copy in lineIndex so copyChain can point copied
	 * rows at the new slots.
	 */
	private List<LineSlot> copyLines(Map<LineSlot, LineSlot> lineIndex) {
		List<LineSlot> workLines = new ArrayList<LineSlot>();
		for (LineSlot l : lines) {
			LineSlot workLine = l.copy();
			lineIndex.put(l, workLine);
			workLines.add(workLine);
		}
		return workLines;
	}

	public float getTotalHeight() {
		float h = 0.0f;
		for (LineSlot l : lines) {
			h += l.height;
		}
		return h;
	}

	/**
	 * Grows slots in proportion to their height so the total rises by h; heights 10 and 30 with
	 * h=8 become 12 and 36. With a zero total each slot gets an equal share.
	 */
	private void stretchLines(float h) {
		if (h <= 0.0f)
			return;
		float totalHeight = getTotalHeight();
		float targetHeight = h + totalHeight;
		for (LineSlot l : lines) {
			float factor = (totalHeight != 0.0f) ? l.height / totalHeight : 1.0f / lines.size();
			l.height = targetHeight * factor;
		}
	}

	/**
	 * Shrinks slots in passes, each cutting every slot still above its minimum by one fraction
	 * capped so none drops below its floor. Example: 10 (minimum 8) and 20 (minimum 0), target 20:
	 * pass one cuts by 0.2 to 8 and 16, pass two cuts only the second to 12.
	 */
	private void shrinkLines(float h) {
		float totalHeight = getTotalHeight();
		if (totalHeight <= h)
			return;
		float over = totalHeight - h;
		List<LineSlot> interner = new ArrayList<LineSlot>(lines.size());
		while (over > 0.0001) {
			float scale = 1.0f;
			float sum = 0.0f;
			for (LineSlot l : lines) {
				float prohibited = l.height - l.minimum;
				if (prohibited > 0.0f) {
					sum += l.height;
					interner.add(l);
					scale = Math.min(scale, prohibited / l.height);
				}
			}
			if (interner.isEmpty())
				return;
			float factor = over / sum;
			if (factor >= 1.0f) {
				for (LineSlot l : interner)
					l.height = l.minimum;
				return;
			} else {
				factor = Math.min(scale, factor);
				for (LineSlot l : interner) {
					float diff = l.height * factor;
					l.height -= diff;
					over -= diff;
				}
				interner.clear();
			}
		}
	}

	public boolean getFlexible() {
		return flexible;
	}

	public float getTargetHeight() {
		return targetHeight;
	}

	public float getWidth() {
		return width;
	}

	public float getTopMargin() {
		return topMargin;
	}

	public float getBottomMargin() {
		return bottomMargin;
	}

	public void setTargetHeight(float targetHeight) {
		this.targetHeight = targetHeight;

	}

	public FontRenderContext getFontRenderContext() {
		return fontContext;
	}

	public List<LineSlot> getLines() {
		return lines;
	}

	private Either<WrapBox, LayoutBlock> fillPage(ContainerBox page) throws LayoutException, FlowException,
			PDFException {
		if (exhausted)
			return new Either.Left<>(null);

		// The context sees the row in progress plus all pending rows, before a new row is taken.
		List<TableRow> visibleRows = new ArrayList<TableRow>();
		if (currentFragment != null)
			visibleRows.add(currentFragment);
		visibleRows.addAll(pendingFragments);
		LayoutContext layoutContext = new LayoutContext(visibleRows, source, source.getRows().size(), lines.size());
		if (currentFragment == null) {
			if (pendingFragments.isEmpty()) {
				exhausted = true;
				return new Either.Left<>(null);
			}
			currentFragment = pendingFragments.poll();
		}

		// A highlight on the container measures how far this flow is pushed down; that amount
		// moves the top and cuts the available height.
		float drop = 0.0f;
		Flowable highlight = page.getHighlight();
		if (highlight != null)
			drop = highlight.measureFlow(this);
		Rectangle2D bounds = page.getBoundingBox();
		float effectiveHeight = (float) bounds.getHeight() - drop;
		float effectiveWidth = (float) bounds.getWidth();
		float effectiveTop = drop;

		TextBlock result = new TextBlock(page, source, lines, null, drop);
		Either<?, ?> rowEither = currentFragment.layout(effectiveWidth, effectiveHeight, effectiveTop, result,
				layoutContext);
		// A LayoutBlock from any row ends the call at once and is passed up as Right.
		if (rowEither instanceof Either.Right)
			return new Either.Right<>((LayoutBlock) rowEither.right());
		RowLayout layout = (RowLayout) rowEither.left();

		while (true) {
			if (layout != null) {
				result.addLine(layout);
				effectiveHeight -= layout.getHeight();
				effectiveTop += layout.getHeight();
				// After a row produces a line, later rows keep being laid out while the current
				// one reports isInLayout, each line narrowing the remaining space.
				while (currentFragment.isInLayout() && !pendingFragments.isEmpty()) {
					currentFragment = pendingFragments.poll();
					rowEither = currentFragment.layout(effectiveWidth, effectiveHeight, effectiveTop, result, layoutContext);
					if (rowEither instanceof Either.Right)
						return new Either.Right<>((LayoutBlock) rowEither.right());
					layout = (RowLayout) rowEither.left();
					if (layout != null) {
						result.addLine(layout);
						effectiveHeight -= layout.getHeight();
						effectiveTop += layout.getHeight();
					}
				}
				if (currentFragment.isInLayout())
					exhausted = true;

				// A non-splittable block is finished, positioned against the container and
				// returned; a splittable one is dropped and Left(null) comes back, though the rows
				// already consumed stay consumed.
				if (!result.isSplittable()) {
					result.finishLastLine();
					result.positionLines(page.getWidth(), page.getOriginX(), page.getLeading());
					return new Either.Left<>(result);
				}
				return new Either.Left<>(null);
			}

			// A row that produced no line and is not in layout ends this call with nothing placed.
			if (!currentFragment.isInLayout())
				return new Either.Left<>(null);
			if (pendingFragments.isEmpty())
				break;
			currentFragment = pendingFragments.poll();
			rowEither = currentFragment.layout(effectiveWidth, effectiveHeight, effectiveTop, result, layoutContext);
			if (rowEither instanceof Either.Right)
				return new Either.Right<>((LayoutBlock) rowEither.right());
			layout = (RowLayout) rowEither.left();
		}

		exhausted = true;
		return new Either.Left<>(null);
	}

	private Queue<TableRow> createChildren(ContainerBox host) throws LayoutException, FlowException,
			WordException {
		Queue<TableRow> rowQueue = new LinkedList<TableRow>();
		int rowIndex = 0;
		lastFragment = null;
		for (RowSpec src : source.getRows()) {
			lastFragment = new TableRow(host, src, source, lines, this, rowIndex++);
			rowQueue.add(lastFragment);
		}
		return rowQueue;
	}

	@Override
	public boolean isComplete() {
		return exhausted;
	}

	public void relayoutIfFixed()
	{
	  // shrinkLines ignores keepTogether, so this also shrinks fixed paragraphs that layout left
	  // unshrunk.
	  if (!flexible) shrinkLines(targetHeight);
	}

	public boolean isKeepTogether() {
		return keepTogether;
	}

	public TableCell getSegment(int index) {
		final TableCell result = lastFragment.cellAt(index);
		return (result != null &&
				result.isSizeLocked()) ? result : null;
	}

	@Override
	public float measureNested(Flowable descendant) {
		// Asks the descendant how much it displaces this flow; a null descendant counts as 0.
		return descendant == null ? 0.f : descendant.measureFlow(this);
	}

	@Override
	public float measureItem(ParagraphLayout para) {
		return para.getSpaceAfter();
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
	public float measureHeight(ContainerBox container) throws LayoutException, FlowException {
		return 0;
	}

	@Override
	public TextFlow copy() {

		TextFlow result = new TextFlow();

		result.source = this.source;
        // An uninitialized flow is copied as its spec alone and will size itself on its own first
        // layoutNext.
        if (!this.initialized)
            return result;

        result.initialized = this.initialized;
		result.flexible = this.flexible;
		result.targetHeight = this.targetHeight;
		result.exhausted = this.exhausted;
		result.keepTogether = this.keepTogether;
		result.fontContext = this.fontContext;
		result.topMargin = this.topMargin;
		result.maxAscent = this.maxAscent;
		result.maxDescent = this.maxDescent;
		result.width = this.width;
		result.bottomMargin = this.bottomMargin;

		Map<LineSlot, LineSlot> lineIndex = new HashMap<LineSlot, LineSlot>();
		result.lines = this.copyLines(lineIndex);

		result.pendingFragments = new LinkedList<TableRow>();

		try {
			result.lastFragment = this.copyChain(result.pendingFragments, result, lineIndex);
			return result;
		} catch (LayoutException e) {
			// If copying rows fails, the stack trace is printed and null is returned instead of a
			// copy.
			e.printStackTrace();
			return null;
		} catch (FlowException e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(ContainerBox page) throws LayoutException,
			FlowException {
		try {
			layout(page);
			return fillPage(page);
		} catch (Exception e) {
			// Any exception, including LayoutException, reaches the caller as a FlowException.
			throw new FlowException(e.getMessage(), e);
		}
	}

	@Override
 	public Object clone() throws CloneNotSupportedException {
 		return copy();
	}

}
