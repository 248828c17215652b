/*
 * Ordered chain of leaf elements handled as one selectable group. Parts can be prepended, appended
 * or copied over from another group, and link wires each part to the one after it so that the
 * chain ends at the given sink.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ElementGroup implements LayoutElement {
	private List<LeafElement> parts = new LinkedList<LeafElement>();
	
	public ElementGroup(LeafElement first) {
		parts.add(first);
	}
	
	public ElementGroup(LeafElement first, LeafElement second) {
		parts.add(first);
		parts.add(second);
	}

	@Override
	public Rectangle2D getBounds() {
		Iterator<LeafElement> it = parts.iterator();
		// Recomputed on each call from a clone of the first part's bounds, so no part's own
		// rectangle is changed; the constructors always add at least one part.
		Rectangle2D r = (Rectangle2D) it.next().getBounds().clone();
		while (it.hasNext()) {
			r.add(it.next().getBounds());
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

	public void addFirst(LeafElement part) {
		parts.add(0, part);
	}

	public void add(LeafElement part) {
		parts.add(part);
	}

	public void addAll(ElementGroup newGroup) {
		parts.addAll(newGroup.parts);
	}
	
	public List<LeafElement> getParts() {
		return Collections.unmodifiableList(parts);
	}

	@Override
	public boolean isGroup() {
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (LeafElement p : parts) {
			sb.append(p.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public void link(LayoutElement sink) {
		LayoutElement next = sink;
		// Walks backwards so that each part links to its successor: for parts A, B, C this calls
		// C.link(sink), then B.link(C), then A.link(B).
		for (int i = parts.size()-1; i >= 0; i--) {
			LayoutElement part = parts.get(i);
			part.link(next);
			next = part;
		}
	}

}
