/*
 * A run with a fixed gap before its group. The gap is the tab width, or 0 from the no-argument
 * constructor, which leaves no style and so no background. Spacing is always 0, so the gap never
 * shrinks with the content.
 */
package com.solvalio.layout.text2;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.LeftTab;

import java.awt.Graphics2D;

/**
 *	A group of runs with optional horizontal spacing before them.
 */
public class Spacer extends LayoutItem {
	private final float width;
	private LeftTab content;
	
	
	public Spacer(LeftTab content) {
		width = content.getWidth();
		this.content = content;
	}
	
	public Spacer() {
		width = 0;
	}
	
	
	/**
	 * Includes the trailing invisible advance, which the right offset leaves out: width 10,
	 * visible 30 and trailing 5 give 45 here and 40 on the right.
	 */
	@Override
	public float getLeftOffset() {
		return width + group.totalWidth();
	}
	
	
	@Override
	public float getRightOffset() {
		return width + group.getVisibleAdvance();
	}
	
	
	@Override
	public RunList getBackground() {
		RunList runs = new RunList();
		
		if (content != null) {
			LinkInfo paint = content.getStyle();
			if (paint != null && width > 0) {
				runs.addRun(width, paint);
			}
		}
		
		return runs;
	}
	
	
	public void draw(Graphics2D g2d, float x, float y, float w, LayoutBuffer list) throws LayoutException {
		list.addColumn(getBackground(), x, y, w);
		drawGroup(g2d, x + width, y, w, list);
	}
	
	
	@Override
	public float getSpacing() {
		return 0;
	}
	
	
	public void draw(Graphics2D g2d, float x, float y, float w) throws LayoutException {
		drawGroupPlain(g2d, x + width, y, w);
	}
	
	
	/**
	 * The gap comes off first, so justify(100) with width 10 spreads the group over 90.
	 */
	@Override
	public void justify(float width) {
		group.justify(width - this.width);
	}
	
	
}
