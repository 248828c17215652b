/*
 * Contract for a paintable unit that reports its height for vertical stacking.
 */
package com.solvalio.paging;

import java.awt.Graphics2D;

public interface Block {
	public void paint(Graphics2D g, float x, float y, LayoutBuffer layoutBuffer) throws LayoutException;
	public float getHeight();
}
