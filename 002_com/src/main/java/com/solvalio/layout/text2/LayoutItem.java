/*
 * Wraps a SegmentGroup of segments as one positioned run and forwards added segments, ascent,
 * descent and drawing to it. Subclasses decide the gap drawn before the group, the horizontal
 * offsets a Line uses to place items, the background runs and how justification applies.
 */
package com.solvalio.layout.text2;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;

import java.awt.Graphics2D;

/**
 *	A group of text segments that is laid out as one run on a single line.
 */
public abstract class LayoutItem implements Drawable {
	protected SegmentGroup group;
	
	
	public LayoutItem() {
		group = new SegmentGroup();
	}
	
	
	public void addItem(com.solvalio.layout.text3.LayoutItem item) {
		group.addItem(item);
	}
	
	
	/**
	 * The left offset moves the pen to the next item on a line; the right offset is used only for
	 * a line's last item.
	 */
	public abstract float getLeftOffset();
	public abstract float getRightOffset();
	public abstract float getSpacing();
	public abstract RunList getBackground();
	
	
	protected void drawGroup(Graphics2D g2d, float x, float y, float w, LayoutBuffer namedBookmarks) throws LayoutException {
		group.drawItems(g2d, x, y, w, namedBookmarks);
	}
	
	
	protected void drawGroupPlain(Graphics2D g2d, float x, float y, float w) throws LayoutException {
		group.drawPlain(g2d, x, y, w);
	}
	
	
	@Override
	public float getAscent() {
		return group.maxAscentValue();
	}
	
	
	@Override
	public float getDescent() {
		return group.maxDescentValue();
	}
	
	
	public abstract void justify(float width);
	
	
	public boolean hasSpan() {
		return group.hasSpan();
	}
	
	
	
}
