/*
 * Defines the contract for one horizontal item on a line: text run, space, image or field. Its
 * members are width and visible width, ascent and descent, link decorations, and two paint paths.
 * One paint path also reports to a LayoutBuffer, and the other only draws.
 */
package com.solvalio.layout.text3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import com.solvalio.paging.Block;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.RunList;

public abstract class LayoutItem implements Block {

	public LayoutItem() {
	}

	public abstract boolean hasWhitespace();

	public abstract float getVisibleAdvance();

	public abstract float getAdvance();

	public abstract RunList getDecorations();

	public abstract float getAscent();

	public abstract float getDescent();

	public abstract void paint(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter)
			throws LayoutException;

	public abstract void paintText(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline) throws LayoutException;

	/**
	 * By default an item is indivisible, so it returns a fresh one-element list holding itself.
	 * TextRun overrides this to split at whitespace.
	 */
	public List<? extends LayoutItem> getSubRuns() {
		List<LayoutItem> items = new ArrayList<LayoutItem>();
		items.add(this);
		return items;
	}

	/**
	 * Kind 0 is the default; SpaceRun reports 1.
	 */
	public int getKind() {
		return 0;
	}
}
