/*
 * Keeps Column objects in insertion order in a list that getItems hands out directly.
 */
package com.solvalio.layout;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class ContentList {

	List<Column> items = new ArrayList<Column>();

	public void paint(Graphics2D graphics, float x, float y, RenderQueue queue) throws LayoutException {

	}

	public void add(Column column) {
		items.add(column);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public List<Column> getItems() {
		return items;
	}

}
