package com.solvalio.layout.text2;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;

import java.awt.Graphics2D;

/**
 *	A run that can be drawn together with its background runs, or on its own.
 */
public interface Drawable {
	
	
	/**
	 * 
	 * @param destination The graphics instance to draw to.
	 * @param x The horizontal position where this item begins.
	 * @param y the distance from the top to the baseline of this item.
	 * @param ascent the distance above the baseline to the top of this item.
	 * @param namedBookmarks receives the background runs of this item.
	 * @throws LayoutException 
	 */
	void draw(Graphics2D destination, float x, float y, float ascent, LayoutBuffer namedBookmarks) throws LayoutException;
	
	
	/**
	 * Draws the text alone; no background runs are handed on.
	 */
	void draw(Graphics2D destination, float x, float y, float ascent) throws LayoutException;
	
	
	/**
	 *	The distance from the baseline to the highest part of any contents in
	 * the group.
	 */
	float getAscent();
	
	
	/**
	 *	The distance from the baseline to the lowest part of any contents in
	 * the group.
	 */
	float getDescent();
	
	
}
