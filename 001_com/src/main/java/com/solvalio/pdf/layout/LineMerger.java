/*
 * Builds groups out of line elements. Stack rules join elements that areStacked reports as stacked
 * into one ElementGroup, but only when their left edges, right edges or centers agree within 1
 * unit. Side-by-side rules wrap single lines in ElementGroups and combine them into
 * CompositeGroups. The constructor registers all rules with MergerBase. Each try method returns
 * null when its test fails, and otherwise a new group or the existing group changed in place.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Merges line elements into element groups and composite groups.
 */
public class LineMerger extends MergerBase {
	/**
	 * Construct a new <code>LineMerger</code>.
	 */
	public LineMerger() {
		registerRules();
	}

	private LayoutElement tryMergeLines(LeafElement first, LeafElement second) {
		if (!areStacked(first, second))
			return null;
		
		Rectangle2D afrm = first.getBounds();
		Rectangle2D bfrm = second.getBounds();
		
		// This is the gap from the first element's minY to the second's maxY.
		double dist = afrm.getMinY() - bfrm.getMaxY();
		
		LineElement fline = (LineElement)first;
		LineElement sline = (LineElement)second;
		double mt = fline.getThickness();
		double bt = sline.getThickness();

		// The thicknesses may differ by at most a factor of two, so 1 and 2 pass but 1 and 2.5 do
		// not.
		if ((Math.max(mt, bt) / Math.min(mt, bt)) > 2) 
			return null;
		
		// The gap may be at most twice the thinner line: with thicknesses 1 and 1.5, a gap of 2
		// still merges and 2.1 does not.
		if (dist > 2 * Math.min(mt, bt))
			return null;

		// Left edges at 10 and 10.6 count as aligned; failing that, the right edges or else the
		// centers must match within 1.
		if ((Math.abs(afrm.getMinX() - bfrm.getMinX()) < 1) ||
			(Math.abs(afrm.getMaxX() - bfrm.getMaxX()) < 1)) {
			
			return new ElementGroup(first, second);
		}
		else if (Math.abs(afrm.getCenterX() - bfrm.getCenterX()) < 1) {
			return new ElementGroup(first, second);
		}

		return null;
	}

	private LayoutElement tryAttachToFrame(LineElement line, ElementGroup frame) {
		if (!areStacked(line, frame))
			return null;
		
		Rectangle2D lfrm = line.getBounds();
		Rectangle2D ffrm = frame.getBounds();

		if ((Math.abs(lfrm.getMinX() - ffrm.getMinX()) < 1) ||
			(Math.abs(lfrm.getMaxX() - ffrm.getMaxX()) < 1)) {
			
			// The line is the first element of the stacked pair, so it goes to the front of the
			// frame.
			frame.addFirst(line);
			return frame;
		}
		else if (Math.abs(lfrm.getCenterX() - ffrm.getCenterX()) < 1) {
			frame.addFirst(line);
			return frame;
		}

		return null;
	}

	private LayoutElement tryAttachFrameToItem(ElementGroup frame, LineElement line) {
		if (!areStacked(frame, line))
			return null;
		
		Rectangle2D afrm = frame.getBounds();
		Rectangle2D bfrm = line.getBounds();

		if ((Math.abs(afrm.getMinX() - bfrm.getMinX()) < 1) ||
			(Math.abs(afrm.getMaxX() - bfrm.getMaxX()) < 1)) {
			
			// Here the frame is first in the pair, so the line is appended at its end.
			frame.add(line);
			return frame;
		}
		else if (Math.abs(afrm.getCenterX() - bfrm.getCenterX()) < 1) {
			frame.add(line);
			return frame;
		}

		return null;
	}

	private LayoutElement tryJoinComposite(CompositeGroup composite, ElementGroup frame) {
		if (!areStacked(composite, frame))
			return null;
		
		List<ElementGroup> groups = composite.getParts();
		for (int i=0; i < groups.size(); i++) {
			ElementGroup group = groups.get(i);
			if (areStacked(group, frame)) {
				if (i < groups.size()-1) {
					ElementGroup next = groups.get(i+1);
					
					if (!areStacked(next, frame)) {
						if (tryMergeFrames(group, frame) != null)
							return composite;
					}
					return null;
				}
				else {
					if (tryMergeFrames(group, frame) != null)
						return composite;
				}
			}
		}
		
		return null;
	}
	
