/*
 * Holds the layout items of one line and derives its vertical metrics and width from them.
 * Constructors call setup and then finishLayout, which runs computeMetrics and turns ascent plus
 * descent into a line height through the style. Subclasses may set their own fields between the
 * two calls. Drawing walks the items left to right, advancing by each left offset.
 */
package com.solvalio.layout.text2;

import com.solvalio.format.content.ChunkSource;
import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.layout.LayoutLine;
import com.solvalio.paging.LayoutException;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *	Describes how to lay out the contents of a single line.
 */
public class Line implements LayoutLine {
	protected float totalHeight;
	protected float ascent;
	protected float descent;
	protected float lineHeight;
	protected float lineOffset;
	protected List<LayoutItem> items;
	protected FontMetrics2 style;
	protected ChunkSource lineStyle;
	protected TextLayoutBuilder layoutInfo;
	private boolean justified;
	
	
	public Line(List<LayoutItem> items, ChunkSource style, TextLayoutBuilder layoutInfo, boolean lastInSection) {
		justified = lastInSection;
		setup(items, style, layoutInfo);
		finishLayout();
	}
	
	
	protected void setup(List<LayoutItem> runs, ChunkSource paint, TextLayoutBuilder layoutInfo) {
		if (runs == null) {
			throw new IllegalArgumentException("params can not be null");
		}
		this.layoutInfo = layoutInfo;
		items = runs;
		
		style = paint.getContext();
		lineStyle = paint;
	}
	
	
	/**
	 * Lets a subclass call setup and finishLayout itself, with its own fields assigned in between.
	 */
	protected Line() {
		
	}
	
	
	public float getLineHeight() {
		return lineHeight;
	}
	
	
	public float getLineOffset() {
		return lineOffset;
	}
	

	private void measureItems() {
		for (LayoutItem item : items) {
			ascent = Math.max(ascent, item.getAscent());
			descent = Math.max(descent, item.getDescent());
		}
	}
	

	/**
	 * Sums the left offsets of every item but the last, plus the right offset of the last one; for
	 * example, left offsets 40 and 25 and a last right offset of 30 give 95.
	 */
	private float measureOffset() {
		if (items.isEmpty()) {
			return 0;
		}

		ListIterator<LayoutItem> iter = items.listIterator(items.size());
		float offset = iter.previous().getRightOffset();
		
		while (iter.hasPrevious()) {
			offset += iter.previous().getLeftOffset();
		}
		
		return offset;
	}
	
	
	private boolean anyItemHasSpan() {
		for (LayoutItem item : items) {
			if (item.hasSpan()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	protected void computeMetrics() {
		totalHeight = 0;
		ascent = 0;
		descent = 0;

		measureItems();
		lineOffset = measureOffset();

		if (!anyItemHasSpan()) {
			// no item has any height, fall back to the metrics of the text layout
			TextLayout layout = layoutInfo.getTextLayout();
			ascent = layout.getAscent();
			descent = layout.getDescent() + layout.getLeading();
		}
	}
	
	
	protected void finishLayout() {
		computeMetrics();
		
		totalHeight = ascent + descent;		
		// lineHeight receives the style's line spacing for the total height.
		lineHeight = style.computeLineHeight(totalHeight);
	}
	
	
	/**
	 * Takes the left offsets of all items but the last off the width and gives what remains to the
	 * last item, so only that item is justified; an empty line is returned unchanged.
	 */
	public Line justify(float width) {
		Iterator<LayoutItem> iter = items.iterator();
		if (!iter.hasNext()) {
			return this;
		}
		
		LayoutItem item = iter.next();
		while (iter.hasNext()) {
			width -= item.getLeftOffset();
			item = iter.next();
		}

		// Modify the last item in the group
		item.justify(width);

		return this;
	}
	
	
	/**
	 * True only when the style ends a paragraph and the constructor flag was set.
	 */
	public boolean isJustified() {
		if (lineStyle.endsParagraph() && justified) {
			return true;
		}
		
		return false;
	}	
	
	
	public void drawItems(Graphics2D g2d, float x, float y, LayoutBuffer namedBookmarks) throws LayoutException {		
		for (LayoutItem item : items) {
			item.draw(g2d, x, y, ascent, namedBookmarks);
			x += item.getLeftOffset();
		}
	}

}
