/*
 * Something that paints as a page thumbnail at a given position and reports its page and size;
 * CachedPageImage implements it.
 */
package com.solvalio.ui.sidebar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import com.solvalio.pdf.outline.OutlineItem;

public interface PageRenderable {

	OutlineItem getPage();

	int getHeight();
	int getWidth();

	Dimension getSize();

	void paint(Graphics g, int x, int y, Color backColor);
}
