/*
 * Splits one block source into LayoutItem runs of segments. Its children become LineSource objects
 * one at a time. nextItem pulls segments from the current one into a single run until a segment no
 * longer fits. buildRuns instead wraps every segment of every child into its own run in one pass.
 * When the block has a drawing frame, the first run is a tab stop renderer rather than a Spacer.
 */
package com.solvalio.layout.text2;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.format.content.BlockSource;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.docx.style.TabStops;
import com.solvalio.layout.text3.TabStop;
import com.solvalio.layout.text.line.source.LineSource;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Methods for turning a BlockSource into fixed width segments that
 *	will all fit on a single line. 
 */
public class RunBuilder {
	/**
	 * Looks one element ahead: each LineSource is created as soon as the previous one is handed
	 * out, and hasNext is false once that lookahead is null. It reads the outer frc, so frc has to
	 * be set before one is built.
	 */
	private class BlockIterator implements Iterator<LineSource> {
		private Iterator<? extends Renderable> iterator;
		private LineSource current;
		
		
		private void advance() {
			if (iterator.hasNext()) {
				current = iterator.next().createLineSource(frc);
			} else {
				current = null;
			}
		}
		
		
		public BlockIterator(List<? extends Renderable> spans) {
			iterator = spans.iterator();
			advance();
		}
		
		
		@Override
		public boolean hasNext() {
			return (current != null);
		}

		
		@Override
		public LineSource next() {
			LineSource item = current;
			advance();
			return item;
		}

		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}
	
	
	private FontRenderContext frc;
	private TabStops style;
	private BlockSource source;
	private LineSource currentBlock;
	private BlockIterator spans;
	private boolean exhausted;
	
	
	public RunBuilder(FontRenderContext frc, BlockSource source) {
		this.source = source;
		this.frc = frc;
		
		style = source.getParagraphProperties();
		// A drawing frame makes the first nextItem call start with a tab stop renderer.
		exhausted = source.hasDrawingFrame();
		spans = new BlockIterator(source.getChildren());
		if (spans.hasNext()) {
			currentBlock = spans.next();
		}
	}
	
	
	private LayoutItem wrapItem(com.solvalio.layout.text3.LayoutItem item) {
		Spacer m = new Spacer();
		m.addItem(item);
		return m;
	}
	
	public List<LayoutItem> buildRuns(float width) throws com.solvalio.paging.LayoutException {
		// A fresh iterator is used, so this pass leaves currentBlock and spans untouched.
		BlockIterator spanCollector = new BlockIterator(source.getChildren());
		
		List<LayoutItem> runs = new ArrayList<>();
		List<com.solvalio.layout.text3.LayoutItem> chunks;

		// With no children, next returns null, which leaves an empty chunk list.
		LineSource null_block = spanCollector.next();
		if (null_block != null) {
			chunks = null_block.remainingItems();
		} else {
			chunks = new ArrayList<com.solvalio.layout.text3.LayoutItem>(0);
		}

		if (source.hasDrawingFrame()) {
			LayoutItem m = TabStop.create(width, style).createRenderer();
			if (!chunks.isEmpty()) {
				m.addItem(chunks.get(0));
			}
			runs.add(m);
			
			for (int i = 1; i < chunks.size(); ++i) {
				runs.add(wrapItem(chunks.get(i)));
			}
		} else {
			for (com.solvalio.layout.text3.LayoutItem chunk : chunks) {
				runs.add(wrapItem(chunk));
			}
		}

		while (spanCollector.hasNext()) {
			LineSource middle_block = spanCollector.next();
			chunks = middle_block.remainingItems();

			for (com.solvalio.layout.text3.LayoutItem chunk : chunks) {
				runs.add(wrapItem(chunk));
			}
		}
		
		return runs;
	}
	
	
	public LayoutItem nextItem(float offset, float windowWidth, boolean startingNewLine) throws LayoutException, com.solvalio.paging.LayoutException {
		if (!hasContent()) {
			throw new LayoutException("There is no content left to measure");
		}
		LayoutItem mutator = null;
		
		if (exhausted) {
			exhausted = false;
			TabStop stop = TabStop.create(offset, style);
			LinkInfo paint = source.getFrameProperties();
			if (paint != null) {
				stop.setStyle(paint);
			}
			mutator = stop.createRenderer();
		} else {
			mutator = new Spacer();
		}
		
		while (hasContent()) {
			// For a plain Spacer, the offset and spacing both start at 0, so the first request
			// gets the whole window width.
			float remainingWidth = windowWidth - mutator.getLeftOffset() + mutator.getSpacing();
			com.solvalio.layout.text3.LayoutItem item = currentBlock.nextItem(remainingWidth, startingNewLine);
			
			if (item == null) {
				// we don't have enough room to collect another complete item
				break;
			}
			
			mutator.addItem(item);

			if (!currentBlock.hasMore()) {
				/* We've stuffed all of the items from this line into the box.
				 * If we add any more we're going to blow the window width.
				 */
				return mutator;
			}
			
			// Reached only when currentBlock still reports more content; the builder then moves on
			// to the next block, and a null block ends the loop.
			if (spans.hasNext()) {
				currentBlock = spans.next();
			} else {
				currentBlock = null;
			}
			// fall through to pull in more content
		}
		
		return mutator;
	}
	
	
	/**
	 * True while the tab stop is still pending or a block remains.
	 */
	public boolean hasContent() {
		return exhausted || (currentBlock != null);
	}

}
