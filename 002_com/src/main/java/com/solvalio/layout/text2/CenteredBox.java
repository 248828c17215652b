package com.solvalio.layout.text2;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.CenterTab;

import java.awt.Graphics2D;

/**
 *	Horizontally centers a group of runs around a fixed point, filling the
 *	gap before the group with a background run.
 */
public class CenteredBox extends LayoutItem {
	private final float halfWidth;
	private CenterTab content; 
	
	
	public CenteredBox(CenterTab content) {
		// The center point is read once from the content when the box is built.
		halfWidth = content.getWidth();
		this.content = content;
	}
	
	
	@Override
	public float getLeftOffset() {
		float total = group.totalWidth();
		float visibleAdvance = group.getVisibleAdvance();
		// This equals getSpacing() plus the total when half the group fits. For example, halfWidth
		// 50, visible advance 40 and total 45 give 50 + 45 - 20 = 75.
		return (visibleAdvance / 2 > halfWidth) ? total :  halfWidth + total - visibleAdvance / 2;
	}
	
	
	@Override
	public float getRightOffset() {
		float visibleAdvance = group.getVisibleAdvance();
		// For example, halfWidth 50 and visible advance 40 give 50 + 20 = 70.
		return (visibleAdvance / 2 > halfWidth) ? visibleAdvance : halfWidth + visibleAdvance / 2;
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
		list.addColumn(getBackground(), x, y, w);
		drawGroup(g2d, x + getSpacing(), y, w, list);
	}
	
	
	@Override
	public float getSpacing() {
		// Centers the visible group on halfWidth. For example, 50 - 40 / 2 = 30, clamped at zero.
		return Math.max(0, halfWidth - group.getVisibleAdvance() / 2);
	}
	
	
	public void draw(Graphics2D g2d, float x, float y, float w) throws LayoutException {
		drawGroupPlain(g2d, x + getSpacing(), y, w);
	}
	
	
	@Override
	public void justify(float width) {
		// A box that is padded keeps its centering and is left unjustified.
		if (getSpacing() > 0) {
			// padded content is not justified
			return;
		}
		
		group.justify(width);
	}
	
	
}
