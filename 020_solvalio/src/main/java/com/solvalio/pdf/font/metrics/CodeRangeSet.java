package com.solvalio.pdf.font.metrics;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Compresses character codes into sorted, non-overlapping, inclusive [start, end] runs of
 * consecutive codes for binary search. Example: {5,1,2,3,7,7} gives [1,3], [5,5], [7,7] with
 * codeCount 5.
 */
public class CodeRangeSet {
	private short [][] ranges;
	private int codeCount = 0;
	private boolean unrestricted = false;

	public int getCodeCount() {
		return codeCount;
	}

	public int getRangeCount() {
		return ranges.length;
	}

	public short [] getRange(int ndx) {
		return (ranges[ndx]);
	}

	/**
	 * Creates a range set representing all the codes contained in the set of codes.
	 * @param codeList	The list of codes to be contained in the range set.
	 */
	public CodeRangeSet(int[] codeList) {
		// A null list sets unrestricted and leaves ranges null, so getRangeCount and getRange
		// throw NullPointerException in that state.
		if (codeList == null) {
			unrestricted = true;
			return;
		}
	
		// TreeSet sorts the codes and drops duplicates, and the run merging below depends on both.
		Set < Integer > codes = new TreeSet < Integer > ();
		for (int i = 0; i < codeList.length; i++) {
			codes.add(new Integer(codeList[i]));
		}

		//	Construct the code ranges for the set of code
		int index, code;
		List < CodeRange > rangeList = new LinkedList < CodeRange > ();
		CodeRange cur = new CodeRange();
		for (Iterator < Integer > it = codes.iterator(); it.hasNext();) {
			code = it.next().intValue();
			if (cur.start == -1) {
				cur.start = code;
				cur.end = code;
			} else if (code == cur.end + 1) {
				cur.end = code;
			} else {
				rangeList.add(cur);
				cur = new CodeRange();
				cur.start = code;
				cur.end = code;
			}
		}
		if (cur.start != -1) {
			rangeList.add(cur);
		}

		index = 0;
		ranges = new short[rangeList.size()][2];
		for (Iterator < CodeRange > it = rangeList.iterator(); it.hasNext(); index++) {
			cur = it.next();
			// Codes must lie within 0..65535, because they are stored as short and read back with
			// & 0xffff.
			ranges[index][0] = (short) cur.start;
			ranges[index][1] = (short) cur.end;
			codeCount += (cur.end - cur.start + 1);
		}

	}

	/**
	 * Performs a binary search over the ranges to determine if the code exists in any 
	 * of the ranges, which would determine the value contained in the set.
	 * @param code
	 * @return  true if the code falls within any of the range.
	 */
	public boolean containsCode(int code) {
		if (unrestricted)
			return (true);

		int first, last, mid;
		first = 0;
		last = ranges.length - 1;

		while (first <= last) {
			mid = (first + last) / 2;
			if (code < (ranges[mid][0] & 0xffff)) {
				last = mid - 1;
			} else if (code > (ranges[mid][1] & 0xffff)) {
				first = mid + 1;
			} else {
				if (code >= (ranges[mid][0] & 0xffff) && code <= (ranges[mid][1] & 0xffff))
					return (true);
				else
					return (false);
			}
		}
		return (false);

	}

	/**
	 * An empty set returns true.
	 */
	public boolean containsAllCodes(Set < Integer > inCodes) {
		for (Iterator < Integer > it = inCodes.iterator(); it.hasNext();) {
			if (!containsCode(((Integer) it.next()).intValue())) {
				return (false);
			}
		}

		return (true);

	}

	class CodeRange {
		int start = -1, end = -1;
	}
}
