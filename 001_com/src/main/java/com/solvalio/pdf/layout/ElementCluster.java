/*
 * Groups two or more layout elements with a reading direction and a bounding box that is the union
 * of their bounds, taken once when the cluster is built. Visitors reach it through accept, and
 * getChildren returns the children in the order they were given.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementCluster implements LayoutElement {
 
	public enum Direction {
		LeftToRight, TopToBottom
	}

	private List<LayoutElement> children = new ArrayList<LayoutElement>();
	private Rectangle2D bounds = null;
	private final Direction direction;

	public ElementCluster(LayoutElement le1, LayoutElement le2, Direction direction) {
		// Clones the first bounds so that adding the second does not change le1's own rectangle.
		bounds = (Rectangle2D) le1.getBounds().clone();
		bounds.add(le2.getBounds());
		children.add(le1);
		children.add(le2);
		this.direction = direction;
	}

	public ElementCluster(List<LayoutElement> list, Direction direction) {
		children.addAll(list);
		Iterator<LayoutElement> it = list.iterator();
		// The list must hold at least one element, since an empty list makes next() throw
		// NoSuchElementException.
		bounds = (Rectangle2D) it.next().getBounds().clone();
		while (it.hasNext())
			bounds.add(it.next().getBounds());
		this.direction = direction;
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

	public List<LayoutElement> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (LayoutElement e : children) {
			buffer.append(e.toString()+" ");
		}
		return buffer.toString();
	}

	public Direction getDirection() {
		return direction;
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public void link(LayoutElement sink) {

	}

}
