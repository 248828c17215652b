/*
 * Chooses the kind and width of the tab gap after a given x position from a paragraph's tab stops.
 * It also holds an optional LinkInfo style.
 */
package com.solvalio.layout.text3;

import java.util.Iterator;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.docx.style.TabStops;
import com.solvalio.layout.text2.LayoutItem;

public abstract class TabStop {

	/**
	 * This stays null until setStyle is called.
	 */
	private LinkInfo style;

	public TabStop() {
	}

	public static TabStop create(float xPos, TabStops tabStops) {
		// the first tab beyond xPos decides the kind of tab stop
		Iterator<?> tabs = tabStops.iteratorWithDefaults();
		// Tabs are taken in iterator order, and the first whose position is strictly greater than
		// xPos wins. With xPos 100 and tabs at 72 and 144 (right), this returns RightTab(44). A
		// tab exactly at xPos is skipped.
		while (tabs.hasNext()) {
			com.solvalio.docx.style.TabStop tab = (com.solvalio.docx.style.TabStop) tabs.next();
			float tabPos = tab.getPosition().getPointsExact();
			if (tabPos > xPos) {
				float delta = tabPos - xPos;

				switch (tab.getAlignment()) {
				case Right:
					return new RightTab(delta);
				case Center:
					return new CenterTab(delta);
				default:
					return new LeftTab(delta);
				}
			}
		}
		// Default to left aligned. Take 0 as initial width
		return new LeftTab(0);
	}

	public abstract float getWidth();

	public abstract LayoutItem createRenderer();

	public void setStyle(LinkInfo tabStyle) {
		style = tabStyle;
	}

	public LinkInfo getStyle() {
		return style;
	}
}