	private LayoutElement tryMergeFrames(ElementGroup first, ElementGroup second) {
		if (!areStacked(first, second))
			return null;

		Rectangle2D afrm = first.getBounds();
		Rectangle2D bfrm = second.getBounds();

		if ((Math.abs(afrm.getMinX() - bfrm.getMinX()) < 1) ||
			(Math.abs(afrm.getMaxX() - bfrm.getMaxX()) < 1)) {
			
			// The second frame's contents are added to the first, which is returned as the merged
			// group.
			first.addAll(second);
			return first;
		}
		else if (Math.abs(afrm.getCenterX() - bfrm.getCenterX()) < 1) {
			first.addAll(second);
			return first;
		}

		return null;
	}

	private LayoutElement tryPairItems(LineElement first, LineElement second) {
		if (!areSideBySide(first, second))
			return null;
		
		// Each line becomes a one-element ElementGroup, so the composite holds only ElementGroups,
		// as in the other side-by-side rules.
		return new CompositeGroup(new ElementGroup(first), new ElementGroup(second));
	}

	private LayoutElement tryPairItemFrame(LineElement line, ElementGroup frame) {
		if (!areSideBySide(line, frame))
			return null;
		
		return new CompositeGroup(new ElementGroup(line), frame);
	}

	private LayoutElement tryPairFrameItem(ElementGroup frame, LineElement line) {
		if (!areSideBySide(frame, line))
			return null;

		return new CompositeGroup(frame, new ElementGroup(line));
	}

	private LayoutElement tryAddToComposite(LineElement line, CompositeGroup composite) {
		if (!areSideBySide(line, composite))
			return null;
		
		// The line goes in front of the composite's existing parts, matching its place as the
		// first element of the pair.
		composite.prepend(new ElementGroup(line));
		return composite;
	}

	private LayoutElement tryAppendToComposite(CompositeGroup composite, LineElement line) {
		if (!areSideBySide(composite, line))
			return null;
		
		composite.append(new ElementGroup(line));
		return composite;
	}

	private void registerRules() {
		// Lines are matched by two stack rules, one keyed on LeafElement and one on LineElement;
		// both lead to tryMergeLines, which casts its arguments to LineElement.
		addStackRule(LeafElement.class, LeafElement.class, (a, b) -> tryMergeLines((LeafElement)a, (LeafElement)b));
		addStackRule(LineElement.class, LineElement.class, (a, b) -> tryMergeLines((LeafElement)a, (LeafElement)b));
		addStackRule(LineElement.class, ElementGroup.class, (a, b) -> tryAttachToFrame((LineElement)a, (ElementGroup)b));
		addStackRule(ElementGroup.class, LineElement.class, (a, b) -> tryAttachFrameToItem((ElementGroup)a, (LineElement)b));
		addStackRule(ElementGroup.class, ElementGroup.class, (a, b) -> tryMergeFrames((ElementGroup)a, (ElementGroup)b));
		addSideBySideRule(LineElement.class, LineElement.class, (a, b) -> tryPairItems((LineElement)a, (LineElement)b));
		addSideBySideRule(LineElement.class, CompositeGroup.class, (a, b) -> tryAddToComposite((LineElement)a, (CompositeGroup)b));
		addSideBySideRule(CompositeGroup.class, LineElement.class, (a, b) -> tryAppendToComposite((CompositeGroup)a, (LineElement)b));
		addSideBySideRule(LineElement.class, ElementGroup.class, (a, b) -> tryPairItemFrame((LineElement)a, (ElementGroup)b));
		addSideBySideRule(ElementGroup.class, LineElement.class, (a, b) -> tryPairFrameItem((ElementGroup)a, (LineElement)b));
	}
}
