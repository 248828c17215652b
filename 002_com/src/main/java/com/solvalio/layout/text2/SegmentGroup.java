package com.solvalio.layout.text2;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.SpaceRun;
import com.solvalio.layout.text3.LayoutItem;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 *	A collection of text segments that have common alignment properties. Takes
 * care of deciding how much space to give to each item that's justified.
 */
public class SegmentGroup {
	private List<LayoutItem> items;
	/**
	 * visibleAdvance holds the advance up to the end of the last visible part, and
	 * trailingAdvance holds the invisible advance after it.
	 */
	private float visibleAdvance;
	private float trailingAdvance;
	private float maxAscent;
	private float maxDescent;
	private boolean justified;
	

	public SegmentGroup() {
		items = new ArrayList<LayoutItem>();
	}
	
	
	public void addItem(LayoutItem item) {
		accumulate(item);
		items.add(item);
		// These track the tallest and deepest vertical extents of any segment.
		maxAscent = Math.max(maxAscent, item.getAscent());
		maxDescent = Math.max(maxDescent, item.getDescent());
	}

	
	private void accumulate(LayoutItem item) {
		// For example, a 30-wide segment with 25 visible gives 25 and 5. A 4-wide space makes the
		// trailing advance 9. A fully visible 20-wide segment then gives a visible advance of
		// 25 + 9 + 20 = 54 and a trailing advance of 0.
		if (item.getVisibleAdvance() > 0) {
			visibleAdvance += trailingAdvance;
			visibleAdvance += item.getVisibleAdvance();
			trailingAdvance = item.getAdvance() - item.getVisibleAdvance();
		} else {
			trailingAdvance += item.getAdvance();
		}
	}
	
	
	public float totalWidth() {
		return visibleAdvance + trailingAdvance;
	}
	
	
	public float getVisibleAdvance() {
		return visibleAdvance;
	}
	
	
	public float maxAscentValue() {
		return maxAscent;
	}
	
	
	public float maxDescentValue() {
		return maxDescent;
	}
	
	
	public void justify(float groupWidth) {
		// Later calls have no effect, even with a different width.
		if (justified) {
			// justification is applied only once
			return;
		}
		justified = true;
		// Segments are split into sub-runs first, so the spaces inside them can be counted and
		// widened.
		rebuild();
		
		List<LayoutItem> justifiable = justifiableItems();
		int space_count = 0;
		for (LayoutItem item : justifiable) {
			if (item instanceof SpaceRun) {
				++space_count;
			}
		}
		
		// Without interior spaces the group keeps its rebuilt width.
		if (space_count == 0) {
			return;
		}
		
		// For example, (120 - 100) / 4 gives 5 extra per space. The result is negative when
		// groupWidth is below the current width.
		float extra_space = (groupWidth - visibleAdvance) / space_count;

		// The trailing invisible advance is left as it was.
		visibleAdvance = groupWidth;
		
		for (LayoutItem item : justifiable) {
			if (item instanceof SpaceRun) {
				((SpaceRun)item).setExtraSpace(extra_space);
			}
		}
	}
	
	
	/**
	 * Returns a view of items; a list made only of spaces gives an empty range.
	 */
	private List<LayoutItem> justifiableItems() {
		// leading and trailing spaces are not expanded
		int startIndex = 0;
		ListIterator<LayoutItem> iter = items.listIterator();
		while (iter.hasNext()) {
			if (iter.next() instanceof SpaceRun) {
				++startIndex;
			} else {
				break;
			}
		}
		
		// check for trailing runs that might be spaces
		int endIndex = items.size();
		if (endIndex > 0) {
			iter = items.listIterator(endIndex);
			while(endIndex > startIndex) {
				if (iter.previous() instanceof SpaceRun) {
					--endIndex;
				} else {
					break;
				}
			}
		} else {
			return items.subList(0, 0);
		}
		
		return items.subList(startIndex, endIndex);
	}
	
	
	/**
	 * Replaces the list and measures the sub-runs from zero.
	 */
	private void rebuild() {
		visibleAdvance = trailingAdvance = 0;
		List<LayoutItem> oldItems = items;
		items = new ArrayList<LayoutItem>();
		
		for (LayoutItem outer : oldItems) {
			/* Split every segment into its measurable parts and 
			 * measure them again. 
			 */
			for (LayoutItem inner : outer.getSubRuns()) {
				items.add(inner);
				accumulate(inner);
			}
		}
	}
	
	
	private float spanHeight() {
		return maxAscent + maxDescent;
	}
	
	
	public boolean hasSpan() {
		return spanHeight() > 0;
	}
	
	
	public void drawItems(Graphics2D g2d, float x, float y, float lineAscent, LayoutBuffer namedBookmarks) throws LayoutException {
		for (LayoutItem item : items) {
			item.paint(g2d, x, y, lineAscent, namedBookmarks);
			// Segments advance by their full advance, trailing spaces included.
			x += item.getAdvance();
		}
	}
	
	
	public void drawPlain(Graphics2D g2d, float x, float y, float lineAscent) throws LayoutException {
		for (LayoutItem item : items) {
			item.paintText(g2d, x, y, lineAscent);
			x += item.getAdvance();
		}
	}
	
	
}
