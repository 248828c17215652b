package com.solvalio.layout.text2;

import com.solvalio.format.content.BlockSource;
import com.solvalio.format.content.ChunkSource;
import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.layout2.TextFlow;
import com.solvalio.layout.text3.AlignedText;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Converts RunBuilder objects into Line objects. Creates lines in
 *	a given width. 
 */
public class TextLayoutBuilder {
	private ChunkSource fontSource;
	@Deprecated
	private FontMetrics2 deprecatedEngine;
	private TextFlow layoutInfo;
	private FontRenderContext frc;
	private SpanIterator spans;
	private RunBuilder current;
	private boolean exhausted;
	
	
	/**
	 * Reads one block ahead: next() returns the builder made earlier and creates the following
	 * one. Reaching the end yields null rather than throwing.
	 */
	private class SpanIterator implements Iterator<RunBuilder> {
		private Iterator<? extends BlockSource> iterator;
		private RunBuilder current;
		
		
		public SpanIterator(List<? extends BlockSource> spans) {
			iterator = spans.iterator();
			// The first block's RunBuilder is created here, at construction.
			advance();
		}
		
		
		private void advance() {
			if (iterator.hasNext()) {
				current = iterator.next().createTextLayout(frc);
			} else {
				current = null;
			}
		}
		
		
		@Override
		public boolean hasNext() {
			return (current != null);
		}

		
		@Override
		public RunBuilder next() {
			RunBuilder item = current;
			advance();
			return item;
		}

		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}
	

	public boolean hasMoreSegments() {
		return hasRemaining();
	}	
	
	/**
	 * current holds the first block's builder, or stays null when the source has no blocks.
	 */
	public TextLayoutBuilder(FontRenderContext frc, ChunkSource source, TextFlow vfs) {
		this.layoutInfo = vfs;
		this.fontSource = source;
		this.frc = frc;
		spans = new SpanIterator(source.getSegments());
		if (spans.hasNext()) {
			current = spans.next();
		}
	}
	
	
	public boolean hasCurrent() {
		return current != null;
	}
	
	
	/**
	 * exhausted is false until buildLine first runs, so a source with no blocks still reports one
	 * remaining line.
	 */
	public boolean hasRemaining() {
		return hasCurrent() || !exhausted;
	}
	
	
	private List<LayoutItem> buildLine(float startX, float width) throws LayoutException, com.solvalio.paging.LayoutException {
		if (!hasRemaining()) {
			throw new LayoutException("There are no segments left to measure.");
		}
		// After the first call, whether content remains depends only on current.
		exhausted = true;

		List<LayoutItem> items = new ArrayList<LayoutItem>();

		// An empty list comes back only when there were no blocks at all.
		if (current == null) {
			return items;
		}

		// false only for the first item of the line; it is passed to nextItem as startingNewLine.
		boolean firstItem = false;
		while (hasCurrent()) {
			LayoutItem newItem = current.nextItem(startX, width, firstItem);
			if (newItem == null) {
				// done with this line
				break;
			}
			
			/* The current offset changes with each new run. We must always factor in the
			 * offset when computing how much space is left over in the line. We also
			 * need to factor in the offset so that the added line segments don't get
			 * added at an incorrect X coordinate. 
			 */
			width -= newItem.getLeftOffset();
			startX += newItem.getLeftOffset();

			items.add(newItem);
			firstItem = true;

			if (current.hasContent()) {
				/* This item wasn't able to break all the text into subitems,
				 * but we can't pull any more text in without exceeding the
				 * window size. Leave the current item alone for the next
				 * round so it can finish up. */
				break;
			}
			// spans.next() yields null after the last block, which ends the loop.
			current = spans.next();
		}
		
		// The first nextItem returned null, so nothing fit in the width.
		if (items.isEmpty()) {
			throw new LayoutException("Failed to create any layout content for this line");
		}
		
		return items;
	}
	
	
	public Line nextLine(float startX, float width) throws LayoutException, com.solvalio.paging.LayoutException {
		List<LayoutItem> items = buildLine(startX, width);
		// The last argument marks the line as last when no content remains after it.
		return new Line(items, fontSource, this, !hasRemaining());
	}
	
	
	/**
	 * Walks the blocks with a fresh iterator, so the nextLine state is untouched. Every item gets
	 * its own line, and none of these lines is marked last.
	 */
	public List<Line> buildLines(float firstWidth, float remainingWidth) throws com.solvalio.paging.LayoutException {
		List<Line> lines = new ArrayList<Line>();
		
		for (LayoutItem item : collectItems(firstWidth, remainingWidth)) {
			List<LayoutItem> container = new ArrayList<LayoutItem>();
			container.add(item);
			lines.add(new Line(container, fontSource, this, false));
		}
		return lines;
	}	
	
	
	private List<LayoutItem> collectItems(float firstWidth, float remainingWidth) throws com.solvalio.paging.LayoutException {
		boolean firstItem = false;
		List<LayoutItem> items = new ArrayList<LayoutItem>();		
		SpanIterator spanIterator = new SpanIterator(fontSource.getSegments());
		
		while (spanIterator.hasNext()) {
			RunBuilder spanContent = spanIterator.next();
			// The first block is measured against firstWidth and every later block against
			// remainingWidth.
			float curWidth = firstItem ? remainingWidth : firstWidth;
			firstItem = true;
			items.addAll(spanContent.buildRuns(curWidth));
		}
		
		return items;
	}
	
	
	public TextLayout getTextLayout() {
		return layoutInfo.createLayout();
	}
	
	
	public Line buildDecoratedLine(AlignedText decoration, float x, float width) throws LayoutException, com.solvalio.paging.LayoutException {
		float totalWidth = decoration.getTotalWidth();
		// Content is shifted right and narrowed by the decoration. For example, x 10, width 200
		// and decoration 30 give buildLine(40, 170).
		List<LayoutItem> items = buildLine(x + totalWidth, width - totalWidth);
		return new DecoratedLine(decoration, items, fontSource, this);
	}
	
	
	public boolean isEmptyFont() {
		return fontSource.isEmptyLine();
	}	
	
	
}
