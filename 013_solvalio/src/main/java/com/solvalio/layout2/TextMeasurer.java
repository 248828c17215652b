/*
 * Breaks a layout node's children into lines. A SegmentIterator turns each child into a
 * ContentStream, and each call to measure() or measureWithSpacer() fills one BlockLayout from the
 * current stream, moving to the next child only when a stream runs out. Each call returns the
 * line, Left(null) to ask for a retry, or Right with a blocking layout block. splitLines() instead
 * lays out every child from the beginning, with one box per line. copy() duplicates the position,
 * including a clone of the current stream.
 */
package com.solvalio.layout2;

import com.solvalio.docx.nodes.LayoutChild;
import com.solvalio.docx.nodes.LayoutNode;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.inline.elements.Spacer;
import com.solvalio.bb.layout3.LineBlock;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.word.WordException;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TextMeasurer {
	private ParagraphLayout layoutContext;
	/**
	 * Set at the start of each measuring pass and cleared when a line asks to be retried. Together
	 * with the current segment, it decides hasMoreSegments().
	 */
	private boolean exhausted;
	private LayoutNode source;

	/**
	 * Look-ahead iterator: nextSegment holds the stream that next() will return, or null at the
	 * end.
	 */
	private class SegmentIterator implements Iterator<ContentStream> {

		private List<? extends LayoutChild> segmentList;
		private ListIterator<? extends LayoutChild> listIterator;
		private ContentStream nextSegment;
		
		public SegmentIterator(List<? extends LayoutChild> list) throws BoxException, LayoutException {
			segmentList = list;
			listIterator = list.listIterator();
			advance();
		}
		private SegmentIterator(){
			
		}

		/**
		 * The copy resumes at the same list index with its own clone of the look-ahead stream.
		 */
		public SegmentIterator copy() {
			SegmentIterator copy = new SegmentIterator();
			copy.listIterator = segmentList.listIterator(listIterator.nextIndex());
			if(nextSegment != null)
				copy.nextSegment = nextSegment.clone();
			copy.segmentList = segmentList;
			return copy;
		}

		private void advance() throws BoxException, LayoutException {
			if(listIterator.hasNext()){
				LayoutChild next = listIterator.next();
				nextSegment =  next.createContent();

			} else {
				nextSegment = null;
			}

		}

		@Override
		public boolean hasNext() {
			if(nextSegment != null)
				return true;
			else
				return false;
		}

		@Override
		public ContentStream next() {
			ContentStream result = nextSegment;
			try {
				advance();
			} catch (WordException e) {
				// Iterator.next() cannot throw checked exceptions, so failures while building the
				// next stream become unchecked.
				throw new IllegalStateException(e.getMessage(), e);
			}
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private SegmentIterator segments;
	private ContentStream segment;

	
	public boolean canContinue(){
		return hasMoreSegments();
	}

	private TextMeasurer() {
		
	}

	public TextMeasurer copy() {
		TextMeasurer copy = new TextMeasurer();
		copy.source = source;
		copy.layoutContext = layoutContext;
		copy.exhausted = exhausted;
		copy.segments = segments.copy();
		if(segment != null)
			copy.segment = segment.clone();
		return copy;
	}

	public TextMeasurer(LayoutNode source, ParagraphLayout lc) throws BoxException, LayoutException {

		this.layoutContext = lc;
		this.source = source;

		List<? extends LayoutChild> list = source.getChildren();
		segments = new SegmentIterator(list);
		if (segments.hasNext())
			segment = segments.next();
	}

	public boolean hasCurrentSegment() {
		if (segment == null)
			return false;
		return true;
	}

	public boolean hasMoreSegments() {
		return (hasCurrentSegment() || !exhausted);
	}

	/**
	 * Adds boxes from the current stream, and from the following streams while each one is used
	 * up. A stream that still has content ends the line. Returns the blocking block if there is
	 * one, else null.
	 */
	private LayoutBlock measureNextSegment(BlockLayout bl) throws LayoutException,
	BoxException {
		if (!hasMoreSegments())
			throw new LayoutException("There are no segments left to measure.");

		exhausted = true;

		if (segment == null)
			return null;

		while (hasCurrentSegment()) {
			Either<WrappedBox, LayoutBlock> e = segment.nextBox(bl);
			if(e instanceof Either.Right)
				return e.right();
			WrappedBox ib = e.left();
			if(ib != null)
				bl.addBox(ib);
			if (!segment.hasMoreContent()) {
				segment = segments.next();
			} else{
				break;
			}
		} 
		return null;

	}

	public Either<BlockLayout, LayoutBlock> measure(LineBlock line, Rectangle2D avail, boolean last)
			throws LayoutException, BoxException {

		try {

			BlockLayout bl = line.createLine(avail, source, this, last);

			LayoutBlock blocked = measureNextSegment(bl);
			if (blocked != null)
				return new Either.Right<>(blocked);

			// A line that came out splittable is retried with Left(null) if more segments remain.
			// It is also retried when the paragraph's text advance is over twice the line width
			// and the line can wrap; for example, an advance of 250 on a line of width 100.
			if (bl.isSplittable()) {
				if (hasMoreSegments()) {
					exhausted = false;
					return new Either.Left<>(null);
				} else {
					if (!line.lastIsBlankSpace() && !line.endsParagraph() && !line.hasFloat()){
						TextLayout single = getTextLayout(line.getFontRenderContext());
						if (single.getAdvance() > line.getWidth()*2 && line.canWrap()) {
							exhausted = false;
							return new Either.Left<>(null);
						}
					}
				}
			}

			bl.close();
			// Marks the line wrapped once no segment is left.
			if(!hasMoreSegments())
				bl.setWrapped(true);
			return new Either.Left<>(bl);
		} catch (WordException e) {
			throw new LayoutException(e.getMessage(), e);
		}

	}

	/**
	 * Each box from collectSegments() gets its own closed BlockLayout as wide as the line.
	 */
	public List<BlockLayout> splitLines(float rl, float sa, LineBox line)
			throws BoxException, LayoutException {
		LineBlock invoke = line.createLine();
		List result = new ArrayList();
		List boxes = collectSegments(rl, sa, line);
		try {
			for (Iterator iterator = boxes.iterator(); iterator.hasNext();) {
				WrappedBox i = (WrappedBox) iterator.next();

				BlockLayout bl = new BlockLayout(source, this, false, 0, line.getWidth(), invoke, false);
				bl.addBox(i);
				bl.close();

				result.add(bl);
			}
		} catch (WordException e) {
			throw new LayoutException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Starts a fresh SegmentIterator over all children, independent of the current position. Each
	 * stream is laid out on a new line block sized to the line's bounding box.
	 */
	private List<WrappedBox> collectSegments(float rl, float sa, LineBox line)
			throws BoxException, LayoutException {
		List<WrappedBox> ibs = new ArrayList<WrappedBox>();
		try {
			SegmentIterator it = new SegmentIterator(source.getChildren());

			while (it.hasNext()) {
				ContentStream pcs = it.next();


				LineBlock invoke = new LineBlock(line, null, sa, layoutContext);
				Rectangle2D box = line.getBoundingBox();
				BlockLayout bl = invoke.createLine(box, source, this, true);
				ibs.addAll(pcs.layoutLines(bl));

			}
		} catch (WordException e) {
			throw new LayoutException(e.getMessage(), e);
		}

		return ibs;
	}

	public TextLayout getTextLayout(FontRenderContext frc) throws WordException{
		return layoutContext.createTextLayout(frc);
	}

	/**
	 * The spacer is added and placed before any content. Unlike measure(), a splittable line is
	 * not retried here.
	 */
	public Either<BlockLayout, LayoutBlock> measureWithSpacer(Spacer listNumber, LineBlock invoke, Rectangle2D box,
			boolean last) throws LayoutException, BoxException {
		try {
			BlockLayout bl = invoke.createLine(box, source, this, last);

			bl.addSpacer(listNumber);
			listNumber.place(bl);
			LayoutBlock blocked = measureNextSegment(bl);
			if (blocked != null)
				return new Either.Right<>(blocked);
			bl.close();
			return new Either.Left<>(bl);
		} catch (WordException e) {
			throw new LayoutException(e.getMessage(), e);
		}
	}

	public boolean isEmpty() {
		return source.isEmpty();

	}

	public boolean isComplexScript() {
		return source.isComplexScript();
	}

}
