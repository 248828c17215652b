package com.solvalio.layout.text2;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.RightTab;

import java.awt.Graphics2D;

/**
 *	Enforces a minimum width on a group of runs, filling the gap before the
 *	group with a background run.
 */
public class BorderedBox extends LayoutItem {
	private final float minWidth;
	private RightTab content; 
	
	
	/**
	 * The minimum width is read once from the content when the box is built.
	 */
	public BorderedBox(RightTab content) {
		minWidth = content.getWidth();
		this.content = content;
	}
	
	
	@Override
	public float getLeftOffset() {
		float total = group.totalWidth();
		float visibleAdvance = group.getVisibleAdvance();
		// This equals getSpacing() plus the full group width. For example, minWidth 50, visible
		// advance 30 and total 35 give 50 + 35 - 30 = 55.
		return (visibleAdvance > minWidth) ? total :  minWidth + total - visibleAdvance;
	}
	
	
	@Override
	public float getRightOffset() {
		float visibleAdvance = group.getVisibleAdvance();
		// The right edge is never less than minWidth and ignores the trailing invisible advance.
		return (visibleAdvance > minWidth) ? visibleAdvance : minWidth;
	}
	
	
	@Override
	public RunList getBackground() {
		RunList runs = new RunList();
		
		if (content != null) {
			LinkInfo paint = content.getStyle();
			if (paint != null) {
				float width = getSpacing();
				if (width > 0) {
					runs.addRun(width, paint);
				}
			}
		}
		
		return runs;
	}
	
	
	public void draw(Graphics2D g2d, float x, float y, float w, LayoutBuffer list) throws LayoutException {
		// The background is queued at x, and the group is drawn shifted right by the same spacing
		// it covers.
		list.addColumn(getBackground(), x, y, w);
		drawGroup(g2d, x + getSpacing(), y, w, list);
	}
	
	
	@Override
	public float getSpacing() {
		// The gap before the group is never negative. For example, minWidth 50 and visible advance 30
		// give 20.
		return Math.max(0, minWidth - group.getVisibleAdvance());
	}
	
	
	public void draw(Graphics2D g2d, float x, float y, float w) throws LayoutException {
		drawGroupPlain(g2d, x + getSpacing(), y, w);
	}


	@Override
	public void justify(float width) {
		// A box that is padded keeps its width and is left unjustified.
		if (getSpacing() > 0) {
			// padded content is not justified
			return;
		}
		
		group.justify(width);
	}
	
	
}
