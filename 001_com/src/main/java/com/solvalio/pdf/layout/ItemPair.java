package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text items kept together as one element: they are laid out and written as one unit.
 */
public class ItemPair implements LayoutElement {

	private final List<TextItem> items = new ArrayList<TextItem>();

	public ItemPair(TextItem first) {
		items.add(first);
	}

	public void add(TextItem item) {
		items.add(item);
	}

	public List<TextItem> getTextItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * The union of the items' bounds, built afresh on each call from a clone.
	 */
	@Override
	public Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (TextItem item : items) {
			if (r == null)
				r = (Rectangle2D) item.getBounds().clone();
			else
				r.add(item.getBounds());
		}
		return r;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void accept(LayoutVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	/**
	 * Each item links to the next one, and the last to the sink.
	 */
	@Override
	public void link(LayoutElement sink) {
		LayoutElement next = sink;
		for (int i = items.size() - 1; i >= 0; i--) {
			items.get(i).link(next);
			next = items.get(i);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TextItem item : items) {
			sb.append(item.getText());
		}
		return sb.toString();
	}
}
