/*
 * Section with fixed bounds that collects floating text items as its children; it reports itself
 * as not a group even though it holds items.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RectElement implements Section {
	private Rectangle2D bounds;
	private List<LayoutElement> children = new ArrayList<LayoutElement>();

	public RectElement(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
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
		return false;
	}

	@Override
	public void addFloat(TextItem e) {
		children.add(e);
	}

	@Override
	public List<LayoutElement> getItems() {
		return children;
	}

	@Override
	public void setItems(List<LayoutElement> list) {
		// Copies the given list, so later changes to the caller's list do not reach this section,
		// whereas getItems returns the live list.
		children = new ArrayList<LayoutElement>(list);
	}

	@Override
	public void link(LayoutElement sink) {

	}

}
