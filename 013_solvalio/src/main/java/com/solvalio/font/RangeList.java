package com.solvalio.font;

import java.util.Collections;
import java.util.Vector;

/**
 * Ranges kept in order of their start code, so that the range holding a code is found by a
 * binary search.
 */
public class RangeList {

	final Vector<? extends CidRange> ranges = new Vector<CidRange>();

	@SuppressWarnings("unchecked")
	public void add(CidRange range) {
		((Vector<CidRange>) ranges).add(range);
	}

	/**
	 * Orders the ranges by start code; ranges with equal starts keep the order they were added in.
	 */
	@SuppressWarnings("unchecked")
	public void sort() {
		Collections.sort((Vector<CidRange>) ranges);
	}

	/**
	 * @return the range that holds code, or null. Where ranges overlap, the one starting nearest
	 *         below code wins.
	 */
	public CidRange find(long code) {
		int low = 0;
		int high = ranges.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (ranges.get(mid).start <= code) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		for (int i = high; i >= 0; i--) {
			CidRange range = ranges.get(i);
			if (range.contains(code)) {
				return range;
			}
		}
		return null;
	}
}
