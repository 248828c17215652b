/*
 * Widens every tab by TAB_PADDING while keeping the selection and the text on the tab's unpadded
 * part. Tab borders are not painted. The extra space ends up on the right of each tab.
 */
package com.solvalio.pdfStudio.laf;

import com.formdev.flatlaf.ui.FlatTabbedPaneUI;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PaddedTabbedPaneUI extends FlatTabbedPaneUI {
	
	/**
	 * Extra pixels added to each tab width, used without UI scaling.
	 */
	private final static int TAB_PADDING = 30;
	
	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex,
			int x, int y, int w, int h, boolean isSelected) {
		//don't paint border. 
	}
	
	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex,
			FontMetrics metrics) {
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + TAB_PADDING;
	}
	
	@Override
	protected void paintTabSelection(Graphics g, int tabPlacement,
			int tabIndex, int x, int y, int w, int h) {
		// Narrowing by the padding makes the selection cover only the tab's original width,
		// starting at x.
		super.paintTabSelection(g, tabPlacement, tabIndex, x, y, w - TAB_PADDING, h);
	}
	
	@Override
	protected void paintText(Graphics g, int tabPlacement, Font font,
			FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
			boolean isSelected) {
		// 15 is half of TAB_PADDING. Text centered in a tab of width w is centered at x + w/2;
		// shifting it moves the center to x + (w - 30)/2, the middle of the unpadded part.
		textRect.setLocation(textRect.x - 15, textRect.y);
		super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect,
				isSelected);
	}

}
