/*
 * Turns a section's layout nodes into LineBlocks, one line per layoutLine call. LineIterator
 * creates one TextMeasurer per node through the context, reading one node ahead. Cursor2 walks
 * those measurers, skipping any without segments, and keeps a stack of restore points so a line
 * that was tried can be rolled back. layoutLine saves the cursor and lays the line out
 * horizontally or rotated, depending on the cursor's keepGoing flag. It restores with reset when
 * the line is empty, or too tall and must be retried at a new column height. countLines saves and
 * restores around its trial, and splitLines uses a fresh iterator, so neither one moves the
 * cursor.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.Region;
import com.solvalio.layout.layout2.LayoutUnit;
import com.solvalio.layout.layout2.MeasureException;
import com.solvalio.layout2.TextMeasurer;
import com.solvalio.bb.layout.TextBox;
import com.solvalio.layout.layout2.boxes.TextLayoutBox;
import com.solvalio.layout.layout2.boxes.TextSegment;
import com.solvalio.model.para.Alignment;
import com.solvalio.model.para.AttributedText;
import com.solvalio.model.para.LayoutNode;
import com.solvalio.model.para.LayoutOwner;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LineLayout {

	/**
	 * Position in the measurer stream: the node iterator, the measurer in use, the keepGoing flag
	 * that picks the layout mode, and a stack of saved positions.
	 */
	private class Cursor2 {

		LineIterator source;
		TextMeasurer current;
		private boolean keepGoing = true;
		private ArrayList<Cursor2> saved = new ArrayList<Cursor2>();

		private Cursor2(LineIterator source, TextMeasurer current, boolean keepGoing) {
			this.source = source;
			this.current = current;
			this.keepGoing = keepGoing;
		}

		/**
		 * Copies the measurer and iterator so that later advancing does not disturb the copy; the
		 * saved stack is not included.
		 */
		private Cursor2 snapshot() {
			TextMeasurer measurer = current != null ? current.copy() : null;
			LineIterator lineIt = source.copy();
			return new Cursor2(lineIt, measurer, keepGoing);
		}

		public Cursor2 copy() {
			Cursor2 cursor2 = snapshot();
			// copy the saved restore points too
			for (Cursor2 s : saved) {
				cursor2.saved.add(s.snapshot());
			}
			return cursor2;
		}

		/**
		 * Keeps the current measurer while it has segments. Otherwise it pulls measurers until one
		 * has segments, returning false when the iterator runs out.
		 */
		private boolean advance() {
			if (current != null && current.hasMoreSegments())
				return true;

			do {
				if (!source.hasNext())
					return false;

				current = source.next();
			} while (!current.hasMoreSegments());
			return true;
		}

		/**
		 * Advances at once, so the first measurer with segments is current before any layout call;
		 * keepGoing starts true.
		 */
		Cursor2(LineIterator source) {
			this.source = source;
			advance();
		}

		Either<LayoutUnit, LayoutBlock> layoutAt(TextSegment segment, LineBlock block, Rectangle2D bounds, boolean end) throws MeasureException, LayoutException {
			if (advance()) {
				// keepGoing turns false once the current measurer is neither empty nor a complex
				// script, and stays false until a restore brings back an earlier value; layoutLine
				// then switches to layoutRotated.
				if (!hasContent()) {
					keepGoing = false;
				}
				return current.measureWithSpacer(segment, block, bounds, end);
			}
			return new Either.Left<LayoutUnit, LayoutBlock>(null);
		}

		Either<LayoutUnit, LayoutBlock> layoutLineAt(LineBlock block, Rectangle2D bounds, boolean end) throws MeasureException, LayoutException {
			if (advance()) {
				if (!hasContent()) {
					keepGoing = false;
				}
				return current.measure(block, bounds, end);
			}
			return new Either.Left<LayoutUnit, LayoutBlock>(null);
		}

		/**
		 * Saves the current place as a restore point.
		 */
		public void save() {
			// Nothing is pushed while no measurer is current. Restore points hold copies, so
			// measuring after a save leaves them intact.
			if (current != null) {
				TextMeasurer measurer = current.copy();
				LineIterator lineIt = source.copy();
				saved.add(new Cursor2(lineIt, measurer, keepGoing));
			}
		}

		void restore() {
			// With no saved point, restore leaves the cursor where it is.
			if (saved.isEmpty())
				return;

			// Pops the newest point, so saves and restores pair up last in, first out.
			Cursor2 previous = saved.remove(saved.size() - 1);
			current = previous.current;
			source = previous.source;
			keepGoing = previous.keepGoing;
		}

		boolean hasNext2() {
			return advance();
		}

		public boolean isExhausted() {
			return !hasNext2();
		}

		public boolean hasContent() {
			// Advances first, so calling this can move the cursor on to the next measurer with
			// segments.
			if (advance() && (current.isEmpty() || current.isComplexScript()))
				return true;

			return false;
		}

		public boolean keepsGoing() {
			return keepGoing;
		}

	}

	/**
	 * Reads one node ahead: current always holds the measurer that next will return, and null
	 * marks the end.
	 */
	private class LineIterator implements Iterator<TextMeasurer> {

		private ListIterator<? extends LayoutNode> lineIt;
		private TextMeasurer current;
		private List<? extends LayoutNode> lines;

		public LineIterator(List<? extends LayoutNode> lines) throws LayoutException, MeasureException {
			this.lines = lines;
			lineIt = lines.listIterator();
			advance();
		}

		private LineIterator() {
			;
		}

		public LineIterator copy() {
			LineIterator it = new LineIterator();
			// The copy resumes at the same list index and holds its own copy of the pending
			// measurer, so both iterators can move independently over the shared node list.
			it.lineIt = lines.listIterator(lineIt.nextIndex());
			it.lines = lines;
			if (current != null)
				it.current = current.copy();
			return it;
		}

		private void advance() throws LayoutException, MeasureException {
			if (lineIt.hasNext()) {
				LayoutNode line = lineIt.next();
				// Measurers are created one node at a time, with the owning paragraph layout as
				// context.
				current = line.createMeasurer(context);
			} else {
				current = null;
			}
		}

		@Override
		public boolean hasNext() {
			if (current != null)
				return true;

			return false;
		}

		/**
		 * Iterator.next cannot throw these checked exceptions, so they are wrapped in an unchecked
		 * exception here.
		 */
		@Override
		public TextMeasurer next() {
			TextMeasurer result = current;
			try {
				advance();
			} catch (LayoutException layoutException) {
				throw new IllegalStateException(layoutException);
			} catch (MeasureException measurerException) {
				throw new IllegalStateException(measurerException);
			}
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();

		}

	}

	Cursor2 cursor;
	LayoutOwner section;
	ParagraphLayout context;

	LineLayout(LayoutOwner section, ParagraphLayout context) throws LayoutException, MeasureException {
		this.context = context;
		this.section = section;
		this.cursor = new Cursor2(new LineIterator(section.getNodes()));
	}

	/**
	 * Counts how many further lines would lay out in the box, stopping at the first null or
	 * splittable unit, and restores the cursor afterwards so nothing is consumed.
	 */
	public int countLines(LineBox box) throws MeasureException, LayoutException {
		Rectangle2D bounds = box.getClip();
		// LineBox.getClip always returns null, so for a LineBox the bounding box is used.
		if (bounds == null)
			bounds = box.getBoundingBox();

		cursor.save();
		float endMargin = section.getEndMargin();
		// Example: bounds at x 10 with width 400, start margin 20 and end margin 30 give a left of
		// 30 and a line width of 350.
		float left = (float) (section.getStartMargin() + bounds.getMinX());
		float right = (float) (bounds.getWidth() - section.getStartMargin() - endMargin);
		int count = 0;
		// The trial area starts at the box's bottom bound and is as tall as its inner height.
		Rectangle2D.Float ax = new Rectangle2D.Float(left, box.getBottomBound(), right, box.getInnerHeight());
		while (cursor.hasNext2()) {
			LineBlock block = new LineBlock(box, section, right, context);
			Either<LayoutUnit, LayoutBlock> result = cursor.layoutLineAt(block, ax, true);
			if (result.left() == null || ((LayoutUnit) result.left()).isSplittable())
				break;
			count++;
		}
		cursor.restore();
		return count;

	}

	/**
	 * Returns the laid-out line on the left, or a LayoutBlock on the right; a right result is
	 * passed back at once, without commit or finish.
	 */
	public Either<LineBlock, LayoutBlock> layoutLine(LineBox box) throws MeasureException, LayoutException {
		Either<LineBlock, LayoutBlock> result;
		float lineHeight = 0;

		do {
			box.wrapColumns(lineHeight);
			// Each pass starts from the height the previous pass measured: 0 on the first pass,
			// then the column height plus 0.01.
			lineHeight = (float) box.getColumnHeight() + .01f;

			/*
			 * Give up when there is no column width and the line does not fit.
			 */
			if (box.getColumnWidthTotal() > 0 || box.fitsAtCurrent(lineHeight)) {
				// This restore point is what reset rolls back to when the line must be retried.
				cursor.save();
				if (cursor.keepsGoing())
					result = layoutHorizontal(box);
				else
					result = layoutRotated(box);
				if (result instanceof Either.Right)
					return result;

				LineBlock left = (LineBlock) result.left();

				/*
				 * If we don't fit, roll back and try again at the new column height.
				 */
				if (left != null && left.getHeight2() > lineHeight && !fitsWidth(box, left.getHeight2())) {
					// A too-tall line is kept anyway when it ends in blank space, ends the
					// paragraph, or the measured height already exceeds the spare height.
					// Otherwise it is rolled back and the loop retries at the new height.
					if (left.lastIsBlankSpace() || left.endsParagraph() || lineHeight > box.getSpareHeight())
						break;
					reset();
				} else {
					// An empty attempt is rolled back, so the cursor returns to where this pass
					// started.
					if (left == null)
						reset();
					break;
				}

				if (lineHeight <= box.getSpareHeight())
					continue;
				break;
			}
			// When the columns have no width and the line does not fit, the result becomes an
			// empty left.
			result = null;
 			break;
		} while (true);

		if (result == null)
			result = new Either.Left<LineBlock, LayoutBlock>(null);

		// Commit and finish both return early on a null line.
		commitLine(result.left());
		finishLine(result.left());

		return result;
	}

	/**
	 * Because LineBox.canOverflow always returns false, this is true only when the box cannot
	 * split and fitsAtCurrent(height) holds.
	 */
	private static boolean fitsWidth(LineBox box, float height) {
		if (box.canSplit() || !box.fitsAtCurrent(height)) {
			if (!box.canOverflow()) {
				return false;
			}
		}
		return true;
	}

	private void finishLine(LineBlock layoutUnit) {
		if (layoutUnit == null)
			return;

		layoutUnit.closeLast();
	}

	private void commitLine(LineBlock block) {
		if (block == null)
			return;

		// The final line of a section aligned BOTH is left unfinished; every other line is
		// finished.
		if (hasMore() || section.getAlignment() != Alignment.BOTH)
			block.finish();
	}

	public boolean hasMore() {
		return cursor.hasNext2();
	}

	/**
	 * Builds a line whose edges are pulled in by both margins, then feeds each usable clipped
	 * region to the cursor in order, passing end only for the last region.
	 */
	private Either<LineBlock, LayoutBlock> layoutRotated(LineBox box) throws MeasureException, LayoutException {
		//
		// The line spans the inner width less both margins
		//
		LineBlock block = box.createLine();
		float startMargin = section.getStartMargin();
		float endMargin = section.getEndMargin();
		float width = box.getInnerWidth() - (startMargin + endMargin);
		// In a vertical box, the start margin trims the right edge and the end margin the left;
		// otherwise it is the other way round.
		if (box.isVertical()) {
			block.setRight(block.getRight() - startMargin);
			block.setLeft(block.getLeft() + endMargin);
		} else {
			block.setRight(block.getRight() - endMargin);
			block.setLeft(block.getLeft() + startMargin);
		}

		block.setInnerWidth(width);

		Iterator iterator = block.getClippedRegions().iterator();
		while (iterator.hasNext()) {
			Region region = (Region) iterator.next();
			// A region 10 wide or less is used only when the box fits at its height. A clipped
			// region is used only if it is not the last one, or if all of the line fits.
			if (region.bounds.getWidth() > 10 || box.fitsAtCurrent((float) region.bounds.getHeight())) {
				if (!region.clipped || block.allFit() || iterator.hasNext()) {

					Either<LayoutUnit, LayoutBlock> result = cursor.layoutLineAt(block, region.bounds, !iterator.hasNext());

					if (result instanceof Either.Right)
						return new Either.Right<LineBlock, LayoutBlock>((LayoutBlock) result.right());

					//
					// A null unit adds nothing; the next region is still tried
					//
					LayoutUnit unit = (LayoutUnit) result.left();
					if (unit != null)
						block.addLine(unit);
				}
			}
		}

		// A line that received no units counts as splittable and is returned as null.
		if (block.isSplittable())
			block = null;
		return new Either.Left<LineBlock, LayoutBlock>(block);
	}

	/**
	 * Creates the TextSegment for the section's styled text; without text
	 * the segment is placed at the x of the given bounds.
	 * @param bounds region reserved for the current line
	 */
	private TextSegment createRunBox(LineBlock block, Rectangle2D bounds) {
		TextSegment paraString = null;
		AttributedText styledText = section.getStyledText();
		if (!styledText.isEmpty()) {
			AttributedCharacterIterator iterator = styledText.getAttributed().getIterator();
			// Measured with the block's font render context; the segment, built from the text
			// width, indent and leading, is then attached to its layout box.
			TextLayout layout = new TextLayout(iterator, block.getFontRenderContext2());
			TextBox layoutBox = new TextLayoutBox(layout, iterator, block.getFontRenderContext2(), null);
			paraString = new TextSegment(layoutBox, styledText.getWidth(), section.getIndent(), section.getLeading());
			layoutBox.attachSegment(paraString);
		} else {
			paraString = new TextSegment(null, null, (float) bounds.getX(), section.getLeading());
		}

		return paraString;

	}

	/**
	 * Lays out the next line of the box, applying the indent to its regions.
	 */
	private Either<LineBlock, LayoutBlock> layoutHorizontal(LineBox box) throws MeasureException, LayoutException {
		//
		// Establish the bounds for the line
		//
		LineBlock block = box.createLine();
		block.setWrapped(true);
		float indent = section.getIndent();
		float startMargin = section.getStartMargin();
		float endMargin = section.getEndMargin();
		box.getInnerWidth();
		box.isVertical();
		if (box.isVertical()) {
			if (indent < 0) {
				// A negative indent pushes the right edge outward; e.g. indent -18 moves a right
				// edge at 300 to 318.
				block.setRight(block.getRight() - indent);
			}
			block.setLeft(block.getLeft() + endMargin);
		} else {
			if (indent < 0) {
				// Offsets the left edge by the indent; e.g. indent -18 moves left from 0 to -18.
				block.setLeft(block.getLeft() + indent);
			}
			block.setRight(block.getRight() - endMargin);
		}

		// Width follows the adjusted edges, so a negative indent widens the line.
		float width = block.getRight() - block.getLeft();

		//
		// Set the inner width
		//
		block.setIndent(indent);
		block.setInnerWidth(width);
		List list = block.getClippedRegions();

		if (section.isReversed()) {
			// The region list is reversed in place, so reversed sections walk their regions from
			// the far end.
			Collections.reverse(list);
		}

		int layouts = 0;

		Iterator i = list.iterator();
		while (i.hasNext()) {
			Region reg = (Region) i.next();
			//
			// A clipped last region is skipped unless all of the line fits
			//
			if (!reg.clipped || block.allFit() || i.hasNext()) {

				//
				// Trim the region by the indent
				//
				if (block.allFit()) {

					if (box.isVertical()) {

						// A region touching the block's right edge loses the indent from its
						// right, e.g. x 0, maxX 300, indent 18 gives width 282. Any other region
						// loses only the part of the indent beyond the start margin.
						if (reg.bounds.getMaxX() == block.getRight()) {
							// shift the right edge left
							if (indent > 0) {
								double x = reg.bounds.getX();
								double w = reg.bounds.getMaxX();
								double y = reg.bounds.getY();
								double h = reg.bounds.getHeight();
								reg.bounds.setFrame(x, y, w - indent - x, h);
							}
						}

						else if (indent > startMargin) {
							double x = reg.bounds.getX();
							double w = reg.bounds.getMaxX();
							double y = reg.bounds.getY();
							double h = reg.bounds.getHeight();
							reg.bounds.setFrame(x, y, w - (indent - startMargin) - x, h);
						}
					}

					else {

						// A region not starting at x 0 is shifted right by the part of the indent
						// beyond the start margin; e.g. x 50, maxX 300, indent 18 and start margin
						// 6 give x 62 and width 238.
						if (reg.bounds.getX() != 0) {

							if (indent > startMargin) {
								double x = reg.bounds.getX();
								double w = reg.bounds.getMaxX();
								double y = reg.bounds.getY();
								double h = reg.bounds.getHeight();
								double n = x + (indent - startMargin);
								reg.bounds.setFrame(n, y, w - n, h);
							}
						}

						// shift the left edge right
						else if (indent > 0) {
							// Region bounds are changed in place. A region starting at 0 moves
							// right by the whole indent, e.g. x 0, maxX 300, indent 18 gives x 18
							// and width 282.
							double x = reg.bounds.getX();
							double w = reg.bounds.getMaxX();
							double y = reg.bounds.getY();
							double h = reg.bounds.getHeight();
							double n = x + indent;
							reg.bounds.setFrame(n, y, w - n, h);
						}

					}
				}

				//
				// Narrow regions are skipped unless this is the last region
				// and the line fits
				//
				if (reg.bounds.getWidth() > 10 || box.fitsAtCurrent((float) reg.bounds.getHeight()) && !i.hasNext()) {

					Either<LayoutUnit, LayoutBlock> result = null;

					//
					// The first laid out region gets the run itself
					//
					if (layouts == 0 && section.canSplitFirstLine() && !cursor.hasContent()) {
						//
						// Skip the region if the run is wider than it
						// and the line does not fit
						//
						TextSegment paraString = createRunBox(block, reg.bounds);

						if (paraString.getAdvanceWidth() > reg.bounds.getWidth() && !box.fitsAtCurrent((float) reg.bounds.getHeight()))
							continue;

						// layouts counts only this branch, so the run segment goes to at most one
						// region per line, and a region skipped above does not use it up.
						layouts++;

						result = cursor.layoutAt(paraString, block, reg.bounds, !i.hasNext());
					} else {
						// Later regions, and lines where the first-line condition fails, measure
						// straight from the cursor.
						result = cursor.layoutLineAt(block, reg.bounds, !i.hasNext());
					}

					if (result instanceof Either.Right) {
						return new Either.Right<LineBlock, LayoutBlock>((LayoutBlock) result.right());
					}

					//
					// A null unit adds nothing; the next region is still tried
					//
					LayoutUnit unit = (LayoutUnit) result.left();
					if (unit != null)
						block.addLine(unit);
				}
			}
		}

		if (block.isSplittable())
			block = null;

		return new Either.Left<LineBlock, LayoutBlock>(block);
	}

	public void reset() {
		cursor.restore();
	}

	/**
	 * The constructor builds and advances a fresh cursor over the section's nodes, which is then
	 * replaced by a copy of this cursor, restore points included.
	 */
	public LineLayout copy() throws LayoutException, MeasureException {
		LineLayout lineLayout = new LineLayout(section, context);
		lineLayout.cursor = cursor.copy();
		return lineLayout;
	}

	public List<LayoutUnit> splitLines(LineBox box) throws LayoutException, MeasureException {
		// A fresh iterator over the nodes, separate from the cursor, so splitting does not move
		// the layout position.
		LineIterator lineIt = new LineIterator(section.getNodes());
		List<LayoutUnit> lines = new ArrayList<LayoutUnit>();
		// With no nodes, next returns null, which the check below skips.
		TextMeasurer measurer = lineIt.next();

		float indent = section.getIndent();
		float margin = section.getStartMargin();
		if (measurer != null)
			lines.addAll(measurer.splitLines(indent, margin, box));
		while (lineIt.hasNext()) {
			TextMeasurer measr = lineIt.next();
			// Only the first node gets the indent; later nodes use the start margin in both
			// positions.
			lines.addAll(measr.splitLines(margin, margin, box));
		}
		return lines;
	}

	public boolean isDone() {
		// True once no measurer with segments remains.
		return cursor.isExhausted();
	}

}
